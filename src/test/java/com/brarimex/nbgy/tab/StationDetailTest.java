/*
 * Opens StationDetail with station, city and address extras and checks the city's weather it
 * loads: three day panels, each with a label, an icon and three text rows for temperature, weather
 * and wind, plus today's lunar date. A city without weather data gets a toast instead.
 */
package com.brarimex.nbgy.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarimex.nbgy.AppTest;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.utils.Lunar;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StationDetailTest extends AppTest {

	/** The weather screen as BusActivity.selectGetOffLocation starts it for an arrival station. */
	private static StationDetail open(String station, String city) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StationDetail.class);
		intent.putExtra("station", station);
		intent.putExtra("city", city);
		intent.putExtra("address", "杭州市萧山区站前路");
		return Robolectric.buildActivity(StationDetail.class, intent).setup().get();
	}

	@Test
	public void showsThreeDaysOfTheCitysWeatherWithIconsAndTheLunarDate() {
		StationDetail detail = open("南京汽车客运站", "南京");
		int[] days = { R.id.todayLayoutId, R.id.tommorrowLayoutId, R.id.nextTomorrowLayoutId };
		// The icons are the last things to fill in, so the wait ends only when all three are set
		// and the loading dialog is closed.
		idleUntil(() -> {
			for (int id : days)
				if (((ImageView) ((LinearLayout) detail.findViewById(id)).getChildAt(1)).getDrawable() == null)
					return false;
			return !detail.dialog.isShowing();
		});
		assertShows(detail, "南京");
		// The expected lunar date is built from today's Calendar in the same way the screen builds
		// it.
		assertEquals("农历" + new Lunar(Calendar.getInstance()).noYearString(),
				((TextView) detail.findViewById(R.id.nongliTextView)).getText().toString());
		String[][] expected = { { "(实时：25℃)", "29 ~ 20℃", "晴", "东南风微风" }, { "(明天)", "30 ~ 21℃", "晴", "东南风3-4级" },
				{ "(后天)", "26 ~ 20℃", "雷阵雨", "南风3-4级" } };
		for (int d = 0; d < 3; d++) {
			LinearLayout day = (LinearLayout) detail.findViewById(days[d]);
			// Child 0 is the day label, which ends with the marker; child 1 is the icon, so i + 1
			// reaches the temperature, weather and wind rows at children 2 to 4.
			assertTrue(((TextView) day.getChildAt(0)).getText().toString().endsWith(expected[d][0]));
			for (int i = 1; i < 4; i++)
				assertEquals(expected[d][i], ((TextView) day.getChildAt(i + 1)).getText().toString());
		}
	}

	@Test
	public void aCityWithoutWeatherSaysSo() {
		open("某某车站", "无名城");
		waitForToast("没有找到天气数据!");
	}
}
