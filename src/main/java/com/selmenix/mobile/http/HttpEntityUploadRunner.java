/*
 * Reads a HttpEntity's content stream to its end in 1 KiB chunks and reports the start, each
 * chunk, completion or failure through overridable hook methods. The hooks here only log through
 * Android Log and nothing is sent by this class itself, so a subclass overrides sendUploadData and
 * the others to move the bytes.
 */
package com.selmenix.mobile.http;

import android.util.Log;

import java.io.InputStream;

public class HttpEntityUploadRunner {
	public void startUpload(HttpEntity uploadEntity){
		try {
			long contentLength = uploadEntity.getContentLength();
			InputStream inputStream = uploadEntity.getContent();
		    startedUpload(contentLength);
		    
		    byte[] receivedBuffer = new byte[1024];
		    int l;
		    while((l = inputStream.read(receivedBuffer)) != -1){
		    	byte[] buffer = new byte[l];
		    	// Each chunk is a fresh array holding exactly the bytes read, so an override may
		    	// keep it after the buffer is reused.
		    	System.arraycopy(receivedBuffer, 0, buffer, 0, l);
		    	sendUploadData(buffer);
		    }
		    
		    completionUpload();
		}catch (Exception e){
			// Any exception, including one thrown by an overridden hook, is logged and then passed
			// to failedUpload.
			e.printStackTrace();
			failedUpload(e);
		}
	}
	
    public void startedUpload(long length){
        Log.i(getClass().toString(), "startedUpload - " + length);
    }
    
    public void sendUploadData(byte[] data){
        Log.i(getClass().toString(), "sendUploadData - " + data.length);
    }
    
    public void completionUpload(){
        Log.i(getClass().toString(), "completionUpload ");
    }
    
    public void failedUpload(Exception e){
        Log.i(getClass().toString(), "failedUpload - " + e);
    }
}
