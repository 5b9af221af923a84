/*
 * Fills static settings on NBPingYiApplication. Init sets the partner id, the signing and DES
 * keys, a flag, entry URLs derived from ENTER_ROOT_URL, the version type and the device id.
 * TesInit runs Init and then overrides the partner id, keys and URL id. initApi builds each API
 * URL by appending an endpoint name to ROOT_URL, so ROOT_URL must already hold its value.
 */
package com.brarimex.nbgy.utils;

import android.provider.Settings;

import com.brarimex.nbgy.NBPingYiApplication;

/**
 * The service settings: partner id and keys, entry URLs, then the API URLs under ROOT_URL.
 */
public class MyParam {

	public static void Init(NBPingYiApplication app) {
		NBPingYiApplication.PARTNER_ID = "wh0001";
		NBPingYiApplication.S_KEY = "wh0001-sign-key";
		NBPingYiApplication.DES_KEY = "wh0001de";
		NBPingYiApplication.IfValain = true;
		NBPingYiApplication.ENTER_ROOT_URL = "http://dzsw.example/dzsw/";
		// The derived URLs are built from ENTER_ROOT_URL right after it is set, so changing the
		// root later does not update them.
		NBPingYiApplication.GET_URL = NBPingYiApplication.ENTER_ROOT_URL + "GetUrl";
		NBPingYiApplication.GET_URL_ID = "wh";
		NBPingYiApplication.ENTER_GET_NEWS = NBPingYiApplication.ENTER_ROOT_URL + "GetEnterNews";
		NBPingYiApplication.VesionType = "android_wh";
		// A null id is stored as "" so that DeviceId is never null.
		String id = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
		NBPingYiApplication.DeviceId = id == null ? "" : id;
	}

	public static void TesInit(NBPingYiApplication app) {
		// Init must come first: the lines after it replace values that Init set, and running Init
		// afterwards would undo them.
		Init(app);
		NBPingYiApplication.PARTNER_ID = "test0001";
		NBPingYiApplication.S_KEY = "test0001-sign-key";
		NBPingYiApplication.DES_KEY = "test0001";
		NBPingYiApplication.GET_URL_ID = "uat";
	}

	public static void initApi(NBPingYiApplication app) {
		// ROOT_URL is read once, so initApi must run again after it changes. Some endpoint names
		// differ from their field names; for example, GET_USER_CAN_SALE_DAYS points to
		// GetPartnerAccount.
		String root = NBPingYiApplication.ROOT_URL;
		NBPingYiApplication.GET_END_STATIONS2 = root + "GetEndStations2";
		NBPingYiApplication.GET_SELL_STATION = root + "GetSellStation";
		NBPingYiApplication.GET_BUS4 = root + "GetBus4";
		NBPingYiApplication.GET_SEAT_TYPES = root + "GetSeatTypes";
		NBPingYiApplication.GET_USER_CAN_SALE_DAYS = root + "GetPartnerAccount";
		NBPingYiApplication.MAKE_ORDER2 = root + "MakeOrder2";
		NBPingYiApplication.Pay_Order = root + "PayOrder";
		NBPingYiApplication.Get_Order_Status = root + "GetOrderStatus";
		NBPingYiApplication.Get_Order_List = root + "GetOrderList";
		NBPingYiApplication.Get_News = root + "GetNews";
		NBPingYiApplication.Get_News2 = root + "GetNews2";
		NBPingYiApplication.Get_BankPay2 = root + "GetBankPay2";
		NBPingYiApplication.Get_ClientVersion = root + "GetClientVersion";
		NBPingYiApplication.Get_ServerTime = root + "GetServerTime";
		NBPingYiApplication.Get_GetVCode2 = root + "GetVCode2";
		NBPingYiApplication.GET_TICKETS = root + "GetTickets";
		NBPingYiApplication.GET_QUERY_ORDER2 = root + "QueryOrder2";
		NBPingYiApplication.GET_ORDER = root + "GetOrder";
		NBPingYiApplication.GET_RETURN_FEE = root + "GetReturnFee";
		NBPingYiApplication.GET_RETURNORDER2 = root + "ReturnOrder2";
	}
}
