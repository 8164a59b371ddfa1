/*
 * Creates actions for a card type and converts them to and from JSON through the action's own
 * toJson and fromJson.
 */
package com.ls.artemis.mobile.iccard.action;

/**
 * IC卡操作辅助工具
 */
public class ICCardActionUtils {

	/**
	 * 创建操作动作
	 * 
	 * @param cardType
	 *            卡类型
	 */
	public static ICCardAction createAction(int cardType) throws Exception {
		ICCardAction action = null;
		// Every cardType falls into the same branch, so each call returns a new
		// GeneralICCardAction carrying the given type.
		switch (cardType) {
		case 0x00:
		default:
			action = new GeneralICCardAction(cardType);
			break;
		}
		return action;
	}

	/**
	 * 将操作动作写入到JSON文本文中
	 * 
	 * @param action
	 *            操作动作
	 */
	public static String toJson(ICCardAction action) {
		return action.toJson();
	}

	/**
	 * 从JSON文本中读取操作动作
	 * 
	 * @param json
	 *            JSON文本
	 */
	public static ICCardAction fromJson(String json, int cardType)
			throws Exception {
		// The cardType argument is only a starting value; a "cardType" property in the JSON
		// overwrites it.
		ICCardAction action = createAction(cardType);
		if (action != null) {
			action.fromJson(json);
		}
		return action;
	}

}
