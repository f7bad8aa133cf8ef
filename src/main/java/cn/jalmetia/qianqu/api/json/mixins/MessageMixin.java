/*
 * Jackson annotations mirroring Message's fields; created_at lands in createdAt, and unknown keys
 * are skipped instead of failing the parse.
 */
package cn.jalmetia.qianqu.api.json.mixins;

import cn.jalmetia.qianqu.models.User;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageMixin {
	@JsonProperty("id")
	int id;
	@JsonProperty("content")
	String content;
	@JsonProperty("created_at")
	long createdAt;
	@JsonProperty("user")
	User user;
}
