// Stand-in for the publisher's account API (https://www.publisher-api.example/api_sec/index.php, unreachable here),
// served by ServerStandIn under /api_sec/. It answers the form posts of com.miletor.utils.HttpUtils, each by its
// field fn: salt, sign_up, activate, sign_in, reset_pass, change_pass. Users are held in memory while the process
// runs. Passwords are kept as the app sends them at sign-up (MD5 hex); sign-in proves one by SHA-256(salt + MD5).
// It can't send e-mail: it prints each e-mail it would send to standard output, the activation code among them.
// The activation code is computed from the address (activationCode), so a user can know it before the run.
// Replies are JSON: {"error_code":N}, the salt lookup's data under "errors" as HttpUtils reads it. Error codes:
// 0 done, -1 e-mail already registered, 1 unknown e-mail or id, 2 wrong password, 3 wrong code or token, 5 not active.
package com.miletor.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountsStandIn {

	public static final int DONE = 0;
	public static final int EXISTING_EMAIL = -1;
	public static final int UNKNOWN_USER = 1;
	public static final int WRONG_PASSWORD = 2;
	public static final int WRONG_TOKEN = 3;
	public static final int NOT_ACTIVE = 5;

	/** The secret that the app mixes into a reset request (HttpUtils.resetPassword). */
	private static final String RESET_SALT = "YOUR_RESET_SALT";

	private static class User {
		String id;
		String email;
		String firstName;
		String lastName;
		String salt;
		String md5Password;
		boolean isActive;
	}

	private static final List<User> users = new ArrayList<User>();
	private static final SecureRandom random = new SecureRandom();

	/** The code in the activation e-mail to email: the first 8 hex digits of MD5(email). */
	public static String activationCode(String email) {
		return hex("MD5", email).substring(0, 8);
	}

	/** Route index.php: the reply to the form posted, or null (404) for another path or an unknown fn. */
	public static byte[] answer(String rest, HttpExchange exchange) throws IOException {
		if (!rest.equals("index.php") || !"POST".equals(exchange.getRequestMethod()))
			return null;
		Map<String, String> form = form(exchange.getRequestBody());
		String fn = String.valueOf(form.get("fn"));
		String reply;
		synchronized (users) {
			if (fn.equals("salt"))
				reply = salt(form.get("email"));
			else if (fn.equals("sign_up"))
				reply = reply(signUp(form));
			else if (fn.equals("activate"))
				reply = reply(activate(form.get("id"), form.get("token")));
			else if (fn.equals("sign_in"))
				reply = reply(signIn(form.get("id"), form.get("password")));
			else if (fn.equals("reset_pass"))
				reply = reply(resetPassword(form.get("id"), form.get("token")));
			else if (fn.equals("change_pass"))
				reply = reply(changePassword(form.get("id"), form.get("old_password"), form.get("new_password")));
			else
				return null;
		}
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		return reply.getBytes(StandardCharsets.UTF_8);
	}

	private static String reply(int errorCode) {
		return "{\"error_code\":" + errorCode + "}";
	}

	/** The user's id and salt, by e-mail. */
	private static String salt(String email) {
		User user = byEmail(email);
		if (user == null)
			return reply(UNKNOWN_USER);
		return "{\"error_code\":0,\"errors\":{\"id\":\"" + user.id + "\",\"salt\":\"" + user.salt + "\"}}";
	}

	private static int signUp(Map<String, String> form) {
		String email = form.get("email");
		if (email == null || email.length() == 0 || form.get("password") == null)
			return UNKNOWN_USER;
		if (byEmail(email) != null)
			return EXISTING_EMAIL;
		User user = new User();
		user.id = String.valueOf(users.size() + 1);
		user.email = email;
		user.firstName = form.get("first_name");
		user.lastName = form.get("last_name");
		byte[] salt = new byte[8];
		random.nextBytes(salt);
		user.salt = hex(salt);
		user.md5Password = form.get("password");
		users.add(user);
		System.out.println("-- e-mail to " + email + ": Dear " + user.firstName + " " + user.lastName
				+ ", your activation code is " + activationCode(email));
		return DONE;
	}

	private static int activate(String id, String token) {
		User user = byId(id);
		if (user == null)
			return UNKNOWN_USER;
		if (!activationCode(user.email).equals(token))
			return WRONG_TOKEN;
		user.isActive = true;
		return DONE;
	}

	/** password: SHA-256 of the salt followed by the MD5 of the password. */
	private static int signIn(String id, String password) {
		User user = byId(id);
		if (user == null)
			return UNKNOWN_USER;
		if (!hex("SHA-256", user.salt + user.md5Password).equals(password))
			return WRONG_PASSWORD;
		return user.isActive ? DONE : NOT_ACTIVE;
	}

	/** token: MD5 of the id followed by the reset secret. The e-mail carries a link to set a new password. */
	private static int resetPassword(String id, String token) {
		User user = byId(id);
		if (user == null)
			return UNKNOWN_USER;
		if (!hex("MD5", id + RESET_SALT).equals(token))
			return WRONG_TOKEN;
		System.out.println("-- e-mail to " + user.email + ": follow the link in this e-mail to set a new password");
		return DONE;
	}

	private static int changePassword(String id, String oldPassword, String newPassword) {
		User user = byId(id);
		if (user == null)
			return UNKNOWN_USER;
		if (!user.md5Password.equals(oldPassword) || newPassword == null)
			return WRONG_PASSWORD;
		user.md5Password = newPassword;
		return DONE;
	}

	private static User byEmail(String email) {
		for (User user : users)
			if (user.email.equalsIgnoreCase(String.valueOf(email)))
				return user;
		return null;
	}

	private static User byId(String id) {
		for (User user : users)
			if (user.id.equals(id))
				return user;
		return null;
	}

	/** The fields of an application/x-www-form-urlencoded body. */
	private static Map<String, String> form(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0;)
			bytes.write(buffer, 0, n);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(bytes.toByteArray(), StandardCharsets.US_ASCII).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return form;
	}

	private static String hex(String algorithm, String text) {
		try {
			return hex(MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder out = new StringBuilder();
		for (byte b : bytes)
			out.append(String.format("%02x", b & 0xFF));
		return out.toString();
	}
}
