/*
 * Loads a return-fee value as a string. The pairs are signed with UTF-8 at construction, the reply
 * string from the base class is parsed by GetVCodeHandler, and the handler result is cast to
 * String and returned. It is null if the request, the parse or the cast throws.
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

public class GetReturnFeeLoader extends BaseLoader
{
    public GetReturnFeeLoader(Context context)
    {
        // Sets no request fields. The three-argument constructor calls it first and then fills
        // them.
        super(context);
    }

    public GetReturnFeeLoader(Context context, String requestUrl, List<NameValuePair> namePairs)
    {
        this(context);
        this.context = context;
        this.requestUrl = requestUrl;
        this.namePairs = namePairs;
        // Signs with "UTF-8" after all fields are set, because the signature covers the final
        // namePairs.
        addSignedData("UTF-8");
    }

    @Override
    protected Object myLoadInBackground() {
        // Stays null when any step throws.
        Object resultObject = null;
        try
        {
            String requestResult = getResultContentFromUrl();
            BaseParserHandler parserHandler = new GetVCodeHandler();
            SAXParserFactory f = SAXParserFactory.newInstance();
            SAXParser parser = f.newSAXParser();
            parser.parse(new InputSource(new StringReader(requestResult)), parserHandler);

            // A result that is not a String throws a ClassCastException here. It is caught below,
            // so null is delivered.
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
