package ch.evnezo.app.android;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.garmetia.plugins.Dictionary;
import com.garmetia.plugins.PlugInView;

import org.junit.Test;

public class PanelsTest extends AppTestBase {

	@Test
	public void revealCommandsSlideTheTopView() {
		start();
		View top = view("topview");
		tap("topview", commands("[{'method':'revealleft'}]"));
		idleFor(1000);
		assertEquals(Dictionary.leftwidth, top.getLeft());
		assertEquals(View.VISIBLE, view("leftview").getVisibility());
		tap("topview", commands("[{'method':'snaptop'}]"));
		idleFor(1000);
		assertEquals(0, top.getLeft());
		tap("topview", commands("[{'method':'revealright'}]"));
		idleFor(1000);
		assertEquals(-view("rightview").getWidth(), top.getLeft());
	}
}
