package cn.jalmetia.qianqu.api.operations;

import cn.jalmetia.qianqu.api.json.mixins.DiscoverList;
import cn.jalmetia.qianqu.api.json.mixins.MessageList;
import cn.jalmetia.qianqu.api.json.mixins.TimelineList;
import cn.jalmetia.qianqu.models.Discover;
import cn.jalmetia.qianqu.models.Message;
import cn.jalmetia.qianqu.models.TimeLine;

/**
 * Contract for discover-related calls. Paged lists take cursors and return wrappers that carry
 * CursoredList paging data. Other calls fetch a single discover, manage favorites and messages,
 * and post recommendations. setToken supplies the credential the calls use.
 */
public interface DiscoverOperations {
	/**
	 * The cursor and previousCursor pair matches the next and previous cursors that CursoredList
	 * carries.
	 */
	DiscoverList getUserAllTagDiscovers(long cursor, long previousCursor);

	DiscoverList getAnnoymousUserAllTagDiscovers(String tagIds, long cursor,
			long previousCursor);

	Discover getDiscover(int id);

	DiscoverList getUserDiscovers(int userId, long cursor);

	DiscoverList getUserTagDiscovers(int tagId, long cursor, long previousCursor);

	DiscoverList getAnnoymousUserTagDiscovers(int tagId, long cursor, long previousCursor);

	DiscoverList getUserDiscovers(long cursor);

	void setToken(String token);

	Discover addFavorite(int id);

	Discover removeFavorite(int id);

	TimelineList getTimelines(long cursor, long previousCursor);

	DiscoverList getUserFavorites(long cursor);

	MessageList getMsg(long cursor);

	Message delMsg(int id);

	TimelineList getSysRecommendListComment(int discoverId, long cursor);
	
	TimelineList getWeiboRecommendListComment(int discoverId, long cursor);
	
	/**
	 * Two overloads: one recommends an existing discover by its id, the other a new page given by
	 * title and URL.
	 */
	TimeLine recommand(int discoverId, String content);
	
	TimeLine recommand(String title, String url, String content);
	
	/**
	 * Favorites a page given by title and URL, where addFavorite(int) takes an existing discover
	 * id.
	 */
	Discover addFavorite(String title, String url);
}
