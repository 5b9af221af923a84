/*
 * Runs the bus ticket purchase flow as a chain of screens and background loads. On creation it
 * runs three loaders one after another under loader id 0: seat types, then the user account and
 * sale days, then sell stations. Each one starts the next only when its result is non-null. The
 * user then picks the boarding station, alighting station, date, bus and ticket amounts. Each pick
 * is made through startActivityForResult, and onActivityResult stores the returned value in a
 * field and opens the next picker. Those fields are the shared order state that goMakeOrder hands
 * to payment, and onNewIntent restores them all at once from an intent.
 */
package com.brarimex.nbgy.tab;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.loader.GetSeatTypesLoader;
import com.brarimex.nbgy.loader.SellStationsLoader;
import com.brarimex.nbgy.loader.UserCanSaleDaysLoader;
import com.brarimex.nbgy.models.Account;
import com.brarimex.nbgy.models.Bus;
import com.brarimex.nbgy.models.BusSearcher;
import com.brarimex.nbgy.models.EndStation;
import com.brarimex.nbgy.models.MakeOrder;
import com.brarimex.nbgy.models.SeatType;
import com.brarimex.nbgy.models.SellStation;
import com.brarimex.nbgy.utils.SqliteHelper;
import com.brarimex.nbgy.utils.Static;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Acts as the callback for the first loader in the chain, which fetches seat types; the two inner
 * classes handle the later steps.
 */
public class BusActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<Object> {

	TextView getOnCity;
	TextView getOffCity;
	TextView getOnStation;
	TextView getOffStation;
	TextView startTime;
	TextView selectedBusNumber;
	/**
	 * Null until a bus is chosen or restored; selectBusTicket, showBusDetail and goMakeOrder
	 * return early while it is null, and its ticket counts are what updateTicketCountInfo prints.
	 */
	Bus selectedBus;
	RelativeLayout selectBusNumberLayout;
	TextView fullTicketInfo;
	TextView busRoadTextView;
	TextView otherTicketInfo;
	TextView ticketPrice;

	List<SeatType> seatTypeList;

	/**
	 * Starts as the current moment and is later replaced by the date picker result or by the
	 * "busDateCalender" extra in onNewIntent.
	 */
	Calendar currentSelectDateCalender;
	boolean startFromOn = true;
	/**
	 * Boarding station; when still null it is filled with an empty SellStation built from the
	 * UnitID of the first loaded station, and its SaleEnabled value of "2" is what allows payment.
	 */
	SellStation startStation;
	private EndStation currentEndStation;
	/**
	 * makeorder, selectedAmount and totalPrice arrive together from the ticket-amount screen or
	 * from onNewIntent, and are forwarded unchanged to the payment screen.
	 */
	MakeOrder makeorder;
	String selectedAmount;
	String totalPrice;

	LinearLayout onLocationLayout;
	LinearLayout offLocationLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleContentView(R.layout.bus, " ");
		getOnCity = (TextView) findViewById(R.id.get_on_city);
		getOffCity = (TextView) findViewById(R.id.get_off_city);
		getOnStation = (TextView) findViewById(R.id.get_on_station);
		getOffStation = (TextView) findViewById(R.id.get_off_station);
		startTime = (TextView) findViewById(R.id.start_time);
		selectBusNumberLayout = (RelativeLayout) findViewById(R.id.select_bus_number_layout);
		selectedBusNumber = (TextView) findViewById(R.id.selected_bus_number);
		fullTicketInfo = (TextView) findViewById(R.id.ticket);
		busRoadTextView = (TextView) findViewById(R.id.bus_road);
		otherTicketInfo = (TextView) findViewById(R.id.other_ticket);
		ticketPrice = (TextView) findViewById(R.id.ticket_price);

