/*
 * Callbacks for the app update flow: version check, failures, download start, progress reported as
 * size and current progress, and completion.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.use;

public interface UpdateVersionInterface {
    public void onLastestVersion();

    void onCheckVersion();

    void onMkDirFailed();

    void onRequestFailed();

    public void onAppDownloadFailed();

    public void onAppDownloadFinished();

    void onStartUpdate();

    public void onAppDownloadChange(int size, int currentProgress);
}
