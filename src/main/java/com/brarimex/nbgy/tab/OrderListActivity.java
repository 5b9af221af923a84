/*
 * Lists the orders stored on the device, filtered by the "order_list_type" extra and shown a page
 * at a time. If some orders are unpaid, it first asks the server for the status of each one in
 * turn. It does this by restarting loader 0 with count as the index and updating the local record
 * each time. After the last answer it rereads the orders and builds the adapter. A footer button
 * adds the next page until all orders are shown. If the application-wide station list is empty, it
 * is filled through GetSellStationLoader.
 */
package com.brarimex.nbgy.tab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.loader.GetOrderStatusLoader;
import com.brarimex.nbgy.loader.SellStationsLoader;
import com.brarimex.nbgy.models.Order;
import com.brarimex.nbgy.models.OrderStatus;
import com.brarimex.nbgy.models.Orders;
import com.brarimex.nbgy.models.SellStation;
import com.brarimex.nbgy.utils.OrderAdapter;
import com.brarimex.nbgy.utils.SqliteHelper;
import com.brarimex.nbgy.utils.Static;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OrderListActivity extends BaseActivity implements
        LoaderManager.LoaderCallbacks<Object> {
    /**
     * The full filtered list. The adapter holds only the prefix shown so far.
     */
    private List<Order> orders;
    /**
     * Unpaid orders whose status is checked one by one. count is the index of the order being
     * checked.
     */
    private List<Order> ordernopays;
    private Orders mOrders;

    private View layMore;
    private Button buttonMore;
    private int count = 0;
    private OrderAdapter adater;
    private ListView listView;
    /**
     * Number of orders added per page, both on the first display and for each "more" click.
     */
    private int pageSize = 5;
    String orderListType = "recent";



    private enum EOperateType {
        初始化, 加载更多信息,
    }

    private EOperateType operateType = EOperateType.初始化;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The extra must be set, since equals is called on it. A type other than "recent",
        // "normal" or "failed" leaves the title empty, and cleanOrdersByListType keeps every
        // order.
        orderListType = getIntent().getStringExtra("order_list_type");

        String title = "";

        // 根据不同的列表类型，显示不同的页面标题
        if(orderListType.equals("recent")){
            title = "最近的订单";
        }
        else if(orderListType.equals("normal")){
            title = "完成的订单";
        }
        else if(orderListType.equals("failed")){
            title = "作废的订单";
        }

        setCustomTitleContentView(R.layout.order_list, title,
                R.color.order_list_banner_color);

        // 初始化
        operateType = EOperateType.初始化;
        // The footer is added once, then removed by InitAdapter or LoadRun when no orders remain
        // to show.
        layMore = getLayoutInflater().inflate(R.layout.listview_buttonmore,
                null);
        buttonMore = (Button) layMore.findViewById(R.id.buttonMore);
        buttonMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // LoadRun appends the next page to the adapter before it is told to refresh.
                LoadRun();
                adater.notifyDataSetChanged();
            }
        });
        listView = (ListView) findViewById(R.id.order_list);
        listView.addFooterView(layMore); // 设置列表底部视图
        mOrders = new Orders(this);
        ordernopays = mOrders.getOrdersNoPay();


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The selected Order is passed as the "order" extra, which OrderDetailActivity
                // needs in onCreate.
                Order order = (Order) adater.getItem((int) id);

                Intent intent = new Intent(OrderListActivity.this,
                        OrderDetailActivity.class);

                intent.putExtra("order", order);

                OrderListActivity.this.startActivity(intent);
            }
        });

        // With unpaid orders, the list is built only after every status check has finished.
        if (ordernopays.size() > 0) {
            getSupportLoaderManager().restartLoader(0, null,
                    OrderListActivity.this);
        } else {
            orders = mOrders.getOrders();
            if (orders.size() == 0) {
                printToast("无订单信息");
            } else {
                InitAdapter();
                // The station list is fetched only when it is empty and there are orders. With no
                // orders it is not requested.
                if (NBPingYiApplication.stationList.size() == 0) {
                    getSupportLoaderManager().restartLoader(0, null,
                            new GetSellStationLoader(OrderListActivity.this));
                }
            }
        }
    }

    /**
     * 根据列表类型清除订单列表中的多余数据
     */
    private void cleanOrdersByListType(){

        // "normal" keeps 购票成功 and 订单完成. "failed" keeps 已作废, 已退单 and 未找到订单. Any other type keeps
        // everything, comparing each order's status text with the enum names.
        List<Order> listOrders = new ArrayList<Order>();
        for (Order order:orders){
            String orderStatus = order.getOrderStatus();

            if(orderListType.equals("normal")){
                if(!orderStatus.equals(Static.EOrderStatus.购票成功.toString()) &&
                        !orderStatus.equals(Static.EOrderStatus.订单完成.toString())){

                    continue;
                }
                else{
                    listOrders.add(order);
                }

            }
            else if(orderListType.equals("failed")){
                if(!orderStatus.equals(Static.EOrderStatus.已作废.toString()) &&
                        !orderStatus.equals(Static.EOrderStatus.已退单.toString())&&
                        !orderStatus.equals(Static.EOrderStatus.未找到订单.toString())){

                    continue;
                }
                else{
                    listOrders.add(order);
                }

            }
            else{
                listOrders.add(order);
            }



        }

        orders = listOrders;
    }
    public void InitAdapter() {
        int firstPageSize = 0;

        // 清理数据，以防数据列表错误
        cleanOrdersByListType();
        // At most pageSize orders are shown first. For example, 12 orders show 5 now, then 10 and
        // 12 through LoadRun.
        if (orders.size() > pageSize)
            firstPageSize = pageSize;
        else
            firstPageSize = orders.size();
        List<Order> firstPage = new ArrayList<Order>();

        Log.i("info", "m=" + firstPageSize);
        for (int i = 0; i < firstPageSize; i++) {
            Order order = orders.get(i);
            firstPage.add(order);
        }
        adater = new OrderAdapter(this,firstPage);
        listView.setAdapter(adater);
        // When everything fits on the first page, no "more" button is left.
        if (firstPageSize == orders.size())
            listView.removeFooterView(layMore);// 移除按钮
    }

    /**
     * Appends orders from the shown count up to pageSize more. For example, with 12 orders and 10
     * shown, endIndex is min(15, 12) = 12, and the footer is removed.
     */
    public void LoadRun() {

        int shownCount = adater.getCount(); // 获取已显示的数量

        int endIndex = 0;
        if (shownCount + pageSize > orders.size()) {
            endIndex = orders.size();
        } else
            endIndex = shownCount+pageSize;

        for (int i = shownCount; i < endIndex; i++) {
            adater.AddItem(orders.get(i));
        }
        if (endIndex == orders.size())
            listView.removeFooterView(layMore);// 移除按钮

    }

    private List<NameValuePair> getNameValuePairsForDate(Order order) {
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

        nameValuePairs
                .add(new BasicNameValuePair("orderID", order.getOrderid()));

        return nameValuePairs;
    }

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        // Each restart for the next unpaid order calls this again, so the dialog is shown only if
        // it is not already visible.
        if (!dialog.isShowing())
            dialog.show();

        Loader<Object> loader = null;
        // 根据操作类型选择不同的loader进行数据查询
        // 查询初始化数据
        if (operateType == EOperateType.初始化)
            loader = new GetOrderStatusLoader(OrderListActivity.this,
                    NBPingYiApplication.Get_Order_Status,
                    getNameValuePairsForDate(ordernopays.get(count)));

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<Object> loader, Object data) {
        // 逐个查询未支付订单的状态并更新本地记录
        if (operateType == EOperateType.初始化) {
            // Closes the dialog once the last unpaid order has answered.
            if (count == ordernopays.size() - 1)
                dialog.dismiss();

            if (data != null) {
                OrderStatus orderstatus = (OrderStatus) data;
                // An empty status or a null result leaves the local record unchanged.
                if (!orderstatus.Status.equals(""))
                    SqliteHelper.getSqliteaHelper().updateOrder(
                            ordernopays.get(count).getOrderID(),
                            Static.OrderStatusString(orderstatus.Status),
                            OrderListActivity.this);
            }

            // Restarting the same loader ID creates a fresh loader for the next order, so the
            // requests run one after another.
            if (count < ordernopays.size() - 1) {
                count++;

                getSupportLoaderManager().restartLoader(0, null,
                        OrderListActivity.this);
            } else {
                dialog.dismiss();
                // The orders are reread after the updates, so the filter and pages use the new
                // statuses.
                orders = mOrders.getOrders();
                InitAdapter();
                if (NBPingYiApplication.stationList.size() == 0) {
                    getSupportLoaderManager().restartLoader(0, null,
                            new GetSellStationLoader(OrderListActivity.this));
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Object> loader) {
    }

    /**
     * Its own callbacks for loader ID 0, so the station result goes into the application-wide list
     * and not through the outer onLoadFinished.
     */
    class GetSellStationLoader implements LoaderManager.LoaderCallbacks<Object> {
        BaseActivity context;

        public GetSellStationLoader(BaseActivity context) {
            this.context = context;
        }

        @Override
        public Loader<Object> onCreateLoader(int id, Bundle args) {
            dialog.show();
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            // The unitID parameter is sent empty.
            nameValuePairs.add(new BasicNameValuePair("unitID", ""));

            return new SellStationsLoader(this.context,
                    NBPingYiApplication.GET_SELL_STATION, nameValuePairs);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onLoadFinished(Loader<Object> loader, Object data) {
            dialog.dismiss();
            // Replaces the application-wide list that OrderDetailActivity searches by station ID
            // and UnitID.
            NBPingYiApplication.stationList = (ArrayList<SellStation>) data;

        }

        @Override
        public void onLoaderReset(Loader<Object> loader) {
            Static.printLog("reset");
        }
    }
}
