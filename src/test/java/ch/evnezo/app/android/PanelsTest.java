/*
 * Checks the three-panel layout, where the top view slides right to show the left panel and left
 * to show the right one. It is moved by commands, toggles, drags and the home button. Positions
 * are read from the top view's left edge after idleFor has run the slide animations. Two tests
 * build their own PlugInTriptichon from a plist: one gives the right panel its own width and one
 * leaves out the left panel.
 */
package ch.evnezo.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.garmetia.plugins.PlugInTriptichon;
import com.garmetia.plugins.PlugInView;

import org.junit.Test;
import org.robolectric.shadows.ShadowChoreographer;

public class PanelsTest extends AppTestBase {

	@Test
	public void revealCommandsSlideTheTopView() {
		start();
		View top = view("topview");
		tap("topview", commands("[{'method':'revealleft'}]"));
		idleFor(1000);
		// An open left panel means topview's left edge equals the left panel's width.
		assertEquals(view("leftview").getWidth(), top.getLeft());
		assertEquals(View.VISIBLE, view("leftview").getVisibility());
		tap("topview", commands("[{'method':'snaptop'}]"));
		idleFor(1000);
		assertEquals(0, top.getLeft());
		ShadowChoreographer.setPaused(true); // frames only as the clock runs, so the slide can be seen
		tap("topview", commands("[{'method':'revealright'}]"));
		// Six 16 ms frames, about 96 ms, land mid-slide, where home's angle must lie strictly
		// between 0 and -180.
		for (int frame = 0; frame < 6; frame++)
			idleFor(16);
		float angle = ((PlugInView) view("home")).angle;
		assertTrue("angle " + angle, angle < 0 && angle > -180);
		ShadowChoreographer.setPaused(false);
		idleFor(1000);
		// An open right panel means topview is shifted left by the right panel's width.
		assertEquals(-view("rightview").getWidth(), top.getLeft());
	}

	@Test
	public void toggleRightOpensAndClosesARightPanelNarrowerThanTheLeft() {
		start();
		// The right panel is 160 wide and the left one 224, so toggling right must use the right
		// panel's width.
		PlugInTriptichon t = (PlugInTriptichon) build(plist(key("class", "PlugInTriptichon"), key("frame", "{{0, 0}, {320, 480}}"),
				key("leftview", dict(key("frame", "{{0, 0}, {224, 480}}"))),
				key("rightview", dict(key("frame", "{{160, 0}, {160, 480}}"))),
				key("topview", dict(key("name", "top"), key("frame", "{{0, 0}, {320, 480}}"), key("subviews",
						array(dict(key("name", "balken")), dict(key("class", "PlugInLabel"), key("name", "headerlabel"))))))));
		t.toggleRight(null);
		idleFor(1000);
		assertEquals(-160, t.findID("top").getLeft());
		t.toggleRight(null);
		idleFor(1000);
		assertEquals(0, t.findID("top").getLeft());
	}

	@Test
	public void dragWithoutALeftPanelOpensTheRightOne() {
		start();
		PlugInTriptichon t = (PlugInTriptichon) build(plist(key("class", "PlugInTriptichon"), key("frame", "{{0, 0}, {320, 480}}"),
				key("rightview", dict(key("name", "rechts"), key("frame", "{{160, 0}, {160, 480}}"))),
				key("topview", dict(key("name", "top"), key("frame", "{{0, 0}, {320, 480}}"), key("subviews",
						array(dict(key("name", "balken")), dict(key("class", "PlugInLabel"), key("name", "headerlabel"))))))));
		long time = SystemClock.uptimeMillis();
		t.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 160, 20, 0));
		// Moves at x 140, 110 and 80 drag the top 80 px leftwards from the down at 160.
		for (int x = 140; x >= 80; x -= 30)
			t.dispatchTouchEvent(MotionEvent.obtain(time, time + 200 - x, MotionEvent.ACTION_MOVE, x, 20, 0));
		t.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, 80, 20, 0));
		idleFor(1000);
		// With no left panel, a leftward drag opens the right panel fully, to -160.
		assertEquals(-160, t.findID("top").getLeft());
		assertEquals(View.VISIBLE, t.findID("rechts").getVisibility());
	}

	@Test
	public void dragOnTheTopStripOpensTheLeftPanel() {
		start();
		long t = SystemClock.uptimeMillis();
		// y 20 lies in the top strip, where drags start.
		app.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 20, 0));
		// Out to 180 and back to 161 is a net drag of 1 px, which must snap closed.
		app.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 180, 20, 0));
		app.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 161, 20, 0));
		app.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 161, 20, 0));
		idleFor(1000);
		assertEquals(0, view("topview").getLeft());
		assertEquals(View.INVISIBLE, view("leftview").getVisibility());

		app.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 20, 0));
		// Moves at 170, 200, 230 and 260 make the top follow the finger: 260-160=100.
		for (int x = 170; x <= 260; x += 30)
			app.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 20, 0));
		assertEquals(100, view("topview").getLeft());
		// Releasing after a rightward drag opens the left panel all the way.
		app.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 260, 20, 0));
		idleFor(1000);
		assertEquals(view("leftview").getWidth(), view("topview").getLeft());
		assertEquals(View.VISIBLE, view("leftview").getVisibility());
	}

	@Test
	public void homeButtonTogglesTheLeftPanel() {
		start();
		touch(view("home"));
		assertEquals(view("leftview").getWidth(), view("topview").getLeft());
		touch(view("home"));
		assertEquals(0, view("topview").getLeft());
		assertEquals(View.INVISIBLE, view("leftview").getVisibility());

		touch(view("home"));
		// The open state shows as home turned by 180 degrees.
		assertEquals(180f, ((PlugInView) view("home")).angle, 0f);
		// Pausing and resuming the activity closes the panel and resets home's angle.
		controller.pause().resume();
		idle();
		assertEquals(0, view("topview").getLeft());
		assertEquals(0f, ((PlugInView) view("home")).angle, 0f);
	}
}
