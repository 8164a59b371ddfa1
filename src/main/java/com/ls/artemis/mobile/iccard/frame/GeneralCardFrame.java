/*
 * Concrete frame with card type 0, used when parsing collections; the no-argument constructor sets
 * operation 0 (result).
 */
package com.ls.artemis.mobile.iccard.frame;

/**
 * 通用IC卡数据帧
 */
public class GeneralCardFrame extends AbstractICFrame {

	private static final long serialVersionUID = 9152154928224393452L;
	
	public GeneralCardFrame() {
		super((byte) 0, AbstractICFrame.OPERATE_RESULT);
	}
	
	public GeneralCardFrame(byte operate) {
		super((byte) 0, operate);
	}

}
