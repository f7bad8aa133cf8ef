/*
 * Jackson mixin for Discover, applied through QianquModule. Its fields give the JSON key for each
 * Discover field of the same name, and unknown keys are skipped. The keys mix snake_case and
 * camelCase, for example "like_count" next to "messageInfos", and each must match the server's key
 * exactly.
 */
package cn.jalmetia.qianqu.api.json.mixins;

import cn.jalmetia.qianqu.models.Tag;
import cn.jalmetia.qianqu.models.TimeLine;

import java.util.List;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DiscoverMixin {
	@JsonProperty("id")
	int id;
	@JsonProperty("title")
	String title;
	@JsonProperty("created_at")
	long createdAt;
	@JsonProperty("url")
	String url;
	@JsonProperty("summary")
	String summary;
	@JsonProperty("thumbnail")
	String thumbnail;
	@JsonProperty("like_count")
	int likeCount;
	@JsonProperty("forward_count")
	int forwardCount;
	@JsonProperty("view_count")
	int viewCount;
	@JsonProperty("source")
	String source;
	@JsonProperty("status")
	int status;
	/**
	 * The key string is what matches the JSON, so renaming the field does not change the key.
	 */
	@JsonProperty("recommanded")
	Boolean recommanded;
	@JsonProperty("content")
	String content;
	@JsonProperty("share_count")
	int shareCount;
	@JsonProperty("tags")
	List<Tag> tags;
	/**
	 * The "messageInfos" array fills the timelines list, and the single "message_info" object
	 * fills timeline.
	 */
	@JsonProperty("messageInfos")
	List<TimeLine> timelines;
	@JsonProperty("message_info")
	TimeLine timeline;
	@JsonProperty("liked")
	Boolean liked;
	@JsonProperty("weiboCommentCounts")
	Integer weiboCommentCounts;
	@JsonProperty("weiboShareCounts")
	Integer weiboShareCounts;
}
