/*
 * Walks the ticket-buying screens in order against TicketServer. Home opens BusActivity, whose
 * loaders open the region picker; then come the arrival picker, the day list, the bus list, the
 * passenger or ticket-count screen, and finally an order summary back on BusActivity. Each static
 * helper takes one step: it builds the next activity from the intent the previous one started and
 * waits for that screen's loaders. Later helpers chain earlier ones, so passengers runs buses,
 * days, arrivals, regions and openBus in turn. Some tests point one API URL at an unreachable host
 * to get the 网络故障 dialog.
 */
package com.brarimex.nbgy.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarimex.nbgy.AppTest;
import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.StartActivity;
import com.brarimex.nbgy.models.ContactUser;
import com.brarimex.nbgy.models.MakeOrder;
import com.brarimex.nbgy.models.SellStation;
import com.brarimex.nbgy.utils.SqliteHelper;
import com.brarimex.nbgy.utils.Static;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The ticket flow from home's 购票 button to the order summary on BusActivity. */
public class BuyingFlowTest extends AppTest {
	/**
	 * Set by openBus and kept so that a test can send the summary intent, through newIntent, to
	 * the same BusActivity.
	 */
	static ActivityController<BusActivity> busController;

	/** The row a list shows at a position, as its adapter draws it. */
	static View row(ListView list, int position) {
		// Passing no recycled view makes the adapter build a fresh row. This works for positions
		// off screen and for lists that were never laid out, but the row returned is not the one
		// on screen.
		return list.getAdapter().getView(position, null, list);
	}

	static void scrollToEnd(ListView list) {
		// Selecting the last row and then measuring and laying out the list brings its final rows
		// into view, as a user's scroll would. That is when the bus list asks for its next page.
		list.setSelection(list.getAdapter().getCount() - 1);
		// The raw ints are used as MeasureSpecs; with no mode bits set they mean UNSPECIFIED, with
		// sizes 480 and 800.
		list.measure(480, 800);
		list.layout(0, 0, 480, 800);
	}

	static void tapRow(ListView list, int position) {
		// Goes through the list's item-click listener with the adapter's own id for that position,
		// as a real tap would.
		list.performItemClick(row(list, position), position, list.getAdapter().getItemId(position));
	}

	static String rowTexts(ListView list) {
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			texts.append(textsOf(row(list, i))).append('|');
		return texts.toString();
	}

	/** Home's 购票 button: BusActivity, once its loaders have opened the next picker. */
	static BusActivity openBus() {
		// Home is built through its whole lifecycle, so its 购票 button is wired the same way it is
		// in the app.
		StartActivity home = Robolectric.buildActivity(StartActivity.class).setup().get();
		click(home, "购票");
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(BusActivity.class.getName(), intent.getComponent().getClassName());
		busController = Robolectric.buildActivity(BusActivity.class, intent).setup();
		BusActivity bus = busController.get();
		// BusActivity opens the region picker itself once its loaders finish. Peek waits for that
		// intent without consuming it, so next() can still take it.
		idleUntil(() -> shadowOf(bus).peekNextStartedActivity() != null);
		return bus;
	}

	static StartStationActivity regions(BusActivity bus) {
		StartStationActivity regions = next(bus, StartStationActivity.class);
		// The region picker hides its content until its data has arrived.
		idleUntil(() -> regions.content.getVisibility() == View.VISIBLE);
		return regions;
	}

	/** Chooses a region, agrees to the notice and waits for the hot stations. */
	static EndStationActivity arrivals(StartStationActivity regions, int region) {
		tapRow(regions.listView, region);
		click(regions, "同意并下一步");
		EndStationActivity arrivals = next(regions, EndStationActivity.class);
		// The hot station grid gets its children only after the server answers.
		idleUntil(() -> hotStations(arrivals).getChildCount() > 0);
		return arrivals;
	}

	static GridLayout hotStations(Activity arrivals) {
		return (GridLayout) arrivals.findViewById(R.id.hot_station_content_layout);
	}

	static ListView search(EndStationActivity arrivals, String seek) {
		((EditText) arrivals.findViewById(R.id.searchStation)).setText(seek);
		arrivals.findViewById(R.id.button_querystation).performClick();
		ListView list = (ListView) arrivals.findViewById(R.id.listView);
		// The search is done once the result list is visible and the loading dialog has closed.
		idleUntil(() -> list.getVisibility() == View.VISIBLE && !arrivals.dialog.isShowing());
		return list;
	}

