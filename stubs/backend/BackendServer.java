// Stand-in for the app's backend web service (Config.mainURL): a small working replacement with
// its state in memory, written from the app's own calls. It listens on 127.0.0.1 only.
// Start alone: BackendServer <port> [setting=value ...]; tests use start/stop/setSetting/confirmTransaction.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer
{
	private static final String[] PROFILE = {"useFbReg", "phone", "name", "car", "isTaxi", "code",
			"simpleRegPassword", "email", "custImage", "FbImgUrl", "facebookID"};
	private static final String[] TRIP = {"price", "statusType", "direction", "optFromCityDirection",
			"androidPushToken", "time", "seats"};

	private static final class Driver
	{
		final String uniqId = UUID.randomUUID().toString(), authToken = UUID.randomUUID().toString();
		final JSONObject fields = new JSONObject(); // profile and trip fields as the app sends them
		boolean deleted, active;
		Double latitude, longitude;
		int ratings, ratingSum, bookings, pings;
	}

	private final HttpServer server;
	private final Map<String, Driver> drivers = new LinkedHashMap<String, Driver>();
	private final Map<Integer, String> transactionDriver = new LinkedHashMap<Integer, String>();
	private final Map<Integer, Boolean> transactionConfirmed = new LinkedHashMap<Integer, Boolean>();
	private final Map<String, Object> settings = new LinkedHashMap<String, Object>();

	private BackendServer(int port) throws IOException
	{
		settings.put("openingsAllowed", 3);
		settings.put("openingsInterval", 600);
		settings.put("smsBody", "TAKSI");
		settings.put("smsPhone", "1679");
		settings.put("locationUpdateInterval", 30);
		settings.put("activeDriverPing", 30);
		settings.put("transactionStatusInterval", 5);
		settings.put("isPayd", "no");
		settings.put("smsDescription", "Vairuotojo numeris kainuoja 0,29 EUR. Bus išsiųsta SMS žinutė.");
		settings.put("paymentTxt", "Mokėjimas SMS žinute");
		settings.put("paidInfo", "Numerio kaina 0,29 EUR, 30 dienų");
		settings.put("freeInfo", "Nemokamai");
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	/** Starts the replacement on 127.0.0.1:port (0 picks a free port, see {@link #port()}). */
	public static BackendServer start(int port) throws IOException
	{
		BackendServer backend = new BackendServer(port);
		backend.server.start();
		return backend;
	}

	public void stop()
	{
		server.stop(0);
	}

	public int port()
	{
		return server.getAddress().getPort();
	}

	/** Sets one of the twelve settings the app reads (e.g. isPayd yes/no). */
	public synchronized void setSetting(String key, String value)
	{
		Object old = settings.get(key);
		if (old == null)
			throw new IllegalArgumentException("unknown setting " + key);
		settings.put(key, old instanceof Integer ? Integer.valueOf(value) : value);
	}

	/** Billing: marks a paid SMS transaction confirmed. The app has no call that does this. */
	public synchronized boolean confirmTransaction(int transactionId)
	{
		return transactionConfirmed.replace(transactionId, true) != null;
	}

	/** How many times passengers opened this driver's number by sms_book_driver. */
	public synchronized int bookings(String uniqId)
	{
		Driver d = drivers.get(uniqId);
		return d == null ? 0 : d.bookings;
	}

	/** How many times the driver's app pinged (ping). */
	public synchronized int pings(String uniqId)
	{
		Driver d = drivers.get(uniqId);
		return d == null ? 0 : d.pings;
	}

	public static void main(String[] args) throws IOException
	{
		BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		for (int i = 1; i < args.length; i++)
		{
			String[] kv = args[i].split("=", 2);
			backend.setSetting(kv[0], kv[1]);
		}
		System.out.println("Backend replacement on http://127.0.0.1:" + backend.port() + "/");
	}

	private synchronized void handle(HttpExchange ex) throws IOException
	{
		String path = ex.getRequestURI().getPath();
		String call = path.substring(path.lastIndexOf('/') + 1);
		String reply;
		int code = 200;
		try
		{
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
			JSONObject answer = answer(call, body.isEmpty() ? new JSONObject() : new JSONObject(body));
			code = answer == null ? 404 : 200;
			reply = (answer == null ? status("error") : answer).toString();
		}
		catch (JSONException e)
		{
			reply = "{\"status\":\"error\"}";
		}
		byte[] out = reply.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(code, out.length);
		try (OutputStream os = ex.getResponseBody())
		{
			os.write(out);
		}
	}

	private JSONObject answer(String call, JSONObject req) throws JSONException
	{
		Driver d;
		switch (call)
		{
		case "settings":
			return new JSONObject(settings);
		case "create_user":
			if (taken("email", req.opt("email"), null) || taken("facebookID", req.opt("facebookID"), null))
				return status("error").put("uniqId", "");
			d = new Driver();
			merge(d.fields, req, PROFILE);
			drivers.put(d.uniqId, d);
			return status("ok").put("uniqId", d.uniqId).put("authToken", d.authToken);
		case "authorisation":
			return login(req);
		case "update_user":
			d = authorised(req);
			if (d == null)
				return status("error");
			if ("delete".equals(req.optString("requestType")))
			{
				d.deleted = true;
				d.active = false;
			}
			else if ("edit".equals(req.optString("requestType")))
			{
				if (taken("email", req.opt("email"), d) || taken("facebookID", req.opt("facebookID"), d))
					return status("error");
				merge(d.fields, req, PROFILE);
			}
			else
				return status("error");
			return status("ok");
		case "set_status":
			d = authorised(req);
			if (d == null)
				return status("error");
			merge(d.fields, req, TRIP);
			if (req.has("status"))
				d.active = req.getBoolean("status");
			return status("ok");
		case "set_status_off":
		case "ping":
		case "update_location":
			d = authorised(req);
			if (d == null)
				return status("error");
			if (call.equals("set_status_off"))
				d.active = false;
			else if (call.equals("ping"))
				d.pings++;
			else if (call.equals("update_location"))
			{
				d.latitude = req.getDouble("latitude");
				d.longitude = req.getDouble("longitude");
			}
			return status("ok");
		case "get_status":
			d = listed(req.optString("uniqId"));
			return status(d == null ? "error" : "ok").put("userStatus", d != null && d.active);
		case "get_closest":
			return closest(req);
		case "get_driver":
			d = listed(req.optString("uniqId"));
			return d == null ? status("error") : details(d, req);
		case "rate_driver":
			d = listed(req.optString("uniqId"));
			int rated = req.optInt("rated");
			if (d == null || rated < 1 || rated > 5)
				return status("error");
			d.ratings++;
			d.ratingSum += rated;
			return status("ok");
		case "sms_book_driver":
			d = listed(req.optString("uniqId"));
			if (d == null)
				return status("error");
			d.bookings++;
			return status("ok");
		case "request_contacts":
			if (listed(req.optString("uniqId")) == null)
				return status("error").put("transactionId", 0);
			int id = transactionDriver.size() + 1;
			transactionDriver.put(id, req.optString("uniqId"));
			transactionConfirmed.put(id, false);
			return status("ok").put("transactionId", id);
		case "get_transaction_status":
			Boolean confirmed = transactionConfirmed.get(req.optInt("transactionId"));
			return status(confirmed == null ? "error" : "ok").put("transactionId", req.optInt("transactionId"))
					.put("transactionStatus", confirmed == null ? "" : confirmed ? "confirmed" : "pending");
		case "reminder":
			if (req.optString("email").trim().isEmpty())
				return status("error");
			d = byKey("email", req.optString("email"));
			return status(d != null && !d.deleted ? "ok" : "wrongEmail");
		default:
			return null;
		}
	}

	private JSONObject login(JSONObject req) throws JSONException
	{
		Driver d;
		if (req.has("facebookID"))
		{
			d = byKey("facebookID", req.opt("facebookID"));
			if (d == null)
				return status("wrongFacebook");
		}
		else
		{
			d = byKey("email", req.opt("email"));
			if (d == null || !req.optString("password").equals(d.fields.optString("simpleRegPassword")))
				return status("wrongPassw");
		}
		if (d.deleted)
			return status("deleted");
		return status("ok").put("uniqId", d.uniqId).put("authToken", d.authToken);
	}

	private JSONObject closest(JSONObject req) throws JSONException
	{
		final double lat = req.optDouble("latitude", 0), lng = req.optDouble("longitude", 0);
		List<Driver> found = new ArrayList<Driver>();
		for (Driver d : drivers.values())
			if (d.active && !d.deleted && d.latitude != null && d.fields.optInt("statusType") == req.optInt("statusDetails"))
				found.add(d);
		found.sort((a, b) -> Double.compare(distance(a, lat, lng), distance(b, lat, lng)));
		JSONArray data = new JSONArray();
		for (Driver d : found)
		{
			JSONObject j = new JSONObject().put("uniqId", d.uniqId).put("distance", distance(d, lat, lng))
					.put("statusDetails", d.fields.optInt("statusType")).put("isTaxi", d.fields.optBoolean("isTaxi"))
					.put("rating", rating(d));
			for (String k : new String[] {"name", "direction", "optFromCityDirection", "time", "seats", "price"})
				j.put(k, text(d, k));
			data.put(j);
		}
		return status("ok").put("data", data);
	}

	private JSONObject details(Driver d, JSONObject req) throws JSONException
	{
		JSONObject j = status("ok").put("uniqId", d.uniqId).put("rating", rating(d))
				.put("useFbReg", d.fields.optBoolean("useFbReg")).put("isTaxi", d.fields.optBoolean("isTaxi"))
				.put("statusDetails", d.fields.optInt("statusType")).put("driverStatus", d.active)
				.put("fbImgUrl", text(d, "FbImgUrl")).put("destination", text(d, "direction"))
				.put("custImage", text(d, "custImage").isEmpty() ? JSONObject.NULL : d.fields.get("custImage"))
				.put("latitude", d.latitude == null ? 0 : d.latitude).put("longitude", d.longitude == null ? 0 : d.longitude)
				.put("distance", distance(d, req.optDouble("latitude", 0), req.optDouble("longitude", 0)));
		for (String k : new String[] {"name", "car", "email", "phone", "code", "facebookID", "seats",
				"optFromCityDirection", "price", "time"})
			j.put(k, text(d, k));
		return j;
	}

	/** Kilometres from the given point (haversine), 0 while the driver has no position. */
	private static double distance(Driver d, double lat, double lng)
	{
		if (d.latitude == null)
			return 0;
		double dLat = Math.toRadians(d.latitude - lat), dLng = Math.toRadians(d.longitude - lng);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(d.latitude)) * Math.pow(Math.sin(dLng / 2), 2);
		return Math.round(2 * 6371 * Math.asin(Math.sqrt(a)) * 1000) / 1000.0;
	}

	private static double rating(Driver d)
	{
		return d.ratings == 0 ? 0 : (double) d.ratingSum / d.ratings;
	}

	private static String text(Driver d, String key)
	{
		return d.fields.isNull(key) ? "" : d.fields.optString(key);
	}

	private static void merge(JSONObject into, JSONObject from, String[] keys) throws JSONException
	{
		for (String k : keys)
			if (!from.isNull(k))
				into.put(k, from.get(k));
	}

	private static JSONObject status(String status) throws JSONException
	{
		return new JSONObject().put("status", status);
	}

	/** The driver (deleted ones too) whose field equals the value, ignoring case; null for empty values. */
	private Driver byKey(String key, Object value)
	{
		if (value == null || value == JSONObject.NULL || value.toString().trim().isEmpty())
			return null;
		for (Driver d : drivers.values())
			if (value.toString().trim().equalsIgnoreCase(text(d, key).trim()))
				return d;
		return null;
	}

	private boolean taken(String key, Object value, Driver self)
	{
		Driver d = byKey(key, value);
		return d != null && d != self;
	}

	private Driver listed(String uniqId)
	{
		Driver d = drivers.get(uniqId);
		return d == null || d.deleted ? null : d;
	}

	private Driver authorised(JSONObject req)
	{
		Driver d = listed(req.optString("uniqId"));
		return d != null && d.authToken.equals(req.optString("authToken")) ? d : null;
	}
}
