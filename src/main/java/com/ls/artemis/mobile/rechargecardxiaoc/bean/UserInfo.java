/*
 * Empty bean that NetworkConnection.getUserInfo declares as its output type.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.bean;

public class UserInfo {
}
