// Stand-in for the Facebook SDK's login result.
package com.facebook.login;

/**
 * Carries no access token, unlike the SDK's result.
 */
public class LoginResult {
}
