/*
 * Lets the user pick a payment option from a list the server supplies, checks the phone and ID
 * number, submits a ticket order, stores it locally and then hands off to the chosen payment path.
 * All three server requests share loader id 0, and the operationType field decides which loader
 * onCreateLoader builds and how onLoadFinished reads its result. The chain runs as bank list in
 * onCreate, then a verification code when Pay is tapped, then the order itself, then Pay(). A
 * second callback class loads a notice text into gpxzTextView and caches it with FinalDb. Payment
 * and contact-picker replies come back through onActivityResult.
 */
package com.brarimex.nbgy.tab;

import CCB.UTIL.MD5ONCE;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.loader.BaseLoader;
import com.brarimex.nbgy.loader.GetBankTypeLoader;
import com.brarimex.nbgy.loader.GetHotStationLoader;
import com.brarimex.nbgy.loader.GetVCodeLoader;
import com.brarimex.nbgy.loader.MakeOrderLoader;
import com.brarimex.nbgy.models.BankType;
import com.brarimex.nbgy.models.Bus;
import com.brarimex.nbgy.models.GetNews2;
import com.brarimex.nbgy.models.IdcardValidator;
import com.brarimex.nbgy.models.MakeOrder;
import com.brarimex.nbgy.models.NewsDefault;
import com.brarimex.nbgy.models.Order;
import com.brarimex.nbgy.models.SortCompare;
import com.brarimex.nbgy.unionpay.InitTask;
import com.brarimex.nbgy.unionpay.PayResultReceiver;
import com.brarimex.nbgy.unionpay.utils.UmdpConfig;
import com.brarimex.nbgy.utils.CCBCConfig;
import com.brarimex.nbgy.utils.SqliteHelper;
import com.brarimex.nbgy.utils.Static;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class PayOrderNBActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<Object> {
	/**
	 * Comes from the "bus" extra; supplies UnitID for every request and the display fields copied
	 * onto the saved order.
	 */
	private Bus bus;
	private RadioGroup rbGroup;
	private RadioButton rbYinLian;
	private RadioButton rbChinaBank;
	private RadioButton rbCCBC;
	private TextView gpxzTextView;
	/**
	 * Order draft from the "makeorder" extra; the pay button writes IDCard and Telphone into it
	 * before the order request reads it.
	 */
	private MakeOrder makeOrder;
	private Button buttonPay;
	private Handler mHandler = null;
	private BankType banktype;

	private EPayResult payResult = EPayResult.未支付;

	/**
	 * Picks which request the shared loader id 0 runs; its starting value makes the restartLoader
	 * at the end of onCreate fetch the bank list.
	 */
	private EOperationType operationType = EOperationType.获取银行支付;

	private Button buttoncancel;
	/**
	 * Total from the "mTotal" extra; every payment path strips "￥" before sending it as the
	 * amount.
	 */
	private String mTotal;
	private EPayType PayType;
	private Order order;
	private TextView textviewTel;
	private TextView textviewIDcard;
	/**
	 * Filled by the verification-code request and sent as the "p1" field of the order.
	 */
	private String VCode;
	private PayResultReceiver receiver;
	private static boolean registerReceiver = true;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleContentView(R.layout.pay_nb_new_activity, "支付票款",
				R.color.orange);

		bus = (Bus) getIntent().getSerializableExtra("bus");
		mTotal = (String) getIntent().getSerializableExtra("mTotal");
		gpxzTextView = (TextView) findViewById(R.id.gpxzTextView);
		makeOrder = (MakeOrder) getIntent().getSerializableExtra("makeorder");
		buttonPay = (Button) findViewById(R.id.buttonPay);
		rbGroup = (RadioGroup) findViewById(R.id.radioGroup);
		textviewIDcard = (TextView) findViewById(R.id.textViewCard);
		textviewTel = (TextView) findViewById(R.id.TextViewTel);
		// Set when a bank button is checked, so none is chosen until the bank list has loaded.
		PayType = null;
		// Maps the checked button to PayType by comparing ids with the buttons built in
		// onLoadFinished; those fields stay null until the bank list arrives, hence the null
		// checks, and a button for an unmatched bank code leaves PayType unchanged.
		rbGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (rbYinLian != null && checkedId == rbYinLian.getId()) {
					PayType = EPayType.银联支付;
				} else if (rbChinaBank != null
						&& checkedId == rbChinaBank.getId()) {
					PayType = EPayType.中行支付;
				} else if (rbCCBC != null && checkedId == rbCCBC.getId()) {
					PayType = EPayType.建行支付;
				}
			}
		});
		buttonPay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order: pay type, phone number, then ID number; the first failure
				// shows a toast and stops.
				if (PayType == null) {
					printToast("请选择支付方式");
				} else {
					String tel = textviewTel.getText().toString().trim();
					if (!Static.isTelphone(tel)) {
						printToast("手机号码不正确");
					} else {
						IdcardValidator idcardvalidator = new IdcardValidator();
						String IDCard = textviewIDcard.getText().toString()
								.trim();
						// Only 15-character input gets the 15-digit check, and failing it returns
						// at once.
						if (IDCard.length() == 15) {
							boolean ifresult = idcardvalidator
									.isValidate15Idcard(IDCard);
							if (!ifresult) {
								printToast("身份证号码不正确");
								return;
							}
						}
						if (IDCard == null || IDCard == "") {
							printToast("身份证号码不正确");
						} else {
							// The 18-digit check decides whether the order goes ahead.
							boolean ifsucess = idcardvalidator
									.isValidate18Idcard(IDCard);
							if (!ifsucess) {
								printToast("身份证号码不正确");

							} else {
								// Phone and ID are stored as people info before any request, so
								// they are kept even if the order later fails.
								SqliteHelper.getSqliteaHelper().addPeopleInfo(
										tel, Static.INFO_TEL_TYPE,
										PayOrderNBActivity.this);
								SqliteHelper.getSqliteaHelper().addPeopleInfo(
										IDCard, Static.INFO_ID_TYPE,
										PayOrderNBActivity.this);

								// getNameValuePairsForDate reads these two fields when the order
								// request is built.
								makeOrder.IDCard = IDCard;
								makeOrder.Telphone = tel;
								// Either pay type starts by fetching a verification code; the
								// order step follows from onLoadFinished once the code arrives.
								// restartLoader, not initLoader, is needed so onCreateLoader runs
								// again with the new operationType.
								if (PayType == EPayType.银联支付) {
									payResult = EPayResult.未支付;
									operationType = EOperationType.获取验证码;
									getSupportLoaderManager().restartLoader(0,
											null, PayOrderNBActivity.this);
								} else {
									payResult = EPayResult.未支付;
									operationType = EOperationType.获取验证码;
									getSupportLoaderManager().restartLoader(0,
											null, PayOrderNBActivity.this);
								}
							}
						}
					}
				}
			}
		});
		// Prefills from the first contact, so Static.ContactUsers must hold at least one entry
		// here or get(0) throws.
		textviewIDcard.setText(Static.ContactUsers.get(0).IDCard);
		textviewTel.setText(Static.ContactUsers.get(0).Mobile);
		// Runs with operationType still at 获取银行支付, so this loads the bank list.
		getSupportLoaderManager().restartLoader(0, null, this);
	}

	/**
	 * Builds the order form. payBank follows PayType: 中行支付 gives "8", 建行支付 "1", 银联支付 "7", anything
	 * else "0"; these are the same BankType codes that created each radio button in
	 * onLoadFinished.
	 */
	private List<NameValuePair> getNameValuePairsForDate(String mBusData) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		String payType = "0";
		if (PayType == EPayType.中行支付) {
			payType = "8";
		} else if (PayType == EPayType.建行支付) {
			payType = "1";
		} else if (PayType == EPayType.银联支付) {
			payType = "7";
		}

		String busDate = formatDataForSignMd5(mBusData);
		String unitId = bus.UnitID;
		nameValuePairs.add(new BasicNameValuePair("unitID", unitId));
		String busid = makeOrder.busid;
		nameValuePairs.add(new BasicNameValuePair("busID", busid));
		nameValuePairs.add(new BasicNameValuePair("busDate", busDate));
		String beginStationID = makeOrder.startStationID;
		nameValuePairs.add(new BasicNameValuePair("beginStationID",
				beginStationID));
		String endStationID = makeOrder.endStationgID;
		nameValuePairs.add(new BasicNameValuePair("endStationID", endStationID));
		String seatTypeID = makeOrder.seatTypeID;
		nameValuePairs.add(new BasicNameValuePair("seatTypeID", seatTypeID));
		String fullTicketCount = String.valueOf(makeOrder.fullTicketCount);
		nameValuePairs
				.add(new BasicNameValuePair("fullTicketCount", fullTicketCount));
		String fullTicketPrice = String.valueOf(makeOrder.fullTicketPrice);
		nameValuePairs
				.add(new BasicNameValuePair("fullTicketPrice", fullTicketPrice));
		String halfTicketCount = String.valueOf(makeOrder.halfTicketCount);
		nameValuePairs
				.add(new BasicNameValuePair("halfTicketCount", halfTicketCount));
		String halfTicketPrice = String.valueOf(makeOrder.halfTicketPrice);
		nameValuePairs
				.add(new BasicNameValuePair("halfTicketPrice", halfTicketPrice));
		String childerCount = String.valueOf(makeOrder.childrenCount);
		nameValuePairs.add(new BasicNameValuePair("childerCount", childerCount));

		String idCard = makeOrder.IDCard;
		nameValuePairs.add(new BasicNameValuePair("idCard", idCard));
		nameValuePairs.add(new BasicNameValuePair("name", ""));
		String mobile = makeOrder.Telphone;
		nameValuePairs.add(new BasicNameValuePair("mobile", mobile));
		nameValuePairs.add(new BasicNameValuePair("idcardType", "0"));
		nameValuePairs.add(new BasicNameValuePair("payMode", "-1"));
		nameValuePairs.add(new BasicNameValuePair("payBank", payType));
		nameValuePairs.add(new BasicNameValuePair("outputMode", "0"));
		String ttpId = app.DeviceId;
		nameValuePairs.add(new BasicNameValuePair("ttpId", ttpId));
		String p1 = VCode;
		nameValuePairs.add(new BasicNameValuePair("p1", p1));
		nameValuePairs.add(new BasicNameValuePair("p2", ""));

		String idcards = "";
		String names = "";

		// Each contact adds "ID=1," when IsHalf, then "ID=2" when IsChildren or "ID=0" otherwise.
		// For a half-fare contact A followed by a plain contact B, idcards becomes "A=1,A=0,B=0"
		// and names "nameA,nameA,nameB"; entries are comma-joined with no trailing comma after the
		// last.
		for (int i = 0; i < Static.ContactUsers.size(); i++) {
			String IDCard = "";
			String Name = "";
			if (Static.ContactUsers.get(i).IsHalf) {
				IDCard += Static.ContactUsers.get(i).IDCard + "=1,";
				Name += Static.ContactUsers.get(i).Name + ",";
			}
			if (Static.ContactUsers.get(i).IsChildren) {
				IDCard += Static.ContactUsers.get(i).IDCard + "=2";
				Name += Static.ContactUsers.get(i).Name;
			} else {
				IDCard += Static.ContactUsers.get(i).IDCard + "=0";
				Name += Static.ContactUsers.get(i).Name;
			}
			if (i == Static.ContactUsers.size() - 1) {
				idcards += IDCard;
				names += Name;
			} else {
				idcards += IDCard + ",";
				names += Name + ",";
			}
		}
		nameValuePairs.add(new BasicNameValuePair("idCards", idcards));
		nameValuePairs.add(new BasicNameValuePair("names", names));
		return nameValuePairs;
	}

	// Turns "yyyy-MM-dd" into a date without leading zeros in month and day
	private String formatDataForSignMd5(String mBusData) {
		// Expects at least three dash-separated, non-empty parts, or the index or substring calls
		// throw. Only one leading zero is dropped: "05" becomes "5", "12" stays "12", "00" becomes
		// "0".
		String[] splitData = mBusData.split("-");
		String year = splitData[0];
		String month = splitData[1];
		String day = splitData[2];
		if ("0".equals(month.substring(0, 1)))
			month = month.substring(1, 2);
		if ("0".equals(day.substring(0, 1)))
			day = day.substring(1, 2);
		return year + "-" + month + "-" + day;
	}

	/**
	 * Bank-list request form; unitID is sent only for the 宁波移动 soft type, and getType is always
	 * empty.
	 */
	private List<NameValuePair> getNameValuePairs() {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		if (app.SoftType == NBPingYiApplication.ESoftType.宁波移动) {
			nameValuePairs.add(new BasicNameValuePair("unitID", bus.UnitID));
		}
		nameValuePairs.add(new BasicNameValuePair("getType", ""));

		return nameValuePairs;
	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		// Every request shows the shared dialog; onLoadFinished dismisses it.
		dialog.show();
		BaseLoader loader = null;

		if (operationType == EOperationType.提交订单) {
			List<NameValuePair> nameValuePairs = getNameValuePairsForDate(makeOrder.busdate
					.split(" ")[0]);
			loader = new MakeOrderLoader(this,
					NBPingYiApplication.MAKE_ORDER2, nameValuePairs, app);
		} else if (operationType == EOperationType.获取验证码) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			String unitId = bus.UnitID;
			nameValuePairs.add(new BasicNameValuePair("unitID", unitId));
			loader = new GetVCodeLoader(this,
					NBPingYiApplication.Get_GetVCode2, nameValuePairs);
		} else {
			List<NameValuePair> nameValuePairs = getNameValuePairs();
			loader = new GetBankTypeLoader(this,
					NBPingYiApplication.Get_BankPay2, nameValuePairs, app);
		}
		return loader;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		dialog.dismiss();

		if (operationType == EOperationType.提交订单) {
			order = (Order) data;
			if (order == null) {
				printDialog("网络故障", this);
			} else {
				// An empty order id means the server refused the order, and its error text is
				// shown instead of going on to payment.
				if ("".equals(order.getOrderID())) {
					printDialog("订单出错：" + order.getError(), this);
				} else {
					dialog.setMessage("正在加载支付界面,请稍候...");
					dialog.show();
					order.setBusID(bus.id);
					// For 2 full tickets at 30, 1 half ticket at 15 and 1 child, the text is
					// "全票2张,单价30.00,半票1张,单价15.00,其中携童票1个". The child part always starts with a
					// comma, even when nothing comes before it.
					String busPrice = "";
					if (makeOrder.fullTicketCount > 0) {
						busPrice += "全票"
								+ makeOrder.fullTicketCount
								+ "张,单价"
								+ getPrice(makeOrder.fullTicketPrice);
					}
					if (makeOrder.halfTicketCount > 0) {
						if (!busPrice.equals("")) {
							busPrice += ",";
						}
						busPrice += "半票"
								+ makeOrder.halfTicketCount
								+ "张,单价"
								+ getPrice(makeOrder.halfTicketPrice);
					}
					if (makeOrder.childrenCount > 0) {
						busPrice += ",其中携童票" + makeOrder.childrenCount + "个";
					}
					Log.i("info", busPrice);
					order.setBusPrice(busPrice);
					order.setBusTime(bus.time);
					order.setStartName(bus.sellStationName.toString());
					order.setEndName(bus.endStationName);
					order.setOrderStatus(Static.EOrderStatus.等待支付.toString());
					order.idCard = makeOrder.IDCard;
					order.telphone = makeOrder.Telphone;
					order.fullTicketCount = String
							.valueOf(makeOrder.fullTicketCount);
					order.halfTicketCount = String
							.valueOf(makeOrder.halfTicketCount);
					order.childTicketCount = String
							.valueOf(makeOrder.childrenCount);
					order.routerName=bus.routerName;
					order.typeName=bus.typeName;
					order.vehicleModel=bus.vehicleModel;
					order.CheckGate = bus.checkGate;
					order.fullTicketPrice=String.valueOf(makeOrder.fullTicketPrice);
					order.halfTicketPrice=String.valueOf(makeOrder.halfTicketPrice);
					
					
					// Saved as 等待支付 before any payment starts, so the order exists locally
					// whatever the payment outcome.
					SqliteHelper.getSqliteaHelper().saveOrder(order,
							getApplicationContext());
					if (Static.SKIP_PAY) {
						printToast("跳过控件支付环节");
						showHomePage(null);
					} else {
						Pay();
					}
				}
			}
		} else if (operationType == EOperationType.获取验证码) {
			if (data == null) {
				printDialog("网络故障", this);
			} else {
				// The code is stored and operationType switched before restarting, so
				// onCreateLoader builds the order loader, which sends VCode as p1.
				VCode = (String) data;
				operationType = EOperationType.提交订单;
				getSupportLoaderManager().restartLoader(0, null, PayOrderNBActivity.this);
			}
		} else {
			List<BankType> bankTypes = (List<BankType>) data;
			if (bankTypes == null) {
				printDialog("网络故障", this);
			} else {
				// After sorting, banks with Enabled "0" are skipped. The BankType code picks the
				// icon and which field holds the button, and the tag keeps the BankType so Pay can
				// read its P1 later.
				SortCompare sort = new SortCompare();
				Collections.sort(bankTypes, sort);

				for (int i = 0; i < bankTypes.size(); i++) {
					if (!bankTypes.get(i).Enabled.equals("0")) {
						RadioButton button = new RadioButton(this);
						CharSequence name = "";
						if (bankTypes.get(i).BankType.equals("1")) {
							name = Html.fromHtml(
									"<img src='image'>",
									new IconImageGetImpl(R.drawable.bank_ccbc),
									null);
							rbCCBC = button;
						} else if (bankTypes.get(i).BankType.equals("8")) {
							name = Html.fromHtml(
									"<img src='image'>",
									new IconImageGetImpl(R.drawable.bank_china),
									null);
							rbChinaBank = button;
						} else if (bankTypes.get(i).BankType.equals("7")) {
							name = Html.fromHtml(
									"<img src='image'>",
									new IconImageGetImpl(R.drawable.yinlian_image),
									null);
							rbYinLian = button;
						}
						button.setText(name);
						button.setTag(bankTypes.get(i));

						rbGroup.addView(button);
					}
				}

				// Checking the first button fires the change listener, which sets PayType when
				// that button matches a known bank code.
				if (rbGroup.getChildCount() > 0) {
					((RadioButton) rbGroup.getChildAt(0)).setChecked(true);
				}
				// The notice request reuses id 0 with its own callbacks, since the bank list
				// result has already been handled by this point.
				if (needUpdateGpxz()) {
					getSupportLoaderManager().restartLoader(0, null,
							new GpxzLoaderCallback());
				}
			}
		}
	}
	
	/**
	 * Fetches unless the force flag is off and a cached record exists with non-empty text that has
	 * not expired; in that case it also shows the cached text.
	 */
	private boolean needUpdateGpxz() {
		boolean needGpxz = true;

		if (!NBPingYiApplication.apiGpxzForceUpdateFlag) {

			FinalDb db = FinalDb.create(this);
			List<GetNews2> getNews2s = db.findAllByWhere(GetNews2.class,
					GetNews2.getWhereGpxz());
			if (getNews2s.size() != 0) {
				GetNews2 getNews2 = getNews2s.get(0);
				if (!"".equals(getNews2.getStationNames())
						&& !GetNews2.isExpired(getNews2.getLastUpdateDate())) {
					gpxzTextView.setText(getNews2.getStationNames());
					needGpxz = false;

				}
			}
		}

		return needGpxz;
	}
	
 /**
  * Requests the notice with getType "gpxz". On a non-empty reply it shows the first entry,
  * replaces the cached record (delete, then save) and clears the force flag so needUpdateGpxz uses
  * the cache next time. A null or empty reply leaves the text and the flag as they were.
  */
 class GpxzLoaderCallback implements LoaderManager.LoaderCallbacks<Object> {

		@Override
		public Loader<Object> onCreateLoader(int id, Bundle args) {
			dialog.show();

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			String unitId = bus.UnitID;
			nameValuePairs.add(new BasicNameValuePair("unitID", unitId));
			nameValuePairs.add(new BasicNameValuePair("getType", "gpxz"));
			return new GetHotStationLoader(PayOrderNBActivity.this,
					NBPingYiApplication.Get_News2, nameValuePairs);

		}

		@Override
		public void onLoadFinished(Loader<Object> loader, Object data) {
			dialog.dismiss();
			@SuppressWarnings("unchecked")
			List<NewsDefault> newsDefaults = (List<NewsDefault>) data;
			if (newsDefaults != null && newsDefaults.size() != 0) {
				NewsDefault newsDefault = newsDefaults.get(0);
				gpxzTextView.setText(newsDefault.Content);

				FinalDb db = FinalDb.create(PayOrderNBActivity.this);

				db.deleteByWhere(GetNews2.class, GetNews2.getWhereGpxz());

				GetNews2 getNews2 = new GetNews2();
				getNews2.setType("gpxz");
				getNews2.setStationNames(newsDefault.Content);
				getNews2.setLastUpdateDate(new Date());
				db.save(getNews2);

				NBPingYiApplication.apiGpxzForceUpdateFlag = false;

			}
		}

		@Override
		public void onLoaderReset(Loader<Object> loader) {
			dialog.dismiss();
		}
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {

	}

	/**
	 * "##0.00" always gives at least one integer digit and exactly two decimals: 15 becomes
	 * "15.00" and 0.5 becomes "0.50". The argument must be a Number, or DecimalFormat throws
	 * IllegalArgumentException.
	 */
	String getPrice(Object price) {
		DecimalFormat fnum = new DecimalFormat("##0.00");
		return fnum.format(price);
	}

	/**
	 * Ignores the img source and returns the one drawable it was built with, sized to its
	 * intrinsic bounds; without setBounds the drawable has zero size and does not show in the
	 * text.
	 */
	class IconImageGetImpl implements Html.ImageGetter {
		int resourceId;

		public IconImageGetImpl(int resourceId) {
			this.resourceId = resourceId;
		}

		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;

			drawable = getResources().getDrawable(resourceId);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
			return drawable;

		}
	};

	/**
	 * Each path needs the matching button's tag set in onLoadFinished. For 银联支付 the P1 parameters
	 * and amount go to InitTask. For 中行支付 P1 is the page address, with order number, amount and
	 * price text appended as a query. For 建行支付 the P1 parameters set up CCBCConfig before its
	 * fields are read.
	 */
	private void Pay() {
    
		if (PayType == EPayType.银联支付) {
			BankType banktype = (BankType) rbYinLian.getTag();
			Map<String, String> maps = GetBankParam(banktype);
			InitTask task = new InitTask(this);
			task.execute(order, mTotal.replace("￥", ""), maps);
		} else if (PayType == EPayType.中行支付) {
			Log.i("info", "中行支付");
			BankType banktype = (BankType) rbChinaBank.getTag();
			Intent intent = new Intent(PayOrderNBActivity.this,
					com.brarimex.nbgy.tab.WebViewActivity.class);
			String param = "orderNo=" + order.getOrderid() + "&orderAmount="
					+ mTotal.replace("￥", "") + "&orderNote="
					+ order.getBusPrice();
			String url = banktype.P1 + "?" + param;

			intent.putExtra("URL", url);
			Log.i("info", url);
			startActivity(intent);
			resetDialog();
		} else if (PayType == EPayType.建行支付) {
			BankType banktype = (BankType) rbCCBC.getTag();
			
			Map<String, String> maps = GetBankParam(banktype);
			// Must run before the CCBCConfig fields below are read, since they are built from
			// these parameters.
			CCBCConfig.Init(maps);
			String time = (String) DateFormat.format("yyyyMMddkkmmss",
					System.currentTimeMillis());
			// The MAGIC value is the MD5ONCE digest of TXCODE, MERCHANTID, order id and amount
			// joined with no separators.
			String macInput = CCBCConfig.TXCODE + CCBCConfig.MERCHANTID
					+ order.getOrderid() + mTotal.replace("￥", "");
		 
			MD5ONCE mac = new MD5ONCE(macInput);
			mac.calc();
			String param = String.format("TXCODE=%s&MERCHANTID=%s&ORDERID=%s&PAYMENT=%s&INVALIDTIME=%s&BRANCHID=%s&POSID=%s&CURCODE=%s&REMARK1=%s&REMARK2=%s&WAPVER=%s&MAGIC=%s",
					CCBCConfig.TXCODE, CCBCConfig.MERCHANTID,
					order.getOrderid(), mTotal.replace("￥", ""), time,
					CCBCConfig.BRANCHID, CCBCConfig.POSID, "01", "", "",
					CCBCConfig.WAPVER, mac.toString());
			String url = CCBCConfig.URL + param;
			Intent intent = new Intent(this,
					com.brarimex.nbgy.tab.WebViewActivity.class);
			intent.putExtra("URL", url);
			startActivity(intent);
			// Closes the loading dialog opened before Pay; the 银联支付 path leaves it open until
			// onActivityResult.
			resetDialog();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A contact-picker reply fills the phone and ID fields. Any other OK reply with data is
		// treated as a payment result and must carry a "pay_result" extra. Success, failure and
		// cancel each clear ContactUsers and show a dialog that leads home; any other value only
		// closes the loading dialog.
		if (resultCode == RESULT_OK) {
			if (requestCode == NBPingYiApplication.PEOPLE_INFO_REQUESTCODE)
			{
				String tel = data.getStringExtra("tel");
				String id = data.getStringExtra("id");
				textviewIDcard.setText(id);
				textviewTel.setText(tel);
			} else if (data != null) {
				resetDialog();
				// 支付信息回调
				String result = data.getExtras().getString("pay_result");
				if (result.equalsIgnoreCase(UmdpConfig.R_SUCCESS)) {
					payResult = EPayResult.支付成功;
					printDialog("支付成功", this,
							new BaseActivity.ShowHomeListener());
					Static.ContactUsers.clear();
				} else if (result.equalsIgnoreCase(UmdpConfig.R_FAIL)) {
					payResult = EPayResult.支付失败;
					printDialog("支付失败", this,
							new BaseActivity.ShowHomeListener());
					Static.ContactUsers.clear();
				} else if (result.equalsIgnoreCase(UmdpConfig.R_CANCEL)) {
					payResult = EPayResult.支付失败;
					Static.ContactUsers.clear();
					printDialog("你已经取消本次订单的支付", this,
							new BaseActivity.ShowHomeListener());
				}

			}
		}
	}

	/**
	 * Restores the default message after onLoadFinished swapped in the payment-loading text.
	 */
	private void resetDialog() {
		dialog.setMessage("加载中,请稍候......");
		dialog.dismiss();
	}

	// Parses P1 of the form "key=value,key=value"
	private Map<String, String> GetBankParam(BankType banktype) {
		Map<String, String> maps = new HashMap<String, String>();
		if (banktype.P1 != "") {
			String[] strs = banktype.P1.split(",");
			for (int i = 0; i < strs.length; i++) {
				String[] params = strs[i].split("=");
				if (params.length == 2) {
					Log.i("info", params[0] + "=" + params[1]);
					maps.put(params[0], params[1]);
				}
			}
		}
		return maps;
	}

	/**
	 * Requests run in the order 获取银行支付, 获取验证码, 提交订单; onLoadFinished only moves from 获取验证码 to 提交订单.
	 */
	private enum EOperationType {
		获取银行支付, 提交订单, 获取验证码
	}

	private enum EPayType {
		银联支付, 中行支付, 建行支付
	}

	private enum EPayResult {
		支付成功, 支付失败, 未支付
	}

	/**
	 * Opens the contact list with type 1 for a result; the reply comes back in onActivityResult
	 * under PEOPLE_INFO_REQUESTCODE.
	 */
	public void chooseTelAndId(View view) {
		Intent intent = new Intent(PayOrderNBActivity.this,
				com.brarimex.nbgy.tab.ContactUserListActivity.class);
		intent.putExtra("type", 1);
		startActivityForResult(intent, NBPingYiApplication.PEOPLE_INFO_REQUESTCODE);
	}
}
