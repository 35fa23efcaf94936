// Stand-in for the Facebook SDK's sign-in behaviour (not rebuilt here).
package com.facebook.login;

public enum LoginBehavior {
	NATIVE_WITH_FALLBACK
}
