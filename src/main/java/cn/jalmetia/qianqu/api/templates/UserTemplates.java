/*
 * Wraps a Spring RestTemplate for the account side of the server: OAuth login and binding, profile
 * reads and edits, following users and tags, tag search, update checks, feedback and download
 * records. Reads pass their arguments to buildUrl, and most writes post a LinkedMultiValueMap as
 * the request body. The two writes that can carry a file wrap their parts in a multipart
 * HttpEntity with explicit headers instead. Every method except setToken, login and
 * yilianRquestUpdate calls requireAuthorization before the request goes out.
 */
package cn.jalmetia.qianqu.api.templates;

import android.text.TextUtils;

import cn.jalmetia.qianqu.api.json.mixins.TagSearchList;
import cn.jalmetia.qianqu.api.json.mixins.UserList;
import cn.jalmetia.qianqu.api.operations.AbstractOperations;
import cn.jalmetia.qianqu.api.operations.UserOperations;
import cn.jalmetia.qianqu.models.Tag;
import cn.jalmetia.qianqu.models.Update;
import cn.jalmetia.qianqu.models.User;
import cn.jalmetia.qianqu.models.UserBind;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.springframework.core.io.FileSystemResource;
import org.springframework.core.io.Resource;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.util.LinkedMultiValueMap;
import org.springframework.util.MultiValueMap;
import org.springframework.web.client.RestTemplate;

public class UserTemplates extends AbstractOperations implements UserOperations {

	/**
	 * The only state held here; the access token lives in AbstractOperations, set through
	 * setToken.
	 */
	private final RestTemplate restTemplate;

