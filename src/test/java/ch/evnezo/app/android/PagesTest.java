/*
 * Checks the web panels' page stack and header, using command links tapped through a panel's
 * WebViewClient. openweb either pushes a page onto a panel's container or replaces all of its
 * pages, and the back key, the back button and pop take the top page off again. After each step
 * the test lets animations finish with idleFor. It then reads the loaded URL, the container's
 * child count and the visibility of back, home, headerlabel and balken. Further tests cover panels
 * closing on back, the map, JavaScript calls, named views and the loading spinner.
 */
package ch.evnezo.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garmetia.plugins.PlugInLabel;
import com.garmetia.plugins.PlugInView;

import org.junit.Test;

public class PagesTest extends AppTestBase {

	/**
	 * push is "push" to stack a page, or "replaceAll" to leave it as the only page.
	 */
	static String openweb(String target, String path, String title, String push) {
		return commands("[{'method':'openweb','target':'" + target + "','url':'" + SITE + path + "','title':'" + title
				+ "','push':'" + push + "'}]");
	}

	String header() {
		return ((PlugInLabel) view("headerlabel")).getText().toString();
	}

	ViewGroup container(String panel) {
		return (ViewGroup) ((PlugInView) view(panel)).findID("container");
	}

	@Test
	public void openwebPushesAndReplacesPages() {
		start();
		assertTrue(tap("topview", openweb("topview", "/a/", "A", "push")));
		idleFor(1000);
		assertEquals(SITE + "/a/", loaded(page("topview")));
		assertEquals(2, container("topview").getChildCount());
		// After the slide-in animation, the pushed page sits at left 0.
		assertEquals(0, page("topview").getLeft());
		assertEquals(View.VISIBLE, view("back").getVisibility());
		// A pushed page swaps home for back, and its title shows in headerlabel in place of
		// balken.
		assertEquals(View.INVISIBLE, view("home").getVisibility());
		assertEquals("A", header());
		assertEquals(View.VISIBLE, view("headerlabel").getVisibility());
		assertEquals(View.INVISIBLE, view("balken").getVisibility());

		tap("topview", openweb("topview", "/", "Home", "replaceAll"));
		idleFor(1000);
		assertEquals(1, container("topview").getChildCount());
		assertEquals(SITE + "/", loaded(page("topview")));
		assertEquals(View.VISIBLE, view("home").getVisibility());
		assertEquals(View.INVISIBLE, view("back").getVisibility());
		assertEquals(View.VISIBLE, view("balken").getVisibility());
		assertEquals(View.INVISIBLE, view("headerlabel").getVisibility());

		// Opening a page in leftview also reveals it, shifting topview right by the left panel's
		// width.
		tap("topview", openweb("leftview", "/menu/b/", "B", "replaceAll"));
		idleFor(1000);
		assertEquals(SITE + "/menu/b/", loaded(page("leftview")));
		assertEquals(View.VISIBLE, view("leftview").getVisibility());
		assertEquals(view("leftview").getWidth(), view("topview").getLeft());

		// A plain link to the site is handled in the panel and loaded with its query untouched,
		// %2B and + included.
		assertTrue(tap("topview", SITE + "/suche/?q=a%2Bb+c"));
		assertEquals(SITE + "/suche/?q=a%2Bb+c", loaded(page("topview")));
	}

	@Test
	public void backKeyPopsThePushedPageAndItsHeader() {
		start();
		tap("topview", openweb("topview", "/a/", "A", "push"));
		tap("topview", openweb("topview", "/a/b/", "B", "push"));
		idleFor(1000);
		app.onBackPressed();
		idleFor(1000);
		assertEquals(SITE + "/a/", loaded(page("topview")));
		assertEquals("A", header());
		assertEquals(View.VISIBLE, view("back").getVisibility());
		assertEquals(View.INVISIBLE, view("home").getVisibility());
		app.onBackPressed();
		idleFor(1000);
		assertEquals(1, container("topview").getChildCount());
		assertEquals(View.VISIBLE, view("home").getVisibility());
		assertEquals(View.VISIBLE, view("balken").getVisibility());
		// Popping to the root does not finish the activity.
		assertFalse(app.isFinishing());

		// The root page has an empty title here. After popping back to it, balken shows and
		// headerlabel stays hidden with empty text.
		tap("topview", openweb("topview", "/x/", "", "replaceAll"));
		tap("topview", openweb("topview", "/x/y/", "Linie 7", "push"));
		idleFor(1000);
		app.onBackPressed();
		idleFor(1000);
		assertEquals("", header());
		assertEquals(View.VISIBLE, view("balken").getVisibility());
		assertEquals(View.INVISIBLE, view("headerlabel").getVisibility());
	}

