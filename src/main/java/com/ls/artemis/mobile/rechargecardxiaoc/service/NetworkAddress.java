/*
 * Loads server connection settings from Android string resources into static fields that
 * NetworkConnection reads when it is built. Constructing an instance with CLIENT_TYPE 0 runs
 * beta() and 1 runs test(); any other value leaves every field as it was. CONTEXT must be assigned
 * before construction with 0 or 1, or the getResources call throws NullPointerException.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.service;

import android.content.Context;

import com.ls.artemis.mobile.rechargecardxiaoc.R;

public class NetworkAddress {
    /**
     * Must be set before either loader runs, because both read every value through its resources.
     */
    public static Context CONTEXT;
    public static String SERV_IP_HOST;
    public static String SERV_PORT;
    public static String SERV_NAME_COMMON;
    public static String SERV_NAME_CUSTOM;
    public static String SERV_NAME_ICCARD;
    public static String SERV_LOGINS;

    /**
     * The constructor only chooses and runs a loader, and the values land in static fields. The
     * most recent instance built with 0 or 1 therefore decides the host, port and service names
     * for every NetworkConnection built afterwards with the one-argument constructor.
     */
    public NetworkAddress(int CLIENT_TYPE) {
        switch (CLIENT_TYPE) {
            case 0:
                beta();
                break;
            case 1:
                test();
                break;
            default:
                break;
        }
    }

    public void test() {
        SERV_IP_HOST = CONTEXT.getResources().getString(R.string.test_ip);
        SERV_PORT = CONTEXT.getResources().getString(R.string.test_port);
        SERV_NAME_CUSTOM = CONTEXT.getResources().getString(R.string.test_customService);
        SERV_NAME_ICCARD = CONTEXT.getResources().getString(R.string.test_icCardService);
        SERV_LOGINS = CONTEXT.getResources().getString(R.string.test_login_serv);
        SERV_NAME_COMMON = CONTEXT.getResources().getString(R.string.test_commonService);
    }

    public void beta() {
        SERV_PORT = CONTEXT.getResources().getString(R.string.beta_port);
        SERV_IP_HOST = CONTEXT.getResources().getString(R.string.beta_ip);
        SERV_NAME_CUSTOM = CONTEXT.getResources().getString(R.string.beta_customService);
        SERV_NAME_ICCARD = CONTEXT.getResources().getString(R.string.beta_icCardService);
        SERV_LOGINS = CONTEXT.getResources().getString(R.string.beta_login_serv);
        SERV_NAME_COMMON = CONTEXT.getResources().getString(R.string.beta_commonService);
    }

}
