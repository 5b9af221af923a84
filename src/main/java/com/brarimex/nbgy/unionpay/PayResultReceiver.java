package com.brarimex.nbgy.unionpay;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver for payment result broadcasts; the payment control answers through the activity result.
 */
public class PayResultReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
