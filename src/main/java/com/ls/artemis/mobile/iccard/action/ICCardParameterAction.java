package com.ls.artemis.mobile.iccard.action;

import java.io.Serializable;

public interface ICCardParameterAction extends Serializable {
	
	/**
	 * Parameter keys. These are the names written inside the "parameters" object.
	 */
	public final static String PAEAMETER_CARD_NO = "cardNo";
	
	public final static String PAEAMETER_CARD_VALUE = "cardValue";

	/**
	 * 取得参数
	 * 
	 * @param key
	 *            参数名称
	 */
	String getParameter(String key);

	/**
	 * 设置参数
	 * 
	 * @param key
	 *            参数名称
	 * @param parameter
	 *            参数
	 */
	void setParameter(String key, String parameter);

}
