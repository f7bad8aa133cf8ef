/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize, sign-in and sharing; served by no
 * registry): a plain stand-in, not a rebuild. See UMSocialService.
 */
package com.umeng.socialize.bean;

/** A friend of the signed-in Weibo account. */
public class UMFriend {

	private String name;

	public UMFriend(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
