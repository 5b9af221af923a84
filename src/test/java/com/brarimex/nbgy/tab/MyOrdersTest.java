/*
 * Drives the My Orders screens against the ticket server. buy places an order through
 * GetVCodeLoader and MakeOrderLoader, then fills in the fields that the list, detail and SMS texts
 * are checked against. save writes an order to the local order table, and pay runs the UnionPay
 * InitTask with both payment flags set to paid. Tests open lists, details, return and find-back
 * screens from the start screen and compare rows as "orderId status" strings. Each test instance
 * draws its phone number from System.nanoTime, so a find-back by ID card and phone looks up that
 * test's own orders.
 */
package com.brarimex.nbgy.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarimex.nbgy.AppTest;
import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.StartActivity;
import com.brarimex.nbgy.loader.GetVCodeLoader;
import com.brarimex.nbgy.loader.MakeOrderLoader;
import com.brarimex.nbgy.models.ContactUser;
import com.brarimex.nbgy.models.Order;
import com.brarimex.nbgy.models.SellStation;
import com.brarimex.nbgy.unionpay.InitTask;
import com.brarimex.nbgy.utils.SqliteHelper;
import com.brarimex.nbgy.utils.Static;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import stub.server.TicketServer;

public class MyOrdersTest extends AppTest {
	static final String ID_CARD = "11010519491231002X";
	/**
	 * Two days ahead. The request sends it as yyyy-M-d without zero padding. The stored bus time
	 * uses LocalDate's ISO form, yyyy-MM-dd.
	 */
	static final LocalDate DAY = LocalDate.now().plusDays(2);
	/**
	 * nanoTime modulo 10^8, padded to eight digits, gives an 11-digit number starting with 139. A
	 * remainder of 4321 gives 13900004321.
	 */
	String phone = "139" + String.format("%08d", (int) (System.nanoTime() % 100000000L));
	/**
	 * Holds the time of the last save. It starts empty, so the first save does not wait.
	 */
	String lastSaved = "";

	@Before
	public void noStationsLoaded() {
		NBPingYiApplication.stationList = new ArrayList<SellStation>();
	}

	/** Makes an order of bus 1009 on the server and keeps it locally, as PayOrderNBActivity does. */
	Order buy() {
		return buy(true);
	}

	Order buy(boolean keep) {
		NBPingYiApplication app = (NBPingYiApplication) RuntimeEnvironment.getApplication();
		List<NameValuePair> f = new ArrayList<NameValuePair>();
		f.add(new BasicNameValuePair("unitID", "WH"));
		// The verification code returned here is sent as p1 in the order request.
		String vcode = (String) new GetVCodeLoader(app, NBPingYiApplication.Get_GetVCode2, f).loadInBackground();
		f = new ArrayList<NameValuePair>();
		// Names and values alternate in one array and are added two at a time, so the array must
		// have even length.
		String[] nv = { "unitID", "WH", "busID", "1009", "busDate", DAY.format(DateTimeFormatter.ofPattern("yyyy-M-d")),
				"beginStationID", "1", "endStationID", "D01", "seatTypeID", "01", "fullTicketCount", "1",
				"fullTicketPrice", "45.0", "halfTicketCount", "0", "halfTicketPrice", "23.0", "childerCount", "0",
				"idCard", ID_CARD, "name", "", "mobile", phone, "idcardType", "0", "payMode", "-1", "payBank", "7",
				"outputMode", "0", "ttpId", "", "p1", vcode, "p2", "", "idCards", ID_CARD + "=0", "names", "张三" };
		for (int i = 0; i < nv.length; i += 2)
			f.add(new BasicNameValuePair(nv[i], nv[i + 1]));
		Order order = (Order) new MakeOrderLoader(app, NBPingYiApplication.MAKE_ORDER2, f, app).loadInBackground();
		// The server's order ID must be exactly 20 characters.
		assertEquals(20, order.getOrderID().length());
		order.setBusID("1009");
		order.setBusPrice("全票1张,单价45.00");
		// Departure at 14:30 on DAY. Together with the fields below, this is what the detail
		// screen and the SMS text are checked against.
		order.setBusTime(DAY + " 14:30:00");
		order.setStartName("芜湖汽车站");
		order.setEndName("南京");
		order.setOrderStatus(Static.EOrderStatus.等待支付.toString());
		order.idCard = ID_CARD;
		order.telphone = phone;
		order.fullTicketCount = "1";
		order.routerName = "芜湖-南京";
		order.typeName = "高一级";
		order.vehicleModel = "大型";
		order.CheckGate = "3号检票口";
		order.fullTicketPrice = "45.0";
		order.halfTicketPrice = "23.0";
		ContactUser user = new ContactUser();
		user.Name = "张三";
		user.IDCard = ID_CARD;
		user.Mobile = phone;
		// Static.ContactUsers is shared state. It is emptied first, so it holds only this order's
		// passenger.
		Static.ContactUsers.clear();
		Static.ContactUsers.add(user);
		// buy(false) leaves the order only on the server, which the find-back test relies on.
		if (keep)
			save(order);
		return order;
	}

