/*
 * Stand-in for the app's server: a small HTTP server in the test JVM on 127.0.0.1 with a free
 * port. POST /data/version/api.aspx takes BasicDataSource's JSON body (or a multipart upload)
 * and answers {"state":"yes","data":"<JSON text>",...} or {"state":"no","errorMsg":"..."},
 * computed from in-memory data that the requests change, seeded from stubs/server/data.json.
 * It also serves the images it hands out (one 16x16 image.png), the /data/web pages and the
 * update's APK.
 */
package com.quaranix.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class ServerStub {
	/** The handler classes: each public static JSONObject NAME(ServerStub, JSONObject) is a method. */
	static final Class<?>[] METHODS = { HomeMethods.class, JobMethods.class, AccountMethods.class,
			WorkerMethods.class, CompanyMethods.class, PhotoMethods.class, MoreMethods.class };

	private static ServerStub instance;

	private final HttpServer http;
	/** The tables of data.json, by name; handlers read and change them. */
	public Map<String, JSONArray> tables;
	/** Other values of data.json (defaultCity, tel, version). */
	public JSONObject values;
	/** Uploaded files by path under /upload/. */
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	/** The SMS gateway stand-in: the last code sent to each phone. */
	public final Map<String, String> smsCodes = new HashMap<String, String>();

	/** Starts the server once and returns it with its data reset to the seed. */
	public static synchronized ServerStub start() {
		try {
			if (instance == null) {
				instance = new ServerStub();
			}
			instance.reset();
			return instance;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private ServerStub() throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "server-stub");
			t.setDaemon(true);
			return t;
		}));
		http.createContext("/", this::handle);
		http.start();
	}

	/** http://127.0.0.1:PORT, what Basic.Server is set to. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	public synchronized void reset() throws IOException, JSONException {
		String text = new String(Files.readAllBytes(new File("stubs/server/data.json").toPath()), StandardCharsets.UTF_8);
		JSONObject seed = new JSONObject(text);
		tables = new HashMap<String, JSONArray>();
		values = new JSONObject();
		Iterator<String> keys = seed.keys();
		while (keys.hasNext()) {
			String k = keys.next();
			Object v = seed.get(k);
			if (v instanceof JSONArray) {
				tables.put(k, (JSONArray) v);
			} else {
				values.put(k, v);
			}
		}
		files.clear();
		smsCodes.clear();
	}

	// ---- data helpers for the handlers ----

	public JSONArray table(String name) {
		JSONArray t = tables.get(name);
		if (t == null) {
			t = new JSONArray();
			tables.put(name, t);
		}
		return t;
	}

	/** The first row of table whose field equals value (compared as text), or null. */
	public JSONObject find(String name, String field, Object value) {
		JSONArray t = table(name);
		for (int i = 0; i < t.length(); i++) {
			JSONObject row = t.optJSONObject(i);
			if (row != null && row.optString(field).equals(String.valueOf(value))) {
				return row;
			}
		}
		return null;
	}

	/** The rows of table whose field equals value (compared as text), in table order. */
	public List<JSONObject> where(String name, String field, Object value) {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray t = table(name);
		for (int i = 0; i < t.length(); i++) {
			if (t.optJSONObject(i).optString(field).equals(String.valueOf(value))) {
				rows.add(t.optJSONObject(i));
			}
		}
		return rows;
	}

	/** The next free numeric id of a table's id field. */
	public int nextId(String name, String field) {
		int max = 0;
		JSONArray t = table(name);
		for (int i = 0; i < t.length(); i++) {
			max = Math.max(max, t.optJSONObject(i).optInt(field));
		}
		return max + 1;
	}

	/** Removes the rows of a table for which remove says true. */
	public void removeWhere(String name, java.util.function.Predicate<JSONObject> remove) {
		JSONArray t = table(name);
		JSONArray kept = new JSONArray();
		for (int i = 0; i < t.length(); i++) {
			if (!remove.test(t.optJSONObject(i))) {
				kept.put(t.optJSONObject(i));
			}
		}
		tables.put(name, kept);
	}

	public static JSONObject yes(Object data) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("state", "yes");
		o.put("data", String.valueOf(data));
		return o;
	}

	public static JSONObject no(String errorMsg) throws JSONException {
		JSONObject o = new JSONObject();
		o.put("state", "no");
		o.put("errorMsg", errorMsg);
		return o;
	}

	/** The page pageIndex (from 1) of pageSize rows, as the request asks. */
	public static JSONArray page(JSONArray rows, JSONObject req) {
		int size = req.optInt("pageSize", 10);
		int from = (Math.max(req.optInt("pageIndex", 1), 1) - 1) * size;
		JSONArray out = new JSONArray();
		for (int i = from; i < rows.length() && i < from + size; i++) {
			out.put(rows.opt(i));
		}
		return out;
	}

	/** A copy of a row, so that answers never share objects with the data. */
	public static JSONObject copy(JSONObject row) throws JSONException {
		return new JSONObject(row.toString());
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] body;
		String type = "application/json; charset=utf-8";
		int code = 200;
		try {
			if (path.equals("/data/version/api.aspx")) {
				byte[] in = ex.getRequestBody().readAllBytes();
				String ct = ex.getRequestHeaders().getFirst("Content-Type");
				JSONObject req;
				if (ct != null && ct.contains("boundary=")) {
					req = multipart(in, ct.substring(ct.indexOf("boundary=") + 9).trim());
				} else {
					req = new JSONObject(new String(in, StandardCharsets.UTF_8));
				}
				body = call(req).toString().replace("{server}", url()).getBytes(StandardCharsets.UTF_8);
			} else if (path.startsWith("/upload/") && files.containsKey(path)) {
				body = files.get(path);
				type = "image/jpeg";
			} else if (path.startsWith("/img/")) {
				body = Files.readAllBytes(new File("stubs/server/image.png").toPath());
				type = "image/png";
			} else if (path.startsWith("/data/web/")) {
				body = ("<html><body><h1>" + path.substring(10) + "</h1><p>" + ex.getRequestURI().getQuery()
						+ "</p></body></html>").getBytes(StandardCharsets.UTF_8);
				type = "text/html; charset=utf-8";
			} else if (path.endsWith(".apk")) {
				body = new byte[4096];
				type = "application/vnd.android.package-archive";
			} else {
				code = 404;
				body = "not found".getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			code = 500;
			body = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	/** Runs the request's method; a multipart upload without a method is the profile photo. */
	public synchronized JSONObject call(JSONObject req) throws Exception {
		String name = req.optString("method", "UploadLogo");
		for (Class<?> c : METHODS) {
			for (Method m : c.getMethods()) {
				if (m.getName().equals(name) && m.getParameterTypes().length == 2) {
					return (JSONObject) m.invoke(null, this, req);
				}
			}
		}
		return no("unknown method " + name);
	}

	/** The fields of a multipart body as text; each file is stored under /upload/ and its url
	 * put in the array "files" (in order) and under its field name. */
	private JSONObject multipart(byte[] in, String boundary) throws JSONException {
		JSONObject req = new JSONObject();
		JSONArray urls = new JSONArray();
		String all = new String(in, StandardCharsets.ISO_8859_1);
		String[] parts = all.split("--" + java.util.regex.Pattern.quote(boundary));
		for (String part : parts) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String content = part.substring(head + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			java.util.regex.Matcher n = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
			if (!n.find()) {
				continue;
			}
			if (headers.contains("filename=")) {
				String p = "/upload/" + (files.size() + 1) + ".jpg";
				files.put(p, content.getBytes(StandardCharsets.ISO_8859_1));
				urls.put(url() + p);
				req.put(n.group(1), url() + p);
			} else {
				req.put(n.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		req.put("files", urls);
		return req;
	}
}
