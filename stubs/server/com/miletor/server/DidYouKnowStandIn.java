// Stand-in for the publisher's did-you-know pages (phrasebook server, unreachable here), part of the server stand-in:
// /did_you_know/<NATIVE><NNN>.HTM, the culture note of lesson NNN (001..100) in the native language, which
// LessonOptionsViewController opens in ShowWebViewController. The page is built from the request: a blank note that
// names the language and the lesson. Other names get 404.
package com.miletor.server;

import com.sun.net.httpserver.HttpExchange;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DidYouKnowStandIn {

	private static final Pattern PAGE = Pattern.compile("([A-Z]{2})(\\d{3})\\.HTM");

	/** <NATIVE><NNN>.HTM: the page of lesson NNN. */
	static byte[] page(String rest, HttpExchange exchange) {
		Matcher m = PAGE.matcher(rest);
		if (!m.matches())
			return null;
		int lesson = Integer.parseInt(m.group(2));
		if (lesson < 1 || lesson > 100)
			return null;
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
		String html = String.format(Locale.ENGLISH, "<html><head><meta charset=\"UTF-8\"></head><body>"
				+ "<h1>Did you know? %d</h1><p>%s %03d</p></body></html>", lesson, m.group(1), lesson);
		return html.getBytes(StandardCharsets.UTF_8);
	}
}
