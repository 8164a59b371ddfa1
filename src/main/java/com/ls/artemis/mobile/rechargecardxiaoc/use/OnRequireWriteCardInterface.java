/*
 * Callbacks for writing a card: writing, success, failure with a message, and disconnect.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.use;

public interface OnRequireWriteCardInterface {
    void onWriting();

    void onWritingSucc();

    void onWritingFailed(String message);

    void onBleDisconnected();
}
