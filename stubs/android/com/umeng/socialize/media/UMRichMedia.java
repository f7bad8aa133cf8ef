/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize, sign-in and sharing; served by no
 * registry): a plain stand-in, not a rebuild. See UMSocialService.
 */
package com.umeng.socialize.media;

public class UMRichMedia implements UMediaObject {

	private byte[] data;
	private MediaType type;

	public UMRichMedia(byte[] data, MediaType type) {
		this.data = data;
		this.type = type;
	}
}
