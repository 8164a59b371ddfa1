/*
 * Callbacks for reading preload info: in progress, success, and failure.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.use;

public interface OnReadPreloadInfoInterface {
    void onReading();
    void onReadSucc();
    void onReadFailed();
}
