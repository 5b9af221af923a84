/*
 * Loads bus totals. The signed pairs are posted through the base class, the reply string is parsed
 * by GetBus4Handler, and whatever object that handler builds is returned as it is, or null if the
 * request or parse throws.
 */
package com.brarimex.nbgy.loader;

import android.content.Context;

import com.brarimex.nbgy.xml.BaseParserHandler;
import com.brarimex.nbgy.xml.GetBus4Handler;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.xml.sax.InputSource;

public class GetBusTotalLoader extends BaseLoader
{

    public GetBusTotalLoader(Context context)
    {
        // Sets no request fields. The three-argument constructor calls it first and then fills
        // them.
        super(context);
    }

    public GetBusTotalLoader(Context context, String requestUrl, List<NameValuePair> namePairs)
    {
        this(context);
        this.context = context;
        this.requestUrl = requestUrl;
        this.namePairs = namePairs;
        // Signs with the default "utf-8" coding after the fields are set.
        addSignedData();
    }

    @Override
    public Object myLoadInBackground()
    {
        Object resultObject = null;
        try
        {
            String requestResult = getResultContentFromUrl();
            
            BaseParserHandler parserHandler = new GetBus4Handler();
            SAXParserFactory f = SAXParserFactory.newInstance();
            SAXParser parser = f.newSAXParser();
            parser.parse(new InputSource(new StringReader(requestResult)), parserHandler);

            // No cast is applied, so any type the handler yields, including null, goes straight to
            // deliverResult.
            resultObject  = parserHandler.getObjects();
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
