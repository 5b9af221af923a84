/*
 * Collects the passengers for one chosen bus trip, shows the fare total, and checks ticket and
 * daily-order limits before handing an order to BusActivity. The trip (Bus, date Calendar, start
 * and end stations) arrives as intent extras and is passed on unchanged. Passengers live in the
 * shared list Static.ContactUsers, which the inner adapter holds by reference, so the contact
 * picker, the row delete button and TotalPrice all read or change the same list. The order button
 * runs local checks first. If unpaid orders exist, it refreshes their status one loader round at a
 * time, and only after that does it apply TotalOrder and goMakeOrder.
 */
package com.brarimex.nbgy.tab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.loader.GetOrderStatusLoader;
import com.brarimex.nbgy.models.Bus;
import com.brarimex.nbgy.models.ContactUser;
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

public class BusTicketDetailRealNameActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<Object> {

	private Bus selectedBus;
	private EndStation endStation; 
	private Calendar busDateCalender;
	private SellStation sellStation; 
	private TextView busNumber; 
	private TextView restSeat; 
	private TextView amoutTakeChildren; 
	private Button buttonMakeOrder;
	private ListView listViewUser; 
	private TextView textViewFullPrice;
	private TextView textViewHalfPrice; 
	/**
	 * Unpaid orders read from the local store when the order button is pressed; the loader
	 * callbacks walk this list using count as the index.
	 */
	private List<Order> ordernopays;
	private TextView total;
	/**
	 * Index into ordernopays of the order whose status is being fetched; it is reset to 0 before
	 * each status run and advanced in onLoadFinished. The local count in the click handler and in
	 * goMakeOrder shadows it.
	 */
	private int count = 0;
	private SelectContactUserAdapter SelectUserAdapter;
	LinearLayout selectContactLayOut;
	/**
	 * Request code for the contact picker, matched again in onActivityResult.
	 */
	int selectUser = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleContentView(R.layout.bus_ticket_detail_realname_activity,
				"请输入购票信息");
		   
		this.selectedBus = (Bus) getIntent().getSerializableExtra("bus");
		this.busDateCalender = (Calendar) getIntent().getSerializableExtra(
				"busDateCalender");
		this.sellStation = (SellStation) getIntent().getSerializableExtra(
				"start_station"); 
		this.endStation = (EndStation) getIntent().getSerializableExtra(
				"endStation"); 

		selectContactLayOut = (LinearLayout) findViewById(R.id.linearlayout_busticketdetail);
		this.busNumber = (TextView) findViewById(R.id.busNumber);
		this.restSeat = (TextView) findViewById(R.id.restSeat);
		amoutTakeChildren = (TextView) findViewById(R.id.amoutTakeChildren);
		this.buttonMakeOrder = (Button) findViewById(R.id.makeOrderBtn);
		this.listViewUser = (ListView) findViewById(R.id.listViewUser);
		this.textViewFullPrice = (TextView) findViewById(R.id.textViewFullPrice);
		this.textViewHalfPrice = (TextView) findViewById(R.id.textViewHalfPrice);
		// Seat info is an array indexed by Bus constants; TotalPrice and goMakeOrder later parse
		// these strings with Double.valueOf, so they must hold plain numbers.
		textViewHalfPrice.setText(selectedBus.getSeatInfo()[Bus.INDEX_HALF_PRICE]);
		textViewFullPrice.setText(selectedBus.getSeatInfo()[Bus.INDEX_FULL_PRICE]);
		total = (TextView) findViewById(R.id.total);
		String amoutchild = "可带免票儿童"
				+ selectedBus.CanChildrenQuantity + "位";
		// A negative allowance is shown as text without a count. parseInt throws
		// NumberFormatException if the field is not an integer, which would abort onCreate.
		if (Integer.parseInt(selectedBus.CanChildrenQuantity) < 0) {
			amoutchild = "可免票携带儿童";
		} 
		amoutTakeChildren.setText(amoutchild);
		busNumber.setText(selectedBus.id + "次车");
		restSeat.setText(this.selectedBus.getSeatInfo()[Bus.INDEX_SEAT_REMAIN]);
		 
