/*
 * STAND-IN for the Alipay Android SDK's AuthTask (a sign-in service that can't be had here).
 * It is not the real SDK: auth() answers at once as the service does when the user approves
 * the sign-in, with a fresh auth_code and the open id of the signed-in account (the system
 * property "stub.alipay.openId", default below). Only a test's own call to answerCancelled(true)
 * makes it answer as a cancelled sign-in (resultStatus 6001).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.UUID;

public class AuthTask {

    private static boolean cancelled;

    public AuthTask(Activity activity) {
    }

    /** For tests: answer the next sign-ins as cancelled by the user (true) or approved (false). */
    public static void answerCancelled(boolean cancel) {
        cancelled = cancel;
    }

    /**
     * Ignores authInfo and isShowLoading and answers at once; the Alipay SDK's auth sends authInfo
     * and blocks until the user answers.
     */
    public String auth(String authInfo, boolean isShowLoading) {
        if (cancelled) {
            return "resultStatus={6001};memo={用户取消};result={}";
        }
        String openId = System.getProperty("stub.alipay.openId", "20880000000000000001");
        String authCode = UUID.randomUUID().toString().replace("-", "");
        return "resultStatus={9000};memo={处理成功};result={success=true&result_code=200&auth_code="
                + authCode + "&alipay_open_id=" + openId + "}";
    }
}
