/*
 * Callbacks for loading more user write records: reading, success, empty success, and failure.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.use;

public interface OnReadingUserWriteRecordsCardMoreInterface {
    void onReading();
    void onReadSucc();
    void onReadSuccEmpty();
    void onReadFailed();
}
