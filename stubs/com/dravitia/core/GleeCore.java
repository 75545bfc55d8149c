/*
 * Stand-in for the maker's sign-in, billing and Facebook-events SDK, which can't be had here.
 * Sign-in: with no account set, a login answers onLoginFail; only a test's own call to setAccount
 * sets one, and a login then answers onLoginSuccess with it; clearing a login record drops it.
 * Billing answers unpaid (requestPay never calls back) unless a test's own call to setPurchase has
 * set a purchase id, which onPaySuccess then gets. Events, logins and pay requests are logged
 * under the tag "GleeCore".
 */
package com.dravitia.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class GleeCore {
    public static final String TAG = "GleeCore";
    private static GleeCore mInstance;
    private LoginCallback mLoginCallback;
    private String mUid;
    private String mToken;
    private String mPurchaseId;

    public static GleeCore getInstance() {
        if (mInstance == null) {
            mInstance = new GleeCore();
        }
        return mInstance;
    }

    public void init(Activity activity, LoginCallback callback) {
        mLoginCallback = callback;
    }

    /** For tests only. */
    public void setAccount(String uid, String token) {
        mUid = uid;
        mToken = token;
    }

    /** For tests only. */
    public void setPurchase(String reqId) {
        mPurchaseId = reqId;
    }

    public void onGoogleLoginBtnClick(Activity activity) {
        login("google");
    }

    public void onFacebookLoginBtnClick() {
        login("facebook");
    }

    private void login(String media) {
        Log.d(TAG, "login " + media);
        if (mUid == null) {
            mLoginCallback.onLoginFail("no account");
        } else {
            mLoginCallback.onLoginSuccess(mUid, mToken);
        }
    }

    public void clearGoogleLoginRecord() {
        setAccount(null, null);
    }

    public void clearFacebookLoginRecord() {
        setAccount(null, null);
    }

    public void requestPay(String productId, PayCallback callback) {
        Log.d(TAG, "requestPay " + productId);
        if (mPurchaseId != null) {
            callback.onPaySuccess(mPurchaseId);
        }
    }

    public void fbLoggerEvent(String name) {
        Log.d(TAG, "event " + name);
    }

    public void fbLoggerEvent(String name, Bundle params) {
        Log.d(TAG, "event " + name + " " + params);
    }

    public void fbLoggerPurchase(float price, String currency) {
        Log.d(TAG, "purchase " + price + " " + currency);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
