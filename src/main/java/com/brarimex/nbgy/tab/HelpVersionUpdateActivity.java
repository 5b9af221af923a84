/*
 * Runs the help screen's version check. It reads a HelpContent from the intent to title the
 * screen, then starts a loader that sends a signed request for the latest client version. When the
 * loader returns a comma-separated result, the installed version is compared with the reported
 * one. The screen then either says no update is needed or shows both versions and reveals the
 * download button. That button starts an ApkDownloadHandler with the application-wide download
 * URL, not the URL parsed from the response.
 */
package com.brarimex.nbgy.tab;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.TextView;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.loader.GetClientVersionLoader;
import com.brarimex.nbgy.models.HelpContent;
import com.brarimex.nbgy.utils.ApkDownloadHandler;
import com.brarimex.nbgy.utils.MD5Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class HelpVersionUpdateActivity extends BaseActivity{

	HelpContent content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "content" extra must be present, because its title is read on the next line before
		// any layout exists.
		content = (HelpContent) this.getIntent().getSerializableExtra("content");
		setCustomTitleContentView(R.layout.activity_help_version_update,content.title,R.color.helpDetailTitleBg);
		
		// Loader id 0 with no arguments; initLoader reuses an existing loader with this id rather
		// than creating a second one.
		this.getSupportLoaderManager().initLoader(0, null, new OnVersionCompareLoaderCallbacks());
	}

	
	public void downloadApk(View view){
		String downUrl = NBPingYiApplication.apkDownloadUrl;
		ApkDownloadHandler handler = new ApkDownloadHandler(this, downUrl);
		handler.start();
	}
	
	class OnVersionCompareLoaderCallbacks implements LoaderManager.LoaderCallbacks<Object>{

		@Override
		public Loader<Object> onCreateLoader(int id, Bundle args) {
			// The shared progress dialog opens here and is dismissed in onLoadFinished whatever
			// the result.
			dialog.setMessage("加载中,请稍候......");
			dialog.show(); 
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("partnerID",NBPingYiApplication.PARTNER_ID));
			nameValuePairs.add(new BasicNameValuePair("signType", ""));
			nameValuePairs.add(new BasicNameValuePair("getType",NBPingYiApplication.VesionType));
			// The signed text is "getType=" followed by the type value with the secret key
			// appended directly, no separator; it is then hashed through MD5Utils.
			String beSignedKey = String.format("getType=%s%s", NBPingYiApplication.VesionType,NBPingYiApplication.S_KEY);
			String signKey = new MD5Utils(beSignedKey).getSign();
			nameValuePairs.add(new BasicNameValuePair("signData",signKey));
			return new GetClientVersionLoader(HelpVersionUpdateActivity.this, NBPingYiApplication.Get_ClientVersion, nameValuePairs);
		}

		@Override
		public void onLoadFinished(Loader<Object> loader, Object result) {
			dialog.dismiss();
			// An empty or whitespace-only response counts as a failure and shows the network error
			// dialog.
			if(result!=null && !"".equals(result.toString().trim())){
				// The response is expected as "code,version[,url]"; at least two fields are
				// assumed.
				String[] versionFields = ((String)result).split(",");
				String code = versionFields[0];
				String newversion = versionFields[1];
				String downloadUrl = "";
				// The third field is optional; when it is absent the exception is swallowed and
				// downloadUrl stays empty.
				try {
					downloadUrl = versionFields[2];
				} catch (Exception e) {
				}
				TextView helpVersionContent = (TextView) findViewById(R.id.helpVersionContent);
				String clientVersion = NBPingYiApplication.ClientVersion;
				String message = "已经是最新版本，不需要更新。";
				if(isFirstVersionLessThanSecondVersion(clientVersion, newversion)){
					message = String.format("您当前版本是%s, 最新版本是%s, 请手工下载升级", clientVersion,newversion);
					// The button is revealed only when the response carried a URL, but downloadApk
					// uses the application's stored URL.
					if(!"".equals(downloadUrl)){
						findViewById(R.id.apkDownloadId).setVisibility(View.VISIBLE);
					}
				}
				helpVersionContent.setText(message);
			}else{
				printDialog("无法获取版本信息，请检查网络", HelpVersionUpdateActivity.this);
			}
		}

		@Override
		public void onLoaderReset(Loader<Object> loader) {
			
		}
		
	}
}
