package ch.evnezo.app.android;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.garmetia.plugins.PlugInView;

import org.junit.Test;

public class PanelsTest extends AppTestBase {

	@Test
	public void revealCommandsSlideTheTopView() {
		start();
		View top = view("topview");
		tap("topview", commands("[{'method':'revealleft'}]"));
		idleFor(1000);
		assertEquals(view("leftview").getWidth(), top.getLeft());
		assertEquals(View.VISIBLE, view("leftview").getVisibility());
		tap("topview", commands("[{'method':'snaptop'}]"));
		idleFor(1000);
		assertEquals(0, top.getLeft());
		tap("topview", commands("[{'method':'revealright'}]"));
		idleFor(1000);
		assertEquals(-view("rightview").getWidth(), top.getLeft());
	}

	@Test
	public void dragOnTheTopStripOpensTheLeftPanel() {
		start();
		long t = SystemClock.uptimeMillis();
		app.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 20, 0));
		for (int x = 170; x <= 260; x += 30)
			app.dispatchTouchEvent(MotionEvent.obtain(t, t + x, MotionEvent.ACTION_MOVE, x, 20, 0));
		assertEquals(100, view("topview").getLeft());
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
	}
}
