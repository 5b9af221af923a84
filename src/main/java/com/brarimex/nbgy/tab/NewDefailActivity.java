/*
 * Shows one news item passed in the intent under "News", with its title as plain text and its
 * content rendered from HTML through Html.fromHtml. A back image acts like the back key. All view
 * setup sits in one try block, so any exception there is printed and the screen keeps whatever was
 * set before it.
 */
package com.brarimex.nbgy.tab;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.models.NewsDefault;

public class NewDefailActivity extends BaseActivity {

	private NewsDefault news; 
	private ImageView buttonback;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCustomTitleContentView(R.layout.new_defail);
        try {
        	 TextView textviewtitle = (TextView)findViewById(R.id.textViewtitle);
             TextView textviewContent = (TextView)findViewById(R.id.textViewConent);
             news = (NewsDefault) getIntent().getSerializableExtra("News");
             buttonback = (ImageView) findViewById(R.id.imageViewBack);

             buttonback.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Delegates to onBackPressed so the image and the system back key behave the
					// same.
					NewDefailActivity.this.onBackPressed();					
				}
			});
             textviewtitle.setText(news.Title);
             textviewContent.setText(Html.fromHtml(news.Content));
        } catch (Exception e) {
			e.printStackTrace();
		}
       
       
    }

   
}
