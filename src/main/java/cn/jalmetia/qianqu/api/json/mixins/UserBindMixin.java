/*
 * Jackson mixin for UserBind. It maps the "uuid" key into uid, "oauth_token_secret" into
 * accessTokenSecret, and the other keys to fields of matching names.
 */
package cn.jalmetia.qianqu.api.json.mixins;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserBindMixin {
	@JsonProperty("access_token")
	String accessToken;
	@JsonProperty("token")
	String token;
	@JsonProperty("oauth_token_secret")
	String accessTokenSecret;
	@JsonProperty("uuid")
	String uid;
	@JsonProperty("source")
	String source;
}
