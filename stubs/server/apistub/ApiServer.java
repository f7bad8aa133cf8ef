/*
 * Stand-in for the app's remote API service (http://api.service.example:8081/svc/api/android/2/)
 * and its image host (api.discover-images.example): a small HTTP server on the loopback address,
 * port 8081, answering from the in-memory Store seeded from stubs/api-data.json.
 */
package apistub;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.codehaus.jackson.map.ObjectMapper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import apistub.Store.Bind;
import apistub.Store.Comment;
import apistub.Store.Discover;
import apistub.Store.Notice;
import apistub.Store.Rec;
import apistub.Store.Tag;
import apistub.Store.User;

public class ApiServer {

	static final String BASE = "/svc/api/android/2/";
	static final int PORT = 8081;
	static final int PAGE = 10;
	static final Charset UTF8 = Charset.forName("UTF-8");
	static final Charset ISO = Charset.forName("ISO-8859-1");
	/** The calls that need no user: requireAuthorization() only adds a token where there is one. */
	static final Set<String> OPEN = new HashSet<String>(Arrays.asList("oauth/login",
			"discover/anonymousListByIds", "discover/anonymousListById", "version/getLastVersion", "version/new",
			"feedback/addDownloadRecord", "feedback/add", "discover/show", "discover/comments", "discover/weibo_comments",
			"discover/otherAction", "user/showUserById", "user/fans", "user/attentions", "tag/fans", "tag/search"));

	private static ApiServer instance;
	private static Store store;

	private final HttpServer http;
	private final ObjectMapper mapper = new ObjectMapper();

	static class ApiError extends RuntimeException {
		final int status;
		final String code;

