/*
 * Runs one signed HTTP POST on a loader worker thread and turns the XML reply into a result for
 * the Android loader framework. Subclass constructors set requestUrl, namePairs and context, and
 * most then call addSignedData to append the signing pairs. myLoadInBackground in each subclass
 * calls getResultContentFromUrl, which reduces the reply to a string, and then parses that string
 * again with its own SAX handler. The last delivered result is kept in appEntry so that a restart
 * can show it again without a new request.
 */
package com.brarimex.nbgy.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.utils.HttpUtils;
import com.brarimex.nbgy.utils.MD5Utils;
import com.brarimex.nbgy.utils.Static;
import com.brarimex.nbgy.xml.BaseParserHandler;
import com.brarimex.nbgy.xml.CommonStringParserHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class BaseLoader extends AsyncTaskLoader<Object>
{
    /**
     * Last result passed to deliverResult. onStartLoading shows it again and skips a new request
     * while it is non-null and no content change is flagged.
     */
    protected Object appEntry;
    protected String requestUrl;
    protected List<NameValuePair> namePairs;
    protected Context context;

    public BaseLoader(Context context)
    {
        super(context);
    }

    @Override
    public Object loadInBackground()
    {
        // Runs on the AsyncTaskLoader worker thread. The returned object reaches deliverResult.
        return myLoadInBackground();
    }

    @Override
    protected void onStartLoading()
    {
        // The cached result is delivered first. A load is then forced only if the content changed
        // or nothing is cached yet, so a null result makes every start fetch again.
        if (appEntry != null)
            deliverResult(appEntry);
        if (takeContentChanged() || appEntry == null)
            forceLoad();
    }

    @Override
    public void deliverResult(Object apps)
    {
        // After a reset the result goes to onReleaseResources, which does nothing in this class
        // unless a subclass overrides it.
        if (isReset())
        {
            if (apps != null)
            {
                onReleaseResources(apps);
            }
        }
        Object oldApps = apps;
        // Cached so that onStartLoading can deliver it again later.
        appEntry = apps;

        // Only a started loader passes the result to its callbacks. A stopped loader just keeps it
        // in appEntry.
        if (isStarted())
        {
            super.deliverResult(apps);
        }

        if (oldApps != null)
        {
            onReleaseResources(oldApps);
        }
    }

    @Override
    protected void onStopLoading()
    {
        // Stopping cancels a running load but keeps appEntry, so the next start delivers the
        // cached result at once.
        cancelLoad();
    }

    @Override
    public void onCanceled(Object apps)
    {
        super.onCanceled(apps);
        // A result that arrives after cancellation is released instead of delivered.
        onReleaseResources(apps);
    }

    protected void onReleaseResources(Object apps)
    {
    }

    /**
     * Subclass hook for the request and parsing. The subclasses below return null, an empty list
     * or an empty string when it fails.
     */
    protected abstract Object myLoadInBackground();


    /**
     * Posts namePairs to requestUrl and parses the reply with CommonStringParserHandler. It
     * returns the string that handler collects. An IOException or any other exception is printed
     * and leaves cache_content at its initial value, so this method reports failures only through
     * the log.
     */
    protected String getResultContentFromUrl()
    {
        if (namePairs != null)
            Static.printLog(String.valueOf(this.namePairs));
        InputStream is = null;
        String cache_content = "";
        try
        {
            HttpUtils httpUtils = new HttpUtils();
            is = httpUtils.postRequest(this.requestUrl, this.namePairs);
            BaseParserHandler parserHandler = new CommonStringParserHandler();
            SAXParserFactory f = SAXParserFactory.newInstance();
            SAXParser parser = f.newSAXParser();
            // The response stream is parsed directly, so the reply is read only once and is not
            // buffered.
            parser.parse(is, parserHandler);
            cache_content = (String) parserHandler.getObjects();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Log.e(Static.LOG_NAME, e.getMessage());
        }
        finally
        {
            // The finally block closes the stream on success and on failure. It is still null if
            // postRequest threw.
            try
            {
                if (is != null)
                {
                    is.close();
                    is = null;
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        // In UAT mode the URL and the reply string are written to the debug log after every
        // request.
        if (Static.UAT_MODE)
        {
            Log.d(Static.LOG_NAME, "request= " + requestUrl);
            Log.d(Static.LOG_NAME, cache_content);
        }
        return cache_content;
    }

    /**
     * The stream is left open. The caller owns it and must close it.
     */
    public String inputStream2String(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        // Reads chunks of up to 4096 bytes until read returns -1. The bytes are decoded together
        // with the platform default charset, so no character is split between chunks.
        for (int n; (n = in.read(b)) != -1; )
        {
            out.write(b, 0, n);
        }
        return out.toString();
    }

    /**
     * Joins namePairs in list order as name=value separated by "&", appends
     * NBPingYiApplication.S_KEY and hashes the text with MD5Utils in the given coding. For
     * example, pairs a=1 and b=2 sign "a=1&b=2" followed by the key. The caller's list is changed
     * in place, and a second call would sign the pairs added by the first and add them again, so
     * call it once per list.
     */
    public void addSignedData(String coding){
        String beSignedKey ="";
        for(int i=0;i<namePairs.size();i++){
            NameValuePair nameValuePair = namePairs.get(i);
            if(i>0)
            	beSignedKey+="&";
            beSignedKey +=nameValuePair.getName()+"="+nameValuePair.getValue();
        }
        
        beSignedKey +=NBPingYiApplication.S_KEY;
        MD5Utils md5Utils = new MD5Utils(beSignedKey,coding);
        String signKey = md5Utils.getSign();
        // These pairs are added after the hash, so they are not part of the signed text.
        namePairs.add(new BasicNameValuePair("partnerID", NBPingYiApplication.PARTNER_ID));
        namePairs.add(new BasicNameValuePair("signType", ""));
        // signData is sent only when NBPingYiApplication.IfValain is set. partnerID and signType
        // are always sent.
        if(NBPingYiApplication.IfValain)
        	namePairs.add(new BasicNameValuePair("signData", signKey));
    }
    
    public void addSignedData(){
    	// Uses lowercase "utf-8", while several subclasses pass "UTF-8".
    	this.addSignedData("utf-8");
    }
}
