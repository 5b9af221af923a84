/*
 * Loads bus data. The pairs are signed with the default "utf-8" coding, the reply string is parsed
 * by GetBusParserHandler, and the result is returned as an Object that holds a List, or null on
 * failure.
 */
package com.brarimex.nbgy.loader;

import android.content.Context;

import com.brarimex.nbgy.xml.BaseParserHandler;
import com.brarimex.nbgy.xml.GetBusParserHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.xml.sax.InputSource;

public class GetBusLoader extends BaseLoader
{

    public GetBusLoader(Context context)
    {
        // Sets no request fields. The three-argument constructor calls it first and then fills
        // them.
        super(context);
    }

    public GetBusLoader(Context context, String requestUrl, List<NameValuePair> namePairs)
    {
        this(context);
        this.context = context;
        this.requestUrl = requestUrl;
        this.namePairs = namePairs;
        // Same as addSignedData("utf-8").
        addSignedData();
    }

    @Override
    public Object myLoadInBackground()
    {
        Object resultObject = null;
        try
        {
            String requestResult = getResultContentFromUrl();
            BaseParserHandler parserHandler = new GetBusParserHandler();
            SAXParserFactory f = SAXParserFactory.newInstance();
            SAXParser parser = f.newSAXParser();
            parser.parse(new InputSource(new StringReader(requestResult)), parserHandler);
            // The cast to List runs before the assignment. If the handler returns another type,
            // the ClassCastException is caught below and resultObject stays null.
            resultObject = (List) parserHandler.getObjects();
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
