/*
 * Stand-in for the maker's sign-in SDK callback (see GleeCore).
 */
package com.dravitia.core;

public interface LoginCallback {
    void onLoginSuccess(String uid, String token);

    void onLoginFail(String reason);

    void onLoginCancel();
}
