// Stand-in for the app's back-end: in-memory data and the rules of every command (api.md §4).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * All state of the stand-in, seeded from backend/seed.json. Every command runs under the store's lock.
 */
class Store {

	/** Anything with a place in a newest-first feed. */
	interface Dated {
		long time();

		long num();
	}

	static class Category {
		int id;
		String name, color;
	}

	static class News implements Dated {
		int id, categoryId, pics, addressTag, ago;
		Integer topicId;
		String title, summary, detail, source;
		boolean hot;
		long createTime;
		int views, pushOpens, likes;

		public long time() {
			return createTime;
		}

		public long num() {
			return id;
		}
	}

	static class Knowledge implements Dated {
		String id, title, summary, detail;
		int categoryId, pics, readNum, ago;
		long createTime;

		public long time() {
			return createTime;
		}

		public long num() {
			return Long.parseLong(id);
		}
	}

	static class Topic {
		int id, ago;
		String title, summary;
		long createTime;
	}

	static class Banner {
		int id, type;
	}

	static class Comment {
		String id, type, targetId, userId, content;
		int agree, ago;
		long time;
		Set<String> agreedBy = new HashSet<String>();
	}

	static class User {
		String id, username, nickname = "", headImg = "", gender = "n", devicetoken, version, channel;
		long createdAt, lastLoginAt;
		List<Integer> channels;
		List<String[]> keywords = new ArrayList<String[]>();
		/** key type:targetId, in the order the favourites were made */
		LinkedHashMap<String, Fav> favs = new LinkedHashMap<String, Fav>();
		Set<Integer> dislikes = new HashSet<Integer>();
	}

	static class Fav {
		String type, targetId;
		int categoryId;
		long createdAt;
	}

	static class App {
		long orderId;
		int type;
		String title, summary;
	}

	static class HotSeed {
		String keyword;
		int weight;
	}

	/** The layout of seed.json. */
	static class Seed {
		List<Category> categories, knowledgeCategories;
		List<Integer> defaultChannels;
		List<User> users;
		List<Topic> topics;
		List<Banner> banners;
		List<News> news;
		List<Knowledge> knowledge;
		List<Comment> comments;
		List<App> apps;
		List<HotSeed> hotKeywords;
		String bootScreen;
	}

	/** One reply; serialised as the envelope of api.md §1.3. */
	static class Reply {
		String errorCode = "0";
		String msg = "";
		Object serverJson = new LinkedHashMap<String, Object>();
		int isClear = 0;
		Map<String, Integer> pageInfo;

		static Reply error(String code, String msg) {
			Reply r = new Reply();
			r.errorCode = code;
			r.msg = msg;
			return r;
		}
	}

	static final String DEVICE_PREFIX = "DeviceID(IMEI)";
	static final Comparator<Dated> NEWEST = (a, b) -> a.time() != b.time() ? Long.compare(b.time(), a.time()) : Long.compare(b.num(), a.num());

	final LinkedHashMap<Integer, Category> categories = new LinkedHashMap<Integer, Category>();
	final Map<Integer, Category> knowCategories = new LinkedHashMap<Integer, Category>();
	final List<Integer> defaultChannels;
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final Map<String, User> usersByName = new HashMap<String, User>();
	final LinkedHashMap<Integer, News> news = new LinkedHashMap<Integer, News>();
	final LinkedHashMap<String, Knowledge> knowledge = new LinkedHashMap<String, Knowledge>();
	final Map<Integer, Topic> topics = new LinkedHashMap<Integer, Topic>();
	final List<Banner> banners;
	final LinkedHashMap<String, Comment> comments = new LinkedHashMap<String, Comment>();
	final List<App> apps;
	final LinkedHashMap<String, Integer> hotSeeds = new LinkedHashMap<String, Integer>();
	final List<String> searchLog = new ArrayList<String>();
	final List<Map<String, String>> speechLog = new ArrayList<Map<String, String>>();
	final List<Map<String, String>> shareLog = new ArrayList<Map<String, String>>();
	final String bootScreen;
	private int nextUserId = 1, nextCommentId = 1;
	private long clock;
	/** Base URL of the request being served, e.g. http://127.0.0.1:8080 */
	private String base;

