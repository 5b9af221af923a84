/*
 * Shows a three-day weather forecast and the lunar date for a city passed in the intent. When
 * Static.HAS_MAP is set, it also shows a Baidu map centred on the station's geocoded address, with
 * a tappable marker. onCreate prepares the shared map manager and the views, then requests weather
 * JSON. On success, Gson parses it, the first result's weather list fills three fixed layouts, and
 * only then does the geocode search start. MySearchListener receives the geocode, centres the map
 * and installs a StationOverlay, whose taps show or hide a popup. The map lifecycle calls are
 * forwarded only when the map is enabled, because mMapView stays null otherwise.
 */
package com.brarimex.nbgy.tab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.Gson;
import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.models.TemperatureDays;
import com.brarimex.nbgy.models.TemperatureToday;
import com.brarimex.nbgy.utils.Lunar;
import com.brarimex.nbgy.utils.Static;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

public class StationDetail extends BaseActivity {
	private MapView mMapView = null;
    private MapController mMapController = null;
    private MKSearch mkSearch = null;
    private PopupOverlay pop = null;
    private String stationName = "",cityName = "",address = "";
    /**
     * The %s receives the URL-encoded city name. onCreate overwrites this field with the formatted
     * URL.
     */
    private String templateUrl = "http://api.map.baidu.com/telematics/v3/weather?location=%s&output=json&ak=YOUR_BAIDU_AK";
    private LinearLayout todayLayout,tommorrowLayout,nextTommorrowLayout;
    private TextView lunarTextView,cityTextView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map manager lives on the application object and is created only once. It is set up
		// here, before the layout holding the map view is inflated.
		if(Static.HAS_MAP&&app.mBMapManager == null){
        	app.mBMapManager = new BMapManager(getApplicationContext());
            app.mBMapManager.init(new NBPingYiApplication.MyGeneralListener());
		}
		setCustomTitleContentView(R.layout.station_detail, "天气预报");
		
		stationName = getIntent().getStringExtra("station");
		cityName = getIntent().getStringExtra("city");
		address = getIntent().getStringExtra("address");
		// The map fields are assigned only under this flag, and every later use of them checks the
		// same flag.
		if(Static.HAS_MAP){
			mMapView = (MapView) findViewById(R.id.bmapsView);
	        mMapView.invalidate();
	        mMapView.setBuiltInZoomControls(true);
	        mMapController = mMapView.getController();
	        mMapController.setZoom(15.0f);
	        pop = new PopupOverlay(mMapView,null);
	        mkSearch = new MKSearch();
		}
		
		cityTextView = (TextView)findViewById(R.id.cityTextView);
		cityTextView.setText(cityName);
		lunarTextView = (TextView)findViewById(R.id.nongliTextView);
		todayLayout = (LinearLayout)findViewById(R.id.todayLayoutId);
		tommorrowLayout = (LinearLayout)findViewById(R.id.tommorrowLayoutId);
		nextTommorrowLayout = (LinearLayout)findViewById(R.id.nextTomorrowLayoutId);
		
