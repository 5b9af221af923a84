/*
 * Lets the user pick one saved phone number and one saved ID number, then hands both back to the
 * calling screen. Both lists are loaded through SqliteHelper when the screen is created. Each list
 * is shown in its own ListView, backed by a ChooseListAdapter that remembers one selected row.
 * Tapping a row moves that adapter's selection and redraws the list. The button then reads each
 * adapter's index into its list and returns the two values as the "tel" and "id" extras with
 * RESULT_OK.
 */
package com.brarimex.nbgy.tab;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.utils.SqliteHelper;
import com.brarimex.nbgy.utils.Static;

import java.util.List;

public class ChooseTelAndIdActivity extends BaseActivity {

	ListView idListView;
	ListView telListView;
	Button chooseBtn;
	
	List<String> idList;
	List<String> telList;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setCustomTitleContentView(R.layout.activity_choose_tel_and_id,"选择购票信息");
		idListView=(ListView)findViewById(R.id.idList);
		telListView=(ListView)findViewById(R.id.telList);
		chooseBtn=(Button)findViewById(R.id.chooseBtn);
		
		// Both lists come from the same people-info store and differ only by the type constant.
		// The adapters hold these same list objects, so an adapter index reads straight back into
		// telList or idList.
		telList=SqliteHelper.getSqliteaHelper().getPeopleInfo(this, Static.INFO_TEL_TYPE);
		idList=SqliteHelper.getSqliteaHelper().getPeopleInfo(this, Static.INFO_ID_TYPE);
		
		
		final ChooseListAdapter idAdapter=new ChooseListAdapter(this, idList);
		final ChooseListAdapter phoneAdapter=new ChooseListAdapter(this,telList);
		idListView.setAdapter(idAdapter);
		idListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				idAdapter.setCurrentIndex(position);
				idAdapter.notifyDataSetChanged();
			}
		});
		telListView.setAdapter(phoneAdapter);
		telListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				phoneAdapter.setCurrentIndex(position);
				phoneAdapter.notifyDataSetChanged();
			}
		});
		
		chooseBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String tel="";
				String idnumber="";
				
				// On an empty list, index 0 would be out of range, so the value is left as the
				// empty string and the caller gets "" for a missing phone or ID.
				if(telList.size()>0)
				{
					tel=telList.get(phoneAdapter.getCurrentIndex());
				}
				
				if(idList.size()>0)
				{
					idnumber=idList.get(idAdapter.getCurrentIndex());
				}
				
				
				Intent result=new Intent();
				result.putExtra("tel",tel);
				result.putExtra("id",idnumber);
				ChooseTelAndIdActivity.this.setResult(RESULT_OK, result);
				
				ChooseTelAndIdActivity.this.finish();
				
				
			}
		});
	}

	class ChooseListAdapter extends BaseAdapter
	{
		final int itemLayoutID = R.layout.tel_item;

		LayoutInflater inflater;
		List<String> list;  // 提供数据源的对象

		/**
		 * Starts at 0, so the first row is shown as chosen, and returned, if the user never taps
		 * that list.
		 */
		int currentAdapterIndex = 0;

		public ChooseListAdapter(Context context, List<String> list) {

			// 加载从其他界面布局文件时使用
			this.inflater = LayoutInflater.from(context);

			this.list = list;
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {

			View view;

			// A recycled row is reused as is, but its text and image are reset below, so nothing
			// from the previous row stays visible.
			if (convertView == null) {

				view = inflater.inflate(itemLayoutID, null);

			}

			else {

				view = convertView;

			}
			TextView stationName = (TextView) view.findViewById(R.id.station_name);
			ImageView selectedimage = (ImageView) view.findViewById(R.id.selected_image);
			stationName.setText(list.get(position));

			// The row at the selected index shows kuan2 and every other row shows kuan. For
			// example, after tapping row 2 and redrawing, row 2 gets kuan2 and rows 0, 1 and 3 get
			// kuan.
			if(position == currentAdapterIndex){
				selectedimage.setImageResource(R.drawable.kuan2);
			}
			else
			{selectedimage.setImageResource(R.drawable.kuan);}


			return view;
		}

		public void setCurrentIndex(int currentIndex)
		{
			currentAdapterIndex = 	currentIndex;
		}
		public int getCurrentIndex()
		{
			return currentAdapterIndex;
		}

	}
	
	
}