	Store() {
		Seed seed;
		try (Reader in = new InputStreamReader(seedStream(), "UTF-8")) {
			seed = new Gson().fromJson(in, Seed.class);
		} catch (Exception e) {
			throw new IllegalStateException("cannot read backend/seed.json", e);
		}
		long now = System.currentTimeMillis();
		for (Category c : seed.categories)
			categories.put(c.id, c);
		for (Category c : seed.knowledgeCategories)
			knowCategories.put(c.id, c);
		defaultChannels = seed.defaultChannels;
		for (User u : seed.users) {
			u.createdAt = now;
			users.put(u.id, u);
			usersByName.put(u.username, u);
			nextUserId = Math.max(nextUserId, Integer.parseInt(u.id) + 1);
		}
		for (Topic t : seed.topics) {
			t.createTime = now - t.ago * 60000L;
			topics.put(t.id, t);
		}
		for (News n : seed.news) {
			n.createTime = now - n.ago * 60000L;
			news.put(n.id, n);
		}
		for (Knowledge k : seed.knowledge) {
			k.createTime = now - k.ago * 60000L;
			knowledge.put(k.id, k);
		}
		for (Comment c : seed.comments) {
			c.id = String.valueOf(nextCommentId++);
			c.time = now - c.ago * 60000L;
			comments.put(c.id, c);
		}
		for (HotSeed h : seed.hotKeywords)
			hotSeeds.put(h.keyword, h.weight);
		banners = seed.banners;
		apps = seed.apps;
		bootScreen = seed.bootScreen;
		clock = now;
	}

	/**
	 * The file the backend.seed property names, else seed.json from the classpath (test resource),
	 * else from the source tree under the working directory.
	 */
	private static InputStream seedStream() throws Exception {
		if (System.getProperty("backend.seed") != null)
			return new FileInputStream(System.getProperty("backend.seed"));
		InputStream in = Store.class.getResourceAsStream("seed.json");
		return in != null ? in : new FileInputStream(new File("stubs/server/backend/seed.json"));
	}

	/** A strictly increasing time in ms, so new rows always sort after older ones. */
	private long now() {
		clock = Math.max(clock + 1, System.currentTimeMillis());
		return clock;
	}

	// ---------------------------------------------------------------- dispatch

	synchronized Reply handle(String command, Map<String, String> p, String base) {
		this.base = base;
		User u = caller(p);
		switch (command) {
		case "newsRecommend": return recommend(u, p);
		case "userNewsCategoryList": return ok(channels(u));
		case "userSetNewsCategoryList": return setChannels(u, p.get("category"));
		case "getNewsList": return newsFeed(u, p, (int) num(p.get("categoryId"), -1));
		case "getHotNewsList": return newsFeed(u, p, 76);
		case "getTopicNewsList": return topicFeed(u, p);
		case "getSourceNewsList": return sourceFeed(u, p);
		case "getHotBannerNewsList": return ok(banners(p.get("bannerTag")));
		case "getKnowledgeList": return knowledgeFeed(p);
		case "login": return login(p);
		case "getUserLikeKeywords": return ok(keywords(u));
		case "userSetLikeKeywords": return setKeywords(u, p.get("keywords"));
		case "getNewsCommentList": return commentList(p, "0", p.get("newsId"));
		case "getKnowledgeCommentList": return commentList(p, "1", p.get("knowledgeId"));
		case "addNewsComment": return addComment(u, p, "0", p.get("newsId"));
		case "addKnowledgeComment": return addComment(u, p, "1", p.get("knowledgeId"));
		case "addNewsCommentStastics":
		case "addKnowledgeCommentStastics": return agreeComment(u, p);
		case "hotKeyword": return ok(hotKeywords((int) num(p.get("KeywordNumber"), 20)));
		case "searchList": return search(u, p);
		case "newsDetail": return newsDetail(u, p, true);
		case "pushDetail": return blank(p.get("newsId")) ? ok(new LinkedHashMap<String, Object>()) : newsDetail(u, p, false);
		case "favoriteNews": return favorite(u, "0", p.get("newsId"), p.get("type"));
		case "favoriteKnowledge": return favorite(u, "1", p.get("knowledgeId"), p.get("type"));
		case "dislikeNews": return dislike(u, p.get("newsId"));
		case "getFavoriteList": return ok(favoriteGroups(u));
		case "getFavoriteNewsList": return favoritePage(u, p, "0");
		case "getFavoriteKnowledgeList": return favoritePage(u, p, "1");
		case "knowledgeStatistics": return knowledgeDetail(u, p.get("knowledgeId"));
		case "updateKnowledgeReadNo": return ok(readNums(p.get("idList")));
		case "addNewsStatistics": return likeNews(p.get("newsId"));
		case "bootScreen": return ok(map("pictureUrl", base + bootScreen));
		case "getOfflineNews": return offline(u, (int) num(p.get("categoryId"), -1));
		case "totalSpeech": return log(speechLog, u, p, "interfaceType", "playType", "infoId");
		case "totalShare": return log(shareLog, u, p, "interfaceType", "infoId", "shareType");
		case "appList": return ok(apps(p));
		default: return Reply.error("2", "unknown command: " + command);
		}
	}

