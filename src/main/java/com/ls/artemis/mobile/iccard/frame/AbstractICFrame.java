/*
 * Builds and parses a single IC card operation frame laid out as operation code, zone, 2-byte
 * start address, 3-byte password, 2-byte little-endian data length, then the data. toBytes passes
 * the fields from getFormat to ByteUtils.linkDate in that order, and fromBytes reads the same
 * layout back. setData keeps the length field in step with the data, while fromBytes keeps the
 * length as received. getFormat does not include card type, and fromBytes does not set it, so card
 * type is not carried through the bytes.
 */
package com.ls.artemis.mobile.iccard.frame;

import com.ls.artemis.mobile.iccard.utils.ByteUtils;

import java.util.Arrays;

/**
 * IC卡操作帧
 */
public abstract class AbstractICFrame implements ICCardOperateFrame {

	private static final long serialVersionUID = -5341322804513238968L;

	public static final byte OPERATE_RESULT = 0;

	/**
	 * 复位
	 */
	public static final byte OPERATE_RESET_CARD = 1;

	/**
	 * 释放IC卡
	 */
	public static final byte OPERATE_RELEASE_CARD = 2;
	
	/**
	 * 卡类型
	 */
	private byte cardType;

	/**
	 * 操作类型
	 */
	private byte operate;

	/**
	 * 卡分区
	 */
	private byte zone;

	// 数据区-------------------------------------
	/**
	 * 数据区首地址
	 */
	private byte[] address = new byte[2];

	/**
	 * 数据区密码 3字节
	 */
	private byte[] verifyPassword = new byte[3];

	/**
	 * 数据长度
	 */
	private byte[] dateLength = new byte[0];

	/**
	 * 数据
	 */
	private byte[] data = new byte[0];

	
	
	public AbstractICFrame(byte cardType , byte operate) {
		this.cardType = cardType;
		this.operate = operate;
	}
	
	@Override
	public byte getCardType() {
		return cardType;
	}
	
	protected void setCardType(byte cardType) {
		this.cardType = cardType;
	}

	public byte getOperate() {
		return operate;
	}

	protected void setOperate(byte operate) {
		this.operate = operate;
	}

	public byte getZone() {
		return zone;
	}

	public void setZone(byte zone) {
		this.zone = zone;
	}

	public byte[] getAddress() {
		return address;
	}

	public void setAddress(byte[] zoneAddress) {
		this.address = zoneAddress;
	}

	public byte[] getVerifyPassword() {
		return verifyPassword;
	}

	public void setVerifyPassword(byte[] verifyPassword) {
		this.verifyPassword = verifyPassword;
	}

	public byte[] getDateLength() {
		return dateLength;
	}

	public void setDateLength(byte[] dateLength) {
		this.dateLength = dateLength;
	}

	public byte[] getData() {
		return data;
	}
	
	public void setData(byte[] data) {
		setData(data, true);
	}

	protected void setData(byte[] data, boolean mathLength) {
		this.data = data;
		if (mathLength) {
			// Length is stored low byte first, so 300 data bytes give toLH {0x2C, 0x01}.
			setDateLength(ByteUtils.toLH(data.length));
		}
	}

	public byte[] toBytes() {
		return ByteUtils.linkDate(this.getFormat());
	}
	
	/**
	 * Fixed layout: byte 0 is the operation, 1 the zone, 2–3 the address, 4–6 the password, 7–8
	 * the length, and the data runs from 9 to the end. The end indices 4, 7 and 9 line up only
	 * because offset starts at 0.
	 */
	public void fromBytes(byte[] date) {
		int offset = 0;
		this.setOperate(date[offset]);
		offset++;
		this.setZone(date[offset]);
		offset++;
		this.setAddress(Arrays.copyOfRange(date, offset ,4));
		offset +=2;
		this.setVerifyPassword(Arrays.copyOfRange(date, offset ,7));
		offset +=3;
		this.setDateLength(Arrays.copyOfRange(date, offset ,9));
		offset +=2;
		// Passing false keeps the length bytes read from the input instead of recomputing them
		// from the data slice.
		this.setData(Arrays.copyOfRange(date, offset ,date.length),false);
	}
	
	/**
	 * 格式化对象
	 * @return
	 */
	protected byte[][] getFormat() {
		// This order defines the byte layout and must match fromBytes; a 4-byte payload yields
		// 1+1+2+3+2+4 = 13 bytes.
		byte[][] format = { 
				new byte[] { this.getOperate() },
				new byte[] { this.getZone() }, 
				this.getAddress(),
				this.getVerifyPassword(), 
				this.getDateLength(), 
				this.getData()
		};
		return format;
	}
}
