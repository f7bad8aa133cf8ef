/*
 * Stand-in for the app's remote API service (its database side): the in-memory store behind
 * ApiServer, seeded from stubs/api-data.json.
 */
package apistub;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.annotate.JsonAutoDetect.Visibility;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

class Store {

	/** Seed records read from the data file by field name (the snake_case keys are annotated). */
	static class Timed {
		long createdAt;

		@JsonProperty("minutes_ago")
		void setMinutesAgo(long minutes) {
			createdAt = loadTime - minutes * 60000L;
		}
	}

	static class Tag {
		int id;
		String name, description;
		boolean recommand;
	}

	static class Bind {
		String source, uid;
		@JsonProperty("access_token")
		String accessToken;
		@JsonProperty("oauth_token_secret")
		String secret;
	}

	static class User {
		int id, type;
		String nick, token, avatar, description;
		@JsonProperty("verified_reason")
		String verifiedReason;
		List<Bind> binds = new ArrayList<Bind>();
		List<Integer> tags = new ArrayList<Integer>();
		Set<Integer> follows = new LinkedHashSet<Integer>();
		List<Integer> favorites = new ArrayList<Integer>();
	}

	static class Discover extends Timed {
		int id, status;
		@JsonProperty("view_count")
		int viewCount;
		@JsonProperty("weibo_shares")
		int weiboShares;
		String title, url, summary, thumbnail, source, content;
		List<Integer> tags = new ArrayList<Integer>();
		/** The user who added it by its url; 0 for a seeded one. */
		int creatorId;
	}

	/** A recommendation: one user's timeline entry about a discover. */
	static class Rec extends Timed {
		int id, reason;
		@JsonProperty("user_id")
		int userId;
		@JsonProperty("discover_id")
		int discoverId;
		String content;
	}

	static class Comment extends Timed {
		int id;
		@JsonProperty("discover_id")
		int discoverId;
		String nick, avatar, content;
	}

	static class Notice extends Timed {
		int id, type;
		@JsonProperty("user_id")
		int userId;
		@JsonProperty("from_user_id")
		int fromId;
		String content;
	}

	static class Seed {
		List<Tag> tags;
		List<User> users;
		List<Discover> discovers;
		List<Rec> recommendations;
		@JsonProperty("weibo_comments")
		List<Comment> comments;
		List<Notice> notices;
		Map<String, Object> version;
	}

	static long loadTime;

	final Map<Integer, Tag> tags = new LinkedHashMap<Integer, Tag>();
	final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	final Map<Integer, Discover> discovers = new LinkedHashMap<Integer, Discover>();
	final List<Rec> recs;
	final List<Comment> comments;
	final List<Notice> notices;
	final List<String> weibos = new ArrayList<String>();
	final List<String> feedbacks = new ArrayList<String>();
	final List<String> downloads = new ArrayList<String>();
	final Map<String, byte[]> uploads = new HashMap<String, byte[]>();
	final Map<String, Object> version;
	int nextId = 1000;

	Store(File file) throws IOException {
		ObjectMapper mapper = new ObjectMapper();
		mapper.setVisibility(JsonMethod.FIELD, Visibility.ANY);
		mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		loadTime = System.currentTimeMillis();
		Seed seed = mapper.readValue(file, Seed.class);
		for (Tag t : seed.tags) {
			tags.put(t.id, t);
		}
		for (User u : seed.users) {
			users.put(u.id, u);
		}
		for (Discover d : seed.discovers) {
			discovers.put(d.id, d);
		}
		recs = seed.recommendations;
		for (Rec r : recs) {
			r.content = html(r.content, null);
		}
		comments = seed.comments;
		notices = seed.notices;
		version = seed.version;
	}

	static List<Integer> ints(String commaList) {
		List<Integer> list = new ArrayList<Integer>();
		if (commaList != null) {
			for (String s : commaList.split(",")) {
				if (s.trim().matches("\\d+")) {
					list.add(Integer.valueOf(s.trim()));
				}
			}
		}
		return list;
	}

	static Bind bind(String source, String uid, String accessToken, String secret) {
		Bind b = new Bind();
		b.source = source;
		b.uid = uid;
		b.accessToken = accessToken;
		b.secret = secret;
		return b;
	}

	User byToken(String token) {
		for (User u : users.values()) {
			if (token != null && token.equals(u.token)) {
				return u;
			}
		}
		return null;
	}

	User byBind(String source, String uid) {
		for (User u : users.values()) {
			for (Bind b : u.binds) {
				if (b.source.equals(source) && b.uid.equals(uid)) {
					return u;
				}
			}
		}
		return null;
	}

	Discover byUrl(String url) {
		for (Discover d : discovers.values()) {
			if (d.url.equals(url)) {
				return d;
			}
		}
		return null;
	}

