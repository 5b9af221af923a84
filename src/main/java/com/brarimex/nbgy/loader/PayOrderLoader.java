/*
 * Sends a payment request and parses the reply with PayOrderParerHandler into a PayOrderResult.
 * The full constructor stores the URL and pairs without calling addSignedData.
 */
package com.brarimex.nbgy.loader;

import android.content.Context;
import android.util.Log;

import com.brarimex.nbgy.models.PayOrderResult;
import com.brarimex.nbgy.xml.BaseParserHandler;
import com.brarimex.nbgy.xml.PayOrderParerHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.xml.sax.InputSource;

public class PayOrderLoader extends BaseLoader {

	public PayOrderLoader(Context context) {
		super(context);
	}

	public PayOrderLoader(Context context, String requestUrl,
			List<NameValuePair> namePairs) {
		this(context);
		this.context = context;
		this.requestUrl = requestUrl;
		this.namePairs = namePairs;
	}

	@Override
	protected Object myLoadInBackground() {
		Object resultObject = null;
		try {

			BaseParserHandler parserHandler;
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser;
			String requestResult = getResultContentFromUrl();
			// Logs the full raw reply under the tag "info" before parsing, so every reply shows up
			// in the device log.
			Log.i("info", requestResult);
			parserHandler = new PayOrderParerHandler();
			parser = factory.newSAXParser();
			parser.parse(new InputSource(new StringReader(requestResult)),
					parserHandler);
			// A handler result of another type throws ClassCastException; this, like fetch and
			// parse errors, is printed and leaves the result null.
			resultObject = (PayOrderResult) parserHandler.getObjects();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultObject;
	}
}
