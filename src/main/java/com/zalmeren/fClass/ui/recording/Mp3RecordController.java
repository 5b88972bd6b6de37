/*
 * Captures 16 kHz mono 16-bit microphone audio and encodes it to MP3 on a worker thread, one
 * Session per recording. start opens the AudioRecord on the caller's thread, hands it and a fresh
 * Session to encode on a new thread, and starts a once-a-second tick on the main thread. pause
 * flips the session's paused flag, and stop or cancel clear its running flag and detach it. The
 * worker then flushes, releases the recorder and posts the outcome to the main thread.
 */
package com.zalmeren.fClass.ui.recording;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.zalmeren.fClass.util.AppDirsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import de.sciss.jump3r.lowlevel.LameEncoder;

/**
 * Records the microphone (Android's AudioRecord) into an MP3 file, encoded with jump3r. A lecture's
 * recordings go to "<downloads>/source/<lectureId>/-2000/", where RecordLectureActivity looks for
 * them; others to "<downloads>/record/". The listener hears on the main thread.
 */
public class Mp3RecordController {
    /**
     * One second of 2-byte mono samples at this rate is 32000 bytes of PCM, which BIT_RATE's 32
     * kbps turns into about 4000 bytes of MP3.
     */
    private static final int SAMPLE_RATE = 16000;
    private static final int BIT_RATE = 32;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final String mDir;
    private RecordLectureListener mListener;
    /** The recording running now, or null; each recording's thread reads only its own. */
    private Session mSession;
    private int mSeconds;
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            mSeconds++;
            if (mListener != null) {
                mListener.onRecordTimer(mSeconds);
            }
            mHandler.postDelayed(this, 1000);
        }
    };

    public Mp3RecordController(Context context) {
        mDir = AppDirsUtil.getDownloadsDir() + File.separator + "record";
    }

    public Mp3RecordController(Context context, int lectureId) {
        mDir = AppDirsUtil.getDownloadsDir() + File.separator + "source" + File.separator + lectureId + File.separator + "-2000";
    }

    public void setRecordListener(RecordLectureListener listener) {
        mListener = listener;
    }

    /** Starts a new recording; does nothing while one runs. */
    public void start() {
        if (mSession != null) {
            return;
        }
        new File(mDir).mkdirs();
        final File file = new File(mDir, System.currentTimeMillis() + ".mp3");
        // getMinBufferSize can return a negative error code, so the max with 4096 below still
        // gives a usable buffer size in bytes.
        final int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        final AudioRecord audioRecord;
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(minSize, 4096));
            audioRecord.startRecording();
        } catch (RuntimeException e) {
            e.printStackTrace();
            if (mListener != null) {
                mListener.onRecordCancel();
            }
            return;
        }
        // The worker keeps its own Session, so once end detaches it and a new start makes another,
        // the old thread still reads its own flags.
        final Session session = new Session();
        mSession = session;
        mSeconds = 0;
        new Thread(new Runnable() {
            @Override
            public void run() {
                encode(session, audioRecord, file);
            }
        }).start();
        mHandler.postDelayed(mTick, 1000);
        // Heard after the caller's own steps, as a recorder that has started reports it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Skipped if stop or cancel ran before this post, since mSession then no longer
                // equals session.
                if (mListener != null && mSession == session) {
                    mListener.onRecordStart();
                }
            }
        });
    }

    private void encode(final Session session, AudioRecord audioRecord, final File file) {
        boolean ok = true;
        LameEncoder encoder = new LameEncoder(new javax.sound.sampled.AudioFormat(SAMPLE_RATE, 16, 1, true, false),
                BIT_RATE, LameEncoder.CHANNEL_MODE_MONO, LameEncoder.QUALITY_LOW, false);
        byte[] pcm = new byte[encoder.getPCMBufferSize()];
        byte[] mp3 = new byte[encoder.getMP3BufferSize()];
        try (FileOutputStream out = new FileOutputStream(file)) {
            while (session.running) {
                if (session.paused) {
                    // While paused nothing is read or encoded, so the paused stretch is left out
                    // of the file.
                    Thread.sleep(20);
                    continue;
                }
                int read = audioRecord.read(pcm, 0, pcm.length);
                // A negative read is an AudioRecord error code: the loop ends and the recording
                // counts as failed.
                if (read < 0) {
                    ok = false;
                    break;
                }
                if (read > 0) {
                    out.write(mp3, 0, encoder.encodeBuffer(pcm, 0, read, mp3));
                }
            }
            // encodeFinish flushes the frames the encoder still holds; without it the last moments
            // would be lost.
            out.write(mp3, 0, encoder.encodeFinish(mp3));
        } catch (IOException | InterruptedException e) {
            e.printStackTrace();
            ok = false;
        } finally {
            encoder.close();
            audioRecord.stop();
            audioRecord.release();
        }
        final boolean success = ok && file.length() > 0;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // On the main thread, a cancelled file is deleted with no callback. A non-empty
                // file with no error reports its path and the seconds saved by end. Any other file
                // is deleted and reported as onRecordCancel.
                if (session.cancelled) {
                    file.delete();
                } else if (success) {
                    if (mListener != null) {
                        mListener.onRecordSuccess(file.getAbsolutePath(), session.seconds);
                    }
                } else {
                    file.delete();
                    if (mListener != null) {
                        mListener.onRecordCancel();
                    }
                }
            }
        });
    }

    /** Pauses a running recording or resumes a paused one. */
    public void pause() {
        if (mSession == null) {
            return;
        }
        // Resuming reposts the tick with a full one-second delay, so a part second counted before
        // the pause is dropped.
        mSession.paused = !mSession.paused;
        if (mSession.paused) {
            mHandler.removeCallbacks(mTick);
        } else {
            mHandler.postDelayed(mTick, 1000);
        }
        if (mListener != null) {
            mListener.onRecordPause(mSession.paused, mSeconds);
        }
    }

    /** Ends the recording; the file comes to onRecordSuccess once it is written. */
    public void stop() {
        end(false);
    }

    /** Ends the recording and drops its file. */
    public void cancel() {
        end(true);
    }

    private void end(boolean cancel) {
        if (mSession == null) {
            return;
        }
        mHandler.removeCallbacks(mTick);
        // seconds and cancelled are set before running is cleared, so the worker's posted result
        // sees them. Clearing mSession lets a new start begin while the old worker finishes.
        mSession.seconds = mSeconds;
        mSession.cancelled = cancel;
        mSession.running = false;
        mSession = null;
    }

    private static class Session {
        volatile boolean running = true;
        volatile boolean paused;
        volatile boolean cancelled;
        int seconds;
    }
}
