/*
 * Shows the intent's data URL full screen in a WebView with JavaScript on and no title bar; when
 * the intent carries no data the view stays blank.
 */
package ch.evnezo.app.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows the YouTube video of the intent's data full screen.
 */
public class OpenYoutubePlayerActivity extends Activity {

	WebView player;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title bar must be removed before setContentView below, since Android refuses window
		// features once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		player = new WebView(this);
		player.getSettings().setJavaScriptEnabled(true);
		player.setWebChromeClient(new WebChromeClient());
		setContentView(player);
		if (getIntent().getData() != null)
			player.loadUrl(getIntent().getData().toString());
	}
}
