package com.brarimex.nbgy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarimex.nbgy.loader.GetServerTimeLoader;
import com.brarimex.nbgy.utils.MyParam;
import com.brarimex.nbgy.utils.Static;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.server.TicketServer;

/**
 * Base of the screen tests: one stand-in server for the JVM, the app's settings and API root taken
 * from it as StartActivity takes them, and helpers to follow the screens as the app chains them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static TicketServer server;

	@Before
	public void startServerAndSettings() throws Exception {
		if (server == null) {
			server = TicketServer.start(0).useAsProxy();
		}
		TicketServer.unionPayPaid = false;
		com.unionpay.PayControlActivity.paid = false;
		TicketServer.clientVersion = null;
		Static.ContactUsers.clear();
		NBPingYiApplication app = (NBPingYiApplication) RuntimeEnvironment.getApplication();
		MyParam.Init(app);
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("id", NBPingYiApplication.GET_URL_ID));
		NBPingYiApplication.ROOT_URL = new GetServerTimeLoader(app, NBPingYiApplication.GET_URL, form)
				.loadInBackground() + "/";
		MyParam.initApi(app);
	}

	/** Lets the loaders a test left running finish in it, not in the next test. */
	@After
	public void letLoadersFinish() throws Exception {
		Field pool = Class.forName("android.support.v4.content.ModernAsyncTask").getField("THREAD_POOL_EXECUTOR");
		pool.setAccessible(true);
		ThreadPoolExecutor loaders = (ThreadPoolExecutor) pool.get(null);
		for (int settled = 0; settled < 3; settled++) {
			idleUntil(() -> loaders.getActiveCount() == 0 && loaders.getQueue().isEmpty());
		}
	}

	/** Runs the main looper until the condition holds; loaders and HTTP run on real threads. */
	protected static void idleUntil(BooleanSupplier condition) {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(25);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		throw new AssertionError("timed out waiting");
	}

	/** Builds the activity that the given one started last, checking its class. */
	protected static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Waits for a dialog, other than the loading one, that shows the given text. */
	protected static Dialog waitForDialog(String text) {
		idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& textsOf(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(text));
		return ShadowDialog.getLatestDialog();
	}

	protected static void waitForToast(String text) {
		idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** All the visible texts under a view, one a line. */
	protected static String textsOf(View view) {
		StringBuilder texts = new StringBuilder();
		collect(view, texts);
		return texts.toString();
	}

	private static void collect(View view, StringBuilder texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			texts.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** The view under root that shows exactly this text. */
	protected static View withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = withText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the view that shows this text, as a user would. */
	protected static void click(Activity activity, String text) {
		assertTrue(withText(activity.getWindow().getDecorView(), text).performClick());
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** Waits for the dialog that shows text and presses its positive button. */
	protected static void positive(String text) {
		((AlertDialog) waitForDialog(text)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	protected static void assertShows(Activity activity, String text) {
		String texts = textsOf(activity.getWindow().getDecorView());
		assertTrue("expected '" + text + "' in:\n" + texts, texts.contains(text));
	}
}
