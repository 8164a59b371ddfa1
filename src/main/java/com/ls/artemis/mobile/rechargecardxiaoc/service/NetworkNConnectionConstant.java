/*
 * Values that NetworkConnection writes to networkRequireState: 1 for success, -1 for failure.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.service;

public class NetworkNConnectionConstant {
    public static final int NETWORK_STATE_SUCC = 1;
    public static final int NETWORK_STATE_FAILED = -1;
}
