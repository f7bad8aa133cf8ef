package cn.jalmetia.qianqu.api.operations;

import cn.jalmetia.qianqu.api.json.mixins.TagSearchList;
import cn.jalmetia.qianqu.api.json.mixins.UserList;
import cn.jalmetia.qianqu.models.Tag;
import cn.jalmetia.qianqu.models.Update;
import cn.jalmetia.qianqu.models.User;
import cn.jalmetia.qianqu.models.UserBind;

/**
 * Contract for account and social calls. These cover login and binding with third-party OAuth
 * credentials, follower and following lists paged by cursor, profiles and profile edits, tag
 * subscription and search, feedback, posting to a weibo, statistics, and update checks.
 */
public interface UserOperations {
	void setToken(String accessToken);

	/**
	 * Tag ids are passed as one string, not as a list.
	 */
	User login(String source, String oauth_token,
			String oauth_token_secret, String uid, String openId, String tagIds);

	UserBind bind(String source, String oauth_token,
			String oauth_token_secret, String uid, String openId);

	UserList getTagFollowings(int tagId, long cursor);

	UserList getUserFollowers(int userId, long cursor);

	UserList getUserFollowings(int userId, long cursor);

	User getUserProfile(int userId);

	/**
	 * The no-argument form takes no user id, unlike getUserProfile(int).
	 */
	User getUserProfile();

	void sentFeedback(String content, String email);
	
	String stat(String uuid, String type, String channel);

	User updateUserProfile(String nickName, String desc, String avatarName);
	/**
	 * Takes the same uid and source values that bind receives.
	 */
	UserBind unBind(String uid, String source);
	User syncTag(String tagIds);
	User relation(String userId);
	User unRelation(String userId);
	Tag subscribe(int tagId);
	Tag unSubscribe(int tagId);
	/**
	 * Searches tags by key, one page per cursor.
	 */
	TagSearchList getTagListByKey(String key, long cursor);
	void sentWeibo(String msg, String source, String url, String title, String imgPath);
	Update qianquRquestUpdate();
	Update yilianRquestUpdate();
}