	/** Keeps an order locally; buytime is the table's key, so each one waits for the next second. */
	void save(Order order) {
		idleUntil(() -> !Static.getNow().equals(lastSaved));
		// Records the new second before saving, so the next save waits for a later one.
		lastSaved = Static.getNow();
		SqliteHelper.getSqliteaHelper().saveOrder(order, RuntimeEnvironment.getApplication());
	}

	/** Pays an order through the UnionPay trade (InitTask) with the payment stand-ins set to paid. */
	void pay(Order order) {
		TicketServer.unionPayPaid = true;
		com.unionpay.PayControlActivity.paid = true;
		Activity from = Robolectric.buildActivity(MyOrderActivity.class).setup().get();
		// The amount matches the single 45.00 full fare ordered in buy.
		new InitTask(from).execute(order, "45.00", null);
		// The trade counts as done once it has started another screen.
		idleUntil(() -> shadowOf(from).getNextStartedActivity() != null);
	}

	static MyOrderActivity myOrders() {
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		click(start, "我的订单");
		return next(start, MyOrderActivity.class);
	}

	/** Opens an order list from "我的订单" and waits until its rows are shown. */
	static OrderListActivity list(MyOrderActivity my, String button) {
		click(my, button);
		OrderListActivity list = next(my, OrderListActivity.class);
		// Rows are ready once the list has an adapter and the dialog is gone.
		idleUntil(() -> ((ListView) list.findViewById(R.id.order_list)).getAdapter() != null
				&& !list.dialog.isShowing());
		return list;
	}

	static List<String> rows(OrderListActivity list) {
		ListView view = (ListView) list.findViewById(R.id.order_list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			Object item = view.getAdapter().getItem(i);
			// Only Order items become rows. Any other adapter item is skipped.
			if (item instanceof Order)
				rows.add(((Order) item).getOrderid() + " " + ((Order) item).getOrderStatus());
		}
		return rows;
	}

	static OrderDetailActivity open(OrderListActivity list, Order order) {
		ListView view = (ListView) list.findViewById(R.id.order_list);
		// Only a row in the 购票成功 state is looked up, so open needs a paid order. For an unpaid
		// one, indexOf gives -1.
		int i = rows(list).indexOf(order.getOrderid() + " " + Static.EOrderStatus.购票成功);
		view.performItemClick(view.getAdapter().getView(i, null, view), i, i);
		OrderDetailActivity detail = next(list, OrderDetailActivity.class);
		idleUntil(() -> !detail.dialog.isShowing());
		return detail;
	}

