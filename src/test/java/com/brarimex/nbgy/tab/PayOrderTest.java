/*
 * Drives the payment screen end to end under Robolectric. openPay loads a sell station, a
 * destination and a bus for tomorrow through the app's own loaders, hands them to BusActivity
 * through newIntent, presses pay-now and waits for PayOrderNBActivity to fill its bank radio
 * group. Each test then presses the pay button and checks what follows: the PayControlActivity
 * result and the order SqliteHelper keeps, the status TicketServer reports, the bank page's URL,
 * or the toasts that refuse bad input. Static.ContactUsers and several NBPingYiApplication statics
 * are shared state, and tests set them before opening the screen.
 */
package com.brarimex.nbgy.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brarimex.nbgy.AppTest;
import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.StartActivity;
import com.brarimex.nbgy.loader.EndStationsLoader;
import com.brarimex.nbgy.loader.GetBankTypeLoader;
import com.brarimex.nbgy.loader.GetBusLoader;
import com.brarimex.nbgy.loader.GetOrderStatusLoader;
import com.brarimex.nbgy.loader.GetVCodeLoader;
import com.brarimex.nbgy.loader.SellStationsLoader;
import com.brarimex.nbgy.models.BankType;
import com.brarimex.nbgy.models.Bus;
import com.brarimex.nbgy.models.ContactUser;
import com.brarimex.nbgy.models.EndStation;
import com.brarimex.nbgy.models.GetNews2;
import com.brarimex.nbgy.models.MakeOrder;
import com.brarimex.nbgy.models.Order;
import com.brarimex.nbgy.models.OrderSeat;
import com.brarimex.nbgy.models.OrderStatus;
import com.brarimex.nbgy.models.SellStation;
import com.brarimex.nbgy.utils.SqliteHelper;
import com.brarimex.nbgy.utils.Static;
import com.unionpay.PayControlActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stub.server.TicketServer;

/** Paying for an order: from BusActivity's summary through PayOrderNBActivity to UnionPay or a bank page. */
public class PayOrderTest extends AppTest {
	/**
	 * The passenger's ID card and phone, typed into the order and also looked for on screen
	 * afterwards.
	 */
	private static final String ID = "11010519491231002X", PHONE = "13800138000";

	/**
	 * Builds loader fields from alternating name and value arguments, so form("unitID", "WH",
	 * "seek", "NJ") gives two pairs; the arguments must come in pairs because nv[i + 1] is read
	 * for every even i.
	 */
	private static List<NameValuePair> form(String... nv) {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		for (int i = 0; i < nv.length; i += 2)
			form.add(new BasicNameValuePair(nv[i], nv[i + 1]));
		return form;
	}

	/** BusActivity handed back a bus of tomorrow 芜湖汽车站→南京 and one passenger, as the ticket screen does; 支付 pressed. */
	private static PayOrderNBActivity openPay() {
		// One bank button is enough to know the bank list has loaded.
		return openPay(1);
	}

