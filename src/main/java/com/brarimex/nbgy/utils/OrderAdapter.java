/*
 * Feeds a list view from a list of orders that the caller owns. Each row is inflated from
 * order_list_row once and reused after that, and its four text fields are filled from the order at
 * that position. AddItem only appends to the shared list, so a new order shows once the list view
 * asks the adapter again.
 */
package com.brarimex.nbgy.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarimex.nbgy.R;
import com.brarimex.nbgy.models.Order;

import java.util.List;

/**
 * One row per order: number (without the six-digit password), route, departure time and status.
 */
public class OrderAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * The caller's list is kept by reference, not copied, so the caller's later changes show up in
	 * getCount and getView.
	 */
	private List<Order> orders;

	public OrderAdapter(Context context, List<Order> orders) {
		this.inflater = LayoutInflater.from(context);
		this.orders = orders;
	}

	public void AddItem(Order order) {
		orders.add(order);
	}

	@Override
	public int getCount() {
		return orders.size();
	}

	@Override
	public Object getItem(int position) {
		return orders.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id stays tied to an order only while the list
		// keeps its order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row from the list view is reused as it is; only a missing one is inflated,
		// with false so the parent does not attach it yet.
		if (convertView == null)
			convertView = inflater.inflate(R.layout.order_list_row, parent, false);
		Order order = orders.get(position);
		// An ID of six characters or fewer is shown as stored; only a longer one goes through
		// getOrderid.
		String number = order.orderID.length() > 6 ? order.getOrderid() : order.orderID;
		((TextView) convertView.findViewById(R.id.order_id)).setText("订单号：" + number);
		((TextView) convertView.findViewById(R.id.order_status)).setText(order.getOrderStatus());
		((TextView) convertView.findViewById(R.id.order_route)).setText(order.getStartName() + " → " + order.getEndName());
		((TextView) convertView.findViewById(R.id.order_date)).setText("发车时间：" + order.getBusTime());
		return convertView;
	}
}
