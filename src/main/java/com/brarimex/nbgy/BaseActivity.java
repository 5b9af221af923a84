/*
 * Shared base for the app's screens. It installs a common title bar layout and a loading spinner,
 * and builds the Intents that carry the trip selection from screen to screen: start station, end
 * station, date, search criteria and chosen bus. It also offers toast, alert and home-navigation
 * helpers. The title overloads chain from most to least specific, so each one first runs the
 * simpler one and then adds one tweak. The one-argument form must run first because it sets the
 * content view that the later findViewById calls search. Subclasses rely on onCreate to fill app
 * before they use it.
 */
package com.brarimex.nbgy;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarimex.nbgy.models.Bus;
import com.brarimex.nbgy.models.BusSearcher;
import com.brarimex.nbgy.models.EndStation;
import com.brarimex.nbgy.models.SellStation;
import com.brarimex.nbgy.tab.BusListActivity;
import com.brarimex.nbgy.tab.EndStationActivity;
import com.brarimex.nbgy.tab.SelectedDateActivity;
import com.brarimex.nbgy.utils.Static;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class BaseActivity extends FragmentActivity {

    protected RelativeLayout baseTitleLayout;
    protected ImageButton backButton;
    protected TextView title;
    protected TextView titleTextView;

    protected NBPingYiApplication app;

    public static final int RESULTCODE_CANCLE_ORDER=1661;
    /**
     * 改变title
     */
    protected void setCustomTitleContentView(int resId,String title) {
        // Sets the content view first, so the layout passed in must contain backImageButton and
        // titleTextView; otherwise findViewById returns null and the following calls throw
        // NullPointerException.
        setCustomTitleContentView(resId);
        backButton=(ImageButton)findViewById(R.id.backImageButton);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back arrow behaves exactly like the system back key.
                onBackPressed();
            }
        });
        titleTextView=(TextView)findViewById(R.id.titleTextView);
        titleTextView.setText(title);
    }

    /**
     *  baseTitleLayout颜色
     * @param resId
     * @param title
     *            标题名
     * @param bgResId
     *            标题栏背景颜色
     */
    protected void setCustomTitleContentView(int resId, String title,int bgResId) {
        setCustomTitleContentView(resId,title);
        baseTitleLayout=(RelativeLayout)findViewById(R.id.baseTitleLayout);
        // bgResId must name a color resource; getColor throws Resources.NotFoundException for an
        // id that has no color.
        baseTitleLayout.setBackgroundColor(getResources().getColor(bgResId));
    }

    /**
     * 标题栏背景颜色和标题栏字体颜色
     * @param resId
     * @param title
     *            标题名
     * @param bgResId
     *            标题栏背景颜色
     * @param colorResId
     *            标题栏字体颜色
     */
    protected void setCustomTitleContentView(int resId, String title,int bgResId,int colorResId) {
        setCustomTitleContentView(resId,title,bgResId);
        // titleTextView is already set here because the three-argument call reached the
        // two-argument one.
        titleTextView.setTextColor(getResources().getColor(colorResId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException unless the running Application is an
        // NBPingYiApplication; subclasses must call super.onCreate before touching app.
        app = (NBPingYiApplication) getApplication();
    }

    /**
     * Builds the search criteria from the chosen stations and departure time, formatting the date
     * with a year/month/day pattern and a 24-hour time with no leading zero on the hour. For a
     * departure on today's date the hour and minute fields are then taken from the current clock;
     * on other dates they keep whatever BusSearcher gives them.
     */
    protected BusSearcher getBusSearcher(SellStation st,
                                         EndStation currentEnd, Calendar calendar) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy年MM月dd日 H:mm");
        String busDate = dateFormat.format(calendar.getTime());
        BusSearcher bsh = new BusSearcher();
        bsh.fromStation = st.UnitName;
        bsh.fromStationId = st.UnitID;
        bsh.toStation = currentEnd.name;
        bsh.toStationId = currentEnd.id;
        bsh.busDate = busDate;
        // 如果是当天，则时间点应该从当前的时间开始
        if (Static.getToday().equals(bsh.busDate.split(" ")[0])) {
            String[] times = Static.getCurrentTime().split(
                    ":");
            // Example: if Static.getCurrentTime() returns "14:30", timeHour becomes "14" and
            // timeSplitMinutes "30"; a string with no colon would throw
            // ArrayIndexOutOfBoundsException at times[1].
            bsh.timeHour = times[0];
            bsh.timeSplitMinutes = times[1];
        }
        return bsh;
    }

    /**
     * 跳转到终点站选择页
     */
    protected Intent getIntentToEndstation(Context context,
                                         SellStation startSt) {
        Intent i = new Intent(context,
                EndStationActivity.class);
        // The extra keys used in these helpers must match the keys the target activity reads back.
        i.putExtra("start_station", startSt);
        return i;
    }

    /**
     * 跳转到日期选择页
     */
    protected Intent getIntentToSelectDate(Context context,
                                         SellStation stationFrom,
                                               EndStation endStation) {
        Intent intent = new Intent(context,
                SelectedDateActivity.class);
        intent.putExtra("endStation", endStation);
        intent.putExtra("start_station", stationFrom);
        return intent;
    }

    /**
     * 跳转到车次列表页
     */
    protected Intent getIntentToBusListActivity(Context context,
                                                SellStation stationFrom,
                                                EndStation endStation, Calendar calendar, BusSearcher busSearcher) {
        Intent intent = new Intent(this,
                BusListActivity.class);

        // "busDateCalender" is spelled the same way in every helper here, and any reader must use
        // that spelling.
        intent.putExtra("busDateCalender", calendar);
        intent.putExtra("endStation", endStation);
        intent.putExtra("start_station", stationFrom);
        intent.putExtra("busSearcher",busSearcher);
        //将搜索结果也传给下一个页面
        return intent;
    }

    /**
     * 跳转到车次详情页
     */
    protected Intent getIntentToBusDetailActivity(Context context,
                                                  Class toClaz, SellStation stationFrom,
                                                  EndStation endStation, Calendar calendar, Bus b) {

        // Writes the start station name onto the caller's Bus object before it is packed, so the
        // detail screen gets the name with the bus and the caller's instance is changed as well.
        b.startStationName = stationFrom.UnitName;
        Intent intent = new Intent(context,
                toClaz);
        intent.putExtra("bus", b);
        intent.putExtra("busDateCalender", calendar);
        intent.putExtra("endStation", endStation);
        intent.putExtra("start_station", stationFrom);
        return intent;
    }

    /**
     * 将City加入map
     */
    protected HashMap<String, ArrayList<SellStation>> getCityMap(
            List<SellStation> stationList) {
        // Groups stations by CityName and keeps input order inside each group. Example: [s1 in X,
        // s2 in Y, s3 in X] gives {X: [s1, s3], Y: [s2]}. An empty list gives an empty map, and a
        // null CityName becomes its own null key.
        HashMap<String, ArrayList<SellStation>> cityMap = new HashMap<String, ArrayList<SellStation>>();
        for (int index = 0; index < stationList.size(); index++) {
            SellStation station = stationList.get(index);
            String tempCity = station.CityName;
            if (cityMap.containsKey(tempCity)) {
                cityMap.get(tempCity).add(station);
            } else {
                ArrayList<SellStation> ss = new ArrayList<SellStation>();
                ss.add(station);
                cityMap.put(tempCity, ss);
            }
        }
        return cityMap;
    }

    /**
     * 获取City列表
     */
    protected ArrayList<String> getCityList(ArrayList<SellStation> stationList) {
        // Each city appears once, in HashMap key order, which need not match the order of the
        // station list.
        ArrayList<String> citys = new ArrayList<String>();
        HashMap<String, ArrayList<SellStation>> map = getCityMap(stationList);
        Iterator<String> iter = map.keySet().iterator();
        while (iter.hasNext()) {
            citys.add(iter.next());
        }
        return citys;
    }

    /**
     * Dialog button listener that ignores which button was pressed and returns to the home screen;
     * pass it to the three-argument printDialog.
     */
    public class ShowHomeListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            showHomePage(null);
        }
    }

    /**
     * Null until a setCustomTitleContentView overload has run; the user cannot cancel the spinner,
     * so code that shows it must dismiss it.
     */
    public ProgressDialog dialog;

    protected void setCustomTitleContentView(int resId) {
        // Every screen built through these overloads is locked to portrait before its layout is
        // inflated.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(resId);
        dialog = new ProgressDialog(this);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setMessage("加载中,请稍候......");
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
    }

    /**
     *
     * @param str 内容
     */
    public void printToast(String str)
    {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * @param str
     *            内容
     * @param context
     *            上下文
     */
    public void printDialog(String str, Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示信息");
        builder.setIcon(android.R.drawable.ic_dialog_info);
        // A null listener makes the OK button just close the dialog; setCancelable(false) keeps
        // back presses from closing it.
        builder.setMessage(str).setCancelable(false).setPositiveButton("确定", null);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * @param str
     *            内容
     * @param context
     *            上下文
     * @param OnClickListener
     *            确定按钮要执行的事件
     */
    public void printDialog(String str, Context context,
                            DialogInterface.OnClickListener OnClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示信息");
        builder.setIcon(android.R.drawable.ic_dialog_info);
        builder.setMessage(str).setCancelable(false)
                .setPositiveButton("确定", OnClickListener);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * 确定版本信息
     */
    protected boolean isFirstVersionLessThanSecondVersion(String firstVersionStr, String secondVersionStr)
    {
        // Compares only the first two dot-separated numbers, numerically. Examples: ("3.7",
        // "3.10"): majors equal and 7 < 10, so the result is true; ("3.7", "3.7") gives false;
        // ("4.0", "3.9") gives false. A third part is ignored. When the majors are equal, each
        // string needs a second part or ArrayIndexOutOfBoundsException is thrown, and any
        // non-numeric part throws NumberFormatException.
        boolean result=true;
        //判断版本大小
        String[] firstVersion=firstVersionStr.split("\\.");
        String[] secondVersion=secondVersionStr.split("\\.");
        int firstV=Integer.valueOf(firstVersion[0]).intValue();
        int secondV=Integer.valueOf(secondVersion[0]).intValue();
        if(firstV<secondV)
        {
            result=true;
        } else if(firstV==secondV) {
            firstV=Integer.valueOf(firstVersion[1]).intValue();
            secondV=Integer.valueOf(secondVersion[1]).intValue();
            // An equal or greater minor means not less; a smaller minor leaves result at its
            // initial true.
            if(firstV>=secondV)
            {
                result=false;
            }
        } else {
            result=false;
        }
        return result;
    }

    /**
     * 调用此方法直接退回首页
     */
    public void showHomePage(View view) {
        Intent intent = new Intent(this, StartActivity.class);
        // If StartActivity is already in the task, CLEAR_TOP removes the activities above it
        // instead of stacking another copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * 页面按钮操作：返回上一页
     */
    public void back(View view) {
        // The View parameter lets layouts bind this through android:onClick; the view itself is
        // not read.
        this.onBackPressed();
    }
}
