/*
 * Checks the ticket rules through the app's screens under Robolectric: ID numbers on
 * IdcardValidator directly, then the presale window of the day picker and bus list, the seat kind
 * carried into the order, the count checks of both ticket screens, and the daily order limits.
 * Most tests build their screens with the helpers imported from BuyingFlowTest and read the
 * outcome from the latest toast, a dialog or the next started activity. saveLocalOrder and
 * clearLocalOrders write the local ORDER_CACHE table directly, so a test can set up today's orders
 * without paying for any.
 */
package com.brarimex.nbgy.tab;

import static com.brarimex.nbgy.tab.BuyingFlowTest.buses;
import static com.brarimex.nbgy.tab.BuyingFlowTest.choose;
import static com.brarimex.nbgy.tab.BuyingFlowTest.days;
import static com.brarimex.nbgy.tab.BuyingFlowTest.passengers;
import static com.brarimex.nbgy.tab.BuyingFlowTest.row;
import static com.brarimex.nbgy.tab.BuyingFlowTest.saveContacts;
import static com.brarimex.nbgy.tab.BuyingFlowTest.tapBus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;

import com.brarimex.nbgy.AppTest;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.models.Bus;
import com.brarimex.nbgy.models.IdcardValidator;
import com.brarimex.nbgy.models.MakeOrder;
import com.brarimex.nbgy.models.Order;
import com.brarimex.nbgy.utils.SqliteHelper;
import com.brarimex.nbgy.utils.Static;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The rules the ticket flow rests on: ID numbers, presale window, seat kinds, order limits. */
public class BuyingRulesTest extends AppTest {

	@Test
	public void idCardNumbersNeedARealBirthDateAndCheckDigit() {
		IdcardValidator ids = new IdcardValidator();
		// The two accepted 18-digit numbers are the baseline the rejected ones are built from.
		assertTrue(ids.isValidate18Idcard("110101199003071233"));
		assertTrue(ids.isValidate18Idcard("110105200002290013"));
		// Same as the first accepted number except for its final digit, so only the check digit
		// can reject it.
		assertFalse(ids.isValidate18Idcard("110101199003071234"));
		assertFalse(ids.isValidate18Idcard("110105200102290011"));
		// Seventeen characters: one short of the required length.
		assertFalse(ids.isValidate18Idcard("11010119900307123"));
		// A letter anywhere but the last place is refused.
		assertFalse(ids.isValidate18Idcard("1101011990030712X3"));
		Calendar future = Calendar.getInstance();
		future.add(Calendar.YEAR, 1);
		// The format puts a date one year from now, as four-digit year, month and day, after the
		// six-digit prefix. A number whose birth date lies in the future is therefore refused even
		// when the rest is well formed.
		assertFalse(ids.isValidate18Idcard(String.format("110101%1$tY%1$tm%1$td1230", future)));
		assertTrue(ids.isValidate15Idcard("110101900307123"));
		// The 18-digit check also accepts the 15-digit number that isValidate15Idcard accepts.
		assertTrue(ids.isValidate18Idcard("110101900307123"));
		// Differs from the accepted 15-digit number in a single digit.
		assertFalse(ids.isValidate15Idcard("110101901307123"));
	}

