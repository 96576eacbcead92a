/*
 * Stand-in for the Facebook SDK (a sign-in service): a successful login.
 */
package com.facebook.login;

/**
 * It is empty, unlike the SDK's LoginResult, which carries the access token.
 */
public class LoginResult {
}
