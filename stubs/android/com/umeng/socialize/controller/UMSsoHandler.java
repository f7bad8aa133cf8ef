/*
 * Stand-in for the Umeng social SDK (com.umeng.socialize, sign-in and sharing; served by no
 * registry): a plain stand-in, not a rebuild. See UMSocialService.
 */
package com.umeng.socialize.controller;

import android.content.Intent;

public class UMSsoHandler {

	// Sign-in here never leaves the app, so no result comes back to handle.
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