		// Passengers kept from an earlier visit are shown at once; with an empty list the adapter
		// stays null until the picker returns.
		if (Static.ContactUsers.size() > 0) {
			SelectUserAdapter = new SelectContactUserAdapter(
					Static.ContactUsers, this);
			listViewUser.setAdapter(SelectUserAdapter);
			this.TotalPrice();
		}
		selectContactLayOut.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BusTicketDetailRealNameActivity.this,
						ContactUserListActivity.class);
				startActivityForResult(intent, selectUser);
			}
		});

		buttonMakeOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A null adapter means no passenger was ever picked; goMakeOrder depends on this
				// check because it reads the adapter without a null test.
				if (SelectUserAdapter == null) {
					printToast("请选择乘客信息");
					return;
				} else {
					if (SelectUserAdapter.ContactUsers.size() == 0) {
						printToast("请选择乘客信息");
						return;
					}
				}

				// fullcount ends up as the number of all passengers, not only those without a half
				// fare.
				int halfcount = 0, childcount = 0, fullcount = 0;
				for (int i = 0; i < SelectUserAdapter.getCount(); i++) {
					fullcount++;
					ContactUser contactUser = SelectUserAdapter.getItem(i);
					if (contactUser.IsHalf) {
						halfcount++;
					}
					if (contactUser.IsChildren) {
						childcount++;
					}
				}
				// Half and child limits are enforced only when the bus value is positive; zero or
				// a negative value skips the check.
				if (Integer.parseInt(selectedBus.CanHalfQuantity) > 0) {
					if (halfcount > Integer.parseInt(selectedBus.CanHalfQuantity)) {
						printToast("半票数不能超过" + selectedBus.CanHalfQuantity + "张");
						return;
					}
				}
				if (Integer.parseInt(selectedBus.CanChildrenQuantity) > 0) {
					if (childcount > Integer.parseInt(selectedBus.CanChildrenQuantity)) {
						printToast("携童数不能超过" + selectedBus.CanChildrenQuantity
								+ "张");
						return;
					}
				}
				// Seats requested are passengers plus half-fare passengers, e.g. 3 passengers with
				// 1 half fare gives 4; goMakeOrder uses the same sum.
				int count = fullcount + halfcount;
				// Remaining seats are compared only when kind is "0", and the counter is picked by
				// seat type code; any other code passes unchecked.
				if ("0".equals(selectedBus.kind)) {
					if (selectedBus.SeatType.equals("01")) {
						if (count > Integer.parseInt(selectedBus.seatRemain)) {
							printToast("购票数不能大于余票数");
							return;
						}
					} else if (selectedBus.SeatType.equals("02")) {
						if (count > Integer.parseInt(selectedBus.bedRemain)) {
							printToast("购票数不能大于余票数");
							return; 
						}
					} else if (selectedBus.SeatType.equals("03")) {
						if (count > Integer
								.parseInt(selectedBus.additionalRemain)) {
							printToast("购票数不能大于余票数");
							return;
						}
					}
				}

				Orders orders = new Orders(BusTicketDetailRealNameActivity.this);
				ordernopays = orders.getOrdersNoPay();
				// Restart the status walk at the first unpaid order.
				BusTicketDetailRealNameActivity.this.count = 0;
				// 有未支付订单
				if (ordernopays.size() > 0) {
					// The status lookup runs asynchronously, so TotalOrder and goMakeOrder run
					// from onLoadFinished after the last order rather than here.
					getSupportLoaderManager().restartLoader(0, null,
							BusTicketDetailRealNameActivity.this);
				} else if (TotalOrder()) {
					goMakeOrder();
				}
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Any exception here is logged and swallowed, so a failed rebind leaves the old list and
		// total on screen.
		try {
			// Rebinding to Static.ContactUsers lets the picker replace the list object itself, not
			// just its contents.
			if (requestCode == selectUser && resultCode == RESULT_OK) {

				if (SelectUserAdapter == null) {

					SelectUserAdapter = new SelectContactUserAdapter(
							Static.ContactUsers, this);

					listViewUser.setAdapter(SelectUserAdapter);
				} else {
					SelectUserAdapter.setContactUsers(Static.ContactUsers);
					SelectUserAdapter.notifyDataSetChanged();
				}
				this.TotalPrice();

			}
		} catch (Exception ex) {
			Log.i("info", ex.getMessage());
			ex.printStackTrace();
		}

	}
 
	/**
	 * Total = full price × every passenger + half price × half-fare passengers. With full 20, half
	 * 10, 3 passengers and 1 half fare, that is 60 + 10 = 70.00. It reads the shared list
	 * directly, so it matches the adapter only while both point at the same list.
	 */
	private void TotalPrice() {
		if (Static.ContactUsers.size() > 0) {
			int halfcount = 0;
			for (int i = 0; i < Static.ContactUsers.size(); i++) {
				if (Static.ContactUsers.get(i).IsHalf)
					halfcount++;

			}
			double totalAmount = Double.valueOf(selectedBus.getSeatInfo()[Bus.INDEX_FULL_PRICE])
					* Static.ContactUsers.size()
					+ Double.valueOf(selectedBus.getSeatInfo()[Bus.INDEX_HALF_PRICE]) * halfcount;

			// Two decimals; the formatted text is also passed to BusActivity as mTotal.
			DecimalFormat df = new DecimalFormat("0.00");

			total.setText(df.format(totalAmount));
		} else {
			total.setText("0.00");
		}
	}

	/**
	 * Row adapter over a passenger list held by reference; removals and IsHalf or IsChildren edits
	 * made through row controls change that list itself.
	 */
	class SelectContactUserAdapter extends BaseAdapter {
		Context mContext;
		List<ContactUser> ContactUsers = null;

		public SelectContactUserAdapter(List<ContactUser> ContactUsers,
				Context mContext) {
			this.mContext = mContext;
			this.ContactUsers = ContactUsers;

		}

		@Override
		public int getCount() {
			return this.ContactUsers.size();
		}

		@Override
		public ContactUser getItem(int position) {

			return this.ContactUsers.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		/**
		 * @param ContactUsers
		 *            the ContactUsers to set
		 */
		public void setContactUsers(List<ContactUser> ContactUsers) {
			this.ContactUsers = ContactUsers;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ContactUser user = this.ContactUsers.get(position);
			// A recycled row keeps its old listeners until they are replaced below, so each bind
			// resets every control's tag and listener.
			if (convertView == null) {

				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.buy_user_row, null);

			}
			ImageButton buttondel = (ImageButton) convertView
					.findViewById(R.id.imageButtondel);
			TextView textViewName = (TextView) convertView
					.findViewById(R.id.textViewName);
			CheckBox checkBoxHalf = (CheckBox) convertView
					.findViewById(R.id.checkBoxHalf);
			// The tag carries the row position to the click handler; after a removal,
			// notifyDataSetChanged rebinds the rows so the tags match the shortened list.
			buttondel.setTag(position);
			buttondel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int p = Integer.valueOf(v.getTag().toString());

					// Removes from the shared list, so Static.ContactUsers and the recomputed
					// total shrink together.
					ContactUsers.remove(p);
					SelectUserAdapter.notifyDataSetChanged();
					TotalPrice();
				}
			});
			checkBoxHalf.setTag(position);
			CheckBox checkBoxChild = (CheckBox) convertView
					.findViewById(R.id.checkBoxChild);
			checkBoxChild.setTag(position);
			textViewName.setText(user.Name);
			checkBoxHalf.setChecked(user.IsHalf);
			checkBoxChild.setChecked(user.IsChildren);
			// Half fare changes the price, so the total is recomputed. The child flag below does
			// not enter the price and only feeds the counts at order time.
			checkBoxHalf.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CheckBox check = (CheckBox) v;
					int p = Integer.valueOf(check.getTag().toString());
					ContactUser contactUser = ContactUsers.get(p);
					contactUser.IsHalf = check.isChecked();
					TotalPrice();
				}
			});
			checkBoxChild
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							CheckBox check = (CheckBox) buttonView;
							int p = Integer.valueOf(check.getTag().toString());
							ContactUser contactUser = ContactUsers.get(p);
							contactUser.IsChildren = isChecked;
						}
					});

			return convertView;
		}

	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		// Shown once for the whole run of status queries and dismissed in onLoadFinished after the
		// last one.
		if (!dialog.isShowing())
			dialog.show();
		Loader<Object> loader = null;
		// With no unpaid orders this returns a null loader; the click handler only restarts the
		// loader when the list is non-empty.
		if (ordernopays.size() > 0) {
			loader = new GetOrderStatusLoader(
					BusTicketDetailRealNameActivity.this,
					this.app.Get_Order_Status,
					getNameValuePairsForDate(ordernopays.get(count)));
		}

		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {

		if (ordernopays.size() > 0) {
			if (data != null) {
				OrderStatus orderstatus = (OrderStatus) data;
				// An empty status leaves the stored order unchanged. Null data skips the update
				// but still moves on to the next order.
				if (!orderstatus.Status.equals(""))
					SqliteHelper.getSqliteaHelper().updateOrder(
							ordernopays.get(count).getOrderID(),
							Static.OrderStatusString(orderstatus.Status), this);
			}
			// Chains the queries: with 3 unpaid orders, count goes 0, 1, 2, and only the third
			// result falls through to the limit check.
			if (count < ordernopays.size() - 1) {
				count++;
				getSupportLoaderManager().restartLoader(0, null, this);
				return;
			}
		}
		dialog.dismiss();
		boolean ifSucess = this.TotalOrder();
		if (ifSucess)
			this.goMakeOrder();
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {

	}

	private List<NameValuePair> getNameValuePairsForDate(Order order) {
		// 将Post请求的数据封装成NameValuePair对象的形式
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("orderID", order.getOrderid()));
		return nameValuePairs;
	}

	/**
	 * Counts today's cached orders, treating those whose status equals the string for code "8" as
	 * successful and all others as failed, then compares them with the account limits, where "-1"
	 * means unlimited. Returns false after showing a dialog when a limit is exceeded.
	 */
	private boolean TotalOrder() {
		int SucessOrders = 0, FailOrders = 0;
		List<Order> orders = SqliteHelper.getSqliteaHelper().get_cache_order(
				this, true, Static.getToday());
		for (int i = 0; i < orders.size(); i++) {
			if (orders.get(i).getOrderStatus()
					.equals(Static.OrderStatusString("8"))) {
				SucessOrders++;
			} else {
				FailOrders++;
			}
		}

		// 订票总数
		if (!this.app.Account.PersonOrderCountMax.equals("-1")) {
			// Strict comparison: with a limit of 5, five successful orders still pass and six
			// block.
			if (Integer.valueOf(this.app.Account.PersonOrderCountMax) < SucessOrders) {
				this.printDialog(
						"您今天产生的有效订单已超过" + this.app.Account.PersonOrderCountMax
								+ "单，今天不能再下单", this);

				return false;
			}
		}
		// 无效订单
		if (!this.app.Account.PersonOrderCancelMax.equals("-1")) {
			if (Integer.valueOf(this.app.Account.PersonOrderCancelMax) < FailOrders) {
				this.printDialog("你今天产生的无效订单已超过"
						+ this.app.Account.PersonOrderCancelMax + "单，今天不能再下单",
						this);
				return false;
			}
		}
		return true;

	}

	/**
	 * Builds the order request from the adapter's passengers and the bus, then opens BusActivity;
	 * SelectUserAdapter must be non-null here.
	 */
	public void goMakeOrder() {

		int halfcount = 0, childcount = 0, fullcount = 0;
		for (int i = 0; i < SelectUserAdapter.getCount(); i++) {
			fullcount++;
			ContactUser contactUser = SelectUserAdapter.getItem(i);
			if (contactUser.IsHalf) {
				halfcount++;
			}
			if (contactUser.IsChildren) {
				childcount++;
			}
		}
		int count = fullcount + halfcount;
		// "-1" disables the per-order ticket limit; the limit is checked against the
		// passengers-plus-half-fare count computed above.
		if (!this.app.Account.PersonOrderTicketMax.equals("-1")) {
			if (count > Integer.valueOf(this.app.Account.PersonOrderTicketMax)) {
				this.printToast("一次性购票不能超过"
						+ Integer.valueOf(this.app.Account.PersonOrderTicketMax) + "张");
				return;
			}
		}
		MakeOrder makeorder = new MakeOrder();
		makeorder.busdate = this.selectedBus.time;
		makeorder.busid = this.selectedBus.id;
		makeorder.startStationID = this.selectedBus.sellStationID;
		makeorder.endStationgID = this.selectedBus.endStationID;
		makeorder.fullTicketCount = fullcount;
		makeorder.halfTicketCount = halfcount;
		makeorder.childrenCount = childcount;
		makeorder.seatTypeID = selectedBus.SeatType;
		// A price is set only for a ticket kind actually bought; otherwise MakeOrder keeps its
		// default.
		if (makeorder.fullTicketCount > 0)
			makeorder.fullTicketPrice = Double.valueOf(selectedBus.getSeatInfo()[Bus.INDEX_FULL_PRICE]);
		if (makeorder.halfTicketCount > 0)
			makeorder.halfTicketPrice = Double.valueOf(selectedBus.getSeatInfo()[Bus.INDEX_HALF_PRICE]);
		// The counts are copied onto the bus before it is put into the intent, so BusActivity
		// receives them on the bus as well as in makeorder.
		selectedBus.fullTicketCount = makeorder.fullTicketCount;
		selectedBus.halfTicketCount = makeorder.halfTicketCount;
		selectedBus.childrenTicketCount = makeorder.childrenCount;
		Intent intent = new Intent(BusTicketDetailRealNameActivity.this,
				BusActivity.class);
		intent.putExtra("bus", this.selectedBus);
		intent.putExtra("busDateCalender", this.busDateCalender);
		intent.putExtra("endStation", this.endStation);
		intent.putExtra("start_station", this.sellStation);
		selectedBus.fullTicketCount = makeorder.fullTicketCount;
		selectedBus.halfTicketCount = makeorder.halfTicketCount;
		selectedBus.childrenTicketCount = makeorder.childrenCount;
		intent.putExtra("makeorder", makeorder);
		// The displayed total string is passed as is, not recomputed.
		intent.putExtra("mTotal", total.getText().toString());

		startActivity(intent);
	}

}
