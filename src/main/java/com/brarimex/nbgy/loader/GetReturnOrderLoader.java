/*
 * Loads the reply to a return-order request as a string. The pairs are signed with UTF-8 at
 * construction, the base class fetches the reply string, and GetReturnOrderHandler parses it. The
 * handler result is cast to String and returned, or null when the request, the parse or the cast
 * fails.
 */
package com.brarimex.nbgy.loader;

import android.content.Context;

import com.brarimex.nbgy.xml.BaseParserHandler;
import com.brarimex.nbgy.xml.GetReturnOrderHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.xml.sax.InputSource;

public class GetReturnOrderLoader extends BaseLoader
{
    public GetReturnOrderLoader(Context context)
    {
        // Sets no request fields. The three-argument constructor calls it first and then fills
        // them.
        super(context);
    }

    public GetReturnOrderLoader(Context context, String requestUrl, List<NameValuePair> namePairs)
    {
        this(context);
        this.context = context;
        this.requestUrl = requestUrl;
        this.namePairs = namePairs;
        // Signs with "UTF-8" once requestUrl and namePairs are set, and changes the caller's list
        // in place.
        addSignedData("UTF-8");
    }

    @Override
    protected Object myLoadInBackground() {
        // Stays null if any step throws.
        Object resultObject = null;
        try
        {
            String requestResult = getResultContentFromUrl();
            BaseParserHandler parserHandler = new GetReturnOrderHandler();
            SAXParserFactory f = SAXParserFactory.newInstance();
            SAXParser parser = f.newSAXParser();
            parser.parse(new InputSource(new StringReader(requestResult)), parserHandler);

            // A result that is not a String throws a ClassCastException, which is caught below, so
            // the loader delivers null.
            resultObject = (String) parserHandler.getObjects();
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
