/*
 * Records 16-bit mono microphone audio at 44100 Hz and decodes a byte frame carried as half-waves
 * of differing lengths. A record thread appends each read to the shared waveToSave array and
 * queues the cumulative length. A decode thread takes each length and checks the recorded prefix
 * with isFinished. Once a full frame is present, or after ten reads, it decodes the whole array
 * with doDecode under the queue lock, then resets state with destroyData. Decoding splits samples
 * into half-waves at zero crossings, then looks for a run of short strong half-waves followed by a
 * 0x3A header byte, then the length, frame and status bytes, the payload, a checksum and a 0x21
 * end marker; the listener gets the bytes, or null on failure. Constructing the object starts both
 * threads, startRecord begins capturing, and stopAudio ends both threads.
 */
package com.ls.pegasus.optimus.api.audio;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * SinWave的解码算法类,包括双线程,一个负责录音,一个负责解码录到的波形数据
 */
public class SinWaveDecode {

	/**
	 * Capacity of decodeBuffer; doDecode rejects any frame whose declared length exceeds it, so at
	 * most 320 payload bytes are returned.
	 */
	private static final int BUFFER_LEN = 320;

	private static final int sampleRateInHz = 44100;
	private static final int channelConfig = AudioFormat.CHANNEL_IN_MONO;
	private static final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
	private static final int audioSource = MediaRecorder.AudioSource.MIC;
	private AudioRecord audioRecord = null;

	// 录制音频线程
	private Thread recordThread = null;
	// 解码线程
	private Thread decodeThread;

	// 录制标记
	private volatile boolean isRecord = false;

	// 录音线程启动停止标记
	public volatile boolean isRun = false;

	/**
	 * Decoded bytes are written at index, which wraps modulo the buffer length; clearBuffer zeroes
	 * both so the next frame starts at offset 0, which the copy of the first dateLength bytes
	 * relies on.
	 */
	public byte decodeBuffer[] = null;
	public int index = 0;

	public boolean decode_finished = false;
	public boolean fileSave = true;
	/**
	 * Carries cumulative sample counts from the record thread: each value is the length of the
	 * filled prefix of waveToSave, not the size of one read.
	 */
	private BlockingQueue<Integer> queue = new LinkedBlockingQueue<Integer>();
	/**
	 * Payload length in bytes: the header's low byte plus the low byte of frameCount times 256.
	 */
	private int dateLength;
	private int checkCode;
	private byte statusCode;
	private int frameCount;
	private int checkSum;

	// 各类波节的长度范围(采样点数)
	private static final int Hz_8K_L = 3,
			Hz_8K_H = 4,
			ZERO_L = 16,
			ZERO_H = 28,
			ONE_L = 7,
			ONE_H = 14;

	private boolean mark = false;

	/**
	 * Number of queue entries the decode thread has taken since the last destroyData; reaching 10
	 * forces a decode.
	 */
	int count;
	/**
	 * Segment indices of the first and last payload half-waves; isFinished sets them and the
	 * no-argument decodeWave reads them, while doDecode uses a local start.
	 */
	int start;
	int stop;
	short temp[] = new short[220500];
	/**
	 * Half-waves found by doDecode, each stored as {start sample, peak sample, peak value, end
	 * sample}; isWaveEnd and the no-argument decodeWave read this list.
	 */
	ArrayList<int[]> segments = new ArrayList<int[]>();

	int curSegment[] = new int[4];
	int stopSegment[] = new int[4];

	/**
	 * Five seconds of samples at 44100 Hz, exactly ten full reads of 22050 samples.
	 */
	private short[] waveToSave = new short[220500];
	private int len = 0;

	private OnDataRecievedListerner mOnDataRecievedListerner;
	private boolean isDecodeSucc = false;

