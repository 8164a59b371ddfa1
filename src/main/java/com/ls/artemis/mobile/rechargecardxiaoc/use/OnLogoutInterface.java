/*
 * Callbacks for logging out: started, failed, and succeeded.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.use;

/**
 * Description: 用户退出登录
 */
public interface OnLogoutInterface {
    void onLogout();

    void onLogoutFail();

    void onLogoutSucc();
}
