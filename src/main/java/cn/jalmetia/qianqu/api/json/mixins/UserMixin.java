/*
 * Jackson annotations mirroring User's fields. They turn the server's snake_case keys into
 * camelCase names, with user_binds and tags parsed as lists of UserBind and Tag. Unknown keys are
 * ignored.
 */
package cn.jalmetia.qianqu.api.json.mixins;

import cn.jalmetia.qianqu.models.Tag;
import cn.jalmetia.qianqu.models.UserBind;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserMixin {
	@JsonProperty("id")
	int id;
	@JsonProperty("nick")
	String nick;
	@JsonProperty("token")
	String token;
	@JsonProperty("avatar")
	String avatar;
	@JsonProperty("type")
	int type;
	@JsonProperty("description")
	String description;
	/**
	 * verified_reason keeps its snake_case name, matching User's field.
	 */
	@JsonProperty("verified_reason")
	String verified_reason;
	@JsonProperty("followers_count")
	int followersCount;
	@JsonProperty("followings_count")
	int followingsCount;
	@JsonProperty("notices_count")
	int noticesCount;
	@JsonProperty("forward_count")
	int forwardCount;
	@JsonProperty("like_count")
	int likeCount;
	@JsonProperty("favorites_count")
	int favoritesCount;
	@JsonProperty("tags_count")
	int tagsCount;
	/**
	 * The plural key timelines_count goes into the singular timelineCount.
	 */
	@JsonProperty("timelines_count")
	int timelineCount;
	@JsonProperty("followed")
	boolean followed;
	@JsonProperty("user_binds")
	List<UserBind> userBinds;
	@JsonProperty("tags")
	List<Tag> tags;
}