        try {
        	// A non-ASCII city name is percent-encoded from its UTF-8 bytes. The catch below runs
        	// only if the UTF-8 encoding is unavailable.
        	templateUrl = String.format(templateUrl, URLEncoder.encode(cityName, "UTF-8"));
        	FinalHttp http = new FinalHttp();
    		// onStart shows the progress dialog. onSuccess and onFailure both dismiss it before
    		// reporting anything.
    		http.get(templateUrl,new AjaxCallBack<Object>() {

    			@Override
    			public void onStart() {
    				super.onStart();
    				dialog.show();
    			}

    			@Override
    			public void onSuccess(Object t) {
    				dialog.dismiss();
    				String result = (String)t;
    				Gson gson = new Gson();
    				TemperatureToday temperatureToday = gson.fromJson(result, TemperatureToday.class);
    				// A response with no results produces only a toast, and no geocode search is
    				// started.
    				if(temperatureToday.getResults()== null ){
    					printToast("没有找到天气数据!");
    				}else{
    					// The lunar date comes from the date in the response, not the device
    					// clock. getCurrentCalendar falls back to the current time if parsing
    					// fails.
    					Calendar calendar = getCurrentCalendar(temperatureToday.getDate());
    					Lunar lunar = new Lunar(calendar);
    					lunarTextView.setText("农历"+lunar.noYearString());
    					
    					List<TemperatureDays> temperatureDays = temperatureToday.getResults().get(0).getWeather_data();
    					
    					// The three entries fill today, tomorrow and the day after, in that order.
    					// Only the later two get a label appended to their date.
    					updateLayout(todayLayout,temperatureDays.get(0),"");
    					updateLayout(tommorrowLayout,temperatureDays.get(1),"(明天)");
    					updateLayout(nextTommorrowLayout,temperatureDays.get(2),"(后天)");
    					// Geocoding starts only after weather data arrives. A failed or empty
    					// weather response therefore leaves the map at its default position.
    					if(Static.HAS_MAP){
	    					mkSearch.init(app.mBMapManager, new MySearchListener());
	    					mkSearch.geocode(address,cityName);
    					}
    				}
    				
    			}

    			@Override
    			public void onFailure(Throwable t, int errorNo, String strMsg) {
    				super.onFailure(t, errorNo, strMsg);
    				dialog.dismiss();
    				printToast(strMsg);
    			}
    		});
        } catch (UnsupportedEncodingException e) {
        	printToast("地名输入不正确");
        }
	}
	
	private void createMap(){
		
	}
	
	private Calendar getCurrentCalendar(String dateString){
		Calendar calendar = Calendar.getInstance();
		try{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			// The date is parsed with the "yyyy-MM-dd" pattern. On a ParseException the calendar
			// keeps the current time from getInstance.
			Date date = formatter.parse(dateString);
			calendar.setTime(date);
		}catch (ParseException e){
			e.printStackTrace();
		}
		return calendar;
	}
	
	protected void updateLayout(LinearLayout layout,TemperatureDays temperatureDays,String dayTag){
		// Depends on the fixed child order of the day layout: 0 date, 1 icon, 2 temperature, 3
		// description, 4 wind. Reordering the layout breaks these casts.
		TextView daysTextView = (TextView)layout.getChildAt(0);
		TextView temperautreTextView = (TextView)layout.getChildAt(2);
		TextView descTextView = (TextView)layout.getChildAt(3);
		TextView windTextView = (TextView)layout.getChildAt(4);
		ImageView icon = (ImageView)layout.getChildAt(1);
		
		daysTextView.setText(temperatureDays.getDate()+dayTag);
		temperautreTextView.setText(temperatureDays.getTemperature());
		descTextView.setText(temperatureDays.getWeather());
		windTextView.setText(temperatureDays.getWind());
		FinalBitmap fb = FinalBitmap.create(this);
		// Loads the day's icon from its URL into the ImageView.
		fb.display(icon, temperatureDays.getDayPictureUrl());
	}
	
	public static Bitmap convertViewToBitmap(View view){
	    // The popup view is never attached to a window, so it is measured with UNSPECIFIED to get
	    // its natural size. It is then laid out at the origin before its drawing cache can be
	    // read.
	    view.measure(View.MeasureSpec.makeMeasureSpec(0,
	        View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
	        View.MeasureSpec.UNSPECIFIED));
	    view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
	    view.buildDrawingCache();
	    Bitmap bitmap = view.getDrawingCache();
	 
	    return bitmap;
	}
	
	private void moveToPoint(int cLat,int cLon){
		// Takes coordinates in millionths of a degree. For example, a latitude of 29.87 degrees is
		// passed as 29870000, as returned by getLatitudeE6.
		GeoPoint p = new GeoPoint(cLat, cLon);//要移动的点  
		mMapController.setCenter(p);//设置地图中心点  
	}
	
	
	@Override
	protected void onPause() {
		if(Static.HAS_MAP){
			// Each lifecycle event is forwarded to the map view only under HAS_MAP, because
			// mMapView is null when the map is disabled.
			mMapView.onPause();
		}
		super.onPause();
	}
	@Override
	protected void onResume() {
		if(Static.HAS_MAP){
			mMapView.onResume();
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		if(Static.HAS_MAP){
			mMapView.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if(Static.HAS_MAP){
			mMapView.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if(Static.HAS_MAP){
			mMapView.onRestoreInstanceState(savedInstanceState);
		}
	}


	class StationOverlay extends ItemizedOverlay<OverlayItem> {
		private Context mContext=null;
			
		public StationOverlay(Drawable mark,MapView mapView,Context context) {
			super(mark, mapView);
			
			mContext=context;
		}
		//点击标注时弹出显示站点名称的窗口
		@Override
		protected boolean onTap(int i) {
			// Renders the pop_view layout with the item's title into a bitmap and shows it at the
			// item's point. 32 is the offset passed to showPopup.
			OverlayItem item = getItem(i);
			
			LayoutInflater inflater=LayoutInflater.from(mContext);
			View popview=inflater.inflate(R.layout.pop_view, null);
			
			TextView titleText=(TextView)popview.findViewById(R.id.test_text);
			titleText.setText(item.getTitle());
			Bitmap popbitmap=convertViewToBitmap(popview);
			pop.showPopup(popbitmap,item.getPoint(),32);
			
			super.onTap(i);
			// Returning true marks the tap on the marker as handled.
			return true;
		}
		//处理点击到item之外时，隐藏弹窗
		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {
			if(pop!=null){
				// Tapping anywhere off a marker hides the popup. Returning false leaves the tap
				// unconsumed.
				pop.hidePop();
			}
			
			super.onTap(pt, mapView);
			return false;
		}
	}
	
	public class MySearchListener implements MKSearchListener {
		@Override
		public void onGetPoiDetailSearchResult(int type, int error) {
			
		}
		
		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// 100：未找到结果
			if (error == 100) {
				// Error 0 with a non-null result is the only success path. Any other error code
				// produces the generic error toast.
				printToast("抱歉，未找到结果");
			} else if(error == 0 && res!=null){
				moveToPoint(res.geoPt.getLatitudeE6(),res.geoPt.getLongitudeE6());
				
				final OverlayItem stationItem = new OverlayItem(res.geoPt,stationName, "item1");
					
				Drawable mark = getResources().getDrawable(R.drawable.icon_gcoding); 
					
				stationItem.setMarker(mark);
				
				StationOverlay itemOverlay = new StationOverlay(mark,mMapView,StationDetail.this);
				
				// Existing overlays are cleared before adding, so only one station marker is on
				// the map.
				mMapView.getOverlays().clear();
				mMapView.getOverlays().add(itemOverlay);
					
				itemOverlay.addItem(stationItem);
				
				// The map is refreshed after the item is added, so the new marker is drawn.
				mMapView.refresh();
			}else{
				printToast("搜索出错啦..");
			}
			
		}
		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {
		}
		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult result, int iError) {
			
			
		}
		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult result, int iError) {
			
			
		}
		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult result, int iError) {
			
			
		}
		@Override
		public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			
			
		}
		
		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int error) {
		}
		@Override
		public void onGetShareUrlResult(MKShareUrlResult result, int type,
				int error) {
		}
	}

}
