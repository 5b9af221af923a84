/*
 * Opens the help list from the start screen and checks that its rows follow
 * NBPingYiApplication.helps in order and that the client version is shown. It then opens two rows:
 * one backed by a bundled asset page and one loaded over HTTP. openRow clicks a row, calls the
 * WebView client's page-finished callback by hand and checks that the detail dialog has closed.
 * read returns a whole stream as UTF-8 text.
 */
package com.brarimex.nbgy.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarimex.nbgy.AppTest;
import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.StartActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HelpTest extends AppTest {

	private static String read(InputStream in) throws Exception {
		// The stream is closed after all its bytes are read.
		try (InputStream s = in) {
			return new String(s.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Opens the row's page and lets it finish loading; returns the address the WebView loaded. */
	private static String openRow(HelpActivity help, LinearLayout rows, int row, String title) {
		rows.getChildAt(row).findViewById(R.id.helpRowLayout).performClick();
		HelpDetailActivity detail = next(help, HelpDetailActivity.class);
		assertShows(detail, title);
		WebView web = (WebView) detail.findViewById(R.id.helpDetailWeb);
		String url = shadowOf(web).getLastLoadedUrl();
		// The shadow WebView only records the address it was given. Calling onPageFinished by hand
		// is what lets the detail screen close its dialog.
		shadowOf(web).getWebViewClient().onPageFinished(web, url);
		assertFalse(detail.dialog.isShowing());
		return url;
	}

	@Test
	public void listsTheHelpTitlesWithTheVersionAndOpensTheirPages() throws Exception {
		StartActivity home = Robolectric.buildActivity(StartActivity.class).create().get();
		home.findViewById(R.id.relativeout_help).performClick();
		HelpActivity help = next(home, HelpActivity.class);
		assertShows(help, "当前客户端版本：3.7");
		LinearLayout rows = (LinearLayout) help.findViewById(R.id.helpLayout);
		// One row for each help entry.
		assertEquals(NBPingYiApplication.helps.size(), rows.getChildCount());
		for (int i = 0; i < rows.getChildCount(); i++) {
			TextView title = (TextView) rows.getChildAt(i).findViewById(R.id.title);
			assertEquals(NBPingYiApplication.helps.get(i).title, title.getText().toString());
		}
		assertEquals("file:///android_asset/gplc.html", openRow(help, rows, 0, "购票流程"));
		// The first row's page is a bundled asset, and it contains purchase text.
		assertTrue(read(help.getAssets().open("gplc.html")).contains("购票"));
		String url = openRow(help, rows, 3, "退票说明");
		assertEquals("http://dzsw.example/dzsw/help/return_help", url);
		// Reads the same address over the network, so this check depends on the server answering.
		assertTrue(read(new URL(url).openStream()).contains("退票"));
	}
}
