/*
 * Main view callbacks for the start of a refresh and for user order info arriving, arriving empty,
 * or failing.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.use;

public interface OnMainViewChangeInterface {
    public void onStartRefresh();

    public void onUserOrderInfoGetSucc();

    public void onUserOrderInfoGetSuccEmpty();

    public void onUserOrderInfoGetFailed();
}
