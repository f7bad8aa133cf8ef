/*
 * Wraps a Spring RestTemplate to call the server's discover, favorite, notice, comment and repost
 * endpoints, turning each Java call into one HTTP request whose reply is converted to a model or
 * list type. Each method collects its arguments in a LinkedMultiValueMap, which keeps insertion
 * order. Reads hand that map to the inherited buildUrl along with the path. Writes post the map as
 * the request body to a URL built from the path alone. setToken stores the token in the inherited
 * state, and every method except the two anonymous listings calls requireAuthorization before it
 * sends anything.
 */
package cn.jalmetia.qianqu.api.templates;

import cn.jalmetia.qianqu.api.json.mixins.DiscoverList;
import cn.jalmetia.qianqu.api.json.mixins.MessageList;
import cn.jalmetia.qianqu.api.json.mixins.TimelineList;
import cn.jalmetia.qianqu.api.operations.AbstractOperations;
import cn.jalmetia.qianqu.api.operations.DiscoverOperations;
import cn.jalmetia.qianqu.models.Discover;
import cn.jalmetia.qianqu.models.Message;
import cn.jalmetia.qianqu.models.TimeLine;

import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

/**
 * The only state held here is the RestTemplate; the token and URL building come from
 * AbstractOperations.
 */
public class DiscoverTemplates extends AbstractOperations
		implements
			DiscoverOperations {

	/**
	 * Shared by every call; the converters configured on it decide how each reply becomes a
	 * DiscoverList, Discover, TimeLine or Message.
	 */
	private final RestTemplate restTemplate;

	public DiscoverTemplates(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	@Override
	public void setToken(String token) {
		// The token is not kept in this class; it goes to the inherited setter, where
		// requireAuthorization and buildUrl can reach it.
		super.setAccessToken(token);
	}

	@Override
	public DiscoverList getUserAllTagDiscovers(long cursor, long previousCursor) {
		final MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		// Both cursors are always sent as decimal text, so a first page requested with 0 and 0
		// sends cursor "0" and previousCursor "0".
		params.add("cursor", String.valueOf(cursor));
		params.add("previousCursor", String.valueOf(previousCursor));
		// Building the map has no side effects, so running the check after it, as here, or before
		// it, as in later methods, sends the same request.
		requireAuthorization();
		return restTemplate.getForObject(buildUrl("discover/list", params),
				DiscoverList.class);
	}

	@Override
	public DiscoverList getUserTagDiscovers(int tagId, long cursor,
			long previousCursor) {
		final MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		params.add("tag_id", String.valueOf(tagId));
		params.add("cursor", String.valueOf(cursor));
		params.add("previousCursor", String.valueOf(previousCursor));
		requireAuthorization();
		return restTemplate.getForObject(
				buildUrl("discover/listByTagId", params), DiscoverList.class);
	}

	@Override
	public DiscoverList getAnnoymousUserAllTagDiscovers(String tagIds,
			long cursor, long previousCursor) {
		final MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		// tagIds is already a String, so this only changes a null argument, which becomes the
		// four-letter text "null" rather than a null value.
		params.add("tag_ids", String.valueOf(tagIds));
		params.add("cursor", String.valueOf(cursor));
		params.add("previousCursor", String.valueOf(previousCursor));
		// No requireAuthorization call here or in the next method, so both anonymous listings run
		// without a token.
		return restTemplate.getForObject(
				buildUrl("discover/anonymousListByIds", params),
				DiscoverList.class);
	}

	@Override
	public DiscoverList getAnnoymousUserTagDiscovers(int tagId, long cursor,
			long previousCursor) {
		final MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		params.add("tag_id", String.valueOf(tagId));
		params.add("cursor", String.valueOf(cursor));
		params.add("previousCursor", String.valueOf(previousCursor));
		return restTemplate.getForObject(
				buildUrl("discover/anonymousListById", params),
				DiscoverList.class);
	}

	@Override
	public DiscoverList getUserDiscovers(long cursor) {
		// Same endpoint as the overload taking a userId; leaving userId out of the query is the
		// only difference between the two.
		final MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		params.add("cursor", String.valueOf(cursor));
		requireAuthorization();
		return restTemplate.getForObject(
				buildUrl("discover/otherAction", params), DiscoverList.class);
	}

	@Override
	public DiscoverList getUserFavorites(long cursor) {
		final MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		params.add("cursor", String.valueOf(cursor));
		requireAuthorization();
		return restTemplate.getForObject(buildUrl("favorite/list", params),
				DiscoverList.class);
	}

	@Override
	public DiscoverList getUserDiscovers(int userId, long cursor) {
		final MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		params.add("cursor", String.valueOf(cursor));
		// userId is added after cursor, so with insertion order kept it follows cursor in the
		// parameters.
		params.add("userId", String.valueOf(userId));
		requireAuthorization();
		return restTemplate.getForObject(
				buildUrl("discover/otherAction", params), DiscoverList.class);
	}

	@Override
	public TimelineList getTimelines(long cursor, long previousCursor) {
		requireAuthorization();
		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		params.add("cursor", String.valueOf(cursor));
		params.add("previousCursor", String.valueOf(previousCursor));
		// The reply is read as a TimelineList, not a DiscoverList, although the path is under
		// discover.
		return restTemplate.getForObject(buildUrl("discover/action", params),
				TimelineList.class);
	}

	@Override
	public MessageList getMsg(long cursor) {
		requireAuthorization();
		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		params.add("cursor", String.valueOf(cursor));
		return restTemplate.getForObject(buildUrl("user/notices", params),
				MessageList.class);
	}

	@Override
	public Message delMsg(int id) {
		requireAuthorization();
		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		params.add("id", String.valueOf(id));
		// buildUrl runs twice, once for this print and once for the request below, so both see the
		// same parameters.
		System.out.println(buildUrl("user/deleteNotice", params));
		// The delete is issued as a GET with the id in the query, and the reply is parsed as a
		// single Message.
		return restTemplate.getForObject(
				buildUrl("user/deleteNotice", params), Message.class);
	}

	@Override
	public Discover getDiscover(int id) {
		requireAuthorization();
		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		params.add("id", String.valueOf(id));
		return restTemplate.getForObject(buildUrl("discover/show", params),
				Discover.class);
	}

	@Override
	public Discover addFavorite(int id) {
		requireAuthorization();
		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		params.add("id", String.valueOf(id));
		// For this and the other posts the id travels in the body, so buildUrl is given only the
		// path.
		return restTemplate.postForObject(buildUrl("favorite/add"), params,
				Discover.class);
	}

	@Override
	public Discover removeFavorite(int id) {
		requireAuthorization();
		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		params.add("id", String.valueOf(id));
		return restTemplate.postForObject(buildUrl("favorite/delete"), params,
				Discover.class);
	}

	@Override
	public Discover addFavorite(String title, String url) {
		requireAuthorization();
		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		// title is added as given and may be null, while url goes through String.valueOf, so a
		// null url is sent as the text "null".
		params.add("title", title);
		params.add("url", String.valueOf(url));
		return restTemplate.postForObject(buildUrl("favorite/addByUrl"),
				params, Discover.class);
	}

	@Override
	public TimeLine recommand(int discoverId, String content) {
		requireAuthorization();
		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		params.add("id", String.valueOf(discoverId));
		params.add("content", String.valueOf(content));
		// Both recommand overloads send reason as the fixed value "-1"; only the caller's content
		// varies.
		params.add("reason", "-1");

		return restTemplate.postForObject(buildUrl("twitter/reTwitter"),
				params, TimeLine.class);
	}

	@Override
	public TimeLine recommand(String title, String url, String content) {
		requireAuthorization();
		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		params.add("title", String.valueOf(title));
		params.add("url", String.valueOf(url));
		params.add("content", String.valueOf(content));
		params.add("reason", "-1");

		// The overload taking a title and url posts to twitter/twitter, while the one taking a
		// discover id posts to twitter/reTwitter.
		return restTemplate.postForObject(buildUrl("twitter/twitter"), params,
				TimeLine.class);
	}

	@Override
	public TimelineList getSysRecommendListComment(int discoverId, long cursor) {
		// Here the parameters are built before requireAuthorization; the order has no effect on
		// the request sent.
		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		params.add("cursor", String.valueOf(cursor));
		params.add("id", String.valueOf(discoverId));
		requireAuthorization();
		return restTemplate.getForObject(buildUrl("discover/comments", params),
				TimelineList.class);
	}

	@Override
	public TimelineList getWeiboRecommendListComment(int discoverId, long cursor) {
		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		params.add("cursor", String.valueOf(cursor));
		params.add("id", String.valueOf(discoverId));
		requireAuthorization();
		// Same id and cursor parameters as getSysRecommendListComment; only the path differs.
		return restTemplate.getForObject(
				buildUrl("discover/weibo_comments", params), TimelineList.class);
	}
}
