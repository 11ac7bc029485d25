/*
 * Reads content.json once, on the first start call, and binds an HttpServer to the loopback
 * address. start and stop are synchronized, and a start while a server runs is ignored. Each
 * request path after the base_url prefix goes through answer to route, which picks the builder by
 * file name. A null body becomes 404, and any exception, such as from a missing or non-numeric id,
 * becomes 400 with the exception text as JSON.
 */
package com.zenrefen.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * STAND-IN: replacement for the app's content server, for tests and local runs on this machine
 * only. A small HTTP server on loopback (port from the app's base_url) serving the German sample
 * content of stubs/server/content.json (read relative to the project root). Every answer is
 * computed from that data and the request. Dates are "yyyy-MM-dd HH:mm:ss"; "changed since" means
 * a later date. The JSON keys are the ones the app's model converters read.
 *
 * Paths below base_url:
 * search.php?t=                             {"exercises", "theories" (id, name, date)}: names and texts, any case; a number also matches ids
 * structure/contentPreview.php?structureId= {"exercises", "theories" (id, name, date)} of the structure and its descendants
 * structure/contentPreview.php?tagId=       {"exercises"} with that tag
 * structures.php?since=                     {"server_time", "content_targets", "structures", "structure_links" (s_id, ct_id, ps_id, ord),
 *                                            "bulk_purchases", "image_parts"}: what changed since the date
 * images.php?part=&since=                   zip of the changed images of archive part 1 or 2 (404 when none)
 * content.php?since=&packages=              {"exercises", "exercise_links" (e_id, s_id, ord), "tips", "exercise_tags", "theories",
 *                                            "theory_links" (t_id, s_id, ord), "theory_tags", "tags"}: changes in free content and in
 *                                            the bought packages (comma-separated ids); exercise links of every structure
 * package.php?id=                           the same for all of one package, links as (exercise_id | theory_id, structure_id, display_order)
 * theory.php?id=, theories.php              {"theories", "theory_links", "theory_tags", "tags"} for one theory or all
 */
public class ContentServer {

	private static final String DATA = "stubs/server/content.json";

	private static HttpServer server;
	private static JSONObject data;

	public static synchronized void start(String baseUrl) {
		if (server != null)
			return;
		try {
			URL url = new URL(baseUrl);
			String prefix = url.getPath().endsWith("/") ? url.getPath() : url.getPath() + "/";
			data = new JSONObject(new String(Files.readAllBytes(Paths.get(DATA)), StandardCharsets.UTF_8));
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), url.getPort()), 0);
			server.createContext(prefix, exchange -> answer(exchange, exchange.getRequestURI().getPath().substring(prefix.length())));
			server.start();
		} catch (Exception e) {
			server = null;
			throw new IllegalStateException("Content server did not start: " + e.getMessage(), e);
		}
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private static void answer(HttpExchange exchange, String path) throws IOException {
		int status = 200;
		String type = path.equals("images.php") ? "application/zip" : "application/json; charset=utf-8";
		byte[] body;
		try {
			body = route(path, query(exchange.getRequestURI().getRawQuery()));
			if (body == null) {
				status = 404;
				body = "{\"error\":\"not found\"}".getBytes(StandardCharsets.UTF_8);
			}
		} catch (Exception e) {
			status = 400;
			body = ("{\"error\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(StandardCharsets.UTF_8);
		}
		if (status != 200)
			type = "application/json; charset=utf-8";
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] route(String path, Map<String, String> q) throws Exception {
		String since = q.get("since");
		JSONObject json;
		switch (path) {
		case "search.php":
			json = search(q.get("t"));
			break;
		case "structure/contentPreview.php":
			json = q.containsKey("tagId") ? byTag(Integer.parseInt(q.get("tagId"))) : preview(Integer.parseInt(q.get("structureId")));
			break;
		case "structures.php":
			json = structures(since == null ? "" : since);
			break;
		case "images.php":
			return images(Integer.parseInt(q.get("part")), since == null ? "" : since);
		case "content.php":
			json = content(owned(ids(q.get("packages"))), since == null ? "" : since, false);
			break;
		case "package.php":
			json = content(subtree(Integer.parseInt(q.get("id"))), null, true);
			break;
		case "theory.php":
			int id = Integer.parseInt(q.get("id"));
			json = theories(new JSONObject(), t -> t.getInt("theory_id") == id, false, null);
			break;
		case "theories.php":
			json = theories(new JSONObject(), t -> true, false, null);
			break;
		default:
			return null;
		}
		return json.toString().getBytes(StandardCharsets.UTF_8);
	}

	// ---- answers

	private static JSONObject search(String phrase) throws JSONException {
		String t = phrase.trim().toLowerCase(Locale.GERMAN);
		Integer number = t.matches("\\d{1,9}") ? Integer.valueOf(t) : null;
		JSONArray exercises = new JSONArray(), theories = new JSONArray();
		if (!t.isEmpty()) {
			for (JSONObject e : list("exercises"))
				if (matches(t, number, e.getInt("exercise_id"), e.getString("text_problem_single"), e.getString("text_problem_multiple"),
						e.getString("problem"), e.getString("solution")))
					exercises.put(e);
			for (JSONObject th : list("theories"))
				if (matches(t, number, th.getInt("theory_id"), th.getString("name"), th.getString("content")))
					theories.put(theoryPreview(th));
		}
		return new JSONObject().put("exercises", exercises).put("theories", theories);
	}

	private static JSONObject preview(int structureId) throws JSONException {
		Set<Integer> structures = subtree(structureId);
		JSONArray exercises = new JSONArray(), theories = new JSONArray();
		for (JSONObject e : list("exercises"))
			if (structures.contains(e.getInt("structure_id")))
				exercises.put(e);
		for (JSONObject th : list("theories"))
			if (structures.contains(th.getInt("structure_id")))
				theories.put(theoryPreview(th));
		return new JSONObject().put("exercises", exercises).put("theories", theories);
	}

	private static JSONObject byTag(int tagId) throws JSONException {
		Set<Integer> ids = new HashSet<>();
		for (JSONObject et : list("exercise_tags"))
			if (et.getInt("tag_id") == tagId)
				ids.add(et.getInt("exercise_id"));
		JSONArray exercises = new JSONArray();
		for (JSONObject e : list("exercises"))
			if (ids.contains(e.getInt("exercise_id")))
				exercises.put(e);
		return new JSONObject().put("exercises", exercises);
	}

	private static JSONObject structures(String since) throws JSONException {
		JSONArray structures = changed("structures", since), links = new JSONArray();
		for (int i = 0; i < structures.length(); i++) {
			JSONObject s = structures.getJSONObject(i);
			links.put(new JSONObject().put("s_id", s.getInt("structure_id")).put("ct_id", s.getInt("content_target_id"))
					.put("ps_id", s.get("parent_id")).put("ord", s.getInt("display_order")));
		}
		Set<Integer> parts = new TreeSet<>();
		for (JSONObject image : list("images"))
			if (isChanged(image, since))
				parts.add(image.getInt("part"));
		return new JSONObject()
				.put("server_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()))
				.put("content_targets", changed("content_targets", since))
				.put("structures", structures)
				.put("structure_links", links)
				.put("bulk_purchases", changed("bulk_purchases", since))
				.put("image_parts", new JSONArray(parts));
	}

	/**
	 * Exercises of the given structures (only those changed since the date, unless it is null)
	 * with their links, tips and tags, then the theories likewise.
	 */
	private static JSONObject content(Set<Integer> structures, String since, boolean fullKeys) throws JSONException {
		Set<Integer> ids = new HashSet<>();
		JSONArray exercises = new JSONArray(), links = new JSONArray();
		for (JSONObject e : list("exercises")) {
			boolean wanted = structures.contains(e.getInt("structure_id"));
			// A sync links every exercise, so that the display structures of unbought packages are
			// known too; only the wanted ones come with their content.
			if ((wanted || !fullKeys) && isChanged(e, since)) {
				links.put(link(e, "exercise_id", "e_id", fullKeys));
			}
			if (wanted && isChanged(e, since)) {
				exercises.put(e);
				ids.add(e.getInt("exercise_id"));
			}
		}
		JSONObject out = new JSONObject().put("exercises", exercises).put("exercise_links", links)
				.put("tips", rows("tips", "exercise_id", ids)).put("exercise_tags", rows("exercise_tags", "exercise_id", ids));
		return theories(out, t -> structures.contains(t.getInt("structure_id")) && isChanged(t, since), fullKeys, since);
	}

	/**
	 * Adds the wanted theories with their links and tags to out, then the tags the answer refers to
	 * (and, for a sync, every tag renamed since the date).
	 */
	private static JSONObject theories(JSONObject out, Check wanted, boolean fullKeys, String since) throws JSONException {
		Set<Integer> ids = new HashSet<>();
		JSONArray theories = new JSONArray(), links = new JSONArray();
		for (JSONObject th : list("theories")) {
			if (wanted.test(th)) {
				theories.put(th);
				ids.add(th.getInt("theory_id"));
				links.put(link(th, "theory_id", "t_id", fullKeys));
			}
		}
		out.put("theories", theories).put("theory_links", links).put("theory_tags", rows("theory_tags", "theory_id", ids));

		Set<Integer> tagIds = new HashSet<>();
		for (String key : new String[] { "exercise_tags", "theory_tags" }) {
			JSONArray used = out.optJSONArray(key);
			for (int i = 0; used != null && i < used.length(); i++)
				tagIds.add(used.getJSONObject(i).getInt("tag_id"));
		}
		JSONArray tags = new JSONArray();
		for (JSONObject tag : list("tags"))
			if (tagIds.contains(tag.getInt("tag_id")) || (since != null && isChanged(tag, since)))
				tags.put(tag);
		return out.put("tags", tags);
	}

	/** The changed images of one archive part as a zip of placeholder PNGs, or null when none changed. */
	private static byte[] images(int part, String since) throws JSONException, IOException {
		List<JSONObject> images = new ArrayList<>();
		for (JSONObject image : list("images"))
			if (image.getInt("part") == part && isChanged(image, since))
				images.add(image);
		if (images.isEmpty())
			return null;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (JSONObject image : images) {
				zip.putNextEntry(new ZipEntry(image.getString("file")));
				zip.write(png(image.getString("shape"), Color.decode(image.getString("color"))));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	/** A 64x64 PNG with one solid shape ("circle" or "square") on a transparent ground. */
	private static byte[] png(String shape, Color color) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		if (shape.equals("circle"))
			g.fillOval(8, 8, 48, 48);
		else
			g.fillRect(8, 8, 48, 48);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	// ---- data helpers

	private interface Check {
		boolean test(JSONObject o) throws JSONException;
	}

	private static List<JSONObject> list(String key) throws JSONException {
		JSONArray array = data.getJSONArray(key);
		List<JSONObject> rows = new ArrayList<>();
		for (int i = 0; i < array.length(); i++)
			rows.add(array.getJSONObject(i));
		return rows;
	}

	private static boolean isChanged(JSONObject o, String since) {
		return since == null || o.optString("date_updated", o.optString("last_updated")).compareTo(since) > 0;
	}

	private static JSONArray changed(String key, String since) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject o : list(key))
			if (isChanged(o, since))
				out.put(o);
		return out;
	}

	private static JSONArray rows(String key, String idKey, Set<Integer> ids) throws JSONException {
		JSONArray out = new JSONArray();
		for (JSONObject o : list(key))
			if (ids.contains(o.getInt(idKey)))
				out.put(o);
		return out;
	}

	private static JSONObject link(JSONObject o, String idKey, String shortIdKey, boolean fullKeys) throws JSONException {
		return new JSONObject().put(fullKeys ? idKey : shortIdKey, o.getInt(idKey))
				.put(fullKeys ? "structure_id" : "s_id", o.getInt("structure_id"))
				.put(fullKeys ? "display_order" : "ord", o.getInt("display_order"));
	}

	private static JSONObject theoryPreview(JSONObject th) throws JSONException {
		return new JSONObject().put("theory_id", th.getInt("theory_id")).put("name", th.getString("name"))
				.put("date_updated", th.getString("date_updated"));
	}

	private static JSONObject structure(int id) throws JSONException {
		for (JSONObject s : list("structures"))
			if (s.getInt("structure_id") == id)
				return s;
		return null;
	}

	/** The structure and all its descendants. */
	private static Set<Integer> subtree(int id) throws JSONException {
		Set<Integer> ids = new HashSet<>();
		ids.add(id);
		for (boolean grew = true; grew;) {
			grew = false;
			for (JSONObject s : list("structures"))
				if (!s.isNull("parent_id") && ids.contains(s.getInt("parent_id")) && ids.add(s.getInt("structure_id")))
					grew = true;
		}
		return ids;
	}

	/** Structures whose content a client may download: under a free start package or a bought one. */
	private static Set<Integer> owned(Set<Integer> bought) throws JSONException {
		Set<Integer> ids = new HashSet<>();
		for (JSONObject s : list("structures")) {
			JSONObject up = s;
			boolean owned = false;
			while (up != null) {
				owned |= bought.contains(up.getInt("structure_id"));
				if (up.isNull("parent_id")) {
					owned |= up.getInt("is_paid_content") == 0;
					break;
				}
				up = structure(up.getInt("parent_id"));
			}
			if (owned)
				ids.add(s.getInt("structure_id"));
		}
		return ids;
	}

	private static boolean matches(String phrase, Integer number, int id, String... texts) {
		if (number != null && number == id)
			return true;
		for (String text : texts)
			if (text.toLowerCase(Locale.GERMAN).contains(phrase))
				return true;
		return false;
	}

	private static Set<Integer> ids(String list) {
		Set<Integer> ids = new HashSet<>();
		if (list != null)
			for (String id : list.split(","))
				if (!id.trim().isEmpty())
					ids.add(Integer.valueOf(id.trim()));
		return ids;
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		return q;
	}
}
