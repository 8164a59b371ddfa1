/*
 * Drives an audio-jack card reader. SinWave packages each request into a command and plays it out,
 * and SinWaveDecode captures the reply and reports it through onDataRecieved. Every request stores
 * the packaged command in the shared command field, starts recording, sets flag and busy-waits in
 * 10 ms steps until onDataRecieved clears it. It then reads statusCode and result from shared
 * fields, so only one request may be in flight at a time. The card-specific methods build control
 * frames and send them through operate, and a headset-plug receiver reports jack changes to the
 * callback.
 */
package com.ls.pegasus.optimus.api.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.util.Log;

import com.ls.artemis.mobile.iccard.utils.DigitalUtils;
import com.ls.pegasus.optimus.api.ICCPUCardDevice;
import com.ls.pegasus.optimus.api.ICCardDevice;
import com.ls.pegasus.optimus.api.ICCardDeviceCallback;
import com.ls.pegasus.optimus.api.ICCardException;
import com.ls.pegasus.optimus.api.ICCardResetInfo;
import com.ls.pegasus.optimus.api.ICCardState;
import com.ls.pegasus.optimus.api.ICCardType;
import com.ls.pegasus.optimus.api.ICDataCardDevice;
import com.ls.pegasus.optimus.api.ICLogicCardDevice;
import com.ls.pegasus.optimus.api.ICLogicCardSLE4442Device;

import java.io.UnsupportedEncodingException;

/**
 * 音频读卡器设备对象，读卡器的主要操作类，当开始做具体的读操作时，需要首先创建对象。
 * 也就是说，在读之前，我们始终需要首先创建一个基础的Device对象。
 */
public class AudioICCardDevice implements ICCardDevice,OnDataRecievedListerner,ICCPUCardDevice,ICDataCardDevice,ICLogicCardDevice,ICLogicCardSLE4442Device{
	private SinWave sinWave; 
	public static final String VERSION = "0.2";
private SinWaveDecode sinWaveDecode;
	private ICCardDeviceCallback callback;
	private Context context;
	/**
	 * Decode attempts left for the current command. onDataRecieved counts it down on each failure
	 * and resets it to 3 when a request ends.
	 */
	private int count = 3;
	/**
	 * The last packaged command sent, kept so onDataRecieved can resend it after a failed decode.
	 */
	private byte[] command;

	/**
	 * A request sets this true and then spins on it, and onDataRecieved clears it. It is volatile
	 * so the spin loop sees the clear made by whichever thread delivers the reply.
	 */
	private volatile boolean flag = false;
	/**
	 * Payload of the last reply that had status 0. An error reply does not overwrite it, so after
	 * an error it still holds an earlier payload.
	 */
	private byte[] result;

	/**
	 * Is 0 on success; otherwise it holds the device status byte or 99, and request methods throw
	 * when it is positive.
	 */
	private int statusCode;


	private final String RECODE_AUDIO_PERMISSION = "android.permission.RECORD_AUDIO";
	private final String PACKADGE_NAME = "com.optimus";
	
	private BroadcastReceiver receiver;
	
	/**
	 * 给 {@link #statusCode} 赋值为该值表示不支持编码
	 */
	public static final int UNSUPPORTED_ENCODING = 98;
	
	/**
	 * 给 {@link #statusCode} 赋值为该值表示不支持读的卡的卡类型
	 */
	public static final int WRONG_CARDTYPE = 97;
	
	
	/**
	 * Points the decoder's reply callback at this object. When a callback is given, it also
	 * registers the headset-plug receiver; releaseAudio unregisters the receiver and stops
	 * decoding.
	 */
	public AudioICCardDevice(Context context,ICCardDeviceCallback callback) {
		this.callback = callback;
		this.context = context;
		sinWave = new SinWave(context);
		sinWaveDecode = new SinWaveDecode(context);
		sinWaveDecode.setOnDataRecievedListerner(this);
		
		registerReceiver();
	}

	/**
	 * 开启音频线程
	 */
	public void initAudio(){
	}

