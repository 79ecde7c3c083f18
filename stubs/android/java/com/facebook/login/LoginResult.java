package com.facebook.login;

/* Stand-in for the Facebook SDK's LoginResult (facebook-login); the app reads nothing from it. */
public class LoginResult {
}