	@Test
	public void emptyOrderListSaysNoOrders() {
		MyOrderActivity my = myOrders();
		// With nothing saved in this test, the recent list reports that there is no order
		// information.
		click(my, "最近的订单");
		next(my, OrderListActivity.class);
		assertEquals("无订单信息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void listsRefreshUnpaidOrdersFilterByStatusAndPageByFive() {
		List<Order> orders = new ArrayList<Order>();
		// Five orders, each saved at least a second after the last.
		for (int i = 0; i < 5; i++)
			orders.add(buy());
		pay(orders.get(0));
		Order unknown = new Order();
		// An order ID the server never issued, saved as unpaid. Refreshing turns its status into
		// 未找到订单 (order not found).
		unknown.setOrderID("20990101999999123456");
		unknown.setOrderStatus(Static.EOrderStatus.等待支付.toString());
		unknown.busID = unknown.busTime = unknown.startName = unknown.endName = unknown.busPrice = "";
		save(unknown);
		String paid = orders.get(0).getOrderid() + " 购票成功";
		MyOrderActivity my = myOrders();
		OrderListActivity recent = list(my, "最近的订单");
		ListView view = (ListView) recent.findViewById(R.id.order_list);
		// Six orders are saved, but the first page shows five, followed by one footer holding the
		// more button.
		assertEquals(5, rows(recent).size());
		assertEquals(1, view.getFooterViewsCount());
		// The order saved last comes first and the paid order, saved first, comes last, so the
		// list runs newest first. The unpaid ones are still waiting after the refresh.
		assertEquals(unknown.getOrderid() + " 未找到订单", rows(recent).get(0));
		assertTrue(rows(recent).contains(orders.get(4).getOrderid() + " 等待支付"));
		// Position 5 comes after the five rows, so it is the footer.
		view.getAdapter().getView(5, null, view).findViewById(R.id.buttonMore).performClick();
		assertEquals(6, rows(recent).size());
		assertEquals(paid, rows(recent).get(5));
		// Once all six are shown, the footer is removed.
		assertEquals(0, view.getFooterViewsCount());
		// The finished list holds just the paid order, and the void list just the unknown one. The
		// four unpaid orders appear in neither.
		assertEquals(List.of(paid), rows(list(my, "完成的订单")));
		assertEquals(List.of(unknown.getOrderid() + " 未找到订单"), rows(list(my, "作废的订单")));
	}

	@Test
	public void paidOrderDetailShowsServerStateQrCodeReturnButtonAndSms() {
		Order order = buy();
		pay(order);
		OrderDetailActivity detail = open(list(myOrders(), "最近的订单"), order);
		assertShows(detail, "购票成功");
		assertShows(detail, "3号检票口");
		assertShows(detail, order.getOrderPass());
		assertShows(detail, "请凭二维码到自助检票口检票");
		assertTrue(((TextView) detail.findViewById(R.id.textViewSeatNum)).getText().length() > 0);
		// A QR code image is drawn only for a paid order.
		assertNotNull(((ImageView) detail.findViewById(R.id.imageViewCode)).getDrawable());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.buttonReturn).getVisibility());
		click(detail, "短信发送订单信息");
		Intent sms = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		// The SMS body starts with the order ID, then the pickup password, then bus 1009.
		assertTrue(sms.getStringExtra("sms_body").startsWith(
				"订单号:" + order.getOrderid() + ",取票密码:" + order.getOrderPass() + ",车次:1009"));
	}

	@Test
	public void unpaidOrderDetailHidesPasswordQrCodeAndReturn() {
		Order order = buy();
		// Built straight from an Intent, because open only finds paid rows.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailActivity.class);
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
				intent.putExtra("order", order)).setup().get();
		idleUntil(() -> !detail.dialog.isShowing());
		assertShows(detail, "等待支付");
		// A note that the password comes after payment stands where the password would be.
		assertShows(detail, "支付后得到密码");
		assertEquals(null, ((ImageView) detail.findViewById(R.id.imageViewCode)).getDrawable());
		assertEquals(View.GONE, detail.findViewById(R.id.buttonReturn).getVisibility());
	}

	@Test
	public void returnShowsTheFeeThenReturnsTheOrderAndAStaleScreenIsRefused() {
		Order order = buy();
		pay(order);
		MyOrderActivity my = myOrders();
		OrderDetailActivity detail = open(list(my, "最近的订单"), order);
		detail.findViewById(R.id.buttonReturn).performClick();
		Intent toReturn = shadowOf(detail).getNextStartedActivity();
		String feeUrl = NBPingYiApplication.GET_RETURN_FEE;
		// The first return screen starts while the fee address is unreachable, so it has no fee.
		// The address is restored right after.
		NBPingYiApplication.GET_RETURN_FEE = "http://nowhere.example/no-such-api";
		OrderReturnActivity stale = Robolectric.buildActivity(OrderReturnActivity.class, toReturn).setup().get();
		waitForDialog("网络故障");
		NBPingYiApplication.GET_RETURN_FEE = feeUrl;
		stale.findViewById(R.id.buttonReturn).performClick(); // with no fee, the fee is asked again
		// A second return screen on the same Intent loads the fee normally.
		OrderReturnActivity screen = Robolectric.buildActivity(OrderReturnActivity.class, toReturn).setup().get();
		idleUntil(() -> !screen.dialog.isShowing() && !stale.dialog.isShowing());
		assertShows(stale, "4.50元");
		assertShows(screen, "4.50元");
		// Both show a 4.50 yuan fee on the 45.0 yuan ticket.
		assertShows(screen, "45.0元");
		screen.findViewById(R.id.buttonReturn).performClick();
		// Only the fresh screen returns the order, and it finishes itself on success.
		waitForToast("退单成功");
		assertTrue(screen.isFinishing());
		// Passing the return screen's result back finishes the detail screen, even with
		// RESULT_CANCELED.
		shadowOf(detail).receiveResult(toReturn, Activity.RESULT_CANCELED, null);
		assertTrue(detail.isFinishing());
		// The stale screen tries to return the order a second time. It is refused with 退单失败
		// (return failed) and stays open.
		stale.findViewById(R.id.buttonReturn).performClick();
		waitForToast("退单失败");
		assertFalse(stale.isFinishing());
		OrderListActivity failed = list(my, "作废的订单");
		// The returned order now appears among the void orders as 已退单 (returned).
		assertEquals(List.of(order.getOrderid() + " 已退单"), rows(failed));
	}

	@Test
	public void findBackListsTheOrdersOfAnIdCardAndPhoneAndOpensThem() {
		// first is kept locally and left unpaid. second exists only on the server and is paid.
		Order first = buy(), second = buy(false);
		pay(second);
		MyOrderActivity my = myOrders();
		click(my, "找回订单");
		FindBackOrderActivity find = next(my, FindBackOrderActivity.class);
		click(find, "查询");
		// Empty fields are refused with a prompt for the ID number and phone used when buying.
		assertEquals("请输入购票时的身份证号和手机号", ShadowToast.getTextOfLatestToast());
		((EditText) find.findViewById(R.id.find_idcard)).setText(ID_CARD);
		((EditText) find.findViewById(R.id.find_telphone)).setText("13000000000");
		click(find, "查询");
		// The right ID card with a wrong phone finds nothing.
		waitForToast("未找到订单");
		((EditText) find.findViewById(R.id.find_telphone)).setText(phone);
		click(find, "查询");
		ListView list = (ListView) find.findViewById(R.id.find_order_list);
		// Both orders made with ID_CARD and this phone come back, first then second, as plain
		// order ID strings.
		idleUntil(() -> list.getAdapter().getCount() == 2);
		assertEquals(first.getOrderid(), list.getAdapter().getItem(0));
		assertEquals(second.getOrderid(), list.getAdapter().getItem(1));
		// Position 1 opens the paid order that buy did not keep locally. Its details come back in
		// the paid state.
		list.performItemClick(null, 1, 1);
		OrderDetailActivity detail = next(find, OrderDetailActivity.class);
		idleUntil(() -> !detail.dialog.isShowing());
		assertShows(detail, "购票成功");
		assertShows(detail, "3号检票口");
		assertShows(detail, second.getOrderPass());
	}

	@Test
	public void clearPrivacyDataClearsTheStoredIdCardsAndPhonesAndMenusOpen() {
		Context app = RuntimeEnvironment.getApplication();
		// One stored phone and one stored ID card, both expected gone after clearing.
		SqliteHelper.getSqliteaHelper().addPeopleInfo(phone, Static.INFO_TEL_TYPE, app);
		SqliteHelper.getSqliteaHelper().addPeopleInfo(ID_CARD, Static.INFO_ID_TYPE, app);
		MyOrderActivity my = myOrders();
		assertMenuOpens(my);
		click(my, "清除隐私数据");
		ClearPrivacyDataActivity clear = next(my, ClearPrivacyDataActivity.class);
		assertMenuOpens(clear);
		click(clear, "清除数据");
		assertEquals("隐私数据已清除", ShadowToast.getTextOfLatestToast());
		assertEquals(0, SqliteHelper.getSqliteaHelper().getPeopleInfo(app, Static.INFO_ID_TYPE).size());
		assertEquals(0, SqliteHelper.getSqliteaHelper().getPeopleInfo(app, Static.INFO_TEL_TYPE).size());
	}

	static void assertMenuOpens(Activity activity) {
		RoboMenu menu = new RoboMenu(activity);
		// onCreateOptionsMenu must return true, and the action_settings item must be handled.
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.action_settings)));
	}
}
