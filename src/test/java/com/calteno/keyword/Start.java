/*
 * The four classes listed in @Config take the place of Robolectric's shadows for TabHost, TabSpec,
 * TabActivity and LocalActivityManager. Only HostActivityManager implements a method, so every
 * other call reaches the framework's own code. The NATIVE graphics mode is what lets root.draw put
 * real pixels into the bitmaps.
 */
package com.calteno.keyword;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part of starting the app: launches MainMenu under MyApp, waits until New Game is
 * enabled, then shows each tab in turn, prints the window's texts and writes
 * target/screens/mainmenu-tab1.png … tab3.png. Robolectric's own TabHost, TabSpec and TabActivity
 * shadows draw nothing, so the empty shadows below let their real code run, and the host starts
 * each tab's activity as a device's LocalActivityManager does.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = { Start.RealTabHost.class, Start.RealTabSpec.class, Start.RealTabActivity.class, Start.HostActivityManager.class })
public class Start {
	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	/** Starts a tab's activity once per id and hands its window to the tab content. */
	@Implements(LocalActivityManager.class)
	public static class HostActivityManager {
		/**
		 * Keyed by tab id. A second request for the same id returns the window of the activity
		 * built the first time, so returning to a tab keeps that activity.
		 */
		private final Map<String, Activity> started = new HashMap<String, Activity>();

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			Activity activity = started.get(id);
			if (activity == null) {
				// The class is read from the intent's explicit component; an intent without one
				// has no component to load.
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				// The activity goes through create, start, postCreate with no saved state, and
				// resume before its window is returned to the tab content.
				activity = Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get();
				started.put(id, activity);
			}
			return activity.getWindow();
		}
	}

	@Test
	public void start() throws Exception {
		MainMenu menu = Robolectric.buildActivity(MainMenu.class).setup().get();
		// join blocks until the formKeywordList thread has ended, and waitFor then polls until New
		// Game turns enabled.
		MyApp.formKeywordList.join();
		View newGame = menu.findViewById(R.id.NewGame);
		GameTestBase.waitFor(newGame::isEnabled);
		System.out.println("New Game enabled: " + newGame.isEnabled());
		View root = menu.getWindow().getDecorView();
		for (int tab = 0; tab < 3; tab++) {
			menu.getTabHost().setCurrentTab(tab);
			// Idling lets the switched tab attach and lay out before its texts and pixels are
			// read.
			GameTestBase.idle(100);
			System.out.println("Tab " + (tab + 1) + ":");
			printTexts(root);
			// The bitmap takes the decor view's laid-out size; createBitmap throws if either side
			// is 0.
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new android.graphics.Canvas(bitmap));
			File file = new File("target/screens/mainmenu-tab" + (tab + 1) + ".png");
			file.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: " + file.getAbsolutePath());
		}
	}

	// Walks the views depth first. A view that is not VISIBLE is skipped along with all its
	// children, and empty texts are not printed.
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("[" + ((TextView) view).getText() + "]");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
