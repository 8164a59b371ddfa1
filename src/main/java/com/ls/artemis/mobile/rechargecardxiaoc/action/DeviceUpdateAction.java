/*
 * Runs an over-the-air firmware update of a Bluetooth card device. It reads the device's current
 * image header, downloads the other image from the server, then streams that file to the device in
 * numbered blocks. getTargetImageInfo asks for the header, and the reply reaches receiver, which
 * the caller registers with getUpdateIntentFilter. receiver starts doDownload, which hands the
 * saved path back through onDownloadFinished; startProgramming then writes the header and starts
 * OadTask, which calls programBlock in bursts. The state field gates new downloads, and
 * mProgramming is the flag that the sending thread, programBlock and stopProgramming share to stop
 * the transfer.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.action;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.ls.artemis.mobile.rechargecardxiaoc.DeviceUpdateActivity;
import com.ls.artemis.mobile.rechargecardxiaoc.service.NetworkAddress;
import com.ls.artemis.mobile.rechargecardxiaoc.use.OnDeviceUpdateListener;
import com.ls.artemis.mobile.rechargecardxiaoc.widget.Conversion;
import com.ls.pegasus.optimus.api.ICCardDeviceAPI;
import com.ls.pegasus.optimus.api.ICCardException;
import com.ls.pegasus.optimus.api.bluetooth.BluetoothICCardDevice;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class DeviceUpdateAction extends BaseAction {
	private OnDeviceUpdateListener deviceUpdateListener;
	private Context context;

	public enum UPDATESTATE {
		NONE, DOWNLOADING, UPDATING
	};

	public static String url;

	public boolean updateState = false;
	private DownloadManager downloadManager;
	private long downloadID = 0;
	/**
	 * Fixed download target; doDownload overwrites it, loadFile reads it back, and
	 * doUpdateFinished deletes it.
	 */
	public String filePath = Environment.getExternalStorageDirectory()
			.getAbsolutePath()
			+ "/"
			+ "RechargeCardXiaoC"
			+ "/"
			+ "RechargeCardXiaoC.bin";

	private IntentFilter filter = new IntentFilter(
			DownloadManager.ACTION_DOWNLOAD_COMPLETE);
	private DownloadCompeleteReceiver receiverDownload = new DownloadCompeleteReceiver();

	// ************************************************************************
	// constants

	private static final int OAD_IMG_HDR_SIZE = 8;

	// OAD Block size
	private static final int OAD_BLOCK_SIZE = 16;
	/**
	 * A flash word is 4 bytes, so each 16-byte block carries 4 words; the header length is counted
	 * in these words.
	 */
	private static final int HAL_FLASH_WORD_SIZE = 4;
	// OAD Buffer size
	private static final int OAD_BUFFER_SIZE = 2 + OAD_BLOCK_SIZE;
	// File Buffer Size : should be integer multiple of OAD_BLOCK_SIZE
	private static final int FILE_BUFFER_SIZE = OAD_BLOCK_SIZE * 16384;

	// Programming timer interval
	private static final long TIMER_INTERVAL = 1000;

	// GATT write timeout
	private static final int GATT_WRITE_TIMEOUT = 500; // ms

	// Pause between block bursts
	private static final int DEFAULT_SEND_INTERVAL = 100; // 100ms

	// Number of blocks to send during each connection interval
	private static final int BLOCKS_PER_CONNECTION = 4;

	// ************************************************************************
	// types

	// OAD image header
	private class ImgHdr {
		/**
		 * ver's low bit gives the image type, len is the image length in flash words, and uid
		 * holds header bytes 8 to 11.
		 */
		short ver;
		short len;
		Character imgType;
		byte[] uid = new byte[HAL_FLASH_WORD_SIZE];
	}

	// Programming progress information
	private class ProgInfo {
		void reset() {
			iBytes = 0;
			iBlocks = 0;
			iTimeElapsed = 0;
			// len is in flash words; one block holds OAD_BLOCK_SIZE / HAL_FLASH_WORD_SIZE words
			nBlocks = (short) (mFileImgHdr.len / (OAD_BLOCK_SIZE / HAL_FLASH_WORD_SIZE));
		}

		/**
		 * iBytes is always iBlocks times OAD_BLOCK_SIZE and is the read offset into mFileBuffer
		 * for the next block; iTimeElapsed is in milliseconds.
		 */
		int iBytes;
		short iBlocks;
		short nBlocks;
		int iTimeElapsed;
	}

	// ************************************************************************
	// members

	// BLE card device
	public BluetoothICCardDevice bleDevice;

	// Current image header
	private ImgHdr mFileImgHdr = new ImgHdr();
	/**
	 * Filled only from the device's notification in receiver, while mFileImgHdr comes from the
	 * downloaded file.
	 */
	private ImgHdr mTargImgHdr = new ImgHdr();

	// Programming state
	private boolean mProgramming = false;
	/**
	 * NONE lets receiver start a download, DOWNLOADING is set by doDownload, UPDATING by
	 * startProgramming; only the failure paths and stopProgramming return it to NONE.
	 */
	private UPDATESTATE state = UPDATESTATE.NONE;

	private ProgInfo mProgInfo = new ProgInfo();
	private Timer mTimer = null;
	private TimerTask mTimerTask = null;

	// File info
	private final byte[] mFileBuffer = new byte[FILE_BUFFER_SIZE];
	/**
	 * One outgoing packet of 18 bytes: a 2-byte block index followed by one 16-byte block.
	 */
	private final byte[] mOadBuffer = new byte[OAD_BUFFER_SIZE];

	/**
	 * If createBleDevice throws, bleDevice stays null and every later Bluetooth call here would
	 * fail.
	 */
	public DeviceUpdateAction(Context context, OnDeviceUpdateListener listener) {
		deviceUpdateListener = listener;
		this.context = context;
		try {
			bleDevice = ICCardDeviceAPI.createBleDevice(context);
		} catch (ICCardException e) {
			e.printStackTrace();
		}
		// 初始化广播过滤器，用于接收版本信息
		initIntentFilter();
	}

	public UPDATESTATE getUpdateState() {
		return state;
	}

	/**
	 * Runs on its own thread; results come back only through the listener, so its callbacks are
	 * not on the UI thread.
	 */
	public void doDownload(final String softType) {
		state = UPDATESTATE.DOWNLOADING;
		new Thread() {
			public void run() {
				OutputStream fos = null;
				HttpsURLConnection con = null;
				try {
					// The query value picks which image the server returns: "a" or "b".
					String downloadUrl = NetworkAddress.SERV_IP_HOST + "/"
							+ NetworkAddress.SERV_NAME_COMMON +"/" + "machineDownload"
							+ "?softType=" + softType;
					URL url = new URL(downloadUrl);
					// The cast needs an https address; any other scheme throws and lands in the
					// outer catch.
					con = (HttpsURLConnection) url
							.openConnection();
					File file = new File(filePath);
					InputStream is = con.getInputStream();
					// Any earlier image is removed first so the new bytes never mix with an old
					// file.
					if (file.exists()) {
						file.delete();
					}
					if (!file.exists()) {
						try {
							String mPath = Environment
									.getExternalStorageDirectory()
									.getAbsolutePath()
									+ "/"
									+ "RechargeCardXiaoC";
							File f = new File(mPath);
							// The folder may already exist; mkdir's result is ignored and
							// createNewFile fails if the folder is still missing.
							f.mkdir();

							new File(filePath).createNewFile();
							fos = new FileOutputStream(file);
							byte[] bs = new byte[1024 * 4];
							int temp = -1;
							while ((temp = is.read(bs)) > 0) {
								fos.write(bs, 0, temp);
							}
							fos.flush();
							fos.close();
							// state stays DOWNLOADING after success, so repeated notifications
							// cannot start a second download before programming begins.
							deviceUpdateListener.onDownloadFinished(filePath);
							// 下载完成
							Log.e("download file", softType);

						} catch (Exception e) {
							// Any write or folder failure resets state so the next header
							// notification can retry.
							state = UPDATESTATE.NONE;
							deviceUpdateListener.onMkDirFailed();
							e.printStackTrace();

						}
					}
				} catch (Exception e) {
					// Connection or stream failures take the same reset path as write failures.
					state = UPDATESTATE.NONE;
					deviceUpdateListener.onMkDirFailed();
					e.printStackTrace();
				} finally {
					try {
						if (fos != null)
							fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (con != null)
						con.disconnect();
				}
			}
		}.start();

	}

	private IntentFilter mIntentFilter;

	private void initIntentFilter() {
		mIntentFilter = new IntentFilter();
		mIntentFilter.addAction("com.ls.pegasus.optimus.api.bluetooth.ACTION_DATA_NOTIFY");
		mIntentFilter.addAction("com.ls.pegasus.optimus.api.bluetooth.ACTION_DATA_WRITE");
	}

	/**
	 * Turns on notifications for the identify characteristic, then writes 0 followed by 1. Up to 5
	 * tries are made until both writes report success, each followed by a wait of up to 500 ms for
	 * the link to go idle. The device's answer arrives later as an ACTION_DATA_NOTIFY broadcast.
	 */
	public void getTargetImageInfo() {
		// 请求OAD信息
		// 使能Indication
		Log.e("info", "here is get info");

		bleDevice.bleUtils
				.setCharacteristicNotification(bleDevice.bleUtils.mCharIdentify, true);

		int count = 0;
		boolean success = false;
		while (!success && count < 5) {
			count++;
			success = bleDevice.bleUtils.writeCharacteristic(bleDevice.bleUtils.mCharIdentify,
					(byte) 0);
			bleDevice.bleUtils.waitIdle(GATT_WRITE_TIMEOUT);
			if (success) {
				success = bleDevice.bleUtils.writeCharacteristic(bleDevice.bleUtils.mCharIdentify,
						(byte) 1);
				bleDevice.bleUtils.waitIdle(GATT_WRITE_TIMEOUT);
			}
		}

	}

	/**
	 * The caller registers this receiver with getUpdateIntentFilter; without that registration, no
	 * header reply or write status is seen.
	 */
	public BroadcastReceiver getUpdateReceiver() {
		return receiver;
	}

	public IntentFilter getUpdateIntentFilter() {
		return mIntentFilter;
	}

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();

			if ("com.ls.pegasus.optimus.api.bluetooth.ACTION_DATA_NOTIFY".equals(action)) {
				byte[] indication = intent
						.getByteArrayExtra("com.ls.pegasus.optimus.api.bluetooth.EXTRA_DATA");
				String uuid = intent
						.getStringExtra("com.ls.pegasus.optimus.api.bluetooth.EXTRA_UUID");
				Log.e("receive", "cast received");

				// 接收到版本信息，进行处理
				if (uuid.equals(bleDevice.bleUtils.mCharIdentify.getUuid().toString())) {
					// Bytes 0 to 1 give the version and bytes 2 to 3 the length; an odd version
					// means image B and an even one image A.
					mTargImgHdr.ver = Conversion.buildUint16(indication[1],
							indication[0]);
					mTargImgHdr.imgType = ((mTargImgHdr.ver & 0x0001) == 0x0001) ? 'B'
							: 'A';
					mTargImgHdr.len = Conversion.buildUint16(indication[3],
							indication[2]);
					Log.e("type", "" + mTargImgHdr.imgType);
					// The device gets the opposite image: a target reporting A downloads "b", and
					// one reporting B downloads "a".
					if (state == UPDATESTATE.NONE) {
						deviceUpdateListener.onStartDownload();
						doDownload(mTargImgHdr.imgType.compareTo('A') == 0 ? "b"
								: "a");
					}
				}
			} else if ("com.ls.pegasus.optimus.api.bluetooth.ACTION_DATA_WRITE".equals(action)) {
				// A broadcast without a status counts as 0, which is treated as success.
				int status = intent.getIntExtra(
						"com.ls.pegasus.optimus.api.bluetooth.EXTRA_STATUS",
						0);
				if (status != 0) {
					deviceUpdateListener.showErrorDialog();
				}
			}
		}
	};

	// 当选择的文件时，使用此方法读取
	private void loadFile(String filePath) {
		Log.e("file path", filePath);
		InputStream inputStream = null; // 文件流
		try {
			File file = new File(filePath);
			inputStream = new FileInputStream(file);
			// One read fills up to 256 KiB of the buffer. On any failure the method returns early
			// and mFileImgHdr keeps its old values.
			inputStream.read(mFileBuffer, 0, mFileBuffer.length);
			inputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}

		// The file header holds the version at bytes 4 to 5 and the length at 6 to 7, each low
		// byte first, followed by the 4-byte uid.
		mFileImgHdr.ver = Conversion.buildUint16(
				mFileBuffer[5],
				mFileBuffer[4]);
		mFileImgHdr.len = Conversion.buildUint16(
				mFileBuffer[7],
				mFileBuffer[6]);
		mFileImgHdr.imgType = ((mFileImgHdr.ver & (short) 0x0001) == 0x0001) ? 'B'
				: 'A';
		System.arraycopy(mFileBuffer, 8, mFileImgHdr.uid,
				0, HAL_FLASH_WORD_SIZE);
		Log.e("ver-len-type", mFileImgHdr.ver + "--" + mFileImgHdr.len + "--"
				+ mFileImgHdr.imgType);

	}

	/**
	 * Loads the image, announces its header to the device, then starts the sending thread and the
	 * one-second elapsed-time timer. mProgramming must be true before OadTask starts, or its loop
	 * exits at once.
	 */
	public void startProgramming(String imagePath) {

		state = UPDATESTATE.UPDATING;
		loadFile(imagePath);
		mProgramming = true;
		// Write the image header to the identify characteristic
		byte[] buffer = new byte[OAD_IMG_HDR_SIZE + 4];
		// The 12-byte header packet stores version and length low byte first, then the uid at
		// bytes 4 to 7; bytes 8 to 11 stay zero.
		buffer[0] = Conversion.loUint16(mFileImgHdr.ver);
		buffer[1] = Conversion.hiUint16(mFileImgHdr.ver);
		buffer[2] = Conversion.loUint16(mFileImgHdr.len);
		buffer[3] = Conversion.hiUint16(mFileImgHdr.len);
		System.arraycopy(mFileImgHdr.uid, 0, buffer, 4,
				HAL_FLASH_WORD_SIZE);
		bleDevice.bleUtils.mCharIdentify.setValue(buffer);
		bleDevice.bleUtils.writeMyCharacteristic(bleDevice.bleUtils.mCharIdentify);
		// Done after loadFile, because reset derives nBlocks from the file header; for example,
		// len 4096 words gives 4096 / 4 = 1024 blocks.
		mProgInfo.reset();

		Thread oadProgrammingThread = new Thread(new OadTask());
		oadProgrammingThread.start();

		// Start the programming timer
		mTimer = new Timer();
		mTimerTask = new ProgTimerTask();
		// The first tick runs at once, so iTimeElapsed already reads 1000 ms just after the start.
		mTimer.scheduleAtFixedRate(mTimerTask, 0, TIMER_INTERVAL);
	}

	/**
	 * Sends one block per call and advances the counters only after a successful write. Once the
	 * last block is sent, or a write fails or times out, mProgramming goes false and
	 * stopProgramming is posted to the UI thread.
	 */
	private void programBlock() {

		// Send next block in programming mode
		if (mProgramming) {
			if (mProgInfo.iBlocks < mProgInfo.nBlocks) {
				mProgramming = true;
				// Prepare block
				String hexStr = new String();
				// The block index goes low byte first; block 258 is sent as 02 01.
				mOadBuffer[0] = Conversion.loUint16(mProgInfo.iBlocks);
				mOadBuffer[1] = Conversion.hiUint16(mProgInfo.iBlocks);
				Log.e("NonRecieve", String.format("NB: %02x%02x", mOadBuffer[1],
						mOadBuffer[0]));
				// Copies from offset iBytes, so block n always holds file bytes n times 16 to n
				// times 16 plus 15.
				System.arraycopy(mFileBuffer, mProgInfo.iBytes, mOadBuffer, 2,
						OAD_BLOCK_SIZE);

				bleDevice.bleUtils.mCharBlock.setValue(mOadBuffer);
				boolean success = bleDevice.bleUtils.writeMyCharacteristic(bleDevice.bleUtils.mCharBlock);
				if (success) {
					mProgInfo.iBlocks++;
					mProgInfo.iBytes += OAD_BLOCK_SIZE;
					// 修改进度条
					deviceUpdateListener.onChangeProgressBar(mProgInfo.iBlocks
							* 100 / mProgInfo.nBlocks);
					// Progress above is a whole percent; with 1024 blocks, block 512 reports 512 *
					// 100 / 1024 = 50.
					if (mProgInfo.iBlocks == mProgInfo.nBlocks) {
						((DeviceUpdateActivity) context)
								.runOnUiThread(new Runnable() {
									public void run() {
										deviceUpdateListener.showSuccDialog();
									}
								});
					}
					// If the link does not go idle within 500 ms, the transfer is aborted even
					// when the last block was just written.
					if (!bleDevice.bleUtils.waitIdle(GATT_WRITE_TIMEOUT)) {
						// GATT write timeout
						Log.e("writefail", "GATT write timeout");
						mProgramming = false;
						// 发生错误，修改对话框
						deviceUpdateListener.showErrorDialog();
					}
				} else {
					Log.e("writeFail", "writeFail");
					// GATT write failed
					mProgramming = false;
					// 发生错误，修改对话框
					deviceUpdateListener.showErrorDialog();
				}
			} else {
				// No blocks remain, which leads to the stop below.
				mProgramming = false;
			}
			// done

			if (mProgramming == false) {
				((DeviceUpdateActivity) context).runOnUiThread(new Runnable() {
					public void run() {
						stopProgramming();
					}
				});
			}
		}
	}

	/**
	 * Must only run after startProgramming has created mTimer, or mTimer.cancel throws. It resets
	 * state to NONE, clears mProgramming and resets the progress bar and update button.
	 */
	public void stopProgramming() {
		state = UPDATESTATE.NONE;
		mTimer.cancel();
		mTimer.purge();

		if (mTimerTask != null) {
			mTimerTask.cancel();
			mTimerTask = null;
		}
		// Stop programming
		mProgramming = false;
		deviceUpdateListener.onResetProgressBar();
		deviceUpdateListener.onEnableUpdateBtn();
	}

	// 更新完成，删除固件文件的方法
	public void doUpdateFinished() {
		// 删除文件
		File file = new File(filePath);
		if (file.exists())
			file.delete();
	}

	/**
	 * Lets the caller tell whether a downloaded image is already on storage.
	 */
	public boolean checkFileExistence() {
		File file = new File(filePath);
		return file.exists();
	}

	/**
	 * Same as doUpdateFinished: it removes the image at filePath if it exists.
	 */
	public void deleteOldFile() {
		doUpdateFinished();
	}

	// ************************************************************************
	// inner classes
	private class ProgTimerTask extends TimerTask {
		/**
		 * Adds one interval per tick, so the value counts whole seconds in milliseconds.
		 */
		public void run() {
			mProgInfo.iTimeElapsed += TIMER_INTERVAL;
		}
	}

	private class DownloadCompeleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			long downLoadIDComplete = intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, -1);
			if (downLoadIDComplete == downloadID) {
				doComplete(context, intent);
			}
		}

		private void doComplete(Context context, Intent intent) {
			Bundle extras = intent.getExtras();
			DownloadManager.Query q = new DownloadManager.Query();
			q.setFilterById(extras.getLong(DownloadManager.EXTRA_DOWNLOAD_ID));
			Cursor c = downloadManager.query(q);
			File file = null;
			String fileName = null;
			if (c.moveToFirst()) {
				int status = c.getInt(c
						.getColumnIndex(DownloadManager.COLUMN_STATUS));
				if (status == DownloadManager.STATUS_SUCCESSFUL) {
					fileName = c.getString(c
							.getColumnIndex(DownloadManager.COLUMN_TITLE));
				}
			}
			c.close();
			if (fileName != null) {
				file = new File(Environment.getExternalStorageDirectory()
						.getAbsolutePath()
						+ "/"
						+ "RechargeCardXiaoC"
						+ "/"
						+ fileName + ".bin");
			}
			if (file != null) {
				deviceUpdateListener.onEnableUpdateBtn();
				filePath = file.getAbsolutePath();
				startProgramming(filePath);
			}
		}

	}

	/**
	 * Each round waits 100 ms and then sends up to 4 blocks. The loop checks mProgramming so a
	 * failure stops the burst and ends the thread.
	 */
	private class OadTask implements Runnable {

		@Override
		public void run() {
			while (mProgramming) {
				try {
					Thread.sleep(DEFAULT_SEND_INTERVAL);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				for (int i = 0; i < BLOCKS_PER_CONNECTION & mProgramming; i++) {
					programBlock();
				}
			}
		}

	}

	class MyX509TrustManager implements X509TrustManager {

		@Override
		public void checkClientTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {
		}

		@Override
		public void checkServerTrusted(X509Certificate[] chain, String authType)
				throws CertificateException {

		}

		@Override
		public X509Certificate[] getAcceptedIssuers() {

			return null;
		}
	}

	class TrustAnyHostnameVerifier implements HostnameVerifier {
		@Override
		public boolean verify(String hostname, SSLSession session) {

			return true; // 直接返回true
		}
	}

}