	/** Finds the discover of a url, or adds one for it by creator (no tags, shown as a web page). */
	Discover findOrCreate(String title, String url, User creator) {
		Discover d = byUrl(url);
		if (d == null) {
			d = new Discover();
			d.id = ++nextId;
			d.title = title;
			d.url = url;
			d.creatorId = creator.id;
			d.status = 1;
			d.createdAt = System.currentTimeMillis();
			discovers.put(d.id, d);
		}
		return d;
	}

	List<User> fans(int userId) {
		List<User> list = new ArrayList<User>();
		for (User u : users.values()) {
			if (u.follows.contains(userId)) {
				list.add(u);
			}
		}
		return list;
	}

	List<User> tagFans(int tagId) {
		List<User> list = new ArrayList<User>();
		for (User u : users.values()) {
			if (u.tags.contains(tagId)) {
				list.add(u);
			}
		}
		return list;
	}

	int favoriteCount(int discoverId) {
		int n = 0;
		for (User u : users.values()) {
			n += u.favorites.contains(discoverId) ? 1 : 0;
		}
		return n;
	}

	/** The records newest first; of two at the same time, the later added first. */
	static <T extends Timed> List<T> newest(List<T> list) {
		Collections.reverse(list);
		Collections.sort(list, new Comparator<Timed>() {
			public int compare(Timed a, Timed b) {
				return Long.compare(b.createdAt, a.createdAt);
			}
		});
		return list;
	}

	/** Discovers having any of the tags, newest first. */
	List<Discover> discoversOf(List<Integer> tagIds) {
		List<Discover> list = new ArrayList<Discover>();
		for (Discover d : discovers.values()) {
			if (!Collections.disjoint(d.tags, tagIds)) {
				list.add(d);
			}
		}
		return newest(list);
	}

	/** Recommendations by the given users (all users when null) or of one discover (id > 0), newest first. */
	List<Rec> recs(Set<Integer> userIds, int discoverId) {
		List<Rec> list = new ArrayList<Rec>();
		for (Rec r : recs) {
			if ((userIds == null || userIds.contains(r.userId)) && (discoverId <= 0 || r.discoverId == discoverId)) {
				list.add(r);
			}
		}
		return newest(list);
	}

	List<Notice> notices(int userId) {
		List<Notice> list = new ArrayList<Notice>();
		for (Notice n : notices) {
			if (n.userId == userId) {
				list.add(n);
			}
		}
		return newest(list);
	}

	void notice(int userId, User from, int type, String content) {
		Notice m = new Notice();
		m.id = ++nextId;
		m.userId = userId;
		m.fromId = from.id;
		m.type = type;
		m.content = content;
		m.createdAt = System.currentTimeMillis();
		notices.add(m);
	}

	/**
	 * A recommendation's text as HTML: escaped, with each "@nick" of a known user turned into
	 * a link whose href is the user id. The mentioned users are added to mentioned when given.
	 */
	String html(String text, Set<User> mentioned) {
		String escaped = text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
		List<String> nicks = new ArrayList<String>();
		Map<String, User> byNick = new HashMap<String, User>();
		for (User u : users.values()) {
			if (u.nick != null && u.nick.length() > 0) {
				nicks.add(Pattern.quote(u.nick));
				byNick.put(u.nick, u);
			}
		}
		if (nicks.isEmpty()) {
			return escaped;
		}
		Collections.sort(nicks, new Comparator<String>() {
			public int compare(String a, String b) {
				return b.length() - a.length();
			}
		});
		StringBuffer out = new StringBuffer();
		Matcher m = Pattern.compile("@(" + String.join("|", nicks) + ")").matcher(escaped);
		while (m.find()) {
			User u = byNick.get(m.group(1));
			if (mentioned != null) {
				mentioned.add(u);
			}
			m.appendReplacement(out, Matcher.quoteReplacement("<a href=\"" + u.id + "\">@" + u.nick + "</a>"));
		}
		m.appendTail(out);
		return out.toString();
	}

	Rec recommend(User user, Discover d, String content, int reason) {
		Set<User> mentioned = new LinkedHashSet<User>();
		Rec r = new Rec();
		r.id = ++nextId;
		r.userId = user.id;
		r.discoverId = d.id;
		r.reason = reason;
		r.content = html(content == null ? "" : content, mentioned);
		r.createdAt = System.currentTimeMillis();
		recs.add(r);
		for (User u : mentioned) {
			if (u != user) {
				notice(u.id, user, 2, user.nick + " 在推荐中提到了你");
			}
		}
		return r;
	}

	/** True when some record of the store names this image path. */
	boolean namesImage(String path) {
		Set<String> names = new HashSet<String>(uploads.keySet());
		for (User u : users.values()) {
			names.add(u.avatar);
		}
		for (Discover d : discovers.values()) {
			names.add(d.thumbnail);
		}
		for (Comment c : comments) {
			names.add(c.avatar);
		}
		return names.contains(path);
	}
}