	/** Home to the day picker: region 芜湖, arrival found by seek, the boarding row tapped. */
	static SelectedDateActivity days(String seek, int boardingRow) {
		// Region row 0 is 芜湖, the first row the region picker lists.
		EndStationActivity arrivals = arrivals(regions(openBus()), 0);
		tapRow(search(arrivals, seek), boardingRow);
		// next() checks that the tapped boarding row opened the day picker.
		return next(arrivals, SelectedDateActivity.class);
	}

	static BusListActivity buses(SelectedDateActivity days, int dayOffset) {
		tapRow(days.listView, dayOffset);
		BusListActivity buses = next(days, BusListActivity.class);
		// Waits until the loading dialog is gone and at least one bus row has arrived.
		idleUntil(() -> !buses.dialog.isShowing() && buses.listView.getAdapter().getCount() > 0);
		return buses;
	}

	/** Taps a bus row (or its 详情 button) in the list. */
	static void tapBus(BusListActivity buses, int position, boolean detail) {
		// The detail button and the row body lead to different screens, so the view to click is
		// picked inside the freshly built row.
		row(buses.listView, position)
				.findViewById(detail ? R.id.bus_detail_button : R.id.selected_bus_row_layout_id).performClick();
	}

	static BusTicketDetailRealNameActivity passengers(String seek, int position) {
		// Day row 1 is tomorrow, and the boarding row is the first one found for the arrival.
		BusListActivity buses = buses(days(seek, 0), 1);
		tapBus(buses, position, false);
		return next(buses, BusTicketDetailRealNameActivity.class);
	}

	/** Chooses saved contacts by their row in ContactUserListActivity and confirms. */
	static void choose(BusTicketDetailRealNameActivity tickets, int... rows) {
		tickets.findViewById(R.id.linearlayout_busticketdetail).performClick();
		// Peeked before next() consumes the intent, so the same request can be answered with
		// receiveResult once the contacts are confirmed.
		Intent request = shadowOf(tickets).peekNextStartedActivity();
		ContactUserListActivity contacts = next(tickets, ContactUserListActivity.class);
		for (int row : rows)
			row(contacts.listViewContact, row).findViewById(R.id.checkBoxUser).performClick();
		contacts.findViewById(R.id.buttonConfie).performClick();
		assertTrue(contacts.isFinishing());
		// receiveResult calls the passenger screen's onActivityResult with RESULT_OK for the
		// original request, which reports the confirmed choice.
		shadowOf(tickets).receiveResult(request, Activity.RESULT_OK, null);
	}

