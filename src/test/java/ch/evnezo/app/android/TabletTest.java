/*
 * Runs the app as a tablet, xlarge in portrait, where it loads the ipad pages and re-lays its
 * frames on rotation. Rotation is simulated by changing Robolectric qualifiers and passing the new
 * configuration to the controller, after which Dictionary.RTE names the orientation in use. The
 * magazine test links files on external storage to the body the app posts for one page.
 */
package ch.evnezo.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Environment;
import android.view.ViewGroup;

import com.garmetia.plugins.Dictionary;
import com.garmetia.plugins.PlugInView;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@Config(qualifiers = "xlarge-port")
public class TabletTest extends AppTestBase {

	@Test
	public void tabletLoadsTheIpadPages() {
		start();
		assertEquals(SITE + "/ipad/home/", loaded(page("topview")));
		assertEquals(SITE + "/ipad/menu/", loaded(page("leftview")));
		assertTrue(loaded(page("rightview")).startsWith(SITE + "/ipad/einstellungen/?pushnotifications="));
	}

	@Test
	public void rotationReappliesTheFramesForTheOrientation() {
		start();
		tap("topview", commands("[{'method':'openweb','url':'" + SITE + "/a/','title':'A'}]"));
		tap("topview", commands("[{'method':'openweb','url':'" + SITE + "/b/','title':'B','push':'push'}]"));
		idleFor(1000);
		int shortSide = app.getRootView().getWidth();
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(new Configuration(app.getResources().getConfiguration()));
		idle();
		// In landscape the frame suffix is "_l" and the title spans the wider root.
		assertEquals("_l", Dictionary.RTE);
		assertEquals(app.getRootView().getWidth(), view("title").getWidth());
		assertTrue(view("title").getWidth() > shortSide);
		assertPagesFillTheirContainer();
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange(new Configuration(app.getResources().getConfiguration()));
		idle();
		assertEquals("_p", Dictionary.RTE);
		// Turning back to portrait restores the original title width.
		assertEquals(shortSide, view("title").getWidth());
		assertPagesFillTheirContainer();
	}

	/**
	 * The container inside the top view holds both pushed pages, and each must match its size
	 * after rotation.
	 */
	void assertPagesFillTheirContainer() {
		ViewGroup container = (ViewGroup) ((PlugInView) view("topview")).findID("container");
		assertEquals(2, container.getChildCount());
		for (int i = 0; i < container.getChildCount(); i++) {
			assertEquals(container.getWidth(), container.getChildAt(i).getWidth());
			assertEquals(container.getHeight(), container.getChildAt(i).getHeight());
		}
	}

	@Test
	public void magazineDeletePostsThePdfsOnTheDevice() throws Exception {
		pages.put("/ipad/magazine_delete/", "<p>2 Hefte</p>".getBytes("UTF-8"));
		File dir = Environment.getExternalStorageDirectory();
		dir.mkdirs();
		// Only the pdf file is listed, the text file is left out.
		new File(dir, "heft1.pdf").createNewFile();
		new File(dir, "notiz.txt").createNewFile();
		start();
		tap("topview", commands("[{'method':'openweb','url':'" + SITE + "/ipad/magazine_delete/','title':'M'}]"));
		waitFor(() -> shadowOf(webView(page("topview"))).getLastLoadData() != null);
		assertEquals("<p>2 Hefte</p>", shadowOf(webView(page("topview"))).getLastLoadData().data);
		// The page is loaded by a POST whose body holds the URL-encoded JSON list ["heft1.pdf"],
		// and the response is shown as data.
		assertTrue(requests.stream().anyMatch(r -> r.startsWith("POST /ipad/magazine_delete/?cb=")
				&& r.endsWith(" magazines=%5B%22heft1.pdf%22%5D")));
		pages.clear();
		tap("topview", commands("[{'method':'openweb','url':'" + SITE + "/ipad/magazine_delete/','title':'M'}]"));
		// With no page to answer, the error asset is shown.
		waitFor(() -> "file:///android_asset/error.html".equals(loaded(page("topview"))));
		for (File f : dir.listFiles())
			f.delete();
		dir.delete(); // no storage to list: no magazines are posted
		tap("topview", commands("[{'method':'openweb','url':'" + SITE + "/ipad/magazine_delete/','title':'M'}]"));
		waitFor(() -> requests.stream().anyMatch(r -> r.endsWith(" magazines=%5B%5D")));
	}
}
