/*
 * Runs the card operations as a relay between a remote service and a card reader. Static fields
 * lazily hold one ICCardService, one audio reader and one BLE reader, and they are reused by every
 * call. Both operations reset the card, then loop: the current action is sent to the server as
 * JSON, the reply is parsed into a new action, and any frame it carries is passed to the reader,
 * with the card's reply frame stored back for the next request. The loop stops when the reply's
 * operation is 255, and the card is then released. Read builds an ICCardInfo from the last action,
 * and recharge then sends a confirmation for the trade numbers.
 */
package com.ls.artemis.mobile.institution.service;

import android.content.Context;
import android.util.Log;

import com.ls.artemis.mobile.iccard.action.ICCardAction;
import com.ls.artemis.mobile.iccard.action.ICCardActionUtils;
import com.ls.artemis.mobile.iccard.object.ICCardInfo;
import com.ls.artemis.mobile.iccard.utils.ByteUtils;
import com.ls.pegasus.optimus.api.ICCardDevice;
import com.ls.pegasus.optimus.api.ICCardDeviceAPI;
import com.ls.pegasus.optimus.api.ICCardException;
import com.ls.pegasus.optimus.api.ICCardResetInfo;
import com.ls.pegasus.optimus.api.ICCardType;
import com.ls.pegasus.optimus.api.audio.AudioICCardDevice;

public class ICCardServiceClient {

	private static ICCardService cardService;
	
	private static AudioICCardDevice device;
	
	private static ICCardDevice bleDevice;
	
	public static ICCardService getICCardService() {
		// The service is created on first use and the same instance is returned afterwards.
		if(cardService == null) {
			cardService = new ICCardService();
		}
		return cardService;
	}
	
	public static ICCardDevice getDevice(Context context, int type) {
		// type 1 is the audio device, anything else the BLE device
		if(type == ICCardDeviceAPI.DEVICE_TYPE_AUDIO) {
			if (device == null) {
				try {
					// On failure the exception is only printed, so the field stays null and the
					// method returns null; creation is tried again on the next call.
					device = ICCardDeviceAPI.createAudioDevice(context, null);
				} catch (ICCardException e) {
					e.printStackTrace();
				}
			}
			return device;
			
		} else {
			if (bleDevice == null) {
				try {
					bleDevice = ICCardDeviceAPI.createBleDevice(context);
				} catch (ICCardException e) {
					e.printStackTrace();
				}
			}
			return bleDevice;
		}
	}
	/**
	 * 向服务端发请求查询IC卡金额信息，并返回
	 */
	public static ICCardInfo readCardValue(Context context, String institutionName, int deviceType) throws Exception {
		
		// The card type read from the reset reply picks the action class and is sent with every
		// request in the loop.
		ICCardResetInfo rstInfo = getDevice(context, deviceType).resetIC(ICCardType.LOGIC_TYPE);
		int cardType = rstInfo.getCardType();
		ICCardAction action = ICCardActionUtils.createAction(cardType);
		
		// The read exchange starts with action 12 and operation 0; recharge uses action 13.
		action.setAction(12);
		action.setOperation(0);
		while (action != null) {
			String request = ICCardActionUtils.toJson(action);
			System.out.println("client request - " + request);
			String response = getICCardService().readCardValue(institutionName, cardType, request);
			System.out.println("client response - " + response);
			action = ICCardActionUtils.fromJson(response, cardType);
			// Here the stop check comes before the frame is forwarded, so a frame in the final
			// reply never reaches the card.
			if (action.getOperation() == 255) {
				break;
			}
			byte[] reqframe = action.getFrameDate();
			if (reqframe != null) {
				Log.e("FrameFromServer", ByteUtils.toHex(reqframe));
				byte[] resframe = getDevice(context, deviceType).operate(reqframe);
				Log.e("FrameFromCard", ByteUtils.toHex(resframe));
				// The card's reply overwrites the frame in the action, so the next toJson carries
				// it back to the server.
				action.setFrameDate(resframe);
			}

		}
		
		// The card is released only after the loop ends normally; an exception thrown inside the
		// loop skips this call.
		getDevice(context, deviceType).releaseIC(rstInfo.getCardType());

		ICCardInfo iccardInfo = new ICCardInfo();

		// Card number and value are taken from the parameters of the last reply, which is also
		// kept in the result.
		iccardInfo.setCardNo(action.getParameter("cardNo"));
		iccardInfo.setCardValue(action.getParameter("cardValue"));
		iccardInfo.setAction(action);
		return iccardInfo;
	}

	public static String rechargeICCardValue(Context context, String institutionName, String[] tradeNos, ICCardAction action, int deviceType) throws Exception {
		
		ICCardResetInfo rstInfo = getDevice(context, deviceType).resetIC(ICCardType.LOGIC_TYPE);
		int cardType = rstInfo.getCardType();
		
		// The caller's action object is changed in place and used as the first request.
		action.setAction(13);
		action.setOperation(0);
		while (action != null) {
			String request = ICCardActionUtils.toJson(action);
			System.out.println("client request - " + request);
			String response = getICCardService().rechargeICCardValue(institutionName,cardType,tradeNos,request);
			System.out.println("client response - " + response);
			action = ICCardActionUtils.fromJson(response, cardType);
			byte[] reqframe = action.getFrameDate();
			if (reqframe != null) {
				Log.e("FrameFromServer", ByteUtils.toHex(reqframe));
				byte[] resframe = getDevice(context, deviceType).operate(reqframe);
				Log.e("FrameFromCard", ByteUtils.toHex(resframe));
				action.setFrameDate(resframe);
			}
			// Unlike the read loop, this check follows the forwarding, so a frame in the final
			// reply is still sent to the card.
			if (action.getOperation() == 255) {
				break;
			}
		}
		
		getDevice(context, deviceType).releaseIC(rstInfo.getCardType());
		
		if(action!=null){
				// The confirmation goes out after the card is released and repeats the same trade
				// numbers.
				getICCardService().confirmRechargeICCardValue(institutionName,tradeNos);
		}
		// The method returns null in every case.
		return null;
	}
}
