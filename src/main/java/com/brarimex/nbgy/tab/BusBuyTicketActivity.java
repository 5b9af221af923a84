/*
 * Submits a bus ticket order from the trip data passed in the intent and, once the server replies,
 * shows the order number or error and fills in the returned Order with route, time, station and
 * fare text. onCreate builds the signed request parameters from the MakeOrder extra, then starts
 * loader 0. The Operation field picks both the loader that onCreateLoader creates and the way
 * onLoadFinished reads the result. The pay button and the status branch hand the Order and total
 * to PayOrderNBActivity, and a RESULT_OK from that screen is passed back to this screen's caller.
 */
package com.brarimex.nbgy.tab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.loader.BaseLoader;
import com.brarimex.nbgy.loader.GetOrderStatusLoader;
import com.brarimex.nbgy.loader.MakeOrderLoader;
import com.brarimex.nbgy.models.Bus;
import com.brarimex.nbgy.models.MakeOrder;
import com.brarimex.nbgy.models.Order;
import com.brarimex.nbgy.models.OrderStatus;
import com.brarimex.nbgy.utils.MD5Utils;
import com.brarimex.nbgy.utils.Static;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@Deprecated
public class BusBuyTicketActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<Object> {

	private Bus bus;
	/**
	 * tvOrder receives either the order number or the server's error text once the order loader
	 * finishes; the others show the trip passed in the intent.
	 */
	private TextView busRouterName,busStartTime,busAmount,total,tvOrder;


	/**
	 * Order-creation request parameters, built once in onCreate before the loader is started,
	 * because onCreateLoader reads them.
	 */
	private List<NameValuePair> nameValuePairs;
	private List<NameValuePair> ordernameValuePairs;
	private MakeOrder makeOrder;
	/**
	 * Set from the loader result in onLoadFinished and null until then, so pressing the pay button
	 * earlier passes a null order.
	 */
	private Order order;
	private String mTotal;
	private Button makeBuy;
	/**
	 * Starts as MAKE_ORDER2, so the first loader submits the order; any other value makes the
	 * loader query order status instead.
	 */
	private String Operation = NBPingYiApplication.MAKE_ORDER2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleContentView(R.layout.bus_ticket_buy);
		setContentView(R.layout.pay_order_nb);

		// bus
		bus = (Bus) getIntent().getSerializableExtra("bus");
		String selected = getIntent().getStringExtra("selectedAmount");
		mTotal = getIntent().getStringExtra("total");
		makeOrder = (MakeOrder)getIntent().getSerializableExtra("makeorder");
		
		// Keeps only the text before the first space, e.g. "2014-03-05 08:30" gives "2014-03-05",
		// so busdate must start with a dash-separated date.
		nameValuePairs = getNameValuePairsForDate(makeOrder.busdate.split(" ")[0]);

