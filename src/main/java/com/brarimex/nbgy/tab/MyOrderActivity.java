/*
 * Serves as the "my orders" menu screen. Its list buttons open OrderListActivity with an
 * order_list_type extra of "recent", "normal" or "failed". Other buttons open the order-recovery
 * and privacy-clearing screens. A test handler calls get_cache_order on the shared SqliteHelper
 * and then saves 20 generated orders. Each has a random 20-digit ID, a random EOrderStatus and
 * fixed route, passenger and ticket details.
 */
package com.brarimex.nbgy.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.models.Order;
import com.brarimex.nbgy.utils.SqliteHelper;
import com.brarimex.nbgy.utils.Static;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class MyOrderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomTitleContentView(R.layout.my_order,"我的订单",R.color.order_banner_color);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.my_order, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void showRecentOrders(View view) {
        Intent intent = new Intent(this, OrderListActivity.class);
        // The three list handlers differ only in this extra value.
        intent.putExtra("order_list_type", "recent");
        startActivity(intent);
    }

    public void showSuccessfulOrders(View view) {
        Intent intent = new Intent(this, OrderListActivity.class);
        intent.putExtra("order_list_type", "normal");
        startActivity(intent);
    }
    public void showFailedOrders(View view) {
        Intent intent = new Intent(this, OrderListActivity.class);
        intent.putExtra("order_list_type", "failed");
        startActivity(intent);
    }

    public void testClick(View view) {
        // Called with true and an empty string before the test orders are inserted; its return
        // value is ignored.
        SqliteHelper.getSqliteaHelper().get_cache_order(this, true,"");
        for (int i=0;i<20;i++){
            addTestOrder(random20LenNumber(), randomOrderStatus());
        }
    }

    private String random20LenNumber() {
        String result = "";
        for (int i = 0; i < 20; i++) {
            // Math.random() * 9 truncates to a digit from 0 to 8, so each ID is exactly 20
            // characters and may start with 0.
            result += (int) (Math.random() * 9);

        }
        return result;
    }

    private String randomOrderStatus() {
        Random random = new Random();
        // Picks uniformly among all EOrderStatus constants and stores the chosen constant's
        // toString text.
        List<Static.EOrderStatus> list = Collections.unmodifiableList(
                Arrays.asList(Static.EOrderStatus.values()));
        int size = list.size();
        return list.get(random.nextInt(size)).toString();
    }

    private void addTestOrder(String id, String status) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // The buy time is the current moment in "yyyy-MM-dd HH:mm:ss" form, while the bus time
        // below is fixed.
        String now = sdf.format(new Date());
        Order order = new Order();
        order.setOrderID(id);
        order.setOrderStatus(status);
        order.idCard = "333333333";
        order.setBusTime("2015-04-20 12:12");
        order.setBuyTime(now);
        order.setBusPrice("全票1张, 单价：88.00");
        order.typeName = "普通";
        order.setBusID("6001");
        order.setStartName("慈溪站");
        order.setEndName("上海南");
        order.childTicketCount = "0";
        order.CheckGate = "08";
        order.halfTicketCount = "0";
        order.fullTicketCount = "1";
        order.routerName = "慈溪-上海9";
        order.telphone = "15000000000";
        order.vehicleModel = "高二大";
        // Each order is persisted through the shared SqliteHelper instance with this activity as
        // context.
        SqliteHelper.getSqliteaHelper().saveOrder(order, this);
    }

    public void findOrderBack(View view) {
        Intent intent = new Intent(this, FindBackOrderActivity.class);
        startActivity(intent);
    }

    public void clearPrivacyData(View view) {
        Intent intent = new Intent(this, ClearPrivacyDataActivity.class);
        startActivity(intent);
    }
}
