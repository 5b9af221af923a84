/*
 * Shows the details of one bus from the intent extras: stations, departure time, route, number,
 * type, vehicle and three fare groups with their remaining seats. Fare rows with nothing to sell
 * are hidden. selectBus passes the same stations, date and bus on to the real-name ticket screen.
 */
package com.brarimex.nbgy.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.models.Bus;
import com.brarimex.nbgy.models.EndStation;
import com.brarimex.nbgy.models.SellStation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class BusDetailActivity extends BaseActivity {

	/**
	 * Read once from the intent in onCreate; selectBus forwards them unchanged.
	 */
	Bus selectedBus;
	Calendar busDateCalender;
	SellStation sellStation;
	EndStation endStation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleContentView(R.layout.bus_detail, "班次详情");
		
		
		selectedBus = (Bus) getIntent().getSerializableExtra("bus");
		busDateCalender = (Calendar) getIntent().getSerializableExtra(
				"busDateCalender");
		sellStation = (SellStation) getIntent().getSerializableExtra(
				"start_station");
		endStation = (EndStation) getIntent().getSerializableExtra("endStation");

		((TextView) findViewById(R.id.start_station))
				.setText(selectedBus.startStationName);
		((TextView) findViewById(R.id.end_station))
				.setText(selectedBus.endStationName);

		// Parses the bus time, e.g. "2014-03-05 08:30:00", which is shown as "2014年3月05日 8:30". If
		// parsing fails, date keeps the current time and that is shown instead.
		SimpleDateFormat dFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		try {
			date = dFormat.parse(selectedBus.time);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		dFormat = new SimpleDateFormat("yyyy年M月dd日 H:mm");

		((TextView) findViewById(R.id.time)).setText(dFormat.format(date));
		((TextView) findViewById(R.id.bus_road)).setText(selectedBus.routerName);
		((TextView) findViewById(R.id.bus_number)).setText(selectedBus.id);
		((TextView) findViewById(R.id.bus_type)).setText(selectedBus.typeName);
		((TextView) findViewById(R.id.bus_vehicle_model)).setText(selectedBus.vehicleModel);
		((TextView) findViewById(R.id.can_take_children_count)).setText(selectedBus.CanChildrenQuantity);
		
		((TextView) findViewById(R.id.full_price)).setText(selectedBus.fullPrice);
		((TextView) findViewById(R.id.half_price)).setText(selectedBus.halfPrice);
		((TextView) findViewById(R.id.rest_seat))
				.setText(selectedBus.seatRemain);

		((TextView) findViewById(R.id.vip_full_price))
				.setText(selectedBus.bedFullPrice);
		((TextView) findViewById(R.id.vip_half_price))
				.setText(selectedBus.bedHalfPrice);
		((TextView) findViewById(R.id.vip_rest_seat))
				.setText(selectedBus.bedRemain);

		((TextView) findViewById(R.id.additional_full_price))
				.setText(selectedBus.additionalFullPrice);
		((TextView) findViewById(R.id.additional_half_price))
				.setText(selectedBus.additionalHalfPrice);
		((TextView) findViewById(R.id.additional_rest_seat))
				.setText(selectedBus.additionalRemain);

		// For kind "1", the bed and additional groups are hidden and the remaining-seat field
		// shows "流水" in place of a count.
		if (selectedBus.kind.equals("1")) {
			findViewById(R.id.vip_full_price).setVisibility(View.GONE);
			findViewById(R.id.vip_half_price).setVisibility(View.GONE);
			findViewById(R.id.vip_rest_seat).setVisibility(View.GONE);
			findViewById(R.id.bed_label).setVisibility(View.GONE);

			findViewById(R.id.additional_full_price).setVisibility(View.GONE);
			findViewById(R.id.additional_half_price).setVisibility(View.GONE);
			findViewById(R.id.additional_rest_seat).setVisibility(View.GONE);
			findViewById(R.id.additional_label).setVisibility(View.GONE);

			((TextView) findViewById(R.id.rest_seat)).setText("流水");
		} else {
			// Otherwise each of the three fare groups is hidden when its full price is zero or
			// less or its remaining count is exactly "0". Double.parseDouble throws on a
			// non-numeric or null price, so all three price fields must hold numbers.
			if (Double.parseDouble(selectedBus.fullPrice) <= 0 || selectedBus.seatRemain.equals("0") ) {
				
				findViewById(R.id.full_price).setVisibility(View.GONE);
				findViewById(R.id.half_price).setVisibility(View.GONE);
				findViewById(R.id.rest_seat).setVisibility(View.GONE);
				findViewById(R.id.normal_label).setVisibility(View.GONE);
			}
			
			if (Double.parseDouble(selectedBus.bedFullPrice) <= 0 || selectedBus.bedRemain.equals("0") ) {
				findViewById(R.id.vip_full_price).setVisibility(View.GONE);
				findViewById(R.id.vip_half_price).setVisibility(View.GONE);
				findViewById(R.id.vip_rest_seat).setVisibility(View.GONE);
				findViewById(R.id.bed_label).setVisibility(View.GONE);
			}
			
			if (Double.parseDouble(selectedBus.additionalFullPrice) <= 0 || selectedBus.additionalRemain.equals("0") ) {
				findViewById(R.id.additional_full_price).setVisibility(View.GONE);
				findViewById(R.id.additional_half_price).setVisibility(View.GONE);
				findViewById(R.id.additional_rest_seat).setVisibility(View.GONE);
				findViewById(R.id.additional_label).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Opens BusTicketDetailRealNameActivity with the same stations, date and bus this screen received.
	 */
	public void selectBus(View view) {
		// Taking a single View parameter lets a layout onClick attribute call this method
		// directly.
		Intent intent = getIntentToBusDetailActivity(this,
				BusTicketDetailRealNameActivity.class, sellStation, endStation,
				busDateCalender, selectedBus);
		
		startActivity(intent);
	}
}
