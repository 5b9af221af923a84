/*
 * Sends a login request and builds a Member from the XML reply by SAX parsing it with
 * LoginHandler. The full constructor stores the URL and pairs but does not call addSignedData.
 */
package com.brarimex.nbgy.loader;

import android.content.Context;

import com.brarimex.nbgy.models.Member;
import com.brarimex.nbgy.xml.BaseParserHandler;
import com.brarimex.nbgy.xml.LoginHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.xml.sax.InputSource;

public class LoginLoader extends BaseLoader {

	public LoginLoader(Context context) {
		super(context);
	}

	public LoginLoader(Context context, String requestUrl,
			List<NameValuePair> namePairs) {
		this(context);
		this.context = context;
		this.requestUrl = requestUrl;
		this.namePairs = namePairs;
	}

	@Override
	public Member myLoadInBackground() {
		Member account = null;
		try {
			BaseParserHandler parserHandler;

			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser;
			String requestResult = getResultContentFromUrl();
			parserHandler = new LoginHandler();
			parser = factory.newSAXParser();
			parser.parse(new InputSource(new StringReader(requestResult)),
					parserHandler);

			// A handler result that is not a Member throws ClassCastException, which the generic
			// catch prints, so null is returned just as for network or parse failures.
			account = (Member) parserHandler.getObjects();

		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return account;
	}
}
