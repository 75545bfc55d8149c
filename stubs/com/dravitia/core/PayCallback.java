/*
 * Stand-in for the maker's billing SDK callback (see GleeCore).
 */
package com.dravitia.core;

public interface PayCallback {
    void onPaySuccess(String reqId);
}
