/*
 * Drives an IC card reader over Bluetooth LE and exposes it through the generic, logic, CPU and
 * data card interfaces. scanLeDevice reports found devices through mLeScanCallback to the
 * listener. connectBleDevice then opens GATT with bleUtils' callback, and BleStateChange and
 * ServicesDiscovered finish the link and notify the listener. Card-level methods build a payload
 * and pass it to operate, which wraps it with gennerateEncryptPackagedCommand; device-level
 * queries use gennerateNewPackagedCommand directly. Replies carry their payload from byte 5 up to
 * the last two bytes. setDeviceListerner must be called before connecting, because the callbacks
 * call the listener without a null check.
 */
package com.ls.pegasus.optimus.api.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.ls.pegasus.optimus.api.ICCPUCardDevice;
import com.ls.pegasus.optimus.api.ICCardDevice;
import com.ls.pegasus.optimus.api.ICCardErrors;
import com.ls.pegasus.optimus.api.ICCardException;
import com.ls.pegasus.optimus.api.ICCardResetInfo;
import com.ls.pegasus.optimus.api.ICCardType;
import com.ls.pegasus.optimus.api.ICDataCardDevice;
import com.ls.pegasus.optimus.api.ICLogicCardDevice;
import com.ls.pegasus.optimus.api.audio.AudioICCardDevice;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Each card operation is one blocking request and reply over BLE. It fills
 * bleUtils.charSendBuffer, sets mark, calls sendData and polls every 10 ms until writeData,
 * readData or a disconnect clears mark. mark, isSucc and the buffers are shared, so only one
 * operation may be in flight at a time. The wait has no timeout.
 */
public class BluetoothICCardDevice implements ICCardDevice,BleCallback,ICLogicCardDevice ,ICCPUCardDevice,ICDataCardDevice{
	private Context context;
	public static final boolean isDebug=false;
	/**
	 * Passed as the second argument of gennerateEncryptPackagedCommand in operate, so every card
	 * command is packaged with it.
	 */
	private static final byte TO_IC=(byte)0;
	private BleDeviceListerner deviceListerner;
	public BleUtils  bleUtils;
	/**
	 * Written by the GATT callback thread and polled by the calling thread, hence volatile.
	 */
	private volatile boolean mark=false;
	/**
	 * Outcome of the last exchange; it is meaningful only after mark has dropped back to false.
	 */
	private volatile boolean isSucc=false;
	/**
	 * Holds the last newState from BleStateChange, so it uses the BluetoothProfile
	 * connection-state values.
	 */
	public int connectState=0;
	/**
	 * Changed only by scanLeDevice, which reuses the adapter discovery action strings as started
	 * and finished labels.
	 */
	public String scanState=android.bluetooth.BluetoothAdapter.ACTION_DISCOVERY_FINISHED;
	
	public BluetoothICCardDevice(Context context){
		this.context=context;
		init();
	}
	
	
	public void setDeviceListerner(BleDeviceListerner deviceListerner) {
		this.deviceListerner = deviceListerner;
	}



	/**
	 * Passes this object as the BleCallback, so GATT and scan events come back to writeData,
	 * readData, BleStateChange and the other callback methods. Calling it again replaces bleUtils
	 * and drops its buffers and connection.
	 */
	public void init(){
		
		bleUtils=new BleUtils(context,this);
		
		
	}
	
	/**
	 * autoConnect is false, so Android makes one direct attempt. The returned gatt is not kept
	 * here; bleUtils.bluetoothGatt is filled only in ServicesDiscovered.
	 */
	public void connectBleDevice(BluetoothDevice device){
		stopScanDevice();
		device.connectGatt(context, false,bleUtils.bleGattCB);
	}
	/**
	 * Does nothing until services have been discovered, because bluetoothGatt is only set then. A
	 * real disconnect comes back through BleStateChange.
	 */
	public void disconnectDevice(){
		if(bleUtils!=null&&bleUtils.bluetoothGatt!=null){
			bleUtils.bluetoothGatt.disconnect();
		}
	}
	



	@Override
	public boolean isUserPermission(){
		
		return true;
	}




	@Override
	public int[] getSupportDeviceVersion() throws ICCardException {
		return null;
	}




