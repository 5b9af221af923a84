/*
 * Lets the user recover orders by ID card and phone number. A tap on the query button restarts the
 * loader, and the loader's creation shows the wait dialog and posts both trimmed fields. The
 * finished reply becomes Order objects, and a matching locally cached order is used in place of a
 * bare one. Each order is listed by its number. The orders list and the numbers list are filled in
 * step, so a row's position picks its Order for the detail screen.
 */
package com.brarimex.nbgy.tab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.loader.GetQueryOrderLoader;
import com.brarimex.nbgy.models.Order;
import com.brarimex.nbgy.utils.SqliteHelper;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Finds the orders bought with an ID card and phone number. The reply's body holds the full order
 * IDs (order number followed by the six-digit password), separated by commas.
 */
public class FindBackOrderActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<Object> {

	private EditText idCardEdit;
	private EditText telEdit;
	/**
	 * Cleared and refilled on each reply, always together with orderNumbers; onLoaderReset leaves
	 * it as it is.
	 */
	private List<Order> orders = new ArrayList<Order>();
	private List<String> orderNumbers = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleContentView(R.layout.find_back_order, "找回订单");
		idCardEdit = (EditText) findViewById(R.id.find_idcard);
		telEdit = (EditText) findViewById(R.id.find_telphone);
		// The adapter is backed by orderNumbers itself, so refilling that list and calling
		// notifyDataSetChanged updates the rows.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, orderNumbers);
		ListView listView = (ListView) findViewById(R.id.find_order_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(FindBackOrderActivity.this, OrderDetailActivity.class);
				// The position indexes orders directly, because onLoadFinished adds to both lists
				// in the same step.
				intent.putExtra("order", orders.get(position));
				startActivity(intent);
			}
		});
	}

	public void queryOrder(View view) {
		// Both fields must be non-blank after trimming; otherwise a toast asks for them and no
		// request is sent.
		if ("".equals(idCardEdit.getText().toString().trim())
				|| "".equals(telEdit.getText().toString().trim())) {
			printToast("请输入购票时的身份证号和手机号");
			return;
		}
		// restartLoader drops any earlier loader with id 0 and calls onCreateLoader again, so each
		// tap sends the fields' current texts instead of reusing an old result.
		getSupportLoaderManager().restartLoader(0, null, this);
	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		// The dialog is shown here because onCreateLoader runs on every restart; onLoadFinished
		// dismisses it.
		dialog.show();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("idCard", idCardEdit.getText().toString().trim()));
		nameValuePairs.add(new BasicNameValuePair("mobile", telEdit.getText().toString().trim()));
		return new GetQueryOrderLoader(this, NBPingYiApplication.GET_QUERY_ORDER2, nameValuePairs);
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		dialog.dismiss();
		// A null result is reported as a network failure, and the list keeps showing the previous
		// results.
		if (data == null) {
			printDialog("网络故障", this);
			return;
		}
		orders.clear();
		orderNumbers.clear();
		// A locally kept order gives the detail screen its bus and station texts.
		List<Order> localOrders = SqliteHelper.getSqliteaHelper().get_cache_order(this, true, "");
		// The reply is cast to String and split on commas. For example, "A001123456, B7," keeps
		// only A001123456, since B7 and the empty piece are too short.
		for (String orderID : ((String) data).split(",")) {
			orderID = orderID.trim();
			// Shorter IDs cannot carry the six-digit password the detail screen splits off.
			if (orderID.length() <= 6)
				continue;
			Order order = new Order();
			order.setOrderID(orderID);
			// These placeholders give the detail screen empty texts rather than nulls when no
			// local copy matches.
			order.busID = order.busTime = order.startName = "";
			order.endName = order.busPrice = order.buyTime = "";
			// Each local order with the same full ID replaces the new one; if several match, the
			// last one wins.
			for (Order localOrder : localOrders) {
				if (orderID.equals(localOrder.orderID))
					order = localOrder;
			}
			orders.add(order);
			orderNumbers.add(order.getOrderid());
		}
		adapter.notifyDataSetChanged();
		// This toast also shows when the reply held only empty or short IDs.
		if (orders.isEmpty())
			printToast("未找到订单");
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {
	}
}