	public UserTemplates(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	@Override
	public void setToken(String token) {
		super.setAccessToken(token);
	}

	@Override
	public User getUserProfile() {
		requireAuthorization();
		return restTemplate.getForObject(buildUrl("user/show"), User.class);
	}

	/**
	 * No requireAuthorization call, so this request goes out without a token; all six values,
	 * tag_ids included, are posted as given.
	 */
	@Override
	public User login(String source, String oauth_token,
					  String oauth_token_secret, String uid, String openId , String tagIds) {
		final MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		params.add("source", source);
		params.add("oauth_token", oauth_token);
		params.add("oauth_token_secret", oauth_token_secret);
		params.add("uid", uid);
		params.add("openId", openId);
		params.add("tag_ids", tagIds);
		return restTemplate.postForObject(buildUrl("oauth/login"), params,
				User.class);
	}

	@Override
	public UserBind bind(String source, String oauth_token,
			String oauth_token_secret, String uid, String openId) {
		// Same credentials as login minus tag_ids; unlike login, the authorization check runs,
		// after the map is built.
		final MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		params.add("source", source);
		params.add("oauth_token", oauth_token);
		params.add("oauth_token_secret", oauth_token_secret);
		params.add("uid", uid);
		params.add("openId", openId);
		requireAuthorization();
		return restTemplate.postForObject(buildUrl("oauth/bind"), params,
				UserBind.class);
	}

	@Override
	public User relation(String userId) {
		requireAuthorization();
		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		// The id of the user to follow is sent under the key followerId; unRelation uses the same
		// key for its target.
		params.add("followerId", userId);
		return restTemplate.postForObject(buildUrl("user/relation"), params,
				User.class);
	}

	@Override
	public User unRelation(String userId) {
		requireAuthorization();
		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		params.add("followerId", userId);
		return restTemplate.postForObject(buildUrl("user/unRelation"), params,
				User.class);
	}

	@Override
	public User updateUserProfile(String nickName, String desc,
			String avatarName) {
		// Values are typed Object so a file Resource and plain String fields can share one
		// multipart body.
		LinkedMultiValueMap<String, Object> mulitiValueMap = new LinkedMultiValueMap<String, Object>();
		// TextUtils.isEmpty is true for null or "", so no path means no file part; a path to a
		// missing file is dropped too. Either way nick and description are still sent.
		if (!TextUtils.isEmpty(avatarName)) {
			File f = new File(avatarName);
			if (f.exists()) {
				Resource avatarFile = new FileSystemResource(avatarName);
				mulitiValueMap.add("avatarFile", avatarFile);
			}
		}

		mulitiValueMap.add("nick", nickName);
		mulitiValueMap.add("description", desc);

		HttpHeaders requestHeaders = new HttpHeaders();
		// The multipart content type lets the file part travel with the text fields in one
		// request.
		requestHeaders.setContentType(MediaType.MULTIPART_FORM_DATA);
		// The Accept-Charset header lists UTF-8 first, then GBK.
		ArrayList<Charset> supportedCharsets = new ArrayList<Charset>();
		supportedCharsets.add(Charset.forName("utf-8"));
		supportedCharsets.add(Charset.forName("GBK"));
		requestHeaders.setAcceptCharset(supportedCharsets);
		HttpEntity<MultiValueMap<String, Object>> httpEntity = new HttpEntity<MultiValueMap<String, Object>>(
				mulitiValueMap, requestHeaders);
		// The check runs only after the entity is assembled, but still before any request is made.
		requireAuthorization();
		return restTemplate.postForObject(buildUrl("user/update"), httpEntity,
				User.class);
	}

	@Override
	public Tag subscribe(int tagId) {
		requireAuthorization();
		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		params.add("id", String.valueOf(tagId));
		return restTemplate.postForObject(buildUrl("tag/add"), params,
				Tag.class);
	}

	@Override
	public Tag unSubscribe(int tagId) {
		requireAuthorization();
		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		params.add("id", String.valueOf(tagId));
		return restTemplate.postForObject(buildUrl("tag/delete"), params,
				Tag.class);
	}

	@Override
	public void sentWeibo(String msg, final String source, String url,
			String title, final String imgPath) {
		requireAuthorization();
		LinkedMultiValueMap<String, Object> mulitiValueMap = new LinkedMultiValueMap<String, Object>();
		if (!TextUtils.isEmpty(imgPath)) {
			File f = new File(imgPath);
			if (f.exists()) {
				// The image goes under the same avatarFile key that updateUserProfile uses, with
				// the same rule of skipping an empty or missing path.
				Resource avatarFile = new FileSystemResource(imgPath);
				mulitiValueMap.add("avatarFile", avatarFile);
			}
		}
		mulitiValueMap.add("message", msg);
		mulitiValueMap.add("to", source);
		// url and title are sent only as a pair: with a url but a null title, neither is added and
		// only message, to and any image go out.
		if (url != null && title != null) {
			mulitiValueMap.add("url", url);
			mulitiValueMap.add("title", title);
		}

		HttpHeaders requestHeaders = new HttpHeaders();
		requestHeaders.setContentType(MediaType.MULTIPART_FORM_DATA);
		ArrayList<Charset> supportedCharsets = new ArrayList<Charset>();
		supportedCharsets.add(Charset.forName("utf-8"));
		supportedCharsets.add(Charset.forName("GBK"));
		requestHeaders.setAcceptCharset(supportedCharsets);
		HttpEntity<MultiValueMap<String, Object>> httpEntity = new HttpEntity<MultiValueMap<String, Object>>(
				mulitiValueMap, requestHeaders);
		// The reply body is read as a String and discarded, since the method returns nothing.
		restTemplate.postForObject(buildUrl("oauth/sendWeibo"), httpEntity,
				String.class);
	}

	@Override
	public UserList getUserFollowers(int userId, long cursor) {
		requireAuthorization();
		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		params.add("userId", String.valueOf(userId));
		params.add("cursor", String.valueOf(cursor));
		// Followers and followings send the same userId and cursor pair; only the path differs.
		return restTemplate.getForObject(buildUrl("user/fans", params),
				UserList.class);
	}

	@Override
	public User getUserProfile(int userId) {
		requireAuthorization();
		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		params.add("id", String.valueOf(userId));
		return restTemplate.getForObject(buildUrl("user/showUserById", params),
				User.class);
	}

	@Override
	public TagSearchList getTagListByKey(String key, long cursor) {
		requireAuthorization();
		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		// A null key becomes the text "null" here, because String.valueOf turns a null argument
		// into that word.
		params.add("key", String.valueOf(key));
		params.add("cursor", String.valueOf(cursor));
		// The URI overload sends the URL as buildUrl encoded it: the String overload would encode
		// it again, and decoding it first would turn an & or + in the key back into syntax.
		return restTemplate.getForObject(buildUrl("tag/search", params), TagSearchList.class);
	}

	@Override
	public UserList getUserFollowings(int userId, long cursor) {
		requireAuthorization();
		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		params.add("userId", String.valueOf(userId));
		params.add("cursor", String.valueOf(cursor));
		return restTemplate.getForObject(buildUrl("user/attentions", params),
				UserList.class);
	}

	@Override
	public UserList getTagFollowings(int tagId, long cursor) {
		requireAuthorization();
		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		// Tag followers are keyed tagId, while the discover listings name their tag parameter
		// tag_id.
		params.add("tagId", String.valueOf(tagId));
		params.add("cursor", String.valueOf(cursor));
		return restTemplate.getForObject(buildUrl("tag/fans", params),
				UserList.class);
	}

	@Override
	public UserBind unBind(String uid, String source) {
		requireAuthorization();
		MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		params.add("uid", uid);
		params.add("source", source);
		return restTemplate.postForObject(buildUrl("oauth/unBind"), params,
				UserBind.class);
	}

	@Override
	public Update qianquRquestUpdate() {
		// This update check requires authorization and asks version/new; yilianRquestUpdate below
		// asks version/getLastVersion with no check.
		requireAuthorization();
		return restTemplate.getForObject(buildUrl("version/new"), Update.class);
	}

	@Override
	public Update yilianRquestUpdate() {
		return restTemplate.getForObject(buildUrl("version/getLastVersion"),
				Update.class);
	}

	/**
	 * 意见反馈
	 */
	@Override
	public void sentFeedback(String content, String email) {
		requireAuthorization();
		final MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();

		// Both fields are posted as given, with no check for empty or null values; the reply body
		// is discarded.
		params.add("content", content);
		params.add("email", email);

		restTemplate.postForObject(buildUrl("feedback/add"), params,
				String.class);
	}

	@Override
	public User syncTag(String tagIds) {
		requireAuthorization();
		final MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		// The tag ids string is passed through unchanged as one value, and the server's reply is
		// parsed as the updated User.
		params.add("tagIds", tagIds);
		return restTemplate.postForObject(buildUrl("tag/sync"), params,
				User.class);
	}

	@Override
	public String stat(String uuid, String type, String channel) {
		requireAuthorization();

		final MultiValueMap<String, String> params = new LinkedMultiValueMap<String, String>();
		params.add("uuid", uuid);
		params.add("type", type);
		// The channel argument is sent under the key name, not channel.
		params.add("name", channel);

		// Returns the raw response body as text, with no conversion to a model.
		return restTemplate.postForObject(buildUrl("feedback/addDownloadRecord"), params,
				String.class);
	}

}
