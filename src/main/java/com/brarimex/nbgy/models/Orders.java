/*
 * Reads cached orders through SqliteHelper using the stored Context. getOrders passes true as the
 * second argument and getOrdersNoPay passes false, both with an empty third argument, and each
 * call reads anew.
 */
package com.brarimex.nbgy.models;

import android.content.Context;

import com.brarimex.nbgy.utils.SqliteHelper;

import java.util.List;

public class Orders {
	private List<Order> Orders;
	private Context m_Context;
	public Orders(Context mcontext){
		m_Context = mcontext;
	}
	public List<Order> getOrders() {
		return SqliteHelper.getSqliteaHelper()
				.get_cache_order(m_Context, true, "");
	}

	public List<Order> getOrdersNoPay() {
		return SqliteHelper.getSqliteaHelper()
				.get_cache_order(m_Context, false, "");
	}

}
