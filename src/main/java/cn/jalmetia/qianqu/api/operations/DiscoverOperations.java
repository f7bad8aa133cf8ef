package cn.jalmetia.qianqu.api.operations;

import cn.jalmetia.qianqu.api.json.mixins.DiscoverList;
import cn.jalmetia.qianqu.api.json.mixins.MessageList;
import cn.jalmetia.qianqu.api.json.mixins.TimelineList;
import cn.jalmetia.qianqu.models.Discover;
import cn.jalmetia.qianqu.models.Message;
import cn.jalmetia.qianqu.models.TimeLine;

public interface DiscoverOperations {
	DiscoverList getUserAllTagDiscovers(long index, long count);

	DiscoverList getAnnoymousUserAllTagDiscovers(String imei, long index,
			long count);

	Discover getDiscover(int discoverID);

	DiscoverList getUserDiscovers(int tagID, long index);

	DiscoverList getUserTagDiscovers(int tagID, long index, long count);

	DiscoverList getAnnoymousUserTagDiscovers(int tagID, long index, long count);

	DiscoverList getUserDiscovers(long tagID);

	void setToken(String token);

	Discover addFavorite(int discoverId);

	Discover removeFavorite(int discoverID);

	TimelineList getTimelines(long index, long count);

	DiscoverList getUserFavorites(long index);

	MessageList getMsg(long index);

	Message delMsg(int mid);

	TimelineList getSysRecommendListComment(int DiscoverId, long index);
	
	TimelineList getWeiboRecommendListComment(int DiscoverId, long index);
	
	TimeLine recommand(int discoverID, String comment);
	
	TimeLine recommand(String sinaWeiBoId, String content, String token);
	
	Discover addFavorite(String url, String className);
}
