/*
 * Stores the ticket app's local data in one SQLite database: cached stations, saved orders with
 * their passengers, URL refresh times, remembered ID numbers and contact users. Each public method
 * opens the database through getDataTable into the shared static handle, runs its statements or
 * query, and closes the handle before it returns, so no connection stays open between calls.
 * Methods that call other helpers, such as addOrUpdateURL and shouldRefreshData, let the inner
 * call open and close the handle first, then open it again. The nested DBopenHelper creates the
 * six tables and upgrades older schemas. The query methods read columns by position, so they
 * depend on the column order in those CREATE statements.
 */
package com.brarimex.nbgy.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.brarimex.nbgy.models.ContactUser;
import com.brarimex.nbgy.models.EndStation;
import com.brarimex.nbgy.models.Order;
import com.brarimex.nbgy.models.OrderSeat;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class SqliteHelper extends Activity {
	protected static String DBNAME = "ST6SellTicket.db";
	/**
	 * Schema version passed to SQLiteOpenHelper; raising it makes onUpgrade run on devices that
	 * hold an older database.
	 */
	public static final int VERSION = 7;
	private static SqliteHelper sqlite_instance = null;
	private static String TABLE_URL_CACHE = "URL_CACHE";
	private static String TABLE_ORDER_CACHE = "ORDER_CACHE";
	private static String TABLE_STATION_CACHE = "STATION_CACHE";
	private static String TABLE_INFO = "IDCARD";
	private static String TABLE_USER = "USER_INFO";
	private static String TABLE_ORDERSEAT = "ORDER_SEAT";

	/**
	 * Single handle shared by every method; each method replaces it in getDataTable and closes it
	 * at its end, so two calls overlapping on different threads would close each other's handle.
	 */
	private static SQLiteDatabase mSQLiteDatabase = null;

	/**
	 * Lazily builds one shared instance on first call; all database state lives in static fields,
	 * so every instance works on the same handle.
	 */
	public static SqliteHelper getSqliteaHelper() {
		if (sqlite_instance == null)
			sqlite_instance = new SqliteHelper();
		return sqlite_instance;
	}

	/**
	 * Opens, or creates and upgrades, the database file and stores the writable handle in the
	 * static field that the calling method then uses and closes.
	 */
	private void getDataTable(Context context) {
		DBopenHelper dbOpenHelper = new DBopenHelper(context, DBNAME);
		mSQLiteDatabase = dbOpenHelper.getWritableDatabase();
	}
	
	/**
	 * Passengers come from the shared Static.ContactUsers list, so the caller must fill it before
	 * saving; every seat row gets the order's full and half prices and the order's ID.
	 */
	public void saveOrder(Order order ,Context context){
		
		String sql = String.format(
				"INSERT INTO %s (orderid,orderstatus,buytime, busid, bustime,busprice,"
				+ "startname,endname,IDCard,TelPhone,fullticketcount,halfticketcount,"
				+ "childticketcount,routername, typename, vehiclemodel,CheckGate)  values"
				+"(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				TABLE_ORDER_CACHE);
		// The argument order must match the column list above, not the table's CREATE order;
		// buytime takes the current time and is the table's primary key.
		Object[] orderArgs = new Object[] { order.getOrderID(), order.getOrderStatus(), Static.getNow(),
				order.getBusID(), order.getBusTime(),
				order.getBusPrice(), order.getStartName(), order.getEndName(),
				order.idCard, order.telphone, order.fullTicketCount,
				order.halfTicketCount, order.childTicketCount,
				order.routerName, order.typeName, order.vehicleModel,
				order.CheckGate };
		
		
		getDataTable(context);
		// Any failure skips setTransactionSuccessful, so endTransaction rolls back and neither the
		// order nor any seat is kept; the exception is only printed, not passed to the caller.
		try {
			mSQLiteDatabase.beginTransaction();
			mSQLiteDatabase.execSQL(sql, orderArgs);
			for(int i=0;i<Static.ContactUsers.size();i++){
				ContactUser contactUser = Static.ContactUsers.get(i);
				String orderseatsql = String.format("Insert into %s (guid,name,idcard,mobile,FullPrice,HalfPrice,IsChild,IsHalf,orderID)"
						+"values(?,?,?,?,?,?,?,?,?)", TABLE_ORDERSEAT);
				// Each seat gets a 32-character key made from a random UUID with its dashes
				// removed, matching the varchar(32) guid column; the two booleans are stored as 1
				// or 0.
				mSQLiteDatabase.execSQL(orderseatsql, new Object[] { UUID.randomUUID().toString().replace("-", ""),
						contactUser.Name,contactUser.IDCard,contactUser.Mobile,order.fullTicketPrice,order.halfTicketPrice,
						contactUser.IsChildren ? 1:0,contactUser.IsHalf ? 1:0,order.orderID });
			}
			mSQLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			mSQLiteDatabase.endTransaction();
			mSQLiteDatabase.close();
		}
	}

	public void addOrEditStation(String id, String name, String areaCode,
			String areaName, String sellStationCode, String cityCode,
			String areaType, String cityName, String provinceCode,
			String provinceName, String letter, String abbreviation,String unitID ,String unitName,Context context) {
		String sql = String
				.format("INSERT INTO %s (id,name,areaCode,areaName,sellStationCode,cityCode,"
						+ "areaType,cityName,provinceCode,provinceName,letter,abbreviation,unitID,unitName) "
						+ "values(?, ?, ?,?, ?, ?,?, ?, ?,?, ?, ?,?,?)",
						TABLE_STATION_CACHE);
		Object[] stationArgs = new Object[] { id, name, areaCode, areaName,
				sellStationCode, cityCode, areaType, cityName,
				provinceCode, provinceName, letter, abbreviation, unitID ,unitName };
		
		// Every existing row is deleted before the insert, so after each call the station table
		// holds only this one station.
		String str = String.format("DELETE FROM %s ",TABLE_STATION_CACHE);
		getDataTable(context);
		mSQLiteDatabase.execSQL(str);
		mSQLiteDatabase.execSQL(sql, stationArgs);
		mSQLiteDatabase.close();
	}

	/**
	 * Inserts a new key or updates its refresh time. hasUrl opens and closes the handle itself, so
	 * getDataTable must come after it.
	 */
	public void addOrUpdateURL(String url, Context context) {
		String sql = String.format(
				"INSERT INTO %s (key,last_refresh_time) values(?,?)",
				TABLE_URL_CACHE);
		Object[] args = new Object[] { url, Static.getNow() };
		if (hasUrl(url, context)) {
			sql = String.format(
					"UPDATE %s Set last_refresh_time = ? where key = ?",
					TABLE_URL_CACHE);
			// The UPDATE puts the time first and the key second, so the argument array is rebuilt
			// in that order.
			args = new Object[] { Static.getNow(), url };
		}
		getDataTable(context);
		mSQLiteDatabase.execSQL(sql, args);
		mSQLiteDatabase.close();
	}

	/** 查询缺省站点，如果存在，说明已经保存过 */
	public boolean hasStation(String id, Context context) {
		getDataTable(context);
		boolean flag = false;
		String sql = String.format("select * from %s where id=?;",
				TABLE_STATION_CACHE);
		// String.valueOf on a null id yields the text "null", which is then searched for as a
		// normal value.
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[] { String.valueOf(id) });
		if (cursor.getCount() != 0)
			flag = true;
		mSQLiteDatabase.close();
		cursor.close();
		return flag;
	}
	
	/** 查询数据库（存在就返回ture） */
	public boolean hasUrl(String url, Context context) {
		getDataTable(context);
		boolean flag = false;
		String sql = String.format("select * from %s where key=?;",
				TABLE_URL_CACHE);
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[] { String.valueOf(url) });
		if (cursor.getCount() != 0)
			flag = true;
		mSQLiteDatabase.close();
		cursor.close();
		return flag;
	}

	/**
	 * Only the status column changes; an unknown order ID updates no row and raises no error.
	 */
	public void updateOrder(String orderid,String orderStatus, Context context){
		getDataTable(context);
		String sql = String.format(
				"update %s set orderstatus = ? where orderid=?;",
				TABLE_ORDER_CACHE);
		mSQLiteDatabase.execSQL(sql, new Object[] { orderStatus, orderid });
		mSQLiteDatabase.close();
	}
	
	/** 判断是否需要刷新 */
	public boolean shouldRefreshData(String url, Context context) {
		// A URL never stored counts as needing a refresh; a stored one needs it only when at least
		// one whole day has passed.
		boolean flag = false;
		if (!hasUrl(url, context))
			flag = true;
		else {
			String lastTime = getLastRefreshTime(url, context);

			Date now = null, lastRefreshTime = null;
			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			long diff = 0;
			try {

				now = df.parse(Static.getNow());
				lastRefreshTime = df.parse(lastTime);
				diff = now.getTime() - lastRefreshTime.getTime();// 这样得到的差值是毫秒级别

				// Whole days by integer division: a gap of 90,000,000 ms (25 hours) gives 1 and
				// sets the flag, while 82,800,000 ms (23 hours) gives 0. A last time in the future
				// makes the gap negative, so the flag stays false.
				long days = diff / (1000 * 60 * 60 * 24);
				long hours = (diff - days * (1000 * 60 * 60 * 24))
						/ (1000 * 60 * 60);
				if (days >= 1)
					flag = true;

			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return flag;
	}

	/** 获取上次刷新时间 */
	private String getLastRefreshTime(String url, Context context) {
		getDataTable(context);
		String sql = String.format(
				"select last_refresh_time from %s where key=?;",
				TABLE_URL_CACHE);
		String resultContent = "";
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[] { String.valueOf(url) });
		if (cursor.moveToFirst()) {
			do {
				resultContent = cursor.getString(0);
			} while (cursor.moveToNext());
		}
		cursor.close();
		mSQLiteDatabase.close();
		return resultContent;
	}

	/** 获取本地缓存数据 */
	public List<EndStation> get_cache_content(Context context) {
		getDataTable(context);
		String sql = String.format("select * from %s ;", TABLE_STATION_CACHE);
		List<EndStation> endstations = new ArrayList<EndStation>();
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				EndStation endstation = new EndStation();
				endstation.id = cursor.getString(0);
				endstation.name = cursor.getString(1);
				endstation.areaCode = cursor.getString(2);
				endstation.areaName = cursor.getString(3);
				endstation.sellStationCode = cursor.getString(4);
				endstation.cityCode = cursor.getString(5);
				endstation.areaType = cursor.getString(6);
				endstation.cityName = cursor.getString(7);
				endstation.provinceCode = cursor.getString(8);
				endstation.provinceName = cursor.getString(9);
				endstation.setLetter(cursor.getString(10));
				endstation.setAbbreviation(cursor.getString(11));
				endstation.unitID  = cursor.getString(12);
				endstation.unitName = cursor.getString(13);
				endstations.add(endstation);
			} while (cursor.moveToNext());
		}
		cursor.close();
		mSQLiteDatabase.close();
		return endstations;
	}
	
	/**
	 * With ifall false only orders whose status equals Static.OrderStatusString("10") are
	 * returned; a non-empty time keeps orders bought at or after it.
	 */
	public List<Order> get_cache_order(Context context,boolean ifall,String time){
		getDataTable(context);
		
		List<Order> orders = new ArrayList<Order>();
		// Arguments are added in the same order as the placeholders appear: status first, then
		// time. With ifall false and a time given, the query ends "and orderstatus = ? and buytime
		// >= ?" and gets both values in that order.
		List<String> args = new ArrayList<String>();
		if (!ifall)
			args.add(Static.OrderStatusString("10"));
		if (time != "")
			args.add(String.valueOf(time));
		String sql = String.format("select * from %s where 1=1 %s %s order by buytime desc;", TABLE_ORDER_CACHE,
				ifall? "" : " and orderstatus = ?",
				time == ""?"" : " and buytime >= ?");
		Log.i("info", sql);
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, args.toArray(new String[args.size()]));
		if (cursor.moveToFirst()) {
			do {
				Order order = new Order();
				// Indexes follow the CREATE order of ORDER_CACHE, where buytime is column 0 and
				// orderid column 6, not the order used by the INSERT in saveOrder.
				order.setBuyTime(cursor.getString(0));
				order.setBusID(cursor.getString(1));
				order.setBusTime(cursor.getString(2));
				order.setBusPrice(cursor.getString(3));
				order.setStartName(cursor.getString(4));
				order.setEndName(cursor.getString(5));
				order.setOrderID(cursor.getString(6));
				order.setOrderStatus(cursor.getString(7));
				order.idCard = cursor.getString(8);
				order.telphone= cursor.getString(9);
				order.fullTicketCount = cursor.getString(10);
				order.halfTicketCount = cursor.getString(11);
				order.childTicketCount = cursor.getString(12);
				order.routerName = cursor.getString(13);
				order.typeName = cursor.getString(14);
				order.vehicleModel = cursor.getString(15);
				order.CheckGate = cursor.getString(16);
				orders.add(order);
			} while (cursor.moveToNext());
		}
		cursor.close();
		mSQLiteDatabase.close();
		return orders;
	}

	/**
	 * Local current time as text such as "yyyy-MM-dd HH:mm:ss", the same pattern shouldRefreshData
	 * parses.
	 */
	private String getNow(){
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");   
		Date date = new Date();
		return sDateFormat.format(date);

	}
	
	/**
	 * Deleting first lets an ID already stored be saved again under the primary key and moves it
	 * to the newest create_time, so it comes first in getPeopleInfo; its type is replaced as well.
	 */
	public void addPeopleInfo(String idcard , int type,Context context){
		String now = getNow();
		String sql = String.format("insert into %s (id,type,create_time) values(?,?, ?)", TABLE_INFO);
		String delsql= String.format("delete from %s where id = ?",TABLE_INFO);
		getDataTable(context);
		mSQLiteDatabase.execSQL(delsql, new Object[] { idcard });
		mSQLiteDatabase.execSQL(sql, new Object[] { idcard, type, now });
		mSQLiteDatabase.close();
	}
	
	/**
	 * Returns only the IDs (column 0) of the given type, newest first; an empty list when none
	 * match.
	 */
	public List<String> getPeopleInfo(Context context , int type){
		List<String> strs = new ArrayList<String> ();
		String sql = String.format("select * from %s where type = ? order by create_time DESC",TABLE_INFO);
		getDataTable(context);
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[] { String.valueOf(type) });
		if(cursor.moveToFirst()){
			do{
				strs.add(cursor.getString(0));
			}while(cursor.moveToNext());
		}
		cursor.close();
		mSQLiteDatabase.close();
		return strs;
	}
	
	/**
	 * Removes every stored ID of every type.
	 */
	public void clearPeopleInfo(Context context){
		String sql = "delete from " + TABLE_INFO;
		getDataTable(context);
		mSQLiteDatabase.execSQL(sql);
		mSQLiteDatabase.close();
	}
	
	/**
	 * The guid must already be set on the contact; a guid already in the table makes the
	 * primary-key insert fail and the error reaches the caller.
	 */
	public void AddContactUser(Context context,ContactUser contactUser){
		getDataTable(context);
		String sql = String.format("INSERT INTO %s (guid,idcard,name,mobile) values(?,?,?,?)", TABLE_USER);
		mSQLiteDatabase.execSQL(sql, new Object[] { contactUser.Guid,contactUser.IDCard,contactUser.Name,contactUser.Mobile });
		mSQLiteDatabase.close();
	}
	
	public void UpdateContactUser(Context context,ContactUser contactUser){
		getDataTable(context);
		// SQLite column names ignore case, so Guid here matches the guid column.
		String sql = String.format("update %s Set idcard=?,name=?,mobile=? where Guid=?", TABLE_USER);
		mSQLiteDatabase.execSQL(sql, new Object[] { contactUser.IDCard,contactUser.Name,contactUser.Mobile,contactUser.Guid });
		mSQLiteDatabase.close();
	}
	
	public void DelContactUser(Context context,String guid){
		getDataTable(context);
		String sql = String.format("delete from %s where Guid = ?", TABLE_USER);
		mSQLiteDatabase.execSQL(sql, new Object[] { guid });
		mSQLiteDatabase.close();
	}
	
	/**
	 * Columns are read in the USER_INFO CREATE order (guid, name, idcard, mobile), which differs
	 * from the INSERT's column order.
	 */
	public List<ContactUser> GetContactUsers(Context context){
		getDataTable(context);
		List<ContactUser> contactUsers = new ArrayList<ContactUser>();
		String sql = String.format("select * from %s", TABLE_USER);
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, null);
		if (cursor.moveToFirst()) {
			do {
				ContactUser contactUser = new ContactUser();
				contactUser.Guid = cursor.getString(0);
				contactUser.Name = cursor.getString(1);
				contactUser.IDCard = cursor.getString(2);
				contactUser.Mobile = cursor.getString(3);
				contactUsers.add(contactUser);
			} while (cursor.moveToNext());
		}
		cursor.close();
		mSQLiteDatabase.close();
		return contactUsers;
	}
	
	/**获取一个订单的乘客信息*/
	public List<OrderSeat> GetOrderSeats(Context context,String orderID){
		List<OrderSeat> orderSeats = new ArrayList<OrderSeat>();
		String sql = String.format("select * from %s where orderID = ?",TABLE_ORDERSEAT);
		getDataTable(context);
		Cursor cursor = mSQLiteDatabase.rawQuery(sql, new String[] { String.valueOf(orderID) });
		if (cursor.moveToFirst()) {
			do {
				OrderSeat orderSeat = new OrderSeat();
				// Column 0 is the seat guid and column 1 the orderID, so reading starts at index
				// 2; IsChild and IsHalf come back as the 1 or 0 stored by saveOrder.
				orderSeat.Name = cursor.getString(2);
				orderSeat.IDCard = cursor.getString(3);
				orderSeat.Mobile = cursor.getString(4);
				orderSeat.FullPrice = cursor.getString(5);
				orderSeat.HalfPrice = cursor.getString(6);
				orderSeat.IsChild = cursor.getInt(7);
				orderSeat.IsHalf = cursor.getInt(8);
				orderSeats.add(orderSeat);
			} while (cursor.moveToNext());
		}
		cursor.close();
		mSQLiteDatabase.close();
		return orderSeats;
	}

	/**
	 * Passes VERSION to SQLiteOpenHelper, which calls onCreate for a new file and onUpgrade when
	 * the stored version is lower.
	 */
	private class DBopenHelper extends SQLiteOpenHelper {
		public DBopenHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		public DBopenHelper(Context context, String name) {
			this(context, name, null, VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// A new install gets all six tables at once, so the upgrade steps never run for it.
			createVersion6Db(db);

		}
		
		/**
		 * Despite its name, this builds all six tables of the current schema, including the user
		 * and seat tables; IF NOT EXISTS makes it harmless where a table is already there.
		 */
		private void createVersion6Db(SQLiteDatabase db){
			String createStationCache = "CREATE TABLE IF NOT EXISTS "
					+ TABLE_STATION_CACHE
					+ "( id varchar(20) PRIMARY KEY,  name varchar(40),"
					+ "areaCode varchar(40),areaName varchar(50),sellStationCode varchar(40),"
					+ "cityCode varchar(20),areaType varchar(20),cityName varchar(50),provinceCode varchar(30),"
					+ "provinceName varchar(30),letter varchar(10),abbreviation varchar(40),unitID varchar(40),unitName varchar(100));";
			
			// buytime is the primary key, so two orders saved in the same second collide and the
			// second insert fails.
			String createorder = "CREATE TABLE IF NOT EXISTS "
					+ TABLE_ORDER_CACHE
					+ "(buytime datetime PRIMARY KEY, busid varchar(20),"
					+ "bustime varchar(20),busprice varchar(200),"
					+ "startname varchar(50),endname varchar(20),orderid varchar(30),"
					+ "orderstatus varchar(30),IDCard varchar(30),TelPhone varchar(20),"
					+ "fullticketcount varchar(30) default '' , "
					+ "halfticketcount varchar(30) default '', "
					+ "childticketcount varchar(30) default '', "
					+ "routername varchar(30) default '' , "
					+ "typename varchar(30) default '', "
					+ "vehiclemodel varchar(30) default '',"
					+ "CheckGate varchar(30));";

			String createUrlCache = "CREATE TABLE IF NOT EXISTS "
					+ TABLE_URL_CACHE
					+ "( key varchar(400) PRIMARY KEY, last_refresh_time datetime);";
			String createidcard = "CREATE TABLE IF NOT EXISTS "
					+ TABLE_INFO + "( id varchar(30) PRIMARY KEY,"
					+ "type int, create_time datetime);";
			String createuserinfo = "CREATE TABLE IF NOT EXISTS "
					+ TABLE_USER
					+ "( guid varchar(32) PRIMARY KEY,"
					+ "name varchar(30), idcard varchar(18),mobile varchar(18));";
			String createOrderSeat = "CREATE TABLE IF NOT EXISTS "
					+ TABLE_ORDERSEAT
					+ "( guid varchar(32) PRIMARY KEY,"
					+ "orderID varchar(40),name varchar(30), idcard varchar(18),mobile varchar(18),"
					+ "FullPrice demical(10,2),HalfPrice demical(10,2),"
					+ "IsChild bit,IsHalf bit);";
			
			db.execSQL(createidcard);
			db.execSQL(createStationCache);
			db.execSQL(createorder);
			db.execSQL(createUrlCache);
			db.execSQL(createuserinfo);
			db.execSQL(createOrderSeat);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Each step runs for a database older than its version, so a version 5 database gets
			// both.
			if(oldVersion < 6){
				//这里升级直接删除原来的表，生成新表
				String cleanInfoTable = "DROP TABLE " + TABLE_INFO;
				// Only these four tables are dropped; the user and seat tables are left in place.
				String cleanOrderTable = "DROP TABLE " + TABLE_ORDER_CACHE;
				String cleanUrlTable = "DROP TABLE " + TABLE_URL_CACHE;
				String cleanStationTable = "DROP TABLE " + TABLE_STATION_CACHE;
				db.execSQL(cleanInfoTable);
				db.execSQL(cleanOrderTable);
				db.execSQL(cleanUrlTable);
				db.execSQL(cleanStationTable);
				// Recreates all six tables, so the later version-7 step finds the user and seat
				// tables present and its IF NOT EXISTS statements do nothing.
				createVersion6Db(db);
				
			}
			// A version-6 database skips the drop above and only gains the user and seat tables,
			// keeping its cached data.
			if(oldVersion < 7){
				//这里升级增加用户表（userinfo）
				String createuserinfo = "CREATE TABLE IF NOT EXISTS "
						+ TABLE_USER
						+ "( guid varchar(32) PRIMARY KEY,"
						+ "name varchar(30), idcard varchar(18),mobile varchar(18));";
				db.execSQL(createuserinfo);
				//增加乘客表（orderseat）
				String createOrderSeat = "CREATE TABLE IF NOT EXISTS "
						+ TABLE_ORDERSEAT
						+ "( guid varchar(32) PRIMARY KEY,"
						+ "orderID varchar(40),name varchar(30), idcard varchar(18),mobile varchar(18),"
						+ "FullPrice demical(10,2),HalfPrice demical(10,2)," 
						+ "IsChild bit,IsHalf bit);";
				db.execSQL(createOrderSeat);
			}
		}
	}
}
