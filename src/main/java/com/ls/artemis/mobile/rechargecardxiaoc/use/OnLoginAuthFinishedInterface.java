/*
 * Callbacks for the login flow, which report the authorization outcome separately from server
 * login progress and failure.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.use;

public interface OnLoginAuthFinishedInterface {
    void onLoginAuthSuccess();

    void onLoginAuthFailed();

    void onLoginServerProgress();

    void onLoginServerFailed();
}
