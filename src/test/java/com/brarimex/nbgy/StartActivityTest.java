/*
 * Drives StartActivity against TicketServer under Robolectric. Each test builds a fresh home
 * screen, then idles the main looper until the background loaders have filled NBPingYiApplication
 * and Static. It then checks the dialogs, toasts and intents the screen produces.
 * TicketServer.clientVersion picks the version reply: AppTest sets it to null before each test,
 * which gives the installed 3.7, and tests set "min,new[,url]" to get the optional or the forced
 * update prompt.
 */
package com.brarimex.nbgy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarimex.nbgy.tab.HelpActivity;
import com.brarimex.nbgy.tab.HelpVersionUpdateActivity;
import com.brarimex.nbgy.utils.Static;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.TicketServer;

/** Home (API root, version, server time, welcome, picture, Back) and the APK update. */
public class StartActivityTest extends AppTest {
	private static final String WELCOME = "欢迎使用芜湖汽车票手机购票，祝您旅途愉快！";
	/**
	 * Used as the third version field. The default reply's URL is expected to be this same path
	 * with 3.7 instead of 3.8.
	 */
	private static final String APK = "http://download.dzsw.example/apk/nbgy-3.8.apk";

	@Before
	public void freshHome() {
		// These static fields outlive every activity, and AppTest fills ROOT_URL and
		// Get_ClientVersion. Clearing them makes every assertion depend on what this test's home
		// screen loads itself.
		NBPingYiApplication.newsWelcome = "";
		NBPingYiApplication.newsHome = "";
		NBPingYiApplication.apkDownloadUrl = "";
		NBPingYiApplication.ROOT_URL = "";
		NBPingYiApplication.Get_ClientVersion = "";
		Static.ServerTime = "";
	}

	private static StartActivity home() {
		return Robolectric.buildActivity(StartActivity.class).setup().get();
	}

	private static String welcome(Activity home) {
		return ((TextView) home.findViewById(R.id.welcomeId)).getText().toString();
	}

