/*
 * Builds the help screen by inflating one clickable row per entry in the application's help list,
 * in list order. It shows the client version at the bottom when a boolean resource allows it. A
 * row click opens the version-update screen for the entry titled with one fixed string, and the
 * detail screen with that entry for all others.
 */
package com.brarimex.nbgy.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.models.HelpContent;

public class HelpActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setCustomTitleContentView(R.layout.help,"帮助",R.color.helpLayoutBg);

		LinearLayout viewGroup = (LinearLayout)findViewById(R.id.helpLayout);
		
		LayoutInflater inflater = LayoutInflater.from(this);
		for(HelpContent content: NBPingYiApplication.helps){
			  RelativeLayout rowLayout = (RelativeLayout)inflater.inflate(R.layout.help_row_layout, null);
			  TextView textView = (TextView)rowLayout.findViewById(R.id.title);
			  textView.setText(content.title);
			  RelativeLayout helpRowLayout = (RelativeLayout)rowLayout.findViewById(R.id.helpRowLayout);
			  // The listener goes on the inner row layout, not on the inflated root.
			  helpRowLayout.setOnClickListener(new OnLayoutClickListener(content));
			  viewGroup.addView(rowLayout);
		}
		
		TextView helpVersion = (TextView)findViewById(R.id.helpVersion);
		if(!getResources().getBoolean(R.bool.is_show_version)){
			helpVersion.setVisibility(View.GONE);
		}
		// The text is set even when hidden, so only visibility depends on the resource.
		helpVersion.setText("当前客户端版本："+NBPingYiApplication.ClientVersion);
		
	}
    
	class OnLayoutClickListener implements View.OnClickListener{
		HelpContent content;
		public OnLayoutClickListener(HelpContent content){
			this.content = content;
		}
		@Override
		public void onClick(View v) {
			Class<?> resultClass = HelpDetailActivity.class;
			// Only an exact title match selects the version-update screen. Every other entry goes
			// to HelpDetailActivity with the same content extra.
			if("版本更新".equals(content.title)){
				resultClass = HelpVersionUpdateActivity.class;
			}
			Intent intent  = new Intent(HelpActivity.this,resultClass);
			intent.putExtra("content", content);
			startActivity(intent);
		}
	}
}
