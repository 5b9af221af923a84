/*
 * Submits an order request and parses the reply into an Order. The full constructor stores the
 * URL, the pairs and the application object, then calls addSignedData. myLoadInBackground hands
 * that application object to MakeOrderParserHandler while SAX parsing the fetched text.
 */
package com.brarimex.nbgy.loader;

import android.content.Context;

import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.models.Order;
import com.brarimex.nbgy.xml.BaseParserHandler;
import com.brarimex.nbgy.xml.MakeOrderParserHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.xml.sax.InputSource;

public class MakeOrderLoader extends BaseLoader {
	/**
	 * Set only by the four-argument constructor; after the one-argument constructor it stays null
	 * and is passed to the handler as null.
	 */
	NBPingYiApplication app;

	public MakeOrderLoader(Context context) {
		super(context);
	}

	public MakeOrderLoader(Context context, String requestUrl,
			List<NameValuePair> namePairs, NBPingYiApplication app) {
		this(context);
		this.context = context;
		this.requestUrl = requestUrl;
		this.namePairs = namePairs;
		this.app = app;
		this.addSignedData();
	}

	@Override
	protected Object myLoadInBackground() {
		Object resultObject = null;
		try {

			BaseParserHandler parserHandler;
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser;
			String requestResult = getResultContentFromUrl();
			parserHandler = new MakeOrderParserHandler(app);
			parser = factory.newSAXParser();
			parser.parse(new InputSource(new StringReader(requestResult)),
					parserHandler);
			// Cast to Order even though the declared return type is Object; any failure, including
			// a failed cast, is printed and returns null.
			resultObject = (Order) parserHandler.getObjects();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultObject;
	}
}
