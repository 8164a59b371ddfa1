/*
 * Callbacks for reading order info: in progress, success, empty success, and failure.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.use;

public interface OnGetCustomOrderInfoInterface {
    void onReadingInfo();
    void onReadSucc();
    void onReadSuccEmpty();
    void onReadFailed();
}
