/*
 * Fetches a reply after the constructor stores the URL and pairs and calls addSignedData. The
 * reply is SAX-parsed with GetDaysParserHandler, and the handler's result is returned as an
 * Account.
 */
package com.brarimex.nbgy.loader;

import android.content.Context;

import com.brarimex.nbgy.models.Account;
import com.brarimex.nbgy.xml.BaseParserHandler;
import com.brarimex.nbgy.xml.GetDaysParserHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.xml.sax.InputSource;

public class UserCanSaleDaysLoader extends BaseLoader {

	public UserCanSaleDaysLoader(Context context, String requestUrl,
			List<NameValuePair> namePairs) {
		super(context);
		this.requestUrl = requestUrl;
		this.namePairs = namePairs;
		this.addSignedData();
	}

	@Override
	public Account myLoadInBackground() {
		// Stays null on any failure, including a handler result that is not an Account, since
		// every exception is caught and printed.
		Account resultObject = null;
		try {
			BaseParserHandler parserHandler;

			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser;
			String requestResult = getResultContentFromUrl();
			parserHandler = new GetDaysParserHandler();
			parser = factory.newSAXParser();
			parser.parse(new InputSource(new StringReader(requestResult)),
					parserHandler);
			resultObject = (Account) parserHandler.getObjects();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultObject;
	}
}
