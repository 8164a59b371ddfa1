/*
 * Declares the server operations the client needs: record queries, user lookup, login, logout and
 * session checks, app and device update checks, and lookups by city and association mark.
 * NetworkConnection implements it, and its calling methods return null or false when a remote call
 * fails.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.use;

import com.ls.artemis.mobile.rechargecardxiaoc.bean.Record;
import com.ls.artemis.mobile.rechargecardxiaoc.bean.UserInfo;

import java.io.OutputStream;

/**
 * 与服务器交互提供的接口
 */
public interface ICCardInfoInterface {


    Record[] queryPrelodRecord(String institutionNum, String cardNumber);

    UserInfo getUserInfo(String openId);

    String login(String authCode,String merchantId);

    Record[] queryCustomerWriteCardRecord(String institutionNum, String cardNumber, String flag);

    Record[] queryUserWriteCardRecords(String institutionNum, String openId, String flag);

    boolean logout(String userId);

    boolean isLogin(String userId);

    String queryUpdateVersion(String proVersion);

    OutputStream queryDownloadDeviceVersion(String softType);

    String queryUpdateDeviceVersion(String proVersion);

    String[] getInstitution(String cityNum);

    String getCardNumber(String associationMark);
}
