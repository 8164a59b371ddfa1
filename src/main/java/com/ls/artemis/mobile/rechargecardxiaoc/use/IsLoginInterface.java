/*
 * Two callbacks reporting whether a login check found the user logged in.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.use;

public interface IsLoginInterface {
    void onIsLogin();

    void onIsNotLogin();
}
