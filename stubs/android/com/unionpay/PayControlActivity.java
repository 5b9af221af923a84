// Stand-in for the UnionPay payment control (a billing service): answers unpaid (R_FAIL); only test code sets paid.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.brarimex.nbgy.unionpay.utils.UmdpConfig;

public class PayControlActivity extends Activity {

	public static boolean paid = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent data = new Intent();
		data.putExtra("pay_result", paid ? UmdpConfig.R_SUCCESS : UmdpConfig.R_FAIL);
		setResult(RESULT_OK, data);
		finish();
	}
}
