package com.pridelin.sensornode.utility.SensorWrapper;

import android.media.MediaRecorder;

import java.io.IOException;

/**
 * Records from the microphone into /dev/null, so that the recorder's maximum amplitude can be read
 * as the noise level. Sampling threads read it while the UI thread starts and stops it, hence the
 * synchronized methods.
 */
public class MySoundManager {
    /**
     * Reference amplitude of the noise level: an amplitude of 700 is a level of 0.
     */
    public static final double AMPLITUDE_REFERENCE = 700;

    private MediaRecorder mRecorder = null;

    /**
     * A recorder that fails to start is released, and the manager stays stopped.
     */
    public synchronized void start() {
        if (mRecorder == null) {
            mRecorder = new MediaRecorder();
            try {
                mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                mRecorder.setOutputFile("/dev/null");
                mRecorder.prepare();
                mRecorder.start();
            } catch (IOException | RuntimeException e) {
                mRecorder.release();
                mRecorder = null;
            }
        }
    }

    /**
     * Does nothing when not started. A recorder stopped before it got any audio throws, which is
     * ignored as it is released anyway.
     */
    public synchronized void stop() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException ignored) {
            }
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * The largest amplitude since the last call, 0 when not recording.
     */
    public synchronized double getAmplitude() {
        if (mRecorder == null) {
            return 0;
        }
        return mRecorder.getMaxAmplitude();
    }

    /**
     * The noise level 20 log10(amplitude / 700) dB; silence and anything below the reference give 0.
     */
    public double getDecibels() {
        double amplitude = getAmplitude();
        if (amplitude == 0) {
            return 0;
        }
        return Math.max(0, 20 * Math.log10(amplitude / AMPLITUDE_REFERENCE));
    }
}
