/*
 * Requests seat types from the server and turns the XML reply into objects. The full constructor
 * stores the URL and name-value pairs, then calls addSignedData. myLoadInBackground fetches the
 * reply text, runs it through a SAX parser with GetSeatTypeParserHandler and returns what the
 * handler collected.
 */
package com.brarimex.nbgy.loader;

import android.content.Context;

import com.brarimex.nbgy.xml.BaseParserHandler;
import com.brarimex.nbgy.xml.GetSeatTypeParserHandler;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.xml.sax.InputSource;

public class GetSeatTypesLoader extends BaseLoader {

	public GetSeatTypesLoader(Context context) {
		super(context);
	}

	public GetSeatTypesLoader(Context context, String requestUrl,
			List<NameValuePair> namePairs) {
		this(context);
		this.context = context;
		this.requestUrl = requestUrl;
		this.namePairs = namePairs;
		this.addSignedData();
	}

	@Override
	public Object myLoadInBackground() {
		Object resultObject = null;
		try {

			BaseParserHandler parserHandler;
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser;
			String requestResult = getResultContentFromUrl();
			parserHandler = new GetSeatTypeParserHandler();
			parser = factory.newSAXParser();
			parser.parse(new InputSource(new StringReader(requestResult)),
					parserHandler);
			// The handler's result is returned uncast; any exception from fetching or parsing is
			// printed and null is returned instead.
			resultObject = parserHandler.getObjects();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultObject;
	}
	}
