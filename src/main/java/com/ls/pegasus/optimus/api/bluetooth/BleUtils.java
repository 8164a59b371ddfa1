/*
 * Wraps Android BLE GATT access for one device: initBle fetches the adapter, readServices maps the
 * fff1/fff2/fff3/fff6 characteristics and the OAD service, and bleGattCB forwards GATT events to a
 * BleCallback or broadcasts them as intents. A send is a step-by-step state machine in sendData: a
 * two-byte length goes to bleChar6, then 20-byte chunks go to bleChar3, then bleChar2 is polled
 * for an acknowledgement. receiveData reads a length from bleChar2, then pulls data from bleChar1
 * into charRecvBuffer and sets flag when done. bluetoothGatt and services are never filled in
 * here, so callers must set them before any read, write or readServices call.
 */
package com.ls.pegasus.optimus.api.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.UUID;

public class BleUtils {
	// ------------------------------------UUID的使用----------------------------------------
	private static final String USER_SERVICE_UUID = "0000fae0-0000-1000-8000-00805f9b34fb";
	private static final String ATCMD_CHARACT_UUID = "0000fae5-0000-1000-8000-00805f9b34fb";
	public final static String OAD_SERVICE_UUID = "f000ffc0-0451-4000-b000-000000000000";
	public final static String OAD_ImgIdentify_Charact = "f000ffc1-0451-4000-b000-000000000000";
	public final static String OAD_Block_Charact = "f000ffc2-0451-4000-b000-000000000000";
	public final static String ACTION_DATA_NOTIFY = "com.ls.pegasus.optimus.api.bluetooth.ACTION_DATA_NOTIFY";
	public final static String ACTION_DATA_WRITE = "com.ls.pegasus.optimus.api.bluetooth.ACTION_DATA_WRITE";
	public final static String EXTRA_DATA = "com.ls.pegasus.optimus.api.bluetooth.EXTRA_DATA";
	public final static String EXTRA_STATUS = "com.ls.pegasus.optimus.api.bluetooth.EXTRA_STATUS";
	public final static String EXTRA_UUID = "com.ls.pegasus.optimus.api.bluetooth.EXTRA_UUID";
	public final static String EXTRA_ADDRESS = "com.ls.pegasus.optimus.api.bluetooth.EXTRA_ADDRESS";
	/**
	 * Standard Client Characteristic Configuration descriptor (0x2902), written by
	 * setCharacteristicNotification to turn notifications on or off.
	 */
	public final static UUID CLIENT_CHARACTERISTIC_CONFIG = UUID
			.fromString("00002902-0000-1000-8000-00805f9b34fb");

	// ---------------------------------蓝牙常用变量---------------------------------------
	public BluetoothAdapter mBluetoothAdapter;
	/**
	 * Payload of the current send; callers set it before sendData, which sends its length first
	 * and then slices it into 20-byte chunks.
	 */
	public byte[] charSendBuffer;
	/**
	 * Reallocated by receiveData to the length read from bleChar2; clearBuffer needs it to be
	 * non-null.
	 */
	public byte[] charRecvBuffer;
	public BluetoothGattService oadService;
	public BluetoothGattCharacteristic mCharBlock;
	public BluetoothGattCharacteristic mCharIdentify;

	// 指向对应的特征值
	private BluetoothGattCharacteristic bleChar1 = null;
	private BluetoothGattCharacteristic bleChar2 = null;
	private BluetoothGattCharacteristic bleChar3 = null;
	private BluetoothGattCharacteristic bleChar6 = null;
	// UUID
	private long uuid1, uuid2, uuid3, uuid6;
	/**
	 * Set true by receiveData when a receive ends; nothing in this class clears it again.
	 */
	public boolean flag = false;

	/**
	 * Offset of the next chunk to send; sendData wraps it back to 0 after the last chunk.
	 */
	public int charSendBufferPos = 0;
	public boolean sendDone = false;

	public BluetoothGatt bluetoothGatt = null;

	public int charRecvBufferPos = 0;
	/**
	 * True while receiveData is pulling data from bleChar1 rather than reading the length from
	 * bleChar2.
	 */
	public boolean recvLengthDone = false;
	public boolean sendLengthDone = false;
	public boolean recvDataDone = false;
	public ArrayList<BluetoothGattService> services = null;

