// Stand-in for the app's push server page (sp.php of the publisher's server, unreachable here), part of the server
// stand-in: it answers the push-key post HttpUtils.submitPushKey sends, a form field data={"pn":"submit_push_info",
// "params":[{"o":0,"v":<push key>},{"o":1,"v":<e-mail or language>},{"o":2..7,"v":os, brand, manufacturer, device,
// build, model}]}, and keeps each posted key with the other values in order, so that a test can see it.
// The answer is {"error_code":0} when the key was kept, {"error_code":-1} for another procedure or a post without a key.
package com.miletor.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushKeyStandIn {

	private static final Map<String, List<String>> KEYS = new LinkedHashMap<String, List<String>>();

	/** The posted push keys, each with the values posted after it (o 1..7), in the order they came. */
	public static synchronized Map<String, List<String>> keys() {
		return new LinkedHashMap<String, List<String>>(KEYS);
	}

	/** sp.php: the POST of submitPushKey. */
	static byte[] answer(String rest, HttpExchange exchange) throws IOException {
		if (rest.length() > 0 || !"POST".equals(exchange.getRequestMethod()))
			return null;
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		String data = null;
		InputStream in = exchange.getRequestBody();
		for (String field : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			if (field.startsWith("data="))
				data = URLDecoder.decode(field.substring(5), StandardCharsets.UTF_8);
		}
		try {
			JSONObject procedure = new JSONObject(data);
			if (!"submit_push_info".equals(procedure.optString("pn")))
				return errorCode(-1);
			JSONArray params = procedure.getJSONArray("params");
			String[] values = new String[params.length()];
			for (int i = 0; i < params.length(); i++) {
				JSONObject param = params.getJSONObject(i);
				values[param.getInt("o")] = param.getString("v");
			}
			if (values.length == 0 || values[0] == null || values[0].length() == 0)
				return errorCode(-1);
			List<String> others = new ArrayList<String>();
			for (int i = 1; i < values.length; i++)
				others.add(values[i]);
			synchronized (PushKeyStandIn.class) {
				KEYS.put(values[0], others);
			}
			System.out.println("-- server stand-in: push key " + values[0] + " kept with " + others);
			return errorCode(0);
		} catch (JSONException | RuntimeException e) {
			return errorCode(-1);
		}
	}

	private static byte[] errorCode(int code) {
		return ("{\"error_code\":" + code + "}").getBytes(StandardCharsets.UTF_8);
	}
}
