/*
 * Builds single plug-in views from small plists and drives them like a user or a server would,
 * checking what each widget shows and does. Each test first calls start(), then build() or view()
 * to reach a view, then waits with idleFor so animations and posted work finish before asserting.
 * The frame and texts helpers shorten plist setup and let tests compare every visible text of a
 * view tree in one list.
 */
package ch.evnezo.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garmetia.plugins.Dictionary;
import com.garmetia.plugins.PlugInActivityIndicator;
import com.garmetia.plugins.PlugInIcon;
import com.garmetia.plugins.PlugInLabel;
import com.garmetia.plugins.PlugInLiveTicker;
import com.garmetia.plugins.PlugInNavBar;
import com.garmetia.plugins.PlugInScrollView;
import com.garmetia.plugins.PlugInTabBar;
import com.garmetia.plugins.PlugInTextField;
import com.garmetia.plugins.PlugInTextView;
import com.garmetia.plugins.PlugInView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlugInViewsTest extends AppTestBase {

	/**
	 * Callers pass the frame without its outer braces: "0, 0}, {320, 48" becomes "{{0, 0}, {320,
	 * 48}}".
	 */
	static String frame(String f) {
		return key("frame", "{{" + f + "}}");
	}

	/**
	 * Walks the tree depth first in child order and collects each non-empty TextView text. It
	 * returns the list it was given, so a test can compare the result in one expression.
	 */
	static List<String> texts(View v, List<String> into) {
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			into.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), into);
		return into;
	}

	@Test
	public void labelKeepsATextStackAndCentresIt() {
		start();
		PlugInLabel label = (PlugInLabel) build(plist(key("class", "PlugInLabel"), frame("0, 0}, {320, 48"),
				key("text", "Start"), key("textAlignment", "center"), key("textColor", "#FF0000")));
		assertEquals(Color.RED, label.getCurrentTextColor());
		// Centring is done with left padding, so for a 320-wide label it must lie strictly between
		// 0 and half the width.
		int startPadding = label.getPaddingLeft();
		assertTrue(startPadding > 0 && startPadding < 160);
		label.pushText("Eins");
		label.pushText("Zweiundzwanzig");
		// A longer pushed text needs less padding to stay centred, which shows the padding is
		// recomputed on each push.
		assertTrue(label.getPaddingLeft() < startPadding);
		label.popText();
		assertEquals("Eins", label.getText().toString());
		// Popping the last pushed text leaves an empty label, not the "Start" text from the plist.
		label.popText();
		assertEquals("", label.getText().toString());
	}

	@Test
	public void navBarChecksTheTappedTabAndRunsItsClickactions() {
		start();
		PlugInNavBar bar = (PlugInNavBar) build(plist(key("class", "PlugInNavBar"), frame("0, 420}, {320, 60"),
				key("buttons", array("<string>home.png</string>", "<string>back.png</string>")),
				key("buttonspressed", array("<string>back.png</string>", "<string>home.png</string>")),
				key("buttonstexts", array("<string>Start</string>", "<string>Karte</string>")),
				key("clickactions_1", array(dict(key("method", "toggleLeft"), key("target", "title"))))));
		// Children 1 and 4 are the two tabs' texts, and child 5 is the button of the second tab,
		// index 1, whose clickactions_1 run on tap.
		TextView first = (TextView) bar.getChildAt(1), second = (TextView) bar.getChildAt(4);
		assertEquals("Karte", second.getText().toString());
		bar.getChildAt(5).performClick();
		idleFor(1000);
		// toggleLeft on the title slides the top view right by the left panel's width once the
		// animation is over.
		assertEquals(view("leftview").getWidth(), view("topview").getLeft());
		assertEquals(Color.WHITE, second.getCurrentTextColor());
		// The tapped tab's text turns white and the other tab's text turns grey.
		assertEquals(0xff606060, first.getCurrentTextColor());
	}

	@Test
	public void tabBarPushesPopsAndReplacesHeaderPages() {
		start();
		PlugInTabBar bar = (PlugInTabBar) build(plist(key("class", "PlugInTabBar"), frame("0, 0}, {320, 44"),
				key("StartTitle", "Start"), key("header_left", "home.png"), key("header_mid", "balken.png"),
				key("header_right", "back.png"), key("on_back", array(dict(key("method", "popTab"))))));
		// The first header page shows its start title twice.
		assertEquals(List.of("Start", "Start"), texts(bar, new ArrayList<>()));
		bar.execute(plist(key("a", array(dict(key("method", "pushTab"), key("title", "Zwei"), key("backbutton", "Start"))))).getArray("a"));
		idleFor(1000);
		// After the push animation the first child is back at the left edge and spans the bar.
		assertEquals(0, bar.getChildAt(0).getLeft());
		assertEquals(bar.getWidth(), bar.getChildAt(0).getWidth());
		assertEquals(2, bar.getChildCount());
		// The pushed page carries the back button text "Start" and the new title "Zwei", each
		// twice.
		assertEquals(List.of("Start", "Start", "Zwei", "Zwei"), texts(bar.getChildAt(1), new ArrayList<>()));
		int w = Dictionary.w;
		// Dictionary.w is static and shared by every test, so it is restored in finally even when
		// the assertion fails.
		try {
			Dictionary.w = 640; // twice the design width: the back button's left piece is 17 units, 34 px
			// The extra pixel of height changes the bounds, so the page's children are laid out
			// again with the new scale.
			bar.getChildAt(1).layout(0, 0, bar.getWidth(), bar.getHeight() + 1);
			assertEquals(34, ((ViewGroup) bar.getChildAt(1)).getChildAt(0).getWidth());
		} finally {
			Dictionary.w = w;
		}
		((ViewGroup) bar.getChildAt(1)).getChildAt(5).performClick();
		idleFor(1000);
		assertEquals(1, bar.getChildCount());
		// After the pop one page is left, and replaceTab sets its title to "Neu".
		bar.replaceTab("", "Neu");
		assertEquals(List.of("Neu", "Neu"), texts(bar, new ArrayList<>()));
	}

	@Test
	public void scrollViewGrowsWithItsContentAndReportsScrolling() {
		start();
		PlugInScrollView scroll = (PlugInScrollView) build(plist(key("class", "PlugInScrollView"), frame("0, 0}, {320, 240"),
				key("subviews", array(dict(frame("0, 0}, {320, 200")), dict(key("name", "unten"), frame("0, 600}, {300, 120"))))));
		// The inner content group takes the scroll view's width and grows to the bottom of its
		// lowest subview, here the one at y 600 with height 120.
		assertEquals(320, scroll.viewgroup.getWidth());
		assertEquals(scroll.viewgroup.getChildAt(1).getBottom(), scroll.viewgroup.getHeight());
		assertTrue(scroll.viewgroup.getHeight() > 600);
		int[] seen = new int[1];
		// The listener keeps only the new vertical offset, so scrolling to y 100 must report 100.
		scroll.setScrollViewListener((v, x, y, ox, oy) -> seen[0] = y);
		scroll.scrollTo(0, 100);
		assertEquals(100, seen[0]);
	}

	@Test
	public void textFieldsTakeTheirDictAndCanIgnoreTouches() {
		start();
		PlugInTextField field = (PlugInTextField) build(plist(key("class", "PlugInTextField"), frame("10, 10}, {200, 30"),
				key("text", "Zürich"), key("backgroundColor", "#FFFFFF")));
		assertEquals("Zürich", field.getText().toString());
		assertEquals(Color.WHITE, ((ColorDrawable) field.getBackground()).getColor());
		field.setUserInteractionEnabled(false);
		long t = SystemClock.uptimeMillis();
		// With interaction disabled, a touch down is not consumed.
		assertFalse(field.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0)));
		// A plist without a class key builds a plain PlugInView, which can hold a PlugInTextView
		// found by its name.
		PlugInView box = (PlugInView) build(plist(frame("0, 0}, {320, 100"), key("subviews",
				array(dict(key("class", "PlugInTextView"), key("name", "notiz"), frame("0, 0}, {320, 100"), key("text", "Hallo"))))));
		PlugInTextView text = (PlugInTextView) box.findID("notiz");
		assertEquals("Hallo", text.getText().toString());
		// The text view had no backgroundColor key and still gets a green background.
		assertEquals(Color.GREEN, ((ColorDrawable) text.getBackground()).getColor());
	}

	@Test
	public void scaledImageStretchesItsNinePatchAndIconHasIconAndLabel() {
		start();
		View box = build(plist(key("class", "PlugInScaledImage"), frame("0, 0}, {100, 100"), key("scaled_image", "box_bkgnd")));
		NinePatchDrawable patch = (NinePatchDrawable) box.getBackground();
		// The nine-patch keeps its 32-pixel intrinsic width however large the view is.
		assertEquals(32, patch.getIntrinsicWidth());
		Bitmap b = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		patch.setBounds(0, 0, 96, 96);
		patch.draw(new Canvas(b));
		// Drawn into 96 by 96 pixels, the centre's red channel must be within 2 of 0xd8, and the
		// corner must match the centre.
		assertEquals(0xd8, Color.red(b.getPixel(48, 48)), 2);
		assertEquals(b.getPixel(48, 48), b.getPixel(0, 0));
		View wide = build(plist(key("class", "PlugInScaledImage"), frame("0, 0}, {300, 50"), key("scaled_image", "box_bkgnd")));
		// Both views use the same image, yet each stays the callback of its own background, so
		// building the second view did not take the first view's drawable.
		assertSame(box, box.getBackground().getCallback());
		assertSame(wide, wide.getBackground().getCallback());
		PlugInIcon icon = (PlugInIcon) build(plist(key("class", "PlugInIcon"), frame("0, 0}, {100, 100"),
				key("icon_frame", "{{0, 0}, {50, 50}}"), key("label_frame", "{{0, 60}, {100, 20}}")));
		// An icon plist with both frames gives an image child with a width and a PlugInLabel
		// child.
		assertEquals(2, icon.getChildCount());
		assertTrue(icon.getChildAt(0).getWidth() > 0);
		assertTrue(icon.getChildAt(1) instanceof PlugInLabel);
	}

	@Test
	public void backIsIgnoredWhileTheActivityIndicatorSpins() {
		start();
		PlugInActivityIndicator spinner = (PlugInActivityIndicator) build(plist(key("class", "PlugInActivityIndicator"),
				key("name", "activityIndicator"), frame("0, 0}, {320, 480")));
		tap("topview", PagesTest.openweb("topview", "/a/", "A", "push"));
		idleFor(1000);
		spinner.startAnimation();
		// While the spinner runs, back is ignored and the pushed page stays.
		app.onBackPressed();
		idleFor(1000);
		assertEquals(SITE + "/a/", loaded(page("topview")));
		spinner.stopAnimation();
		// With the spinner stopped, back pops to the start page.
		app.onBackPressed();
		idleFor(1000);
		assertEquals(SITE + "/", loaded(page("topview")));
	}

	@Test
	public void liveTickerPollsTheScoreEveryMinuteWithLogos() throws Exception {
		// The first poll answers live with a 2:1 score in minute 55 and logo URLs on the test
		// site, served from the app's assets.
		pages.put("/ticker.json", ("{\"live\":1,\"home_goals\":\"2\",\"guest_goals\":\"1\",\"matchminute\":\"55\","
				+ "\"home_logo\":\"" + SITE + "/h.png\",\"guest_logo\":\"" + SITE + "/g.png\"}").getBytes("UTF-8"));
		pages.put("/h.png", bytes(app().getAssets().open("home.png")));
		pages.put("/g.png", bytes(app().getAssets().open("back.png")));
		start();
		PlugInLiveTicker ticker = (PlugInLiveTicker) build(plist(key("class", "PlugInLiveTicker"), frame("0, 0}, {320, 60"),
				key("ticker_url", SITE + "/ticker.json")));
		// Score and logos arrive on another thread, so the test waits until all three are set.
		waitFor(() -> "2:1".contentEquals(ticker.spielstand.getText()) && ticker.guest_logo_view.getBackground() != null
				&& ticker.home_logo_view.getBackground() != null);
		assertEquals("55", ticker.time.getText().toString());
		assertEquals(View.VISIBLE, ticker.getVisibility());
		pages.put("/ticker.json", "{\"live\":0}".getBytes("UTF-8"));
		// Advancing the clock one minute triggers the second poll, which now reports not live and
		// hides the ticker.
		idleFor(60000);
		waitFor(() -> ticker.getVisibility() == View.INVISIBLE);
		assertEquals(2, requests.stream().filter(r -> r.startsWith("GET /ticker.json")).count());
		app.getRootView().removeView(ticker);
		idleFor(60000);
		// Once the ticker is removed, another minute plus a short real sleep for any background
		// fetch must bring no third request.
		Thread.sleep(500);
		assertEquals(2, requests.stream().filter(r -> r.startsWith("GET /ticker.json")).count());
	}

	@Test
	public void actionsThatViewsRun() {
		start();
		PlugInView target = (PlugInView) build(plist(key("name", "7"), frame("0, 0}, {320, 480")));
		PlugInView home = (PlugInView) view("home");
		// incognito targets the app and pushes the given view onto the view named by push_target,
		// here 7, and leaves the username empty.
		home.execute(plist(key("a", array(dict(key("method", "incognito"), key("target", "app"), key("push_target", "<integer>7</integer>"),
				key("view", dict(key("name", "privat"), frame("0, 0}, {320, 480"))))))).getArray("a"));
		idleFor(1000);
		assertEquals(1, target.stack.size());
		assertEquals(0, target.findID("privat").getLeft());
		assertEquals("", app.username);
		// pop_view on view 7 removes the pushed view from its stack and its tree.
		home.execute(plist(key("a", array(dict(key("method", "pop_view"), key("target", "7"))))).getArray("a"));
		idleFor(1000);
		assertEquals(0, target.stack.size());
		assertNull(target.findID("privat"));

		tap("topview", commands("[{'method':'openmap','title':'Karte'}]"));
		// After openmap, mapback detaches the map view and clears the new map.
		home.execute(plist(key("a", array(dict(key("method", "mapback"), key("target", "app"))))).getArray("a"));
		idle();
		assertNull(app.getMapView().getParent());
		assertSame(null, app.newMap);
		// askSaveExistingSpot finishes the activity.
		home.execute(plist(key("a", array(dict(key("method", "askSaveExistingSpot"), key("target", "app"))))).getArray("a"));
		assertTrue(app.isFinishing());
		assertNotNull(target);
	}

	/**
	 * Gives the Robolectric application so tests can read assets before the activity starts.
	 */
	static android.app.Application app() {
		return org.robolectric.RuntimeEnvironment.getApplication();
	}
}