	private BleCallback bleCallback;
	public boolean isDoingOAD() {
		return isDoingOAD;
	}

	public void setDoingOAD(boolean isDoingOAD) {
		this.isDoingOAD = isDoingOAD;
	}

	/**
	 * Zeroes the contents in place but leaves charRecvBufferPos unchanged.
	 */
	public void clearBuffer() {
		for (int i = 0; i < this.charRecvBuffer.length; i++) {
			this.charRecvBuffer[i] = 0;
		}
	}

	/**
	 * isReadF2 marks the pending read as the bleChar2 acknowledgement poll started by sendData;
	 * count holds the number of empty polls so far.
	 */
	private boolean isReadF2 = false, isDoingOAD = false;
	private int count = 0;
	// 读取长度是否成功的标志位
	public boolean lengthOk = true;

	// ----------------------------回调函数--------------------------------------

	public BluetoothGattCallback bleGattCB = new BluetoothGattCallback() {
		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			// Clears the flag set by writeMyCharacteristic and the single-byte
			// writeCharacteristic, so waitIdle can return.
			mBusy = false;
			// Outside OAD, every write completion goes to the callback; during OAD only failed
			// writes are reported, as an ACTION_DATA_WRITE broadcast.
			if (!isDoingOAD) {
				try {
					bleCallback.writeData(characteristic, status);
				} catch (BleErrorEx e) {
					e.printStackTrace();
				}
			} else {
				if (status != BluetoothGatt.GATT_SUCCESS) {
					broadcastUpdate(ACTION_DATA_WRITE, characteristic, status);
				}
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			try {
				// A non-zero first or second byte in bleChar2 counts as the acknowledgement. A
				// value of {0,0} calls sendData again, which still has sendDone set, so it waits
				// 500 ms and re-reads bleChar2. count reaches 4 on the fourth empty read, which
				// reports failure.
				if (isReadF2) {
					byte[] tem = bleChar2.getValue();
					// 判断F2是否有值
					if (tem != null && (tem[0] != 0 || tem[1] != 0)) {
						// F2有值
						count = 0;
						// Clearing both send flags makes the next sendData start a new transfer
						// with the length header; charSendBufferPos has already wrapped to 0.
						isReadF2 = false;
						sendDone = false;
						sendLengthDone = false;
						// 此处成功则表示不需要再发送了
						bleCallback.readData(characteristic, status, true);
					} else {// F2无值
						count++;
						if (count < 4) {
							// 继续发送后继数据包
							sendData();
						} else {
							count = 0;
							isReadF2 = false;
							sendDone = false;
							sendLengthDone = false;
							// 此处失败则表示需要重新发送
							bleCallback.readData(characteristic, status, false);
						}
					}
				} else {
					// Reads other than the acknowledgement poll always report success to the
					// callback.
					bleCallback.readData(characteristic, status, true);
				}
			} catch (BleErrorEx e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			bleCallback.BleStateChange(gatt, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			bleCallback.ServicesDiscovered(gatt, status);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			// Notifications are always broadcast with status 0.
			broadcastUpdate(ACTION_DATA_NOTIFY, characteristic, 0);
		}

	};
	public BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			bleCallback.mLeScanCallback(device);
		}
	};
	/**
	 * Written by the GATT callback thread and polled by waitIdle on another thread.
	 */
	private volatile boolean mBusy = false;
	private Context mAty;

	/* 构造函数 */
	public BleUtils(Context context, BleCallback bleCallback) {
		mAty = context;
		this.bleCallback = bleCallback;
		// initBle ends the process if BLE or the adapter is missing.
		initBle(context);
	}

	// 通过输入两个UUID 蓝牙连接GATT服务，返回对应的特征值，通过它的返回值来判断是否找到了对应的服务和特征值
	// 输入的两个参数分别为服务的UUID和指定的特征值的UUID
	public BluetoothGattCharacteristic getCharact(String service_uuid_str,
			String charact_uuid_str) {
		// Returns null when the adapter is off, the service is absent or the characteristic is
		// absent.
		BluetoothGattCharacteristic data_char;
		if (!mBluetoothAdapter.isEnabled()) {
			data_char = null;
		} else {
			BluetoothGattService ble_service = bluetoothGatt
					.getService(UUID.fromString(service_uuid_str));
			if (ble_service == null) {
				data_char = null;
			} else {
				data_char = ble_service.getCharacteristic(UUID
						.fromString(charact_uuid_str));
				if (data_char == null) {
					System.out.println("data_char == null");
					data_char = null;
				}
			}
		}
		return data_char;
	}

