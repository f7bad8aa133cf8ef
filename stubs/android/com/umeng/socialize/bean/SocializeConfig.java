/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize, sign-in and sharing; served by no
 * registry): a plain stand-in, not a rebuild. See UMSocialService.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.controller.UMSsoHandler;

public class SocializeConfig {

	private UMSsoHandler sinaSsoHandler;

	public void setSinaSsoHandler(UMSsoHandler handler) {
		sinaSsoHandler = handler;
	}

	public UMSsoHandler getSinaSsoHandler() {
		return sinaSsoHandler;
	}

	// Following an official account on sign-in is not kept here.
	public void addFollow(SHARE_MEDIA platform, String uid) {
	}
}
