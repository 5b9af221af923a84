/*
 * Process-wide holder for configuration and cache state. On start it records itself as the
 * instance returned by getInstance, starts the Baidu map engine, loads the help entries and picks
 * cache lifetimes. The static endpoint and key strings start empty, and this class never assigns
 * them. Callers check shouldUpdateApi or shouldUpdateEnterGetNewsApi before fetching and call the
 * matching update method afterwards. A fetch then happens only once the timeout window has passed.
 */
package com.brarimex.nbgy;

import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.brarimex.nbgy.models.Account;
import com.brarimex.nbgy.models.HelpContent;
import com.brarimex.nbgy.models.SellStation;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NBPingYiApplication extends Application {


    public static Account Account;
    /**
     * Request codes for screens that return a result; each value must stay distinct so a result
     * handler can tell them apart.
     */
    public static final int REQUEST_CODE_GET_ON_STATION_INFO = 1;
    public static final int REQUEST_CODE_GET_OFF_STATION_INFO = 2;
    public static final int REQUEST_CODE_BUS_DATE = 3;
    public static final int REQUEST_CODE_SELECTED_BUS = 4;
    public static final int REQUEST_CODE_SELECTED_AMOUNT = 5;
    public static final int REQUEST_CODE_BUS_DETAIL = 6;

    public static boolean apiHotStationForceUpdateFlag = false;
    public static boolean apiGpxzForceUpdateFlag = false;

    /**
     * Cache lifetimes in milliseconds, set only in onCreate and 0 until then.
     */
    public static long gpxzCacheTimeout;
    public static long hotStationCacheTimeout;
    public static long homeAllApiCacheTimeout;
    public static long homeWelcomeAndImageCacheTimeout;

    public static List<HelpContent> helps = new ArrayList<HelpContent>();
    public static ArrayList<SellStation> stationList = new ArrayList<SellStation>();
    public static ESoftType SoftType = ESoftType.宁波移动;

    public static String PARTNER_ID = "";//合作伙伴的ID
    public static String S_KEY = "";//系统ID
    public static boolean IfValain = true;//是否检验校验码
    public static String DES_KEY = "";//调用API的密钥
    public static String ROOT_URL = "";//网关地址
    public static String GET_END_STATIONS2="";//获取目的地
    public static String GET_SELL_STATION="";
    public static String GET_BUS4="";
    public static String GET_SEAT_TYPES = "";
    public static String GET_USER_CAN_SALE_DAYS = "";
    public static String MAKE_ORDER2 = "";
    public static String Pay_Order = "";
    public static String Get_Order_Status = "";
    public static String Get_Order_List = "";
    public static String Get_News = "";
    public static String Get_News2 = "";
    public static String Get_BankPay2 = "";
    public static String Get_ClientVersion = "";
    public static String Get_ServerTime = "";
    public static String Get_GetVCode2 = "";
    public static String GET_TICKETS = "";
    public static String GET_QUERY_ORDER2 = "";
    public static String GET_ORDER = "";
    public static String GET_URL = "";
    public static String GET_URL_ID = "";
    public static String GET_RETURN_FEE = "";
    public static String GET_RETURNORDER2 = "";
    public static String ENTER_ROOT_URL = "";
    public static String ENTER_GET_NEWS = "";
    public static String VesionType = "";
    public static String DeviceId = "";
    public static boolean IfSellChildren = true;

    /**
     * Versions are held as two-part dotted strings, the form that BaseActivity's
     * isFirstVersionLessThanSecondVersion compares.
     */
    public static String ClientVersion="0.0";
    public static String ClientNewVersion="0.0";
    public static String ClientMinVersion="0.0";
    public static String newsWelcome="";
    public static String newsHome="";
    public static String apkDownloadUrl="";

    public static final int PEOPLE_INFO_REQUESTCODE = 100;

    public enum ESoftType {
        宁波移动, 芜湖运泰;
    }

    private static NBPingYiApplication mInstance = null;
    public boolean m_bKeyRight = true;
    public BMapManager mBMapManager = null;

    private Date lastUpdatTime;
    private Date lastEnterNewsUpdateTime;


    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before initEngineManager, because the map listener and the init error toast
        // reach the app through getInstance(), which would return null otherwise.
        mInstance = this;
        initEngineManager(this);
        initHelpDate();
        // cacheDebug is an instance field set during construction, so it is already false here.
        // Worked values: 24 * 3600 * 1000 = 86,400,000 ms, 2 * 3600 * 1000 = 7,200,000 ms and 10 *
        // 60 * 1000 = 600,000 ms, all within int range before widening to long.
        if (cacheDebug) {
            gpxzCacheTimeout = 10000;//10s
            hotStationCacheTimeout = 10000;//10s
            homeAllApiCacheTimeout = 10000;//10s
            homeWelcomeAndImageCacheTimeout = 10000;//10s
        } else {
            gpxzCacheTimeout = 24 * 3600 * 1000;//1day
            hotStationCacheTimeout = 24 * 3600 * 1000;//1day
            homeAllApiCacheTimeout = 2 * 3600 * 1000;//2h
            homeWelcomeAndImageCacheTimeout = 10 * 60 * 1000;//10min
        }
    }

    /**
     * True when no fetch has been recorded yet or the last one is at least homeAllApiCacheTimeout
     * old. Example: one hour after updateLastUpdateTime, 3,600,000 < 7,200,000 gives false; at two
     * hours it gives true. The timestamp lives only in memory, so each new process starts with
     * true.
     */
    public boolean shouldUpdateApi() {
        boolean shouldUpdate = true;
        Date currentDate = new Date();
        if (lastUpdatTime != null) {
            long subTime = currentDate.getTime() - lastUpdatTime.getTime();
            if (subTime < homeAllApiCacheTimeout) {
                shouldUpdate = false;
            }
        }

        return shouldUpdate;
    }

    public void updateLastUpdateTime() {
        lastUpdatTime = new Date();
    }

    public void updateLastEnterNewsUpdateTime() {
        lastEnterNewsUpdateTime = new Date();
    }

    /**
     * Appends to the static list, so every call adds six more entries; each entry pairs a title
     * with a bundled page name or a full web address.
     */
    public void initHelpDate() {
        helps.add(new HelpContent("购票流程", "gplc.html"));
        helps.add(new HelpContent("付款声明", "fksm.html"));
        helps.add(new HelpContent("订单说明", "ddsm.html"));
        helps.add(new HelpContent("退票说明", "http://dzsw.example/dzsw/help/return_help"));
        helps.add(new HelpContent("用户隐私", "yhys.html"));
        helps.add(new HelpContent("版本更新", "bbgx.html"));
    }

    // 常用事件监听，用来处理通常的网络错误，授权验证错误等
    public static class MyGeneralListener implements MKGeneralListener {

        @Override
        public void onGetNetworkState(int iError) {
            // 2: 网络连接错误, 3: 网络数据错误
            if (iError == 2) {
                Toast.makeText(NBPingYiApplication.getInstance().getApplicationContext(), "您的网络出错啦！", Toast.LENGTH_LONG).show();
            } else if (iError == 3) {
                Toast.makeText(NBPingYiApplication.getInstance().getApplicationContext(), "输入正确的检索条件！", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onGetPermissionState(int iError) {
            // A failed key check only clears m_bKeyRight without any message; success sets it and
            // shows a toast.
            if (iError != 0) {
                NBPingYiApplication.getInstance().m_bKeyRight = false;
            } else {
                NBPingYiApplication.getInstance().m_bKeyRight = true;
                Toast.makeText(NBPingYiApplication.getInstance().getApplicationContext(), "key认证成功", Toast.LENGTH_LONG).show();
            }
        }
    }

    public void initEngineManager(Context context) {
        // Repeated calls reuse the existing engine, but init still runs each time with a fresh
        // listener.
        if (mBMapManager == null) {
            mBMapManager = new BMapManager(context);
        }
        if (!mBMapManager.init(new MyGeneralListener())) {
            Toast.makeText(NBPingYiApplication.getInstance().getApplicationContext(), "BMapManager  初始化错误!", Toast.LENGTH_LONG).show();
        }

    }

    public static NBPingYiApplication getInstance() {
        return mInstance;
    }

    /**
     * Same rule as shouldUpdateApi, using homeWelcomeAndImageCacheTimeout: at nine minutes
     * (540,000 < 600,000) it returns false, and from ten minutes on it returns true.
     */
    public boolean shouldUpdateEnterGetNewsApi() {
        boolean shouldUpdate = true;
        Date currentDate = new Date();
        if (lastEnterNewsUpdateTime != null) {
            long subTime = currentDate.getTime() - lastEnterNewsUpdateTime.getTime();
            if (subTime < homeWelcomeAndImageCacheTimeout) {
                shouldUpdate = false;
            }
        }

        return shouldUpdate;
    }

    // 缓存调试开关
    private boolean cacheDebug = false;
}
