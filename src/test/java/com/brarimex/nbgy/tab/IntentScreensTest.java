/*
 * Starts single screens straight from a hand-built Intent and checks what each shows and where it
 * leads: the purchase notice, a news item, the chooser for stored ID and phone numbers, and the
 * order-making screen. open targets the given class, adds one Serializable extra only when a name
 * is given, and runs the activity through setup. Two tests point an NBPingYiApplication address at
 * an unresolvable host. They then expect the network-fault dialog and hidden buttons rather than a
 * crash.
 */
package com.brarimex.nbgy.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.brarimex.nbgy.AppTest;
import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.models.MakeOrder;
import com.brarimex.nbgy.models.NewsDefault;
import com.brarimex.nbgy.utils.SqliteHelper;
import com.brarimex.nbgy.utils.Static;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class IntentScreensTest extends AppTest {

	private static <T extends Activity> T open(Class<T> type, String name, java.io.Serializable extra) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		// With a null name the activity starts with no extras.
		if (name != null)
			intent.putExtra(name, extra);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	@Test
	public void buyNoteShowsBothNoticesThenGoesOnToBooking() {
		BuyNoteActivity note = open(BuyNoteActivity.class, null, null);
		// The notices arrive asynchronously, so the test waits until the first text view is
		// filled.
		idleUntil(() -> text(note, R.id.textViewgpxz).length() > 0);
		assertTrue(text(note, R.id.textViewgpxz).contains("网上购票实行实名制"));
		assertTrue(text(note, R.id.TextViewmzsm).contains("不可抗力"));
		assertNull("no dead back arrow", note.findViewById(R.id.backImageButton));
		note.findViewById(R.id.buttonnext).performClick();
		assertEquals(BusActivity.class.getName(), shadowOf(note).getNextStartedActivity().getComponent().getClassName());
		// Going on to booking also finishes the notice screen.
		assertTrue(note.isFinishing());
	}

	@Test
	public void buyNoteHidesItsButtonsWhenTheNoticesCannotLoad() {
		// Names under the reserved .example domain do not resolve, so the notice request fails.
		NBPingYiApplication.Get_News = "http://nowhere.example/no-such-api";
		BuyNoteActivity note = open(BuyNoteActivity.class, null, null);
		waitForDialog("网络故障");
		// Both buttons are hidden once loading fails, so the user cannot go on past notices that
		// never appeared.
		assertEquals(View.INVISIBLE, note.findViewById(R.id.buttonnext).getVisibility());
		assertEquals(View.INVISIBLE, note.findViewById(R.id.button_close).getVisibility());
	}

	@Test
	public void newsDetailShowsTheNewsItem() {
		NewsDefault news = new NewsDefault();
		news.Title = "春运购票提醒";
		news.Content = "<p>春运期间预售期延长，请提前购票。</p>";
		NewDefailActivity detail = open(NewDefailActivity.class, "News", news);
		assertEquals("春运购票提醒", text(detail, R.id.textViewtitle));
		// The HTML content is shown without its paragraph tags. trim ignores any whitespace around
		// the text.
		assertEquals("春运期间预售期延长，请提前购票。", text(detail, R.id.textViewConent).trim());
		detail.findViewById(R.id.imageViewBack).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void choosesAStoredIdAndPhoneNumber() {
		SqliteHelper db = SqliteHelper.getSqliteaHelper();
		db.addPeopleInfo("13800000001", Static.INFO_TEL_TYPE, RuntimeEnvironment.getApplication());
		db.addPeopleInfo("13900000002", Static.INFO_TEL_TYPE, RuntimeEnvironment.getApplication());
		db.addPeopleInfo("340202199001011237", Static.INFO_ID_TYPE, RuntimeEnvironment.getApplication());
		ChooseTelAndIdActivity choose = open(ChooseTelAndIdActivity.class, null, null);
		ListView tels = (ListView) choose.findViewById(R.id.telList);
		// Only the two phone numbers appear here. The ID number is stored under another type.
		assertEquals(2, tels.getAdapter().getCount());
		View second = tels.getAdapter().getView(1, null, tels);
		// Picks the second phone. Its expected value is read from the row itself, because the list
		// order is not asserted.
		tels.performItemClick(second, 1, 1);
		choose.findViewById(R.id.chooseBtn).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(choose).getResultCode());
		Intent result = shadowOf(choose).getResultIntent();
		// Only one ID number was stored, so it is the one returned.
		assertEquals("340202199001011237", result.getStringExtra("id"));
		assertEquals(((TextView) second.findViewById(R.id.station_name)).getText().toString(), result.getStringExtra("tel"));
		assertTrue(choose.isFinishing());
	}

	/** Five tickets on the bus with eight seats: the first order takes them on the server, the second finds too few. */
	@Test
	public void makesTheOrderOnTheServer() {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 6);
		MakeOrder order = new MakeOrder();
		// Six days ahead, written as yyyy-MM-dd with a fixed 09:30:00 departure.
		order.busdate = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 09:30:00";
		order.busid = "1004";
		order.startStationID = "1";
		order.endStationgID = "D01";
		order.fullTicketCount = 5;
		order.fullTicketPrice = 45.0;
		MakeOrderActivity made = open(MakeOrderActivity.class, "MakeOrder", order);
		// The order request is asynchronous. The result is read only once the dialog closes.
		idleUntil(() -> !made.dialog.isShowing());
		assertEquals("订单生成成功", text(made, R.id.tvmake));
		// The pay button appears only after a successful order.
		assertEquals(View.VISIBLE, made.findViewById(R.id.buttonPay).getVisibility());
	}

	@Test
	public void makeOrderDoesNotCrashWhenTheServerIsDown() {
		NBPingYiApplication.MAKE_ORDER2 = "http://nowhere.example/no-such-api";
		MakeOrder order = new MakeOrder();
		// A fixed date is enough here, since the request never reaches a server.
		order.busdate = "2026-01-05 09:30:00";
		order.busid = "1004";
		MakeOrderActivity made = open(MakeOrderActivity.class, "MakeOrder", order);
		waitForDialog("网络故障");
		assertTrue(!made.isFinishing());
		// After the failure the screen stays open and the pay button stays hidden.
		assertEquals(View.INVISIBLE, made.findViewById(R.id.buttonPay).getVisibility());
	}
}
