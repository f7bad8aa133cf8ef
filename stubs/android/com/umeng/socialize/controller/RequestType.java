/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize, sign-in and sharing; served by no
 * registry): a plain stand-in, not a rebuild. See UMSocialService.
 */
package com.umeng.socialize.controller;

public enum RequestType {
	SOCIAL
}
