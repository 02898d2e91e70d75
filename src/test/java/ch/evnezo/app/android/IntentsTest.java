/*
 * Checks the commands and links that hand over to other apps. Each tap is read back as the next
 * activity intent Robolectric recorded, and a chooser is unwrapped to the intent it carries.
 */
package ch.evnezo.app.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class IntentsTest extends AppTestBase {

	Intent started() {
		// Each call takes the intent off the recorded queue, so tests read intents in the order
		// the taps started them.
		return shadowOf(app).getNextStartedActivity();
	}

	static Intent chosen(Intent chooser) {
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void openvideoPlaysTheVideoFullScreen() {
		start();
		String url = "https://www.youtube.com/watch?v=abc123";
		tap("topview", commands("[{'method':'openvideo','youtubeurl':'" + url + "'}]"));
		Intent intent = started();
		assertEquals(OpenYoutubePlayerActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(url, intent.getDataString());
		OpenYoutubePlayerActivity player = Robolectric.buildActivity(OpenYoutubePlayerActivity.class, intent).setup().get();
		// The player activity loads the URL in its web view, which sits directly in the content
		// view.
		assertEquals(url, shadowOf(player.player).getLastLoadedUrl());
		assertSame(player.findViewById(android.R.id.content), player.player.getParent());
	}

	@Test
	public void sendsmsMailtoAndExternalLinksOpenOtherApps() {
		start();
		tap("topview", commands("[{'method':'sendsms','to':'0791234567','body':'Hallo'}]"));
		Intent sms = started();
		assertEquals(Intent.ACTION_VIEW, sms.getAction());
		assertEquals("sms:0791234567", sms.getDataString());
		// The message body travels in the "sms_body" extra.
		assertEquals("Hallo", sms.getStringExtra("sms_body"));

		assertTrue(tap("topview", "mailto:info@example.ch"));
		Intent mail = chosen(started());
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("info@example.ch", mail.getData().getSchemeSpecificPart());

		assertTrue(tap("topview", "external://www.example.ch/a"));
		assertEquals("http://www.example.ch/a", chosen(started()).getDataString());
		tap("topview", "externals://www.example.ch/b");
		assertEquals("https://www.example.ch/b", chosen(started()).getDataString());
		// The panel still shows its start page, because these links do not load in it.
		assertEquals(SITE + "/", loaded(page("topview")));
	}
}
