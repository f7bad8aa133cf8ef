package cn.jalmetia.qianqu.api.operations;

import cn.jalmetia.qianqu.api.json.mixins.TagSearchList;
import cn.jalmetia.qianqu.api.json.mixins.UserList;
import cn.jalmetia.qianqu.models.Tag;
import cn.jalmetia.qianqu.models.Update;
import cn.jalmetia.qianqu.models.User;
import cn.jalmetia.qianqu.models.UserBind;

public interface UserOperations {
	void setToken(String accessToken);

	User login(String sinaWeiBoId, String nickname, String gender,
			String timeZone, String sinaWeiBoSecret, String image);

	UserBind bind(String sinaWeiBoToken, String sinaWeiBoTokenSecret,
			String sinaWeiBoId, String nickname, String name);

	UserList getTagFollowings(int tagId, long index);

	UserList getUserFollowers(int userId, long index);

	UserList getUserFollowings(int userId, long index);

	User getUserProfile(int userId);

	User getUserProfile();

	void sentFeedback(String content, String wxs5);
	
	String stat(String wxs6, String macAddress, String imei);

	User updateUserProfile(String nickname, String gender, String image);
	UserBind unBind(String source, String uid);
	User syncTag(String sid);
	User relation(String sinaWeiBoId);
	User unRelation(String sinaWeiBoId);
	Tag subscribe(int tagId);
	Tag unSubscribe(int tagId);
	TagSearchList getTagListByKey(String key, long count);
	void sentWeibo(String token, String source, String content, String ip, String image);
	Update qianquRquestUpdate();
	Update yilianRquestUpdate();
}
