/*
 * Plain holder that ties a card's physical number and serial value to the card operation to
 * perform on it; the accessors do no checks or conversions.
 */
package com.ls.artemis.mobile.iccard.object;

import com.ls.artemis.mobile.iccard.action.ICCardAction;

/**
 * IC卡对象
 */
public class ICCardInfo {

	/**
	 * 物理卡号
	 */
	private String cardNo;

	/**
	 * 卡序列号
	 */
	private String cardValue;

	/**
	 * 卡操作
	 */
	private ICCardAction action;

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public String getCardValue() {
		return cardValue;
	}

	public void setCardValue(String cardValue) {
		this.cardValue = cardValue;
	}

	public ICCardAction getAction() {
		return action;
	}

	public void setAction(ICCardAction action) {
		this.action = action;
	}

}
