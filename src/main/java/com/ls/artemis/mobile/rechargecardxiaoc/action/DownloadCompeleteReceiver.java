/*
 * Handles any broadcast it receives by opening one fixed package file under external storage in
 * the system installer; nothing in the incoming intent is read.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * 新版本下载完成后收到广播, 把下载的安装包交给系统安装器
 */
public class DownloadCompeleteReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		File apkFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+
				"RechargeCardXiaoC"+"/"+"RechargeCardXiaoC"+".apk");
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		// A receiver's Context is not an Activity, so starting an activity from it needs
		// FLAG_ACTIVITY_NEW_TASK or the start fails.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(install);
	}
}
