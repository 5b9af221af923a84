/*
 * Tests SqliteHelper's order cache, its passenger seats, its upgrade from an old schema and its ID
 * and phone history, all on Robolectric's database. save() writes an order through saveOrder,
 * taking the passengers from Static.ContactUsers, and waits for a new second first; tests then
 * read back through get_cache_order, where false keeps only unpaid orders and a non-empty third
 * argument keeps orders bought since that time, newest first.
 */
package com.brarimex.nbgy.utils;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.brarimex.nbgy.models.ContactUser;
import com.brarimex.nbgy.models.Order;
import com.brarimex.nbgy.models.OrderSeat;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SqliteHelperTest {
	final Context context = RuntimeEnvironment.getApplication();
	/**
	 * One helper instance shared by all tests in this class.
	 */
	final SqliteHelper db = SqliteHelper.getSqliteaHelper();

	/** Saves an order with its passengers in a second of its own (buytime is the table's key). */
	String save(String id, String status, ContactUser... passengers) throws InterruptedException {
		// Waits until the clock's second changes, because two saves within one second would clash
		// on the buytime key.
		String before = Static.getNow();
		while (Static.getNow().equals(before))
			Thread.sleep(20);
		Order order = new Order();
		order.setOrderID(id);
		order.setOrderStatus(status);
		order.setBusID("1009");
		order.setBusTime("2030-01-02 14:30:00");
		order.setBusPrice("全票1张,单价45.00");
		order.setStartName("芜湖汽车站");
		order.setEndName("南京");
		order.idCard = "11010519491231002X";
		order.telphone = "13900000000";
		order.halfTicketCount = "1";
		order.routerName = "芜湖-南京";
		order.typeName = "高一级";
		order.vehicleModel = "大型";
		order.CheckGate = "3号检票口";
		order.fullTicketPrice = "45.0";
		order.halfTicketPrice = "23.0";
		// saveOrder takes the seats from this shared list, so it is cleared to drop earlier
		// passengers.
		Static.ContactUsers.clear();
		for (ContactUser p : passengers)
			Static.ContactUsers.add(p);
		db.saveOrder(order, context);
		// Read after the save and used by the tests as the order's buy time and as a since bound.
		return Static.getNow();
	}

	/**
	 * The ID card comes from the name, so "李四" gets "李四-id".
	 */
	static ContactUser passenger(String name, boolean half) {
		ContactUser user = new ContactUser();
		user.Name = name;
		user.IDCard = name + "-id";
		user.Mobile = "13900000000";
		user.IsHalf = half;
		return user;
	}

	@Test
	public void keepsOrdersNewestFirstWithEveryFieldAndTheirPassengers() throws Exception {
		save("20300102000001111111", "等待支付", passenger("张三", false), passenger("李四", true));
		String second = save("20300102000002222222", "购票成功", passenger("王五", false));
		List<Order> orders = db.get_cache_order(context, true, "");
		assertEquals(2, orders.size());
		Order o = orders.get(0);
		// fullTicketCount and childTicketCount were never set and come back as "0";
		// halfTicketCount stays "1".
		assertEquals("20300102000002222222 购票成功 " + second + " 1009 2030-01-02 14:30:00 全票1张,单价45.00 芜湖汽车站 南京 "
				+ "11010519491231002X 13900000000 0 1 0 芜湖-南京 高一级 大型 3号检票口",
				String.join(" ", o.orderID, o.orderStatus, o.buyTime, o.busID, o.busTime, o.busPrice, o.startName,
						o.endName, o.idCard, o.telphone, o.fullTicketCount, o.halfTicketCount, o.childTicketCount,
						o.routerName, o.typeName, o.vehicleModel, o.CheckGate));
		assertEquals("20300102000001111111", orders.get(1).orderID);
		List<OrderSeat> seats = db.GetOrderSeats(context, "20300102000001111111");
		assertEquals(2, seats.size());
		// The order of the seats is not fixed, so the half-price passenger is picked by name.
		OrderSeat li = seats.get(0).Name.equals("李四") ? seats.get(0) : seats.get(1);
		// The half flag is stored as 1, and the half price 23 comes from halfTicketPrice "23.0".
		assertEquals("李四-id 1 0 23", li.IDCard + " " + li.IsHalf + " " + li.IsChild + " " + li.HalfPrice);
		assertEquals(1, db.GetOrderSeats(context, "20300102000002222222").size());
	}

	@Test
	public void filtersUnpaidOrdersAndOrdersSinceATimeAndUpdatesStatus() throws Exception {
		save("20300102000001111111", "等待支付");
		String since = save("20300102000002222222", "等待支付");
		save("20300102000003333333", "已作废");
		// Only the two orders in 等待支付 count as unpaid.
		assertEquals(2, db.get_cache_order(context, false, "").size());
		// Status "8" maps to 购票成功, as the last assert shows, so the first order stops counting as
		// unpaid.
		db.updateOrder("20300102000001111111", Static.OrderStatusString("8"), context);
		List<Order> unpaid = db.get_cache_order(context, false, "");
		assertEquals(1, unpaid.size());
		assertEquals("20300102000002222222", unpaid.get(0).orderID);
		// The since bound includes the order bought at that time, so the second and third orders
		// come back, newest first.
		List<Order> recent = db.get_cache_order(context, true, since);
		assertEquals(2, recent.size());
		assertEquals("20300102000003333333", recent.get(0).orderID);
		assertEquals(1, db.get_cache_order(context, false, since).size());
		// Index 2 is the oldest order, the first one saved, now 购票成功.
		assertEquals("购票成功", db.get_cache_order(context, true, "").get(2).orderStatus);
	}

	@Test
	public void upgradesAVersion5DatabaseToTheCurrentTables() throws Exception {
		// Builds an old version-5 schema by hand; the next SqliteHelper access has to upgrade it
		// before saving.
		context.deleteDatabase("ST6SellTicket.db");
		SQLiteDatabase old = context.openOrCreateDatabase("ST6SellTicket.db", Context.MODE_PRIVATE, null);
		old.execSQL("CREATE TABLE IDCARD (id varchar(30) PRIMARY KEY, type int)");
		old.execSQL("CREATE TABLE ORDER_CACHE (buytime datetime PRIMARY KEY, orderid varchar(30), orderstatus varchar(30))");
		old.execSQL("CREATE TABLE URL_CACHE (key varchar(400) PRIMARY KEY, last_refresh_time datetime)");
		old.execSQL("CREATE TABLE STATION_CACHE (id varchar(20) PRIMARY KEY, name varchar(40))");
		old.setVersion(5);
		old.close();
		save("20300102000001111111", "等待支付", passenger("张三", false));
		List<Order> orders = db.get_cache_order(context, true, "");
		assertEquals(1, orders.size());
		// CheckGate is read back, so the upgrade must provide that column.
		assertEquals("3号检票口", orders.get(0).CheckGate);
		assertEquals(1, db.GetOrderSeats(context, "20300102000001111111").size());
	}

	@Test
	public void keepsEachIdCardAndPhoneOnceByTypeUntilCleared() {
		db.addPeopleInfo("11010519491231002X", Static.INFO_ID_TYPE, context);
		// Adding the same ID twice still stores it only once.
		db.addPeopleInfo("11010519491231002X", Static.INFO_ID_TYPE, context);
		db.addPeopleInfo("13900000000", Static.INFO_TEL_TYPE, context);
		assertEquals(List.of("11010519491231002X"), db.getPeopleInfo(context, Static.INFO_ID_TYPE));
		assertEquals(List.of("13900000000"), db.getPeopleInfo(context, Static.INFO_TEL_TYPE));
		db.clearPeopleInfo(context);
		assertEquals(0, db.getPeopleInfo(context, Static.INFO_ID_TYPE).size() + db.getPeopleInfo(context, Static.INFO_TEL_TYPE).size());
	}
}
