/*
 * Builds one-cycle 16-bit sine tables at 44100 Hz, frames byte payloads into packets that start
 * with 0x3a and end with 0x21 ('!'), and plays bytes as tones. Each bit, lowest first, is one 2000
 * Hz cycle for 1 or one 1000 Hz cycle for 0. Two 250 Hz cycles lead and two 500 Hz cycles trail.
 * The constructor must run before SendBytes, and it also raises music volume to its maximum. The
 * packet builders only return arrays; callers pass the result to SendBytes.
 */
package com.ls.pegasus.optimus.api.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

public class SinWave
{
	// GenerateSinData()第一个参数
	private final int FREQ_SIG0 = 1000;
	private final int FREQ_SIG1 = 2000;
	private final int FREQ_SIG2 = 250;
	private final int FREQ_SIG3 = 500;
	/**
	 * 该值指定音频流的类型， 它的 有效值为AudioManager中定义的。
	 * STREAM_ALARM：警告声
	 * STREAM_MUSCI：音乐声，例如music等
	 * STREAM_RING：铃声 
	 * STREAM_SYSTEM：系统声音
	 * STREAM_VOCIE：电话声音
	 * */
	private final int streamType = AudioManager.STREAM_MUSIC;
	/**
	 * 该值表示的是音频数据的采样频率， 8000Hz是电话音质， 22050适合于音乐或广播，44100更适合于音乐。
	 * */
	private final int sampleRateInHz = 44100;
	/**
	 * 此参数指定音频设备的声道设置，这里只输出左前声道。
	 * */
	private final int channelConfig = AudioFormat.CHANNEL_OUT_FRONT_LEFT;
	/**
	 * 指定所需要的音频样本的格式，它的有效值为 <p>
	 * AudioFormat.ENCODING_PCM_16BIT 和
	 * AudioFormat.ENCODING_PCM_8BIT。
	 * */
	private final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	/**
	 * 参数用于指定播放模式，MODE_STATIC表示 AudioTrack中的音频数据一次性全部传给接收方， 该缓冲区的数据不用重新写入新的数据
	 * 而MODE_STREAM表示的是AudioTrack中的音频数据需要按 照一定时间间隔不间断地写入接收方.
	 * */
	private final int mode = AudioTrack.MODE_STREAM;
	/** 该参数指定音频缓冲区的大小 */
	private int bufferSizeInBytes = 0;
	/** 音频输出 */
	public AudioTrack audio_out = null;
	private short sinwave0[] = null;
	private short sinwave1[] = null;
	private short sinwave2[] = null;
	private short sinwave3[] = null;
	/** 音频设备管理类 */
	private AudioManager audioManager = null;
	private int mPlaySize;
	/** 播放器最大音量 */
	private int max_vol = 0;
	
