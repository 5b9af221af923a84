/*
 * Loads a list of hot stations as NewsDefault objects. The pairs are signed with the default
 * "utf-8" coding at construction, the reply string is parsed by GetHotStationHandler, and the list
 * is returned, or null when anything throws.
 */
package com.brarimex.nbgy.loader;

import android.content.Context;

import com.brarimex.nbgy.models.NewsDefault;
import com.brarimex.nbgy.xml.BaseParserHandler;
import com.brarimex.nbgy.xml.GetHotStationHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.xml.sax.InputSource;

public class GetHotStationLoader extends BaseLoader
{

    public GetHotStationLoader(Context context)
    {
        // Sets no request fields. The three-argument constructor calls it first and then fills
        // them.
        super(context);
    }

    public GetHotStationLoader(Context context, String requestUrl, List<NameValuePair> namePairs)
    {
        this(context);
        this.context = context;
        this.requestUrl = requestUrl;
        this.namePairs = namePairs;
        // Signs after all request fields are set, because the signature covers the current
        // namePairs.
        addSignedData();
    }

    @Override
    public List<NewsDefault> myLoadInBackground()
    {
        // Stays null if the request or the parse throws.
        List<NewsDefault> NewsDefaults = null;
        try
        {
            String requestResult = getResultContentFromUrl();
            
            BaseParserHandler parserHandler = new GetHotStationHandler();
            SAXParserFactory f = SAXParserFactory.newInstance();
            SAXParser parser = f.newSAXParser();
            parser.parse(new InputSource(new StringReader(requestResult)), parserHandler);

            // An unchecked cast. The element types are not checked here, so a mismatch appears
            // only when the caller reads the list.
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
