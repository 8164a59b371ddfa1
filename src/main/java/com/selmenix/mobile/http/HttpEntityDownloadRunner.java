/*
 * Reads a HttpEntity's content stream to its end in chunks and reports the start, each chunk,
 * completion or failure. The four public hook methods log through Android Log and then forward to
 * the Listenter when one is set. A caller can therefore either set a listener or override the
 * hooks. startDownload runs on the calling thread and returns only after completion or failure has
 * been reported.
 */
package com.selmenix.mobile.http;

import android.util.Log;

import java.io.InputStream;

public class HttpEntityDownloadRunner {
	public interface Listenter {
		public void startedDownload(long length);
		public void receivedDownloadData(byte[] data);
		public void completionDownload();
		public void failedDownload(Exception e);
	}
	
	private Listenter listenter;

	public Listenter getListenter() {
		return listenter;
	}

	public void setListenter(Listenter listenter) {
		this.listenter = listenter;
	}
	
	public void startDownload(HttpEntity downloadEntity){
		try {
			long contentLength = downloadEntity.getContentLength();
			InputStream inputStream = downloadEntity.getContent();
		    startedDownload(contentLength);
		    
		    // A 4 KiB buffer reused by every read; a read may fill less than all of it.
		    byte[] receivedBuffer = new byte[1024 * 4];
		    int l;
		    while((l = inputStream.read(receivedBuffer)) != -1){
		    	// Copies just the l bytes read into a new array, so the listener can keep a chunk
		    	// after the next read overwrites receivedBuffer; a 10000-byte body may arrive as
		    	// 4096, 4096 and 1808.
		    	byte[] buffer = new byte[l];
		    	System.arraycopy(receivedBuffer, 0, buffer, 0, l);
		    	receivedDownloadData(buffer);
		    }
		    
		    completionDownload();
		}catch (Exception e){
			// Any exception ends the download, including a null content stream or a throwing
			// listener; failedDownload then follows whatever was already reported.
			e.printStackTrace();
			failedDownload(e);
		}
	}
	
    public void startedDownload(long length){
        Log.i(getClass().toString(), "startedDownload - " + length);
        // Without a listener each hook only logs.
        if(listenter != null){
        	listenter.startedDownload(length);
        }
    }
    
    public void receivedDownloadData(byte[] data){
        Log.i(getClass().toString(), "receivedDownloadData - " + data.length);
        if(listenter != null){
        	listenter.receivedDownloadData(data);
        }
    }
    
    public void completionDownload(){
        Log.i(getClass().toString(), "completionDownload ");
        if(listenter != null){
        	listenter.completionDownload();
        }
    }
    
    public void failedDownload(Exception e){
        Log.i(getClass().toString(), "failedDownload - " + e);
        if(listenter != null){
        	listenter.failedDownload(e);
        }
    }
}
