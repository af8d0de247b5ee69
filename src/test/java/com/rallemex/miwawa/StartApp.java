package com.rallemex.miwawa;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubserver.MiwawaServer;

/**
 * Starts the app as its host does: Robolectric launches MainActivity, with BaseApplication, from
 * the merged manifest, after the server stand-in. Prints the texts of the first screen and saves
 * a picture of it as target/home.png. Outside the default test run: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		MiwawaServer server = MiwawaServer.startFromSetting();
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			ListView list = (ListView) activity.findViewById(R.id.lv_home);
			// Polls for up to 15 seconds, running queued main-looper tasks on each pass, since
			// replies only reach the views once posted there. It stops once the list holds more
			// than two rows beyond headers and footers: with 1 header and no footer, it waits for
			// a count of 4. On timeout it goes on with whatever has loaded.
			for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end;) {
				shadowOf(Looper.getMainLooper()).idle();
				if (list.getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount() + 2) {
					break;
				}
				Thread.sleep(50);
			}
			// Gives late posted work, such as image loads, time to land before the screen is
			// printed and drawn.
			Thread.sleep(500);
			shadowOf(Looper.getMainLooper()).idle();
			View root = activity.getWindow().getDecorView();
			printTexts(root);
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream("target/home.png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("picture of the screen: target/home.png");
		} finally {
			server.stop();
		}
	}

	private static void printTexts(View view) {
		// A view that is not shown is skipped along with all its children, so only on-screen text
		// is printed.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
