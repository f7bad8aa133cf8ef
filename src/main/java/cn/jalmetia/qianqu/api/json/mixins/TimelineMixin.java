/*
 * Jackson annotations mirroring TimeLine's fields; created_at maps to createdAt, and user and
 * discover are parsed as nested User and Discover objects. Unknown keys are ignored.
 */
package cn.jalmetia.qianqu.api.json.mixins;

import cn.jalmetia.qianqu.models.Discover;
import cn.jalmetia.qianqu.models.User;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TimelineMixin {
	@JsonProperty("id")
	int id;
	@JsonProperty("created_at")
	long createdAt;
	@JsonProperty("content")
	String content;
	@JsonProperty("reason")
	int reason;
	@JsonProperty("user")
	User user;
	@JsonProperty("discover")
	Discover discover;
}
