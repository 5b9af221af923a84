/*
 * Loads an order status. The pairs are signed at construction, the reply string is parsed by
 * GetOrderStatusHandler, and the result is cast to OrderStatus and returned as an Object. It is
 * null when the request, the parse or the cast fails.
 */
package com.brarimex.nbgy.loader;

import android.content.Context;

import com.brarimex.nbgy.models.OrderStatus;
import com.brarimex.nbgy.xml.BaseParserHandler;
import com.brarimex.nbgy.xml.GetOrderStatusHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.xml.sax.InputSource;

public class GetOrderStatusLoader extends BaseLoader
{

    public GetOrderStatusLoader(Context context)
    {
        // Sets no request fields. The three-argument constructor calls it first and then fills
        // them.
        super(context);
    }

    public GetOrderStatusLoader(Context context, String requestUrl, List<NameValuePair> namePairs)
    {
        this(context);
        this.context = context;
        this.requestUrl = requestUrl;
        this.namePairs = namePairs;
        // Signs with the default "utf-8" coding after the fields are set.
        addSignedData();
    }

    @Override
    protected Object myLoadInBackground() {
        // Stays null on any exception, including a failed cast.
        Object resultObject = null;
        try
        {
            String requestResult = getResultContentFromUrl();
            BaseParserHandler parserHandler = new GetOrderStatusHandler();
            SAXParserFactory f = SAXParserFactory.newInstance();
            SAXParser parser = f.newSAXParser();
            parser.parse(new InputSource(new StringReader(requestResult)), parserHandler);

            // The cast makes a handler result of the wrong type fail here. The ClassCastException
            // is caught below, so the loader delivers null instead of a wrong object.
            resultObject = (OrderStatus) parserHandler.getObjects();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return resultObject;
    }

}
