/*
 * Shows an order's ID and total price taken from the intent, fetches the refund fee for that
 * order, and submits the refund when the button is pressed. Both requests share loader id 0. The
 * activity itself handles the fee lookup, and the inner ReturnOrder callback takes over that id
 * for the refund, sending the fetched fee as orderCharge. A successful refund updates the locally
 * stored order's status and closes the screen.
 */
package com.brarimex.nbgy.tab;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.loader.GetReturnFeeLoader;
import com.brarimex.nbgy.loader.GetReturnOrderLoader;
import com.brarimex.nbgy.utils.SqliteHelper;
import com.brarimex.nbgy.utils.Static;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OrderReturnActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Object> {

	String orderID = "";
	String orderPassword = "";
	String totalPrice = "";
	/**
	 * Stays "" until the fee loader delivers a non-null result. The click handler uses this to
	 * decide whether to refund or to fetch the fee again.
	 */
	String feePrice = "";
	private TextView textViewOrderID;
	private TextView textViewTotalPrice;
	private TextView textViewFee;
	private Button buttonReturn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleContentView(R.layout.order_return_activity, "退单详情");
		// The three extras are read once here and reused by both loaders. orderID and
		// orderPassword also form the local database key after a refund.
		orderID = getIntent().getStringExtra("orderID");
		orderPassword = getIntent().getStringExtra("orderPassword");
		totalPrice = getIntent().getStringExtra("totalPrice");
		textViewOrderID = (TextView)findViewById(R.id.textViewOrderID);
		textViewTotalPrice = (TextView)findViewById(R.id.textViewTotalPrice);
		textViewFee = (TextView)findViewById(R.id.textViewFee);
		buttonReturn = (Button)findViewById(R.id.buttonReturn);
		
		
		textViewOrderID.setText(orderID);
		textViewTotalPrice.setText(totalPrice+"元");
		
		buttonReturn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This reuses loader id 0, so restartLoader replaces the fee loader with
				// ReturnOrder. The fee is sent from feePrice, which stays "" until the fee load
				// has delivered; until then the fee is asked for again instead.
				if ("".equals(feePrice)) {
					getSupportLoaderManager().restartLoader(0, null, OrderReturnActivity.this);
					return;
				}
				getSupportLoaderManager().restartLoader(0, null,new ReturnOrder());
				
			}
		});
		
		// Starts the fee lookup as soon as the views exist. restartLoader discards any earlier
		// loader with id 0, so a fresh fee is always requested.
		getSupportLoaderManager().restartLoader(0, null, this);
		
	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		// The dialog shown here is dismissed in onLoadFinished on both the failure branch and the
		// success branch.
		this.dialog.show();
    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    	nameValuePairs.add(new BasicNameValuePair("orderID", orderID));
		return new GetReturnFeeLoader(this, NBPingYiApplication.GET_RETURN_FEE, nameValuePairs);
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		this.dialog.dismiss();
				if(data == null){
					printDialog("网络故障", this);
				}else{
					// A non-null result is assumed to be a String. If the server returns "",
					// feePrice stays empty and the next click fetches the fee again instead of
					// refunding.
					feePrice = (String)data;
					textViewFee.setText(feePrice+"元");
				}
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {
	}
	
	/**
	 * Callbacks for the refund request. A new instance is passed on each click, and restartLoader
	 * builds a new GetReturnOrderLoader with the current field values.
	 */
	class ReturnOrder implements LoaderManager.LoaderCallbacks<Object>{

		@Override
		public Loader<Object> onCreateLoader(int id, Bundle args) {
			dialog.show();
	    	List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	    	nameValuePairs.add(new BasicNameValuePair("orderID", orderID));
	    	nameValuePairs.add(new BasicNameValuePair("orderPassword", orderPassword));
	    	// The two timestamps come from separate Static.getNow() calls, so they can differ if
	    	// the clock moves on between them.
	    	String refundOrderTime = Static.getNow();
	    	nameValuePairs.add(new BasicNameValuePair("refundOrderTime", refundOrderTime));
	    	String refundPayTime = Static.getNow();
	    	nameValuePairs.add(new BasicNameValuePair("refundPayTime", refundPayTime));
	    	// ticketAmount is the total from the intent, and orderCharge is the fee fetched
	    	// earlier. The remaining amounts are always sent as "0".
	    	nameValuePairs.add(new BasicNameValuePair("ticketAmount", totalPrice));
	    	nameValuePairs.add(new BasicNameValuePair("orderCharge", feePrice));
	    	nameValuePairs.add(new BasicNameValuePair("chargeAmount", "0"));
	    	nameValuePairs.add(new BasicNameValuePair("insAmount", "0"));
	    	nameValuePairs.add(new BasicNameValuePair("expressAmount", "0"));
			return new GetReturnOrderLoader(OrderReturnActivity.this, NBPingYiApplication.GET_RETURNORDER2, nameValuePairs);
		}

		@Override
		public void onLoadFinished(Loader<Object> loader, Object data) {
			dialog.dismiss();
			if(data == null){
				printDialog("网络故障", OrderReturnActivity.this);
			}else{
				String result = (String)data;
				
				// 返回空串表示退单成功
				if(!"".equals(result)){
					// Any non-empty response counts as a failure, and its text is not shown to the
					// user.
					printToast("退单失败");
				}else{
					printToast("退单成功");
					// The local record is found by orderID concatenated with orderPassword. For
					// example, "123" and "abc" give the key "123abc".
					SqliteHelper.getSqliteaHelper().updateOrder(orderID + orderPassword, Static.OrderStatusString("12"), OrderReturnActivity.this);
					finish();
				}
			}
		}

		@Override
		public void onLoaderReset(Loader<Object> loader) {
		}
		
	}
}
