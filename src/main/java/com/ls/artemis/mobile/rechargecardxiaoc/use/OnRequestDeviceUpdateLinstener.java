/*
 * Callbacks for a device version check: checking, request failure, directory failure, already
 * latest, and update needed.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.use;

public interface OnRequestDeviceUpdateLinstener {
    public void onCheckDeviceVersion();

    public void onRequestFailed();

    public void onMkDirFailed();

    public void onLastestVersion();

    public void onUpdateDevice();
}