	/**
	 * Idles once after the press, so the button's handler and whatever it posts have run before
	 * the test goes on.
	 */
	private static void click(Dialog dialog, int button) {
		((AlertDialog) dialog).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void homeLoadsTheServiceAndTheLinkedPictureAndAsksBeforeQuitting() {
		StartActivity home = home();
		// The welcome text is only written after the network replies, so the test waits for it
		// instead of checking straight after setup.
		idleUntil(() -> WELCOME.equals(welcome(home)));
		assertEquals("http://dzsw.example/dzsw/api/", NBPingYiApplication.ROOT_URL);
		assertEquals("http://dzsw.example/dzsw/api/GetClientVersion", NBPingYiApplication.Get_ClientVersion);
		assertEquals("3.7", NBPingYiApplication.ClientVersion);
		// Only a leading yyyy-MM-dd date is required; the rest is whatever the server sends.
		assertTrue(Static.ServerTime, Static.ServerTime.matches("\\d{4}-\\d{2}-\\d{2}.*"));
		assertEquals(APK.replace("3.8", "3.7"), NBPingYiApplication.apkDownloadUrl);
		ImageView picture = (ImageView) home.findViewById(R.id.bigImage);
		// The picture loads off the main thread, so the wait ends only when the view holds a
		// bitmap exactly 32 pixels wide.
		idleUntil(() -> {
			Drawable d = picture.getDrawable();
			return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 32;
		});
		// After a normal start no dialog may still be showing, the loading dialog included.
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

		picture.performClick();
		Intent link = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://dzsw.example/dzsw/news/summer", link.getDataString());

		// Back must ask first; the activity finishes only after the positive button is pressed.
		home.onBackPressed();
		Dialog quit = waitForDialog("确定要退出程序吗?");
		assertFalse(home.isFinishing());
		click(quit, DialogInterface.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
	}

	@Test
	public void newerVersionIsOfferedAndDownloadedToTheInstaller() throws Exception {
		// The minimum, 3.0, is below the installed 3.7 and the newest, 3.8, is above it, so the
		// update is offered but not required.
		TicketServer.clientVersion = "3.0,3.8," + APK;
		StartActivity home = home();
		// In this dialog the negative button starts the download; the next test shows that the
		// positive button declines it.
		click(waitForDialog("发现新版本，是否需要下载升级"), DialogInterface.BUTTON_NEGATIVE);
		assertDownloading();
		assertInstallerGets(home);
		// Home closes itself once the APK has been handed to the installer.
		assertTrue(home.isFinishing());
	}

	private static void assertDownloading() {
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress instanceof ProgressDialog);
		assertTrue(textsOf(progress.getWindow().getDecorView()).contains("正在下载新版本，请稍候......"));
	}

	/** Waits for the installer intent and checks the APK file is the server's. */
	private static void assertInstallerGets(Activity activity) throws Exception {
		Intent[] install = new Intent[1];
		// A one-element array lets the lambda keep the intent it found, because a lambda can only
		// capture effectively final locals.
		idleUntil(() -> (install[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(install[0].toString(), Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		// The file's bytes must equal what the server sends for /apk/nbgy-3.8.apk, which shows the
		// whole response from the version reply's URL was saved.
		assertEquals("APK stand-in /apk/nbgy-3.8.apk", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
		// The progress dialog must be gone once the file has been written.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void declinedUpdateGoesOnAndForcedUpdateQuits() {
		TicketServer.clientVersion = "3.0,3.8," + APK;
		StartActivity home = home();
		click(waitForDialog("发现新版本，是否需要下载升级"), DialogInterface.BUTTON_POSITIVE);
		idleUntil(() -> WELCOME.equals(welcome(home)));
		assertFalse(home.isFinishing());

		// The minimum of 4.0 is above the installed 3.7, so the forced prompt appears, and its
		// positive button quits.
		TicketServer.clientVersion = "4.0,4.1," + APK;
		NBPingYiApplication.newsWelcome = "";
		StartActivity old = home();
		click(waitForDialog("当前软件版本无法使用，必须下载升级"), DialogInterface.BUTTON_POSITIVE);
		assertTrue(old.isFinishing());
	}

	@Test
	public void missingServerOrVersionShowsTheNetworkDialogs() throws Exception {
		// The activity is only created before GET_URL changes; starting it afterwards makes its
		// API root request go to the changed URL.
		ActivityController<StartActivity> down = Robolectric.buildActivity(StartActivity.class).create();
		int closedPort;
		// Binding port 0 and then closing the socket leaves a local port with no listener, so the
		// request is refused quickly instead of timing out.
		try (ServerSocket socket = new ServerSocket(0)) {
			closedPort = socket.getLocalPort();
		}
		NBPingYiApplication.GET_URL = "http://127.0.0.1:" + closedPort + "/dzsw/GetUrl";
		down.start().resume().visible();
		waitForDialog("无法连接到服务器，请检查网络");
		assertEquals("", NBPingYiApplication.ROOT_URL);

		// An empty version reply must bring up the version dialog, and the server time must stay
		// empty in this case.
		TicketServer.clientVersion = "";
		home();
		waitForDialog("无法获取版本信息，请检查网络");
		assertEquals("", Static.ServerTime);

		// With only two fields and no URL the optional prompt still shows, but choosing the
		// download only shows a toast.
		TicketServer.clientVersion = "3.0,3.8";
		home();
		click(waitForDialog("发现新版本，是否需要下载升级"), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("无法获取下载地址，请检查获取客户端版本信息接口", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void helpVersionUpdateSaysUpToDateOrOffersTheDownload() throws Exception {
		HelpVersionUpdateActivity same = openVersionUpdate();
		idleUntil(() -> textsOf(same.getWindow().getDecorView()).contains("已经是最新版本，不需要更新。"));
		// With the default reply, which is the installed version, the download button stays
		// hidden.
		assertEquals(View.GONE, same.findViewById(R.id.apkDownloadId).getVisibility());

		TicketServer.clientVersion = "3.0,3.8," + APK;
		HelpVersionUpdateActivity newer = openVersionUpdate();
		// The screen compares the installed 3.7 with the newest 3.8 and asks for a manual
		// download.
		idleUntil(() -> textsOf(newer.getWindow().getDecorView()).contains("您当前版本是3.7, 最新版本是3.8, 请手工下载升级"));
		newer.findViewById(R.id.apkDownloadId).performClick();
		assertDownloading();
		assertInstallerGets(newer);
		// Unlike home, this screen stays open after handing the APK to the installer.
		assertFalse(newer.isFinishing());
	}

	/** Home, then Help, then its 版本更新 row; an optional-update dialog on home is declined. */
	private static HelpVersionUpdateActivity openVersionUpdate() {
		NBPingYiApplication.newsWelcome = "";
		StartActivity home = home();
		// Every non-null value the tests use here is an optional update, so home's prompt is
		// declined before Help can be reached.
		if (TicketServer.clientVersion != null)
			click(waitForDialog("发现新版本，是否需要下载升级"), DialogInterface.BUTTON_POSITIVE);
		idleUntil(() -> WELCOME.equals(welcome(home)));
		home.findViewById(R.id.relativeout_help).performClick();
		// Builds HelpActivity from the intent that home's help row just started.
		HelpActivity help = next(home, HelpActivity.class);
		LinearLayout rows = (LinearLayout) help.findViewById(R.id.helpLayout);
		for (int i = 0; i < rows.getChildCount(); i++)
			if ("版本更新".equals(((TextView) rows.getChildAt(i).findViewById(R.id.title)).getText().toString())) {
				// One tap: the static help list repeats its rows once per application created in the JVM.
				rows.getChildAt(i).findViewById(R.id.helpRowLayout).performClick();
				break;
			}
		return next(help, HelpVersionUpdateActivity.class);
	}
}
