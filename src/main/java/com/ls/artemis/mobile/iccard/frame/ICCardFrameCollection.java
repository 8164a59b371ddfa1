/*
 * Groups operation frames for one card type and packs them into one message: a card type byte and
 * a frame count byte, then a 2-byte little-endian length and that frame's own bytes for each
 * frame. fromBytes walks the same layout, rebuilds each entry as a GeneralCardFrame and appends it
 * to the existing list, so call clear first if old frames should not remain. Address lookups
 * compare array contents through ByteUtils.comparison, not array identity.
 */
package com.ls.artemis.mobile.iccard.frame;

import com.ls.artemis.mobile.iccard.utils.ByteUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * IC卡帧数据帧集合
 */
public class ICCardFrameCollection implements ICCardFrame {

	private static final long serialVersionUID = -4310695437836822179L;

	private ArrayList<ICCardOperateFrame> list = new ArrayList<ICCardOperateFrame>();
	
	/**
	 * 卡类型
	 */
	private byte cardType;
	
	public ICCardFrameCollection() {
		
	}
	
	public ICCardFrameCollection(byte cardType) {
		this.cardType = cardType;
	}
	
	@Override
	public byte getCardType() {
		return cardType;
	}
	
	protected void setCardType(byte cardType) {
		this.cardType = cardType;
	}

	/**
	 * 添加帧
	 * 
	 * @param frame
	 */
	public void addFrame(ICCardOperateFrame frame) {
		list.add(frame);
	}

	/**
	 * 通过序列号获取数据帧
	 * 
	 * @param index
	 * @return
	 */
	public ICCardOperateFrame getFrame(int index) {
		// Returns null instead of throwing when index is at or past the end of the list.
		return list.size() >= index + 1 ? list.get(index) : null;
	}

	/**
	 * 通过首地址获取数据帧
	 * 
	 * @param address
	 * @return
	 */
	public ICCardOperateFrame getFrame(byte[] address) {
		for (int i = 0; i < list.size(); i++) {
			// The first frame with a matching address is returned.
			if (ByteUtils.comparison(list.get(i).getAddress(), address)) {
				return list.get(i);
			}
		}
		return null;
	}
	
	/**
	 * 为指定帧设置数据内容
	 * @param address
	 * @param data
	 */
	public void setFrameDate(byte[] address, byte[] data) {
		// Unlike the lookups, every frame with a matching address is updated, and setData
		// recomputes each one's length field.
		for (int i = 0; i < list.size(); i++) {
			if (ByteUtils.comparison(list.get(i).getAddress(), address)) {
				list.get(i).setData(data);
			}
		}
	}
	
	/**
	 * 获取指定帧数据内容
	 * @param address
	 * @return
	 */
	public byte[] getFrameDate(byte[] address) {
		for (int i = 0; i < list.size(); i++) {
			if (ByteUtils.comparison(list.get(i).getAddress(), address)) {
				return list.get(i).getData();
			}
		}
		return null;
	}

	public int size() {
		return list.size();
	}

	/**
	 * 清空 帧数据
	 */
	public void clear() {
		list.clear();
	}

	public byte[] toBytes() {
		return ByteUtils.linkDate(this.getFormat());
	}
	
	public void fromBytes(byte[] date) {
		int offset = 0;
		this.setCardType(date[offset]);
		offset++;
		// The count is read as a signed byte, so counts from 0 to 127 read back as written.
		int frameSize = date[offset];
		offset++;
		for (int i = 0 ; i< frameSize ; i ++) {
			byte[] frameLength = Arrays.copyOfRange(date, offset ,offset + 2);
			int length = ByteUtils.formLH(frameLength);
			offset +=2;
			// Example: length bytes {0x0D, 0x00} give 13, so the next 13 bytes form one frame and
			// the next length field starts right after them.
			byte[] frameDate = Arrays.copyOfRange(date, offset ,offset + length);
			offset +=length;
			GeneralCardFrame frame = new GeneralCardFrame();
			frame.fromBytes(frameDate);
			list.add(frame);
		}
	}
	
	/**
	 * 格式化对象
	 * @return
	 */
	protected byte[][] getFormat() {
		// Two slots per frame plus two header slots; one frame with a 4-byte payload serializes to
		// 1+1+2+13 = 17 bytes.
		byte[][] format = new byte[this.list.size() * 2 + 2][];
		int offset = 0;
		format[offset] = new byte[]{this.cardType};
		offset++;
		format[offset] = new byte[]{(byte)this.list.size()};
		offset++;
		for(int i = 0 ; i < list.size() ; i++) {
			byte[] frameDate = list.get(i).toBytes();
			format[offset] = ByteUtils.toLH(frameDate.length);
			format[offset+1] = frameDate;
			offset +=2;
		}
		return format;
	}

}
