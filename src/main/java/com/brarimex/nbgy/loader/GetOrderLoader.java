/*
 * Loads order data. The signed pairs are posted through the base class and the reply string is
 * parsed with GetOrderHandler. The handler's object is returned without a cast, or null if parsing
 * throws.
 */
package com.brarimex.nbgy.loader;

import android.content.Context;

import com.brarimex.nbgy.xml.BaseParserHandler;
import com.brarimex.nbgy.xml.GetOrderHandler;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.xml.sax.InputSource;

public class GetOrderLoader extends BaseLoader
{

    public GetOrderLoader(Context context)
    {
        // Sets no request fields. The three-argument constructor calls it first and then fills
        // them.
        super(context);
    }

    public GetOrderLoader(Context context, String requestUrl, List<NameValuePair> namePairs)
    {
        this(context);
        this.context = context;
        this.requestUrl = requestUrl;
        this.namePairs = namePairs;
        // Signs with the default "utf-8" coding once all request fields are set.
        addSignedData();
    }

    @Override
    public Object myLoadInBackground()
    {
        Object resultObject = null;
        try
        {
            String requestResult = getResultContentFromUrl();
            BaseParserHandler parserHandler = new GetOrderHandler();
            SAXParserFactory f = SAXParserFactory.newInstance();
            SAXParser parser = f.newSAXParser();
            parser.parse(new InputSource(new StringReader(requestResult)), parserHandler);
            // Not cast, so the caller must know which type GetOrderHandler produces.
            resultObject = parserHandler.getObjects();
        }
        catch (Exception e)
        {
            // One catch block covers I/O, parser setup and SAX errors alike, and resultObject
            // stays null.
            e.printStackTrace();
        }
        return resultObject;
    }

}
