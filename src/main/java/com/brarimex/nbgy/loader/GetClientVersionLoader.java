/*
 * Fetches the client version string. The reply from the base class is parsed by
 * GetClientVersionHandler. Unlike the other loaders here, it never calls addSignedData, so the
 * pairs are posted exactly as passed in.
 */
package com.brarimex.nbgy.loader;

import android.content.Context;

import com.brarimex.nbgy.xml.BaseParserHandler;
import com.brarimex.nbgy.xml.GetClientVersionHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.xml.sax.InputSource;

public class GetClientVersionLoader extends BaseLoader
{
    /**
     * Holds the context instead of the inherited context field, which this constructor never sets.
     */
    private Context mcontext;
    public GetClientVersionLoader(Context context, String requestUrl, List<NameValuePair> namePairs)
    {
        super(context);
        mcontext = context;
        this.requestUrl = requestUrl;
        // No signing pairs are added here.
        this.namePairs = namePairs;
    }

    @Override
    public String myLoadInBackground() {
        // The empty string is returned when the request or the parse throws.
        String resultObject = "";
        try
        {
            String requestResult = getResultContentFromUrl();
            BaseParserHandler parserHandler = new GetClientVersionHandler();
            SAXParserFactory f = SAXParserFactory.newInstance();
            SAXParser parser = f.newSAXParser();
            parser.parse(new InputSource(new StringReader(requestResult)), parserHandler);
            // The handler result must be a String. Any other type throws a ClassCastException,
            // which is caught, and the empty string is returned.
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
