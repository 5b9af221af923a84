/*
 * Fetches the raw server reply as text without parsing it, after the constructor stores the URL
 * and pairs and calls addSignedData with "UTF-8".
 */
package com.brarimex.nbgy.loader;

import android.content.Context;

import java.util.List;

import org.apache.http.NameValuePair;

public class GetServerTimeLoader extends BaseLoader {

	public GetServerTimeLoader(Context context, String requestUrl,
			List<NameValuePair> namePairs) {
		super(context);
		mcontext = context;
		this.requestUrl = requestUrl;
		this.namePairs = namePairs;
		addSignedData("UTF-8");
	}

	private Context mcontext;

	@Override
	protected Object myLoadInBackground() {
		// Starts as "", so a failed fetch returns an empty string rather than null.
		String resultObject = "";
		try {
			resultObject = getResultContentFromUrl();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultObject;
	}
}
