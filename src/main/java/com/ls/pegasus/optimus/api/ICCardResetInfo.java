/*
 * Holds the raw bytes returned by an IC card reset and a separate card type byte; neither is
 * derived from the other here, so callers set both.
 */
package com.ls.pegasus.optimus.api;

/**
 * IC卡复位信息: 复位返回的数据(首字节为卡类型)与具体的卡类型
 */
public class ICCardResetInfo {

	private byte[] data;

	private byte cardType;

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public byte getCardType() {
		return cardType;
	}

	public void setCardType(byte cardType) {
		this.cardType = cardType;
	}
}
