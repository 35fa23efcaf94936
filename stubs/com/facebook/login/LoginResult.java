// Stand-in for the Facebook SDK's sign-in result (not rebuilt here); its token is the current one.
package com.facebook.login;

public class LoginResult {
}
