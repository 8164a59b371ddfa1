/*
 * Callbacks for reading the card number, including a failure message and a disconnect notice.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.use;

/**
 * Description: 读取用户卡数据
 */
public interface OnReadUserInfoInterface {
    void onReadingCardNumber();

    void onReadCardSucc();

    void onReadCardFailed(String message);

    void onBleDisconnected();
}
