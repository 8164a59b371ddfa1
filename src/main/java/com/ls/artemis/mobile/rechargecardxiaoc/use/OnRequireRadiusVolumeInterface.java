/*
 * Callbacks for reading volume, including a failure message and a disconnect notice.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.use;

public interface OnRequireRadiusVolumeInterface {
    void OnReadingVolume();

    void OnReadSucc();

    void onReadFailed(String message);

    void onBleDisconnected();
}
