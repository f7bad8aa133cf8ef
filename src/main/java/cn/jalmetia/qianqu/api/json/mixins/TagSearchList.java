/*
 * Jackson builds this from a server page of tag search results through the @JsonCreator
 * constructor and skips unknown keys. It hands the results and cursor counts on as one
 * CursoredList; getList is ignored when serializing.
 */
package cn.jalmetia.qianqu.api.json.mixins;

import cn.jalmetia.qianqu.models.TagSearch;

import java.util.List;

import org.codehaus.jackson.annotate.JsonCreator;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class TagSearchList {

	private final CursoredList<TagSearch> cursoredList;

	@JsonCreator
	public TagSearchList(@JsonProperty("tags") List<TagSearch> tags, @JsonProperty("total_count") long total_count,
					@JsonProperty("previous_cursor") long previous_cursor, @JsonProperty("next_cursor") long next_cursor, @JsonProperty("update_count") long update_count) {
		// CursoredList takes the cursors before total_count and update_count, an order unlike the
		// JSON parameters.
		cursoredList = new CursoredList<TagSearch>(tags, previous_cursor, next_cursor, total_count, update_count);
	}

	@JsonIgnore
	public CursoredList<TagSearch> getList() {
		return cursoredList;
	}

}
