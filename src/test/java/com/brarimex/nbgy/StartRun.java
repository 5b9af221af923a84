/*
 * The start command: it starts TicketServer on a free port, routes the app's HTTP through it,
 * builds StartActivity and lets it run for a fixed time. It then prints the visible texts of the
 * home screen and of any dialog left showing, draws the decor view at 480×800 into a PNG file and
 * stops the server. Unlike AppTest, it sets no API root or settings itself, so StartActivity loads
 * them on its own.
 */
package com.brarimex.nbgy;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stub.server.TicketServer;

/**
 * The start command (mvn -Prun test), not a test: starts the stand-in server, launches the app's
 * StartActivity through its real application and lifecycle, prints the texts the home screen shows
 * and saves a screenshot to target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

	@Test
	public void run() throws Exception {
		TicketServer server = TicketServer.start(0);
		server.useAsProxy();
		StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
		// A fixed wait of 100 rounds of 50 ms, about five seconds, rather than a condition. The
		// loaders run on real threads and post their results to the main looper, which each idle
		// runs.
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		View root = home.getWindow().getDecorView();
		System.out.println("== home screen ==");
		printTexts(root);
		// A dialog has its own window, so its texts are not found under the activity's decor view.
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
			System.out.println("== dialog ==");
			printTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		}
		// Measuring and laying out at exactly 480×800 gives every view a size before drawing,
		// matching the bitmap's size.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// A relative path, so the file is written under the working directory.
		File png = new File("target/home.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
		server.stop();
	}

	private static void printTexts(View view) {
		// isShown also checks the visibility of every ancestor, so text inside hidden containers
		// and empty views is skipped.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
