/*
 * Runs the start screen, which on each resume starts a chain of network steps that all reuse
 * loader id 0, so each step starts only after the one before it finishes: root URL, then client
 * version check, then server time, then welcome text, then home image. Results are kept in static
 * fields of NBPingYiApplication, and onResume reads them to skip the chain when cached values are
 * still current. The home-image string is split into an image URL and an optional tap link, and a
 * logo button either launches a fixed external app or offers to download it. Download dialogs are
 * shared between forced upgrades, optional upgrades and the logo.
 */
package com.brarimex.nbgy;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarimex.nbgy.loader.GetClientVersionLoader;
import com.brarimex.nbgy.loader.GetServerTimeLoader;
import com.brarimex.nbgy.tab.BusActivity;
import com.brarimex.nbgy.tab.HelpActivity;
import com.brarimex.nbgy.tab.MyOrderActivity;
import com.brarimex.nbgy.utils.ApkDownloadHandler;
import com.brarimex.nbgy.utils.MD5Utils;
import com.brarimex.nbgy.utils.MyParam;
import com.brarimex.nbgy.utils.Static;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class StartActivity extends BaseActivity {

	/**
	 * Read from a boolean resource in onCreate; it decides whether the logo button shows and which
	 * ESoftType the root-URL step picks.
	 */
	private boolean isShowNbmob;

	private ImageButton imageButton;

	private RelativeLayout helpLayout;

	/**
	 * Not used by the shown code; each download builds its own callback in
	 * DownloadApkOnClickListener.
	 */
	private ApkDownloadHandler.ApkDownloadHandlerCallback callback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleContentView(R.layout.main_tab);
		helpLayout = (RelativeLayout) findViewById(R.id.relativeout_help);
		helpLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(StartActivity.this,
						HelpActivity.class);
				StartActivity.this.startActivity(intent);
			}
		});
		// Sets ClientVersion before any loader runs, so the version check in
		// OnVersionCompareLoaderCallbacks always has a local version to compare.
		initApplication();
		isShowNbmob = getResources().getBoolean(R.bool.is_show_nbmob);

		imageButton = (ImageButton) findViewById(R.id.nbmobLogo);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// An empty cached welcome text means the chain has not completed in this process, so it
		// starts over from the root URL. The same happens when the application reports the API
		// data as stale.
		if("".equals(NBPingYiApplication.newsWelcome)||app.shouldUpdateApi()){
			getSupportLoaderManager().restartLoader(0, null,
					new OnGetUrlLoaderCallbacks());
		}else{
			// Only the news is stale here, so the chain starts at the welcome step and skips the
			// URL, version and time steps.
			if(app.shouldUpdateEnterGetNewsApi()){
				getSupportLoaderManager().restartLoader(0, null,
						new OnGetNewsCallback());
			}else{
				TextView welcomeTv = (TextView) findViewById(R.id.welcomeId);
				welcomeTv.setText(NBPingYiApplication.newsWelcome);
			}
		}
		
		ImageView bigImage = (ImageView) findViewById(R.id.bigImage);
		// An empty cached home string shows the placeholder drawable. Otherwise the drawable is
		// cleared first, so a stale image is not left showing while the new one loads.
		if("".equals(NBPingYiApplication.newsHome)){
			bigImage.setImageResource(R.drawable.night);
		}else{
			bigImage.setImageDrawable(null);
			showImageAndShowUrl(NBPingYiApplication.newsHome);
		}
		imageButton.setVisibility(isShowNbmob ? View.VISIBLE : View.GONE);
		// The listener is set again on every resume, even while the button is hidden.
		imageButton.setOnClickListener(new OnNbMobLogoClickListener());
	}

	/**
	 * Fetches the welcome text, caches it in newsWelcome so later resumes can skip the network,
	 * and then chains to the home-news step.
	 */
	class OnGetNewsCallback implements
			LoaderManager.LoaderCallbacks<Object> {

		@Override
		public Loader<Object> onCreateLoader(int id, Bundle args) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The same ENTER_GET_NEWS endpoint serves both news kinds; getType picks "welcome"
			// here and "home" in OnGetNewsHomeCallback.
			nameValuePairs.add(new BasicNameValuePair("getType", "welcome"));
			return new GetServerTimeLoader(StartActivity.this,
					NBPingYiApplication.ENTER_GET_NEWS, nameValuePairs);
		}

		@Override
		public void onLoadFinished(Loader<Object> loader, Object data) {
			String welcomeText = (String) data;
			
			TextView welcomeTv = (TextView) findViewById(R.id.welcomeId);
			welcomeTv.setText(welcomeText);
			
			NBPingYiApplication.newsWelcome = welcomeText;
			
			getSupportLoaderManager().restartLoader(0, null,
					new OnGetNewsHomeCallback());
		}

		@Override
		public void onLoaderReset(Loader<Object> loader) {
			Static.printLog("ss");
		}

	}

	/**
	 * Fetches the server time and shows a progress dialog while it runs. On a blank reply it shows
	 * an error and the chain stops there; otherwise it stores the time, records the update time
	 * and continues to the welcome step.
	 */
	class OnGetServerTimeLoaderCallback implements
			LoaderManager.LoaderCallbacks<Object> {

		@Override
		public Loader<Object> onCreateLoader(int id, Bundle args) {
			dialog.setMessage("加载中,请稍候......");
			dialog.show();
			return new GetServerTimeLoader(StartActivity.this,
					NBPingYiApplication.Get_ServerTime,
					new ArrayList<NameValuePair>());
		}

		@Override
		public void onLoadFinished(Loader<Object> loader, Object data) {
			dialog.dismiss();
			if (data == null || "".equals(data.toString().trim())) {
				printDialog("网络故障", StartActivity.this);
			} else {
				Static.ServerTime = (String) data;
				app.updateLastUpdateTime();

				getSupportLoaderManager().restartLoader(0, null,
						new OnGetNewsCallback());
			}
		}

		@Override
		public void onLoaderReset(Loader<Object> loader) {

		}
	}

	/**
	 * Last step of the chain: caches the home string, records the news update time and renders it
	 * through showImageAndShowUrl.
	 */
	class OnGetNewsHomeCallback implements LoaderManager.LoaderCallbacks<Object> {

		@Override
		public Loader<Object> onCreateLoader(int id, Bundle args) {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("getType", "home"));
			return new GetServerTimeLoader(StartActivity.this,
					NBPingYiApplication.ENTER_GET_NEWS, nameValuePairs);
		}

		@Override
		public void onLoadFinished(Loader<Object> loader, Object obj) {
			String homeNews = (String) obj;
			NBPingYiApplication.newsHome = homeNews;
			
			app.updateLastEnterNewsUpdateTime();
			showImageAndShowUrl(homeNews);
		}

		@Override
		public void onLoaderReset(Loader<Object> loader) {

		}

	}

	/**
	 * Sends a signed request for version info. The signature is the MD5 of "getType=" followed by
	 * the version type and the key.
	 */
	class OnVersionCompareLoaderCallbacks implements
			LoaderManager.LoaderCallbacks<Object> {

		@Override
		public Loader<Object> onCreateLoader(int id, Bundle args) {
			dialog.setMessage("加载中,请稍候......");
			dialog.show();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("partnerID",
					NBPingYiApplication.PARTNER_ID));
			nameValuePairs.add(new BasicNameValuePair("signType", ""));
			nameValuePairs.add(new BasicNameValuePair("getType",
					NBPingYiApplication.VesionType));
			String sign = new MD5Utils(String.format("getType=%s%s",
					NBPingYiApplication.VesionType, NBPingYiApplication.S_KEY))
					.getSign();
			nameValuePairs.add(new BasicNameValuePair("signData", sign));
			return new GetClientVersionLoader(StartActivity.this,
					NBPingYiApplication.Get_ClientVersion, nameValuePairs);
		}

		@Override
		public void onLoadFinished(Loader<Object> loader, Object data) {
			dialog.dismiss();
			if (data == null || "".equals(data.toString().trim())) {
				printDialog("无法获取版本信息，请检查网络", StartActivity.this);
			} else {
				String serverVersionString = (String) data;
				String[] strs = serverVersionString.split(",");
				String minversion = strs[0];
				String newversion = strs[1];
				String downloadUrl = "";
				try {
					downloadUrl = strs[2];
					NBPingYiApplication.apkDownloadUrl = downloadUrl;
				} catch (Exception e) {

				}
				NBPingYiApplication.ClientNewVersion = newversion;
				NBPingYiApplication.ClientMinVersion = minversion;

				// 处理版本比较逻辑
				if (isFirstVersionLessThanSecondVersion(
						NBPingYiApplication.ClientVersion, minversion)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							StartActivity.this);
					builder.setMessage("当前软件版本无法使用，必须下载升级")
							.setCancelable(false)
							.setNegativeButton("下载",
									new DownloadApkOnClickListener(downloadUrl,
											true))
							.setPositiveButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											finish();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				} else if (isFirstVersionLessThanSecondVersion(
						NBPingYiApplication.ClientVersion, newversion)) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							StartActivity.this);
					builder.setMessage("发现新版本，是否需要下载升级")
							.setCancelable(false)
							.setNegativeButton("下载",
									new DownloadApkOnClickListener(downloadUrl))
							.setPositiveButton("取消",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											getSupportLoaderManager()
													.restartLoader(
															0,
															null,
															new OnGetServerTimeLoaderCallback());
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				} else {
					getSupportLoaderManager().restartLoader(0, null,
							new OnGetServerTimeLoaderCallback());
				}
			}

		}

		@Override
		public void onLoaderReset(Loader<Object> loader) {

		}

	}

	/**
	 * Starts an APK download for a URL. isQuit decides whether cancelling the download closes the
	 * activity (forced upgrade) or resumes the chain at the server-time step. A finished download
	 * closes the activity in both cases.
	 */
	class DownloadApkOnClickListener implements
			DialogInterface.OnClickListener {

		private String downloadUrl;
		private boolean isQuit = false;

		public DownloadApkOnClickListener(String downloadUrl) {
			this.downloadUrl = downloadUrl;
		}

		public DownloadApkOnClickListener(String downloadUrl, boolean isQuite) {
			this.isQuit = isQuite;
			this.downloadUrl = downloadUrl;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// 参数检查
			if (downloadUrl == null || "".equals(downloadUrl)) {
				printToast("无法获取下载地址，请检查获取客户端版本信息接口");
				finish();
				return;
			}
			ApkDownloadHandler.ApkDownloadHandlerCallback mCallback;
			if (isQuit) {
				mCallback = new ApkDownloadHandler.ApkDownloadHandlerCallback() {

					@Override
					public void onCancelPressed() { // 取消下载，则退出
						finish();
					}

					@Override
					public void onDownloadSuccess() {
						finish();
					}

				};
			} else {
				mCallback = new ApkDownloadHandler.ApkDownloadHandlerCallback() {
					@Override
					public void onCancelPressed() {
						getSupportLoaderManager().restartLoader(0, null,
								new OnGetServerTimeLoaderCallback());
					}

					@Override
					public void onDownloadSuccess() {
						finish();
					}

				};
			}
			// The handler reports back only through mCallback, so the callback must be fully
			// chosen before this point.
			ApkDownloadHandler handler = new ApkDownloadHandler(
					StartActivity.this, downloadUrl, mCallback);
			handler.start();
		}
	}

	/**
	 * 初始化应用程序
	 * 
	 */
	protected void initApplication() {
		// 开启应用程序前先取得本地客户端版本信息
		NBPingYiApplication.ClientVersion = getVersionName();

		// Static.UAT_MODE selects the test initialisation over the normal one; both get the
		// application object.
		if (Static.UAT_MODE) {
			MyParam.TesInit(app);
		} else {
			MyParam.Init(app);
		}
	}

	/**
	 * Falls back to "0.0" if this package's own info can't be found.
	 */
	private String getVersionName() {
		PackageManager manager = getPackageManager();
		String name = "0.0";
		try {
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			name = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return name;
	}

	/**
	 * First step of the chain: fetches the root URL. A slash is appended before it is stored, and
	 * the API parameters are then set up from it through MyParam.initApi, so they must be
	 * initialised before the version check uses them.
	 */
	class OnGetUrlLoaderCallbacks implements
			LoaderManager.LoaderCallbacks<Object> {

		@Override
		public Loader<Object> onCreateLoader(int id, Bundle args) {
			dialog.setMessage("加载中,请稍候......");
			dialog.show();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("id",
					NBPingYiApplication.GET_URL_ID));
			return new GetServerTimeLoader(StartActivity.this,
					NBPingYiApplication.GET_URL, nameValuePairs);
		}

		@Override
		public void onLoadFinished(Loader<Object> loader, Object data) {
			dialog.dismiss();
			if (data == null || "".equals(data.toString().trim())) {
				printDialog("无法连接到服务器，请检查网络", StartActivity.this);
			} else {
				String rootUrl = (String) data;
				NBPingYiApplication.ROOT_URL = (rootUrl + "/");
				// The same isShowNbmob flag that controls the logo button also sets the software
				// type.
				if (isShowNbmob) {
					NBPingYiApplication.SoftType = NBPingYiApplication.ESoftType.宁波移动;
				} else {
					NBPingYiApplication.SoftType = NBPingYiApplication.ESoftType.芜湖运泰;
				}
				MyParam.initApi(app);
				getSupportLoaderManager().restartLoader(0, null,
						new OnVersionCompareLoaderCallbacks());
			}

		}

		@Override
		public void onLoaderReset(Loader<Object> loader) {

		}
	}

	public void showImageAndShowUrl(String homeNews) {
		String[] strs = homeNews.split("\\|");
		if (strs == null || strs.length == 0 || "".equals(strs[0])) {// 空白处理
			return;
		}

		ImageView bigImage = (ImageView) findViewById(R.id.bigImage);
		// Clears any earlier tap link, so an image-only string after a linked one leaves no stale
		// click target. Three or more fields reach this line but then show no image.
		bigImage.setOnClickListener(null);
		if (onlyShowImage(strs)) {// 仅图片处理
			updateHomeImage(strs[0]);
		} else if (showImageAndTappedLink(strs)) {// 显示图片且点击跳转至链接页面
			updateHomeImage(strs[0]);
			updateGoToImage(strs[1], bigImage);
		}

	}

	private boolean onlyShowImage(String[] strs) {
		return strs.length == 1;
	}

	private boolean showImageAndTappedLink(String[] strs) {
		return strs.length == 2;
	}

	/**
	 * 取得图片
	 * 
	 */
	public void updateHomeImage(String imageUrl) {
		// A new FinalBitmap is created on every call. The placeholder drawable is shown both while
		// loading and when loading fails.
		FinalBitmap fb = FinalBitmap.create(this);
		fb.configLoadfailImage(R.drawable.night);
		fb.configLoadingImage(R.drawable.night);
		// Only the "showUrl=" marker is stripped; a string without it is used unchanged.
		fb.display(findViewById(R.id.bigImage),
				imageUrl.replace("showUrl=", ""));
	}

	/**
	 * 点击图片跳转至链接页面
	 * 
	 */
	public void updateGoToImage(String linkUrl, ImageView iv) {
		iv.setOnClickListener(new OnBigImageClickListener(linkUrl));
	}

	/**
	 * Opens the stripped link in a browser via ACTION_VIEW. If stripping "gotoUrl=" leaves an
	 * empty string, the tap does nothing.
	 */
	class OnBigImageClickListener implements View.OnClickListener {

		String url = "";

		OnBigImageClickListener(String linkUrl) {
			this.url = linkUrl.replace("gotoUrl=", "");
		}

		@Override
		public void onClick(View view) {
			if (!"".equals(this.url)) {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(this.url));
				startActivity(browserIntent);
			}

		}

	}

	public void startBugNote(View view) {
		Intent intent = new Intent(this, BusActivity.class);
		startActivity(intent);
	}

	public void openMyOrders(View view) {
		Intent intent = new Intent(this, MyOrderActivity.class);
		startActivity(intent);
	}

	/**
	 * Asks for confirmation before closing; the cancel button has no listener, so it only
	 * dismisses the dialog.
	 */
	@Override
	public void onBackPressed() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon_17);
		builder.setTitle("系统信息");
		builder.setMessage("确定要退出程序吗?");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		});
		builder.setNegativeButton("取消", null);

		AlertDialog dialog = builder.create();
		dialog.show();

	}

	/**
	 * Launches a fixed external app by package and launcher class if it is installed. If it is not
	 * installed, it offers a download, which goes through DownloadApkOnClickListener without
	 * isQuit.
	 */
	class OnNbMobLogoClickListener implements View.OnClickListener {
		private static final String packName = "com.jielan.ningbowisdom.ui";
		private static final String className = "com.jielan.ningbowisdom.ui.SplashActivity";
		private static final String downloadUrl = "http://203.0.113.7:8088/zhihuinb/apk/NingBoWisdomSmall.apk";

		@Override
		public void onClick(View view) {
			// When the app is missing and its download is cancelled, the callback in
			// DownloadApkOnClickListener restarts the server-time step, so the chain runs again.
			if (!checkApkIsExist(packName, StartActivity.this)) {
				AlertDialog.Builder builer = new AlertDialog.Builder(StartActivity.this);
				builer.setTitle("软件下载");
				builer.setMessage("您还没有安装，是否下载安装?");
				builer.setPositiveButton("确定",
						new DownloadApkOnClickListener(downloadUrl));
				builer.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
				AlertDialog dialog = builer.create();
				dialog.show();
			} else {
				Intent toIntent = new Intent();
				ComponentName tComp = new ComponentName(packName, className);
				toIntent.setComponent(tComp);
				toIntent.setAction("android.intent.action.MAIN");
				toIntent.addCategory("android.intent.category.LAUNCHER");
				// NEW_TASK starts the external app in its own task, and RESET_TASK_IF_NEEDED
				// brings an existing task to its launch state. This activity then closes.
				toIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivity(toIntent);
				finish();
			}
		}

		/**
		 * Installed means getPackageInfo finds the package; only NameNotFoundException is treated
		 * as missing.
		 */
		private boolean checkApkIsExist(String packagename, Context context) {
			boolean result = true;
			PackageManager pm = context.getPackageManager();
			try {
				pm.getPackageInfo(packagename,
						PackageManager.GET_ACTIVITIES);
			} catch (NameNotFoundException e) {
				result = false;
			}
			return result;
		}
	}

}