	static void saveContacts(Activity context, String... nameIdPhone) {
		// Arguments come in name, ID card, phone triples; for example, six strings save two
		// contacts. A count that is not a multiple of three throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < nameIdPhone.length; i += 3) {
			ContactUser user = new ContactUser();
			user.Name = nameIdPhone[i];
			user.IDCard = nameIdPhone[i + 1];
			user.Mobile = nameIdPhone[i + 2];
			SqliteHelper.getSqliteaHelper().AddContactUser(context, user);
		}
	}

	/**
	 * Two ID card numbers that the add-contact screen accepts; changing ID2's last character to 2
	 * makes it fail the check.
	 */
	static final String ID1 = "110101199003071233", ID2 = "340202198512120021";

	@Test
	public void busScreenLoadsSettingsOpensRegionPickerAndAsksBeforeLeaving() {
		BusActivity bus = openBus();
		// Seat types, the per-person ticket limit and the sellable stations all come from the
		// loaders BusActivity ran during openBus.
		assertEquals(3, bus.seatTypeList.size());
		assertEquals("5", NBPingYiApplication.Account.PersonOrderTicketMax);
		assertEquals(3, NBPingYiApplication.stationList.size()); // 芜湖汽车西站 does not sell
		assertShows(bus, "请选择");
		Intent picker = shadowOf(bus).getNextStartedActivity();
		assertEquals(StartStationActivity.class.getName(), picker.getComponent().getClassName());
		// The region picker is opened with isExit set to true.
		assertTrue(picker.getBooleanExtra("isExit", false));

		// A contact is added so the test can see that leaving the order empties the list.
		Static.ContactUsers.add(new ContactUser());
		bus.onBackPressed();
		((AlertDialog) waitForDialog("您确定要取消订单吗?")).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertFalse(bus.isFinishing());
		bus.onBackPressed();
		positive("您确定要取消订单吗?");
		idleUntil(bus::isFinishing);
		assertTrue(Static.ContactUsers.isEmpty());
		// Pointing the station URL at an unreachable host makes a new BusActivity's first load
		// fail.
		NBPingYiApplication.GET_SELL_STATION = "http://nowhere.example/no-such-api";
		Robolectric.buildActivity(BusActivity.class).setup();
		waitForDialog("网络故障");
	}

	@Test
	public void regionPickerListsEachRegionOnceShowsNoticeAndGoesOn() {
		StartStationActivity regions = regions(openBus());
		// Newlines are removed so each row reads as its name followed by '|'. Each region appears
		// once, though it has more than one station.
		assertEquals("芜湖|合肥|", rowTexts(regions.listView).replace("\n", ""));
		assertTrue(regions.disclaimerDescription.getText().toString().contains("网上购票实行实名制"));
		tapRow(regions.listView, 1);
		click(regions, "同意并下一步");
		SellStation hefei = (SellStation) shadowOf(regions).getNextStartedActivity().getSerializableExtra("start_station");
		// The extra handed to the arrival picker is the SellStation of row 1, 合肥, whose UnitID is
		// HF.
		assertEquals("HF", hefei.UnitID);
		NBPingYiApplication.Get_News = "http://nowhere.example/no-such-api";
		Robolectric.buildActivity(StartStationActivity.class).setup();
		waitForDialog("网络故障");
	}

	@Test
	public void arrivalPickerShowsHotStationsSearchesAndRemembers() {
		// Set so this first visit fetches the hot stations from the server; the second visit below
		// must not.
		NBPingYiApplication.apiHotStationForceUpdateFlag = true;
		StartStationActivity regions = regions(openBus());
		EndStationActivity arrivals = arrivals(regions, 0);
		assertEquals("南京\n上海\n杭州\n黄山\n合肥\n南陵\n", textsOf(hotStations(arrivals)));
		// a second visit, on a denser screen, takes them from the cache, without asking the server
		RuntimeEnvironment.setQualifiers("+xhdpi");
		EndStationActivity again = Robolectric.buildActivity(EndStationActivity.class, arrivals.getIntent()).setup().get();
		assertEquals(6, hotStations(again).getChildCount());
		// The text size must equal the dimen resolved at xhdpi, within half a pixel.
		assertEquals(again.getResources().getDimension(R.dimen.view_14_sp),
				((TextView) hotStations(again).getChildAt(0)).getTextSize(), 0.5);
		assertFalse(again.dialog.isShowing());

		((EditText) arrivals.findViewById(R.id.searchStation)).setText("");
		arrivals.findViewById(R.id.button_querystation).performClick();
		// An empty search only shows a toast and sends no request.
		assertEquals("请输入站名或拼音首字母", ShadowToast.getTextOfLatestToast());
		// "NL" matches by pinyin initials and gives one arrival with one boarding station.
		assertEquals("南陵\n从芜湖汽车站上车\n|", rowTexts(search(arrivals, "NL")));
		withText(hotStations(arrivals), "南京").performClick();
		ListView found = (ListView) arrivals.findViewById(R.id.listView);
		idleUntil(() -> found.getVisibility() == View.VISIBLE && !arrivals.dialog.isShowing());
		// 南京 has two boarding stations. The arrival name shows on the first row only, so the
		// second row starts with an empty line.
		assertEquals("南京\n从芜湖汽车站上车\n|\n从芜湖汽车南站上车\n|", rowTexts(found));
		// Row 1 is the 芜湖汽车南站 boarding row, and the SellStation passed on for it has ID "2".
		tapRow(found, 1);
		Intent toDays = shadowOf(arrivals).getNextStartedActivity();
		assertEquals(SelectedDateActivity.class.getName(), toDays.getComponent().getClassName());
		assertEquals("2", ((SellStation) toDays.getSerializableExtra("start_station")).ID);
		EndStationActivity later = Robolectric.buildActivity(EndStationActivity.class, arrivals.getIntent()).setup().get();
		// A later arrival picker starts with the last searched station already in the search box.
		assertEquals("南京", ((EditText) later.findViewById(R.id.searchStation)).getText().toString());
	}

	@Test
	public void dayPickerOffersThePresaleWindowAndOpensTheBuses() {
		SelectedDateActivity days = days("NJ", 0);
		// Row 1 is tomorrow, so with eight rows the list runs from today to seven days ahead if
		// the days are consecutive.
		assertEquals(8, days.listView.getAdapter().getCount());
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(Static.dayForFormatDayAndWeekWithCalendar(tomorrow), textsOf(row(days.listView, 1)).trim());
		tapRow(days.listView, 1);
		Intent toBuses = shadowOf(days).getNextStartedActivity();
		assertEquals(BusListActivity.class.getName(), toBuses.getComponent().getClassName());
		Calendar day = (Calendar) toBuses.getSerializableExtra("busDateCalender");
		// Compared by day of year only, because the time of day in the extra may differ.
		assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), day.get(Calendar.DAY_OF_YEAR));
	}

	@Test
	public void busListCountsPagesChangesDayAndRefusesSoldOut() {
		SelectedDateActivity days = days("NJ", 0);
		BusListActivity buses = buses(days, 1);
		// The count shows all 12 buses, while only the first page of 10 has loaded.
		assertTrue(buses.dateAndBusCount.getText().toString().endsWith("共12班"));
		assertEquals(10, buses.listView.getAdapter().getCount());
		// turned after its rows loaded, the screen loads them again; a page that failed comes on the next scroll
		ActivityController<BusListActivity> turned = Robolectric.buildActivity(BusListActivity.class, buses.getIntent()).setup();
		idleUntil(() -> turned.get().listView.getAdapter().getCount() == 10);
		// recreate destroys and rebuilds the activity as a configuration change would, and it must
		// load and show its 10 rows again.
		turned.recreate();
		idleUntil(() -> turned.get().listView.getAdapter().getCount() == 10 && !turned.get().dialog.isShowing());
		String bus4 = NBPingYiApplication.GET_BUS4;
		// The next page request fails, so the following scroll shows the network dialog and adds
		// no rows.
		NBPingYiApplication.GET_BUS4 = "http://nowhere.example/no-such-api";
		scrollToEnd(buses.listView);
		waitForDialog("网络故障");
		NBPingYiApplication.GET_BUS4 = bus4;
		// The second scroll asks again, and the last two buses bring the count to 12.
		scrollToEnd(buses.listView);
		idleUntil(() -> buses.listView.getAdapter().getCount() == 12);
		assertTrue(textsOf(row(buses.listView, 11)).contains("18:00发车"));

		tapBus(buses, 4, false);
		// Row 4 is sold out, so choosing it shows a dialog and opens no screen.
		waitForDialog("座位已售完!");
		tapBus(buses, 0, true);
		assertEquals(BusDetailActivity.class.getName(),
				shadowOf(buses).getNextStartedActivity().getComponent().getClassName());

		NBPingYiApplication.GET_BUS4 = "http://nowhere.example/no-such-api";
		// Moving to the next day while the bus request fails empties the list, but the date still
		// moves on.
		buses.nextDayLayout.performClick();
		waitForDialog("网络故障");
		assertEquals(0, buses.listView.getAdapter().getCount());
		NBPingYiApplication.GET_BUS4 = bus4;
		Calendar dayAfter = Calendar.getInstance();
		dayAfter.add(Calendar.DAY_OF_MONTH, 2);
		assertEquals(dayAfter.get(Calendar.DAY_OF_YEAR), buses.busDateCalender.get(Calendar.DAY_OF_YEAR));
		// From the day after tomorrow, three steps back go 2 → 1 → 0 → -1. Yesterday is outside
		// the presale window, so the screen shows a toast.
		for (int i = 0; i < 3; i++)
			buses.preDayLayout.performClick();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals(Static.dayForFormatDayAndWeekWithCalendar(yesterday) + " 不在预售期范围内。",
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void busDetailShowsTheBusAndGoesOnToPassengers() {
		BusListActivity buses = buses(days("NJ", 0), 1);
		tapBus(buses, 0, true);
		BusDetailActivity detail = next(buses, BusDetailActivity.class);
		assertShows(detail, "芜湖运泰");
		assertShows(detail, "芜湖-南京");
		assertShows(detail, "45.00");
		// This bus has no sleeper seats, so the bed label is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.bed_label).getVisibility());
		click(detail, "预订此班次");
		next(detail, BusTicketDetailRealNameActivity.class);
	}

	@Test
	public void passengersChosenAddedAndDeletedThenSummaryOnBusScreen() {
		BusTicketDetailRealNameActivity tickets = passengers("NJ", 0);
		// Both saved contacts share ID1, and deleting row 1 below leaves only 张三.
		saveContacts(tickets, "张三", ID1, "13800138000", "王五", ID1, "13700137000");
		tickets.findViewById(R.id.linearlayout_busticketdetail).performClick();
		Intent request = shadowOf(tickets).peekNextStartedActivity();
		ContactUserListActivity contacts = next(tickets, ContactUserListActivity.class);
		row(contacts.listViewContact, 1).findViewById(R.id.imageButtonDel).performClick();
		assertEquals(1, contacts.listViewContact.getAdapter().getCount());
		contacts.buttonAddContact.performClick();
		Intent addRequest = shadowOf(contacts).peekNextStartedActivity();
		AddContactUserActivity add = next(contacts, AddContactUserActivity.class);
		add.textViewName.setText("李四");
		// A ten-digit mobile number is rejected before the ID card is checked.
		add.textViewMobile.setText("1380013800");
		add.textViewIDCard.setText(ID2);
		add.buttonSave.performClick();
		assertEquals("手机号码不正确", ShadowToast.getTextOfLatestToast());
		add.textViewMobile.setText("13900139000");
		// A valid mobile, but ID2 with its last character changed, is rejected.
		add.textViewIDCard.setText("340202198512120022");
		add.buttonSave.performClick();
		assertEquals("身份证号码不正确", ShadowToast.getTextOfLatestToast());
		add.textViewIDCard.setText(ID2);
		add.buttonSave.performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// Hands the add screen's result back to the contact list, which then shows 李四 and has a
		// second row in the database.
		shadowOf(contacts).receiveResult(addRequest, Activity.RESULT_OK, shadowOf(add).getResultIntent());
		assertEquals(2, SqliteHelper.getSqliteaHelper().GetContactUsers(tickets).size());
		assertTrue(rowTexts(contacts.listViewContact).contains("李四\n" + ID2 + "\n13900139000"));
		row(contacts.listViewContact, 0).findViewById(R.id.checkBoxUser).performClick();
		row(contacts.listViewContact, 1).findViewById(R.id.checkBoxUser).performClick();
		contacts.buttonConfire.performClick();
		shadowOf(tickets).receiveResult(request, Activity.RESULT_OK, null);

		ListView chosen = (ListView) tickets.findViewById(R.id.listViewUser);
		assertEquals(2, chosen.getAdapter().getCount());
		// Two full tickets at the 45.00 fare shown on the detail screen make 90.00.
		assertEquals("90.00", ((TextView) tickets.findViewById(R.id.total)).getText().toString());
		row(chosen, 1).findViewById(R.id.checkBoxHalf).performClick();
		// The total is worked out again each time a passenger's ticket kind changes or a row is
		// removed.
		assertEquals("113.00", ((TextView) tickets.findViewById(R.id.total)).getText().toString());
		row(chosen, 1).findViewById(R.id.checkBoxChild).performClick();
		row(chosen, 0).findViewById(R.id.imageButtondel).performClick();
		assertEquals(1, chosen.getAdapter().getCount());
		assertEquals("68.00", ((TextView) tickets.findViewById(R.id.total)).getText().toString());

		tickets.findViewById(R.id.makeOrderBtn).performClick();
		Intent back = shadowOf(tickets).getNextStartedActivity();
		assertEquals(BusActivity.class.getName(), back.getComponent().getClassName());
		MakeOrder order = (MakeOrder) back.getSerializableExtra("makeorder");
		assertEquals("1001", order.busid);
		// newIntent delivers the summary to the same BusActivity through onNewIntent, instead of
		// building a new one.
		BusActivity bus = busController.newIntent(back).get();
		assertShows(bus, "南京");
		assertShows(bus, "1001次 大型 高一级");
		assertShows(bus, "芜湖-南京");
		assertShows(bus, "全票1张 半票1张");
		assertShows(bus, "免票儿童1位");
		assertShows(bus, "68.00");

		// another day, picked from the summary, comes back as the picker's result
		((View) bus.findViewById(R.id.start_time).getParent()).performClick();
		Intent dayRequest = shadowOf(bus).peekNextStartedActivity();
		SelectedDateActivity days = next(bus, SelectedDateActivity.class);
		// With a calling activity set, the day picker returns the chosen day and finishes, instead
		// of opening the bus list.
		shadowOf(days).setCallingActivity(bus.getComponentName());
		tapRow(days.listView, 2);
		assertTrue(days.isFinishing());
		shadowOf(bus).receiveResult(dayRequest, Activity.RESULT_OK, shadowOf(days).getResultIntent());
		Calendar day = (Calendar) shadowOf(days).getResultIntent().getSerializableExtra("date");
		// The summary shows the returned day at midnight, in yyyy年MM月dd日 0:00 form.
		assertEquals(new java.text.SimpleDateFormat("yyyy年MM月dd日 0:00").format(day.getTime()),
				((TextView) bus.findViewById(R.id.start_time)).getText().toString());
		// Once the day changes, BusActivity goes straight on to the bus list for it.
		assertEquals(BusListActivity.class.getName(),
				shadowOf(bus).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void ticketCountScreenCountsChoosesSeatKindAndChecks() {
		// An 杭州 bus leads to BusTicketDetailActivity, the ticket-count screen, instead of the
		// passenger screen.
		BusListActivity buses = buses(days("HZ", 0), 1);
		tapBus(buses, 0, false);
		Intent extras = shadowOf(buses).getNextStartedActivity();
		BusTicketDetailActivity counts = Robolectric.buildActivity(BusTicketDetailActivity.class, extras).setup().get();
		TextView total = (TextView) counts.findViewById(R.id.total);
		assertEquals("96.00", total.getText().toString());
		assertEquals(View.GONE, counts.findViewById(R.id.bed_label).getVisibility());
		// Choosing 加座 switches the seat kind, and the screen shows that kind's price and its 4
		// seats left.
		click(counts, "加座");
		assertEquals("90.00", total.getText().toString());
		assertEquals("4", ((TextView) counts.findViewById(R.id.restSeat)).getText().toString());
		View fullAdd = counts.findViewById(R.id.fullAddAmount);
		// Six taps stop at 5, the per-person limit loaded earlier. That is still more than the 4
		// seats left, so ordering is refused.
		for (int i = 0; i < 6; i++)
			fullAdd.performClick();
		assertEquals("5", ((TextView) counts.findViewById(R.id.fullAmount)).getText().toString());
		counts.findViewById(R.id.makeOrderBtn).performClick();
		assertEquals("购票数不能大于余票数", ShadowToast.getTextOfLatestToast());
		// Three taps take full tickets from 5 down to 2, and one half ticket and one child are
		// added, for a total of 225.00.
		for (int i = 0; i < 3; i++)
			counts.findViewById(R.id.fullReduceAmount).performClick();
		counts.findViewById(R.id.halfAddAmount).performClick();
		counts.findViewById(R.id.childrenAddAmount).performClick();
		assertEquals("225.00", total.getText().toString());
		for (int i = 0; i < 6; i++)
			BuyingRulesTest.saveLocalOrder(counts, i, "20990101" + i + "00000123456", Static.OrderStatusString("8"));
		counts.findViewById(R.id.makeOrderBtn).performClick();
		waitForDialog("您今天产生的有效订单已超过5单，今天不能再下单");
		// With the local orders cleared, the same press starts BusActivity with the order.
		BuyingRulesTest.clearLocalOrders(counts);
		counts.findViewById(R.id.makeOrderBtn).performClick();
		Intent back = shadowOf(counts).getNextStartedActivity();
		MakeOrder order = (MakeOrder) back.getSerializableExtra("makeorder");
		// The order carries the seat kind chosen with 加座 and the counts set above.
		assertEquals("03", order.seatTypeID);
		assertEquals(2, order.fullTicketCount);
		assertEquals(1, order.halfTicketCount);
		assertEquals(1, order.childrenCount);
		// The full fare in the order is the 90.00 shown after choosing 加座.
		assertEquals(90.0, order.fullTicketPrice, 0.001);
		assertEquals("225.00", back.getStringExtra("mTotal"));
	}
}
