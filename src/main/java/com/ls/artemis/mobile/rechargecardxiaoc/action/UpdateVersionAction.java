/*
 * Checks the server for a newer app version and downloads the APK to a fixed path on external
 * storage. doAction sends the installed versionName from a worker thread and posts message 0 with
 * the returned URL in obj. The handler treats null as a failed request, a non-empty string as an
 * available update, and an empty string as already up to date. doDownload streams from the url
 * field, so it needs an earlier doAction that produced a URL. When the file is written, it sends a
 * "RechargeCardXiaoC" broadcast, which the receiver registered at the start of doDownload picks
 * up.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.action;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.ls.artemis.mobile.rechargecardxiaoc.service.NetworkAddress;
import com.ls.artemis.mobile.rechargecardxiaoc.service.NetworkConnection;
import com.ls.artemis.mobile.rechargecardxiaoc.use.UpdateVersionInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class UpdateVersionAction extends BaseAction{
	private Context context;
	private UpdateVersionInterface versionInterface;

	private NetworkConnection connection;

	private String url;
	private DownloadManager downloadManager;
	private long downloadID =0;
	/**
	 * A single fixed path, so each download replaces the APK written before it.
	 */
	private String filePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+
			"RechargeCardXiaoC"+"/"+"RechargeCardXiaoC"+".apk";
	private IntentFilter filter;
	private DownloadCompeleteReceiver receiver;

	public UpdateVersionAction(Context context,UpdateVersionInterface myVersionInterface) {
		super();
		this.context = context;
		this.versionInterface = myVersionInterface;
		// Matches the same action string that doDownload broadcasts once the file is written.
		this.filter =new IntentFilter("RechargeCardXiaoC");
		this.receiver =new DownloadCompeleteReceiver();
	}



	private Handler handler =new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:{
				if(msg.obj==null){
					versionInterface.onRequestFailed();
				}else if(msg.obj!=null&&!"".equals(msg.obj)){
					versionInterface.onStartUpdate();

				}else{
					versionInterface.onLastestVersion();
				}


			}
			}
		};
	};

	public void doAction(){
		versionInterface.onCheckVersion();
		new Thread() {
			public void run() {
				connection = new NetworkConnection(NetworkAddress.SERV_NAME_COMMON, NetworkAddress.SERV_IP_HOST, NetworkAddress.SERV_PORT);
				Message message =new Message();
				message.what =0;
				try {
					url = connection.queryUpdateVersion(context.getPackageManager().
							getPackageInfo(context.getPackageName(), 0).versionName);	
					// If the package lookup throws, obj stays null and the handler calls
					// onRequestFailed.
					message.obj=url;
				} catch (PackageManager.NameNotFoundException e) {						
					e.printStackTrace();
				}
				handler.sendMessage(message);
			}
		}.start();

	}	

	public void doDownload(){
		// Registered before the worker starts, so the completion broadcast cannot arrive first.
		// This runs again on every call.
		context.registerReceiver(receiver, filter);
		new Thread(){
			OutputStream os = null;
			HttpsURLConnection conn = null;
			public void run() {
				try {
					String serverPath = new StringBuilder(String.valueOf(NetworkAddress.SERV_IP_HOST)).append("/").append(NetworkAddress.SERV_NAME_COMMON).append("/")
							.append("androidDownload").toString();
					String testPath = url;
					URL userUrl = new URL(testPath);				
					conn = (HttpsURLConnection) userUrl.openConnection();
					File apkFile = new File(filePath);
					InputStream is=conn.getInputStream();
					// An older APK at the path is deleted before the new one is written.
					if(apkFile.exists()){
						apkFile.delete();
					}

					if(!apkFile.exists()){
						// mkdir creates only the last directory level, and its result is not
						// checked. A failure shows up later as an exception from createNewFile or
						// the stream, which reports both onMkDirFailed and onAppDownloadFailed.
						File file =new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"RechargeCardXiaoC");
						file.mkdir();
						File newFile =new File(filePath);
						newFile.createNewFile();
						os = new FileOutputStream(apkFile);
					} else{
						return;
					}

					byte temp[] =new byte[4096];
					int totalLenth=0,downloaded=0;
					// getContentLength returns -1 when the server sends no length, so progress
					// callbacks can then get a negative total.
					totalLenth=conn.getContentLength();			
					while (true) { 
						int lenth = is.read(temp);
						if (lenth <= 0) { 
							break; 
						} else {
							downloaded+=lenth;
							os.write(temp, 0, lenth); 
							Log.e("totalLenth",String.valueOf(totalLenth));
							Log.e("downloaded",String.valueOf(downloaded));
							// Called on the download thread once per chunk of up to 4096 bytes.
							// With full reads, a 10000-byte file reports 4096, 8192, then 10000.
							versionInterface.onAppDownloadChange(totalLenth, downloaded);
						}
					}
					os.flush(); 
					os.close();

					versionInterface.onAppDownloadFinished();
					Intent intent =new Intent("RechargeCardXiaoC");
					context.sendBroadcast(intent);
				} catch (Exception e) {
					versionInterface.onMkDirFailed();
					versionInterface.onAppDownloadFailed();
					e.printStackTrace();
				} finally{
					// The stream may already be closed above. This repeat close, together with the
					// disconnect, also covers the exception path.
					try {
						if(os!=null)
							os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if(conn!=null)
						conn.disconnect();
				}

			}
		}.start();
	}
}
