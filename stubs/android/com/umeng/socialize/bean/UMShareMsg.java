/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize, sign-in and sharing; served by no
 * registry): a plain stand-in, not a rebuild. See UMSocialService.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.media.UMediaObject;

public class UMShareMsg {

	public String text;
	private UMediaObject media;

	public void setMediaData(UMediaObject media) {
		this.media = media;
	}
}
