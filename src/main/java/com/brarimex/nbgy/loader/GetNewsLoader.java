/*
 * Loads news items as a list of NewsDefault. The pairs are signed with the default coding at
 * construction, and the base class's reply string is parsed by GetNewsHandler. The parsed list is
 * returned, or null if an exception occurs.
 */
package com.brarimex.nbgy.loader;

import android.content.Context;

import com.brarimex.nbgy.models.NewsDefault;
import com.brarimex.nbgy.xml.BaseParserHandler;
import com.brarimex.nbgy.xml.GetNewsHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.xml.sax.InputSource;

public class GetNewsLoader extends BaseLoader
{

    public GetNewsLoader(Context context)
    {
        // Sets no request fields. The three-argument constructor calls it first and then fills
        // them.
        super(context);
    }

    public GetNewsLoader(Context context, String requestUrl, List<NameValuePair> namePairs)
    {
        this(context);
        this.context = context;
        this.requestUrl = requestUrl;
        this.namePairs = namePairs;
        // Same as addSignedData("utf-8"). It appends the partner and signature pairs to the
        // caller's list.
        addSignedData();
    }

    @Override
    public List<NewsDefault> myLoadInBackground()
    {
        // Stays null when the request or the parse throws.
        List<NewsDefault> NewsDefaults = null;
        try
        {
            String requestResult = getResultContentFromUrl();
            BaseParserHandler parserHandler = new GetNewsHandler();
            SAXParserFactory f = SAXParserFactory.newInstance();
            SAXParser parser = f.newSAXParser();
            parser.parse(new InputSource(new StringReader(requestResult)), parserHandler);
            // An unchecked cast, so the element types are checked only when the caller uses them.
            NewsDefaults = (List<NewsDefault>) parserHandler.getObjects();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return NewsDefaults;
    }

}