	// ---------------------------------------------------------------- users

	/** §1.2: the userId if known, else the device user (created on demand), else null. */
	private User caller(Map<String, String> p) {
		String id = p.get("userId");
		if (!blank(id) && users.containsKey(id))
			return users.get(id);
		String token = p.get("devicetoken");
		return blank(token) ? null : userNamed(DEVICE_PREFIX + token, p);
	}

	private User userNamed(String username, Map<String, String> p) {
		User u = usersByName.get(username);
		if (u == null) {
			u = new User();
			u.id = String.valueOf(nextUserId++);
			u.username = username;
			u.createdAt = now();
			users.put(u.id, u);
			usersByName.put(username, u);
		}
		u.devicetoken = p.get("devicetoken");
		u.version = p.get("version");
		u.channel = p.get("channel");
		return u;
	}

	private Reply login(Map<String, String> p) {
		String username = p.get("username");
		if (blank(username))
			return Reply.error("2", "username missing");
		User u = userNamed(username, p);
		if (!blank(p.get("nickname")))
			u.nickname = p.get("nickname");
		if (!blank(p.get("headImg")))
			u.headImg = p.get("headImg");
		if (!blank(p.get("gender")))
			u.gender = p.get("gender");
		u.lastLoginAt = now();
		return ok(map("userId", u.id));
	}

	// ---------------------------------------------------------------- channels and keywords

	private Map<String, Object> channels(User u) {
		List<Integer> mine = u == null || u.channels == null ? defaultChannels : u.channels;
		List<Map<String, Object>> user = new ArrayList<Map<String, Object>>(), other = new ArrayList<Map<String, Object>>();
		for (Integer id : mine)
			user.add(map("id", id, "name", categories.get(id).name));
		for (Category c : categories.values())
			if (!mine.contains(c.id))
				other.add(map("id", c.id, "name", c.name));
		return map("user", user, "other", other);
	}

	private Reply setChannels(User u, String json) {
		if (u == null)
			return Reply.error("4", "no user");
		JsonElement arr = parse(json);
		if (arr == null || !arr.isJsonArray())
			return Reply.error("2", "category missing");
		List<Integer> list = new ArrayList<Integer>();
		list.add(76);
		for (JsonElement e : arr.getAsJsonArray()) {
			int id = e.getAsJsonObject().get("id").getAsInt();
			if (categories.containsKey(id) && !list.contains(id))
				list.add(id);
		}
		u.channels = list;
		return ok(new LinkedHashMap<String, Object>());
	}

