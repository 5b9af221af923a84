/*
 * Lets the user pick an arrival station for the departure station passed in the intent, then opens
 * date selection for the chosen pair. On start it restores the last search text and shows a grid
 * of hot station names. Those names come from a cached database row while it is unexpired and the
 * force flag is clear, or otherwise from a loader whose result is cached anew. A query runs this
 * activity's own loader callbacks, which expand each returned end station into one row per
 * boarding station found in the application's station list. Both loaders use loader id 0, so
 * restarting one replaces the other's loader.
 */
package com.brarimex.nbgy.tab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.loader.EndStationsLoader;
import com.brarimex.nbgy.loader.GetHotStationLoader;
import com.brarimex.nbgy.models.EndStation;
import com.brarimex.nbgy.models.GetNews2;
import com.brarimex.nbgy.models.LastSearch;
import com.brarimex.nbgy.models.NewsDefault;
import com.brarimex.nbgy.models.SellStation;
import com.brarimex.nbgy.utils.Static;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class EndStationActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<Object> {

	/**
	 * Flattened rows, one per end station and boarding station pair. The adapter holds this same
	 * list, so it must be changed in place and followed by notifyDataSetChanged.
	 */
	private  List<StationHolder> listData =  new ArrayList<StationHolder>();
	private ListView listView;
    private MyAdapter listAdapter;
    
	private EditText searchStation;
	private Button buttonquery;
	
	/**
	 * Hot station names split from a comma-separated string. They stay null until a cache hit or a
	 * finished hot-station load sets them, which is why the text watcher checks for null first.
	 */
	private String[] stationNames;
    
    private View hotStationTitleLayout;
    private TextView contentTitle;
    
    private GridLayout hotStationContentLayout;
    
    /**
     * Title shown above the hot station grid; onLoadFinished swaps in END_STATION when search
     * results are shown.
     */
    public static String HOT_STATION = "热门站点";
    public static String END_STATION = "到达站";
    
    InputSoftManager ipManager;
    /**
     * Departure station from the start_station extra. Its UnitID scopes both requests, and a list
     * click overwrites it with the row's boarding station.
     */
    SellStation sellStation;
    
    boolean isExit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setCustomTitleContentView(R.layout.end_station,"请选择下车站");
        
        isExit = getIntent().getBooleanExtra("isExit", true);
        sellStation = (SellStation)getIntent().getSerializableExtra("start_station");
        
        listView = (ListView)findViewById(R.id.listView);
        
        searchStation = (EditText)findViewById(R.id.searchStation);
        searchStation.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Clearing the box brings back the hot station grid, but only once names exist.
				// Non-empty text does nothing until the query button is pressed.
				String currentSearchStation = s.toString().trim();
				if("".equals(currentSearchStation) && stationNames!=null){
					showHotStation();
				}
			}
		});
         ipManager = new InputSoftManager(this);
         
        hotStationTitleLayout =  findViewById(R.id.hot_station_title_layout);
        contentTitle = (TextView)findViewById(R.id.hot_station_title);
        hotStationContentLayout = (GridLayout)findViewById(R.id.hot_station_content_layout);
        setProgressBarIndeterminateVisibility(true);
        
        listAdapter = new MyAdapter(this,listData);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int clickedPosition,long id) {
				 // getItemId returns the position, so this id is the row's index into listData.
				 int position = (int)id;
				 EndStation endStation = listData.get(position).endStation;	
			     sellStation = listData.get(position).sellStation;
			     	
				 // Only one LastSearch row is kept. All earlier rows are deleted before the
				 // current box text is saved, and updateLastSearch restores it on the next open.
				 FinalDb db = FinalDb.create(EndStationActivity.this);
				 List<LastSearch> lastSearchList = db.findAll(LastSearch.class);
				 for(LastSearch ls : lastSearchList){
					 db.delete(ls);
				 }
				 LastSearch ls = new LastSearch(searchStation.getText().toString());
				 db.save(ls);			 
				 
			     // Pairs the row's boarding station with its end station for the next screen.
			     Intent intent = getIntentToSelectDate(EndStationActivity.this,sellStation,endStation);
				 startActivity(intent);
			}		
		});
        
        buttonquery = (Button)findViewById(R.id.button_querystation);
        buttonquery.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty box gives a toast instead of a query. restartLoader replaces any loader
				// with id 0 and calls onCreateLoader below, which reads the box text.
				if(!searchStation.getText().toString().equals("")){
					ipManager.hideInput();
					getSupportLoaderManager().restartLoader(0, null, EndStationActivity.this);
				}else{
					printToast("请输入站名或拼音首字母");
				}
			}
		});
        
		// Restore the search text before choosing the grid source. needUpdateHotStation fills
		// stationNames on a cache hit, so showHotStation only runs when names are already set.
		updateLastSearch();
		if(needUpdateHotStation()) updateHotStation(); else showHotStation();
	
	}
  
	private void updateLastSearch(){
		FinalDb db = FinalDb.create(EndStationActivity.this);
		List<LastSearch> lastSearches = db.findAll(LastSearch.class);
		if(lastSearches.size()>0){
			searchStation.setText(lastSearches.get(0).getLastSearchName());
		}
	}
	
	private void updateHotStation(){
			// Uses an anonymous callbacks object rather than this activity, so hot-station results
			// never reach the search result handling below.
			getSupportLoaderManager().restartLoader(0, null,new LoaderManager.LoaderCallbacks<Object>() {

				@Override
				public Loader<Object> onCreateLoader(int id, Bundle args) {
					dialog.show();
					hotStationTitleLayout.setVisibility(View.GONE);
					showListResult(false);
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					// Reads sellStation.UnitID, so the start_station extra must be present.
					String unitId = sellStation.UnitID;
					nameValuePairs.add(new BasicNameValuePair("unitID", unitId));
					nameValuePairs.add(new BasicNameValuePair("getType", "hotStation"));	
					return new GetHotStationLoader(EndStationActivity.this,NBPingYiApplication.Get_News2, nameValuePairs);
				}

				@Override
				public void onLoadFinished(Loader<Object> loader, Object data) {
					dialog.dismiss();
					List<NewsDefault> newsDefaults = (List<NewsDefault>)data;
	
					// Content is a comma-separated list. An empty Content splits into one empty
					// string, length 1, which the next check treats as no hot stations and hides
					// the title.
					if(newsDefaults!=null && newsDefaults.size()!=0){
						NewsDefault newsDefault = newsDefaults.get(0);
						stationNames = newsDefault.Content.split(",");
						
						if(stationNames.length!=0 && !"".equals(stationNames[0])){
							findViewById(R.id.hot_station_title_layout).setVisibility(View.VISIBLE);
							
							FinalDb db = FinalDb.create(EndStationActivity.this);
							
							// Replaces the cache: existing hot-station rows are deleted, then one
							// row is saved with the city name prefixed and the current time as its
							// age. For example, city X with content A,B is stored as X:A,B.
							db.deleteByWhere(GetNews2.class, GetNews2.getWhereHotstation());
							
							GetNews2 getNews2 = new GetNews2();
							getNews2.setStationNames(sellStation.CityName+":"+newsDefault.Content);
							getNews2.setLastUpdateDate(new Date());
							getNews2.setType("hotStation");
							
							db.save(getNews2);
							
							// Clearing the application-wide flag lets later openings use the
							// cached row until it expires.
							NBPingYiApplication.apiHotStationForceUpdateFlag = false;
							showHotStation();
							
						}else{
							findViewById(R.id.hot_station_title_layout).setVisibility(View.GONE);
						}
					}
				}

				@Override
				public void onLoaderReset(Loader<Object> loader) {
					dialog.dismiss();
				}
			});
	}
	
	/**
	 * Shows the grid and hides the result list, then rebuilds one text view per name.
	 * removeAllViews keeps repeated calls from stacking duplicates.
	 */
	private  void showHotStation(){
		show_hotStation(true);	
		contentTitle.setText(HOT_STATION);
		hotStationTitleLayout.setVisibility(View.VISIBLE);
		hotStationContentLayout =  (GridLayout)findViewById(R.id.hot_station_content_layout);
		hotStationContentLayout.removeAllViews();
		for(int i=0;i<stationNames.length;i++){
			String stationName = stationNames[i];
		
			TextView tv = getDefaultTextView(stationName);
			hotStationContentLayout.addView(tv);
		}
	}
	
	private List<GetNews2> getHotStationFromdDb(){
		FinalDb db = FinalDb.create(EndStationActivity.this);
		
		return db.findAllByWhere(GetNews2.class, GetNews2.getWhereHotstation());
	}
	
	/**
	 * Returns true unless the force flag is clear and the first cached hot-station row is
	 * unexpired. On that path it also sets stationNames from getFormatStationName as a side
	 * effect.
	 */
	private boolean needUpdateHotStation(){
		boolean isNeedUpdate = true;
		
		if(!NBPingYiApplication.apiHotStationForceUpdateFlag){
			//从数据库中取数据	
			List<GetNews2> getNews2s = getHotStationFromdDb();
	
			if(getNews2s.size()!=0){
				GetNews2 getNews2 = getNews2s.get(0);
			
				if(!GetNews2.isExpired(getNews2.getLastUpdateDate())){
					isNeedUpdate = false;			
					stationNames = getNews2.getFormatStationName().split(",");
				}
				
			}
		}	
		return isNeedUpdate;
	}

	/**
	 * Each cell is a third of the screen width; for example, 1080 px gives 360 px cells. Clicking
	 * a cell runs a search for that name.
	 */
	public  TextView getDefaultTextView(String stationName){
		

		TextView tv = new TextView(this);
		DisplayMetrics dm = this.getResources().getDisplayMetrics();  
		int screenWidth = dm.widthPixels;         
        tv.setLayoutParams(new LinearLayout.LayoutParams(screenWidth/3,LinearLayout.LayoutParams.WRAP_CONTENT));
        // getDimension already returns pixels, hence COMPLEX_UNIT_PX.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.getResources().getDimension(R.dimen.view_14_sp));
        int paddingTop = (int)this.getResources().getDimension(R.dimen.view_12_dp);
        tv.setPadding(0,paddingTop,0,0);
        tv.setOnClickListener(new OnHotStationClickListener(stationName));
        tv.setText(stationName); 
		
		return tv;
	}
	
	/**
	 * Toggles grid and list as a pair: true shows the grid and hides the list, and false does the
	 * reverse.
	 */
	private void show_hotStation(boolean flag){
		int hotStationVisiable = flag?View.VISIBLE:View.GONE;
		int listVisiable = flag?View.GONE:View.VISIBLE;
		
		findViewById(R.id.hot_station_layout).setVisibility(hotStationVisiable);
		listView.setVisibility(listVisiable);
	}
	
	 /**
	  * true only reveals the list. false hides both the list and the grid, which both loaders do
	  * while a request runs.
	  */
	 private void showListResult(boolean flag){
	    	
	    	if(flag){
	    		listView.setVisibility(View.VISIBLE);
	    	}else{
	    		listView.setVisibility(View.GONE);
	    		findViewById(R.id.hot_station_layout).setVisibility(View.GONE);
	    	}
	    } 
	
	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		dialog.show();
		hotStationTitleLayout.setVisibility(View.GONE);
		showListResult(false);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String unitId = sellStation.UnitID;
		nameValuePairs.add(new BasicNameValuePair("unitID", unitId));	
		String seek = searchStation.getText().toString();
		nameValuePairs.add(new BasicNameValuePair("seek", seek));	
		return new EndStationsLoader(EndStationActivity.this,NBPingYiApplication.GET_END_STATIONS2, nameValuePairs);
	}
	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		Static.printLog("loader finished");
		dialog.dismiss();
		hotStationTitleLayout.setVisibility(View.VISIBLE);
		contentTitle.setText(END_STATION);
		List<EndStation> mListData = (List<EndStation>)data;
		if(mListData == null){
			printDialog("网络故障", this);
		}else{
			showListResult(true);
			listData.clear();
			for(EndStation station:mListData){
				// sellStationCode is comma-separated. A code becomes a row only if the application
				// list has a station with that ID and the same unitID. For example, codes 3,7 with
				// only 7 known give one row.
				String [] codes = station.sellStationCode.split(",");
				for(String code : codes){
					SellStation sellStation = findSellStation(code,station.unitID);	
					if(sellStation!=null){
						StationHolder h = new StationHolder(station,sellStation);
						// only the first row of each end station shows its name
						if(listData.size()>0){
							EndStation lastEndStation = listData.get(listData.size()-1).endStation;
							// This is an identity compare. Rows from one EndStation object are
							// added consecutively, so only a change of object starts a new group.
							if(lastEndStation!=station){
								h.isFirstEndStation = true;	
							}
						}else{
							h.isFirstEndStation = true;	
						}
						listData.add(h);
					}
				}
			}
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Linear search of the shared station list for the first entry matching both unit and ID;
	 * returns null when none matches.
	 */
	private SellStation findSellStation(String code,String unitId){
		SellStation sellStation = null;
		for(SellStation mSellStation : NBPingYiApplication.stationList){
			if(mSellStation.UnitID.equals(unitId) && mSellStation.ID.equals(code)){
				sellStation =  mSellStation;
				break;
			}
		}
		return sellStation;
	}
	
	@Override
	public void onBackPressed() {
		// isExit defaults to true when the extra is absent, so RESULTCODE_CANCLE_ORDER is set unless the
		// caller passes false.
		if(isExit){
			setResult(RESULTCODE_CANCLE_ORDER);
		}
		finish();
		// Stops and removes loader 0 as the activity closes.
		getSupportLoaderManager().destroyLoader(0);
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {
		Static.printLog("loader reset");
	}
	
	 /**
	  * Caches a row's two text views on the recycled view's tag, so getView calls findViewById
	  * only when it inflates.
	  */
	 static final class ViewHolder{
		public TextView name;
		public TextView unitname;
	}
	
	 /**
	  * Fills the box and clicks the query button, so a hot station goes through the same empty
	  * check and loader restart as a typed search.
	  */
	 class OnHotStationClickListener implements View.OnClickListener{
		String stationName;
		OnHotStationClickListener(String stationName){
			this.stationName = stationName;
		}
		@Override
		public void onClick(View view) {
			searchStation.setText(stationName);
			buttonquery.performClick();
		}
	}
	
	/**
	 * Shows or hides the soft keyboard for the search box via the input method service.
	 */
	class InputSoftManager{
		 InputMethodManager imm;
		
		 public InputSoftManager(Context c){
			 imm = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);  
		}
		 
		 public void showInput(){
			 imm.showSoftInput(searchStation, InputMethodManager.SHOW_FORCED); 
			 imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
			 
		 }
		 
		 public void hideInput(){
			 imm.hideSoftInputFromWindow(searchStation.getWindowToken(),0); //隐藏键盘  
		 }
		  
	}
	/**
	 * Renders listData directly. getItem returns null, and getItemId returns the position, which
	 * the click handler uses as an index.
	 */
	class MyAdapter extends BaseAdapter{

		private Context mContext;  
	    private List<StationHolder> list = null;
	    
	    public MyAdapter(Context mContext,List<StationHolder> list){  
	        this.mContext = mContext;  
	        this.list = list;
	    }
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;  
	        if(convertView == null){  
	            viewHolder = new ViewHolder();  
	            convertView = LayoutInflater.from(mContext).inflate(R.layout.end_station_list_row, null);
	            viewHolder.name = (TextView)convertView.findViewById(R.id.name);  
	            viewHolder.unitname = (TextView)convertView.findViewById(R.id.unitname);
	            convertView.setTag(viewHolder);  
	        }else{  
	            viewHolder = (ViewHolder)convertView.getTag();  
	        }  
	        StationHolder h = list.get(position);
			
	        // Later rows of a group get a blank name so the group reads as one end station with
	        // several boarding points. The blank is set explicitly because recycled views keep old
	        // text.
	        if(h.isFirstEndStation){
	        	viewHolder.name.setText(list.get(position).endStation.name);   
	        }else{
	        	viewHolder.name.setText("");   
	        }
	        viewHolder.unitname.setText("从"+list.get(position).sellStation.Name+"上车") ;    
			return convertView;
		}
	}
	
	/**
	 * One list row: an end station with one of its boarding stations, plus whether the row opens
	 * its group.
	 */
	class StationHolder{
		private EndStation endStation;
		private SellStation sellStation;
		private boolean isFirstEndStation = false;
		
		StationHolder(EndStation e,SellStation s){
			endStation = e;
			sellStation = s;
		}
	}
}
