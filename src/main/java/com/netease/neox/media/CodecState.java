/*
 * Decodes one audio or video track of a media file on a background thread and paces each decoded
 * buffer to its presentation time. initialize picks the track and configures a MediaCodec decoder
 * (plus an AudioTrack for audio); start then runs a loop that alternates handleInput, feeding
 * extractor samples, with handleOutput, draining decoded buffers into the AudioTrack or into a
 * shared NV21 byte array. Callers read that array between lockVideoBuffer and unlockVideoBuffer,
 * which share one ReentrantLock with the decoder thread. Pause, seek, restart and terminate reach
 * the thread through volatile flags and wait/notifyAll on m_sync, and events go to the owning
 * VideoPlayerMemory.
 */
package com.netease.neox.media;

import android.graphics.Rect;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.netease.neox.NXLog;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.ReentrantLock;

public class CodecState {

	/**
	 * Timeout in microseconds (10 ms) for every dequeueInputBuffer and dequeueOutputBuffer call.
	 */
	private static final int TIMEOUT_USEC = 10000;

	VideoPlayerMemory m_player = null;
	/**
	 * Monitor for the run, pause and done flags, also used for the timed pacing wait so pause,
	 * restart and terminate can cut it short.
	 */
	private final Object m_sync = new Object();
	/**
	 * Guards m_outputTmpBuffer between the decoder thread writing frames and callers reading them.
	 */
	private final ReentrantLock m_videoOutputSync = new ReentrantLock();
	private volatile boolean m_isRunning = false; // playing..
	/**
	 * Input is done once the end-of-stream buffer is queued, output once that buffer comes back;
	 * the run loop ends when both are set.
	 */
	private volatile boolean m_inputDone = false;
	private volatile boolean m_outputDone = false;
	private volatile boolean m_isPaused = false;

	private MediaExtractor m_extractor;
	private MediaCodec m_codec;
	private AudioTrack m_audioTrack;

	private MediaCodec.BufferInfo m_bufferInfo;
	private MediaFormat m_outputFormat;
	private ByteBuffer[] m_outputBuffers;
	private ByteBuffer[] m_inputBuffers;
	private MediaFormat m_format;

	private byte[] m_outputTmpBuffer = null;
	private byte[] m_outputAudioTmpBuffer = null;

	/**
	 * -1 means no track is selected; terminate only waits for input to finish when a track exists.
	 */
	private volatile int m_trackIndex = -1;
	/**
	 * Pending seek target in microseconds, -1 for none; handleSeek consumes it on the decoder
	 * thread.
	 */
	private long m_seekTime = -1;
	/**
	 * Wall-clock microseconds that map to presentation time zero; 0 means the clock is not
	 * anchored yet.
	 */
	private long m_startTime = 0;
	private long m_position = 0; // presentation time of the frame shown, in microseconds
	private boolean m_isAudio = false;
	private int m_videoWidth = 0;
	private int m_videoHeight = 0;
	/**
	 * Stored in milliseconds, converted from the format's microsecond duration.
	 */
	private long m_duration = 0;
	private int m_colorFormat = 0;
	private Thread m_thread = null;

	CodecState(VideoPlayerMemory m_player) {
		this.m_player = m_player;
	}

	// Waits until the current buffer's presentation time is reached.
	private long adjustPresentationTime(long startTimeUs) {
		// A start time of 0 means no frame has been shown yet, so the else branch anchors the
		// clock to now and the first frame is not delayed.
		if (startTimeUs > 0) {
			final long presentationTimeUs = m_bufferInfo.presentationTimeUs;
			long now = System.nanoTime() / 1000;
			while (true) {
				// Remaining wait is the frame's timestamp minus the elapsed time; e.g. start
				// 1,000,000, now 1,020,000, pts 50,000 gives diff 30,000 µs.
				final long diff = presentationTimeUs - (now - startTimeUs);
				if (diff <= 0) {
					break;
				}
				synchronized (m_sync) {
					try {
						// Splits diff into milliseconds and nanoseconds, e.g. 30,250 µs becomes
						// wait(30, 250000).
						m_sync.wait(diff / 1000, (int) (diff % 1000) * 1000);
					} catch (final InterruptedException e) {
					}
					// A notify from restart or terminate ends pacing early so the thread can exit.
					if (!m_isRunning) {
						return startTimeUs;
					}
				}
				now = System.nanoTime() / 1000;
			}
		} else {
			startTimeUs = System.nanoTime() / 1000;
		}
		return startTimeUs;
	}