	private List<Map<String, Object>> keywords(User u) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		if (u != null)
			for (String[] k : u.keywords)
				list.add(map("name", k[0], "type", k[1]));
		return list;
	}

	private Reply setKeywords(User u, String json) {
		if (u == null)
			return Reply.error("4", "no user");
		JsonElement arr = parse(json);
		if (arr == null || !arr.isJsonArray())
			return Reply.error("2", "keywords missing");
		List<String[]> list = new ArrayList<String[]>();
		for (JsonElement e : arr.getAsJsonArray()) {
			JsonElement name = e.getAsJsonObject().get("name"), type = e.getAsJsonObject().get("type");
			if (name != null && !name.isJsonNull())
				list.add(new String[] { name.getAsString(), type == null || type.isJsonNull() ? null : type.getAsString() });
		}
		u.keywords = list;
		return ok(new LinkedHashMap<String, Object>());
	}

	// ---------------------------------------------------------------- news feeds

	private List<News> visibleNews(User u) {
		List<News> list = new ArrayList<News>();
		for (News n : news.values())
			if (u == null || !u.dislikes.contains(n.id))
				list.add(n);
		return list;
	}

	/** Hot: flagged in the seed, or scored by views, likes, comments and favourites. */
	private boolean isHot(News n) {
		return n.hot || n.views + 2 * n.likes + 3 * commentCount("0", String.valueOf(n.id)) + 5 * favCount("0", String.valueOf(n.id)) >= 10;
	}

	/** The news of a feed id: 76 is the hot set, any other id a category. */
	private List<News> feedNews(User u, int feed) {
		List<News> list = new ArrayList<News>();
		for (News n : visibleNews(u))
			if (feed == 76 ? isHot(n) : n.categoryId == feed)
				list.add(n);
		return list;
	}

	private Reply newsFeed(User u, Map<String, String> p, int feed) {
		Reply r = new Reply();
		r.serverJson = newsItems(u, cursor(feedNews(u, feed), anchor(p.get("newsId"), p.get("time"), id -> news.get((int) num(id, -1))), p.get("refreshTag"), size(p), r), feed);
		return r;
	}

	private Reply topicFeed(User u, Map<String, String> p) {
		int topic = (int) num(p.get("topicCategory"), -1);
		List<News> list = new ArrayList<News>();
		for (News n : visibleNews(u))
			if (n.topicId != null && n.topicId == topic)
				list.add(n);
		Reply r = new Reply();
		r.serverJson = newsItems(u, cursor(list, anchor(p.get("newsId"), p.get("time"), id -> news.get((int) num(id, -1))), p.get("refreshTag"), size(p), r), null);
		return r;
	}

	private Reply sourceFeed(User u, Map<String, String> p) {
		List<News> list = new ArrayList<News>();
		for (News n : visibleNews(u))
			if (n.source.equals(p.get("source")))
				list.add(n);
		Reply r = new Reply();
		r.serverJson = newsItems(u, cursor(list, anchor(p.get("newsId"), p.get("time"), id -> news.get((int) num(id, -1))), p.get("refreshTag"), size(p), r), null);
		return r;
	}

	/** Feed 75: news matching the user's keywords first, then the rest, newest first; paged by position. */
	private Reply recommend(User u, Map<String, String> p) {
		List<News> list = recommendOrder(u);
		int size = size(p), at = -1;
		long anchor = num(p.get("newsId"), 0);
		for (int i = 0; i < list.size(); i++)
			if (list.get(i).id == anchor)
				at = i;
		List<News> page;
		if (anchor <= 0)
			page = list.subList(0, Math.min(size, list.size()));
		else if ("0".equals(p.get("refreshTag")))
			page = at < 0 ? Collections.<News> emptyList() : list.subList(at + 1, Math.min(at + 1 + size, list.size()));
		else
			page = list.subList(0, Math.min(size, at < 0 ? list.size() : at));
		return ok(newsItems(u, page, 75));
	}

	private List<News> recommendOrder(User u) {
		List<News> list = visibleNews(u);
		Collections.sort(list, Comparator.comparing((News n) -> !matchesKeywords(u, n)).thenComparing(NEWEST));
		return list;
	}

	private boolean matchesKeywords(User u, News n) {
		if (u != null)
			for (String[] k : u.keywords)
				if (!blank(k[0]) && contains(n.title + n.summary + n.detail, k[0]))
					return true;
		return false;
	}

	private Reply offline(User u, int feed) {
		List<News> list = feed == 75 ? recommendOrder(u) : feedNews(u, feed);
		if (feed != 75)
			Collections.sort(list, NEWEST);
		return ok(newsItems(u, list.subList(0, Math.min(20, list.size())), feed));
	}

	// ---------------------------------------------------------------- paging (§3)

	/** The anchor of a cursor request: null for "no anchor", a bare time key, the stored item, or MISSING. */
	private static Dated anchor(String id, String time, Function<String, Dated> lookup) {
		long n = num(id, 0), t = num(time, 0);
		if (n <= 0)
			return null;
		if (t > 0)
			return key(t, n);
		Dated d = lookup.apply(id);
		return d != null ? d : MISSING;
	}

	private static final Dated MISSING = key(0, 0);

	private static Dated key(final long time, final long num) {
		return new Dated() {
			public long time() {
				return time;
			}

			public long num() {
				return num;
			}
		};
	}

	/** §3A: newest first; "1" = newer than the anchor (isClear when more than a page), "0" = older. */
	private static <T extends Dated> List<T> cursor(List<T> items, Dated anchor, String refreshTag, int size, Reply r) {
		List<T> sorted = new ArrayList<T>(items);
		Collections.sort(sorted, NEWEST);
		boolean older = "0".equals(refreshTag);
		if (anchor == MISSING && older)
			return new ArrayList<T>();
		if (anchor == null || anchor == MISSING) {
			r.isClear = anchor == null ? 0 : 1;
			return sorted.subList(0, Math.min(size, sorted.size()));
		}
		List<T> out = new ArrayList<T>();
		for (T t : sorted) {
			int c = NEWEST.compare(t, anchor);
			if (older ? c > 0 : c < 0)
				out.add(t);
		}
		if (!older && out.size() > size)
			r.isClear = 1;
		return out.subList(0, Math.min(size, out.size()));
	}

	/** §3B: 1-based pages, pageInfo with the requested page; never clamped. */
	private static <T> List<T> page(List<T> all, Map<String, String> p, Reply r) {
		int size = size(p), cur = (int) Math.max(1, num(p.get("currentPage"), 1));
		r.pageInfo = new LinkedHashMap<String, Integer>();
		r.pageInfo.put("currentPage", cur);
		r.pageInfo.put("countPage", (all.size() + size - 1) / size);
		int from = (cur - 1) * size;
		return from >= all.size() ? new ArrayList<T>() : new ArrayList<T>(all.subList(from, Math.min(from + size, all.size())));
	}

	private static int size(Map<String, String> p) {
		return (int) Math.max(1, num(p.get("pageSize"), 20));
	}

	// ---------------------------------------------------------------- item shapes (§2)

	private List<Map<String, Object>> newsItems(User u, List<News> list, Integer feed) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (News n : list)
			out.add(newsItem(u, n, feed));
		return out;
	}

	private Map<String, Object> newsItem(User u, News n, Integer feed) {
		int comments = commentCount("0", String.valueOf(n.id));
		Map<String, Object> m = map("id", n.id, "title", n.title, "summary", n.summary, "createTime", n.createTime,
				"categoryId", feed != null ? feed : n.categoryId, "source", n.source, "sourceUrl", newsUrl(n.id),
				"from", newsUrl(n.id), "newsDetail", n.detail, "picurlList", newsPics(n),
				"collectStatus", isFav(u, "0", String.valueOf(n.id)) ? 1 : 0, "commentNum", comments,
				"commentType", comments >= 3 ? 1 : 0, "addressTag", n.addressTag, "userLike", 0);
		if (comments >= 3)
			m.put("commentStr", "热议");
		if (n.topicId != null)
			m.put("topicId", n.topicId);
		return m;
	}

	private Map<String, Object> knowledgeItem(Knowledge k) {
		return map("id", k.id, "title", k.title, "summary", k.summary, "readNum", String.valueOf(k.readNum),
				"categoryId", k.categoryId, "createTime", k.createTime, "from", knowledgeUrl(k.id),
				"knowledgeDetail", k.detail, "picurlList", knowledgePics(k));
	}

	String newsUrl(int id) {
		return base + "/pages/news/" + id + ".html";
	}

	String knowledgeUrl(String id) {
		return base + "/pages/knowledge/" + id + ".html";
	}

	List<String> newsPics(News n) {
		List<String> list = new ArrayList<String>();
		for (int i = 1; i <= n.pics; i++)
			list.add(base + "/img/news/" + n.id + "_" + i + "_c.jpg");
		return list;
	}

	List<String> knowledgePics(Knowledge k) {
		List<String> list = new ArrayList<String>();
		for (int i = 1; i <= k.pics; i++)
			list.add(base + "/img/knowledge/" + k.id + "_" + i + "_c.jpg");
		return list;
	}

	/** Lets page rendering (under the store's lock) build URLs for the request being served. */
	void setBase(String base) {
		this.base = base;
	}

	// ---------------------------------------------------------------- banners, knowledge, details

	private List<Map<String, Object>> banners(String bannerTag) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Banner b : banners) {
			String pic = base + "/img/banner/" + b.type + "_" + b.id + ".jpg";
			if (b.type == 1 && "1".equals(bannerTag) && topics.containsKey(b.id)) {
				Topic t = topics.get(b.id);
				out.add(map("id", t.id, "title", t.title, "bannerPic", pic, "bannerType", 1, "summary", t.summary,
						"source", "专题", "createTime", t.createTime, "picurlList", Collections.singletonList(pic)));
			} else if (b.type != 1 && news.containsKey(b.id)) {
				News n = news.get(b.id);
				out.add(map("id", n.id, "title", n.title, "bannerPic", pic, "bannerType", 0, "summary", n.summary,
						"source", n.source, "sourceUrl", newsUrl(n.id), "from", newsUrl(n.id), "createTime", n.createTime,
						"picurlList", newsPics(n)));
			}
		}
		return out;
	}

	private Reply knowledgeFeed(Map<String, String> p) {
		int cat = (int) num(p.get("categoryId"), 0);
		List<Knowledge> list = new ArrayList<Knowledge>();
		for (Knowledge k : knowledge.values())
			if (cat == 0 || k.categoryId == cat)
				list.add(k);
		Reply r = new Reply();
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Knowledge k : cursor(list, anchor(p.get("knowledgeId"), p.get("createTime"), knowledge::get), p.get("refreshTag"), size(p), r))
			out.add(knowledgeItem(k));
		r.serverJson = out;
		return r;
	}

	/** §4.14: counts a view (and a push open); pushDetail serves the same map without counting. */
	private Reply newsDetail(User u, Map<String, String> p, boolean count) {
		News n = news.get((int) num(p.get("newsId"), -1));
		if (n == null)
			return Reply.error("3", "not found");
		if (count) {
			n.views++;
			if ("1".equals(p.get("isPush")))
				n.pushOpens++;
		}
		List<News> related = new ArrayList<News>();
		for (News o : feedNews(u, n.categoryId))
			if (o.id != n.id)
				related.add(o);
		Collections.sort(related, NEWEST);
		return ok(map("title", n.title, "source", n.source, "summary", n.summary, "detailUrl", newsUrl(n.id), "sourceUrl", newsUrl(n.id),
				"create_time", n.createTime, "newsDetail", n.detail, "picurlList", newsPics(n),
				"commentNum", String.valueOf(commentCount("0", String.valueOf(n.id))),
				"collectStatus", isFav(u, "0", String.valueOf(n.id)) ? "1" : "0",
				"relativeNews", newsItems(u, related.subList(0, Math.min(5, related.size())), null)));
	}

	/** §4.22: the knowledge view counter. */
	private Reply knowledgeDetail(User u, String id) {
		Knowledge k = id == null ? null : knowledge.get(id);
		if (k == null)
			return Reply.error("3", "not found");
		k.readNum++;
		return ok(map("detailUrl", knowledgeUrl(k.id), "summary", k.summary, "picurlList", knowledgePics(k),
				"collectStatus", isFav(u, "1", k.id) ? "1" : "0", "knowledgeDetail", k.detail, "readNum", String.valueOf(k.readNum)));
	}

	private List<Map<String, Object>> readNums(String idList) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		if (!blank(idList))
			for (String id : idList.split(","))
				if (knowledge.containsKey(id.trim()))
					out.add(map("id", id.trim(), "readNum", String.valueOf(knowledge.get(id.trim()).readNum)));
		return out;
	}

	private Reply likeNews(String id) {
		News n = news.get((int) num(id, -1));
		if (n == null)
			return Reply.error("3", "not found");
		n.likes++;
		return ok(new LinkedHashMap<String, Object>());
	}

	// ---------------------------------------------------------------- comments

	private int commentCount(String type, String target) {
		int count = 0;
		for (Comment c : comments.values())
			if (c.type.equals(type) && c.targetId.equals(target))
				count++;
		return count;
	}

	private Reply commentList(Map<String, String> p, String type, String target) {
		if (blank(target))
			return Reply.error("2", "id missing");
		if ("0".equals(type) ? !news.containsKey((int) num(target, -1)) : !knowledge.containsKey(target))
			return Reply.error("3", "not found");
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : comments.values())
			if (c.type.equals(type) && c.targetId.equals(target))
				list.add(c);
		Collections.sort(list, (a, b) -> a.agree != b.agree ? b.agree - a.agree : Long.compare(b.time, a.time));
		Reply r = new Reply();
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		for (Comment c : page(list, p, r)) {
			User w = users.get(c.userId);
			String img = w == null || blank(w.headImg) ? "/img/avatar/default.png" : w.headImg;
			out.add(map("id", c.id, "name", w == null || blank(w.nickname) ? "网友" : w.nickname, "headImg", img.startsWith("/") ? base + img : img,
					"content", c.content, "time", fmt.format(new Date(c.time)), "agreeNum", String.valueOf(c.agree)));
		}
		r.serverJson = out;
		return r;
	}

	private Reply addComment(User u, Map<String, String> p, String type, String target) {
		String content = p.get("content");
		if (u == null)
			return Reply.error("4", "无法识别用户");
		if (blank(content) || content.codePointCount(0, content.length()) > 140)
			return Reply.error("2", "评论内容须为1到140个字");
		if (blank(target) || ("0".equals(type) ? !news.containsKey((int) num(target, -1)) : !knowledge.containsKey(target)))
			return Reply.error("3", "内容不存在");
		Comment c = new Comment();
		c.id = String.valueOf(nextCommentId++);
		c.type = type;
		c.targetId = target;
		c.userId = u.id;
		c.content = content;
		c.time = now();
		comments.put(c.id, c);
		return ok(map("commentId", c.id));
	}

	/** +1 per (user, comment); an anonymous caller always counts. */
	private Reply agreeComment(User u, Map<String, String> p) {
		Comment c = blank(p.get("commentId")) ? null : comments.get(p.get("commentId"));
		if (c == null)
			return Reply.error("3", "not found");
		if ("1".equals(p.get("operator")) && (u == null || c.agreedBy.add(u.id)))
			c.agree++;
		return ok(new LinkedHashMap<String, Object>());
	}

	// ---------------------------------------------------------------- favourites and dislikes

	private boolean isFav(User u, String type, String target) {
		return u != null && u.favs.containsKey(type + ":" + target);
	}

	private int favCount(String type, String target) {
		int count = 0;
		for (User u : users.values())
			if (u.favs.containsKey(type + ":" + target))
				count++;
		return count;
	}

	private Reply favorite(User u, String type, String target, String op) {
		if (u == null)
			return Reply.error("4", "无法识别用户");
		if (!"1".equals(op) && !"0".equals(op))
			return Reply.error("2", "type must be 1 or 0");
		News n = "0".equals(type) ? news.get((int) num(target, -1)) : null;
		Knowledge k = "1".equals(type) && target != null ? knowledge.get(target) : null;
		if (n == null && k == null)
			return Reply.error("3", "内容不存在");
		String key = type + ":" + target;
		if ("1".equals(op) && !u.favs.containsKey(key)) {
			Fav f = new Fav();
			f.type = type;
			f.targetId = target;
			f.categoryId = n != null ? n.categoryId : k.categoryId;
			f.createdAt = now();
			u.favs.put(key, f);
		} else if ("0".equals(op)) {
			u.favs.remove(key);
		}
		return ok(new LinkedHashMap<String, Object>());
	}

	private Reply dislike(User u, String id) {
		if (u == null)
			return Reply.error("4", "no user");
		if (!news.containsKey((int) num(id, -1)))
			return Reply.error("3", "not found");
		u.dislikes.add((int) num(id, -1));
		return ok(new LinkedHashMap<String, Object>());
	}

	/** §4.26: one entry per (type, category), carrying its latest favourite; latest group first. */
	private List<Map<String, Object>> favoriteGroups(User u) {
		LinkedHashMap<String, Map<String, Object>> groups = new LinkedHashMap<String, Map<String, Object>>();
		List<Fav> favs = u == null ? new ArrayList<Fav>() : new ArrayList<Fav>(u.favs.values());
		Collections.reverse(favs);
		for (Fav f : favs) {
			String key = f.type + ":" + f.categoryId;
			Map<String, Object> g = groups.get(key);
			if (g != null) {
				g.put("categoryCount", String.valueOf(Integer.parseInt((String) g.get("categoryCount")) + 1));
				continue;
			}
			Category c = ("0".equals(f.type) ? categories : knowCategories).get(f.categoryId);
			g = map("type", f.type, "categoryId", String.valueOf(f.categoryId), "categoryName", c.name, "categoryCount", "1", "color", c.color);
			if ("0".equals(f.type)) {
				News n = news.get(Integer.parseInt(f.targetId));
				g.putAll(map("id", f.targetId, "title", n.title, "summary", n.summary, "source", n.source, "from", newsUrl(n.id),
						"sourceUrl", newsUrl(n.id), "createTime", n.createTime, "picurlList", newsPics(n)));
			} else {
				Knowledge k = knowledge.get(f.targetId);
				g.putAll(map("id", k.id, "title", k.title, "summary", k.summary, "source", c.name, "from", knowledgeUrl(k.id),
						"sourceUrl", knowledgeUrl(k.id), "createTime", k.createTime, "picurlList", knowledgePics(k)));
			}
			groups.put(key, g);
		}
		return new ArrayList<Map<String, Object>>(groups.values());
	}

	private Reply favoritePage(User u, Map<String, String> p, String type) {
		int cat = (int) num(p.get("categoryId"), -1);
		List<Fav> favs = new ArrayList<Fav>();
		if (u != null)
			for (Fav f : u.favs.values())
				if (f.type.equals(type) && f.categoryId == cat)
					favs.add(f);
		Collections.reverse(favs);
		Reply r = new Reply();
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Fav f : page(favs, p, r))
			out.add("0".equals(type) ? newsItem(u, news.get(Integer.parseInt(f.targetId)), null) : knowledgeItem(knowledge.get(f.targetId)));
		r.serverJson = out;
		return r;
	}

	// ---------------------------------------------------------------- search, stats, apps

	private Reply search(User u, Map<String, String> p) {
		String kw = p.get("keyword") == null ? "" : p.get("keyword").trim();
		if (!kw.isEmpty() && num(p.get("currentPage"), 1) <= 1)
			searchLog.add(kw);
		List<News> list = new ArrayList<News>();
		if (!kw.isEmpty())
			for (News n : news.values())
				if (contains(n.title, kw) || contains(n.summary, kw) || contains(n.detail, kw))
					list.add(n);
		Collections.sort(list, NEWEST);
		Reply r = new Reply();
		r.serverJson = newsItems(u, page(list, p, r), null);
		return r;
	}

	/** §4.12: seed weights plus search-log counts, highest first. */
	private List<Map<String, Object>> hotKeywords(int limit) {
		final Map<String, Integer> counts = new LinkedHashMap<String, Integer>(hotSeeds);
		for (String k : searchLog)
			counts.put(k, counts.containsKey(k) ? counts.get(k) + 1 : 1);
		List<String> keys = new ArrayList<String>(counts.keySet());
		Collections.sort(keys, (a, b) -> counts.get(b) - counts.get(a));
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (String k : keys.subList(0, Math.min(Math.max(0, limit), keys.size())))
			out.add(map("hotkeyword", k));
		return out;
	}

	private Reply log(List<Map<String, String>> log, User u, Map<String, String> p, String... keys) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		row.put("ts", String.valueOf(now()));
		row.put("userId", u == null ? null : u.id);
		row.put("devicetoken", p.get("devicetoken"));
		for (String k : keys)
			row.put(k, p.get(k));
		log.add(row);
		return ok(new LinkedHashMap<String, Object>());
	}

	/** §4.36: apps of the type with orderId above the cursor, ascending. */
	private List<Map<String, Object>> apps(Map<String, String> p) {
		long cursor = num(p.get("orderId"), 0);
		int type = (int) num(p.get("type"), 1), size = size(p);
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (App a : apps)
			if (a.type == type && a.orderId > cursor && out.size() < size)
				out.add(map("orderId", a.orderId, "title", a.title, "summary", a.summary,
						"imgUrl", base + "/img/app/" + a.orderId + ".png", "appUrl", base + "/apk/" + a.orderId + ".apk"));
		return out;
	}

	// ---------------------------------------------------------------- helpers

	private static Reply ok(Object serverJson) {
		Reply r = new Reply();
		r.serverJson = serverJson;
		return r;
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2)
			m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	/** Missing, empty, blank or the text "null" (§Observations). */
	static boolean blank(String s) {
		return s == null || s.trim().isEmpty() || "null".equals(s);
	}

	static long num(String s, long dflt) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return dflt;
		}
	}

	private static boolean contains(String text, String part) {
		return text != null && text.toLowerCase().contains(part.toLowerCase());
	}

	private static JsonElement parse(String json) {
		try {
			return blank(json) ? null : new JsonParser().parse(json);
		} catch (Exception e) {
			return null;
		}
	}
}
