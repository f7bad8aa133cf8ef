/*
 * Jackson annotations mirroring TagSearch's fields, one per key of a search result; unknown keys
 * are ignored.
 */
package cn.jalmetia.qianqu.api.json.mixins;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TagSearchMixin {
	@JsonProperty("id")
	int id;
	@JsonProperty("name")
	String name;
	@JsonProperty("description")
	String description;
	@JsonProperty("subscribe")
	boolean subscribe;
}
