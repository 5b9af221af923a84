/*
 * Shows the ticket-purchase notes and disclaimer fetched from the server, then lets the user
 * continue to BusActivity or close. onCreate wires the two buttons and starts loader 0.
 * onLoadFinished fills the texts, or on a failed fetch shows an error and hides both buttons so
 * the user cannot continue.
 */
package com.brarimex.nbgy.tab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.loader.GetNewsLoader;
import com.brarimex.nbgy.models.NewsDefault;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class BuyNoteActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<Object> {

	private Button buttonNext;
	private Button buttonCancel;
	private TextView textViewmzsm;
	private TextView textViewgpxz;
	private TextView textView01;
	private TextView textView02;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setCustomTitleContentView(R.layout.buy_note);
		try {

			this.textViewmzsm = (TextView) findViewById(R.id.TextViewmzsm);
			this.textViewgpxz = (TextView) findViewById(R.id.textViewgpxz);
			textView01 = (TextView) findViewById(R.id.textView1);
			textView02 = (TextView) findViewById(R.id.TextView02);
			this.buttonNext = (Button) findViewById(R.id.buttonnext);
			this.buttonCancel = (Button) findViewById(R.id.button_close);
			this.buttonNext.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BuyNoteActivity.this,
							BusActivity.class);
					startActivity(intent);
					// Finishing removes the notes screen, so going back from BusActivity does not
					// return here.
					BuyNoteActivity.this.finish();
				}

			});
			this.buttonCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// restartLoader rather than initLoader, so the texts are fetched again each time
			// onCreate runs.
			getSupportLoaderManager().restartLoader(0, null, this);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("getType", "gpxzmzsm"));
		// Dismissed at the start of onLoadFinished whatever the result.
		this.dialog.show();
		return new GetNewsLoader(this, this.app.Get_News, nameValuePairs);
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		this.dialog.dismiss();
		try {
			if (data == null) {
				printDialog("网络故障", this);
				// INVISIBLE hides the buttons but keeps their space in the layout.
				buttonNext.setVisibility(View.INVISIBLE);
				buttonCancel.setVisibility(View.INVISIBLE);
				return;
			} else {
				List<NewsDefault> news = (List<NewsDefault>) data;
				// Texts and headings are set only when exactly two items come back: the first goes
				// into textViewgpxz and the second into textViewmzsm. Any other count leaves the
				// layout defaults.
				if (news.size() == 2) {
					textView01.setText("免责声明");
					textView02.setText("购票须知");
					textViewgpxz
							.setText(Html.fromHtml(news.get(0).Content));
					textViewmzsm.setText(Html.fromHtml(news.get(1).Content));
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {

	}

}