	// ---------------------------变量初始化------------------------------------
	public void readServices() {
		// The OAD service's first characteristic is taken as identify and its second as block;
		// block writes are set to no-response.
		for (int serviceIndex = 0; serviceIndex < services.size(); serviceIndex++) {
			if (services.get(serviceIndex).getUuid().toString().compareTo(OAD_SERVICE_UUID) == 0) {

				oadService = services.get(serviceIndex);
				mCharIdentify = oadService.getCharacteristics().get(0);
				mCharBlock = oadService.getCharacteristics().get(1);
				mCharBlock.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

			}

			for (int charIndex = 0; charIndex < services.get(serviceIndex).getCharacteristics().size(); charIndex++) {
				// For a base UUID, the top 32 bits hold the 16-bit short id:
				// 0000fff1-0000-1000-... shifted right by 32 gives 0xfff1. When several services
				// hold the same id, the last one found wins.
				long uuid = services.get(serviceIndex).getCharacteristics().get(charIndex)
						.getUuid().getMostSignificantBits() >> 32;
				if (0xfff1 == uuid) {
					this.bleChar1 = services.get(serviceIndex).getCharacteristics()
							.get(charIndex);
					// 获取UUID
					uuid1 = uuid;
				} else if (0xfff2 == uuid) {
					this.bleChar2 = services.get(serviceIndex).getCharacteristics()
							.get(charIndex);
					// 获取UUID
					uuid2 = uuid;
				} else if (0xfff3 == uuid) {
					this.bleChar3 = services.get(serviceIndex).getCharacteristics()
							.get(charIndex);
					// 获取UUID
					uuid3 = uuid;
				} else if (0xfff6 == uuid) {
					this.bleChar6 = services.get(serviceIndex).getCharacteristics()
							.get(charIndex);
					// 获取UUID
					uuid6 = uuid;
				}
			}
		}
	}

