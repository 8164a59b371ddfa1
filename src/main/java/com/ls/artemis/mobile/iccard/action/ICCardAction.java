/*
 * Declares what an IC card action exposes: numeric action and operation codes, a card type with no
 * setter, raw frame bytes, a frame collection, string parameters from ICCardParameterAction, and a
 * JSON round trip through toJson and fromJson.
 */
package com.ls.artemis.mobile.iccard.action;

import com.ls.artemis.mobile.iccard.frame.ICCardFrameCollection;

/**
 * IC卡执行动作
 */
public interface ICCardAction extends ICCardParameterAction {

	/**
	 * Action codes go through setAction and appear in JSON as decimal numbers; ACTION_READ_CARD_NO
	 * (0x0b) is written as 11.
	 */
	public final static int ACTION_NONE = 0x00;

	public final static int ACTION_ENCRYPT_DATE = 0x01;

	public final static int ACTION_DECRYPT_DATE = 0x02;

	public final static int ACTION_CHECK_CARD_NO = 0x0a;

	public final static int ACTION_READ_CARD_NO = 0x0b;

	public final static int ACTION_READ_CARD_VALUE = 0x0c;

	public final static int ACTION_WRITE_CARD_VALUE = 0x0d;

	/**
	 * Operation codes are carried the same way; OPERATION_COMPLETE (0xff) is written as 255.
	 */
	public final static int OPERATION_NONE = 0x00;

	public final static int OPERATION_COMPLETE = 0xff;

	/**
	 * 取得卡类型 <br />
	 * 不能任意更改
	 */
	int getCardType();

	int getAction();

	void setAction(int action);

	int getOperation();

	void setOperation(int operation);

	/**
	 * 取得命令数据
	 */
	public byte[] getFrameDate();

	/**
	 * 设置命令数据
	 * 
	 * @param frameDate 命令数据
	 */
	void setFrameDate(byte[] frameDate);

	/**
	 * 取得命令集合
	 */
	ICCardFrameCollection getFrames();

	/**
	 * 设置命令集合
	 * 
	 * @param frames 命令集合
	 */
	void setFrames(ICCardFrameCollection frames);

	/**
	 * 获取JSON文本，可以用于网络或者其他业务之间的传递
	 */
	String toJson();

	/**
	 * 从JSON文本中读取命令集
	 * 
	 * @param json JSON文本
	 */
	void fromJson(String json);

}