	/**
	 * 构造函数,开启线程
	 */
	public SinWaveDecode(Context context) {
		// 初始化录音
		recordThread = new Thread(new Runnable() {
			public void run() {
				// AudioRecord takes this size in bytes, so the short buffer below holds half as
				// many samples: 22050, half a second.
				int bufferSize = sampleRateInHz;
				audioRecord = new AudioRecord(audioSource, sampleRateInHz,
						channelConfig, audioFormat, bufferSize);
				if (audioRecord == null) {
					System.out.print("audioRecord创建失败!");
					Log.e("SinWaveDecode", "audioRecord创建失败!");
				} else if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
					// On failure the thread returns without recording; isRun stays set, so the
					// decode thread keeps polling an empty queue.
					audioRecord = null;
					System.out.print("无法获取录音资源!");
					Log.e("SinWaveDecode", "无法获取录音资源!");
				} else {
					audioRecord.startRecording();

					short[] buffer = new short[bufferSize / 2];
					// Spins without sleeping while isRecord is false and exits only after
					// stopAudio clears isRun; the recorder is then stopped and released here.
					while (isRun) {
						if (isRecord) {
							int r = audioRecord.read(buffer, 0, buffer.length);
							Log.e("r", "buffer = " + r);
							if (r <= 0) {
								Log.e(null,
										"读取错误!.........................");
							} else {
								// Samples are appended at len and the queue receives the
								// cumulative length, so the decode thread copies the prefix filled
								// so far. The decode thread holds the queue while it decodes and
								// resets, and a read that ends after its frame was decoded is dropped.
								synchronized (queue) {
									if (isRecord) {
										System.arraycopy(buffer, 0, waveToSave, len, r);
										len += r;
										queue.add(len);
										len %= waveToSave.length;
									}
								}
							}
						}
					}
					audioRecord.stop();
					audioRecord.release();
					audioRecord = null;
				}
			}
		});
		// 初始化解码线程
		decodeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (isRun) {
					// Polls instead of blocking on take so the loop can notice isRun going false.
					if (isRecord && queue.size() > 0) {
						try {
							int len = queue.take();
							count++;
							// Copies only the filled prefix, so isFinished sees exactly the
							// samples recorded so far.
							short temp[] = new short[len];
							System.arraycopy(waveToSave, 0, temp, 0, len);

							// Ten full reads fill waveToSave, so count reaching 10 forces a decode
							// even without a complete frame.
							if (count >= 10 || isFinished(temp, temp.length)) {
								Log.e("SinWaveDecode", "finished");
								synchronized (queue) {
									// Clearing isRecord inside the lock makes the record thread
									// drop reads until startRecord runs again; doDecode gets the
									// whole array, where all-zero sample pairs in an unfilled tail
									// never form a crossing.
									isRecord = false;
									doDecode(waveToSave);
									destroyData();
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		});
		// 启动线程
		if (recordThread != null) {
			// Must be set before the threads start, since both loops exit as soon as they see it
			// false.
			isRun = true;
			recordThread.setName("recordThread");
			recordThread.start();
		}
		if (decodeThread != null) {
			decodeThread.setName("decodeThread");
			decodeThread.start();
		}
		decodeBuffer = new byte[BUFFER_LEN];
	}// 构造函数结束

	/**
	 * 关联回调
	 * 
	 * @param onDataRecievedListerner
	 */
	public void setOnDataRecievedListerner(
			OnDataRecievedListerner onDataRecievedListerner) {
		this.mOnDataRecievedListerner = onDataRecievedListerner;
	}

	/**
	 * 停止录音和解码线程
	 */
	public void stopAudio() {
		// Both loops stop at their next check of isRun; the threads are not joined, and the
		// recorder is released by its own thread.
		isRun = false;
		recordThread = null;
		decodeThread = null;
	}

	/**
	 * 开始录音
	 */
	public void startRecord() {
		isRecord = true;
		// Clearing fileSave means a waveform dump happens only if a caller sets it again after
		// this call.
		fileSave = false;
		decode_finished = false;
	}

	/**
	 * 解码完成,停止录制
	 */
	public void stopRecord() {
		isRecord = false;
		decode_finished = true;
	}

	/**
	 * 清空所有数据
	 */
	public void destroyData() {
		// Zeroes samples so a new recording does not mix with the old one; decodeBuffer and index
		// are reset only by clearBuffer.
		clearWave();
		decode_finished = true;
		queue.clear();
		segments.clear();
		count = 0;
		stop = 0;
		start = 0;
		checkSum = 0;
		checkCode = 0;
		frameCount = 0;
		len = 0;
		isDecodeSucc = false;
		dateLength = 0;
		mark = false;
	}

	public void clearWave() {
		for (int i = 0; i < waveToSave.length; i++) {
			waveToSave[i] = 0;
		}
	}

	/**
	 * 清空buffer
	 */
	public void clearBuffer() {
		for (int i = 0; i < decodeBuffer.length; i++)
			decodeBuffer[i] = 0;
		index = 0;
	}

	/**
	 * Decodes one frame from temp, then calls the listener, if set, with the payload on success or
	 * null otherwise. Steps: optional dump, segmentation, header search, bounds check, payload
	 * bits, and checks of the end marker and checksum.
	 */
	public void doDecode(short temp[]) {
		int recvByte = 0;
		int index1 = 0;

		// 相位差
		boolean isSame = true;

		// 保存接收到的波形数据
		if (fileSave) {
			fileSave = false;
			// 保存到文件中
			String fileName = "HTC_Wave" + ".short";
			// 获取扩展存储设备的文件目录
			String SDCardRoot = Environment.getExternalStorageDirectory()
					.getPath();
			File file = new File(SDCardRoot + File.separator + fileName);

			try {
				FileOutputStream outstream = new FileOutputStream(file);
				// Writes each sample little-endian, low byte first; fileSave is cleared first, so
				// one request yields one dump.
				byte[] buffer = new byte[temp.length * 2];
				for (int i = 0; i < temp.length; i++) {
					buffer[i * 2] = (byte) (temp[i]);
					buffer[i * 2 + 1] = (byte) (temp[i] >> 8);
				}
				outstream.write(buffer);
				outstream.close();
				Log.e("调试", "保存文件成功,文件名:" + fileName);
			} catch (FileNotFoundException e) {
				Log.e("调试", "找不到文件!");
				e.printStackTrace();
			} catch (IOException e) {
				Log.e("调试", "文件读写异常!");
				e.printStackTrace();
			}
		}
		// 以下开始核心算法

		segments.clear();
		// A pair with opposite signs, or one zero, closes a half-wave from j to i; short operands
		// are promoted to int, so the product (at most 2^30) cannot overflow.
		for (int i = 0, j = 0; i < temp.length - 1; i++) {
			// (i,i+1)在零点两边
			// 运用截止法,先找到零点对
			int segment[] = new int[4];
			if (temp[i] * temp[i + 1] <= 0 && (temp[i] != 0 || temp[i + 1] != 0)) {
				int value = temp[j];
				int k = j;
				segment[1] = j;
				// The bound reduces to k <= i, so every sample of the half-wave is compared; with
				// <= the last sample of largest magnitude wins.
				while (k < i + 1 - j + j) {
					if (Math.abs(value) <= Math.abs(temp[k])) {
						value = temp[k];
						segment[1] = k;
					}
					k++;
				}// 存储该段正弦波起始点索引、峰值点索引、峰值以及终点索引
				segment[0] = j;
				segment[2] = value;
				segment[3] = i;
				// A half-wave with zero peak is not stored and j is kept, so it merges into the
				// next half-wave.
				if (segment[2] != 0) {
					segments.add(segment);
					j = i + 1;
				}
			}
		}
		// segment[0]存储波节起点,segment[1]存储峰值点,segment[2]存储峰值,segment[3]存储波节终点

		int curSegment[] = new int[4];
		// Shadows the field start; any header found gives at least 64, so 0 here means no frame.
		int start = 0;
		int cnt_i = 0, i, j;
		// The last 64 segments are skipped because the four header bytes take 64 half-waves.
		for (i = 0; i < segments.size() - 64; i++) {

			curSegment = segments.get(i);
			// A preamble half-wave spans 3 to 4 samples with a peak of at least 1000 in magnitude;
			// cnt_i counts them.
			if (curSegment[3] - curSegment[0] + 1 > Hz_8K_H
					|| Hz_8K_L > curSegment[3] - curSegment[0] + 1
					|| Math.abs(curSegment[2]) < 1000) {
				if (i >= segments.size() - 63) {
					isDecodeSucc = false;
					Log.e("调试", "找不到信号信号的起始点!");
				}
				// After at least one preamble half-wave, the next half-wave whose end minus start
				// is 7 to 28 is tried as the header start.
				if (cnt_i > 0) {
					// 找到解码的起始点
					if (ONE_L <= curSegment[3] - curSegment[0]
							&& curSegment[3] - curSegment[0] <= ZERO_H) {
						// 数据解码开始点后面的4*8位数据，用于获取器件基本信息，
						// 信息包含，校验码，数据长度，数据帧数，状态信息；
						checkCode = decodeWave(i, segments) & (0xFF);
						// Header bytes sit 16 half-waves apart: 0x3A at i, length low byte at
						// i+16, frameCount (also the length high byte) at i+32, status at i+48;
						// payload starts at i+64. Example: low 0x05 and frameCount 0x00 give
						// dateLength 5.
						if (checkCode == 0x3A) {
							statusCode = decodeWave(i + 32 * 1 + 16, segments);
							frameCount = decodeWave(i + 32, segments);
							dateLength = (decodeWave(i + 16, segments) & 0xFF);
							dateLength += (frameCount & 0xFF) * 256;
							Log.e("调试", checkCode + "===" + frameCount
									+ "===" + dateLength);
							start = i + 64;
							Log.e("调试", "start:" + curSegment[0]);
							break;
						}
					}

				}
			} else {
				// A preamble half-wave at the very start or within the last 63 segments aborts the
				// search.
				if (i <= 1 || i >= segments.size() - 63) {
					Log.e("调试", "找不到信号信号的起始点!");
					isDecodeSucc = false;
					break;
				}
				cnt_i++;
			}

		}

		// The end-marker read touches segments up to start + dateLength*16 + 31, so this rejects
		// frames whose checksum and marker are not fully recorded; dateLength 5 needs more than
		// start+111 segments.
		if (start != 0 && (dateLength > decodeBuffer.length
				|| start + dateLength * 8 * 2 + 31 >= segments.size())) {
			Log.e("调试", "数据长度超出范围!");
			start = 0;
		}

		if (start == 0) {
			// With the local start at 0, stop -1 makes the payload loop run zero times and
			// dateLength 0 yields an empty buffer.
			stop = -1;
			dateLength = 0;
			isDecodeSucc = false;
		}

		if (start != 0) {
			stop = start + dateLength * 8 * 2 - 1;
			Log.e("stop", start + "===" + stop);
			// The checksum byte directly follows the payload, and the 0x21 end marker follows 16
			// half-waves later.
			checkSum = decodeWave(stop + 1, segments) & (0xFF);

			Log.e("xxxxx", checkSum + "===" + (decodeWave(stop + 1 + 16, segments) & (0xFF)));
			if ((decodeWave(stop + 1 + 16, segments) & (0xFF)) == 0x21) {
				isDecodeSucc = true;
			} else {
				isDecodeSucc = false;
			}

			if (curSegment[0] > 0) {
				isSame = true;
				Log.e("调试", "波形相位:正相." + isSame);
			}
		}

		// 解码数据段,每两个波节取一个
		for (int k = 0; k < stop - start + 1; k += 2) {
			// Each bit comes from the second half-wave of a pair: 16 to 28 samples is 0, 7 to 14
			// is 1, filled LSB first; any other length drops the partial byte and restarts at bit
			// 0.
			int w1[] = segments.get(start + k + 1);
			if (ZERO_L <= w1[3] - w1[0] + 1 && w1[3] - w1[0] + 1 <= ZERO_H) {
				recvByte = recvByte & (~(1 << index1));
			} else if (ONE_L <= w1[3] - w1[0] + 1 && w1[3] - w1[0] + 1 <= ONE_H) {
				recvByte = recvByte | (1 << index1);
			} else {
				index1 = 0;
				continue;
			}
			index1++;

			if (index1 == 8) {
				index1 = 0;
				decodeBuffer[index++] = (byte) recvByte;
				recvByte = 0;
				index = index % decodeBuffer.length;
			}
		}

		byte[] buffer = new byte[dateLength];
		// Copies from offset 0, which holds this frame only when index was 0 beforehand.
		System.arraycopy(decodeBuffer, 0, buffer, 0, dateLength);

		// 计算信号校验和
		int sum = checkCode + dateLength + (frameCount & 0xFF)
				+ (statusCode & 0xFF);
		Log.e("item", checkCode + "===" + dateLength + "==="
				+ (frameCount & 0xFF) + "===" + (statusCode & 0xFF));
		// Because the 256*high part of dateLength vanishes mod 256, the sum equals all four header
		// bytes plus the payload; e.g. 58+5+0+status 1+payload 1..5 (15) gives 79.
		for (j = 0; j < dateLength; j++) {
			sum += buffer[j] & 0xFF;
			Log.e("item" + j, buffer[j] + "");
		}
		sum %= 256;
		Log.e("DEBUG", checkSum + "====" + sum);
		// A checksum mismatch fails the frame even when the end marker matched.
		if (sum != checkSum) {
			isDecodeSucc = false;
		}
		Log.e("isDecodeSucc", isDecodeSucc + "");
		if (mOnDataRecievedListerner != null) {

			if (isDecodeSucc) {
				mOnDataRecievedListerner.onDataRecieved(buffer, statusCode,
						isDecodeSucc);
			} else {
				mOnDataRecievedListerner.onDataRecieved(null, statusCode, false);
			}
			// index is reset here only when a listener is set.
			clearBuffer();
		}
	}

	/**
	 * This uses the same segmentation as doDecode, so a silent stretch is scanned once. It returns
	 * true only once the segments extend past the data plus 32 more (checksum and end marker). It
	 * also sets the start, stop, header and isDecodeSucc fields as a side effect.
	 */
	public boolean isFinished(short temp[], int length) {
		// A local list, so the field segments read by isWaveEnd and the no-argument decodeWave is
		// untouched.
		ArrayList<int[]> segments = new ArrayList<int[]>();
		boolean markStart = false;
		for (int i = 0, j = 0; i < length - 1; i++) {
			// (i,i+1)在零点两边
			// 运用截止法,先找到零点对
			int segment[] = new int[4];
			if (temp[i] * temp[i + 1] <= 0 && (temp[i] != 0 || temp[i + 1] != 0)) {
				int value = temp[j];
				int k = j;
				segment[1] = j;
				while (k < i + 1 - j + j) {
					if (Math.abs(value) <= Math.abs(temp[k])) {
						value = temp[k];
						segment[1] = k;
					}
					k++;
				}// 存储该段正弦波起始点索引、峰值点索引、峰值以及终点索引
				segment[0] = j;
				segment[2] = value;
				segment[3] = i;
				if (segment[2] != 0) {
					segments.add(segment);
					j = i + 1;
				}
			}
		}

		Log.e("test", segments.size() + "");

		if (markStart == false) {
			int cnt_i = 0, i;
			for (i = 0; i < segments.size(); i++) {
				// Unlike doDecode, this writes the field curSegment and scans every segment, and a
				// preamble half-wave at the edges only logs.
				curSegment = segments.get(i);
				if (curSegment[3] - curSegment[0] + 1 > Hz_8K_H
						|| Hz_8K_L > curSegment[3] - curSegment[0] + 1
						|| Math.abs(curSegment[2]) < 1000) {
					if (i >= segments.size() - 1) {
						Log.e("调试", "找不到信号信号的起始点!");
					}
					if (cnt_i > 0) {
						// 找到解码的起始点
						if (ONE_L <= curSegment[3] - curSegment[0]
								&& curSegment[3] - curSegment[0] <= ZERO_H) {
							// 数据解码开始点后面的4*8位数据，用于获取器件基本信息，
							// 信息包含，校验码，数据长度，数据帧数，状态信息；
							if (i + 64 > segments.size() - 1) {
								// Header not fully recorded yet; the next, longer prefix is
								// checked again.
								return false;
							}
							checkCode = decodeWave(i, segments) & (0xFF);
							if (checkCode == 0x3A) {
								frameCount = decodeWave(i + 32, segments);
								dateLength = (decodeWave(i + 16, segments) & 0xFF);
								dateLength += (frameCount & 0xFF) * 256;
								if (dateLength < 0) {
									return false;
								}
								Log.e("调试", checkCode + "==="
										+ frameCount + "===" + dateLength);
								statusCode = decodeWave(i + 32 * 1 + 16,
										segments);
								// Sets the field start, which the no-argument decodeWave reads.
								start = i + 64;
								markStart = true;
								break;
							}
						}

					}
				} else {
					if (i <= 1 || i >= segments.size() - 1) {
						Log.e("调试", "找不到信号信号的起始点!");
					}
					cnt_i++;
				}

			}
		}

		if (markStart) {

			// Requires one segment beyond the end marker's last half-wave; e.g. start 200 and
			// dateLength 2 need more than 264 segments, the marker ending at 263.
			if (segments.size() - start > dateLength * 8 * 2 + 32) {
				stop = start + dateLength * 8 * 2 - 1;
				stopSegment = segments.get(stop);
				if ((decodeWave(stop + 1 + 16, segments) & (0xFF)) == 0x21) {
					isDecodeSucc = true;
				} else {
					isDecodeSucc = false;
				}

				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	/**
	 * True when five consecutive half-waves from index in the field segments have peaks below
	 * 1000; the test is signed, so any negative peak passes, and it is false unless index+4 is
	 * before the last element.
	 */
	public boolean isWaveEnd(int index) {
		if (index + 4 < segments.size() - 1) {
			if (segments.get(index)[2] < 1000
					&& segments.get(index + 1)[2] < 1000
					&& segments.get(index + 2)[2] < 1000
					&& segments.get(index + 3)[2] < 1000
					&& segments.get(index + 4)[2] < 1000) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Reads one byte from the half-waves at position+1, +3, ..., +15, LSB first; the caller must
	 * ensure position+15 exists. A half-wave outside both ranges resets the bit count, leaving too
	 * few steps, so the result is 0. Lengths 10 then seven of 20 give 0x01.
	 */
	public byte decodeWave(int position, List<int[]> segments) {
		int recvByte = 0, index1 = 0, w_check = 0;
		// 从position之后每隔一个波节取一位,共8位
		for (int i = 0; i < 15; i = i + 2) {
			int w1[] = segments.get(position + i + 1);
			if (ZERO_L <= w1[3] - w1[0] + 1 && w1[3] - w1[0] + 1 <= ZERO_H) {
				recvByte = recvByte & (~(1 << index1));
			} else {
				if (ONE_L <= w1[3] - w1[0] + 1 && w1[3] - w1[0] + 1 <= ONE_H) {
					recvByte = recvByte | (1 << index1);
				} else {
					index1 = 0;
					continue;
				}
			}
			index1++;
			if (index1 == 8) {
				w_check = recvByte;
				index1 = 0;
				recvByte = 0;
			}
		}
		return (byte) w_check;
	}

	/**
	 * 解码数据
	 */
	public void decodeWave() {
		// Decodes the payload between the fields start and stop from the field segments, which
		// doDecode fills and destroyData empties, then reports through the listener.
		int recvByte = 0;
		int index1 = 0;
		// 相位差
		boolean isSame = true;

		// 保存接收到的波形数据
		if (fileSave) {
			fileSave = false;
			// 保存到文件中
			String fileName = "HTC_Wave" + ".short";
			// 获取扩展存储设备的文件目录
			String SDCardRoot = Environment.getExternalStorageDirectory()
					.getPath();
			File file = new File(SDCardRoot + File.separator + fileName);

			try {
				FileOutputStream outstream = new FileOutputStream(file);
				// Dumps the full five-second array, not just the recorded prefix.
				byte[] buffer = new byte[waveToSave.length * 2];
				for (int i = 0; i < waveToSave.length; i++) {
					buffer[i * 2] = (byte) (waveToSave[i]);
					buffer[i * 2 + 1] = (byte) (waveToSave[i] >> 8);
				}
				outstream.write(buffer);
				outstream.close();
				Log.e("调试", "保存文件成功,文件名:" + fileName);
			} catch (FileNotFoundException e) {
				Log.e("调试", "找不到文件!");
				e.printStackTrace();
			} catch (IOException e) {
				Log.e("调试", "文件读写异常!");
				e.printStackTrace();
			}
		}


		// After more than six reads the payload is not decoded and the result is marked failed.
		if (count <= 6) {
			// 相位差
			if (curSegment[0] > 0) {
				isSame = true;
				Log.e("调试", "波形相位:正相." + isSame);
			}
			stopSegment = null;
			curSegment = null;
			// 解码数据段,每两个波节取一个
			for (int k = 0; k < stop - start + 1
					&& start + k + 1 < segments.size(); k += 2) {
				// The extra bound stops at the end of the field segments, which may be shorter
				// than stop requires.
				int w1[] = segments.get(start + k + 1);
				if (ZERO_L <= w1[3] - w1[0] + 1 && w1[3] - w1[0] + 1 <= ZERO_H) {
					recvByte = recvByte & (~(1 << index1));
				} else if (ONE_L <= w1[3] - w1[0] + 1 && w1[3] - w1[0] + 1 <= ONE_H) {
					recvByte = recvByte | (1 << index1);
				} else {
					index1 = 0;
					continue;
				}
				index1++;

				if (index1 == 8) {
					index1 = 0;
					decodeBuffer[index++] = (byte) recvByte;
					recvByte = 0;
					index = index % decodeBuffer.length;
				}
			}
			String str;
			try {
				str = new String(decodeBuffer, "utf-8");
				Log.e("调试", str);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		} else {
			isDecodeSucc = false;
		}

		if (mOnDataRecievedListerner != null) {
			byte[] buffer = new byte[dateLength];
			// The copy is capped at decodeBuffer's length while the array keeps dateLength, so any
			// remainder stays zero.
			System.arraycopy(decodeBuffer, 0, buffer, 0,
					Math.min(dateLength, decodeBuffer.length));
			mOnDataRecievedListerner.onDataRecieved(buffer, statusCode,
					isDecodeSucc);
			clearBuffer();
		}

	}
}
