/*
 * Client for the app's HTTP back end: GET helpers return the response body as raw bytes or as
 * text, and POST helpers send URL-encoded forms and return the body as a string. Every request
 * passes through getServerUrl, so the fiftylanguages.server system property can redirect all
 * traffic, and every request reuses one lazily created client. The activate, sign-in,
 * change-password and reset-password calls first call getSaltAndID and send their own request only
 * when its error_code is 0; otherwise they return a locally built JSON error. Procedure calls wrap
 * a JSON object into a single form field named data.
 */
package com.miletor.utils;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class HttpUtils {       
	public static final boolean LOG_ENABLED = false;
	private static final boolean DEBUG_ENABLED = false;
	public static final String LOG_FORMAT = "%s (%d) %s";
	private static final String SECURED_BASE_URL = "https://www.publisher-api.example/api_sec/index.php";
	/**
	 * Milliseconds, applied by getHttpClient to the connect timeout, the socket read timeout and
	 * the wait for a pooled connection.
	 */
	private static final int HTTP_TIMEOUT = 30000;
	
	public static final SimpleDateFormat LOG_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
	private static final String SERVER_URL = "http://phrases-app.example/fifty_language";
	private static final String PROCEDURE_PAGE = SERVER_URL + "/sp.php";
	/**
	 * Created on the first getHttpClient call and then reused by every request, so its timeout
	 * settings hold for the rest of the process.
	 */
	private static HttpClient mHttpClient;

	/**
	 * The server setting: when the system property fiftylanguages.server names a server
	 * (scheme, host and port), the request goes there, keeping the URL's path and query.
	 */
	public static String getServerUrl(String url) {
		String server = System.getProperty("fiftylanguages.server");
		// With no override configured, or a URL lacking a scheme separator, the URL is returned
		// unchanged, null included.
		if (server == null || server.length() == 0 || url == null || url.indexOf("://") < 0) {
			return url;
		}
		int pathStart = url.indexOf("://") + 3;
		while (pathStart < url.length() && "/?#".indexOf(url.charAt(pathStart)) < 0) {
			pathStart++;
		}
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + url.substring(pathStart);
	}

	public static final byte[] getHttpResponse(String url) throws IOException {
		HttpClient client = getHttpClient();
		HttpGet request = new HttpGet(getServerUrl(url));
		HttpResponse response = client.execute(request);
		// The whole body is read into memory, and the status code is not checked, so an error page
		// is returned like any other body.
		byte[] resp = EntityUtils.toByteArray(response.getEntity());
		return resp;
	}

	public static final String getHttpResponseString(String url) throws IOException {
		HttpClient client = getHttpClient();
		HttpGet request = new HttpGet(getServerUrl(url));
		HttpResponse response = client.execute(request);
		// UTF-8 is used only when the response does not declare its own charset.
		String resp = EntityUtils.toString(response.getEntity(), "UTF-8");
		return resp;
	}

	private static HttpClient getHttpClient() {
		// The check and the assignment are not synchronized with each other, so the client is
		// meant to be created before requests run in parallel.
		if(mHttpClient == null) {   
			mHttpClient = new DefaultHttpClient();
			final HttpParams params = mHttpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(params, HTTP_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, HTTP_TIMEOUT);
			ConnManagerParams.setTimeout(params, HTTP_TIMEOUT);
		}
		return mHttpClient;
	}

	/**
	 * Builds {"pn":"submit_push_info","params":[...]} where each param pairs a position "o" (0 to
	 * 7) with a value "v": push key, email, then os, brand, manufacturer, device, build and model
	 * from deviceInfo.
	 */
	public static final String submitPushKey(String emailId, String pushKey, JSONObject deviceInfo) throws Exception {
		JSONObject jo = new JSONObject();
		JSONArray ja = new JSONArray();
		jo.put("pn", "submit_push_info");
		JSONObject param = new JSONObject();
		param.put("o", 0);
		param.put("v", pushKey);
		ja.put(param);
		JSONObject param1 = new JSONObject();
		param1.put("o", 1);
		param1.put("v", emailId);
		ja.put(param1);
		JSONObject param2 = new JSONObject();
		param2.put("o", 2);
		// getString throws a JSONException if deviceInfo lacks any of the six keys, so no request
		// is sent in that case.
		param2.put("v", deviceInfo.getString("os"));
		ja.put(param2);
		JSONObject param3 = new JSONObject();
		param3.put("o", 3);
		param3.put("v", deviceInfo.getString("brand"));
		ja.put(param3);
		JSONObject param4 = new JSONObject();
		param4.put("o", 4);
		param4.put("v", deviceInfo.getString("manufacturer"));
		ja.put(param4);
		JSONObject param5 = new JSONObject();
		param5.put("o", 5);
		param5.put("v", deviceInfo.getString("device"));
		ja.put(param5);
		JSONObject param6 = new JSONObject();
		param6.put("o", 6);
		param6.put("v", deviceInfo.getString("build"));
		ja.put(param6);
		JSONObject param7 = new JSONObject();
		param7.put("o", 7);
		param7.put("v", deviceInfo.getString("model"));
		ja.put(param7);
		jo.put("params", ja);
		return executeHttpPostAsString(PROCEDURE_PAGE, jo);
	}
	/**
	 * Serializes the whole JSON object into one form field named data and hands off to the
	 * list-based overload below.
	 */
	private static final String executeHttpPostAsString(String url, JSONObject jo) throws Exception {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("data", jo.toString()));
		return executeHttpPostAsString(url, nameValuePairs);	
	}

	public static final String register(String fn, String ln, String email, String password) throws Exception {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("fn", "sign_up"));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		// The server receives the MD5 of the password rather than the plain text, the same form
		// that login later combines with the salt.
		String md5Password = Utils.getMD5( password);
		nameValuePairs.add(new BasicNameValuePair("password", md5Password));
		nameValuePairs.add(new BasicNameValuePair("first_name", fn));
		nameValuePairs.add(new BasicNameValuePair("last_name", ln));
		return executeHttpPostAsString(SECURED_BASE_URL, nameValuePairs);
	}
	

	/**
	 * Returns the raw response. The callers below read error_code, and they take id and salt from
	 * the nested errors object.
	 */
	public static final String getSaltAndID(String email) throws Exception {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("fn", "salt"));
		nameValuePairs.add(new BasicNameValuePair("email", email));
		return executeHttpPostAsString(SECURED_BASE_URL, nameValuePairs);
	}
	
	public static final String activateAccount(String email, String activatioCode) throws Exception {		
		JSONObject jSaltAndID = new JSONObject(getSaltAndID(email));
		// optInt yields 0 when error_code is missing, so a response without that field counts as
		// success.
		if (jSaltAndID.optInt("error_code") == 0) {
			String id = jSaltAndID.optJSONObject("errors").optString("id");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("fn", "activate"));
			nameValuePairs.add(new BasicNameValuePair("id", id));
			// The activation code is sent as the token exactly as the caller passed it, without
			// hashing.
			String token = activatioCode;
			nameValuePairs.add(new BasicNameValuePair("token", token));
			
			return executeHttpPostAsString(SECURED_BASE_URL, nameValuePairs);
		} else {
			// Error 100 is produced locally for any non-zero salt lookup, so callers cannot tell
			// it apart from a server error 100.
			JSONObject jo = new JSONObject();
			jo.put("error_code", 100);
			return jo.toString();
		}
	}

	public static final String login(String email, String password) throws Exception {
		JSONObject jSaltAndID = new JSONObject(getSaltAndID(email));	
		if (jSaltAndID.optInt("error_code") == 0) {
			String id = jSaltAndID.optJSONObject("errors").optString("id");
			String salt = jSaltAndID.optJSONObject("errors").optString("salt");
			String md5Pwd = Utils.getMD5(password);
			// The salt is prepended to the MD5 of the password, and the SHA-256 of that text is
			// sent, so the password sent changes with each account's salt.
			String dynamicHashPassword = Utils.getSHA256(salt.concat(md5Pwd));
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("fn", "sign_in"));
			nameValuePairs.add(new BasicNameValuePair("id", id));
			nameValuePairs.add(new BasicNameValuePair("password", dynamicHashPassword));
			
			return executeHttpPostAsString(SECURED_BASE_URL, nameValuePairs);
		} else {
			JSONObject jo = new JSONObject();
			jo.put("error_code", 100);
			return jo.toString();
		}
	}

	public static final String updatePassword(String email, String oldPassword, String newPassword) throws Exception {
		JSONObject jSaltAndID = new JSONObject(getSaltAndID(email));
		if (jSaltAndID.optInt("error_code") == 0) {
			String id = jSaltAndID.optJSONObject("errors").optString("id");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("fn", "change_pass"));
			nameValuePairs.add(new BasicNameValuePair("id", id));
			// Both passwords are sent as MD5 digests, matching the form register uses.
			String oldMd5Password = Utils.getMD5( oldPassword);
			String newMd5Password = Utils.getMD5( newPassword);
			nameValuePairs.add(new BasicNameValuePair("old_password", oldMd5Password));
			nameValuePairs.add(new BasicNameValuePair("new_password", newMd5Password));
			
			return executeHttpPostAsString(SECURED_BASE_URL, nameValuePairs);
		} else {
			JSONObject jo = new JSONObject();
			jo.put("error_code", 100);
			return jo.toString();
		}
	}

	public static final String resetPassword(String email) throws Exception {		
		JSONObject jSaltAndID = new JSONObject(getSaltAndID(email));
		if (jSaltAndID.optInt("error_code") == 0) {
			String id = jSaltAndID.optJSONObject("errors").optString("id");
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("fn", "reset_pass"));
			nameValuePairs.add(new BasicNameValuePair("id", id));
			// The reset token is derived by the client as the MD5 of the account id followed by a
			// fixed string, so the server must derive it the same way.
			String token = Utils.getMD5(id.concat("YOUR_RESET_SALT"));
			nameValuePairs.add(new BasicNameValuePair("token", token));
			
			return executeHttpPostAsString(SECURED_BASE_URL, nameValuePairs);

		} else if(jSaltAndID.optInt("error_code") == 1) {
			JSONObject jo = new JSONObject();
			jo.put("error_code", 200);
			return jo.toString();
		} else {
			JSONObject jo = new JSONObject();
			jo.put("error_code", 100);			
			return jo.toString();
		}
	}
	public static String executeHttpPostAsString(String url, List<NameValuePair> data) throws Exception {
		HttpClient client = getHttpClient();
		HttpPost request = new HttpPost(getServerUrl(url));
		// Form fields are URL-encoded as UTF-8.
		UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(data, "UTF-8");
		request.setEntity(formEntity);
		HttpResponse response = client.execute(request);
		// No fallback charset is given here, unlike getHttpResponseString, so a response with no
		// declared charset is decoded with the library's default. As with GET, the status code is
		// not checked.
		String result = EntityUtils.toString(response.getEntity());
		return result;
	}

}
