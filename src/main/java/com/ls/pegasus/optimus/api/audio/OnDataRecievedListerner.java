/*
 * Callback through which the audio decoder delivers each decoded reply or decode failure.
 */
package com.ls.pegasus.optimus.api.audio;

public interface OnDataRecievedListerner {

	/**
	 * 录音解码时，返回数据的回调接口
	 * @param data 返回的数据
	 * @param statusCode 返回过来的状态码
	 * @param success 是否解析成功
	 */
	public void onDataRecieved(byte[] data,byte statusCode,boolean success);
}
