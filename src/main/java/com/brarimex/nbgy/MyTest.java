/*
 * Instrumentation tests that exercise the local SQLite cache through the SqliteHelper singleton,
 * using the test context from setUp. One test also posts a form to a payment gateway through
 * UmdpHttpUtil. The tests share one database, and JUnit 3 does not fix method order, so
 * testCleanPeopleInfo can empty data the other tests see. testAddPeopleInfo writes ID-type
 * entries, which do not count toward testGetPeopleInfo's TEL-type check.
 */
package com.brarimex.nbgy;

import android.content.Context;
import android.test.AndroidTestCase;

import com.brarimex.nbgy.models.Order;
import com.brarimex.nbgy.unionpay.utils.UmdpHttpUtil;
import com.brarimex.nbgy.utils.SqliteHelper;
import com.brarimex.nbgy.utils.Static;

import java.util.List;

public class MyTest extends AndroidTestCase {
    Context context;

    @Override
    protected void setUp() throws Exception {
        super.setUp();
        context=getContext();
    }

    public void testGetOrder()
    {
        // Reads cached orders with both flag values; neither result is compared with anything, so
        // this test fails only if a call throws.
        List<Order> orderss=SqliteHelper.getSqliteaHelper().get_cache_order( context,false,"" );
        SqliteHelper.getSqliteaHelper().get_cache_order( context, true, "");
        orderss.size();
    }

    public void testAddPeopleInfo()
    {
        String[] ids={"330802190001013611","330802190001013612","330802190001013613","330802190001013614"};
        String[] phones={"12000000000","14000000000","18000000000"};
        for(String id:ids)
        {
            // Every id is stored under type INFO_ID_TYPE.
            SqliteHelper.getSqliteaHelper().addPeopleInfo(id,Static.INFO_ID_TYPE,context);
        }
    }

    public void testGetPeopleInfo()
    {
        List<String> result=SqliteHelper.getSqliteaHelper().getPeopleInfo(context, Static.INFO_TEL_TYPE);
        for(String str:result)
        {
            System.out.println(str);
        }
        // This passes only when at least three entries for type INFO_TEL_TYPE already exist in the
        // database.
        assertEquals(true, result.size() > 2);
    }

    public void testCleanPeopleInfo()
    {
        SqliteHelper.getSqliteaHelper().clearPeopleInfo( context );
    }
    public void testTradUnioneBank()
    {
        String tradeUrl = "https://mgate.unionpay.com/gateway/merchant/trade";
        // The body is a URL-encoded list of name=value pairs joined by '&'. The test passes
        // whenever any response string comes back, whatever its content.
        String nvp = "signMethod=MD5&transType=01&backEndUrl=http%3A%2F%2Fdzsw.example%2Funionpay_mob_notify.aspx&orderAmount=10500&orderNumber=20140625000005"
                +"&charset=UTF-8&merId=YOUR_MERCHANT_ID&orderTime=20140625101103&orderCurrency=156" +
                "&frontEndUrl=http%3A%2F%2Fdzsw.example%2Funionpay_mob_notify.aspx&orderTimeout=20140625102603" +
                "&signature=YOUR_SIGNATURE&version=1.0.0";
        String respString= UmdpHttpUtil.post(tradeUrl, nvp);
        assertEquals(true,respString!=null);
    }
}
