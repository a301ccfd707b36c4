/*
 * Fetches data over HTTP and queues Volley requests, adding a TLSv1.2 socket factory wrapped in
 * NoSSLv3SocketFactory on Android versions below Lollipop. getHttpResponse sets that factory as
 * the process-wide HttpsURLConnection default before each blocking GET. Both addToRequestQueue
 * overloads hand requests to the application's FiftyLanguagesApp queue along with the same
 * factory, which is null on newer versions.
 */
package com.android.utils;

import android.content.Context;
import android.os.Build;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.miletor.zh.FiftyLanguagesApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class HttpUtils {

    /**
     * Shared formatter for log timestamps in 24-hour form; the fixed English locale keeps the
     * digits the same whatever the device language.
     */
    public static final SimpleDateFormat LOG_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * Builds a new wrapped TLSv1.2 factory only when SDK_INT is below LOLLIPOP. On LOLLIPOP and
     * later, or if building the context throws, it returns null, so callers must treat null as
     * "keep the platform default".
     */
    @SuppressWarnings("deprecation")
	public static final SSLSocketFactory getSSLSocketFactory() {
        SSLSocketFactory result = null;
        try {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
                SSLContext sc = SSLContext.getInstance("TLSv1.2");
                // Null key managers, trust managers and random source make the context use the
                // platform default for each.
                sc.init(null, null, null);
                result = new NoSSLv3SocketFactory(sc.getSocketFactory());
            } else {
                return null;
            }
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        return result;
    }
    
    /**
     * Does nothing when the factory is null, so on LOLLIPOP and later the global
     * HttpsURLConnection default stays unchanged.
     */
    public static void makeConnectionTrusted() {
  	   try {
  		   SSLSocketFactory sslSocketFactory = HttpUtils.getSSLSocketFactory();
		   if (sslSocketFactory != null) {
		       HttpsURLConnection.setDefaultSSLSocketFactory(sslSocketFactory);
		   }
  	   } catch (Exception e) {
  		   e.printStackTrace();
  	   }
    }
    
    /**
     * Blocks until the whole body is read, so it must not run on the main thread. Returns the
     * bytes only for status 200 and null for any other status. Throws IOException for a malformed
     * URL or a failed connection.
     */
    public static final byte[] getHttpResponse(String urlStr) throws IOException {
  	   URL url = new URL(urlStr);
  	   
  	   makeConnectionTrusted();
  	   
       HttpURLConnection conn = (HttpURLConnection) url.openConnection();
       conn.setConnectTimeout(5000);
       conn.setRequestMethod("GET");
       
       conn.connect();
       byte[] rawResponse = null;
       if (conn.getResponseCode() == 200) {
          InputStream in = conn.getInputStream();

          int readCount;
          ByteArrayOutputStream baos = new ByteArrayOutputStream();
          byte[] serverReplyByteBuff = new byte[1024];
          while ((readCount = in.read(serverReplyByteBuff)) != -1) {
              if (readCount > 0) {
                  baos.write(serverReplyByteBuff, 0, readCount);
              }
          }
          rawResponse = baos.toByteArray();
          baos.close();
          in.close();
          conn.disconnect();
       }
       
       return rawResponse;
    }
    
    // for Volley request
    public static void addToRequestQueue(final Context context, int method, String url, Response.Listener successListener,
		   Response.ErrorListener errorListener, final Map<String, String> params) {
    	
		// The anonymous subclass returns the caller's map from getParams, which Volley
		// form-encodes as the body of POST and PUT requests.
		StringRequest jsObjRequest = new StringRequest(method, url, successListener, errorListener) {
				
			@Override	
			public Map<String, String> getParams() throws AuthFailureError { 
				return params;
		    }
		};
		
		addToRequestQueue(context, jsObjRequest);
    }
    
    // for Volley request
    public static <T> void addToRequestQueue(Context context, Request<T> jsObjRequest) {
		// If the application is not a FiftyLanguagesApp, the cast throws ClassCastException, which
		// is caught and printed, so the request is not queued.
		try {
			((FiftyLanguagesApp)context.getApplicationContext()).addToRequestQueue(jsObjRequest, context.getApplicationContext(), getSSLSocketFactory());
		} catch (Exception ignore) {
			ignore.printStackTrace();
		}
    }

}
