/*
 * Callbacks for a device update download: directory failure, start, progress, completion with the
 * file path, and result dialogs.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.use;

public interface OnDeviceUpdateListener {
    void onMkDirFailed();

    void onEnableUpdateBtn();

    void onDownloadFinished(String filePath);

    void onChangeProgressBar(int progress);

    void onResetProgressBar();

    void onStartDownload();

    void showErrorDialog();

    void showSuccDialog();
}