	@Test
	public void backButtonAndPopCommandPopThePage() {
		start();
		tap("topview", openweb("topview", "/a/", "A", "push"));
		idleFor(1000);
		// The back button is reached through a real touch on the window, not a click call.
		touch(view("back"));
		assertEquals(1, container("topview").getChildCount());
		// The start page has an empty header.
		assertEquals("", header());
		assertEquals(View.INVISIBLE, view("back").getVisibility());
		tap("topview", openweb("topview", "/a/", "A", "push"));
		idleFor(1000);
		tap("topview", commands("[{'method':'pop','target':'topview'}]"));
		idleFor(1000);
		assertEquals(1, container("topview").getChildCount());
	}

	@Test
	public void backKeyClosesAnOpenPanelThenLeavesAtTheRoot() {
		start();
		touch(view("home"));
		assertEquals(view("leftview").getWidth(), view("topview").getLeft());
		// With the left panel open, the first back closes it and only the second leaves the app.
		app.onBackPressed();
		idleFor(1000);
		assertEquals(0, view("topview").getLeft());
		assertFalse(app.isFinishing());
		app.onBackPressed();
		assertTrue(app.isFinishing());
	}

	@Test
	public void backKeyClosesTheMap() {
		start();
		// openmap without data still attaches the map view.
		tap("topview", commands("[{'method':'openmap','title':'Karte'}]"));
		assertTrue(app.getMapView().getParent() != null);
		app.onBackPressed();
		assertNull(app.getMapView().getParent());
		assertFalse(app.isFinishing());
	}

	@Test
	public void callJSRunsScriptInAnotherPanelAndReloadReloads() {
		start();
		// call becomes a javascript: URL loaded in the target panel, not in the tapped one.
		tap("topview", commands("[{'method':'callJS','target':'leftview','call':'refresh()'}]"));
		assertEquals("javascript:refresh()", loaded(page("leftview")));
		tap("leftview", commands("[{'method':'reload'}]"));
		// reload loads the panel's page URL, SITE/menu/, again, not the javascript: call loaded
		// last.
		assertEquals(SITE + "/menu/", loaded(page("leftview")));
	}

	@Test
	public void showAndHideANamedView() {
		start();
		tap("topview", commands("[{'method':'show','target':'back'}]"));
		assertEquals(View.VISIBLE, view("back").getVisibility());
		tap("topview", commands("[{'method':'hide','target':'home'}]"));
		assertEquals(View.INVISIBLE, view("home").getVisibility());
	}

	@Test
	public void spinnerWhileLoadingAndErrorPageOnFailure() throws Exception {
		start();
		WebView w = webView(page("topview"));
		WebViewClient client = shadowOf(w).getWebViewClient();
		// The spinner's parent is the indicator whose visibility is toggled.
		View indicator = (View) app.spinner.getParent();
		client.onPageStarted(w, SITE + "/", null);
		assertEquals(View.VISIBLE, indicator.getVisibility());
		assertTrue(app.spinner.getAnimation() != null);
		client.onPageFinished(w, SITE + "/");
		assertEquals(View.INVISIBLE, indicator.getVisibility());
		client.onPageStarted(w, SITE + "/x/", null);
		// After an error the panel loads the bundled error page and hides the indicator.
		client.onReceivedError(w, WebViewClient.ERROR_HOST_LOOKUP, "no host", SITE + "/x/");
		assertEquals("file:///android_asset/error.html", loaded(page("topview")));
		assertEquals(View.INVISIBLE, indicator.getVisibility());
		assertTrue(new String(bytes(app.getAssets().open("error.html")), "UTF-8").contains("nicht geladen"));
	}
}
