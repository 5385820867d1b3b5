/*
 * Turns one frame of integer audio samples into a 128-value log-magnitude spectrum. A 256-point
 * Hamming window is built once in the static block. getFeatureStream multiplies the samples by the
 * window and packs them as interleaved real and imaginary pairs, with zero imaginary parts. It
 * runs a 256-point complex FFT on that array, reads the result back from the same array and keeps
 * the first 128 bins. abs gives each bin's magnitude and scales the arithmetic to avoid overflow.
 */
package com.xiaomi.ai.helper.audio;

import com.xiaomi.ai.helper.audio.fftpack.ComplexDoubleFFT;
import com.xiaomi.ai.helper.entity.FeatureStreamEntity;

import org.apache.commons.math.util.FastMath;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExtractFeatureFromByteStream {

    private final static Logger LOGGER = LoggerFactory.getLogger(ExtractFeatureFromByteStream.class);
    private final static int FFT_LENGTH = 256;
    private static float[] WINDOW = null;

    private final int FFT_CNT;
    private ComplexDoubleFFT fft;

    static {
        // fftWindow
        WINDOW = new float[FFT_LENGTH];
        for (int i = 0; i < FFT_LENGTH; i++) {
            // Hamming weights 0.54 - 0.46·cos(2πi/255): both endpoints are 0.08 and the centre is
            // close to 1.
            WINDOW[i] = (float) (0.54 - 0.46 * Math.cos((float) i * 2 * Math.PI / (float) (WINDOW.length - 1)));
        }
    }

    public ExtractFeatureFromByteStream() {

        this.FFT_CNT = 128;

        fft = new ComplexDoubleFFT(FFT_LENGTH);

        LOGGER.info("ExtractFeatureFromByteStream init success...");
    }

    /**
     * The complex absolute value formula
     */
    public static double abs(final double real, final double imaginary) {

        // Make sure to deal with INF and NaN values
        if (Double.isNaN(real) || Double.isNaN(imaginary)) {
            return Double.NaN;
        }
        if (Double.isInfinite(real) || Double.isInfinite(imaginary)) {
            return Double.POSITIVE_INFINITY;
        }

        // Dividing by the larger part keeps q within [-1, 1]; for example, real 3 and imaginary 4
        // give q 0.75 and 4·sqrt(1.5625) = 5.
        if (FastMath.abs(real) < FastMath.abs(imaginary)) {
            // prevent overflow in arithmetic operations
            if (imaginary == 0.0) {
                return FastMath.abs(real);
            }
            final double q = real / imaginary;
            return FastMath.abs(imaginary) * FastMath.sqrt(1 + q * q);
        } else {

            // prevent overflow in arithmetic operations
            if (real == 0.0) {
                return FastMath.abs(imaginary);
            }
            final double q = imaginary / real;
            return FastMath.abs(real) * FastMath.sqrt(1 + q * q);
        }

    }

    /**
     * Sample i is scaled by window[i], so a waveform longer than the window throws
     * ArrayIndexOutOfBoundsException.
     */
    public double[] addWindow(int[] waveform, float[] window) {
        double[] waveformAdd = new double[waveform.length];
        for (int i = 0; i < waveform.length; i++) {
            waveformAdd[i] = (double) ((int) waveform[i] * window[i]);
        }

        return waveformAdd;
    }

    /**
     * Needs at least 256 samples. A shorter frame, or a call after release(), throws inside the
     * try block, and the returned entity keeps a null fftFeature.
     */
    public FeatureStreamEntity getFeatureStream(int[] wavData) {

        FeatureStreamEntity featureStreamEntity = new FeatureStreamEntity();

        try {
            float[] featFft = new float[FFT_CNT];

            double[] waveformFft = addWindow(wavData, WINDOW);

            double[] fftData = new double[FFT_LENGTH * 2];
            for (int j = 0; j < FFT_LENGTH; j++) {
                fftData[j * 2] = waveformFft[j];
                fftData[j * 2 + 1] = 0.0f;
            }

            fft.ft(fftData);

            for (int j = 0; j < FFT_CNT; j++) {
                // Maps magnitude 0 to 0 and magnitude 10000 to log 2, about 0.693.
                featFft[j] = (float) Math.log(1 + abs(fftData[j * 2], fftData[j * 2 + 1]) / 10000.0);
            }

            // 设置fftFeat
            featureStreamEntity.setFftFeature(featFft);

        } catch (Exception e) {
            LOGGER.error("process getFeatureStream error,error:{}", e);
        }

        return featureStreamEntity;
    }

    public void release() {
        if (null != fft) {
            fft = null;
        }
    }
}
