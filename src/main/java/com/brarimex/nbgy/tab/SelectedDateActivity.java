/*
 * Offers one list entry per day of the start station's presale window, from the begin date to the
 * end date, each labelled with its day and weekday. The days list and the labels are built in
 * step, so a tapped row's position picks its Calendar. The chosen day is either returned to the
 * caller or used to open the bus list directly.
 */
package com.brarimex.nbgy.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.models.EndStation;
import com.brarimex.nbgy.models.SellStation;
import com.brarimex.nbgy.utils.Static;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Lists the days of the start station's presale window. Started for a result it returns the
 * chosen Calendar under "date"; otherwise it opens the bus list of that day.
 */
public class SelectedDateActivity extends BaseActivity {

	/**
	 * Both stations are read from the starting intent. sellStation must be present, since its
	 * presale dates are read at once.
	 */
	SellStation sellStation;
	EndStation endStation;
	List<Calendar> days = new ArrayList<Calendar>();
	ListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleContentView(R.layout.selected_date, "请选择乘车日期");
		sellStation = (SellStation) getIntent().getSerializableExtra("start_station");
		endStation = (EndStation) getIntent().getSerializableExtra("endStation");

		// Both ends of the presale window are offered, as BusListActivity allows them.
		Calendar day = Static.getCalender(sellStation.PresellBeginDate);
		long endMillis = Static.getCalender(sellStation.PresellEndDate).getTimeInMillis();
		List<String> names = new ArrayList<String>();
		// The loop stops once the running day passes the end's instant, and a begin date after the
		// end date leaves the list empty. When both calendars share a time of day, a begin on the
		// 1st and an end on the 3rd give three entries.
		while (day.getTimeInMillis() <= endMillis) {
			// A clone is stored because the add below advances day in place; storing day itself
			// would leave every entry pointing at one object past the end.
			days.add((Calendar) day.clone());
			names.add(Static.dayForFormatDayAndWeekWithCalendar(day));
			day.add(Calendar.DAY_OF_MONTH, 1);
		}

		listView = (ListView) findViewById(R.id.date_list);
		listView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, names));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectDay(days.get(position));
			}
		});
	}

	/**
	 * getCallingActivity is non-null only when this screen was started for a result, so in that
	 * case the day goes back to the caller instead of opening the bus list.
	 */
	private void selectDay(Calendar calendar) {
		if (getCallingActivity() != null) {
			Intent data = new Intent();
			data.putExtra("date", calendar);
			setResult(RESULT_OK, data);
			finish();
		} else {
			// The inherited helpers build the bus-list intent and its search criteria from the two
			// stations and the day. This screen is not finished, so it stays in the back stack.
			startActivity(getIntentToBusListActivity(this, sellStation, endStation, calendar,
					getBusSearcher(sellStation, endStation, calendar)));
		}
	}
}
