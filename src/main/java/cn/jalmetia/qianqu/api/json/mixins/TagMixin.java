/*
 * Jackson annotations mirroring Tag's fields; the JSON key id maps to tagId, and unknown keys are
 * ignored.
 */
package cn.jalmetia.qianqu.api.json.mixins;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TagMixin {
	@JsonProperty("id")
	int tagId;
	@JsonProperty("name")
	String name;
	@JsonProperty("recommand")
	boolean recommand;
	@JsonProperty("subscribe")
	boolean subscribe;
}