		onLocationLayout = (LinearLayout) findViewById(R.id.OnLocationId);
		// Marks the row pressed on touch down and opens the detail only on touch up; returning
		// false leaves the event unconsumed so the view's own handling still runs.
		onLocationLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setPressed(true);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setPressed(false);
					selectGetOnLocation(v);
				}
				return false;
			}
		});

		offLocationLayout = (LinearLayout) findViewById(R.id.OffLocationId);
		offLocationLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					v.setPressed(true);
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					v.setPressed(false);
					selectGetOffLocation(v);
				}
				return false;
			}
		});
		// Default date for the picker until the user chooses one.
		currentSelectDateCalender = Calendar.getInstance();

		// restartLoader discards any earlier loader with id 0, so every creation reloads seat
		// types and restarts the whole chain.
		getSupportLoaderManager().restartLoader(0, null, this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// init data
		super.onNewIntent(intent);
		// Reads every extra without null checks, so the intent must carry the station, end
		// station, date, bus, order, amount and total.
		setLayoutVisiable();
		startStation = (SellStation) intent.getSerializableExtra("start_station");
		
		
		//支付按钮设置为可用/不可用

		if(!"2".equals(startStation.SaleEnabled))
		{
			// The button only changes its look here; goMakeOrder repeats the same "2" check and
			// refuses payment with a toast.
			Button payNowButton = (Button)findViewById(R.id.payNow);
			payNowButton.setBackgroundResource(R.drawable.pay_bg_disable);
		}
		
		
		currentEndStation = (EndStation) intent.getSerializableExtra("endStation");
		currentSelectDateCalender =
                (Calendar) intent.getSerializableExtra("busDateCalender");
		selectedBus = (Bus) intent.getSerializableExtra("bus");
		makeorder = (MakeOrder) intent.getSerializableExtra("makeorder");
		selectedAmount = intent.getStringExtra("selectedAmount");
		totalPrice = intent.getStringExtra("mTotal");
		// selectBusNumber returns early while this layout is not focusable, so setting it here
		// re-enables choosing a bus.
		selectBusNumberLayout.setFocusable(true);
		TextView plsChoose1 = (TextView) findViewById(R.id.plsChooseWeather1);
		TextView plsChoose2 = (TextView) findViewById(R.id.plsChooseWeather2);
		plsChoose1.setVisibility(View.VISIBLE);
		plsChoose2.setVisibility(View.VISIBLE);
		// update UI
		SimpleDateFormat sdfin = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Defaults to now, so when the bus time cannot be parsed the current time is shown instead
		// of failing.
		Date dateObj = new Date();
		try {
			dateObj = sdfin.parse(selectedBus.time);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// M and H have no padding while dd does, so a bus at 08:05 shows as "8:05" and a
		// single-digit month loses its leading zero.
		SimpleDateFormat sdfout = new SimpleDateFormat("yyyy年M月dd日 H:mm");
		String timeString = sdfout.format(dateObj);
		
		getOnStation.setText(startStation.UnitName);
		getOnCity.setText(startStation.CityName);
		getOffStation.setText(currentEndStation.name);
		getOffCity.setText(currentEndStation.cityName);
		startTime.setText(timeString);
		// Label is the bus id plus "次", then the vehicle model and type name separated by spaces.
		selectedBusNumber.setText(selectedBus.id + "次" + " "
				+ selectedBus.vehicleModel+" "+selectedBus.typeName);          
		busRoadTextView.setText(selectedBus.routerName);  
		ticketPrice.setText(String.valueOf(totalPrice));        
		updateTicketCountInfo();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any child that returns RESULTCODE_CANCLE_ORDER closes this screen, whatever the request code.
		if (resultCode == RESULTCODE_CANCLE_ORDER) {
			this.finish();
		} else if (resultCode == RESULT_OK) {
			// Each successful step opens the next picker: boarding station leads to alighting
			// station, which leads to date, then bus list, then bus detail or ticket amounts.
			if (requestCode == app.REQUEST_CODE_GET_ON_STATION_INFO) {
				startStation = (SellStation) data.getSerializableExtra("start_station");
				
				
				// Only the station name is refreshed here; the city label keeps its earlier text.
				getOnStation.setText(startStation.UnitName);

				showGetOffStationInfo(null);
			} else if (requestCode == app.REQUEST_CODE_GET_OFF_STATION_INFO) {
				selectBusNumberLayout.setFocusable(true);
				currentEndStation = (EndStation) data.getSerializableExtra("endStation");
				getOffStation.setText(currentEndStation.name);
				getOffCity.setText(currentEndStation.cityName);

				// Saves the chosen end station to the local SQLite store through the shared helper
				// before moving on to the date.
				SqliteHelper.getSqliteaHelper().addOrEditStation(
						currentEndStation.id, currentEndStation.name,
						currentEndStation.areaCode, currentEndStation.areaName,						
						currentEndStation.sellStationCode,
						currentEndStation.cityCode, currentEndStation.areaType,
						currentEndStation.cityName,
						currentEndStation.provinceCode,
						currentEndStation.provinceName,
						currentEndStation.getLetter(),
						currentEndStation.getAbbreviation(),							
						currentEndStation.unitID,
						currentEndStation.unitName, this);	
				
				selectBusDate(null);
			} else if (requestCode == app.REQUEST_CODE_BUS_DATE) {
				// The date screen returns a Calendar under "date", while this screen sends it
				// under "currentSelectDateCalender".
				currentSelectDateCalender =
		                (Calendar) data.getSerializableExtra("date");
				SimpleDateFormat sdfout = new SimpleDateFormat("yyyy年MM月dd日 H:mm");
				startTime.setText(sdfout.format(currentSelectDateCalender.getTime()));
				//选择日期之后没有选择车次时默认跳转到选择车次
				selectBusNumber(null);
			} else if (requestCode == app.REQUEST_CODE_SELECTED_BUS) {
				selectedBus = (Bus) data.getSerializableExtra("bus");
				// Copies the boarding station name onto the bus so screens that receive the bus
				// can show it.
				selectedBus.startStationName = startStation.UnitName;
				selectedBusNumber.setText(selectedBus.id + "次" + " "+ selectedBus.vehicleModel+" "+selectedBus.typeName);
				busRoadTextView.setText(selectedBus.routerName); 
				updateTicketCountInfo();
				//选择完车次后展示车次信息（添加加条件）	
				
				boolean isShowBusDetail = (Boolean) data.getSerializableExtra("is_show_bus_detail");
				if(isShowBusDetail == true)
				{
					showBusDetail(null);
				}
				else{
					selectBusTicket(null);
				}	
			} else if (requestCode == app.REQUEST_CODE_SELECTED_AMOUNT) {
				makeorder = (MakeOrder) data
						.getSerializableExtra("makeorder");
				selectedAmount = data.getStringExtra("selectedAmount");
				totalPrice = data.getStringExtra("mTotal");
				// Copies the chosen counts into the bus object, which is what
				// updateTicketCountInfo reads and what goMakeOrder sends on.
				selectedBus.fullTicketCount = makeorder.fullTicketCount;
				selectedBus.halfTicketCount = makeorder.halfTicketCount;
				selectedBus.childrenTicketCount = makeorder.childrenCount;

				ticketPrice.setText(String.valueOf(totalPrice));
				updateTicketCountInfo();
			} else if (requestCode == app.REQUEST_CODE_BUS_DETAIL) {
				selectBusTicket(null);
			}
		}
	}

	void updateTicketCountInfo() {
		// With 2 full, 1 half and 0 child tickets this shows "全票2张 半票1张" and "免票儿童0位".
		fullTicketInfo.setText("全票" + String.valueOf(selectedBus.fullTicketCount)
				+ "张 半票" + String.valueOf(selectedBus.halfTicketCount) + "张");
		otherTicketInfo.setText("免票儿童" + String.valueOf(selectedBus.childrenTicketCount)
				+ "位");	
	}

	// check if in progress of making order
	private boolean isPleaseSelectStatus() {
		// "请选择" is the placeholder GetSellStationLoader writes into the city label when stations
		// span several cities, or into the alighting label when there is one city. While either
		// label still holds it, the pickers refuse to open.
		return "请选择".equals(getOnCity.getText()) || "请选择".equals(getOffStation.getText());
	}

	@Override
	public void onBackPressed() {
		// Back only leaves after confirmation. The positive button runs the default back handling
		// and then clears Static.ContactUsers, while the negative button just closes the dialog.
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setIcon(R.drawable.icon_17);
		adb.setTitle("系统信息");
		adb.setMessage("您确定要取消订单吗?");
		adb.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				BusActivity.super.onBackPressed();
				Static.ContactUsers.clear();
			}
		});
		adb.setNegativeButton("取消", null);
		adb.create().show();
	}

	public void selectGetOnLocation(View view) {
		// 没有起始站不显示乘车站点
		if(getOnCity.getText().equals("")|| getOffStation.getText().equals("请选择")){
			return;
		}
		// With no city resolved, opens the start-station picker without waiting for a result;
		// otherwise shows a station detail whose name and address are fixed strings and only the
		// city comes from startStation.
		if(getOnCity.getText().equals("请选择")){
			Intent intent = new Intent(this, StartStationActivity.class);
			startActivity(intent);
		}else{
			Intent intent = new Intent(this, StationDetail.class);
			intent.putExtra("station", "杭州北站汽车站");
			intent.putExtra("city", startStation.CityName);
			intent.putExtra("address", "拱墅区莫干山路766号");
			startActivity(intent);
		}
	}

	public void selectGetOffLocation(View view) {
		if (isPleaseSelectStatus()) return;
		// Only the name and city come from the chosen end station; the address passed is fixed
		// text.
		Intent intent = new Intent(this, StationDetail.class);
		intent.putExtra("station", currentEndStation.name);
		intent.putExtra("city", currentEndStation.cityName);
		intent.putExtra("address", "杭州市萧山区站前路");		
		startActivity(intent);
	}

	public void showGetOnStationInfo(View view) {
		// The one-argument version is guarded by the placeholder check and always passes isExit
		// false; the two-argument version skips the check and passes the caller's value.
		if (isPleaseSelectStatus()) return;
		Intent intent = new Intent(this, StartStationActivity.class);
		intent.putExtra("isExit", false);
		startActivityForResult(intent, app.REQUEST_CODE_GET_ON_STATION_INFO);
	}

	public void showGetOnStationInfo(View view, boolean isExit) {
		Intent intent = new Intent(this, StartStationActivity.class);
		intent.putExtra("isExit", isExit);
		startActivityForResult(intent, app.REQUEST_CODE_GET_ON_STATION_INFO);
	}

	public void showGetOffStationInfo(View view) {
		// An empty alighting label is what the several-cities case leaves, so the end-station
		// picker is blocked until a boarding city exists.
		if (getOffStation.getText().equals("")) return;	
		if (startStation == null) {
			// Needs NBPingYiApplication.stationList to be loaded and non-empty, since it reads
			// element 0.
			startStation = SellStation.getEmptySellStation(NBPingYiApplication.stationList.get(0).UnitID);
		}
		Intent intent = getIntentToEndstation(this, startStation);
		intent.putExtra("isExit", false);
		startActivityForResult(intent, app.REQUEST_CODE_GET_OFF_STATION_INFO);
	}

	public void selectBusDate(View view) {
		// 没有起始站不显示选择时间
		if (isPleaseSelectStatus()) return;
		Intent intent = getIntentToSelectDate(this,startStation, currentEndStation);
		intent.putExtra("currentSelectDateCalender", currentSelectDateCalender);
		startActivityForResult(intent, app.REQUEST_CODE_BUS_DATE);
	}

	public void selectBusNumber(View view) {
		if (isPleaseSelectStatus()) return;
		// Focusability is used as a flag that bus selection is allowed; it is set in onNewIntent
		// and after an end station is chosen.
		if (!selectBusNumberLayout.isFocusable()) return;
		BusSearcher busSearcher =
                getBusSearcher(startStation, currentEndStation, currentSelectDateCalender);
		Intent intent = 
                getIntentToBusListActivity(this, startStation, currentEndStation, currentSelectDateCalender, busSearcher);
		startActivityForResult(intent, app.REQUEST_CODE_SELECTED_BUS);
	}

	public void selectBusTicket(View view) {
		// 没有车次不显示选择票型
		if (isPleaseSelectStatus()) return;
		// Requires a chosen bus; the ticket-amount screen returns under
		// REQUEST_CODE_SELECTED_AMOUNT.
		if (selectedBus == null) return;
		Intent intent = getIntentToBusDetailActivity(this, BusTicketDetailRealNameActivity.class,
                startStation, currentEndStation, currentSelectDateCalender, selectedBus);
		startActivityForResult(intent, app.REQUEST_CODE_SELECTED_AMOUNT);
	}

	public void goMakeOrder(View view) {
		
		// The sale check comes first, so when sales are disabled the "not supported" toast appears
		// even if other choices are missing.
		if(!"2".equals(startStation.SaleEnabled))
		{
			printToast("暂时不支持支付功能");
			return;
		}
		if (isPleaseSelectStatus()) return;
		// Both checks must pass before the order is sent on.
		if (currentEndStation == null) {
			printToast("请选择下车站");
			return;
		}

		if (selectedBus == null) {
			printToast("请选择班次");
			return;
		}

		if (makeorder == null) {
			printToast("订单不完整");
			return;
		}

		Intent intent = new Intent(this, PayOrderNBActivity.class);
		intent.putExtra("bus", selectedBus);
		intent.putExtra("makeorder", makeorder);
		intent.putExtra("selectedAmount", selectedAmount);
		intent.putExtra("mTotal", totalPrice);
		// Request code 0 is not handled below; only RESULTCODE_CANCLE_ORDER from the payment screen matters.
		startActivityForResult(intent, 0);
	}

	public void showBusDetail(View view) {
		if (selectedBus == null) return;
		Intent intent = getIntentToBusDetailActivity(this, BusDetailActivity.class,
                startStation, currentEndStation, currentSelectDateCalender, selectedBus);
		startActivityForResult(intent, app.REQUEST_CODE_BUS_DETAIL);
	}

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // Each loader step shows the shared progress dialog here and dismisses it when it finishes
        // or is reset.
        dialog.show();
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Sends an empty unitID, so the request is not narrowed to one unit.
		nameValuePairs.add(new BasicNameValuePair("unitID", ""));
		String url = NBPingYiApplication.GET_SEAT_TYPES;
        return new GetSeatTypesLoader(BusActivity.this, url, nameValuePairs);
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
    		dialog.dismiss();
		// A null result ends the chain here with only the dialog dismissed and no message, unlike
		// the later steps, which show "网络故障".
		if (data != null) {
			seatTypeList = (List<SeatType>)data;
			LoaderManager.LoaderCallbacks<Object> loadercallBack = new GetUserCanSaleDaysLoader(this);
			// Reusing id 0 with a new callback replaces the finished seat-type loader with the
			// account loader.
			getSupportLoaderManager().restartLoader(0, null, loadercallBack);
		}
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
        dialog.dismiss();
    }
    
    /**
     * Reveals the middle and bottom sections and sets the title; it is called from onNewIntent and
     * from the sell-station step.
     */
    private void setLayoutVisiable(){
    	View visiableLayout = findViewById(R.id.busMiddleLayout);
		visiableLayout = findViewById(R.id.busMiddleLayout);
		visiableLayout.setVisibility(View.VISIBLE);
		visiableLayout = findViewById(R.id.busBottomLayout);
		visiableLayout.setVisibility(View.VISIBLE);
		titleTextView.setText("自助购票");
    }
    
    /**
     * Third step of the chain: loads sell stations, stores them in NBPingYiApplication.stationList
     * and decides which picker opens first.
     */
    class GetSellStationLoader implements LoaderManager.LoaderCallbacks<Object> {

        BaseActivity context;

        public GetSellStationLoader(BaseActivity context) {
            this.context = context;
        }

        @Override
        public Loader<Object> onCreateLoader(int id, Bundle args) {
            dialog.show();

            List<NameValuePair> nameValuePairs =
                            new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("unitID", ""));
            String url = NBPingYiApplication.GET_SELL_STATION;
            return new SellStationsLoader(context, url, nameValuePairs);
        }

        @Override
        public void onLoadFinished(Loader<Object> loader, Object data) {
            dialog.dismiss();
            List<SellStation> sellStations =  (List<SellStation>) data;
            if (sellStations == null) {
                context.printDialog("网络故障", BusActivity.this);
                return;
            }
            // The cast requires the loader to return an ArrayList.
            NBPingYiApplication.stationList = (ArrayList<SellStation>) sellStations;
            HashMap<String, ArrayList<SellStation>> map = getCityMap(sellStations);

            if (startStation == null) {
				startStation = SellStation.getEmptySellStation(NBPingYiApplication.stationList.get(0).UnitID);
			}
            Intent intent;
            // With one city its name fills the city label and the next target is the end-station
            // picker. With several, the city label gets the placeholder and the start-station
            // picker is used. Either way isPleaseSelectStatus stays true until a picker returns.
            if (map.size() == 1) {
                String city = map.keySet().iterator().next();
                getOnCity.setText(city);
                getOffStation.setText("请选择");
                intent = getIntentToEndstation(BusActivity.this, startStation);
            }
            else {
                getOnCity.setText("请选择");
                getOffStation.setText("");
                intent = new Intent(BusActivity.this, StartStationActivity.class);
            }
            // When the is_show_zzgp resource is false, the picker opens at once with isExit true
            // under the off-station request code, even when that picker is StartStationActivity.
            // When it is true, the screen only reveals its layouts and waits for the user.
            if(!getResources().getBoolean(R.bool.is_show_zzgp))
            {
            	intent.putExtra("isExit", true);
            	startActivityForResult(intent,app.REQUEST_CODE_GET_OFF_STATION_INFO);
            }
            else
            {
            	setLayoutVisiable();
            }
        }

        @Override
        public void onLoaderReset(Loader<Object> loader) {
            // A reset still reveals the layouts so the screen is not left blank.
            Static.printLog("reset");
            setLayoutVisiable();
        }
    }
    
    /**
     * Second step of the chain: fetches the account with no request parameters, stores it globally
     * even when null, and on success starts the sell-station step under id 0.
     */
    class GetUserCanSaleDaysLoader implements LoaderManager.LoaderCallbacks<Object> {

        BaseActivity context;

        public GetUserCanSaleDaysLoader(BaseActivity context) {
            this.context = context;
        }
        
        @Override
        public Loader<Object> onCreateLoader(int id, Bundle args) {
        	dialog.show();
        	List<NameValuePair> nameValuePairs =
                    new ArrayList<NameValuePair>();
        	String url = NBPingYiApplication.GET_USER_CAN_SALE_DAYS;
        	return new UserCanSaleDaysLoader(context, url, nameValuePairs);
        }

        @Override
        public void onLoadFinished(Loader<Object> loader, Object data) {
        	dialog.dismiss();
        	Account account = (Account)data;
        	// Stored before the null check, so a failed load also clears any earlier account.
        	NBPingYiApplication.Account = account;
        	if(account == null){
        		context.printDialog("网络故障", BusActivity.this);
        	}else{
        		LoaderManager.LoaderCallbacks<Object> loaderCallBack = new GetSellStationLoader(BusActivity.this);
        		getSupportLoaderManager().restartLoader(0, null, loaderCallBack);
        	}
        }

        @Override
        public void onLoaderReset(Loader<Object> loader) {
        	Static.printLog("reset");
        }
    }
}
