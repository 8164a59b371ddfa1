/*
 * Holds one IC card action's state (action and operation codes, card type, a string parameter map,
 * raw frame bytes and a frame collection) and converts it to and from a flat JSON object. toJson
 * writes the fixed fields, then the parameters, then the frame bytes as text from byteToString,
 * then whatever propsToJson appends. fromJson dispatches each top-level property by name and hands
 * unknown ones to propsFromJson, so subclasses extend the JSON by overriding the two hooks as a
 * pair. The frames collection lives in memory only and never enters the JSON.
 */
package com.ls.artemis.mobile.iccard.action;

import com.ls.artemis.mobile.iccard.frame.ICCardFrameCollection;
import com.ls.artemis.mobile.iccard.utils.ByteUtils;

import java.util.Enumeration;
import java.util.Hashtable;

public abstract class AbstractICCardAction implements ICCardAction {

	private static final long serialVersionUID = -6357857621786638351L;

	private int action;

	private int operation;

	private int cardType;

	private ICCardFrameCollection frames;
	
	private byte[] frameDate;

	/**
	 * toJson writes every value quoted, so a number stored here comes back from fromJson as its
	 * string form.
	 */
	private Hashtable<String, String> parameters = new Hashtable<String, String>();

	public AbstractICCardAction(int cardType) {
		super();
		this.cardType = cardType;
	}

	@Override
	public byte[] getFrameDate() {
		return frameDate;
	}

	@Override
	public void setFrameDate(byte[] framedata) {
		this.frameDate = framedata;
	}

	
	@Override
	public String getParameter(String key) {
		return parameters.get(key);
	}

	@Override
	public void setParameter(String key, String parameter) {
		// A non-null parameter is stored; a null parameter with a non-empty key deletes that key
		// instead.
		if (parameter != null
				|| key == null ||  key .equals("")) {
			parameters.put(key, parameter);
		} else {
			parameters.remove(key);
		}
	}

	@Override
	public ICCardFrameCollection getFrames() {
		return frames;
	}

	@Override
	public void setFrames(ICCardFrameCollection frames) {
		this.frames = frames;
	}

	@Override
	public int getCardType() {
		return cardType;
	}

	@Override
	public int getAction() {
		return action;
	}

	@Override
	public void setAction(int action) {
		this.action = action;
	}

	@Override
	public int getOperation() {
		return operation;
	}

	@Override
	public void setOperation(int operation) {
		this.operation = operation;
	}

	/**
	 * Receives each property fromJson does not recognise; the base version ignores it.
	 */
	protected void propsFromJson(String prop, String text) {

	}

	@Override
	public void fromJson(String jsonStr) {
		// Splits at commas one brace deep and outside quotes, so a nested parameters object stays
		// in one piece; getPropJson then cuts each piece at its first colon and strips surrounding
		// quotes.
		String[] ls = JSONUtils.getArrayJson(jsonStr, 0, 1);
		for (int i = 0; i < ls.length; i++) {
			String[] props = JSONUtils.getPropJson(ls[i]);
			String propName = props[0];
			String propValue = props[1];

			if (propName.equalsIgnoreCase("action")) {
				// A non-numeric value throws NumberFormatException out of fromJson, and properties
				// read before it stay applied.
				action = Integer.parseInt(propValue);
			} else if (propName.equalsIgnoreCase("operation")) {
				operation = Integer.parseInt(propValue);
			} else if (propName.equalsIgnoreCase("cardType")) {
				// Overwrites the type given to the constructor.
				cardType = Integer.parseInt(propValue);
			} else if (propName.equalsIgnoreCase("parameters")) {
				if (propValue != null && !propValue.equalsIgnoreCase("")) {
					String[] maps = JSONUtils.getArrayJson(propValue, 0, 1);
					for (int m = 0; m < maps.length; m++) {
						String[] rList = JSONUtils.getPropJson(maps[m]);
						String rName = rList[0];
						String rValue = rList[1];
						parameters.put(rName, rValue);
					}
				}
			} else if (propName.equalsIgnoreCase("frames")) {
				// A decoding failure is only printed, and frameDate keeps its previous value.
				try {
					frameDate = stringToByte(propValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				propsFromJson(propName, propValue);
			}
		}
	}
	
	protected byte[] stringToByte(String text) {
		byte[] bytes = ByteUtils.formBase64(text);
		return bytes;
	}
	
	protected String byteToString(byte[] bytes) {
		String text = ByteUtils.toBase64(bytes);
		return text;
	}

	protected void propsToJson(StringBuilder sb) {

	}

	/**
	 * For action 11, operation 0 and card type 0, with no parameters and no frame bytes, this
	 * writes {"action":11,"operation":0,"cardType":0}; parameters follow Hashtable enumeration
	 * order.
	 */
	protected StringBuilder toJson(StringBuilder sb) {
		sb.append("{");

		sb.append("\"action\":");
		sb.append(action);

		sb.append(",\"operation\":");
		sb.append(operation);

		sb.append(",\"cardType\":");
		sb.append(cardType);

		String key, value;
		int count = parameters.size();
		int written = 0;
		if (count > 0) {
			sb.append(",\"parameters\":{");
			Enumeration<String> enumeration = parameters.keys();
			while (enumeration.hasMoreElements()) {
				key = enumeration.nextElement();
				value = parameters.get(key);
				sb.append("\"");
				sb.append(key);
				sb.append("\":\"");
				sb.append(value);
				sb.append("\"");
				// written counts the pairs written so far, so commas go only between entries. For
				// example, 3 entries give 2 commas.
				written++;
				if (written < count) {
					sb.append(",");
				}
			}
			sb.append("}");
		}

		byte[] bytes = null;
		if (frameDate != null) {
			bytes = frameDate;
		}

		if (bytes != null && bytes.length > 0) {
			sb.append(",\"frames\":");
			sb.append("\""+byteToString(bytes)+"\"");
		}

		// Runs before the closing brace, after the other fields, so an override must start its
		// output with a comma.
		propsToJson(sb);

		sb.append("}");
		return sb;
	}

	@Override
	public String toJson() {
		return toJson(new StringBuilder()).toString();
	}

}
