// Stand-in for the Facebook SDK's callback manager (not rebuilt here): the sign-in screen's
// result goes to the registered callback.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {

	public static final int LOGIN_REQUEST_CODE = 64206;

	private FacebookCallback<LoginResult> callback;

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}

	public void setLoginCallback(FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != LOGIN_REQUEST_CODE || callback == null) {
			return false;
		}
		// This stub takes the token from a plain access_token extra, which the real Facebook SDK's
		// sign-in result does not use.
		String token = data == null ? null : data.getStringExtra("access_token");
		if (resultCode == Activity.RESULT_OK && token != null) {
			AccessToken.setCurrentAccessToken(new AccessToken(token));
			callback.onSuccess(new LoginResult());
		} else if (resultCode == Activity.RESULT_CANCELED) {
			callback.onCancel();
		} else {
			callback.onError(new FacebookException("Sign-in failed: " + resultCode));
		}
		return true;
	}
}