	/**
	 * Copies the crop rectangle of a YUV 4:2:0 Image into dst as NV21: the full Y plane, then V
	 * and U interleaved at half width and height. dst must hold at least width*height*3/2 bytes;
	 * rowData is scratch sized to the Y row stride.
	 */
	public static void convertYUV420ToNV21(final Image imgYUV420, final byte[] dst) {
		final Rect crop = imgYUV420.getCropRect();
		final int width = crop.width();
		final int height = crop.height();
		final Image.Plane[] planes = imgYUV420.getPlanes();
		final byte[] rowData = new byte[planes[0].getRowStride()];

		int channelOffset = 0;
		int outputStride = 1;
		for (int i = 0; i < planes.length; i++) {
			switch (i) {
			case 0:
				channelOffset = 0;
				outputStride = 1;
				break;
			case 1:
				// U goes to odd offsets and V to even ones after the Y plane; for a 4x2 crop Y
				// fills 0..7, V lands at 8 and 10, U at 9 and 11.
				channelOffset = width * height + 1;
				outputStride = 2;
				break;
			case 2:
				channelOffset = width * height;
				outputStride = 2;
				break;
			}

			final ByteBuffer buffer = planes[i].getBuffer();
			final int rowStride = planes[i].getRowStride();
			final int pixelStride = planes[i].getPixelStride();

			final int shift = (i == 0) ? 0 : 1;
			final int w = width >> shift;
			final int h = height >> shift;
			// Starts reading at the crop's top-left corner, halved for the chroma planes.
			buffer.position(rowStride * (crop.top >> shift) + pixelStride * (crop.left >> shift));
			for (int row = 0; row < h; row++) {
				int length;
				if (pixelStride == 1 && outputStride == 1) {
					length = w;
					buffer.get(dst, channelOffset, length);
					channelOffset += length;
				} else {
					// Reads only up to the last needed sample, e.g. w 3 and pixelStride 2 read 5
					// bytes, so trailing row padding is never required.
					length = (w - 1) * pixelStride + 1;
					buffer.get(rowData, 0, length);
					for (int col = 0; col < w; col++) {
						dst[channelOffset] = rowData[col * pixelStride];
						channelOffset += outputStride;
					}
				}
				// Padding is skipped only between rows, since the buffer may end before a full
				// stride after the last row.
				if (row < h - 1) {
					buffer.position(buffer.position() + rowStride - length);
				}
			}
		}
	}

	private ByteBuffer getInputBuffer(final int index) {
		return m_codec.getInputBuffer(index);
	}

	private ByteBuffer getOutBuffer(final int index) {
		return m_codec.getOutputBuffer(index);
	}

	/**
	 * Applies any pending seek, then queues one sample. When the extractor runs out, it waits for
	 * a free input buffer to queue an empty end-of-stream buffer, then marks input done and wakes
	 * terminate.
	 */
	private void handleInput() {
		handleSeek();
		final long timeLong = m_extractor.getSampleTime();
		final boolean ret = processInput(timeLong);
		if (!ret) {
			while (m_isRunning) {
				final int index = m_codec.dequeueInputBuffer(TIMEOUT_USEC);
				if (index >= 0) {
					m_codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
					break;
				}
			}
			synchronized (m_sync) {
				m_inputDone = true;
				m_sync.notifyAll();
			}
		}
	}