		makeBuy=(Button)findViewById(R.id.makeBuy);
		makeBuy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BusBuyTicketActivity.this,PayOrderNBActivity.class);
				intent.putExtra("mTotal", mTotal);
				intent.putExtra("order", order);
				startActivityForResult(intent, 0);
			}
		});

		
		
		busRouterName = (TextView)findViewById(R.id.busRouterName);
		busStartTime = (TextView)findViewById(R.id.busStartTime);
		busAmount= (TextView)findViewById(R.id.busAmount);
		total =(TextView)findViewById(R.id.total);
		tvOrder = (TextView)findViewById(R.id.tvorder);
		
		
		busRouterName.setText(bus.routerName);
		// bus.time must have at least 16 characters, or substring throws.
		busStartTime.setText(bus.time.replace("T", " ").substring(0, 16)+"发车");
		busAmount.setText(selected);
		total.setText(mTotal);
		// Id 0 with no arguments; onCreateLoader shows the progress dialog and builds the loader
		// from the pairs prepared above.
		getSupportLoaderManager().initLoader(0, null, this);
		

	}

	/**
	 * Builds the order request in a fixed field order, using the leading-zero-stripped date for
	 * both busDate and the signature so the two match. The signed string leaves out partnerID and
	 * signType and joins S_KEY directly after the childerCount value with no separator. With
	 * fullTicketCount 2 and childrenCount 0, the string holds fullTicketCount=2 and ends with
	 * childerCount=0 followed immediately by the key.
	 */
	private List<NameValuePair> getNameValuePairsForDate(String mBusData)
	{
		Static.printLog(mBusData);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		// 乘车日期
		String busDate = formatDataForSignMd5(mBusData);

		String partnerId = app.PARTNER_ID;
		nameValuePairs.add(new BasicNameValuePair("partnerID", partnerId));
		nameValuePairs.add(new BasicNameValuePair("signType", ""));
		nameValuePairs.add(new BasicNameValuePair("unitID", ""));

		String busid = this.makeOrder.busid;
		nameValuePairs.add(new BasicNameValuePair("busID",busid));

		nameValuePairs.add(new BasicNameValuePair("busDate", busDate));

		String startStationID = this.makeOrder.startStationID;
		nameValuePairs.add(new BasicNameValuePair("beginStationID",
				startStationID));

		String endStationgID = this.makeOrder.endStationgID;
		nameValuePairs
				.add(new BasicNameValuePair("endStationID", endStationgID));

		nameValuePairs.add(new BasicNameValuePair("seatTypeID", "01"));

		// 全价票数
		String fullCount =  String.valueOf(makeOrder.fullTicketCount);
		nameValuePairs.add(new BasicNameValuePair("fullTicketCount", fullCount));

		// 全价票价
		String fullPrice =  String.valueOf(makeOrder.fullTicketPrice);
		nameValuePairs.add(new BasicNameValuePair("fullTicketPrice", fullPrice));

		// 半价票数
		String halfCount = String.valueOf(makeOrder.halfTicketCount);
		nameValuePairs.add(new BasicNameValuePair("halfTicketCount", halfCount));

		// 半价票价
		String halfPrice = String.valueOf(makeOrder.halfTicketPrice);
		nameValuePairs.add(new BasicNameValuePair("halfTicketPrice", halfPrice));

		// 儿童数
		String childCount = String.valueOf(makeOrder.childrenCount);
		nameValuePairs.add(new BasicNameValuePair("childerCount", childCount));

		// The signData pair is added only when IfValain is set; otherwise the request carries just
		// the plain fields.
		if (app.IfValain) {
			String beSignedKey = String
					.format("unitID=%s&busID=%s&busDate=%s&beginStationID=%s&endStationID=%s&seatTypeID=%s&fullTicketCount=%s&fullTicketPrice=%s&halfTicketCount=%s&halfTicketPrice=%s&childerCount=%s%s",
							"",
							makeOrder.busid,
							busDate,
							makeOrder.startStationID,
							makeOrder.endStationgID,
							"01",
							makeOrder.fullTicketCount,
							makeOrder.fullTicketPrice,
							makeOrder.halfTicketCount,
							makeOrder.halfTicketPrice,
							makeOrder.childrenCount,
							app.S_KEY);
			String signKey = new MD5Utils(beSignedKey).getSign();
			nameValuePairs.add(new BasicNameValuePair("signData", signKey));
		}

		return nameValuePairs;
	}
	/**
	 * Status-query variant that sends only the order id, signed as "orderID=" plus the id plus
	 * S_KEY; order must already be set.
	 */
	private List<NameValuePair> getNameValuePairsForDate(){
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		String partnerId = app.PARTNER_ID;
		nameValuePairs.add(new BasicNameValuePair("partnerID", partnerId));
		nameValuePairs.add(new BasicNameValuePair("signType", ""));

		String orderid = this.order.getOrderid();
		nameValuePairs.add(new BasicNameValuePair("orderID", orderid));

		if (app.IfValain) {
			String beSignedKey = String.format("orderID=%s%s",order.getOrderid(),app.S_KEY);
			String signKey = new MD5Utils(beSignedKey).getSign();
			nameValuePairs.add(new BasicNameValuePair("signData", signKey));
		}

		return nameValuePairs;
	}

	/**
	 * 去掉月份和日期的前导零，如 2014-03-05 变为 2014-3-5。
	 */
	private String formatDataForSignMd5(String mBusData) {
		// Needs at least three dash-separated parts, each non-empty. Only one leading zero is
		// removed, so "2014-10-20" comes back unchanged.
		String[] splitData = mBusData.split("-");
		String year = splitData[0];
		String month = splitData[1];
		String day = splitData[2];

		if ("0".equals(month.substring(0, 1))) {
			month = month.substring(1, 2);
		}
		if ("0".equals(day.substring(0, 1))) {
			day = day.substring(1, 2);
		}
		return year + "-" + month + "-" + day;
	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		dialog.show();
		BaseLoader loader=null;
		if(Operation == app.MAKE_ORDER2){
			loader = new MakeOrderLoader(this,app.MAKE_ORDER2,nameValuePairs,app);
		}else{
			loader = new GetOrderStatusLoader(this,app.Get_Order_Status,ordernameValuePairs);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		dialog.dismiss();
		if (Operation == app.MAKE_ORDER2) {
			this.order = (Order) data;
			if (this.order == null) {
				printDialog( "网络故障", this);
			} else {
				// An empty getOrderID() counts as a failed order and shows the server's error;
				// anything else counts as success and the order is completed locally.
				if ("".equals(this.order.getOrderID())) {
					this.tvOrder.setText("订单出错：" + this.order.getError());
				} // 下单成功
				else {
					this.tvOrder.setText("订单号："+this.order.getOrderid());
					String busPrice = "";
					/*构造订单对象*/
					order.setBusID(bus.id);
					// Builds the fare summary from the counts. Full 2 at 30 and half 0 gives
					// "全票2张,单价30 ". If both counts are zero, busPrice stays "".
					if (this.makeOrder.fullTicketCount > 0
							&& this.makeOrder.halfTicketCount > 0) {
						busPrice = "全票" + this.makeOrder.fullTicketCount
								+ "张," + "单价"
								+ this.makeOrder.fullTicketPrice + "," + "半票"
								+ this.makeOrder.halfTicketCount + "张" + ","
								+ "单价" + this.makeOrder.halfTicketPrice + " ";
					} else if (this.makeOrder.fullTicketCount > 0
							&& this.makeOrder.halfTicketCount == 0) {
						busPrice = "全票" + this.makeOrder.fullTicketCount
								+ "张," + "单价"
								+ this.makeOrder.fullTicketPrice + " ";
					} else if (this.makeOrder.fullTicketCount == 0
							&& this.makeOrder.halfTicketCount > 0) {
						busPrice = "半票" + this.makeOrder.halfTicketCount
								+ "张," + "单价"
								+ this.makeOrder.halfTicketPrice + " ";
					}
					order.setBusPrice(busPrice);
					order.setBusTime(bus.time);
					order.setStartName(bus.startStationName);
					order.setEndName(bus.endStationName);
					// Marked unpaid, since payment happens only on the next screen.
					order.setOrderStatus(Static.NoPay);
				}
			}
		} else {
			// Only status "10" moves on to payment; any other status is shown as text from
			// Static.OrderStatusString, and a non-empty error message is shown first.
			OrderStatus orderstatus = (OrderStatus)data;
			if(orderstatus.EoorMsg != ""){
				printDialog( orderstatus.EoorMsg, this);
			}else if(!orderstatus.Status.equals("10")){
				printDialog(Static.OrderStatusString(orderstatus.Status), this);
			}else{
				Intent intent = new Intent(BusBuyTicketActivity.this,PayOrderNBActivity.class);
				intent.putExtra("mTotal", mTotal);
				intent.putExtra("order", this.order);
				startActivityForResult(intent, 0);
				finish();
			}
		}

	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {
		Log.i("info", "重新");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 is used by both payment launches; a RESULT_OK from payment is passed on
		// to the caller and this screen closes.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			Intent intent = new Intent();
			BusBuyTicketActivity.this.setResult(RESULT_OK, intent);
			finish();
			
		}
	}

}
