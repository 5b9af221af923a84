/*
 * Screen where the user picks how many full, half and child tickets to buy on one bus, chooses a
 * seat class, and places an order. The bus, date and stations come from the launching intent. The
 * plus and minus buttons keep each count within 0..MAX_AMOUNT through validTicketCount and refresh
 * the totals through updateTotalPrice. The order button validates the counts, refreshes every
 * locally stored unpaid order's status one at a time through loader 0 (indexed by count), then
 * checks the daily limits in TotalOrder before goMakeOrder builds a MakeOrder and opens
 * BusActivity. Counts live both in selectedBus fields and in the amount text views, and the order
 * path reads the text views.
 */
package com.brarimex.nbgy.tab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.loader.GetOrderStatusLoader;
import com.brarimex.nbgy.models.Bus;
import com.brarimex.nbgy.models.EndStation;
import com.brarimex.nbgy.models.MakeOrder;
import com.brarimex.nbgy.models.Order;
import com.brarimex.nbgy.models.OrderStatus;
import com.brarimex.nbgy.models.Orders;
import com.brarimex.nbgy.models.SellStation;
import com.brarimex.nbgy.utils.SqliteHelper;
import com.brarimex.nbgy.utils.Static;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BusTicketDetailActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<Object> {
	/**
	 * 各类票的总张数
	 */
	private int MAX_AMOUNT = 5;

	private TextView busNumber;
	private TextView restSeat;
	private TextView fullPrice;
	private TextView fullAmount;

	private TextView halfPrice;
	private TextView halfAmount;

	private TextView amoutTakeChildren;
	private TextView childrenAmount;

	private Button fullAddAmount;
	private Button fullReduceAmount;

	private Button halfAddAmount;
	private Button halfReduceAmount;

	private Button childrenAddAmount;
	private Button childrenReduceAmount;

	private TextView total;
	private Button makeOrderBtn;

	private TextView totalTicketCountView;

	private SellStation sellStation;
	private EndStation endStation;

	private Bus selectedBus;
	private Calendar busDateCalender;

	/**
	 * Unpaid orders read from the local store on each order click; count is the index of the one
	 * whose status the loader is currently fetching.
	 */
	private List<Order> ordernopays;
	private int count = 0;

	/**
	 * Labels matching the SeatType codes "01", "02" and "03" that the show*Price methods set.
	 */
	int NORMAL = 1, BED = 2, ADDTIONAL = 3;
	int currentSeatType = NORMAL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setCustomTitleContentView(R.layout.bus_ticket_detail, "请输入购票信息");

		// The intent must carry "bus"; nearly every later step reads selectedBus.
		selectedBus = (Bus) getIntent().getSerializableExtra("bus");
		busDateCalender = (Calendar) getIntent().getSerializableExtra(
				"busDateCalender");

		sellStation = (SellStation) getIntent().getSerializableExtra(
				"start_station");
		endStation = (EndStation) getIntent().getSerializableExtra("endStation");

		busNumber = (TextView) findViewById(R.id.busNumber);
		restSeat = (TextView) findViewById(R.id.restSeat);
		fullPrice = (TextView) findViewById(R.id.fullPrice);
		halfPrice = (TextView) findViewById(R.id.halfPrice);

		amoutTakeChildren = (TextView) findViewById(R.id.amoutTakeChildren);
		String childString = "可带免票儿童"
				+ selectedBus.CanChildrenQuantity + "位";
		// A negative CanChildrenQuantity switches to wording without a number, e.g. "2" shows the
		// count while "-1" shows the generic text; a non-numeric value makes parseInt throw.
		if (Integer.parseInt(selectedBus.CanChildrenQuantity) < 0) {
			childString = "可免票携带儿童";
		}
		amoutTakeChildren.setText(childString);

		busNumber.setText(selectedBus.id + "次车");

		/**
		 * <p>
		 * 全票数量
		 * */
		fullAddAmount = (Button) findViewById(R.id.fullAddAmount);
		fullAmount = (TextView) findViewById(R.id.fullAmount);
		fullReduceAmount = (Button) findViewById(R.id.fullReduceAmount);

		fullAddAmount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The pre-increment stores an out-of-range value briefly, but the assignment
				// overwrites it with the clamped one, so pressing add at 5 leaves the field at 5.
				selectedBus.fullTicketCount = validTicketCount(++selectedBus.fullTicketCount);
				fullAmount.setText(String
						.valueOf(selectedBus.fullTicketCount));
				updateTotalPrice();

			}
		});

		fullReduceAmount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedBus.fullTicketCount = validTicketCount(--selectedBus.fullTicketCount);
				fullAmount.setText(String
						.valueOf(selectedBus.fullTicketCount));
				updateTotalPrice();

			}
		});

		/**
		 * 
		 * <p>
		 * 半票数量
		 * */
		halfAddAmount = (Button) findViewById(R.id.halfAddAmount);
		halfAmount = (TextView) findViewById(R.id.halfAmount);
		halfReduceAmount = (Button) findViewById(R.id.halfReduceAmount);

		halfAddAmount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				selectedBus.halfTicketCount = validTicketCount(++selectedBus.halfTicketCount);
				halfAmount.setText(String
						.valueOf(selectedBus.halfTicketCount));
				updateTotalPrice();

			}
		});

		halfReduceAmount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				selectedBus.halfTicketCount = validTicketCount(--selectedBus.halfTicketCount);
				halfAmount.setText(String
						.valueOf(selectedBus.halfTicketCount));
				updateTotalPrice();

			}
		});
		// Only exactly zero hides the half-ticket row; a negative limit keeps it visible, matching
		// the order check that skips non-positive limits.
		if (Integer.valueOf(selectedBus.CanHalfQuantity) == 0) {
			findViewById(R.id.half_ticket_linearlayout).setVisibility(
					View.GONE);
		}
		/**
		 * 
		 * <p>
		 * 儿童数量
		 * */
		childrenAddAmount = (Button) findViewById(R.id.childrenAddAmount);
		childrenAmount = (TextView) findViewById(R.id.childrenAmount);
		childrenReduceAmount = (Button) findViewById(R.id.childrenReduceAmount);
		// A child limit of zero hides both the child row and its separator line.
		if (Integer.valueOf(selectedBus.CanChildrenQuantity) == 0) {
			findViewById(R.id.children_ticket_linearlayout).setVisibility(
					View.GONE);
			findViewById(R.id.children_split_line_id).setVisibility(View.GONE);
		}

		childrenAddAmount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedBus.childrenTicketCount = validTicketCount(++selectedBus.childrenTicketCount);
				childrenAmount
						.setText(String.valueOf(selectedBus.childrenTicketCount));
				updateTotalPrice();
			}
		});

		childrenReduceAmount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedBus.childrenTicketCount = validTicketCount(--selectedBus.childrenTicketCount);

				childrenAmount
						.setText(String.valueOf(selectedBus.childrenTicketCount));
				updateTotalPrice();
			}
		});

		total = (TextView) findViewById(R.id.total);
		totalTicketCountView = (TextView) findViewById(R.id.total_ticket_number);

		// Initial display uses counts already stored on the Bus object, so both copies start in
		// step.
		fullAmount.setText(String.valueOf(selectedBus.fullTicketCount));
		halfAmount.setText(String.valueOf(selectedBus.halfTicketCount));
		childrenAmount.setText(String.valueOf(selectedBus.childrenTicketCount));

		/**
		 * <p>
		 * 
		 * 生成订单
		 * */
		makeOrderBtn = (Button) findViewById(R.id.makeOrderBtn);
		makeOrderBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order and the first failure shows a toast and returns. For
				// example, 0 full and 2 half passes the first check but fails the second, because
				// at least one full ticket is required.
				if (Integer.parseInt(halfAmount.getText().toString()) == 0
						&& Integer
								.parseInt(fullAmount.getText().toString()) == 0) {
					printToast("请选择票数");
					return;
				}

				if (Integer.parseInt(fullAmount.getText().toString()) == 0) {
					printToast("必须购买一张全票");
					return;
				}

				// Caps apply only when the bus limit is positive; zero or negative skips the
				// comparison.
				if (Integer.parseInt(selectedBus.CanHalfQuantity) > 0) {
					if (Integer
							.parseInt(halfAmount.getText().toString()) > Integer
							.parseInt(selectedBus.CanHalfQuantity)) {
						printToast("半票数不能超过"
								+ selectedBus.CanHalfQuantity + "张");
						return;
					}
				}

				if(Integer.parseInt(selectedBus.CanChildrenQuantity) > 0){
					if (Integer.parseInt(childrenAmount.getText().toString()) > Integer
							.parseInt(selectedBus.CanChildrenQuantity)) {
						printToast("携童数不能超过"
								+ selectedBus.CanChildrenQuantity + "张");
						return;
					}
				}
				// Only half and full tickets take seats; children are left out. The sum is
				// compared with the remaining count for the current SeatType, and only when kind
				// is "0". For example, SeatType "02" with bedRemain "3" and 2 full + 2 half gives
				// 4 > 3, so it is rejected; any other SeatType skips the check.
				int seats = Integer.parseInt(halfAmount.getText().toString())
						+ Integer.parseInt(fullAmount.getText().toString());
				if ("0".equals(selectedBus.kind)) {
					if (selectedBus.SeatType.equals("01")) {
						if (seats > Integer
								.parseInt(selectedBus.seatRemain)) {
							printToast("购票数不能大于余票数");
							return;
						}
					} else if (selectedBus.SeatType.equals("02")) {
						if (seats > Integer
								.parseInt(selectedBus.bedRemain)) {
							printToast("购票数不能大于余票数");
							return;
						}
					} else if (selectedBus.SeatType.equals("03")) {
						if (seats > Integer
								.parseInt(selectedBus.additionalRemain)) {
							printToast("购票数不能大于余票数");
							return;
						}
					}
				}

				// Each child must be accompanied by a full ticket, so 1 full with 2 children is
				// rejected.
				if (Integer.parseInt(childrenAmount.getText().toString()) > Integer
						.parseInt(fullAmount.getText().toString())) {
					printToast("携童票数不能大于全票数");
					return;
				}

				Orders orders = new Orders(BusTicketDetailActivity.this);
				ordernopays = orders.getOrdersNoPay();
				// Resetting count makes the status refresh start from the first unpaid order; with
				// none, the daily limits are checked at once.
				count = 0;
				if (ordernopays.size() > 0) {
					getSupportLoaderManager().restartLoader(0, null,
							BusTicketDetailActivity.this);
				} else if (TotalOrder()) {
					goMakeOrder();
				}
			}

		});

		// A seat-class label is hidden when its full price is not positive or its remaining text
		// is exactly "0".
		if (Float.parseFloat(selectedBus.fullPrice) <= 0
				|| selectedBus.seatRemain.equals("0")) {
			findViewById(R.id.normal_label).setVisibility(View.GONE);
		}
		if (Float.parseFloat(selectedBus.bedFullPrice) <= 0
				|| selectedBus.bedRemain.equals("0")) {
			findViewById(R.id.bed_label).setVisibility(View.GONE);
		}
		if (Float.parseFloat(selectedBus.additionalFullPrice) <= 0
				|| selectedBus.additionalRemain.equals("0")) {
			findViewById(R.id.additional_label).setVisibility(View.GONE);
		}

		showPriceAndSeat();	
	}

	/**
	 * Prices come from getSeatInfo for the current seat class, not from the labels, and children
	 * add nothing. Example: 2 full at "￥30" and 1 half at "15.5" gives 75.5, formatted as "75.50";
	 * zero gives "0.00".
	 */
	private String getTotalPrice() {
		// 获取用户现在选择的座位票价
		String[] seatInfo=selectedBus.getSeatInfo();
		String fullPriceString = seatInfo[Bus.INDEX_FULL_PRICE];
		String halfPriceString = seatInfo[Bus.INDEX_HALF_PRICE];
		
		String fullAmountString = fullAmount.getText().toString();
		String halfAmountString = halfAmount.getText().toString();
		
		float fullPriceValue = Float.parseFloat((fullPriceString).replace(
				"￥", ""));
		float halfPriceValue = Float.parseFloat((halfPriceString).replace(
				"￥", ""));

		int fullAmountInt = Integer.parseInt((fullAmountString).replace(
				"￥", ""));
		int halfAmountInt = Integer.parseInt((halfAmountString).replace(
				"￥", ""));

		float total = fullAmountInt * fullPriceValue + halfAmountInt
				* halfPriceValue;
		DecimalFormat fnum = new DecimalFormat("##0.00");
		return fnum.format(total);

	}

	/**
	 * Clamps to the range 0..MAX_AMOUNT, e.g. -1 becomes 0 and 6 becomes 5.
	 */
	int validTicketCount(int count) {
		if (count < 0) {
			count = 0;
		} else if (count > MAX_AMOUNT) {
			count = MAX_AMOUNT;
		}
		return count;
	}

	void updateTotalPrice() {
		total.setText(getTotalPrice());
		// Unlike the price, this count includes child tickets, and it reads the selectedBus fields
		// rather than the text views.
		totalTicketCountView.setText(String.valueOf(selectedBus.fullTicketCount
				+ selectedBus.childrenTicketCount
				+ selectedBus.halfTicketCount));
	}

	private List<NameValuePair> getNameValuePairsForDate(Order order) {

		// The status request carries a single "orderID" parameter.
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("orderID", order.getOrderid()));

		return nameValuePairs;
	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		// The progress dialog stays open across the chained restarts and is dismissed only after
		// the last result. With an empty list, null is returned.
		if (!dialog.isShowing()) {
			dialog.show();
		}
		GetOrderStatusLoader loader = null;
		if (ordernopays.size() > 0) {
			loader = new GetOrderStatusLoader(this, NBPingYiApplication.Get_Order_Status,
					getNameValuePairsForDate(ordernopays.get(count)));
		}
		return loader;

	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		if (ordernopays.size() > 0) {
			if (data != null) {
				OrderStatus orderstatus = (OrderStatus) data;
				// A non-empty status is mapped through Static.OrderStatusString and saved locally;
				// null data skips the update but the loop still advances.
				if (!orderstatus.Status.equals("")) {
					SqliteHelper
							.getSqliteaHelper()
							.updateOrder(
									ordernopays.get(count).getOrderID(),
									Static.OrderStatusString(orderstatus.Status),
									this);
				}
			}
			// Restarting loader 0 with the next index walks the list: 3 unpaid orders load for
			// indices 0, 1 and 2, and the third result falls through to the limit check.
			if (count < ordernopays.size() - 1) {
				count++;
				getSupportLoaderManager().restartLoader(0, null, this);
				return;
			}
		}
		dialog.dismiss();
		boolean ifSucess = TotalOrder();
		if (ifSucess) {
			goMakeOrder();
		}
	}

	private boolean TotalOrder() {
		int SucessOrders = 0, FailOrders = 0;
		// Today's cached orders are counted: a status equal to OrderStatusString("8") counts as
		// successful, any other as failed.
		List<Order> orders = SqliteHelper.getSqliteaHelper()
				.get_cache_order(this, true, Static.getToday());
		for (int i = 0; i < orders.size(); i++) {
			if (orders.get(i).getOrderStatus()
					.equals(Static.OrderStatusString("8"))) {
				SucessOrders++;
			} else {
				FailOrders++;
			}
		}
		// "-1" disables a limit. The comparison is strict, so with a maximum of "3" the user is
		// blocked only at 4 successful orders; a dialog explains it and false stops the order.
		if (!NBPingYiApplication.Account.PersonOrderCountMax.equals("-1")
				&& Integer.valueOf(NBPingYiApplication.Account.PersonOrderCountMax) < SucessOrders) {
			printDialog("您今天产生的有效订单已超过" + NBPingYiApplication.Account.PersonOrderCountMax
					+ "单，今天不能再下单", BusTicketDetailActivity.this);
			return false;
		}
		if (!NBPingYiApplication.Account.PersonOrderCancelMax.equals("-1")
				&& Integer.valueOf(NBPingYiApplication.Account.PersonOrderCancelMax) < FailOrders) {
			printDialog("你今天产生的无效订单已超过" + NBPingYiApplication.Account.PersonOrderCancelMax
					+ "单，今天不能再下单", BusTicketDetailActivity.this);
			return false;
		}
		return true;
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {

	}

	public void goMakeOrder() {
		// This local count shadows the loader index field. Only half and full tickets count
		// against the per-order maximum; with a maximum of "4", 3 full + 2 half gives 5, shows a
		// toast and does not navigate.
		int count = 0;
		if (Integer.parseInt(halfAmount.getText().toString()) != 0) {
			count += Integer.parseInt(halfAmount.getText().toString());
		}
		if (Integer.parseInt(fullAmount.getText().toString()) != 0)
			count += Integer.parseInt(fullAmount.getText().toString());
		if (!NBPingYiApplication.Account.PersonOrderTicketMax.equals("-1")
				&& count > Integer
						.valueOf(NBPingYiApplication.Account.PersonOrderTicketMax)) {
			printToast("一次性购票不能超过"
					+ Integer.valueOf(NBPingYiApplication.Account.PersonOrderTicketMax)
					+ "张");
			return;
		}

		MakeOrder makeorder = new MakeOrder();
		makeorder.busdate = selectedBus.time;
		makeorder.busid = selectedBus.id;

		makeorder.startStationID = selectedBus.sellStationID;
		makeorder.endStationgID = selectedBus.endStationID;

		// Counts are taken from the text views, which the buttons keep in step with the bus
		// fields.
		makeorder.fullTicketCount = Integer.parseInt((String) fullAmount
				.getText());
		makeorder.halfTicketCount = Integer.parseInt((String) halfAmount
				.getText());
		makeorder.childrenCount = Integer.parseInt((String) childrenAmount
				.getText());
		
		makeorder.seatTypeID=selectedBus.SeatType;

		// Prices are parsed from the displayed labels with "￥" removed, and only for kinds
		// actually bought; otherwise the MakeOrder default is left.
		if (makeorder.fullTicketCount > 0) {
			makeorder.fullTicketPrice = Double.valueOf(fullPrice.getText()
					.toString().replace("￥", ""));
		}

		if (makeorder.halfTicketCount > 0) {
			makeorder.halfTicketPrice = Double.valueOf(halfPrice.getText()
					.toString().replace("￥", ""));
		}

		// Counts are copied back onto the bus so the bus extra carries the final selection.
		selectedBus.fullTicketCount = makeorder.fullTicketCount;
		selectedBus.halfTicketCount = makeorder.halfTicketCount;
		selectedBus.childrenTicketCount = makeorder.childrenCount;

		// BusActivity receives the bus, date, both stations, the built order and the formatted
		// total text.
		Intent intent = new Intent(this, BusActivity.class);

		intent.putExtra("bus", selectedBus);

		intent.putExtra("busDateCalender", busDateCalender);

		intent.putExtra("endStation", endStation);
		intent.putExtra("start_station", sellStation);

		selectedBus.fullTicketCount = makeorder.fullTicketCount;
		selectedBus.halfTicketCount = makeorder.halfTicketCount;
		selectedBus.childrenTicketCount = makeorder.childrenCount;

		intent.putExtra("makeorder", makeorder);
		intent.putExtra("mTotal", total.getText().toString());

		startActivity(intent);
	}
	
	/**
	 * Fills the remaining-seat and price labels from getSeatInfo, where Bus.INDEX_FULL_PRICE is the
	 * full price, Bus.INDEX_HALF_PRICE the half price and Bus.INDEX_SEAT_REMAIN the remaining count,
	 * then refreshes the totals.
	 */
	public void showPriceAndSeat() {
		String[] priceAndSeatInfo=selectedBus.getSeatInfo();
		
		restSeat.setText(priceAndSeatInfo[Bus.INDEX_SEAT_REMAIN]);
		
		fullPrice.setText(priceAndSeatInfo[Bus.INDEX_FULL_PRICE]);
		halfPrice.setText(priceAndSeatInfo[Bus.INDEX_HALF_PRICE]);
		
		updateTotalPrice();
	}
	
	/**
	 * Switches the seat class code that getSeatInfo and the remaining-seat check depend on, shows
	 * that class's raw fields, then recomputes the totals.
	 */
	public void showNormalPrice(View view) {
		currentSeatType = NORMAL;
		selectedBus.SeatType = "01";
		restSeat.setText(selectedBus.seatRemain);
		fullPrice.setText(selectedBus.fullPrice);
		halfPrice.setText(selectedBus.halfPrice);
		updateTotalPrice();
	}
	
	/**
	 * Same as showNormalPrice, for the bed class with code "02".
	 */
	public void showBedPrice(View view) {
		currentSeatType = BED;
		selectedBus.SeatType = "02";
		restSeat.setText(selectedBus.bedRemain);
		fullPrice.setText(selectedBus.bedFullPrice);
		halfPrice.setText(selectedBus.bedHalfPrice);
		updateTotalPrice();
	}
	
	/**
	 * Same as showNormalPrice, for the additional class with code "03".
	 */
	public void showAdditionPrice(View view) {
		currentSeatType = ADDTIONAL;
		selectedBus.SeatType = "03";
		restSeat.setText(selectedBus.additionalRemain);
		fullPrice.setText(selectedBus.additionalFullPrice);
		halfPrice.setText(selectedBus.additionalHalfPrice);
		updateTotalPrice();
	}

}