	/**
	 * Drains decoded buffers until none is ready within the timeout, output is done or running is
	 * cleared; each non-empty buffer is rendered and then paced.
	 */
	private void handleOutput() {
		while (m_isRunning) {
			if (m_outputDone) {
				break;
			}
			final int decoderStatus = m_codec.dequeueOutputBuffer(m_bufferInfo, TIMEOUT_USEC);
			if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
				// Returns to the run loop so more input can be fed.
				break;
			} else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				NXLog.i(0, String.format("%s INFO_OUTPUT_BUFFERS_CHANGED", (m_isAudio ? "Audio" : "Video")));
			} else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
				m_outputFormat = m_codec.getOutputFormat();
				NXLog.i(0, String.format("%s INFO_OUTPUT_FORMAT_CHANGED:", (m_isAudio ? "Audio" : "Video"))
						+ m_outputFormat);
				if (!m_isAudio) {
					m_colorFormat = m_outputFormat.getInteger(MediaFormat.KEY_COLOR_FORMAT);
					// The size passed on comes from the track format read in initializeVideo, not
					// from the output format.
					m_player.triggerOnVideoSizeChanged(m_videoWidth, m_videoHeight);//using format width/height
				}
			} else if (decoderStatus < 0) {
				// Any other negative status reports an error and throws; the run loop logs it and
				// ends the thread.
				m_player.triggerOnError();
				throw new RuntimeException(String.format(
						"unexpected result from %s decoder.dequeueOutputBuffer:%d",
						((m_isAudio ? "Audio" : "Video")), decoderStatus));
			} else { // decoderStatus >= 0
				// Empty buffers, such as a bare end-of-stream buffer, skip rendering and pacing
				// but are still released.
				if (m_bufferInfo.size > 0) {
					if (m_isAudio) {
						processAudio(getOutBuffer(decoderStatus));
					} else {
						final Image image = m_codec.getOutputImage(decoderStatus);
						processVideo(image);
					}
					// Position is updated before the pacing wait, so getPosition reports the frame
					// being waited on.
					m_position = m_bufferInfo.presentationTimeUs;
					m_startTime = adjustPresentationTime(m_startTime);
				}
				// Released without rendering because no surface is configured; the data has
				// already been copied out.
				m_codec.releaseOutputBuffer(decoderStatus, false);
				if ((m_bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
					synchronized (m_sync) {
						m_outputDone = true;
						if (!m_isAudio) {
							// Only the video state reports completion, as with seek completion.
							m_player.triggerOnCompletion();
						}
						m_sync.notifyAll();
					}
				}
			}
		}
	}

	/**
	 * Seeks to a sync sample, flushes the codec to drop buffers from the old position and
	 * re-anchors the clock so that sample plays now: now 5,000,000 µs and sample 2,000,000 give
	 * start 3,000,000.
	 */
	private void handleSeek() {
		if ((m_seekTime >= 0) && (m_trackIndex >= 0) && (m_extractor != null)) {
			m_extractor.seekTo(m_seekTime, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
			m_codec.flush();
			m_startTime = System.nanoTime() / 1000 - m_extractor.getSampleTime();
			if (!m_isAudio) {
				m_player.triggerOnSeekComplete();
			}
			m_seekTime = -1;
		}
	}

	/**
	 * Uses a mono mask for one channel and stereo otherwise. Buffer size is four times the
	 * minimum, capped at KEY_MAX_INPUT_SIZE and rounded down to whole 16-bit frames: min 3,528,
	 * max 8,192, stereo gives 14,112, capped to 8,192, 2,048 frames, 8,192 bytes.
	 */
	private boolean initializeAudio() {
		final int channelCount = m_format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
		final int sampleRate = m_format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
		int buf_size = 0, frame_size;
		int chn = AudioFormat.CHANNEL_OUT_MONO;
		if (channelCount != 1) {
			chn = AudioFormat.CHANNEL_OUT_STEREO;
		}
		final int min_buf_size = AudioTrack.getMinBufferSize(sampleRate, chn, AudioFormat.ENCODING_PCM_16BIT);
		final int max_input_size = m_format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
		if (min_buf_size > 0) {
			buf_size = min_buf_size * 4;
		} else {
			buf_size = max_input_size;
		}
		frame_size = 2 * channelCount;
		buf_size = (buf_size <= max_input_size ? buf_size : max_input_size) / frame_size;
		m_audioTrack = new AudioTrack(
				new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build(),
				new AudioFormat.Builder().setSampleRate(sampleRate)
						.setChannelMask(chn)
						.setEncoding(AudioFormat.ENCODING_PCM_16BIT).build(),
				buf_size * frame_size, AudioTrack.MODE_STREAM, 0);
		// If playback cannot start the track is released and initialize returns false.
		try {
			m_audioTrack.play();
			return true;
		} catch (final Exception e) {
			NXLog.logException(e);
			m_audioTrack.release();
			m_audioTrack = null;
		}
		return false;
	}

	private boolean initializeVideo() {
		m_videoWidth = m_format.getInteger(MediaFormat.KEY_WIDTH);
		m_videoHeight = m_format.getInteger(MediaFormat.KEY_HEIGHT);
		m_duration = (int) (m_format.getLong(MediaFormat.KEY_DURATION) / 1000);
		return true;
	}

	/**
	 * Copies decoded PCM into a scratch array that only grows, then writes it to the streaming
	 * AudioTrack; does nothing when no track exists.
	 */
	private void processAudio(final ByteBuffer output) {
		if (m_audioTrack != null) {
			if (m_outputAudioTmpBuffer == null) {
				m_outputAudioTmpBuffer = new byte[m_bufferInfo.size];
			} else if (m_outputAudioTmpBuffer.length < m_bufferInfo.size) {
				m_outputAudioTmpBuffer = new byte[m_bufferInfo.size];
			}
			output.position(0);
			output.get(m_outputAudioTmpBuffer, 0, m_bufferInfo.size);
			output.clear();
			m_audioTrack.write(m_outputAudioTmpBuffer, 0, m_bufferInfo.size);
		}
	}

	/**
	 * Queues one extractor sample stamped with the given time and returns advance(), which is
	 * false when no samples remain. Returns true when no input buffer frees up within the timeout
	 * or running is cleared, so the caller retries later.
	 */
	private boolean processInput(final long timeoutUs) {
		while (m_isRunning) {
			final int inputBufIndex = m_codec.dequeueInputBuffer(TIMEOUT_USEC);
			if (inputBufIndex >= 0) {
				final ByteBuffer buffer = getInputBuffer(inputBufIndex);
				final int size = m_extractor.readSampleData(buffer, 0);
				if (size > 0) {
					m_codec.queueInputBuffer(inputBufIndex, 0, size, timeoutUs, 0);
				}
				return m_extractor.advance();
			} else if (inputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
				break;
			}
		}
		return true;
	}

	/**
	 * Sizing and conversion run under the video lock so a caller never sees a half-written frame.
	 */
	private void processVideo(final Image image) {
		m_videoOutputSync.lock();
		if (m_outputTmpBuffer == null) {
			m_outputTmpBuffer = new byte[m_bufferInfo.size];
		} else if (m_outputTmpBuffer.length < m_bufferInfo.size) {
			m_outputTmpBuffer = new byte[m_bufferInfo.size];
		}
		convertYUV420ToNV21(image, m_outputTmpBuffer);
		m_videoOutputSync.unlock();
	}

	/**
	 * Copies the raw bytes between offset and offset+size of a byte-buffer output under the same
	 * lock.
	 */
	private void processVideo(final ByteBuffer output) {
		m_videoOutputSync.lock();
		if (m_outputTmpBuffer == null) {
			m_outputTmpBuffer = new byte[m_bufferInfo.size];
		} else if (m_outputTmpBuffer.length < m_bufferInfo.size) {
			m_outputTmpBuffer = new byte[m_bufferInfo.size];
		}
		output.position(m_bufferInfo.offset);
		output.limit(m_bufferInfo.offset + m_bufferInfo.size);
		output.get(m_outputTmpBuffer, 0, output.remaining());
		m_videoOutputSync.unlock();
	}

	public int getColorFormat() {
		return m_colorFormat;
	}

	public long getDuration() {
		return m_duration;
	}

	public long getStartTime() {
		return m_startTime;
	}

	public long getPosition() {
		return m_position;
	}

	public int getVideoHeight() {
		// Reports 0 until the first frame has been decoded.
		if (m_outputTmpBuffer == null) {
			return 0;
		}
		return m_videoHeight;
	}

	public int getVideoWidth() {
		if (m_outputTmpBuffer == null) {
			return 0;
		}
		return m_videoWidth;
	}

	/**
	 * Returns true at once if already initialized. Picks the first track whose MIME starts with
	 * audio/ or video/ as isAudio asks; on any failure releases codec and extractor so a later
	 * call can retry, reporting an error only for exceptions.
	 */
	public boolean initialize(final String path, final boolean isAudio) {
		boolean result = true;
		if (m_extractor != null) {
			return result;
		}
		m_seekTime = -1;
		m_isAudio = isAudio;
		String mineType = "";
		try {
			m_extractor = new MediaExtractor();
			m_extractor.setDataSource(path);
			m_trackIndex = -1;
			m_videoHeight = 0;
			m_videoWidth = 0;
			m_duration = 0;
			for (int i = 0; i < m_extractor.getTrackCount(); i++) {
				m_format = m_extractor.getTrackFormat(i);
				mineType = m_format.getString(MediaFormat.KEY_MIME);
				if (m_isAudio && mineType.startsWith("audio/")) {
					m_trackIndex = i;
					break;
				}
				if (!m_isAudio && mineType.startsWith("video/")) {
					m_trackIndex = i;
					break;
				}
			}
			if (m_trackIndex >= 0) {
				m_extractor.selectTrack(m_trackIndex);
				if (m_isAudio) {
					result = initializeAudio();
				} else {
					result = initializeVideo();
				}
			} else {
				result = false;
			}
		} catch (final Exception e) {
			NXLog.logException(e);
			result = false;
			m_player.triggerOnError();
		}
		if (result) {
			try {
				m_codec = MediaCodec.createDecoderByType(mineType);
				if (!isAudio) {
					// Flexible YUV 4:2:0 output gives Images that convertYUV420ToNV21 can read.
					m_format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
							MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
				}
				m_codec.configure(m_format, null, null, 0);
				m_codec.start();
				m_bufferInfo = new MediaCodec.BufferInfo();
			} catch (final Exception e) {
				NXLog.logException(e);
				result = false;
				m_player.triggerOnError();
			}
		}
		if (!result) {
			if (m_codec != null) {
				m_codec.release();
				m_codec = null;
			}
			if (m_extractor != null) {
				m_extractor.release();
				m_extractor = null;
			}
		}
		return result;
	}

	public boolean isRunning() {
		return m_isRunning;
	}

	/**
	 * On success returns with the lock held, and the caller must call unlockVideoBuffer from the
	 * same thread; returns null unlocked for audio or before the first frame.
	 */
	public byte[] lockVideoBuffer() {
		if (!m_isAudio) {
			m_videoOutputSync.lock();
			if (m_outputTmpBuffer != null) {
				return m_outputTmpBuffer;
			} else {
				m_videoOutputSync.unlock();
			}
		}
		return null;
	}

	/**
	 * Takes effect at the end of the current loop pass, where the thread waits until resumed or
	 * stopped.
	 */
	public void pauseCodec() {
		synchronized (m_sync) {
			m_isPaused = true;
			m_sync.notifyAll();
		}
	}

	/**
	 * Stops and joins the thread, rewinds to the start and flushes the codec before starting
	 * again; the zeroed start time re-anchors the clock on the first frame.
	 */
	public void restart() throws InterruptedException {
		synchronized (m_sync) {
			m_isRunning = false;
			m_sync.notifyAll();
		}
		m_startTime = 0;
		if (m_thread != null) {
			m_thread.join();
			m_thread = null;
		}
		if (m_extractor != null) {
			m_extractor.seekTo(0, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
		}
		if (m_codec != null) {
			m_codec.flush();
		}
		start();
	}

	public void resumeCodec() {
		synchronized (m_sync) {
			m_isPaused = false;
			m_sync.notifyAll();
		}
	}

	/**
	 * Position in microseconds, applied by handleSeek at the next input step.
	 */
	public void seekTo(final long position) {
		synchronized (m_sync) {
			m_seekTime = position;
		}
	}

	void setVolume(final float leftVolume, final float rightVolume) {
		if (m_isAudio) {
			synchronized (m_sync) {
				if (m_audioTrack != null) {
					// AudioTrack.setVolume applies one gain to every channel, so rightVolume is
					// not used.
					m_audioTrack.setVolume(leftVolume);
				}
			}
		}
	}

	/**
	 * Call after initialize succeeds; each call makes a new thread. On exit, whether done, stopped
	 * or failed, both done flags are set and waiters notified.
	 */
	public void start() {
		m_thread = new Thread() {
			@Override
			public void run() {
				// Set inside the thread, so isRunning can still be false just after start returns.
				m_isRunning = true;
				m_inputDone = m_outputDone = false;
				for (; m_isRunning;) {
					try {
						if (!m_inputDone) {
							handleInput();
						}
						if (!m_outputDone) {
							handleOutput();
						}
						synchronized (m_sync) {
							while (m_isPaused && m_isRunning) {
								m_sync.wait();
							}
						}
					} catch (final Exception e) {
						NXLog.logException(e);
						break;
					}
					if (m_inputDone && m_outputDone) {
						break;
					}
				}
				synchronized (m_sync) {
					m_isRunning = false;
					m_inputDone = m_outputDone = true;
					m_sync.notifyAll();
				}
			}
		};
		m_thread.start();
	}

	/**
	 * Resumes first so a paused thread leaves its wait, waits for input to finish, then joins the
	 * thread before releasing the audio track, extractor and codec, so the decoder thread never
	 * touches released objects.
	 */
	public void terminate() {
		resumeCodec();
		m_startTime = 0;
		synchronized (m_sync) {
			m_isRunning = false;
			if (m_trackIndex >= 0) {
				m_outputDone = true;
				// Woken by notifyAll in handleInput or at thread exit.
				while (!m_inputDone && m_thread != null) {
					try {
						m_sync.wait();
					} catch (final InterruptedException e) {
						break;
					}
				}
				m_trackIndex = -1;
			}
			m_inputDone = true;
			m_outputDone = true;
		}
		if (m_thread != null) {
			try {
				m_thread.join();
			} catch (final Exception e) {
				NXLog.logException(e);
			}
			m_thread = null;
		}
		if (m_audioTrack != null) {
			m_audioTrack.release();
			m_audioTrack = null;
		}
		if (m_extractor != null) {
			m_extractor.release();
			m_extractor = null;
		}
		if (m_codec != null) {
			m_codec.release();
			m_codec = null;
		}
	}

	public void unlockVideoBuffer() {
		if (!m_isAudio && m_videoOutputSync.isLocked()) {
			m_videoOutputSync.unlock();
		}
	}

}
