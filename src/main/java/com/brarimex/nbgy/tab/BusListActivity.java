/*
 * Shows the bus runs for one route and travel date as a paged list, using two loaders that share
 * loader id 0. onCreate first starts the total-count request through GetPageCountLoaderCallbacks;
 * when that succeeds, it restarts loader 0 with the activity itself as callbacks to fetch page 1.
 * Scrolling to the end asks for the next page of 10. The day buttons reset the list and repeat the
 * count request. Each fetched Bus gets one display map in dataList and one entry in busData, and
 * the adapter reads both by the same position.
 */
package com.brarimex.nbgy.tab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.loader.GetBusLoader;
import com.brarimex.nbgy.loader.GetBusTotalLoader;
import com.brarimex.nbgy.models.Bus;
import com.brarimex.nbgy.models.BusSearcher;
import com.brarimex.nbgy.models.BusTotal;
import com.brarimex.nbgy.models.EndStation;
import com.brarimex.nbgy.models.SellStation;
import com.brarimex.nbgy.utils.Static;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BusListActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<Object> {

	/**
	 * Shared by reference with the adapter, so it is cleared and filled in place rather than
	 * replaced.
	 */
	ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
	BusListAdapter busListAdpter;
	ListView listView;
	BusSearcher busSearcher;
	SellStation sellStation;
	EndStation endStation;
	Calendar busDateCalender;
	/**
	 * One-based page sent as pageSerial; it is reset to 1 on a day change and incremented by the
	 * scroll listener.
	 */
	private int pageNumber = 1;
	TextView dateAndBusCount;
	TextView preDayLayout, nextDayLayout;
	private static final String PAGE_SIZE = "10";
	RelativeLayout r;
	private List<Bus> busData;
	private BusTotal busTotal;
	private ImageView buttonback;
	private ViewGroup.LayoutParams param;
	
	
	private String simpleDateFormatString;
	
	/**
	 * Lazily supplies the header pattern, which renders month, day and the short weekday name.
	 */
	public String getSimpleDateFormatString() {
		if(simpleDateFormatString == null) {
			simpleDateFormatString = "M月d日（EEE）";
		}
		return simpleDateFormatString;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleContentView(R.layout.bus_list, "请选择班次");
		busSearcher = (BusSearcher) getIntent().getSerializableExtra("busSearcher");
		busListAdpter = new BusListAdapter(this, dataList);
		listView = (ListView) findViewById(R.id.bus_list);
		listView.setAdapter(busListAdpter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Paging stops when nothing is loaded yet or when every run counted by the total
				// request is already shown.
				if (listView.getAdapter().getCount() == 0
						|| listView.getAdapter().getCount() == busTotal.total) {
					return;
				}
				int lastInScreen = firstVisibleItem + visibleItemCount;
				// The dialog check keeps a second page request from starting while one is still
				// loading.
				if (lastInScreen == totalItemCount && !dialog.isShowing()) {
					pageNumber++;
					getSupportLoaderManager().restartLoader(0, null,
							BusListActivity.this);
				}
			}

		});
		busDateCalender = (Calendar) getIntent().getSerializableExtra(
				"busDateCalender");
		sellStation = (SellStation) getIntent().getSerializableExtra(
				"start_station");
		endStation = (EndStation) getIntent().getSerializableExtra("endStation");

		dateAndBusCount = (TextView) findViewById(R.id.date_and_bus_count);
		
		SimpleDateFormat dateFormat = new SimpleDateFormat(getSimpleDateFormatString());
		// dataList is still empty here, so the header first shows a count of 0 until the total
		// arrives.
		dateAndBusCount.setText(dateFormat.format(busDateCalender
				.getTime()) + "共" + busListAdpter.getCount() + "班");
		preDayLayout = (TextView) findViewById(R.id.pervious_day);
		nextDayLayout = (TextView) findViewById(R.id.next_day);
		preDayLayout.setOnClickListener(new ChangeDayOnClickListener(-1));
		nextDayLayout.setOnClickListener(new ChangeDayOnClickListener(1));
		// The run list is fetched only after the total request succeeds, because onScroll and
		// onLoadFinished read busTotal.total.
		getSupportLoaderManager().restartLoader(
				0,
				null,
				new GetPageCountLoaderCallbacks(
						NBPingYiApplication.GET_BUS4));
	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		// The dialog stays up until onLoadFinished, and the scroll listener uses it as a busy
		// flag.
		dialog.show();
		List<NameValuePair> nameValuePairs = getNameValuePairsForDate(PAGE_SIZE, "1");
		return new GetBusLoader(this,
				NBPingYiApplication.GET_BUS4, nameValuePairs);
	}

	/**
	 * Builds the query shared by both requests; only pageSize and returnMode differ, being "0","0"
	 * for the total and "10","1" for a page. The date is sent as yyyy-MM-dd and pageSerial is the
	 * current pageNumber.
	 */
	private List<NameValuePair> getNameValuePairsForDate(String pageSize, String returnMode) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String mBusData = simpleDateFormat.format(busDateCalender.getTime());
		String dID = busSearcher.toStationId;
		nameValuePairs.add(new BasicNameValuePair("unitID", busSearcher.fromStationId));
		nameValuePairs.add(new BasicNameValuePair("busDate", mBusData));
		nameValuePairs.add(new BasicNameValuePair("desStationID", dID));
		nameValuePairs
				.add(new BasicNameValuePair("sellStationID", sellStation.ID));
		nameValuePairs.add(new BasicNameValuePair("timeBegin", ""));
		nameValuePairs.add(new BasicNameValuePair("timeEnd", ""));
		nameValuePairs.add(new BasicNameValuePair("pageSize", pageSize));
		nameValuePairs.add(new BasicNameValuePair("pageSerial", String
				.valueOf(pageNumber)));
		nameValuePairs.add(new BasicNameValuePair("returnMode", returnMode));
		return nameValuePairs;
	}

	public void onLoadFinished(Loader<Object> loader, Object data) {
		dialog.dismiss();

		List<Bus> buss = (List<Bus>) data;
		if (buss == null) {
			printDialog("网络故障", this);
			// The page that failed is asked for again on the next scroll.
			if (pageNumber > 1)
				pageNumber--;
		} else {
			if (buss.size() == 0) {
				printToast("无可售车次信息");
			}
			try {
				// Page 1 replaces the rows, and later pages append to them.
				if (pageNumber == 1) {
					dataList.clear();
				}
				for (Bus mBus : buss) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					// Takes the clock part after the space and trims seconds and a leading zero,
					// e.g. "... 08:30:00" gives "08:30" and then "8:30". A time with no space
					// throws and ends in the catch block.
					String formatTime = mBus.time.split(" ")[1].substring(0, 5);
					if (formatTime.startsWith("0")) {
						formatTime = formatTime.substring(1, 5);
					}
					// Runs of kind "0" depart at the shown time; other kinds are labelled as
					// departing before it.
					if (mBus.kind.equals("0")) {
						map.put("time", formatTime + "发车");
					} else {
						map.put("time", formatTime + "前发车");
					}
					mBus.endStationID = busSearcher.toStationId;
					mBus.endStationName = busSearcher.toStation;
					map.put("start", mBus.routerName);
					map.put("end", mBus.endStationName);
					// 优先普通座 然后是卧铺 最后是加座
					if (Double.valueOf(mBus.fullPrice) > 0
							&& Integer.valueOf(mBus.seatRemain) > 0) {
						map.put("price", mBus.fullPrice);
						map.put("restSeat", mBus.seatRemain);
						// SeatType "01", "02" or "03" records the chosen class on the Bus, and the
						// click listener passes that Bus on.
						mBus.SeatType = "01";
					} else if (Double.valueOf(mBus.bedFullPrice) > 0
							&& Integer.valueOf(mBus.bedRemain) > 0) {
						map.put("price", mBus.bedFullPrice);
						map.put("restSeat", mBus.bedRemain);
						mBus.SeatType = "02";
					} else if (Double.valueOf(mBus.additionalFullPrice) > 0
							&& Integer.valueOf(mBus.additionalRemain) > 0) {
						map.put("price", mBus.additionalFullPrice);
						map.put("restSeat", mBus.additionalRemain);
						mBus.SeatType = "03";
					} else {
						// 如果没有座位优先普通座
						map.put("price", mBus.fullPrice);
						map.put("restSeat", mBus.seatRemain);
						mBus.SeatType = "01";
					}
					map.put("busNumber", mBus.routerId);
					map.put("busType", mBus.vehicleModel);
					map.put("busFee", mBus.typeName);
					map.put("id", mBus.id + "次车   ");
					map.put("sellStationName", mBus.sellStationName);
					map.put("kind", mBus.kind);
					dataList.add(map);
				}
				// busData must grow in step with dataList, because getView looks up the Bus by row
				// position.
				if(pageNumber == 1) { 
					busData = buss;
				} else {
					for (Bus bus : buss) {
						busData.add(bus);
					}
				}
				SimpleDateFormat dateFormat = new SimpleDateFormat(getSimpleDateFormatString());
				// The header uses the server total rather than the number of rows loaded so far.
				dateAndBusCount.setText(dateFormat.format(busDateCalender.getTime()) + "共" + busTotal.total + "班");
				busListAdpter.notifyDataSetChanged();
			} catch (Exception ex) {
				ex.printStackTrace();
				// The rows added before the failing bus keep their buses at the same positions.
				if (pageNumber == 1)
					busData = new ArrayList<Bus>();
				busData.addAll(buss.subList(0, dataList.size() - busData.size()));
				busListAdpter.notifyDataSetChanged();
			}
		}
	}

	public void onLoaderReset(Loader<Object> loader) {
		Static.printLog("data reset");
	}

	class ChangeDayOnClickListener implements View.OnClickListener {
		private int diffDay;

		ChangeDayOnClickListener(int diffDay) {
			this.diffDay = diffDay;
		}

		public void onClick(View v) {
			// Works on a clone so the shown date stays unchanged when the new day falls outside
			// the presale window.
			Calendar calendar = (Calendar) busDateCalender.clone();
			calendar.add(Calendar.DAY_OF_MONTH, diffDay);
			long beginMillis = Static.getCalender(
					sellStation.PresellBeginDate).getTimeInMillis();
			long endMillis = Static.getCalender(sellStation.PresellEndDate)
					.getTimeInMillis();
			// Both presale bounds are inclusive, so a day exactly on the begin or end time is
			// accepted.
			if (calendar.getTimeInMillis() < beginMillis
					|| calendar.getTimeInMillis() > endMillis) {
				Toast.makeText(
						BusListActivity.this,
						Static.dayForFormatDayAndWeekWithCalendar(calendar)
								+ " 不在预售期范围内。", Toast.LENGTH_SHORT).show();
				return;
			}
			listView.setSelectionAfterHeaderView();
			busDateCalender = calendar;
			// Page 1 makes the next onLoadFinished clear and replace the rows instead of
			// appending.
			pageNumber = 1;
			// The rows of the previous day go at once, so none is booked with the new date.
			dataList.clear();
			busListAdpter.notifyDataSetChanged();
			getSupportLoaderManager().restartLoader(
					0,
					null,
					new GetPageCountLoaderCallbacks(
							NBPingYiApplication.GET_BUS4));
		}
	}

	/**
	 * Rows come from dataList, but the click targets come from busData at the same position.
	 */
	class BusListAdapter extends BaseAdapter {

		LayoutInflater inflater;
		ArrayList<HashMap<String, Object>> dataList;

		public BusListAdapter(BusListActivity busListActivity,
				ArrayList<HashMap<String, Object>> dataList) {
			inflater = LayoutInflater.from(busListActivity);
			this.dataList = dataList;
		}

		public int getCount() {
			return dataList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// If busData is shorter than dataList at this position, this get throws.
			final Bus mBus = busData.get(position);
			if (convertView == null) {
				// Recycled rows are reused, so listeners and texts are set again on every call.
				convertView = inflater.inflate(R.layout.bus_list_row_ex, null);
			}
			convertView.findViewById(R.id.selected_bus_row_layout_id)
					.setOnClickListener(
							new ListItemOnClickListener(
									BusTicketDetailRealNameActivity.class, mBus));
			convertView.findViewById(R.id.bus_detail_button)
					.setOnClickListener(
							new ListItemOnClickListener(
									BusDetailActivity.class, mBus));
			HashMap<String, Object> busInfo = dataList.get(position);
			String[] keyList = new String[] { "time", "start", "price",
					"restSeat", "busType", "busFee", "id" };
			int[] idList = new int[] { R.id.bus_time, R.id.busStartStation,
					R.id.busPrice, R.id.restSeat, R.id.busType, R.id.busFee,
					R.id.fcsj };
			for (int i = 0; i < keyList.length; i++) {
				TextView textView = (TextView) convertView
						.findViewById(idList[i]);
				textView.setText((CharSequence) busInfo.get(keyList[i]));

				// The restSeat field is styled after its text is set: fewer than 10 seats show
				// orange and more show green for kind "0". Other kinds show the fixed text "流水"
				// and hide the busDetaiZhang view.
				if (keyList[i] == "restSeat") {
					if ("0".equals(busInfo.get("kind"))) {
						int restSeat = Integer.valueOf((String) busInfo
								.get(keyList[i]));
						Log.d(Static.LOG_NAME, ""+restSeat);
						if (restSeat < 10) {
							textView.setTextColor(BusListActivity.this
									.getResources().getColor(R.color.orange));
						} else {
							textView.setTextColor(BusListActivity.this
									.getResources().getColor(
											R.color.color_list_green));
						}

						convertView.findViewById(R.id.busDetaiZhang)
								.setVisibility(View.VISIBLE);
					} else {
						textView.setText("流水");
						textView.setTextColor(BusListActivity.this
								.getResources().getColor(R.color.orange));
						convertView.findViewById(R.id.busDetaiZhang)
								.setVisibility(View.INVISIBLE);
					}
				}
			}
			return convertView;
		}
	}

	class ListItemOnClickListener implements View.OnClickListener {
		Class mClass;
		Bus mBus;

		public ListItemOnClickListener(Class mClass, Bus mBus) {
			this.mClass = mClass;
			this.mBus = mBus;
		}

		public void onClick(View v) {
			// Only kind "0" runs are blocked when all three seat counts are zero; other kinds
			// always go on to the next screen.
			if ("0".equals(mBus.kind)
					&& Integer.valueOf(mBus.seatRemain) == 0
					&& Integer.valueOf(mBus.bedRemain) == 0
					&& Integer.valueOf(mBus.additionalRemain) == 0) {
				printDialog("座位已售完!", BusListActivity.this);
				return;
			}
			// The intent is built by the inherited helper from the current stations, the shown
			// date and the clicked Bus.
			Intent intent = getIntentToBusDetailActivity(BusListActivity.this,
					mClass, sellStation, endStation, busDateCalender, mBus);
			startActivity(intent);
		}
	}

	class GetPageCountLoaderCallbacks implements
			LoaderManager.LoaderCallbacks<Object> {

		String url;

		GetPageCountLoaderCallbacks(String url) {
			this.url = url;
		}

		public Loader<Object> onCreateLoader(int id, Bundle args) {
			dialog.show();
			List<NameValuePair> pairs = getNameValuePairsForDate("0", "0");
			return new GetBusTotalLoader(BusListActivity.this, url, pairs);
		}

		public void onLoadFinished(Loader<Object> loader, Object data) {
			dialog.dismiss();
			// Stored before the checks, so a failed count leaves busTotal null and no page request
			// is started.
			busTotal = (BusTotal) data;
			if (busTotal == null) {
				printDialog("网络故障", BusListActivity.this);
			} else if (!("").equals(busTotal.errorMsg)) {
				printDialog(busTotal.errorMsg, BusListActivity.this);
			} else {
				getSupportLoaderManager().restartLoader(0, null,
						BusListActivity.this);
			}
		}

		public void onLoaderReset(Loader<Object> loader) {
			Log.d(Static.LOG_NAME, "reset");
		}

	}
}
