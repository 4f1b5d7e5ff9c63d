/*
 * Plays a video file by decoding it with one CodecState for video and an optional one for audio,
 * driven by a single background "MovieTask" thread that runs a request/state machine. Public calls
 * such as prepare, start, pause, stop and reset only store a request code in m_request under
 * m_sync and notify. The thread takes that request, dispatches it by the current state to a
 * process* method, and the handle* methods change the state and act on the codecs. open must come
 * first: it reads rotation metadata, starts the thread and waits for it. CodecState reports
 * completion, seeks and errors back through the trigger* methods, which forward them to native
 * code via m_handle and set flags the loop reads.
 */
package com.netease.neox.media;

import android.app.Activity;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.netease.neox.NXLog;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class VideoPlayerMemory extends VideoPlayerBase {

	/**
	 * Used only to read the rotation; created in open and released in handleFinalize, or in open
	 * itself if opening fails.
	 */
	private MediaMetadataRetriever m_metadata;
	/**
	 * Null when the source's audio track fails to initialize, so playback continues video-only;
	 * both codecs are also null before prepare and after stop.
	 */
	private CodecState m_audio;
	private CodecState m_video;
	private String m_dataSource;
	private boolean m_isLooping;

	private static final int TIMEOUT_USEC = 10000;

	// state machine for preparing movie source and playing
	private final Object m_sync = new Object();
	// state in requests
	private static final int REQ_NON = 0;
	/**
	 * Only one request is held at a time, so a new request overwrites one the thread has not yet
	 * taken.
	 */
	private static final int REQ_OPEN = 1;
	private static final int REQ_PREPARE = 2;
	private static final int REQ_START = 3;
	private static final int REQ_STOP = 4;
	private static final int REQ_PAUSE = 5;
	private static final int REQ_FINALIZE = 6;
	// state
	private static final int STATE_PREINIT = 0;
	/**
	 * Set by the movie thread when it starts; PREINIT means open has not been called yet.
	 */
	private static final int STATE_INIT = 1;
	private static final int STATE_PREPARING = 2;
	private static final int STATE_PREPARED = 3;
	private static final int STATE_PLAYING = 4;
	private static final int STATE_COMPLETE = 5;
	private static final int STATE_PAUSED = 6;
	private static final int STATE_STOPPED = 7;
	private static final int STATE_FINALIZED = 8;

	/**
	 * Set by prepareAndStart so that handlePrepare posts start() to the UI thread once preparation
	 * succeeds.
	 */
	private boolean m_start_after_prepare = false;
	private int m_state;
	private int m_request;
	/**
	 * Set true by the movie thread at startup; open waits for it, and every loop pass and process*
	 * result is ANDed with it.
	 */
	private volatile boolean m_isRunning = false;
	/**
	 * Set by triggerOnCompletion and consumed by handleLoop after each loop pass; prepare and
	 * start clear a stale value.
	 */
	private boolean m_isComplete = false;
	/**
	 * Incremented per seekTo while a video codec exists and decremented per seek-complete
	 * callback; isSeeking is true while it is above zero.
	 */
	private AtomicInteger m_seekingCount = new AtomicInteger(0);

	public VideoPlayerMemory(Activity ctx) {
		super(ctx);

		m_state = STATE_PREINIT;
	}

	/**
	 * Inside the movie thread this exception reaches the generic catch in run, which ends the loop
	 * and finalizes, so an invalid request stops the player for good.
	 */
	private void ErrorInvalidState() {
		if (m_handle != 0) {
			nativeOnError(m_handle, 0, 0);
		}

		throw new IllegalStateException("invalid state:" + m_state);
	}

	/**
	 * Runs from the finally block of the movie thread; the FINALIZED state makes later open calls
	 * fail, since open needs PREINIT.
	 */
	private void handleFinalize() {
		stopThreads();

		if (m_metadata != null) {
			try { m_metadata.release(); } catch (Exception e) { NXLog.logException(e); }
			m_metadata = null;
		}

		synchronized (m_sync) {
			m_state = STATE_FINALIZED;
		}
	}

	/**
	 * Called after every dispatch. When a completion was flagged, a non-looping player moves to
	 * COMPLETE, where start restarts it; a looping one restarts both codecs and stays PLAYING.
	 */
	private void handleLoop() throws InterruptedException {
		synchronized (m_sync) {
			if (m_isComplete) {
				m_isComplete = false;
			} else {
				return;
			}

			if (!m_isLooping) {
				m_state = STATE_COMPLETE;
				return;
			} else {
				if (m_video != null) {
					m_video.restart();
				}
				if (m_audio != null) {
					m_audio.restart();
				}
			}
		}
	}

	/**
	 * Already paused is a no-op; the state is flipped under the lock but the codecs are paused
	 * outside it.
	 */
	private void handlePause() {
		synchronized (m_sync) {
			if (m_state == STATE_PAUSED) {
				return;
			} else if (m_state != STATE_PLAYING) {
				ErrorInvalidState();
				return;
			}

			m_state = STATE_PAUSED;
		}

		if (m_video != null) {
			m_video.pauseCodec();
		}
		if (m_audio != null) {
			m_audio.pauseCodec();
		}
	}

	/**
	 * Valid only from INIT or STOPPED. A video failure is an error, but an audio failure just
	 * drops audio. Auto-start runs only when m_handle is set, by posting start() to the UI thread,
	 * which then posts REQ_START back into this loop.
	 */
	private void handlePrepare() {
		synchronized (m_sync) {
			if (m_state != STATE_STOPPED && m_state != STATE_INIT) {
				ErrorInvalidState();
				return;
			}

			m_state = STATE_PREPARING;
		}

		m_video = new CodecState(this);
		if (!m_video.initialize(m_dataSource, false)) {
			m_video = null;
			ErrorInvalidState();
			return;
		}
		m_audio = new CodecState(this);
		if (!m_audio.initialize(m_dataSource, true)) {
			m_audio = null;
		}

		synchronized (m_sync) {
			m_state = STATE_PREPARED;
		}

		if (m_handle != 0) {
			nativeOnPrepared(m_handle);

			if (m_start_after_prepare) {
				m_start_after_prepare = false;
				m_context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						start();
					}
				});
			}
		}
	}

	/**
	 * Remembers the prior state to pick the action: COMPLETE restarts from the beginning, PAUSED
	 * resumes, and PREPARED starts the codecs for the first time.
	 */
	private void handleStart() throws InterruptedException {
		boolean isPaused = false;
		boolean isComplete = false;
		synchronized (m_sync) {
			if (m_state == STATE_PLAYING) {
				return;
			}
			if (m_state != STATE_PREPARED && m_state != STATE_PAUSED
					&& m_state != STATE_COMPLETE) {
				ErrorInvalidState();
				return;
			}
			if (m_state == STATE_PAUSED) {
				isPaused = true;
			} else if (m_state == STATE_COMPLETE) {
				isComplete = true;
			}

			m_state = STATE_PLAYING;
		}

		if (isComplete) {
			if (m_video != null) {
				m_video.restart();
			}
			if (m_audio != null) {
				m_audio.restart();
			}
		} else if (isPaused) {
			if (m_video != null) {
				m_video.resumeCodec();
			}
			if (m_audio != null) {
				m_audio.resumeCodec();
			}
		} else {
			if (m_video != null) {
				m_video.start();
			}
			if (m_audio != null) {
				m_audio.start();
			}
		}
	}

	/**
	 * Tearing down the codecs means a later prepare must rebuild them from m_dataSource.
	 */
	private void handleStop() {
		synchronized (m_sync) {
			if (m_state == STATE_PREPARED || m_state == STATE_PLAYING
					|| m_state == STATE_COMPLETE || m_state == STATE_PAUSED) {
				// do nothing
			} else if (m_state == STATE_STOPPED) {
				return;
			} else {
				ErrorInvalidState();
			}
		}

		stopThreads();

		synchronized (m_sync) {
			m_state = STATE_STOPPED;
		}
	}

	/**
	 * Each process* method returns whether the loop should keep running; REQ_FINALIZE returns
	 * false, which ends the thread and runs handleFinalize.
	 */
	private boolean processComplete(int request) throws InterruptedException {
		boolean runnable = true;
		switch (request) {
		case REQ_STOP:
			handleStop();
			break;

		case REQ_PREPARE:
			ErrorInvalidState();
			break;

		case REQ_START:
			handleStart();
			break;

		case REQ_FINALIZE:
			runnable = false;
			break;

		default:
			synchronized (m_sync) {
				// An unhandled request blocks until the next notify, unless another is pending.
				if (m_request == REQ_NON) {
					m_sync.wait();
				}
			}
		}

		synchronized (m_sync) {
			runnable &= m_isRunning;
		}

		return runnable;
	}

	/**
	 * Only PREPARE is valid here; REQ_NON is ignored and any other request is an error.
	 */
	private boolean processInit(int request) throws InterruptedException {
		boolean runnable = true;
		switch (request) {
		case REQ_PREPARE:
			handlePrepare();
			break;

		case REQ_FINALIZE:
			runnable = false;
			break;

		case REQ_NON:
			break;

		default:
			NXLog.e("VideoPlayer has not been prepared!");
			ErrorInvalidState();
			break;
		}

		synchronized (m_sync) {
			runnable &= m_isRunning;

			// INIT waits after each request unless another is pending, so the loop does not spin
			// before prepare.
			if (runnable && m_request == REQ_NON) {
				m_sync.wait();
			}
		}

		return runnable;
	}

	/**
	 * Same dispatch as processComplete: START resumes the codecs, STOP tears them down.
	 */
	private boolean processPaused(int request) throws InterruptedException {
		boolean runnable = true;
		switch (request) {
		case REQ_STOP:
			handleStop();
			break;

		case REQ_PREPARE:
			ErrorInvalidState();
			break;

		case REQ_START:
			handleStart();
			break;

		case REQ_FINALIZE:
			runnable = false;
			break;

		default:
			synchronized (m_sync) {
				if (m_request == REQ_NON) {
					m_sync.wait();
				}
			}
		}

		synchronized (m_sync) {
			runnable &= m_isRunning;
		}

		return runnable;
	}

	/**
	 * Never waits, so the loop keeps cycling while playing and handleLoop sees completion
	 * promptly; a repeated START is ignored.
	 */
	private boolean processPlaying(int request) {
		boolean runnable = true;
		switch (request) {
		case REQ_STOP:
			handleStop();
			break;

		case REQ_NON:
			break;

		case REQ_PAUSE:
			handlePause();
			break;

		case REQ_PREPARE:
			ErrorInvalidState();
			break;

		case REQ_START:
			break;

		case REQ_FINALIZE:
			runnable = false;
			break;

		default:
			break;
		}

		synchronized (m_sync) {
			runnable &= m_isRunning;
		}

		return runnable;
	}

	/**
	 * A PAUSE before playback starts is silently ignored.
	 */
	private boolean processPrepared(int request) throws InterruptedException {
		boolean runnable = true;
		switch (request) {
		case REQ_STOP:
			handleStop();
			break;

		case REQ_START:
			handleStart();
			break;

		case REQ_OPEN:
			ErrorInvalidState();
			break;

		case REQ_PAUSE:
			break;

		case REQ_FINALIZE:
			runnable = false;
			break;

		default:
			synchronized (m_sync) {
				if (m_request == REQ_NON) {
					m_sync.wait();
				}
			}
		}

		synchronized (m_sync) {
			runnable &= m_isRunning;
		}

		return runnable;
	}

	/**
	 * Only PREPARE is accepted, rebuilding the codecs; START and PAUSE throw and end the thread.
	 */
	private boolean processStopped(int request) throws InterruptedException,
			IOException {
		boolean runnable = true;
		switch (request) {
		case REQ_PREPARE:
			handlePrepare();
			break;

		case REQ_START:
		case REQ_PAUSE:
			ErrorInvalidState();
			break;

		case REQ_FINALIZE:
			runnable = false;
			break;

		default:
			synchronized (m_sync) {
				if (m_request == REQ_NON) {
					m_sync.wait();
				}
			}
		}

		synchronized (m_sync) {
			runnable &= m_isRunning;
		}

		return runnable;
	}

	/**
	 * Shared by handleStop and handleFinalize; the fields are nulled so the getters return
	 * defaults afterwards.
	 */
	private void stopThreads() {
		if (m_video != null) {
			m_video.terminate();
			m_video = null;
		}
		if (m_audio != null) {
			m_audio.terminate();
			m_audio = null;
		}
	}

	/**
	 * Body of the MovieTask thread. The startup notify releases open. Each pass takes and clears
	 * the pending request under the lock so it is handled once. InterruptedException or any other
	 * exception ends the loop, and the finally block always finalizes.
	 */
	private final Runnable m_movieTask = new Runnable() {
		@Override
		public void run() {
			try {
				boolean runnable = true;
				int request = REQ_NON;

				synchronized (m_sync) {
					m_isRunning = runnable = true;
					m_request = REQ_NON;
					m_sync.notifyAll();

					m_state = STATE_INIT;
				}

				while (runnable) {
					try {
						synchronized (m_sync) {
							runnable = m_isRunning;
							request = m_request;
							m_request = REQ_NON;
						}

						if (!runnable) {
							break;
						}

						switch (m_state) {
						case STATE_INIT:
							runnable = processInit(request);
							break;

						case STATE_PREPARING:
							runnable = true;
							break;

						case STATE_PREPARED:
							runnable = processPrepared(request);
							break;

						case STATE_PLAYING:
							runnable = processPlaying(request);
							break;

						case STATE_COMPLETE:
							runnable = processComplete(request);
							break;

						case STATE_PAUSED:
							runnable = processPaused(request);
							break;

						case STATE_STOPPED:
							runnable = processStopped(request);
							break;
						}

						// Completion flagged by the codecs is acted on here, on the movie thread,
						// after each request.
						handleLoop();
					} catch (InterruptedException ex) {
						// nothing to do
						break;
					} catch (Exception ex) {
						NXLog.logException(ex);
						break;
					}
				}

			} finally {
				handleFinalize();
			}
		}
	};

	/**
	 * Turns degrees into quarter turns, e.g. "270" gives 3. It resets to 0 first so a file without
	 * rotation metadata is unrotated; a non-numeric value throws and is caught by open.
	 */
	private void updateMovieInfo() {
		setRotation(0);

		String val = m_metadata.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
		if (!TextUtils.isEmpty(val)) {
			setRotation(Integer.parseInt(val) / 90); // orientation of
														// player
		}
	}

	public int getColorFormat() {
		synchronized (m_sync) {
			if (m_video != null) {
				return m_video.getColorFormat();
			}

			return 0;
		}
	}

	@Override
	public int getCurrentPosition() {
		synchronized (m_sync) {
			if (m_video != null) {
				// Divides by 1000 to return milliseconds, matching seekTo, which multiplies by
				// 1000; e.g. 2500000 gives 2500.
				long pos = m_video.getPosition();
				return (int) (pos / 1000);
			}

			return 0;
		}
	}

	@Override
	public int getDuration() {
		synchronized (m_sync) {
			if (m_video != null) {
				// CodecState keeps the duration in milliseconds already.
				long pos = m_video.getDuration();
				return (int) pos;
			}

			return 0;
		}
	}

	@Override
	public int getVideoHeight() {
		synchronized (m_sync) {
			if (m_video != null) {
				return m_video.getVideoHeight();
			}

			return 0;
		}
	}

	@Override
	public int getVideoWidth() {
		synchronized (m_sync) {
			if (m_video != null) {
				return m_video.getVideoWidth();
			}

			return 0;
		}
	}

	@Override
	public boolean isLooping() {
		return m_isLooping;
	}

	@Override
	public boolean isPlaying() {
		return m_state == STATE_PLAYING;
	}

	@Override
	public boolean isSeeking() {
		return m_seekingCount.get() > 0;
	}

	/**
	 * Returns null when no video codec exists; pair each successful call with unlockVideoBuffer.
	 */
	public byte[] lockVideoBuffer() {
		synchronized (m_sync) {
			if (m_video != null) {
				return m_video.lockVideoBuffer();
			}

			return null;
		}
	}

	@Override
	public boolean open(String fpath) {
		boolean ready = false;

		if (m_state != STATE_PREINIT) {
			NXLog.e("VideoPlayer has already been openend or has been finalized!");
			return false;
		}

		try {
			m_metadata = new MediaMetadataRetriever();

			m_metadata.setDataSource(fpath);
			m_dataSource = fpath;

			updateMovieInfo();

			new Thread(m_movieTask, "MovieTask").start();

			synchronized (m_sync) {
				if (!m_isRunning) {
					m_sync.wait();
				}

				ready = true;
			}
		} catch (Exception ex) {
			NXLog.logException(ex);
			if (m_metadata != null) {
				try { m_metadata.release(); } catch (Exception e) { NXLog.logException(e); }
				m_metadata = null;
			}
		}

		return ready;
	}

	/**
	 * Acted on only while PLAYING; ignored when PREPARED and an error when STOPPED.
	 */
	@Override
	public void pause() {
		synchronized (m_sync) {
			m_request = REQ_PAUSE;
			m_sync.notifyAll();
		}
	}

	@Override
	public void prepare() {
		synchronized (m_sync) {
			if (m_state != STATE_PLAYING) {
				m_start_after_prepare = false;
				m_isComplete = false;
				m_request = REQ_PREPARE;
				m_sync.notifyAll();
			}
		}
	}

	@Override
	public void prepareAndStart() {
		synchronized (m_sync) {
			if (m_state != STATE_PLAYING) {
				m_start_after_prepare = true;
				m_request = REQ_PREPARE;
				m_sync.notifyAll();
			}
		}
	}

	/**
	 * Ends the movie thread and finalizes; the instance cannot be reopened afterwards.
	 */
	@Override
	public void reset() {
		synchronized (m_sync) {
			m_request = REQ_FINALIZE;
			m_sync.notifyAll();
		}
	}

	@Override
	public void seekTo(int msec) {
		synchronized (m_sync) {
			// Widening before multiplying avoids int overflow; e.g. 3000000 ms times 1000 exceeds
			// the int range.
			long us = (long) msec * 1000;
			if (m_video != null) {
				m_seekingCount.incrementAndGet();
				m_video.seekTo(us);
			}

			if (m_audio != null) {
				m_audio.seekTo(us);
			}
		}
	}

	@Override
	public void setLooping(boolean looping) {
		m_isLooping = looping;
	}

	@Override
	public void setVolume(float volume) {
		synchronized (m_sync) {
			if (m_audio != null) {
				m_audio.setVolume(volume, volume);
			}
		}
	}

	/**
	 * Ignored while playing; in INIT or STOPPED the posted request is an error that ends the
	 * thread.
	 */
	@Override
	public void start() {
		synchronized (m_sync) {
			if (m_state != STATE_PLAYING) {
				m_request = REQ_START;
				m_isComplete = false;
				m_sync.notifyAll();
			}
		}
	}

	@Override
	public void stop() {
		synchronized (m_sync) {
			if (m_state != STATE_STOPPED) {
				m_request = REQ_STOP;
				m_sync.notifyAll();
			}
		}
	}

	/**
	 * Callbacks from CodecState; this flag is picked up by handleLoop on the movie thread.
	 */
	void triggerOnCompletion() {
		if (m_handle != 0) {
			nativeOnCompletion(m_handle);
		}

		m_isComplete = true;
	}

	void triggerOnError() {
		if (m_handle != 0) {
			nativeOnError(m_handle, 0, 0);
		}
	}

	void triggerOnSeekComplete() {
		if (m_handle != 0) {
			nativeOnSeekComplete(m_handle);
		}

		m_seekingCount.decrementAndGet();
	}

	void triggerOnVideoSizeChanged(int width, int height) {
		if (m_handle != 0) {
			nativeOnVideoSizeChanged(m_handle, width, height);
		}
	}

	public void unlockVideoBuffer() {
		synchronized (m_sync) {
			if (m_video != null) {
				m_video.unlockVideoBuffer();
			}
		}
	}
}
