/*
 * Streams PCM audio chunks to an Android AudioTrack through a ring of sixteen slots. Callers push
 * chunks with write(), which copies each into the first empty slot found from curBufIdx onward. A
 * playback thread started by acquire() takes the first filled slot, writes it to the track and
 * only then empties it. The monitor of the buf array guards the slots, while the thread object's
 * monitor carries the pause, resume and close wakeups. acquire() must run before pause(),
 * resume(), close() or reset().
 */
package cn.talvizo.jxb.mind.music;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.util.Log;

import java.util.Arrays;

public class MusicPlayer implements Runnable {

	public static final String TAG = "MusicPlayer";

	/**
	 * Ring size; run() wraps curBufIdx at BUFFER_COUNT-1, which matches buf.length because the
	 * array is created with this count.
	 */
	public static final int BUFFER_COUNT = 16;

	public static final int AFMT_S16_LE = 0x00000010;        /* Little endian ------------- */
	public static final int AFMT_S16_BE = 0x00000020;        /* Big endian ---------------- */
	public static final int AFMT_U8     = 0x00000008;        /* Unsigned 8-bit ------------ */

	private int     sampleRate; // 采样率
	private int     stereo;     // 声道
	private int     audioFormat;// 采样精度 8bit 16bit
	private int     mindId;
	private boolean closed;
	private boolean paused;

	private AudioTrack audioTrack;
	private int        bufferSize;
	private byte       buf[][] = new byte[BUFFER_COUNT][];
	/**
	 * Ring position where every slot search starts; only run() moves it, to the slot it is
	 * playing, and advances it once that slot is freed.
	 */
	private int        curBufIdx = 0;

	private Thread audioPlayerThread;

	public MusicPlayer() {
	}

	public void setEngineDesc(int mindId) {
		this.mindId = mindId;
	}

	/**
	 * Scans all sixteen slots from curBufIdx, wrapping with the modulo, and stores a copy of the
	 * chunk in the first empty one, so the caller keeps its own array. Returns the chunk length,
	 * or 0 when every slot is full and nothing was stored; an empty array is stored but also
	 * returns 0.
	 */
	public int write(byte[] buf) {
		int written = 0;
		synchronized (this.buf) {
			for (int i = curBufIdx; i < curBufIdx + this.buf.length; i++) {
				int idx = i % this.buf.length;
				if (this.buf[idx] == null) {
					this.buf[idx] = Arrays.copyOf(buf, buf.length);
					written = this.buf[idx].length;
					break;
				}
			}
		}

		return written;
	}

	/**
	 * Reports free room as empty slots times bufferSize, not queued bytes: for example 3 empty
	 * slots with bufferSize 8192 gives 24576. Before acquire() bufferSize is 0, so the result is
	 * 0.
	 */
	public int getBufferSize() {
		int n = 0;
		synchronized (buf) {
			for (int i = curBufIdx; i < curBufIdx + buf.length; i++) {
				int idx = i % buf.length;
				if (buf[idx] == null) {
					n += bufferSize;
				}
			}
		}
		return n;
	}

	/**
	 * Builds the track and starts the playback thread only when no track exists, that is on the
	 * first call or after close(); later calls keep the first format and still return 0. A
	 * sampleSize other than 8 selects 16-bit PCM, and any nonzero stereo selects two channels.
	 */
	public int acquire(int sampleRate, int stereo, int sampleSize) {
		Log.v(TAG, "acquire() called " + sampleRate + " " + stereo + " " + sampleSize);
		if (audioTrack == null) {
			closed = false;
			if (sampleSize == 8)
				audioFormat = AudioFormat.ENCODING_PCM_8BIT;
			else
				audioFormat = AudioFormat.ENCODING_PCM_16BIT;
			this.sampleRate = sampleRate;
			this.stereo = stereo == 0 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO;
			// Twice the platform minimum for this format; getBufferSize() also counts each empty
			// slot as this many bytes.
			bufferSize = AudioTrack.getMinBufferSize(sampleRate, this.stereo, audioFormat) * 2;
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, this.sampleRate, this.stereo, audioFormat, bufferSize, AudioTrack.MODE_STREAM);
			if (audioTrack.getState() != AudioTrack.PLAYSTATE_PLAYING)
				audioTrack.play();

			audioPlayerThread = new Thread(this);
			audioPlayerThread.start();
		}
		return 0;
	}

	public void pause() {
		// Setting the flag makes run() block before its next write, while pausing the track stops
		// output at once.
		paused = true;
		Log.v(TAG, "pause() called");
		audioTrack.pause();
	}

	public void resume() {
		Log.v(TAG, "resume() >>");
		// Cleared before the notify so the woken thread does not block again.
		paused = false;
		audioTrack.play();
		synchronized (audioPlayerThread) {
			audioPlayerThread.notify();
		}
		Log.v(TAG, "resume() <<");
	}

	/**
	 * Sets closed before notifying so a woken run() leaves its loop, then joins the thread so no
	 * write runs on the track after it is released. The slots are cleared after the thread has
	 * ended, and the nulled track lets acquire() build a new one.
	 */
	public void close() {
		closed = true;
		Log.v(TAG, "close() >>");
		synchronized (audioPlayerThread) {
			audioPlayerThread.notify();
		}
		
		try {
			audioPlayerThread.join();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		
		audioTrack.flush();
		audioTrack.release();
		for (int i = 0; i < buf.length; i++) {
			buf[i] = null;
		}
		audioTrack = null;
		audioPlayerThread = null;
		
		Log.v(TAG, "close() <<");
	}

	/**
	 * Drops audio queued in the track and all slots but keeps curBufIdx and the thread; a chunk
	 * run() had already taken is still written.
	 */
	public void reset() {
		Log.v(TAG, "reset() >>");
		audioTrack.flush();
		synchronized (buf) {
			for (int i = 0; i < buf.length; i++) {
				buf[i] = null;
			}
		}

		Log.v(TAG, "reset() <<");
	}

	@Override
	public void run() {
		// close() waits for the current write to finish; a chunk taken but not yet written is
		// dropped, as close() flushes the track.
		while (!closed) {
			byte[] buf = null;
			synchronized (this.buf) {
				for (int i = curBufIdx; i < curBufIdx + this.buf.length; i++) {
					int idx = i % this.buf.length;
					if (this.buf[idx] != null) {
						buf = this.buf[idx];
						curBufIdx = idx;
						break;
					}
				}
			}

			synchronized (audioPlayerThread) {
				if (buf == null) {
					try {
						// No data yet: poll again after at most 50 ms, or sooner when resume() or
						// close() notifies.
						audioPlayerThread.wait(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					continue;
				}

				if (paused && !closed) {
					Log.v(TAG, "paused");
					try {
						// Blocks until resume() or close() notifies. The chunk already taken is
						// written afterwards, unless closed.
						audioPlayerThread.wait();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			if (closed)
				break;

			audioTrack.write(buf, 0, buf.length);
			// The slot is freed only after write returns, so write() does not refill it while it
			// is being played. A slot that reset() cleared and write() refilled meanwhile is kept,
			// and played next.
			synchronized (this.buf) {
				if (this.buf[curBufIdx] == buf) {
					this.buf[curBufIdx] = null;
					if (curBufIdx == BUFFER_COUNT-1)
						curBufIdx = 0;
					else
						curBufIdx++;
				}
			}
		}
	}

}