		ApiError(int status, String code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	public static synchronized ApiServer start() {
		if (instance == null) {
			System.setProperty("java.awt.headless", "true");
			reset();
			try {
				instance = new ApiServer();
			} catch (IOException e) {
				throw new IllegalStateException("cannot listen on port " + PORT, e);
			}
		}
		return instance;
	}

	/** Re-seeds the store from the data file. */
	public static synchronized void reset() {
		try {
			store = new Store(new File("stubs/api-data.json"));
		} catch (IOException e) {
			throw new IllegalStateException("cannot read stubs/api-data.json", e);
		}
	}

	private ApiServer() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		http.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		http.start();
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		int status = 200;
		String type = "application/json;charset=UTF-8";
		byte[] body;
		try {
			synchronized (ApiServer.class) {
				if (path.startsWith(BASE)) {
					Map<String, String> p = new HashMap<String, String>();
					Map<String, byte[]> files = new HashMap<String, byte[]>();
					parse(ex.getRequestURI().getRawQuery(), p);
					readBody(ex, p, files);
					Object result = dispatch(path.substring(BASE.length()), p, files);
					if (result instanceof String) {
						type = "text/plain;charset=UTF-8";
						body = ((String) result).getBytes(UTF8);
					} else {
						body = mapper.writeValueAsBytes(result);
					}
				} else if (path.startsWith("/img/") && store.namesImage(path)) {
					type = URLConnection.guessContentTypeFromName(path);
					body = store.uploads.containsKey(path) ? store.uploads.get(path) : png(path);
				} else if (path.equals(new URL((String) store.version.get("downUrl")).getPath())) {
					type = "application/vnd.android.package-archive";
					body = "PK\u0003\u0004 stand-in apk".getBytes(ISO);
				} else {
					throw new ApiError(404, "not_found", "no such path: " + path);
				}
			}
		} catch (ApiError e) {
			status = e.status;
			body = mapper.writeValueAsBytes(m("error", e.code, "message", e.getMessage()));
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = mapper.writeValueAsBytes(m("error", "server_error", "message", String.valueOf(e)));
		}
		if (status != 200) {
			type = "application/json;charset=UTF-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	// ---------------------------------------------------------------- the calls

	private Object dispatch(String op, Map<String, String> p, Map<String, byte[]> files) {
		Store s = store;
		User me = s.byToken(p.get("token"));
		if (me == null && (!OPEN.contains(op) || p.get("token") != null)) {
			throw new ApiError(401, "token_invalid", "请先登录");
		}
		long cursor = num(p.get("cursor"));
		String source = p.get("source"), uid = p.get("uid");
		if (op.equals("oauth/login")) {
			User u = s.byBind(source, uid);
			if (u == null) {
				u = new User();
				u.id = ++s.nextId;
				u.nick = ("TENCENT".equals(source) ? "腾讯用户" : "新浪用户") + uid;
				u.avatar = "/img/avatar/default.png";
				u.description = "";
				u.verifiedReason = "";
				u.binds.add(Store.bind(source, uid, p.get("oauth_token"), p.get("oauth_token_secret")));
				for (int id : Store.ints(p.get("tag_ids"))) {
					if (s.tags.containsKey(id) && !u.tags.contains(id)) {
						u.tags.add(id);
					}
				}
				s.users.put(u.id, u);
			} else {
				Bind b = bindOf(u, source, uid);
				b.accessToken = p.get("oauth_token");
				b.secret = p.get("oauth_token_secret");
			}
			if (u.token == null) {
				u.token = UUID.randomUUID().toString().replace("-", "");
			}
			return user(u, u);
		} else if (op.equals("oauth/bind")) {
			User owner = s.byBind(source, uid);
			if (owner != null && owner != me) {
				throw new ApiError(400, "already_bind", "该账号已绑定其他用户");
			}
			Bind b = bindOf(me, source, null);
			if (b == null) {
				b = Store.bind(source, uid, null, null);
				me.binds.add(b);
			}
			b.uid = uid;
			b.accessToken = p.get("oauth_token");
			b.secret = p.get("oauth_token_secret");
			return bind(b, me);
		} else if (op.equals("oauth/unBind")) {
			Bind b = bindOf(me, source, uid);
			if (b == null) {
				throw new ApiError(404, "not_found", "no such bind");
			}
			me.binds.remove(b);
			return bind(b, me);
		} else if (op.equals("oauth/sendWeibo")) {
			String sent = me.id + "\n" + p.get("message");
			if (s.weibos.contains(sent)) {
				throw new ApiError(400, "weibo_repeat", "不能重复发送相同的微博");
			}
			s.weibos.add(sent);
			Discover d = p.get("url") == null ? null : s.byUrl(p.get("url"));
			if (d != null) {
				d.weiboShares++;
			}
			return "ok";
		} else if (op.equals("user/show")) {
			return user(me, me);
		} else if (op.equals("user/showUserById")) {
			return user(of(s.users, p.get("id")), me);
		} else if (op.equals("user/update")) {
			if (p.get("nick") != null) {
				me.nick = p.get("nick");
			}
			if (p.get("description") != null) {
				me.description = p.get("description");
			}
			if (files.containsKey("avatarFile")) {
				String name = p.get("avatarFile").toLowerCase();
				String path = "/img/avatar/u" + me.id + "-" + (++s.nextId) + (name.endsWith(".png") ? ".png" : ".jpg");
				s.uploads.put(path, files.get("avatarFile"));
				me.avatar = path;
			}
			return user(me, me);
		} else if (op.equals("user/relation")) {
			User u = of(s.users, p.get("followerId"));
			if (u == me) {
				throw new ApiError(400, "follow_self", "不能关注自己");
			}
			if (me.follows.add(u.id)) {
				s.notice(u.id, me, 1, me.nick + " 关注了你");
			}
			return user(u, me);
		} else if (op.equals("user/unRelation")) {
			User u = of(s.users, p.get("followerId"));
			me.follows.remove(u.id);
			return user(u, me);
		} else if (op.equals("user/fans")) {
			return page("users", users(s.fans(of(s.users, p.get("userId")).id), me), cursor);
		} else if (op.equals("user/attentions")) {
			List<User> list = new ArrayList<User>();
			for (int id : of(s.users, p.get("userId")).follows) {
				list.add(s.users.get(id));
			}
			return page("users", users(list, me), cursor);
		} else if (op.equals("user/notices")) {
			List<Object> list = new ArrayList<Object>();
			for (Notice n : s.notices(me.id)) {
				list.add(message(n, me));
			}
			return page("messages", list, cursor);
		} else if (op.equals("user/deleteNotice")) {
			for (Notice n : s.notices(me.id)) {
				if (n.id == num(p.get("id"))) {
					s.notices.remove(n);
					return message(n, me);
				}
			}
			throw new ApiError(404, "not_found", "no such notice");
		} else if (op.equals("tag/add")) {
			Tag t = of(s.tags, p.get("id"));
			if (!me.tags.contains(t.id)) {
				me.tags.add(t.id);
			}
			return tag(t, me);
		} else if (op.equals("tag/delete")) {
			Tag t = of(s.tags, p.get("id"));
			me.tags.remove(Integer.valueOf(t.id));
			return tag(t, me);
		} else if (op.equals("tag/sync")) {
			me.tags.clear();
			for (int id : Store.ints(p.get("tagIds"))) {
				if (s.tags.containsKey(id) && !me.tags.contains(id)) {
					me.tags.add(id);
				}
			}
			return user(me, me);
		} else if (op.equals("tag/search")) {
			String key = p.get("key") == null ? "" : p.get("key").trim().toLowerCase();
			List<Object> list = new ArrayList<Object>();
			for (Tag t : s.tags.values()) {
				if (t.name.toLowerCase().contains(key)) {
					list.add(m("id", t.id, "name", t.name, "description", t.description,
							"followers_count", s.tagFans(t.id).size(), "subscribe", me != null && me.tags.contains(t.id)));
				}
			}
			return page("tags", list, cursor);
		} else if (op.equals("tag/fans")) {
			return page("users", users(s.tagFans(of(s.tags, p.get("tagId")).id), me), cursor);
		} else if (op.equals("discover/list")) {
			return page("discovers", discovers(s.discoversOf(me.tags), me), cursor);
		} else if (op.equals("discover/listByTagId") || op.equals("discover/anonymousListById")) {
			return page("discovers", discovers(s.discoversOf(Collections.singletonList(of(s.tags, p.get("tag_id")).id)), me), cursor);
		} else if (op.equals("discover/anonymousListByIds")) {
			return page("discovers", discovers(s.discoversOf(Store.ints(p.get("tag_ids"))), me), cursor);
		} else if (op.equals("discover/otherAction")) {
			User u = p.containsKey("userId") || me == null ? of(s.users, p.get("userId")) : me;
			List<Object> list = new ArrayList<Object>();
			Set<Integer> seen = new HashSet<Integer>();
			for (Rec r : s.recs(Collections.singleton(u.id), 0)) {
				if (seen.add(r.discoverId)) {
					list.add(discover(s.discovers.get(r.discoverId), me, r, false));
				}
			}
			return page("discovers", list, cursor);
		} else if (op.equals("discover/show")) {
			Discover d = of(s.discovers, p.get("id"));
			d.viewCount++;
			return discover(d, me, null, true);
		} else if (op.equals("discover/action")) {
			return page("timelines", timelines(s.recs(me.follows, 0), me), cursor);
		} else if (op.equals("discover/comments")) {
			return page("timelines", timelines(s.recs(null, of(s.discovers, p.get("id")).id), me), cursor);
		} else if (op.equals("discover/weibo_comments")) {
			int id = of(s.discovers, p.get("id")).id;
			List<Comment> comments = new ArrayList<Comment>();
			for (Comment c : s.comments) {
				if (c.discoverId == id) {
					comments.add(c);
				}
			}
			List<Object> list = new ArrayList<Object>();
			for (Comment c : Store.newest(comments)) {
				// a Weibo user is no user of this service: id 0
				list.add(m("id", c.id, "created_at", c.createdAt, "content", c.content, "reason", -1,
						"user", m("id", 0, "nick", c.nick, "avatar", c.avatar)));
			}
			return page("timelines", list, cursor);
		} else if (op.equals("favorite/add") || op.equals("favorite/addByUrl")) {
			Discover d = op.equals("favorite/add") ? of(s.discovers, p.get("id")) : s.findOrCreate(p.get("title"), p.get("url"), me);
			if (!me.favorites.contains(d.id)) {
				me.favorites.add(d.id);
			}
			return discover(d, me, null, false);
		} else if (op.equals("favorite/delete")) {
			Discover d = of(s.discovers, p.get("id"));
			me.favorites.remove(Integer.valueOf(d.id));
			return discover(d, me, null, false);
		} else if (op.equals("favorite/list")) {
			List<Discover> list = new ArrayList<Discover>();
			for (int i = me.favorites.size() - 1; i >= 0; i--) {
				list.add(s.discovers.get(me.favorites.get(i)));
			}
			return page("discovers", discovers(list, me), cursor);
		} else if (op.equals("twitter/reTwitter") || op.equals("twitter/twitter")) {
			Discover d = op.equals("twitter/reTwitter") ? of(s.discovers, p.get("id")) : s.findOrCreate(p.get("title"), p.get("url"), me);
			return timeline(s.recommend(me, d, p.get("content"), (int) num(p.get("reason"))), me, true);
		} else if (op.equals("feedback/add")) {
			s.feedbacks.add((me == null ? 0 : me.id) + "\t" + p.get("email") + "\t" + p.get("content"));
			return "ok";
		} else if (op.equals("feedback/addDownloadRecord")) {
			s.downloads.add(p.get("uuid") + "\t" + p.get("type") + "\t" + p.get("name"));
			return "1";
		} else if (op.equals("version/new") || op.equals("version/getLastVersion")) {
			return s.version;
		}
		throw new ApiError(404, "not_found", "no such call: " + op);
	}

	private static long num(String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** The record of an id sent as text, or the not_found error. */
	private static <T> T of(Map<Integer, T> map, String id) {
		T t = map.get((int) num(id));
		if (t == null) {
			throw new ApiError(404, "not_found", "no such id: " + id);
		}
		return t;
	}

	/** The user's bind of a source (and of that uid, when uid is given), or null. */
	private static Bind bindOf(User u, String source, String uid) {
		for (Bind b : u.binds) {
			if (b.source.equals(source) && (uid == null || b.uid.equals(uid))) {
				return b;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- JSON views (contract names)

	static Map<String, Object> m(Object... keysAndValues) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			map.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return map;
	}

	/** One page of a list: cursor is the offset to start from, next_cursor 0 when none follows. */
	static Map<String, Object> page(String key, List<?> all, long cursor) {
		int from = (int) Math.min(Math.max(cursor, 0), all.size());
		int to = Math.min(from + PAGE, all.size());
		return m(key, new ArrayList<Object>(all.subList(from, to)), "total_count", all.size(),
				"previous_cursor", cursor, "next_cursor", to < all.size() ? to : 0, "update_count", 0);
	}

	/** A user as the caller me sees it: the token and binds only for oneself. */
	static Map<String, Object> user(User u, User me) {
		Store s = store;
		List<Object> binds = new ArrayList<Object>();
		if (u == me) {
			for (Bind b : u.binds) {
				binds.add(bind(b, u));
			}
		}
		List<Rec> own = s.recs(Collections.singleton(u.id), 0);
		Set<Integer> recommended = new LinkedHashSet<Integer>();
		for (Rec r : own) {
			recommended.add(r.discoverId);
		}
		int likes = 0;
		for (int id : recommended) {
			likes += s.favoriteCount(id);
		}
		return m("id", u.id, "nick", u.nick, "token", u == me ? u.token : null, "avatar", u.avatar,
				"type", u.type, "description", u.description, "verified_reason", u.verifiedReason,
				"followers_count", s.fans(u.id).size(), "followings_count", u.follows.size(),
				"notices_count", s.notices(u.id).size(), "forward_count", own.size(), "like_count", likes,
				"favorites_count", u.favorites.size(), "tags_count", u.tags.size(),
				"timelines_count", s.recs(u.follows, 0).size(),
				"followed", me != null && me.follows.contains(u.id), "user_binds", binds, "tags", tags(u.tags, me));
	}

	static List<Object> users(List<User> list, User me) {
		List<Object> out = new ArrayList<Object>();
		for (User u : list) {
			out.add(user(u, me));
		}
		return out;
	}

	static Map<String, Object> bind(Bind b, User owner) {
		return m("access_token", b.accessToken, "token", owner.token, "oauth_token_secret", b.secret,
				"uuid", b.uid, "source", b.source);
	}

	static Map<String, Object> tag(Tag t, User me) {
		return m("id", t.id, "name", t.name, "recommand", t.recommand,
				"subscribe", me != null && me.tags.contains(t.id), "followers_count", store.tagFans(t.id).size());
	}

	static List<Object> tags(List<Integer> ids, User me) {
		List<Object> out = new ArrayList<Object>();
		for (int id : ids) {
			if (store.tags.containsKey(id)) {
				out.add(tag(store.tags.get(id), me));
			}
		}
		return out;
	}

	/**
	 * A discover for the caller me. message_info is the recommendation shown (the newest one when
	 * shown is null; when there is none, one by the user who added it by its url); full adds all of
	 * them as messageInfos.
	 */
	static Map<String, Object> discover(Discover d, User me, Rec shown, boolean full) {
		Store s = store;
		List<Rec> rs = s.recs(null, d.id);
		boolean recommanded = false;
		List<Object> infos = new ArrayList<Object>();
		for (Rec r : rs) {
			recommanded |= me != null && r.userId == me.id;
			infos.add(timeline(r, me, false));
		}
		if (shown == null && !rs.isEmpty()) {
			shown = rs.get(0);
		}
		int weiboComments = 0;
		for (Comment c : s.comments) {
			weiboComments += c.discoverId == d.id ? 1 : 0;
		}
		Map<String, Object> map = m("id", d.id, "title", d.title, "created_at", d.createdAt, "url", d.url,
				"summary", d.summary, "thumbnail", d.thumbnail, "like_count", s.favoriteCount(d.id),
				"forward_count", rs.size(), "view_count", d.viewCount, "source", d.source, "status", d.status,
				"recommanded", recommanded, "content", d.content, "share_count", d.weiboShares,
				"tags", tags(d.tags, me),
				"message_info", shown != null ? timeline(shown, me, false)
						: m("id", 0, "created_at", d.createdAt, "content", null, "reason", -1, "user",
								d.creatorId == 0 ? null : user(s.users.get(d.creatorId), me)),
				"liked", me != null && me.favorites.contains(d.id),
				"weiboCommentCounts", weiboComments, "weiboShareCounts", d.weiboShares);
		if (full) {
			map.put("messageInfos", infos);
		}
		return map;
	}

	static List<Object> discovers(List<Discover> list, User me) {
		List<Object> out = new ArrayList<Object>();
		for (Discover d : list) {
			out.add(discover(d, me, null, false));
		}
		return out;
	}

	static Map<String, Object> timeline(Rec r, User me, boolean withDiscover) {
		Map<String, Object> map = m("id", r.id, "created_at", r.createdAt, "content", r.content, "reason", r.reason,
				"user", user(store.users.get(r.userId), me));
		if (withDiscover) {
			map.put("discover", discover(store.discovers.get(r.discoverId), me, r, false));
		}
		return map;
	}

	static List<Object> timelines(List<Rec> list, User me) {
		List<Object> out = new ArrayList<Object>();
		for (Rec r : list) {
			out.add(timeline(r, me, true));
		}
		return out;
	}

	static Map<String, Object> message(Notice n, User me) {
		User from = store.users.get(n.fromId);
		return m("id", n.id, "content", n.content, "created_at", n.createdAt, "type", n.type,
				"user", from == null ? null : user(from, me));
	}

	// ---------------------------------------------------------------- request parsing, images

	private static void parse(String raw, Map<String, String> p) throws UnsupportedEncodingException {
		if (raw == null || raw.length() == 0) {
			return;
		}
		for (String pair : raw.split("&")) {
			int i = pair.indexOf('=');
			String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
			if (!p.containsKey(key)) {
				p.put(key, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
			}
		}
	}

	/** Adds the fields of a form or multipart body; a file part gives its file name in p, its bytes in files. */
	private static void readBody(HttpExchange ex, Map<String, String> p, Map<String, byte[]> files) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] chunk = new byte[8192];
		for (int n; (n = in.read(chunk)) > 0;) {
			buf.write(chunk, 0, n);
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		String text = new String(buf.toByteArray(), ISO);
		if (type == null || text.length() == 0) {
			return;
		}
		if (type.startsWith("application/x-www-form-urlencoded")) {
			parse(text, p);
		} else if (type.startsWith("multipart/form-data")) {
			String boundary = type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
			Pattern name = Pattern.compile("(?:^|[;\\s])name=\"([^\"]*)\"");
			Pattern fileName = Pattern.compile("filename=\"([^\"]*)\"");
			for (String part : text.split(Pattern.quote("--" + boundary))) {
				int head = part.indexOf("\r\n\r\n");
				if (head < 0) {
					continue;
				}
				String data = part.substring(head + 4);
				if (data.endsWith("\r\n")) {
					data = data.substring(0, data.length() - 2);
				}
				Matcher n = name.matcher(part.substring(0, head));
				Matcher f = fileName.matcher(part.substring(0, head));
				if (!n.find()) {
					continue;
				}
				if (f.find()) {
					p.put(n.group(1), f.group(1));
					files.put(n.group(1), data.getBytes(ISO));
				} else {
					p.put(n.group(1), new String(data.getBytes(ISO), UTF8));
				}
			}
		}
	}

	/** A 64x64 picture of one colour, picked from the path; avatars paler than thumbnails. */
	private static byte[] png(String path) throws IOException {
		Color c = Color.getHSBColor((path.hashCode() & 0xffff) / 65536f, path.contains("/avatar/") ? 0.3f : 0.7f, 0.85f);
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				img.setRGB(x, y, c.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