	@Override
	public String getDeviceID() throws ICCardException {
		// Command code 2 with an empty payload.
		byte[] sendBuffer=BleUtils.gennerateNewPackagedCommand(new byte[0],(byte)2,(byte)0);
		bleUtils.charSendBuffer=sendBuffer;
		mark=true;
		bleUtils.sendData();
		// wait until the GATT callbacks have finished the exchange
		while(mark){
			try{
				Thread.sleep(10);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		bleUtils.charSendBuffer=null;
		if(!isSucc){
			throw new ICCardException(ICCardErrors.ERROR_UN_ANALYSIS);
		}else{
			// Byte 4 is sign-extended, but it is only used when the header marks an error reply.
			int errorCode=bleUtils.charRecvBuffer[4];
			// 0x40 / 0xC0 in the response header mark an error reply
			if((bleUtils.charRecvBuffer[1]&0xff)==0x40||(bleUtils.charRecvBuffer[1]&0xff)==0xC0){
				throw new ICCardException(AudioICCardDevice.getErrorString(errorCode));
			}else{
				// Seven framing bytes are dropped, five in front and two at the end. A 12-byte
				// reply gives bytes 5 to 9. A reply shorter than 7 bytes makes the array size
				// negative, which throws a runtime exception instead of an ICCardException.
				byte[] result=new byte[bleUtils.charRecvBuffer.length-7];
				
				
				System.arraycopy(bleUtils.charRecvBuffer,5,result,0, bleUtils.charRecvBuffer.length-7);
				try {
					
					return new String(result,"ascii");
				} catch (UnsupportedEncodingException e) {
					
					throw new ICCardException(AudioICCardDevice.getErrorString(AudioICCardDevice.UNSUPPORTED_ENCODING));
				}
				
			}
			
		}
	};




	@Override
	public String getDeviceVersion() throws ICCardException {
		// Command code 1; unlike getDeviceID, the payload is decoded as GBK.
		byte[] sendBuffer=BleUtils.gennerateNewPackagedCommand(new byte[0],(byte)1,(byte)0);
		bleUtils.charSendBuffer= sendBuffer;
		mark=true;
		bleUtils.sendData();
		while(mark){
			try{
				Thread.sleep(10);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		bleUtils.charSendBuffer=null;
		if(!isSucc){
			throw new ICCardException(ICCardErrors.ERROR_UN_ANALYSIS);
		}else{
		int errorCode=bleUtils.charRecvBuffer[4];
		if((bleUtils.charRecvBuffer[1]&0xff)==0x40||(bleUtils.charRecvBuffer[1]&0xff)==0xC0){
		throw new ICCardException(AudioICCardDevice.getErrorString(errorCode));}
		else{
			try {
				byte[] resultByte=new byte[bleUtils.charRecvBuffer.length-7];
				System.arraycopy(bleUtils.charRecvBuffer,5,resultByte,0, bleUtils.charRecvBuffer.length-7);
				return new  String(resultByte,"GBK");
			} catch (UnsupportedEncodingException e) {
				
				throw new ICCardException(AudioICCardDevice.getErrorString(AudioICCardDevice.UNSUPPORTED_ENCODING));
			}
		}
		
		}
		
	}




	@Override
	public String getSDKVersion() throws ICCardException {
		return "0.2";
	}





	@Override
	public int getDeviceBattery() throws ICCardException {
		// Command code 3; the result is the single byte at offset 5.
		byte[] sendBuffer=BleUtils.gennerateNewPackagedCommand(new byte[0],(byte)3,(byte)0);
		bleUtils.charSendBuffer=sendBuffer;
		mark=true;
		bleUtils.sendData();
		while(mark){
			try{
				Thread.sleep(10);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		bleUtils.charSendBuffer=null;
		if(!isSucc){
			throw new ICCardException(ICCardErrors.ERROR_UN_ANALYSIS);
		}else{
			int errorCode=bleUtils.charRecvBuffer[4];
			if((bleUtils.charRecvBuffer[1]&0xff)==0x40||(bleUtils.charRecvBuffer[1]&0xff)==0xC0){
				throw new ICCardException(AudioICCardDevice.getErrorString(errorCode));
				
			}else{
				// The byte is returned signed, so a value of 0x80 or above comes back negative.
				return bleUtils.charRecvBuffer[5];
			}
		}
	}




	@Override
	public ICCardResetInfo resetIC(byte cardType) throws ICCardException {
		// Same command code 0 as releaseIC; the second byte is 0x01 here and 0x02 there.
		byte[] oderBuffer=new byte[2];
		oderBuffer[0]=cardType;
		oderBuffer[1]=(byte)0x01;

		byte[] sendBuffer=BleUtils.gennerateNewPackagedCommand(oderBuffer,(byte)0x00,(byte)0);
		bleUtils.charSendBuffer=sendBuffer;
		mark=true;
		bleUtils.sendData();
		while(mark){
			try{
				Thread.sleep(10);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		bleUtils.charSendBuffer=null;
		if(!isSucc){
			throw new ICCardException(ICCardErrors.ERROR_UN_ANALYSIS);
		}else{
			int errorCode=bleUtils.charRecvBuffer[4];
			if((bleUtils.charRecvBuffer[1]&0xff)==0x40||(bleUtils.charRecvBuffer[1]&0xff)==0xC0){
				throw new ICCardException(AudioICCardDevice.getErrorString(errorCode));
				
			}else{
			byte[] dataBuffer=new byte[bleUtils.charRecvBuffer.length-7];
			// An empty reply payload counts as an unparseable answer, since byte 0 must hold the
			// card type.
			if(dataBuffer.length>0){
			System.arraycopy(bleUtils.charRecvBuffer,5,dataBuffer, 0,bleUtils.charRecvBuffer.length-7);
			}else{
				throw new ICCardException(ICCardErrors.ERROR_UN_ANALYSIS);
			}
			
			byte respond=dataBuffer[0];
			
			// the top two bits of the card type give the card family
			if((byte)(respond>>6)==(byte)(cardType>>6)&&respond!=cardType){
			
				ICCardResetInfo cardResetInfo=new ICCardResetInfo();
				cardResetInfo.setData(dataBuffer);
				cardResetInfo.setCardType(respond);
				return cardResetInfo;
			}else if((byte)(respond>>6)==(byte)(cardType>>6)&&respond==ICCardType.CPU_TYPE){
				ICCardResetInfo cardResetInfo=new ICCardResetInfo();
				cardResetInfo.setData(dataBuffer);
				cardResetInfo.setCardType(respond);
				return cardResetInfo;
			}else{
				throw new ICCardException(AudioICCardDevice.getErrorString(AudioICCardDevice.WRONG_CARDTYPE));
			}
				
			}
			
		}
		
	}




	@Override
	public void releaseIC(byte cardType) throws ICCardException {
		byte[] oderBuffer=new byte[2];
		oderBuffer[0]=cardType;
		oderBuffer[1]=(byte)0x02;

		byte[] sendBuffer=BleUtils.gennerateNewPackagedCommand(oderBuffer,(byte)0x00,(byte)0);
		bleUtils.charSendBuffer=sendBuffer;
		mark=true;
		bleUtils.sendData();
		while(mark){
			try{
				Thread.sleep(10);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		bleUtils.charSendBuffer=null;
		// Only the transport and the header error flag are checked; any reply payload is ignored.
		if(!isSucc){
			throw new ICCardException(ICCardErrors.ERROR_UN_ANALYSIS);
		}else{
			int errorCode=bleUtils.charRecvBuffer[4];
			if((bleUtils.charRecvBuffer[1]&0xff)==0x40||(bleUtils.charRecvBuffer[1]&0xff)==0xC0){
				throw new ICCardException(AudioICCardDevice.getErrorString(errorCode));
			}
		}
		
	}




	@Override
	public byte[] operate(byte[] pud) throws ICCardException {
		// Every card-specific method ends up here, so the encrypted framing and the reply slicing
		// below apply to all of them.
		byte[] sendBuffer=BleUtils.gennerateEncryptPackagedCommand(pud,TO_IC,(byte)0x80);
		bleUtils.charSendBuffer=sendBuffer;
		mark=true;
		bleUtils.sendData();
		while(mark){
			try{
				Thread.sleep(10);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		bleUtils.charSendBuffer=null;
		if(!isSucc){
			throw new ICCardException(ICCardErrors.ERROR_UN_ANALYSIS);
		}else{
			int errorCode=bleUtils.charRecvBuffer[4];
			if((bleUtils.charRecvBuffer[1]&0xff)==0x40||(bleUtils.charRecvBuffer[1]&0xff)==0xC0){
				throw new ICCardException(AudioICCardDevice.getErrorString(errorCode));
			}else{
				byte[] rec=new byte[bleUtils.charRecvBuffer.length-7];
				System.arraycopy(bleUtils.charRecvBuffer,5,rec,0, bleUtils.charRecvBuffer.length-7);
				return rec;
			}
		}
		
	}




	@Override
	public int getDeviceState() throws ICCardException {
		return 0;
	}




	/**
	 * Called on a GATT write completion. On success it calls sendData again, so the outgoing
	 * exchange advances from the callback thread, not the waiting one. A non-zero status ends the
	 * wait as a failure.
	 */
	public void writeData(BluetoothGattCharacteristic characteristic,int state)throws BleErrorEx{
		if(state!=0){
			isSucc=false;
			mark=false;
			bleUtils.flag=false;
		}else{
			bleUtils.sendData();
		}
	}
	/**
	 * Called on a GATT read or notification. A bad status or a false isSucc ends the wait as a
	 * failure. Otherwise receiveData runs, and the wait is released, with isSucc true, only once
	 * bleUtils.flag reports the reply complete.
	 */
	public void readData(BluetoothGattCharacteristic characteristic,int state,boolean isSucc) throws BleErrorEx{
		if(state!=0){
			this.isSucc=false;
			mark=false;
			bleUtils.flag=false;
		}else{
			this.isSucc=isSucc;
			if(this.isSucc){
				bleUtils.receiveData();
				
				if(bleUtils.flag){
					mark=false;
					bleUtils.flag=false;
				}
				
			}else{
				mark=false;
				bleUtils.flag=false;
			}
			
		}	
	}
		


	/**
	 * On connect, the listener is not told yet; connectedComplete comes from ServicesDiscovered
	 * once discovery finishes. Every other state resets bleUtils and reports gattConnectBreak.
	 */
	public void BleStateChange(BluetoothGatt gatt,int status,int newState){
		connectState=newState;
		if(BluetoothProfile.STATE_CONNECTED==newState){
			gatt.discoverServices();
		}else{
			bleUtils.resetData();	
			// a call waiting for its reply ends as a failed exchange (10099)
			isSucc=false;
			mark=false;
			deviceListerner.gattConnectBreak(newState);
		}
		
	}
	public void ServicesDiscovered(BluetoothGatt gatt,int state){
		bleUtils.services=(ArrayList<BluetoothGattService>) gatt.getServices();
		// The gatt must be stored before readServices runs, and the listener hears
		// connectedComplete only after readServices returns.
		bleUtils.bluetoothGatt=gatt;
		bleUtils.readServices();
		deviceListerner.connectedComplete();
		
	}
	
	/**
	 * Forwards each scan hit unfiltered, so the listener may get the same device many times.
	 */
	public void mLeScanCallback(BluetoothDevice device){
		deviceListerner.deviceGetted(device);
		
	}

	public void scanLeDevice(boolean enable){
		// With the adapter off, nothing happens and scanState keeps its old value.
		if(bleUtils.mBluetoothAdapter.isEnabled()){
			if (enable) {
				scanState=android.bluetooth.BluetoothAdapter.ACTION_DISCOVERY_STARTED;
				bleUtils.mBluetoothAdapter.startLeScan(bleUtils.mLeScanCallback);
	            
	        } else {
	        	scanState=android.bluetooth.BluetoothAdapter.ACTION_DISCOVERY_FINISHED;
	        	bleUtils.mBluetoothAdapter.stopLeScan(bleUtils.mLeScanCallback);
	        }
        }
	}
	
	/**
	 * Stops the scan without checking the adapter state and without touching scanState.
	 */
	public void stopScanDevice(){
		bleUtils.mBluetoothAdapter.stopLeScan(bleUtils.mLeScanCallback);
	}








	@Override
	public byte[] readDataCard(byte slot, byte[] dataAddr, int dataLen)
			throws ICCardException {
		
		// The 13-byte frame is laid out as follows: slot, 0x01, a little-endian length of 9 in
		// bytes 2-3, op 0x03, a zero byte, the two address bytes, three zero bytes, then dataLen
		// little-endian. dataAddr needs at least two bytes.
		byte[] commond=new byte[13];
		commond[0]=slot;
		commond[1]=0x01;
		commond[2]=(byte)9;
		commond[3]=0x00;
		commond[4]=0x03;
		commond[5]=(byte)0x0;
		commond[6]=dataAddr[0];
		commond[7]=dataAddr[1];
		commond[8]=(byte)0x00;
		commond[9]=(byte)0x00;
		commond[10]=(byte)0x00;
		commond[11]=(byte)(dataLen&0xff);
		// Only the low 16 bits are sent. For example, dataLen 300 becomes 0x2C, 0x01.
		commond[12]=(byte)(dataLen>>8);
		return operate(commond);
	}




	@Override
	public void writeDataCard(byte slot, byte[] dataAddr, int dataLen,
			byte[] writedata) throws ICCardException {
		byte[] commond=new byte[13+writedata.length];
		commond[0]=slot;
		commond[1]=0x01;
		// The length covers the 9 fixed bytes after the length field plus the data. For example, 4
		// data bytes give 13, sent as 0x0D, 0x00.
		commond[2]=(byte)(((writedata.length+9)&0xff));
		commond[3]=(byte)((writedata.length+9)>>8);
		commond[4]=0x04;
		commond[5]=(byte)0x0;
		commond[6]=dataAddr[0];
		commond[7]=dataAddr[1];
		commond[8]=(byte)0x00;
		commond[9]=(byte)0x00;
		commond[10]=(byte)0x00;
		commond[11]=(byte)(dataLen&0xff);
		commond[12]=(byte)(dataLen>>8);
		for(int i=0;i<writedata.length;i++){
			commond[13+i]=writedata[i];
		}
		operate(commond);
		
	}




	@Override
	public byte[] operateCPUCard(byte CPUCardSlot, byte[] commond)
			throws ICCardException {
		// The command is prefixed with CPU_TYPE and 0x00 before going through operate.
		byte[] sendbuffer=new byte[commond.length+2];
		sendbuffer[0]=ICCardType.CPU_TYPE;
		sendbuffer[1]=(byte)0x00;
		for(int i=0;i<commond.length;i++){
			sendbuffer[i+2]=commond[i];
		}
		return operate(sendbuffer);
	}




	@Override
	public byte[] readLogicCard(byte slot, byte keyType, byte[] keyId,
			byte[] key, int dataLen) throws ICCardException {
		// The frame is slot, 0x01, a little-endian length of key.length+6, op 0x03, keyType, two
		// keyId bytes, the key, then dataLen. For example, a 6-byte key gives length 12 and a
		// 16-byte frame.
		byte[] commond=new byte[10+key.length];
		commond[0]=slot;
		commond[1]=0x01;
		commond[2]=(byte)(((key.length+6)&0xff));
		commond[3]=(byte)((key.length+6)>>8);
		commond[4]=0x03;
		commond[5]=keyType;
		commond[6]=keyId[0];
		commond[7]=keyId[1];
		for(int i=0;i<key.length;i++){
			commond[8+i]=key[i];
		}
		commond[8+key.length]=(byte)(dataLen&0xff);
		commond[9+key.length]=(byte)(dataLen>>8);
		return operate(commond);
	}




	@Override
	public void writeLogicCard(byte slot, byte keyType, byte[] keyId,
			byte[] key, int len, byte[] writeData) throws ICCardException {
		// Like readLogicCard, but with op 0x04 and the data appended after len. For example, a
		// 6-byte key and 16 data bytes give length 28 (0x1C) and a 32-byte frame.
		byte[] commond=new byte[10+key.length+writeData.length];
		commond[0]=slot;
		commond[1]=0x01;
		commond[2]=(byte)(((key.length+6+writeData.length)&0xff));
		commond[3]=(byte)((key.length+6+writeData.length)>>8);
		commond[4]=0x04;
		commond[5]=keyType;
		commond[6]=keyId[0];
		commond[7]=keyId[1];
		for(int i=0;i<key.length;i++){
			commond[8+i]=key[i];
		}
		commond[8+key.length]=(byte)(len&0xff);
		commond[9+key.length]=(byte)(len>>8);
		for(int j=0;j<writeData.length;j++){
			commond[10+key.length+j]=writeData[j];
		}
		operate(commond);
		
	}

	
	
	
	
}