	public SinWave(Context context)
	{
		// 产生sin波
		sinwave0 = new short[44];
		// Each table holds 44100 / frequency samples: 44 for 1000 Hz, 22 for 2000 Hz, 176 for 250
		// Hz and 88 for 500 Hz, matching the array sizes allocated here.
		GenerateSinData(FREQ_SIG0, sampleRateInHz, sinwave0);
		sinwave1 = new short[22];
		GenerateSinData(FREQ_SIG1, sampleRateInHz, sinwave1);
		sinwave2 = new short[176];
		GenerateSinData(FREQ_SIG2, sampleRateInHz, sinwave2);
		sinwave3 = new short[88];
		GenerateSinData(FREQ_SIG3, sampleRateInHz, sinwave3);

		// 初始化播放器
		bufferSizeInBytes = AudioTrack.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat);
		mPlaySize = bufferSizeInBytes * 2;
		audio_out = new AudioTrack(streamType, sampleRateInHz, channelConfig, audioFormat,
				bufferSizeInBytes, mode);
		//获得Android系统运行设备的音频管理类
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE); 
		{
			//获得当前系统最大音量值
			max_vol = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);			
			// The flags value 0 changes the volume without showing any volume UI.
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max_vol, 0);
		}
	}
	// 产生sin波
	// fsig:目标输出频率
	// fsam:采样频率
	// data:目标保存输出波形的缓冲区
	private void GenerateSinData(int fsig, int fsam, short data[])
	{
		double t;
		double w;
		int i;
		w = (2 * Math.PI * fsig) / fsam;
		// Integer division sets the count, so 1000 Hz gives 44 samples, and 44 steps of 2π/44.1
		// fall just short of a full cycle.
		for (i = 0; i < (fsam / fsig); i++)
		{
			t = w * i;
			t = Math.sin(t);
			// Scales the range -1..1 to the full signed 16-bit amplitude.
			data[i] = (short) (32767 * t);
		}
		return;
	}
	
	public byte[]  genneratePackagedCommand(byte incomingData[], int lenInBytes){
  		byte[] ck_cmd = new byte[4 + incomingData.length];		
  		ck_cmd[0] = 0x3a;
  		// Only the low 7 bits of the payload length are kept, and the top bit is set when
  		// lenInBytes is 1.
  		if(lenInBytes == 1){
  			ck_cmd[1] = (byte) ((incomingData.length & 0x7f) | 0x80);
  		}else{
  			ck_cmd[1] = (byte) (incomingData.length & 0x7f);
  		}
  		
  		byte i;
  	
  		for( i = 0; i < incomingData.length; i++){
  			ck_cmd[2+i] = incomingData[i];
  		}
  		byte ck = 0;
  		// The checksum covers the payload only and wraps in a byte. For example, {0x01,0x02} with
  		// lenInBytes 2 gives 3a 02 01 02 03 21.
  		for(i = 0; i < incomingData.length; i++){  		  
  			ck += incomingData[i];  		
  		}
  		
  		ck %= 256;
  		
  		ck_cmd[incomingData.length+2] = ck;
  		ck_cmd[incomingData.length+3] = 0x21;//!
  		
  		
  		
  		return ck_cmd;		
  	}
	
	public byte[] gennerateNewPackagedCommand(byte incomingData[], byte OPcode){
  		byte[] ck_cmd = new byte[6 + incomingData.length];		
  		ck_cmd[0] = 0x3a;
  	
  		// The 16-bit length is stored low byte first.
  		ck_cmd[1] = (byte) ((incomingData.length & 0xFF));
  		ck_cmd[2] = (byte) (incomingData.length >> 8 );
  		
  		ck_cmd[3] = OPcode;
  	
  		for(int i = 0; i < incomingData.length; i++){
  			ck_cmd[4+i] = incomingData[i];
  		}
  		byte ck = 0;
  		// This sum includes the header bytes. For example, payload {0x05} with opcode 0x10 gives
  		// 3a 01 00 10 05 50 21.
  		for(int i = 0; i < (incomingData.length +4); i++){  		  
  			ck += ck_cmd[i];  		
  		}
  		
  		ck %= 256;
  		
  		ck_cmd[incomingData.length + 5 - 1] = ck;
  		ck_cmd[incomingData.length + 5 - 0] = 0x21;//!
  		
  		
  		
  		return ck_cmd;		
  	}
	
	// 将字节按位（低位在前）转换成正弦波音频数据并播放：位1为2000Hz，位0为1000Hz，
	// 前面加两段250Hz波形，后面加两段500Hz波形
	public void SendBytes(byte[] data, int len)
	{		 		
		// Works on a copy, so the shifting below leaves the caller's array unchanged.
		byte command[] = new byte[data.length];
		System.arraycopy(data, 0, command, 0, data.length);
		
		// Each bit gets room for 50 samples, while only 44 or 22 are written, so the unused tail
		// stays zero (silence).
		short play_buf[] = new short[sinwave2.length * 2 + len * 8 * 50 + sinwave3.length * 2];
		System.arraycopy(sinwave2, 0, play_buf, 0, sinwave2.length	);
		System.arraycopy(sinwave2, 0, play_buf, sinwave2.length , sinwave2.length);
		int i;
		int len1 = sinwave2.length * 2;		
		short sinx[];
		
        for (i = 0; i < len; i++)		//从数组左端开始输出
        {
        	for(int j = 0; j < 8; j++){
        		if((command[i] & 1) == 1){
        			sinx = sinwave1;
        		}else{
        			sinx = sinwave0;
        		}
        		System.arraycopy(sinx, 0, play_buf, len1, sinx.length);
        		len1 += sinx.length;    //44 / 22 
            	// After j shifts, bit 0 holds the original bit j. Sign extension only affects the
            	// higher bits.
            	command[i] >>= 1;        	
        	}	        	
        }
        System.arraycopy(sinwave3, 0, play_buf, len1, sinwave3.length);        
        len1 += sinwave3.length;
        System.arraycopy(sinwave3, 0, play_buf, len1, sinwave3.length);
        //播放音频数据		
		audio_out.play();
		audio_out.flush();
		// In stream mode this write blocks until all samples are queued, and stop then lets the
		// queued data finish playing.
		audio_out.write(play_buf, 0, play_buf.length);
		audio_out.stop();
	}


	
}
