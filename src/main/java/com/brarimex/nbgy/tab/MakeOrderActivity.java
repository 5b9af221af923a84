/*
 * Places a bus-ticket order for the MakeOrder passed in the intent. In onCreate the signed request
 * parameters are built once from its fields and stored, then loader 0 is started. That loader
 * posts the parameters to the MAKE_ORDER2 endpoint through MakeOrderLoader. The activity is its
 * own loader callback: onCreateLoader shows the progress dialog, and onLoadFinished dismisses it
 * and either reports an error or marks success. The pay button stays invisible until an order ID
 * arrives.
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
import com.brarimex.nbgy.loader.MakeOrderLoader;
import com.brarimex.nbgy.models.MakeOrder;
import com.brarimex.nbgy.models.Order;
import com.brarimex.nbgy.utils.MD5Utils;
import com.brarimex.nbgy.utils.Static;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MakeOrderActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Object>{

	private MakeOrder makeOrder;
	/**
	 * Holds the order ID from the last finished load, or null when the result was missing.
	 */
	private String orderID;
	private TextView tvmake;
	private Button buttonPay;
	private List<NameValuePair> nameValuePairs;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomTitleContentView(R.layout.make_order);
        tvmake = (TextView)findViewById(R.id.tvmake);
        buttonPay = (Button) this.findViewById(R.id.buttonPay);
        // Hidden so payment cannot start before an order ID exists.
        buttonPay.setVisibility(View.INVISIBLE);
        makeOrder = (MakeOrder) this.getIntent().getSerializableExtra("MakeOrder");
        // Only the part before the first space is the date, e.g. "2015-04-20 12:12" gives
        // "2015-04-20". The parameters must be built before initLoader, since onCreateLoader reads
        // this field.
        this.nameValuePairs = getNameValuePairsForDate(makeOrder.busdate.split(" ")[0]);
        this.getSupportLoaderManager().initLoader(0, null, this);
    }
    
    
    private List<NameValuePair> getNameValuePairsForDate(String mBusData){
    	Static.printLog(mBusData);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// The normalised date is used for both the sent field and the signature, so the two always
		// carry the same form.
		String busDate = formatDataForSignMd5(mBusData);
	 	nameValuePairs.add(new BasicNameValuePair("partnerID",NBPingYiApplication.PARTNER_ID));
    	nameValuePairs.add(new BasicNameValuePair("signType", ""));
    	// unitID and beginStationID are sent empty and seatTypeID is fixed to "01". The signature
    	// string repeats these same constants, so any change must be made in both places.
    	nameValuePairs.add(new BasicNameValuePair("unitID",""));
    	nameValuePairs.add(new BasicNameValuePair("busID",makeOrder.busid));
    	nameValuePairs.add(new BasicNameValuePair("busDate",busDate));
    	nameValuePairs.add(new BasicNameValuePair("endStationID",makeOrder.endStationgID));
    	nameValuePairs.add(new BasicNameValuePair("beginStationID",""));
    	nameValuePairs.add(new BasicNameValuePair("seatTypeID","01"));
    	nameValuePairs.add(new BasicNameValuePair("fullTicketCount",String.valueOf(makeOrder.fullTicketCount)));
    	nameValuePairs.add(new BasicNameValuePair("fullTicketPrice",String.valueOf(makeOrder.fullTicketPrice)));
    	nameValuePairs.add(new BasicNameValuePair("halfTicketCount",String.valueOf(makeOrder.halfTicketCount)));
    	nameValuePairs.add(new BasicNameValuePair("halfTicketPrice",String.valueOf(makeOrder.halfTicketPrice)));
    	// The first six fields are signed as key=value joined by "&". The ticket counts and prices
    	// are appended as a name followed directly by its value, with no "=" or "&", and then the
    	// secret key. For example, it begins
    	// "unitID=&busID=6001&busDate=2015-4-20&beginStationID=&endStationID=...".
    	String beSignedKey = String.format("unitID=%s&busID=%s&busDate=%s&beginStationID=%s&endStationID=%s&seatTypeID=%sfullTicketCount%sfullTicketPrice%shalfTicketCount%shalfTicketPrice%s%s", 
    			"",makeOrder.busid,busDate,"",makeOrder.endStationgID,"01",makeOrder.fullTicketCount,makeOrder.fullTicketPrice,makeOrder.halfTicketCount,makeOrder.halfTicketPrice,NBPingYiApplication.S_KEY);
    	String signKey = new MD5Utils(beSignedKey).getSign();
    	nameValuePairs.add(new BasicNameValuePair("signData", signKey));
    	return nameValuePairs;
    }
    
    /**
     * Strips leading zeros from the month and day of a yyyy-MM-dd date.
     * @param mBusData
     * @return
     */
    private String formatDataForSignMd5(String mBusData){
    	// Expects three dash-separated parts with two-digit month and day, e.g. "2015-04-09"
    	// becomes "2015-4-9" while "2015-12-10" is unchanged.
    	String[] splitData = mBusData.split("-");
    	String year = splitData[0];
    	String month = splitData[1];
    	String day = splitData[2];
        // Only the first character is tested, so a leading zero is removed and the second digit
        // kept.
        if ("0".equals(month.substring(0, 1)))
            month = month.substring(1, 2);

        if ("0".equals(day.substring(0, 1))) {
            day = day.substring(1, 2);
        }
		return year+"-"+month+"-"+day;
    }

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		dialog.show(); 
		// The application object is passed to the loader along with the prepared parameters.
		return new MakeOrderLoader(this, NBPingYiApplication.MAKE_ORDER2, nameValuePairs, app);
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object result) {
		dialog.dismiss();
		// A null result is reported as a network fault; any other result is cast to Order.
		orderID = result == null ? null : ((Order) result).orderID;
		// A missing or empty order ID shows the order's error text and leaves the pay button
		// hidden.
		if (orderID == null || "".equals(orderID)) {
			printDialog(result == null ? "网络故障" : "订单出错：" + ((Order) result).getError(), this);
			return;
		}
		tvmake.setText("订单生成成功");
		buttonPay.setVisibility(View.VISIBLE);
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {
		
	}
    
}