	/**
	 * 关闭音频操作
	 */
	public void releaseAudio(){
		unregisterReceiver();
		sinWaveDecode.stopAudio();
	}

	/**
	 * 获得此次传递过来的设备回调对象
	 * @return
	 */
	public ICCardDeviceCallback getCallback() {
		return callback;
	}




	@Override
	public boolean isUserPermission() {
		// Asks the package manager whether the host package has been granted RECORD_AUDIO.
		return context.getPackageManager().checkPermission(RECODE_AUDIO_PERMISSION, context.getPackageName()) == PackageManager.PERMISSION_GRANTED;
	}
	
	@Override
	public int[] getSupportDeviceVersion() throws ICCardException {
		return null;
	}

	@Override
	public String getDeviceID() throws ICCardException {
		return null;
	}
	
	@Override
	public String getDeviceVersion() throws ICCardException {
		byte[] command = sinWave.gennerateNewPackagedCommand(new byte[0],(byte)0x01);//only for device version, no need for card type
		this.command = command;
		sinWave.SendBytes(command, command.length);
		sinWaveDecode.startRecord();
		// The wait has no timeout: it ends only when onDataRecieved reports a reply or gives up
		// after three failed decodes.
		flag = true;
		while(flag){
			try {
				Thread.sleep(10);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// For example, device status 2 becomes "10002".
		if (statusCode > 0) {
			throw new ICCardException(getErrorString(statusCode));
		}
		String rs = "-1";
		try {
			// The reply payload is taken as GBK-encoded version text.
			rs = new String(result, "GBK");
		} catch (UnsupportedEncodingException e) {
			throw new ICCardException(getErrorString(UNSUPPORTED_ENCODING));
		}
		return rs;
	}

	@Override
	public String getSDKVersion() throws ICCardException {
		return VERSION;
	}

	
	
	@Override
	public int getDeviceBattery() throws ICCardException {
		return 0;
	}

	@Override
	public ICCardResetInfo resetIC(byte cardType) throws ICCardException {
		ICCardResetInfo info = null;

		
		// Sub-command 0x01 powers the card up; releaseIC sends 0x02 for the same card type.
		byte[] command = new byte[]{cardType,0x01};//2 datas
		command = sinWave.gennerateNewPackagedCommand(command,(byte)0x00);//TO_IC = 0x00
		Log.e("reset", DigitalUtils.byte2hex(command));
		this.command = command;
		sinWave.SendBytes(command, command.length);
		sinWaveDecode.startRecord();
		flag = true;
		while(flag){
			try {
				Thread.sleep(10);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		Log.e("DEBUG", flag + "===" + statusCode);

		if (statusCode > 0) {
			throw new ICCardException(getErrorString(statusCode));
		}
		//返回数据的第一个字节为卡类型
		byte retType;
		retType = result[0];
		Log.e("debug", retType + "=====" + cardType + "=====" + (retType != cardType));
		// Two types are in the same family when their top two bits match. Shifting the signed byte
		// right by 6 gives -2 for logic types 0x80-0x82, -1 for data types 0xC0-0xC4 and 1 for CPU
		// 0x40. So asking for LOGIC_TYPE 0x80 and getting 0x81 is accepted with the specific type,
		// while an exact echo is accepted only for CPU_TYPE. Any other reply throws
		// WRONG_CARDTYPE.
		if ((retType >> 6) == (cardType >> 6) && retType != cardType) {//同类卡，返回具体的卡类型
			info = new ICCardResetInfo();
			info.setData(result);
			info.setCardType(retType);
		}else if ((retType >> 6) == (cardType >> 6) && retType == ICCardType.CPU_TYPE) {//cpu卡检测
			info = new ICCardResetInfo();
			info.setData(result);
			info.setCardType(retType);
		}else {
			throw new ICCardException(getErrorString(WRONG_CARDTYPE));
		}
		return info;
	}

	@Override
	public void releaseIC(byte cardType) throws ICCardException {
		// Uses the same framing as resetIC with sub-command 0x02. Nothing is returned, and only a
		// positive status throws.
		byte[] command = new byte[]{cardType,0x02};//2 datas
		command = sinWave.gennerateNewPackagedCommand(command,(byte)0x00);//TO_IC = 0x00
		Log.e("release", DigitalUtils.byte2hex(command));
		this.command = command;
		sinWave.SendBytes(command, command.length);
		sinWaveDecode.startRecord();
		flag = true;
		while(flag){
			try {
				Thread.sleep(10);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (statusCode > 0) {
			throw new ICCardException(getErrorString(statusCode));
		}
	}

	@Override
	public byte[] operate(byte[] sendByte) throws ICCardException {
		// Wraps an already built control frame with direction byte 0x00; every card read, write
		// and CPU method below ends here.
		byte[] command = sinWave.gennerateNewPackagedCommand(sendByte,(byte)0x00);//TO_IC = 0x00
		this.command = command;
		Log.e("operate", command.length + "");

		/**
		 * 在子线程中发送音频数据
		 */
		new Thread(new Runnable() {
		    @Override  
		    public void run() {  		  
		        sinWave.SendBytes(command, command.length);
		    }  
		}).start();

		sinWaveDecode.startRecord();
		flag = true;
		while(flag){
			try {
				Thread.sleep(10);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		if (statusCode > 0) {
			Log.e("errCode", statusCode+"");
			throw new ICCardException(getErrorString(statusCode));
		}
		return result;
	}

	/**
	 * Runs for every decode outcome. A clean decode stores the status, stores the payload only
	 * when the status is 0, releases the waiting request and refills the retry budget. A failed
	 * decode replays the same command and records again, for three attempts in all. After the
	 * third failure, status 99 ends the wait.
	 */
	@Override
	public void onDataRecieved(byte[] data, byte statusCode, boolean success) {
		
		if (success) {
			if (statusCode == 0x00) {
				this.result = data;
				this.statusCode = 0;
				flag = false;
			}else{

				// A status byte of 0x80 or more widens to a negative int, which the callers'
				// statusCode > 0 checks do not treat as an error.
				this.statusCode = statusCode;
				flag = false;
			}		
			count=3;
		}else {
			/**
			 * 连续有3次机会来进行返回数据的处理，如果解码失败则会重复发送命令
			 * 3次都失败则以无法解析的错误码结束
			 */
			count--;
			if (count > 0) {
				new Thread(new Runnable() {
				    @Override  
				    public void run() {  		  
				        sinWave.SendBytes(command, command.length);
				    }  
				}).start();
				sinWaveDecode.startRecord();
			}else {
				count=3;
				this.statusCode = 99;//99=无法解析
				flag = false;
			}
		}
		
		
	}

	/**
	 * 根据具体的错误码，获取对应的错误码字符串
	 * @param errCode
	 * @return
	 */
	public static String getErrorString(int errCode){

		// Maps a device status to an ICCardErrors string by adding 10000; for example, 5 gives
		// "10005" (ERROR_ERROR_PARAMETER) and 99 gives "10099".
		errCode += 10000;
		String error = "";
		error = error + errCode;

		return error;
	}


	/**
	 * 注册有线耳机插入/拔出监听
	 */
	public void registerReceiver() {

		// The receiver is registered only when there is a callback to notify, and
		// unregisterReceiver checks the same condition.
		if (callback != null) {
			receiver = new HeadsetPlugReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_HEADSET_PLUG);
			context.registerReceiver(receiver, filter);
		}

	}

	/**
	 * 注销有线耳机插入/拔出监听
	 */
	public void unregisterReceiver() {

		if (callback != null && receiver != null) {
			context.unregisterReceiver(receiver);
		}
	}

	class HeadsetPlugReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {

				if (callback != null) {
					// The broadcast's state extra is 1 when a headset is plugged in. Any other
					// value, including a missing extra, is reported as STATE_DEVICE_OUT.
					callback.deviceStateChange(AudioICCardDevice.this, intent.getIntExtra("state", 0) == 1 ? ICCardState.STATE_DEVICE_IN : ICCardState.STATE_DEVICE_OUT);
				}
			}
		}

	}

	/**
	 * Packaging type for the device-state query, used where card traffic uses 0x00 and the version
	 * query uses 0x01.
	 */
	private static final byte GET_DEVICE_STATE = 0x02;

	@Override
	public int getDeviceState() throws ICCardException {
		
		byte[] command = sinWave.gennerateNewPackagedCommand(new byte[]{},GET_DEVICE_STATE);
		this.command = command;
		sinWave.SendBytes(command, command.length);
		sinWaveDecode.startRecord();
		flag = true;
		while(flag){
			try {
				Thread.sleep(10);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (statusCode > 0) {
			throw new ICCardException(getErrorString(statusCode));
		}
		// The first payload byte is returned sign-extended, so values above 0x7F come back
		// negative.
		return result[0];
	}

	@Override
	public void changeSLE4442Password(byte[] currPwd, byte[] targetPwd) throws ICCardException {
		// The frame is 8 header bytes, the current password, the bytes 0x03 0x00, then the new
		// password. The length bytes 2-3 are fixed at 12. That matches the total-minus-4 rule of
		// readLogicCard only when both passwords are 3 bytes (3+10+3 = 16 bytes).
		byte[] command = new byte[currPwd.length+10+targetPwd.length];
		command[0] = ICCardType.LOGIC_SLE4442;
		command[1] = 0x01;
		command[2] = 0x0C;
		command[3] = 0x00;
		command[4] = 0x05;
		command[5] = 0x00;
		command[6] = 0x00;
		command[7] = 0x00;

		for(int i = 0;i < currPwd.length;i ++) {
			command[i+8] = currPwd[i];
		}
		command[currPwd.length+8] = 0x03;
		command[currPwd.length+9] = 0x00;

		for(int i = 0;i < targetPwd.length;i ++) {
			command[currPwd.length+10+i] = targetPwd[i];
		}

		command = sinWave.gennerateNewPackagedCommand(command,(byte)0x00);//TO_IC = 0x00
		this.command = command;
		sinWave.SendBytes(command, command.length);
		sinWaveDecode.startRecord();
		flag = true;
		while(flag){
			try {
				Thread.sleep(10);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (statusCode > 0) {
			throw new ICCardException(getErrorString(statusCode));
		}
	}

	@Override
	public int getSLE4442PasswordCount() throws ICCardException {
		// A 13-byte frame whose length field is 9 (13 minus the 4 header bytes); bytes 5 to 12
		// stay zero. The attempt count is read from the last payload byte.
		byte[] command = new byte[13];
		command[0] = ICCardType.LOGIC_SLE4442;
		command[1] = 0x01;
		command[2] = 0x09;
		command[3] = 0x00;
		command[4] = 0x06;

		command = sinWave.gennerateNewPackagedCommand(command,(byte)0x00);//TO_IC = 0x00
		this.command = command;
		sinWave.SendBytes(command, command.length);
		sinWaveDecode.startRecord();
		flag = true;
		while(flag){
			try {
				Thread.sleep(10);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if (statusCode > 0) {
			throw new ICCardException(getErrorString(statusCode));
		}
		
		return result[result.length - 1];
		
	}
	
	/**
	 * 以下是卡的操作流实现
	 */
	
	@Override
	public byte[] operateCPUCard(byte cardType, byte[] command)
			throws ICCardException {
		// The frame is CPU_TYPE, 0x00, then the command bytes unchanged, so a 5-byte APDU becomes
		// a 7-byte frame.
		byte[] ctrl = new byte[command.length + 2];
		ctrl[0] = ICCardType.CPU_TYPE;
		ctrl[1] = 0x00;
		
		for (int i = 0; i < command.length; i ++) {
			ctrl[i+2] = command[i];
		}
		
		return operate(ctrl);
	}

	@Override
	public byte[] readLogicCard(byte cardType, byte safeCtrlByte,
			byte[] address, byte[] passwordBytes, int leng)
			throws ICCardException {
		// The frame is type, 0x01, a little-endian count of the bytes after these four (password +
		// 6), operation 0x03, the area byte, two address bytes, the password, then leng
		// little-endian. For example, a 3-byte password gives a 13-byte frame with length field 9.
		// address needs at least two bytes, and leng above 65535 loses its high bits.
		byte[] ctrl = new byte[passwordBytes.length + 10];
		ctrl[0] = cardType;
		ctrl[1] = 0x01;
		ctrl[2] = (byte) (((passwordBytes.length + 6) & 0xff));	
		ctrl[3] = (byte) (((passwordBytes.length + 6) >> 8));
		
		ctrl[4] = 0x03;
		ctrl[5] = safeCtrlByte;
		ctrl[6] = address[0];
		ctrl[7] = address[1];
		
		for (int i = 0; i < passwordBytes.length; i ++) {
			ctrl[i + 8] = passwordBytes[i];
		}
		
		ctrl[passwordBytes.length + 8] = (byte) ((leng & 0xff));
		ctrl[passwordBytes.length + 9] = (byte) ((leng >> 8));
		
		return operate(ctrl);
	}

	@Override
	public void writeLogicCard(byte cardType, byte safeCtrlByte, byte[] address, byte[] passwordBytes, int leng, byte[] data)
			throws ICCardException{
		// Uses the readLogicCard layout with operation 0x04 and the data appended, so the length
		// field also counts the data. For example, a 3-byte password and 4 data bytes give a
		// 17-byte frame with length 13.
		byte[] ctrl = new byte[passwordBytes.length + 10 + data.length];
		ctrl[0] = cardType;
		ctrl[1] = 0x01;
		ctrl[2] = (byte) (((passwordBytes.length + 6 + data.length) & 0xff));	
		ctrl[3] = (byte) (((passwordBytes.length + 6 + data.length) >> 8));
		
		ctrl[4] = 0x04;
		ctrl[5] = safeCtrlByte;
		ctrl[6] = address[0];
		ctrl[7] = address[1];
		
		for (int i = 0; i < passwordBytes.length; i ++) {
			ctrl[i + 8] = passwordBytes[i];
		}
		
		ctrl[passwordBytes.length + 8] = (byte) ((leng & 0xff));
		ctrl[passwordBytes.length + 9] = (byte) ((leng >> 8));
		
		for (int i = 0; i < data.length; i ++) {
			ctrl[passwordBytes.length + 10 + i] = data[i];
		}
		
		operate(ctrl);
	}

	@Override
	public byte[] readDataCard(byte cardType, byte[] address, int count)
			throws ICCardException {
		// A fixed 13-byte frame: length 9, operation 0x03, zero area byte, the two address bytes,
		// three zero bytes, then count little-endian. For example, count 300 (0x12C) becomes 0x2C
		// 0x01.
		byte[] ctrl = new byte[] {cardType,1,9,0,3,0,address[0],address[1],0,0,0,(byte) ((count&0xff)),(byte) ((count>>8))};
		
		return operate(ctrl);
	}

	@Override
	public void writeDataCard(byte cardType, byte[] address, int count,
			byte[] data) throws ICCardException {
		// Uses the readDataCard frame with operation 0x04 and the data appended, so the length
		// field is 9 + data.length. For example, 16 data bytes give length 25 and a 29-byte frame.
		byte[] ctrl = new byte[13 + data.length];
		ctrl[0] = cardType;
		ctrl[1] = 0x01;
		ctrl[2] = (byte) ((9 + data.length)&0xff);
		ctrl[3] = (byte) ((9 + data.length) >> 8);
		ctrl[4] = 0x04;
		ctrl[5] = 0x00;
		ctrl[6] = address[0];
		ctrl[7] = address[1];
		ctrl[8] = 0x00;
		ctrl[9] = 0x00;
		ctrl[10] = 0x00;
		ctrl[11] = (byte) ((count&0xff));
		ctrl[12] = (byte) ((count>>8));
		for (int i = 0; i < data.length; i ++) {
			ctrl[i+13] = data[i];
		}
		
		operate(ctrl);
	}

}