	// ---------------------------写操作----------------------------------------
	public void sendData() {
		// Each call performs one step, so it must be called again after each write completes to
		// move the transfer on.
		if (!sendLengthDone) {
			// 开始发送长度
			Log.e("here is send data", (charSendBuffer == null) + "");
			if (charSendBuffer != null) {
				byte[] val = new byte[2];
				// The length is sent little-endian and only its low 16 bits are kept: 300 bytes
				// becomes {0x2C, 0x01}. If charSendBuffer is null, nothing is sent and the state
				// stays unchanged.
				val[0] = (byte) charSendBuffer.length;
				val[1] = (byte) (charSendBuffer.length >> 8);
				bleChar6.setValue(val);
				bluetoothGatt.writeCharacteristic(bleChar6);
				sendLengthDone = true;
			}
		} else {

			if (!sendDone) {
				byte len = 20;
				// A 45-byte payload goes out as 20, 20 and then 5 bytes.
				if (charSendBufferPos + 20 > charSendBuffer.length) {
					len = (byte) (charSendBuffer.length - charSendBufferPos);
				}
				byte[] val = new byte[len];
				for (byte i = 0; i < len; i++) {
					val[i] = charSendBuffer[charSendBufferPos + i];
				}
				// 发送
				bleChar3.setValue(val);
				bluetoothGatt.writeCharacteristic(bleChar3);
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				charSendBufferPos += len;
				// After the last chunk, pos equals the length and sendDone is set; the modulo then
				// returns pos to 0, since 45 % 45 = 0.
				if (charSendBufferPos == charSendBuffer.length) {
					sendDone = true;
				}
				charSendBufferPos %= charSendBuffer.length;// 保持范围
			} else {// 开始读F2
				try {
					// Waits 500 ms, then reads bleChar2; onCharacteristicRead handles the result
					// because isReadF2 is set.
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				isReadF2 = true;
				bluetoothGatt.readCharacteristic(bleChar2);
			}
		}
	}

	/**
	 * Leaves isReadF2, count, flag and lengthOk untouched.
	 */
	public void resetData() {
		sendDone = false;
		sendLengthDone = false;
		recvDataDone = false;
		recvLengthDone = false;
		charSendBufferPos = 0;
		charRecvBufferPos = 0;
	}

	// ---------------------------读操作------------------------------------
	public void receiveData() {
		// Works on cached values, so the matching bleChar2 or bleChar1 read must have completed
		// before each call.
		if (recvLengthDone) {
			// 读取数据
			byte[] temp = bleChar1.getValue();
			if (temp == null) {
				recvLengthDone = false;
			} else if (temp.length == 0) {
				// An empty read ends the receive with flag set.
				recvLengthDone = false;
				flag = true;
				charRecvBufferPos = 0;
			} else if (charRecvBuffer.length <= 20) {
				// 伪读
				copyToRecvBuffer(temp);
				// A buffer of 20 bytes or fewer is filled by a single read; copyToRecvBuffer drops
				// any extra bytes.
				recvLengthDone = false;
				charRecvBufferPos = 0;
				flag = true;
			} else {
				// While a chunk leaves room (strict <), it is appended and bleChar1 is read again.
				// The chunk that reaches or passes the end is clipped and ends the receive.
				// Example: length 45 with 20-byte reads goes 0, 20, 40, and the third read copies
				// only 5 bytes.
				if (charRecvBufferPos + temp.length < charRecvBuffer.length) {
					System.arraycopy(temp, 0, charRecvBuffer, charRecvBufferPos,
							temp.length);
					charRecvBufferPos += temp.length;
					bluetoothGatt.readCharacteristic(bleChar1);
				} else {
					// 读取接收到的数据
					charRecvBufferPos += copyToRecvBuffer(temp);
					charRecvBufferPos %= charRecvBuffer.length;
					recvLengthDone = false;
					// 接收完毕
					flag = true;
					charRecvBufferPos = 0;
				}
			}
		} else {
			// 接收长度
			byte[] tem = bleChar2.getValue();
			if (tem != null) {
				int length = 0;
				// Little-endian sum over every byte of bleChar2: {0x2C, 0x01} gives 44 + 256 =
				// 300.
				for (int i = 0; i < tem.length; i++) {
					length += (tem[i] & 0xff) * Math.pow(256, i);
				}
				// 长度为0表示已经全部取出或者未发送
				if (length == 0) {
					// A zero length closes the GATT connection, so bluetoothGatt must be set again
					// before further use.
					recvLengthDone = false;
					this.close();
				} else {
					lengthOk = true;
					charRecvBuffer = null;
					charRecvBuffer = new byte[length];
					recvLengthDone = true;
					try {

						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					bluetoothGatt.readCharacteristic(bleChar1);
				}
			} else {
				// 异常
				recvLengthDone = false;
				// No cached value in bleChar2 clears lengthOk and closes the connection.
				lengthOk = false;
				this.close();
			}
		}
	}

	private int copyToRecvBuffer(byte[] src) {
		// Copies no more than the space left after charRecvBufferPos and returns the number of
		// bytes copied: a 20-byte src into a 45-byte buffer at position 40 copies 5.
		int n = Math.max(0, Math.min(src.length, charRecvBuffer.length - charRecvBufferPos));
		if (n > 0) {
			System.arraycopy(src, 0, charRecvBuffer, charRecvBufferPos, n);
		}
		return n;
	}

	// ---------------------------连接相关的操作------------------------------------
	public void close() {
		// Nulling the field means every read or write method here needs bluetoothGatt set again
		// afterwards.
		if (bluetoothGatt != null) {
			bluetoothGatt.close();
			bluetoothGatt = null;
		}
	}

	/**
	 * Shows a toast and calls System.exit(0) when the device lacks the BLE feature or has no
	 * adapter.
	 */
	@SuppressLint("NewApi")
	public void initBle(Context activity) {
		// BLE
		if (!activity.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(activity, "不支持蓝牙BLE", Toast.LENGTH_SHORT).show();
			System.exit(0);
		}

		// 获取manager
		BluetoothManager bluetoothManager = (BluetoothManager) activity
				.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		// adapter
		if (mBluetoothAdapter == null) {
			Toast.makeText(activity, "蓝牙初始化失败......", Toast.LENGTH_SHORT).show();
			System.exit(0);
		}
	}

	// ---------------------------完成指令的发送------------------------------------
    public static byte[] gennerateNewPackagedCommand(byte[] command,
			byte OPcode, byte cipher) {
		// Frame layout: 0x3A, cipher, length low, length high, opcode, command, checksum, 0x21.
		// The checksum is the low byte of the sum of the first length+5 bytes. Example: command
		// {0x01}, opcode 0x10, cipher 0 gives 3A 00 01 00 10 01 4C 21.
		byte[] p = new byte[command.length + 7];
		p[0] = (byte) 0x3A;
		p[1] = cipher;
		p[2] = (byte) (command.length & 0x00FF);
		p[3] = (byte) (command.length >> 8);
		p[4] = OPcode;
		for (int i = 0; i < command.length; i++) {
			p[i + 5] = command[i];
		}
		byte s = 0;
		for (int i = 0; i < command.length + 5; i++)
			s += p[i];
		s %= 0x100;
		p[command.length + 4 + 1] = s;
		p[command.length + 4 + 2] = (byte) 0x21;
		return p;
	}

	/**
	 * 构造要加密的协议
	 */
	public static byte[] gennerateEncryptPackagedCommand(byte[] command,
			byte OPcode, byte cipher) {

		// Builds exactly the same frame as gennerateNewPackagedCommand; cipher is only copied into
		// byte 1.
		byte[] p = new byte[command.length + 7];
		p[0] = (byte) 0x3A;
		p[1] = cipher;
		p[2] = (byte) (command.length & 0x00FF);
		p[3] = (byte) (command.length >> 8);
		p[4] = OPcode;
		for (int i = 0; i < command.length; i++) {
			p[i + 5] = command[i];
		}
		byte s = 0;
		for (int i = 0; i < command.length + 5; i++)
			s += p[i];
		s %= 0x100;
		p[command.length + 4 + 1] = s;
		p[command.length + 4 + 2] = (byte) 0x21;

		return p;
	}

	// ---------------------------读写自定义部分------------------------------------

	// 设置特征值通知
	public int setCharacteristicNotification(
			BluetoothGattCharacteristic characteristic, boolean enable) {
		// Returns 0 once notifications are set locally and the descriptor write has been issued,
		// whatever that write returns. Returns -1 if the local call fails or the descriptor is
		// missing.
		if (bluetoothGatt.setCharacteristicNotification(characteristic, enable)) {
			BluetoothGattDescriptor clientConfig = characteristic
					.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
			if (clientConfig != null) {
				if (enable) {
					clientConfig
							.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				} else {
					clientConfig
							.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
				}
				bluetoothGatt.writeDescriptor(clientConfig);
				return 0;
			}
		}
		return -1;
	}

	private void broadcastUpdate(final String action,
			final BluetoothGattCharacteristic characteristic, int status) {
		final Intent intent = new Intent(action);
		// Limits delivery to this app's package; the characteristic's value at broadcast time is
		// what gets attached.
		intent.setPackage(mAty.getPackageName());
		intent.putExtra(EXTRA_UUID, characteristic.getUuid().toString());
		intent.putExtra(EXTRA_DATA, characteristic.getValue());
		intent.putExtra(EXTRA_STATUS, status);
		mAty.sendBroadcast(intent);

	}

    public boolean writeCharacteristic(
			BluetoothGattCharacteristic characteristic, byte value) {
		// onCharacteristicWrite clears mBusy when the write completes.
		mBusy = true;
		final byte[] val = new byte[1];
		val[0] = value;
		characteristic.setValue(val);
		return bluetoothGatt.writeCharacteristic(characteristic);
	}

    public boolean writeCharacteristic(
        BluetoothGattCharacteristic characteristic) {
        // Leaves mBusy alone, so waitIdle does not wait for this write.
        return bluetoothGatt.writeCharacteristic(characteristic);
    }

	public boolean writeMyCharacteristic(
			BluetoothGattCharacteristic characteristic) {
		mBusy = true;
		return bluetoothGatt.writeCharacteristic(characteristic);
	}

	/*
	 * Wait for the device gets idle. Returns false if a time out occurred
	 */
    public boolean waitIdle(int timeout) {
		// Polls every 10 ms and sleeps at most timeout/10 - 1 times: a timeout of 100 gives about
		// 90 ms, and any timeout under 20 gives no wait at all.
		int i = timeout / 10;
		while (--i > 0 && mBusy) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return !mBusy;
	}
}
