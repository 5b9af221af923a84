/*
 * Requests a code from the server and returns it as a String. The full constructor stores the URL
 * and pairs and calls addSignedData with "UTF-8". myLoadInBackground then parses the fetched reply
 * with GetVCodeHandler through SAX.
 */
package com.brarimex.nbgy.loader;

import android.content.Context;

import com.brarimex.nbgy.xml.BaseParserHandler;
import com.brarimex.nbgy.xml.GetVCodeHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.xml.sax.InputSource;

public class GetVCodeLoader extends BaseLoader {

	public GetVCodeLoader(Context context) {
		super(context);
	}

	public GetVCodeLoader(Context context, String requestUrl,
			List<NameValuePair> namePairs) {
		this(context);
		this.context = context;
		this.requestUrl = requestUrl;
		this.namePairs = namePairs;
		this.addSignedData("UTF-8");
	}

	@Override
	protected Object myLoadInBackground() {
		Object resultObject = null;
		try {

			BaseParserHandler parserHandler;
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser;
			String requestResult = getResultContentFromUrl();
			parserHandler = new GetVCodeHandler();
			parser = factory.newSAXParser();
			parser.parse(new InputSource(new StringReader(requestResult)),
					parserHandler);
			// The cast requires the handler to yield a String; a ClassCastException, like any
			// fetch or parse error, is caught and printed, and the result stays null.
			resultObject = (String) parserHandler.getObjects();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultObject;
	}
}
