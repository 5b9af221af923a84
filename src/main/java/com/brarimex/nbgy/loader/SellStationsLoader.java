/*
 * Requests the list of sell stations and returns it as a List of SellStation. The constructor
 * stores the URL and pairs and calls addSignedData. myLoadInBackground SAX-parses the fetched text
 * with SellStationsParserHandler.
 */
package com.brarimex.nbgy.loader;

import android.content.Context;

import com.brarimex.nbgy.models.SellStation;
import com.brarimex.nbgy.xml.BaseParserHandler;
import com.brarimex.nbgy.xml.SellStationsParserHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SellStationsLoader extends BaseLoader {

	public SellStationsLoader(Context context, String requestUrl,
			List<NameValuePair> namePairs) {
		super(context);
		this.requestUrl = requestUrl;
		this.namePairs = namePairs;
		this.addSignedData();
	}

	@Override
	public Object myLoadInBackground() {
		List<SellStation> resultObject = null;
		try {
			BaseParserHandler parserHandler;

			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser;
			String requestResult = getResultContentFromUrl();
			parserHandler = new SellStationsParserHandler();
			parser = factory.newSAXParser();
			parser.parse(new InputSource(new StringReader(requestResult)),
					parserHandler);

			// Unchecked cast: element types are not verified here, so a wrong element type only
			// surfaces later, where an item is read.
			resultObject = (List<SellStation>) parserHandler.getObjects();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return resultObject;
	}
}
