/*
 * Builds and sets up MainActivity with native graphics and advances the main looper. It then walks
 * the decor view depth first, printing one line per view with two more spaces of indent for each
 * level, and draws that view into an ARGB bitmap written as PNG.
 */
package ch.evnezo.app.android;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.garmetia.plugins.PlugInProtocoll;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part, not a test: starts MainActivity in Robolectric, lets the main looper run past
 * the splash time, prints the view tree and saves the window to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	@Test
	public void run() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Advances the fake clock and runs every task due by then; without it, work posted with a
		// delay would not have run and the dump would show the earlier screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		View root = activity.getWindow().getDecorView();
		print(root, "");
		// Bitmap.createBitmap throws on a zero width or height, so this relies on setup() having
		// laid out the decor view.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + png.getAbsolutePath());
		activity.finish();
	}

	static void print(View v, String indent) {
		StringBuilder line = new StringBuilder(indent).append(v.getClass().getSimpleName());
		if (v instanceof PlugInProtocoll && ((PlugInProtocoll) v).getName() != null)
			line.append(" \"").append(((PlugInProtocoll) v).getName()).append('"');
		// Position is relative to the parent, then the size, as in "[0,0 320x480]".
		line.append(" [").append(v.getLeft()).append(',').append(v.getTop()).append(' ')
				.append(v.getWidth()).append('x').append(v.getHeight()).append(']');
		// INVISIBLE views are reported as hidden.
		if (v.getVisibility() != View.VISIBLE)
			line.append(v.getVisibility() == View.GONE ? " gone" : " hidden");
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			line.append(" text=\"").append(((TextView) v).getText()).append('"');
		// The shadow records the last loadUrl call, so a WebView that never loaded prints
		// url=null.
		if (v instanceof WebView)
			line.append(" url=").append(shadowOf((WebView) v).getLastLoadedUrl());
		System.out.println(line);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i), indent + "  ");
	}
}
