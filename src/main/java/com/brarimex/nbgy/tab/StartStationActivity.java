/*
 * Lets the user pick a departure city and then opens the destination screen for that city.
 * onCreate copies the application's station list, dropping entries with no city code and repeated
 * ones. It then preselects a row from the intent, or from a cached hot-station record when one
 * matches. A loader fetches the "gpxz" news item, whose HTML fills the disclaimer text, and the
 * content area is made visible only after that. The adapter, the item click handler and
 * selectStation all share currentSelectedStationIndex, which indexes the filtered list.
 */
package com.brarimex.nbgy.tab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.loader.GetNewsLoader;
import com.brarimex.nbgy.models.GetNews2;
import com.brarimex.nbgy.models.NewsDefault;
import com.brarimex.nbgy.models.SellStation;
import com.brarimex.nbgy.utils.Static;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StartStationActivity extends BaseActivity {
	ArrayList<SellStation> stationList;
	/**
	 * Defaults to true when the extra is absent. onBackPressed uses it to decide whether to report
	 * the cancel result.
	 */
	boolean isExit;
	/**
	 * Index into the filtered stationList, not into NBPingYiApplication.stationList. It starts
	 * from the "layoutId" extra (default 0), and a cached hot station can override it.
	 */
	int currentSelectedStationIndex;
	LinearLayout content;
	TextView disclaimerDescription;
	BaseAdapter adapter;
	ListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleContentView(R.layout.start_station, "请选择出发地区");
		isExit = getIntent().getBooleanExtra("isExit", true);
		currentSelectedStationIndex = getIntent().getIntExtra("layoutId", 0);
		content = (LinearLayout)findViewById(R.id.content);
		disclaimerDescription = (TextView)findViewById(R.id.disclaimer_description);
		disclaimerDescription.setMovementMethod(ScrollingMovementMethod.getInstance());
        
		// 去掉城市编码为空或重复的站点
		stationList = new ArrayList<SellStation>();
        // Keeps the first station for each city code. For example, codes A, "", A, B give [A, B].
        // Each isContains call scans the list built so far.
        for (SellStation sellStation : NBPingYiApplication.stationList) {
			if(!empty(sellStation)&&!isContains(stationList, sellStation)){
				stationList.add(sellStation);
			}
		}
		
		adapter = new StationListAdapter(getBaseContext());
        listView = (ListView)findViewById(R.id.station_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Besides moving the check mark, a tap raises both application-wide force-update
                // flags. The adapter redraw is what makes the new selection visible.
                currentSelectedStationIndex = position;
                NBPingYiApplication.apiHotStationForceUpdateFlag = true;
                NBPingYiApplication.apiGpxzForceUpdateFlag = true;
                ((StationListAdapter)listView.getAdapter()).notifyDataSetChanged();
            }
        });

        FinalDb db = FinalDb.create(this);
        List<GetNews2> getNews2s = db.findAllByWhere(GetNews2.class,
                GetNews2.getWhereHotstation());
        // The cached city name selects the matching row. The loop doesn't break, so if several
        // rows match, the last one wins. With no match, the index from the intent is kept.
        if(getNews2s.size()>0){
            GetNews2 cachedGetNews = getNews2s.get(0);
            for(int i = 0; i<stationList.size();i++){
                if(stationList.get(i).CityName.equals(cachedGetNews.getFormatStationCityName())){
                    currentSelectedStationIndex = i;
                    ((StationListAdapter)listView.getAdapter()).notifyDataSetChanged();
                }
            }
        }
        // initLoader reuses an existing loader 0, for example across a configuration change,
        // instead of starting a new request.
        getSupportLoaderManager().initLoader(0, null, new GetNewsCallback(this));
	}
	private boolean empty(SellStation station){
		// A station counts as empty when its CityCode is null or "". Such stations never enter
		// stationList.
		return station.CityCode == null||"".equals(station.CityCode);
	}
	
	private boolean isContains(ArrayList<SellStation> stationList,SellStation station){
		boolean isContains = false;
		// Calling equals on sta.CityCode relies on every listed station having a non-null code,
		// which the empty() check ensures before each add.
		for (SellStation sta : stationList) {
			if(sta.CityCode.equals(station.CityCode)){
				isContains = true;
			}
		}
		return isContains;
	}

	class StationListAdapter extends BaseAdapter {   
		LayoutInflater inflater;

        public StationListAdapter(Context context) {   
            inflater = LayoutInflater.from(context);   
        }   
       
        public int getCount() {   
            return stationList.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }
       
        /**
         * Rows are recycled through convertView, so the check image's visibility is set on every
         * call. Otherwise a reused row could keep a stale check mark.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {   
	        if(convertView==null){
	            convertView = inflater.inflate(R.layout.station_list_item, null);
	        }
	        TextView stationName =  (TextView)convertView.findViewById(R.id.station_name);
	        ImageView selectedImage = (ImageView)convertView.findViewById(R.id.selected_image);
	        
	        SellStation entity = stationList.get(position);
	        
	        stationName.setText(entity.CityName);
	        if(position==currentSelectedStationIndex){
	            selectedImage.setVisibility(View.VISIBLE);
	        }else{
	            selectedImage.setVisibility(View.INVISIBLE);
	        }
	        
	        return convertView;
        }   
    }

	
    
	class GetNewsCallback implements LoaderManager.LoaderCallbacks<Object> {
		BaseActivity context;
		public GetNewsCallback(BaseActivity context) {
			this.context = context;
		}

		@Override
		public Loader<Object> onCreateLoader(int id, Bundle args) {
			dialog.show();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("getType", "gpxz"));
			return new GetNewsLoader(context, NBPingYiApplication.Get_News, nameValuePairs);
		}

		@Override
		public void onLoadFinished(Loader<Object> loader, Object data) {
			dialog.dismiss();
				// A null result means the request failed. The error dialog is shown and the
				// content area stays hidden.
				List<NewsDefault> list = (List<NewsDefault>)data;
				if (list == null) {
					printDialog("网络故障", context);
					return;
				}
				
				// Only the first news item's Content is used. An empty list sets the disclaimer to
				// "".
				String htmlContent =list.size()>0? list.get(0).Content : "";
				disclaimerDescription.setText(Html.fromHtml(htmlContent));
				// The content area appears only after the news loads and when at least one station
				// survived the filtering.
				if(stationList.size()>0){
					content.setVisibility(View.VISIBLE);
				}
		}

		@Override
		public void onLoaderReset(Loader<Object> loader) {
			Static.printLog("reset");
		}
		
	}
	
	@Override
	public void onBackPressed() {
		// RESULTCODE_CANCLE_ORDER is set only when isExit is true, which is the default. The screen
		// finishes either way.
		if(isExit){
			setResult(RESULTCODE_CANCLE_ORDER);
		}
		finish();
	}
	
	public void selectStation(View view){
		// Uses whatever index was last set by a tap, the cached hot station, or the intent extra.
		SellStation sellStation = stationList.get(currentSelectedStationIndex);
		Intent intent = getIntentToEndstation(this, sellStation);
		startActivity(intent);
	}
	
	
	
	
}