	/**
	 * minBanks is how many bank buttons to wait for; withoutTheBankListNoOrderIsMade passes 0
	 * because its bank list never arrives. The unchecked casts turn loader results into typed
	 * lists.
	 */
	@SuppressWarnings("unchecked")
	private static PayOrderNBActivity openPay(int minBanks) {
		NBPingYiApplication app = (NBPingYiApplication) RuntimeEnvironment.getApplication();
		SellStation start = null;
		// Keeps the station whose ID is "1", the same sellStationID sent to GetBusLoader below; if
		// none matches, start stays null and goes into the intent as null.
		for (SellStation s : (List<SellStation>) new SellStationsLoader(app, NBPingYiApplication.GET_SELL_STATION,
				form("unitID", "")).loadInBackground())
			if (s.ID.equals("1"))
				start = s;
		EndStation end = ((List<EndStation>) new EndStationsLoader(app, NBPingYiApplication.GET_END_STATIONS2,
				form("unitID", "WH", "seek", "NJ")).loadInBackground()).get(0);
		// Tomorrow's date, so that none of the day's buses has left yet.
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 1);
		Bus bus = null;
		for (Bus b : (List<Bus>) new GetBusLoader(app, NBPingYiApplication.GET_BUS4, form("unitID", "WH", "busDate",
				new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()), "desStationID", "D01", "sellStationID", "1",
				"timeBegin", "", "timeEnd", "", "pageSize", "10", "pageSerial", "1", "returnMode", "1"))
				.loadInBackground())
			if (bus == null && Integer.parseInt(b.seatRemain) > 0)
				bus = b;
		ContactUser passenger = new ContactUser();
		passenger.Name = "张三";
		passenger.IDCard = ID;
		passenger.Mobile = PHONE;
		// ContactUsers is a static list shared by every test, so it is cleared before this test's
		// passenger is added.
		Static.ContactUsers.clear();
		Static.ContactUsers.add(passenger);
		// One full-price ticket, so mTotal below is simply the bus's fullPrice;
		// ccbOpensItsSignedBankPage reads it back as the amount to pay.
		MakeOrder order = new MakeOrder();
		order.busdate = bus.time;
		order.busid = bus.id;
		order.startStationID = bus.sellStationID;
		order.endStationgID = bus.endStationID;
		order.fullTicketCount = 1;
		order.seatTypeID = bus.SeatType;
		order.fullTicketPrice = Double.valueOf(bus.fullPrice);
		Intent back = new Intent(app, BusActivity.class).putExtra("bus", bus).putExtra("busDateCalender", day)
				.putExtra("endStation", end).putExtra("start_station", start).putExtra("makeorder", order).putExtra("mTotal", bus.fullPrice);
		ActivityController<BusActivity> controller = Robolectric.buildActivity(BusActivity.class).setup();
		BusActivity home = controller.get();
		// Waits until BusActivity has started its first activity; only then does newIntent deliver
		// the reply.
		idleUntil(() -> shadowOf(home).getNextStartedActivity() != null);
		controller.newIntent(back);
		home.findViewById(R.id.payNow).performClick();
		PayOrderNBActivity pay = next(home, PayOrderNBActivity.class);
		RadioGroup banks = (RadioGroup) pay.findViewById(R.id.radioGroup);
		// A closed dialog together with enough buttons means the screen has finished loading.
		idleUntil(() -> banks.getChildCount() >= minBanks && !pay.dialog.isShowing());
		return pay;
	}

	private static void press(Activity pay) {
		pay.findViewById(R.id.buttonPay).performClick();
	}

	/** Presses 支付 and hands the payment control's answer back; returns the order kept locally. */
	private static Order payWithUnionPay(PayOrderNBActivity pay) {
		press(pay);
		idleUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
		// Peeking keeps the intent for receiveResult, while next consumes it and brings up the
		// control.
		Intent started = shadowOf(pay).peekNextStartedActivity();
		PayControlActivity control = next(pay, PayControlActivity.class);
		// Passes the control's result code and intent back to the pay screen as its activity
		// result.
		shadowOf(pay).receiveResult(started, shadowOf(control).getResultCode(),
				shadowOf(control).getResultIntent());
		List<Order> kept = SqliteHelper.getSqliteaHelper().get_cache_order(pay, true, "");
		assertEquals(1, kept.size());
		assertEquals(Static.EOrderStatus.等待支付.toString(), kept.get(0).getOrderStatus());
		return kept.get(0);
	}

	/**
	 * Confirms the result dialog, then requires the next started activity to be StartActivity.
	 */
	private static void okGoesHome(PayOrderNBActivity pay, String message) {
		positive(message);
		idleUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
		assertEquals(StartActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void unionPayUnpaidShowsFailureAndGoesHome() {
		PayOrderNBActivity pay = openPay();
		RadioGroup banks = (RadioGroup) pay.findViewById(R.id.radioGroup);
		List<String> types = new ArrayList<String>();
		for (int i = 0; i < banks.getChildCount(); i++)
			types.add(((BankType) banks.getChildAt(i).getTag()).BankType);
		// Expected button order by BankType code; index 2, type "1", is the bank page used in
		// ccbOpensItsSignedBankPage, and the first button is preselected.
		assertEquals(Arrays.asList("7", "8", "1"), types);
		assertTrue(((RadioButton) banks.getChildAt(0)).isChecked());
		assertShows(pay, "网上购票实行实名制");
		String notice = text(pay, R.id.gpxzTextView);
		// The notice must reach the screen with its HTML tags removed and with its numbered items
		// on separate lines.
		assertTrue(notice, !notice.contains("<") && notice.contains("\n2. "));
		assertShows(pay, PHONE);
		assertShows(pay, ID);
		Order kept = payWithUnionPay(pay);
		List<OrderSeat> seats = SqliteHelper.getSqliteaHelper().GetOrderSeats(pay, kept.getOrderID());
		assertEquals(1, seats.size());
		assertEquals("张三", seats.get(0).Name);
		okGoesHome(pay, "支付失败");
		// Unpaid orders are expected to report "10" and paid orders "8"; the status comes from the
		// server through status().
		assertEquals("10", status(pay, kept));
	}

	@Test
	public void unionPayPaidByTestShowsSuccessAndServerMarksPaid() {
		// Both flags are set so that the control answers paid and TicketServer marks the order
		// paid.
		PayControlActivity.paid = true;
		TicketServer.unionPayPaid = true;
		ContactUser taker = new ContactUser();
		taker.Name = "李四";
		taker.IDCard = "340202199001011231";
		taker.Mobile = "13900139000";
		PayOrderNBActivity pay = openPay();
		// The contact is saved before the list opens so that it appears as the list's first row.
		SqliteHelper.getSqliteaHelper().AddContactUser(pay, taker);
		click(pay, "从常用联系人选择取票人");
		Intent choose = shadowOf(pay).peekNextStartedActivity();
		ContactUserListActivity list = next(pay, ContactUserListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.listViewContact);
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		// Passes the list's selection back to the pay screen, which must then show the chosen
		// taker's phone.
		shadowOf(pay).receiveResult(choose, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals(taker.Mobile, ((TextView) pay.findViewById(R.id.TextViewTel)).getText().toString());
		Order kept = payWithUnionPay(pay);
		// The kept order carries the ticket taker's ID card, not the passenger's.
		assertEquals(taker.IDCard, kept.idCard);
		okGoesHome(pay, "支付成功");
		assertEquals("8", status(pay, kept));
	}

	@Test
	public void withoutTheBankListNoOrderIsMade() {
		// An unreachable address, so the bank list never loads and a network-failure dialog is
		// shown instead.
		NBPingYiApplication.Get_BankPay2 = "http://nowhere.example/no-such-api";
		PayOrderNBActivity pay = openPay(0);
		waitForDialog("网络故障");
		press(pay);
		// With no bank button to choose from, pay is refused and no order is saved.
		waitForToast("请选择支付方式");
		assertEquals(0, SqliteHelper.getSqliteaHelper().get_cache_order(pay, true, "").size());
	}

	/**
	 * Asks the server for an order's status through GetOrderStatusLoader.
	 */
	private static String status(Activity context, Order order) {
		return ((OrderStatus) new GetOrderStatusLoader(context, NBPingYiApplication.Get_Order_Status,
				form("orderID", order.getOrderid())).loadInBackground()).Status;
	}

	@Test
	public void ccbOpensItsSignedBankPage() throws Exception {
		PayOrderNBActivity pay = openPay();
		RadioGroup banks = (RadioGroup) pay.findViewById(R.id.radioGroup);
		NBPingYiApplication.apiGpxzForceUpdateFlag = true; // turned after the notice loaded, banks load again
		ActivityController<PayOrderNBActivity> turned = Robolectric.buildActivity(PayOrderNBActivity.class, pay.getIntent()).setup();
		// The flag clearing shows that the forced update has run; recreate then rebuilds the
		// second screen, which must load all three bank buttons again.
		idleUntil(() -> !NBPingYiApplication.apiGpxzForceUpdateFlag && !turned.get().dialog.isShowing());
		turned.recreate();
		idleUntil(() -> ((RadioGroup) turned.get().findViewById(R.id.radioGroup)).getChildCount() == 3);
		// Index 2 is bank type "1"; the click and the payment go to the first screen, pay, which
		// must still work.
		banks.getChildAt(2).performClick();
		press(pay);
		idleUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
		WebViewActivity page = next(pay, WebViewActivity.class);
		String url = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
		Order kept = SqliteHelper.getSqliteaHelper().get_cache_order(pay, true, "").get(0);
		String total = pay.getIntent().getStringExtra("mTotal");
		// The URL must carry the kept order's ID and the same amount as the intent's mTotal.
		assertTrue(url, url.startsWith("http://ccb.example/ccbNetPay/main?TXCODE=520100&MERCHANTID=105340148990001&ORDERID="
				+ kept.getOrderid() + "&PAYMENT=" + total + "&"));
		String html = get(url);
		assertTrue(html, html.contains("订单号：" + kept.getOrderid()));
		// Changing only the amount makes the page leave out the order number, so the URL's other
		// parameters are tied to the amount.
		assertFalse(get(url.replace("PAYMENT=" + total, "PAYMENT=0.01")).contains("订单号"));
	}

	/**
	 * Reads the whole response body as UTF-8; try-with-resources closes the stream.
	 */
	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void refusesBadPhoneThenBadIdAndReadsTheNoticeFromCache() {
		PayOrderNBActivity pay = openPay();
		TextView tel = (TextView) pay.findViewById(R.id.TextViewTel), card = (TextView) pay.findViewById(R.id.textViewCard);
		// Ten digits: the phone is checked first, and this fails that check.
		tel.setText("1380013800");
		press(pay);
		waitForToast("手机号码不正确");
		tel.setText(PHONE);
		// Differs from ID only in its last character; a valid phone lets the ID check run.
		card.setText("110105194912310021");
		press(pay);
		waitForToast("身份证号码不正确");
		// Neither refusal may leave an order behind.
		assertEquals(0, SqliteHelper.getSqliteaHelper().get_cache_order(pay, true, "").size());
		FinalDb db = FinalDb.create(pay);
		// Replaces any cached notice with a fresh one dated now; the screen opened next must show
		// this cached text.
		db.deleteByWhere(GetNews2.class, GetNews2.getWhereGpxz());
		GetNews2 cached = new GetNews2();
		cached.setType("gpxz");
		cached.setStationNames("缓存的购票须知");
		cached.setLastUpdateDate(new Date());
		db.save(cached);
		assertShows(openPay(), "缓存的购票须知");
	}

	@SuppressWarnings("unchecked")
	@Test
	public void signedRequestsAreCheckedAndP1IsDesDecrypted() {
		NBPingYiApplication app = (NBPingYiApplication) RuntimeEnvironment.getApplication();
		List<NameValuePair> fields = form("unitID", "WH");
		GetVCodeLoader loader = new GetVCodeLoader(app, NBPingYiApplication.Get_GetVCode2, fields);
		// WH's verification code is four digits.
		assertTrue(((String) loader.loadInBackground()).matches("\\d{4}"));
		// Changes the list the loader already holds, and the next call sees unitID HF and returns
		// "".
		fields.set(0, new BasicNameValuePair("unitID", "HF"));
		assertEquals("", loader.loadInBackground());
		List<String> p1 = new ArrayList<String>();
		for (BankType bank : (List<BankType>) new GetBankTypeLoader(app, NBPingYiApplication.Get_BankPay2,
				form("getType", ""), app).loadInBackground())
			p1.add(bank.P1);
		// P1 arrives encrypted and is decrypted with DES_KEY; with the wrong key, no entry yields
		// the plain address.
		assertEquals("http://boc.example/mpay/order", p1.get(1));
		NBPingYiApplication.DES_KEY = "wrongkey";
		for (BankType bank : (List<BankType>) new GetBankTypeLoader(app, NBPingYiApplication.Get_BankPay2,
				form("getType", ""), app).loadInBackground())
			assertNotEquals("http://boc.example/mpay/order", bank.P1);
	}
}
