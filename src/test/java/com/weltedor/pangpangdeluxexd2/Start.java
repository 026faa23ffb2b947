package com.weltedor.pangpangdeluxexd2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app as Android would, in Robolectric as its host: launches ZPangpangActivity, prints
 * the menu's views and writes a screenshot to target/menu.png.
 * Run with: mvn -q test-compile exec:java@start
 */
public class Start {

	public static void main(String[] args) {
		System.setProperty("robolectric.usePreinstrumentedJars", "false");
		Result result = new JUnitCore().run(Launch.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Launch {
		@Test
		public void launch() throws Exception {
			ZPangpangActivity activity = Robolectric.buildActivity(ZPangpangActivity.class).setup().get();
			View root = activity.getWindow().getDecorView();
			print(root, "");
			Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			// Robolectric draws no frames to run the decoration's fade-in, so it is shown as it ends.
			ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
			activity.menuView.contentLayout.getChildAt(1).clearAnimation();
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream("target/menu.png")) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("Screenshot: target/menu.png");
		}

		static void print(View view, String indent) {
			int[] at = new int[2];
			view.getLocationInWindow(at);
			String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
			System.out.println(indent + view.getClass().getSimpleName() + " at " + at[0] + "," + at[1]
					+ " size " + view.getWidth() + "x" + view.getHeight() + text);
			if (view instanceof ViewGroup)
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
					print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}
