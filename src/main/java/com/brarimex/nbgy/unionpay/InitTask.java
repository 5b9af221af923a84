/*
 * Runs a payment order request off the main thread. doInBackground takes the Order, the amount as
 * decimal text, and an optional map of extra fields. It lays the fields out in a fixed order,
 * signs their plain name=value text with MD5 over that text plus the merchant key, and posts the
 * url-encoded form. onPostExecute, on the main thread, parses the reply and then either opens the
 * payment control for a result or shows an error on the calling BaseActivity.
 */
package com.brarimex.nbgy.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.format.DateFormat;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.models.Order;
import com.brarimex.nbgy.unionpay.utils.UmdpConfig;
import com.brarimex.nbgy.unionpay.utils.UmdpHttpUtil;
import com.brarimex.nbgy.utils.MD5Utils;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sends the signed trade request (order, amount, bank params) to the gateway, then starts the
 * payment control with the gateway's trade number for a result.
 */
public class InitTask extends AsyncTask<Object, Void, String> {
	/**
	 * The calling activity receives this request code in onActivityResult when the payment control
	 * finishes.
	 */
	public static final int REQUEST_CODE_PAY = 10;
	private Activity activity;

	public InitTask(Activity activity) {
		this.activity = activity;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected String doInBackground(Object... params) {
		try {
			Order order = (Order) params[0];
			// Converts the amount to hundredths with rounding, so " 12.5 " becomes 1250.
			// Non-numeric text throws, and the task then returns null.
			long fen = Math.round(Double.parseDouble(((String) params[1]).trim()) * 100);
			// LinkedHashMap keeps insertion order, which fixes the order of the fields in both the
			// signed text and the request body.
			Map<String, String> fields = new LinkedHashMap<String, String>();
			fields.put("version", UmdpConfig.VERSION);
			fields.put("charset", UmdpConfig.CHARSET);
			fields.put("transType", "01");
			fields.put("merId", UmdpConfig.MER_ID);
			fields.put("orderNumber", order.getOrderid());
			fields.put("orderAmount", String.valueOf(fen));
			fields.put("orderCurrency", UmdpConfig.CURRENCY);
			fields.put("orderTime", DateFormat.format("yyyyMMddkkmmss", System.currentTimeMillis()).toString());
			// Extra fields from params[2] go after the base ones. A key that is already present
			// keeps its place but takes the new value.
			if (params[2] != null)
				fields.putAll((Map<String, String>) params[2]);
			StringBuilder signed = new StringBuilder();
			StringBuilder nvp = new StringBuilder();
			for (Map.Entry<String, String> e : fields.entrySet()) {
				// There is no separator before the first pair. Both builders get the same keys in
				// the same order; only the values in nvp are url-encoded.
				String sep = signed.length() > 0 ? "&" : "";
				signed.append(sep).append(e.getKey()).append('=').append(e.getValue());
				nvp.append(sep).append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
			// The merchant key follows the last value with no separator, and the signature covers
			// the raw values, not the encoded ones.
			String signature = new MD5Utils(signed + UmdpConfig.MER_KEY).getSign();
			// signMethod and signature are appended after the signed fields and are not part of
			// the signed text.
			nvp.append("&signMethod=MD5&signature=").append(signature);
			return UmdpHttpUtil.post(UmdpConfig.TRADE_URL, nvp.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		String respCode = "", tn = "", respMsg = "";
		if (result != null) {
			// The reply is read as '&'-separated pairs. The limit of 2 keeps any '=' inside a
			// value, pairs without '=' are skipped, a repeated name keeps its last value, and
			// values are used without url decoding. For example, "respCode=00&tn=ab=1" gives
			// respCode 00 and tn ab=1.
			for (String pair : result.trim().split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length < 2)
					continue;
				if ("respCode".equals(kv[0]))
					respCode = kv[1];
				else if ("tn".equals(kv[0]))
					tn = kv[1];
				else if ("respMsg".equals(kv[0]))
					respMsg = kv[1];
			}
		}
		// Success needs both a "00" code and a non-empty trade number; any other reply takes the
		// error branch.
		if ("00".equals(respCode) && !"".equals(tn)) {
			Intent intent = new Intent(activity, com.unionpay.PayControlActivity.class);
			intent.putExtra("tn", tn);
			activity.startActivityForResult(intent, REQUEST_CODE_PAY);
		} else if (activity instanceof BaseActivity) {
			BaseActivity base = (BaseActivity) activity;
			base.dialog.dismiss();
			base.printDialog(result == null ? "无法连接支付网关" : "支付下单失败：" + respMsg, activity);
		}
	}
}
