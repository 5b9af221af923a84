package com.brarimex.nbgy.tab;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.utils.SqliteHelper;

/**
 * Shows the clear-privacy-data layout under its title and adds the clear_privacy_data menu.
 */
public class ClearPrivacyDataActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setCustomTitleContentView(R.layout.activity_clear_privacy_data, "清除隐私数据",R.color.order_list_banner_color);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.clear_privacy_data, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The settings item is consumed; everything else goes to the default handling.
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Public, void and taking one View, the shape Android requires for a handler named by
	 * android:onClick in a layout.
	 */
	public void clearData(View v)
	{
		SqliteHelper.getSqliteaHelper().clearPeopleInfo(this);
		printToast("隐私数据已清除");
	}
	
}
