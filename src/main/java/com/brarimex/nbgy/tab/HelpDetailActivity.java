/*
 * Shows one help entry in a WebView, loading its html field either directly as an address or as a
 * file name under the app's assets. A spinner that cannot be cancelled stays up until a page
 * finishes, and load errors raise a toast. Followed links load in the same WebView instead of
 * leaving the app.
 */
package com.brarimex.nbgy.tab;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.models.HelpContent;

public class HelpDetailActivity extends BaseActivity{

	HelpContent content;
	String url = "file:///android_asset/";
	
	WebView webView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		content = (HelpContent)getIntent().getSerializableExtra("content");
		// The content extra must be present, because its title is read at once.
		setCustomTitleContentView(R.layout.activity_help_detail,content.title,R.color.helpDetailTitleBg);
		
	            //设置支持JavaScript    
		webView = (WebView)findViewById(R.id.helpDetailWeb);   
		WebSettings wSet = webView.getSettings();    
		  
		wSet.setJavaScriptEnabled(true);    
		// Assigns the dialog field a new spinner dialog before any page load starts, so
		// onPageFinished always has one to dismiss.
		dialog = new ProgressDialog(this);
    	dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    	dialog.setMessage("加载中,请稍候......");	
    	dialog.setIndeterminate(true);
    	dialog.setCancelable(false);
    	dialog.show();
		
		// 页面加载完成后关闭进度框
		webView.setWebViewClient(new WebViewClient(){   
		
		    @Override   
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {   
		        // 从定向网址   
		    	view.loadUrl(url);
		        // 返回值是true的时候控制去WebView打开，为false调用系统浏览器或第三方浏览器   
		        return true;   
		    }   
		    
		    @Override
		    public void onPageFinished(WebView view, String url) {
		    	// onPageFinished can fire for several pages, so the check makes later calls do
		    	// nothing.
		    	if(dialog.isShowing())
		    		dialog.dismiss();
		    }
		    
		    @Override
		    public void onReceivedError(WebView view, int errorCode,
		    		String description, String failingUrl) {
		    	printToast("加载失败");
		    }
		});          
		// 含http的地址直接加载，否则从assets中加载
		if(content.html.contains("http")){
			webView.loadUrl(content.html);
		}else{
			url = url+ content.html;
			webView.loadUrl(url);  
		}

	}
	
}
