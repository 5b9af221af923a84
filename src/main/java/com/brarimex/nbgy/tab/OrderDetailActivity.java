/*
 * Shows the details of one order passed in through the intent, then checks that order with the
 * server and shows its current state. onCreate fills the views from that local copy, lists the
 * passengers stored in SQLite, and starts loader 0 with the order ID. onLoadFinished finds the
 * matching selling station to decide whether to show a ticket-check QR code, and works out the
 * total price for the refund screen. It then writes the server status back into the local database
 * and redraws the status area through updateOrderStatusUI. The refund button opens
 * OrderReturnActivity, and any result from it closes this screen.
 */
package com.brarimex.nbgy.tab;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.encode.EncodeThread;
import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.loader.GetOrderLoader;
import com.brarimex.nbgy.models.Order;
import com.brarimex.nbgy.models.OrderSeat;
import com.brarimex.nbgy.models.OrderStatus;
import com.brarimex.nbgy.utils.SqliteHelper;
import com.brarimex.nbgy.utils.Static;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OrderDetailActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<Object> {
	/**
	 * Set in onLoadFinished from the station whose ID and UnitID match the order. They stay false
	 * and empty when no station matches or the load fails.
	 */
	boolean CheckTicketEnabled = false;
	String CheckTicketNote = "";
	Boolean isLoadTicket = false;
	LinearLayout ticketList;
	LinearLayout sendSmsLayout;
	private Order order;
	private TextView orderid;
	private TextView routerName;
	private TextView orderTime;
	private TextView status;
	private TextView busdate;
	private TextView pass;
	private TextView busid;
	private TextView startname;
	private TextView endname;
	private TextView priceInfo;
	private TextView telPhone;
	private TextView idCard;
	private ImageView statusImage;
	private TextView checkGate;
	private TextView textViewSeatNum;
	private ImageView imageViewCode;
	private TextView textViewNote;
	private Button buttonReturn;
	/**
	 * Stays null until a load returns at least one order, so the refund screen gets null if opened
	 * earlier.
	 */
	private String totalPrice;
	private LinearLayout linearLayOutSeat;
	private ListView listViewUser;
	/**
	 * Built once in onCreate and reused every time onCreateLoader runs.
	 */
	private List<NameValuePair> ordernameValuePairs;
	private OrderStatus orderstatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setCustomTitleContentView(R.layout.order_detail, "订单详情");

		// The "order" extra must be present, because every later step dereferences it.
		order = (Order) getIntent().getSerializableExtra("order");

		orderid = (TextView) findViewById(R.id.orderdefail_orderID);
		routerName = (TextView) findViewById(R.id.bus_router);
		orderTime = (TextView) findViewById(R.id.order_time);
		priceInfo = (TextView) findViewById(R.id.priceInfo);
		pass = (TextView) findViewById(R.id.orderdefail_pass);
		status = (TextView) findViewById(R.id.order_status);
		statusImage = (ImageView) findViewById(R.id.status_image);
		busid = (TextView) findViewById(R.id.orderdefail_busid);
		busdate = (TextView) findViewById(R.id.orderdefail_busdate);
		startname = (TextView) findViewById(R.id.orderdefail_startname);
		endname = (TextView) findViewById(R.id.orderdefail_endname);
		telPhone = (TextView) findViewById(R.id.textViewtel);
		idCard = (TextView) findViewById(R.id.textViewidcard);
		ticketList = (LinearLayout) findViewById(R.id.ticket_list);
		sendSmsLayout = (LinearLayout) findViewById(R.id.sendSmsLayout);
		checkGate = (TextView) findViewById(R.id.check_ticket_port);
		imageViewCode = (ImageView) findViewById(R.id.imageViewCode);
		textViewSeatNum = (TextView) findViewById(R.id.textViewSeatNum);
		linearLayOutSeat = (LinearLayout) findViewById(R.id.linearLaoutSeat);
		textViewNote = (TextView) findViewById(R.id.textViewNote);
		buttonReturn = (Button) findViewById(R.id.buttonReturn);
		listViewUser = (ListView) findViewById(R.id.listViewUser);

		// Passenger rows come from the local database by order ID, not from the server response.
		List<OrderSeat> orderSeats = SqliteHelper.getSqliteaHelper()
				.GetOrderSeats(this, order.orderID);
		OrderSeatAdater orderSeatAdater = new OrderSeatAdater(orderSeats, this);
		listViewUser.setAdapter(orderSeatAdater);

		ordernameValuePairs = getNameValuePairsForDate();

		orderid.setText(order.getOrderid() + "(" + order.getStartName() + ")");

		SpannableString content = new SpannableString("复制订单号和密码");
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);

		// The password is shown only when the status equals the text for code "8".
		// updateOrderStatusUI may replace this text later.
		if (order.getOrderStatus().equals(Static.OrderStatusString("8")))
			pass.setText(order.getOrderPass() + content);
		else
			pass.setText("支付后得到密码");
		status.setText(order.getOrderStatus());
		orderTime.setText(order.GetBuyTime());

		// This first call passes an empty gate and seat. onLoadFinished calls it again with the
		// server values.
		updateOrderStatusUI(order.getOrderStatus(), "", "");

		routerName.setText(order.routerName);
		busid.setText(order.getBusID() + "次 " + order.typeName
				+ " " + order.vehicleModel);
		busdate.setText(order.getBusTime());
		startname.setText(order.getStartName());
		endname.setText(order.getEndName());

		telPhone.setText(order.telphone);
		idCard.setText(order.idCard);

		// 进站信息
		checkGate.setText(order.CheckGate);
		priceInfo.setText(order.getBusPrice());

		// 示例车票行
		for (int i = 0; i < 2; i++) {
			LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(
					OrderDetailActivity.this).inflate(
					R.layout.order_detail_ticket, null);
			((TextView) linearLayout.findViewById(R.id.seat_number))
					.setText("01");
			((TextView) linearLayout.findViewById(R.id.ticket_type)).setText("全");
			((TextView) linearLayout.findViewById(R.id.ticket_number))
					.setText("(demo)Z0001X");
			TextView twoDimensionalCode = (TextView) linearLayout
					.findViewById(R.id.two_dimensional_code);

			SpannableString viewText = new SpannableString("查看");
			viewText.setSpan(new UnderlineSpan(), 0, viewText.length(), 0);

			twoDimensionalCode.setText(viewText);

			// 预留：加载二维码
			twoDimensionalCode.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			ticketList.addView(linearLayout);
		}

		// 退票按钮
		buttonReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderDetailActivity.this,
						OrderReturnActivity.class);
				intent.putExtra("orderID", order.getOrderid());
				intent.putExtra("orderPassword", order.getOrderPass());
				intent.putExtra("totalPrice", totalPrice);
				// Request code 1 is what onActivityResult checks before finishing this screen.
				startActivityForResult(intent, 1);
			}
		});

		// Loader 0 runs onCreateLoader, which shows the progress dialog.
		getSupportLoaderManager().initLoader(0, null, this);
	}

	/**
	 * The request carries the order ID with an empty orderPassword and idCard.
	 */
	private List<NameValuePair> getNameValuePairsForDate() {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

		nameValuePairs
				.add(new BasicNameValuePair("orderID", order.getOrderid()));

		nameValuePairs.add(new BasicNameValuePair("orderPassword", ""));
		nameValuePairs.add(new BasicNameValuePair("idCard", ""));

		return nameValuePairs;
	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		// The dialog from BaseActivity is shown here and dismissed at the start of onLoadFinished,
		// whatever the result.
		dialog.show();

		return new GetOrderLoader(OrderDetailActivity.this,NBPingYiApplication.GET_ORDER,
				ordernameValuePairs);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		dialog.dismiss();

		// A null result is reported as a network failure, and nothing else on the screen changes.
		if (data == null) {
			printDialog("网络故障", this);
		} else {
			List<Order> orders = (List<Order>) data;
			orderstatus = new OrderStatus();
			boolean IfReturn = false;
			if (orders.size() > 0) {
				// Linear search for the first station whose ID and UnitID both match the first
				// returned order.
				for (int i = 0; i < NBPingYiApplication.stationList.size(); i++) {
					if (NBPingYiApplication.stationList.get(i).ID
							.equals(orders.get(0).sellStationID)
							&& NBPingYiApplication.stationList.get(i).UnitID
									.equals(orders.get(0).unitID)) {
						CheckTicketEnabled = NBPingYiApplication.stationList
								.get(i).CheckTicketEnabled.equals("1") ? true
								: false;
						CheckTicketNote = NBPingYiApplication.stationList
								.get(i).CheckTicketNote;
						break;
					}
				}

				orderstatus.Status = orders.get(0).orderStatus;
				orderstatus.CheckGate = orders.get(0).CheckGate;
				orderstatus.SeatNum = orders.get(0).SeatNum;
				// Only "0" means not refundable, and any other value allows a refund.
				IfReturn = orders.get(0).IfReturn.equals("0") ? false : true;
				// The total is fullPrice times fullTicketCount plus halfPrice times
				// halfTicketCount. For example, 30.5 × 2 + 15 × 1 gives 76.0, stored as the string
				// "76.0".
				float fullPrice = Float.valueOf(orders.get(0).fullTicketPrice)
						* Integer.valueOf(orders.get(0).fullTicketCount)
								.intValue();
				float halfPrice = Float.valueOf(orders.get(0).halfTicketPrice);
				totalPrice = ""
						+ (fullPrice + halfPrice
								* (Integer
										.valueOf(orders.get(0).halfTicketCount)
										.intValue()));
			} else
				orderstatus.EoorMsg = "未找到订单信息";

			if (orderstatus.EoorMsg != "")
				printDialog(orderstatus.EoorMsg, this);
			else {
				// The refund button is shown only for status code "8" when the server allows a
				// refund.
				if (orderstatus.Status.equals("8") && IfReturn)
					buttonReturn.setVisibility(View.VISIBLE);
				if (CheckTicketEnabled && orderstatus.Status.equals("8")) {
					// The QR content is the order ID followed by the password, encoded at size
					// 400. The bitmap reaches imageViewCode through myHandler.
					EncodeThread thread = new EncodeThread(order.getOrderid()+order.getOrderPass(),
							myHandler, 400, BarcodeFormat.QR_CODE);
					thread.run();
					textViewNote.setVisibility(View.VISIBLE);
					textViewNote.setText(CheckTicketNote);
				}

				// The local record takes the status text, so the order list shows the new state
				// without another request.
				SqliteHelper.getSqliteaHelper().updateOrder(
						order.getOrderID(),
						Static.OrderStatusString(orderstatus.Status),
						OrderDetailActivity.this);

				updateOrderStatusUI(Static.OrderStatusString(orderstatus.Status),
						orderstatus.CheckGate,orderstatus.SeatNum);
			}
		}
	}

	// 显示生成的二维码图片
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only message code 1 is handled, and it carries the Bitmap in obj. Other codes are
			// ignored.
			if (msg.what == 1) {
				imageViewCode.setImageBitmap((Bitmap) msg.obj);
			}
		}
	};

	/**
	 * Branches on the displayed status text, not on the code. "购票成功" and "订单完成" reveal the SMS and
	 * seat layouts and the real password. "等待支付" sets only the icon, gate and seat. Any other text
	 * hides the seat layout.
	 */
	private void updateOrderStatusUI(String orderStatus, 
			String checkGateName,String seatNum) {
		status.setText(orderStatus);
		if (orderStatus.equals("购票成功")) {
			statusImage.setImageResource(R.drawable.success);
			sendSmsLayout.setVisibility(View.VISIBLE);
			linearLayOutSeat.setVisibility(View.VISIBLE);
			checkGate.setText(checkGateName);
			textViewSeatNum.setText(seatNum);
			pass.setText(order.getOrderPass());
		} else if (orderStatus.equals("等待支付")) {
			statusImage.setImageResource(R.drawable.question);
			textViewSeatNum.setText(seatNum);
			checkGate.setText(checkGateName);
		} else if (orderStatus.equals("订单完成")) {
			statusImage.setImageResource(R.drawable.info);
			sendSmsLayout.setVisibility(View.VISIBLE);
			linearLayOutSeat.setVisibility(View.VISIBLE);
			checkGate.setText(checkGateName);
			textViewSeatNum.setText(seatNum);
			pass.setText(order.getOrderPass());
		} else {
			statusImage.setImageResource(R.drawable.cancel);
			linearLayOutSeat.setVisibility(View.GONE);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code from the refund screen finishes this one, so the list is shown again.
		if (requestCode == 1)
			finish();
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {
	}

	/**
	 * Builds one message with the order ID, password, bus, stations, price and departure time. It
	 * opens an SMS composer with no recipient, using ACTION_SENDTO on "smsto:".
	 */
	public void sendSMS(View view) {
		String busTime = getFormatBusTime(order.getBusTime());
		String smsbody = "订单号:" + order.getOrderid() + ",取票密码:"
				+ order.getOrderPass() + ",车次:" + order.getBusID() + ",上车站："
				+ order.getStartName() + ",到站:" + order.getEndName() + ",票价信息："
				+ order.getBusPrice() +",发车日期:"
				+ busTime;
		Uri smsToUri = Uri.parse("smsto:");
		Intent mIntent = new Intent(android.content.Intent.ACTION_SENDTO,
				smsToUri);
		mIntent.putExtra("sms_body", smsbody);
		startActivity(mIntent);
	}

	/**
	 * Drops the seconds by parsing "yyyy-MM-dd HH:mm:ss" and formatting "yyyy-MM-dd HH:mm". If
	 * parsing fails, the input string is returned unchanged.
	 */
	private String getFormatBusTime(String str) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat format_new = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String busTime = str;
		try {
			Date d = format.parse(str);
			busTime = format_new.format(d);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return busTime;
	}

	/**
	 * Adapter over the passenger seats read from SQLite, one row per seat. Row positions are used
	 * as item IDs.
	 */
	class OrderSeatAdater extends BaseAdapter {
		List<OrderSeat> OrderSeats = new ArrayList<OrderSeat>();
		Context mContext;

		public OrderSeatAdater(List<OrderSeat> listSeats, Context context) {
			this.OrderSeats = listSeats;
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return OrderSeats.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public OrderSeat getItem(int position) {
			return OrderSeats.get(position);
		}

		@Override
		public View getView(int postion, View convertView, ViewGroup parent) {
			final OrderSeat orderSeat = OrderSeats.get(postion);
			// A recycled row is reused, so every field below must be set each time.
			if (convertView == null) {
				convertView = LayoutInflater.from(OrderDetailActivity.this)
						.inflate(R.layout.order_seat_row, null);// 获得View
			}

			TextView textViewName = (TextView) convertView
					.findViewById(R.id.textViewName);
			TextView textViewIDCard = (TextView) convertView
					.findViewById(R.id.textViewIDCard);
			TextView textViewHalf = (TextView) convertView
					.findViewById(R.id.textViewHalf);
			TextView textViewChild = (TextView) convertView
					.findViewById(R.id.textViewChild);

			// A recycled row gets the layout's grey back when the ticket is not of that kind.
			if (orderSeat.IsHalf == 1) {
				textViewHalf.setTextColor(Color.BLUE);
			} else {
				textViewHalf.setTextColor(0xFFBBBBBB);
			}
			if (orderSeat.IsChild == 1) {
				textViewChild.setTextColor(Color.BLUE);
			} else {
				textViewChild.setTextColor(0xFFBBBBBB);
			}

			textViewName.setText(orderSeat.Name);
			textViewIDCard.setText(orderSeat.IDCard);

			return convertView;
		}
	}
}