	@Test
	public void dayPickerAndBusListKeepToTheStationsPresaleWindow() {
		SelectedDateActivity days = days("NJ", 1);
		// NJ offers six days. The bus list below is opened on index 5, the last of them.
		assertEquals(6, days.listView.getAdapter().getCount());
		BusListActivity buses = buses(days, 5);
		buses.nextDayLayout.performClick();
		// Moving past the last day is refused with a toast saying the date is not within the
		// presale period.
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" 不在预售期范围内。"));
		buses.preDayLayout.performClick();
		idleUntil(() -> !buses.dialog.isShowing());
		Calendar fourDays = Calendar.getInstance();
		fourDays.add(Calendar.DAY_OF_MONTH, 4);
		// Going back one day gives today plus four, so the day at index 5 was today plus five.
		// Only the day of year is compared, not the year.
		assertEquals(fourDays.get(Calendar.DAY_OF_YEAR), buses.busDateCalender.get(Calendar.DAY_OF_YEAR));
	}

	@Test
	public void busListChoosesTheSeatKindThatHasSeatsAndPassengersPayIt() {
		BusListActivity buses = buses(days("SH", 0), 1);
		// Each row is read as time|price|remaining seats. The 13:00 bus has only 5 seats left.
		String[] expected = { "8:00发车|128.00|35", "13:00发车|118.00|5", "21:00发车|150.00|30" };
		for (int i = 0; i < 3; i++) {
			android.view.View row = row(buses.listView, i);
			assertEquals(expected[i], text(row, R.id.bus_time) + "|" + text(row, R.id.busPrice) + "|" + text(row, R.id.restSeat));
		}
		// Taps the third row, the 21:00 bus at 150.00.
		tapBus(buses, 2, false);
		BusTicketDetailRealNameActivity tickets = next(buses, BusTicketDetailRealNameActivity.class);
		// The bus handed to the passenger screen carries seat type 02, the kind whose 30 seats
		// that screen shows.
		assertEquals("02", ((Bus) tickets.getIntent().getSerializableExtra("bus")).SeatType);
		assertEquals("30", text(tickets.getWindow().getDecorView(), R.id.restSeat));
		saveContacts(tickets, "张三", "110101199003071233", "13800138000");
		choose(tickets, 0);
		// One full-fare passenger on the 150.00 bus gives a total of 150.00.
		assertEquals("150.00", text(tickets.getWindow().getDecorView(), R.id.total));
		tickets.findViewById(R.id.makeOrderBtn).performClick();
		// The makeorder extra of the started activity keeps the seat type and fare of the chosen
		// bus.
		MakeOrder order = (MakeOrder) shadowOf(tickets).getNextStartedActivity().getSerializableExtra("makeorder");
		assertEquals("02", order.seatTypeID);
		assertEquals(150.0, order.fullTicketPrice, 0.001);
	}

	@Test
	public void ticketCountScreenChecksItsCounts() {
		BusListActivity buses = buses(days("NJ", 0), 1);
		tapBus(buses, 0, false);
		Intent extras = shadowOf(buses).getNextStartedActivity();
		BusTicketDetailActivity counts = Robolectric.buildActivity(BusTicketDetailActivity.class, extras).setup().get();
		// Clicks add up across rounds. Round one only lowers the full count, so nothing is chosen.
		// Round two adds one half ticket without a full one. Round three adds one full and two
		// halves, making three halves. Round four removes the three halves and adds two child
		// tickets against a single full one.
		int[][] clicks = { { R.id.fullReduceAmount }, { R.id.halfAddAmount },
				{ R.id.fullAddAmount, R.id.halfAddAmount, R.id.halfAddAmount },
				{ R.id.halfReduceAmount, R.id.halfReduceAmount, R.id.halfReduceAmount, R.id.childrenAddAmount,
						R.id.childrenAddAmount } };
		// The toasts in order: choose tickets, one full ticket is required, half tickets cannot
		// exceed 2, child tickets cannot exceed full tickets.
		String[] toasts = { "请选择票数", "必须购买一张全票", "半票数不能超过2张", "携童票数不能大于全票数" };
		for (int i = 0; i < toasts.length; i++) {
			for (int id : clicks[i])
				counts.findViewById(id).performClick();
			counts.findViewById(R.id.makeOrderBtn).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
		}
		// None of the four refusals starts the next screen.
		assertEquals(null, shadowOf(counts).getNextStartedActivity());
	}

	@Test
	public void passengerCountIsCappedByTheBusAndTheAccount() {
		BusTicketDetailRealNameActivity tickets = passengers("NJ", 0);
		// Appending the index gives six distinct names, ID numbers and phone numbers.
		for (int i = 0; i < 6; i++)
			saveContacts(tickets, "乘客" + i, "11010119900307123" + i, "1380013800" + i);
		choose(tickets, 0, 1, 2, 3, 4, 5);
		tickets.findViewById(R.id.makeOrderBtn).performClick();
		// Six chosen passengers exceed the cap of five tickets per purchase.
		assertEquals("一次性购票不能超过5张", ShadowToast.getTextOfLatestToast());
		ListView chosen = (ListView) tickets.findViewById(R.id.listViewUser);
		// Marks three of the chosen rows as half fare, one over the limit of two.
		for (int i = 0; i < 3; i++)
			row(chosen, i).findViewById(R.id.checkBoxHalf).performClick();
		tickets.findViewById(R.id.makeOrderBtn).performClick();
		assertEquals("半票数不能超过2张", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(tickets).getNextStartedActivity());
	}

	@Test
	public void todaysOrdersLimitNewOnesAfterUnpaidOnesAreRefreshed() {
		BusTicketDetailRealNameActivity tickets = passengers("NJ", 0);
		saveContacts(tickets, "张三", "110101199003071233", "13800138000");
		choose(tickets, 0);
		// Each ID is 8 + 1 + 11 = 20 characters, for example 2099010130000000123456 without the
		// leading digits repeated. The six orders all have status code 8, and together they exceed
		// the limit of five valid orders a day.
		for (int i = 0; i < 6; i++)
			saveLocalOrder(tickets, i, "20990101" + i + "00000123456", Static.OrderStatusString("8"));
		tickets.findViewById(R.id.makeOrderBtn).performClick();
		waitForDialog("您今天产生的有效订单已超过5单，今天不能再下单");

		// Empties the table before the second case.
		clearLocalOrders(tickets);
		for (int i = 0; i < 3; i++)
			saveLocalOrder(tickets, i, "20990101" + i + "00000123456", Static.OrderStatusString("4"));
		tickets.findViewById(R.id.makeOrderBtn).performClick();
		assertEquals(BusActivity.class.getName(),
				shadowOf(tickets).getNextStartedActivity().getComponent().getClassName());

		// Second 3 follows the three orders saved at seconds 0 to 2. Adding this unpaid order
		// takes the invalid orders past three, which blocks ordering.
		saveLocalOrder(tickets, 3, "20990101900000654321", Static.NoPay);
		tickets.findViewById(R.id.makeOrderBtn).performClick();
		waitForDialog("你今天产生的无效订单已超过3单，今天不能再下单");
		List<Order> unpaid = SqliteHelper.getSqliteaHelper().get_cache_order(tickets, false, "");
		// The check refreshed the unpaid order, so none stays unpaid in the cache.
		assertTrue(unpaid.isEmpty());
		assertEquals(null, shadowOf(tickets).getNextStartedActivity());
	}

	/** An order kept on the phone today, as PayOrderNBActivity keeps it. */
	static void saveLocalOrder(Context context, int second, String orderId, String status) {
		SqliteHelper.getSqliteaHelper().get_cache_order(context, true, "");
		SQLiteDatabase db = context.openOrCreateDatabase("ST6SellTicket.db", Context.MODE_PRIVATE, null);
		// buytime is today's date plus "00:00:0" and the second, so second 3 gives "00:00:03".
		// Seconds 0 to 9 give distinct times. A second of 10 or more would add a digit.
		db.execSQL("insert into ORDER_CACHE (buytime, orderid, orderstatus) values (?, ?, ?)",
				new Object[] { Static.getToday() + " 00:00:0" + second, orderId, status });
		db.close();
	}

	static void clearLocalOrders(Context context) {
		SQLiteDatabase db = context.openOrCreateDatabase("ST6SellTicket.db", Context.MODE_PRIVATE, null);
		// Removes every cached order, so later limits count from zero.
		db.execSQL("delete from ORDER_CACHE");
		db.close();
	}
}
