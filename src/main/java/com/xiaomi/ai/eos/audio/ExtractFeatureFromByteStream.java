/*
 * Turns one frame of audio samples into a fixed-length vector of log band energies. The samples
 * are multiplied by a Hamming window that all instances share, then passed through a fast Fourier
 * transform. The squared magnitudes of bins 1 through 255 are combined with fixed weights into 128
 * overlapping bands, and the logarithms of those bands are stored in a FeatureStreamEntity.
 * Transformers are lent out from a per-instance blocking pool, so several threads can call
 * getFeatureStream on one instance at once, each holding its own transformer from take until it is
 * put back.
 */
package com.xiaomi.ai.eos.audio;

import com.xiaomi.ai.eos.entity.FeatureStreamEntity;
import com.xiaomi.ai.eos.utils.ConfigUtil;

import java.util.concurrent.ArrayBlockingQueue;

import org.apache.commons.math.complex.Complex;
import org.apache.commons.math.transform.FastFourierTransformer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The only per-instance state is the transformer pool; the window and its length are static and
 * shared by every instance. An instance lends transformers to getFeatureStream calls until release
 * empties its pool.
 */
public class ExtractFeatureFromByteStream {
    private static final Logger LOGGER = LoggerFactory.getLogger(ExtractFeatureFromByteStream.class);

    /**
     * Copied from ConfigUtil.frame_size once, when the class is initialized, so it fixes the
     * window length for the life of the class. Audio frames passed to getFeatureStream must not be
     * longer than this, or addWindow indexes past the end of the window.
     */
    private static int window_size = ConfigUtil.frame_size;
    /**
     * Allocated here, before the static block below fills it, because static initializers run in
     * textual order. It is written only during class initialization and is afterwards only read,
     * by every instance's getFeatureStream.
     */
    private static float[] hammingWindow = new float[window_size];

    /**
     * Used both as the number of pooled transformers and as the length of each feature array. The
     * code below fills indexes 0 to 127, so it must be at least 128; with a larger value the extra
     * entries stay at zero and come out of the log step as the floor value.
     */
    private final int FFT_CNT = ConfigUtil.feature_dim;
    /**
     * Bounded at 256 and created fair, so threads blocked in take are served in arrival order.
     * Since FFT_CNT transformers are added at construction, the bound also caps FFT_CNT.
     */
    private ArrayBlockingQueue<FastFourierTransformer> fftPool = new ArrayBlockingQueue<>(256, true);

    /**
     * The FFT_CNT transformers added here limit how many getFeatureStream calls can be inside the
     * transform at the same time; any further caller waits in take.
     */
    public ExtractFeatureFromByteStream() {
        for (int i = 0; i < FFT_CNT; i++) {
            // ArrayBlockingQueue.add throws IllegalStateException when the queue is full, so a
            // feature_dim above 256 makes construction fail partway through this loop.
            fftPool.add(new FastFourierTransformer());
        }
        // The logged size equals FFT_CNT whenever the loop above completes.
        LOGGER.info("fftPool init  size:{}",fftPool.size());
    }

    // Hamming window coefficients
    static {
        // Uses the periodic Hamming form, dividing by window_size rather than window_size minus
        // one, so the window is not symmetric end to end. The first coefficient is 0.54 - 0.46 =
        // 0.08, and for an even size the curve peaks at 0.54 + 0.46 = 1.0 at n equal to
        // window_size / 2, where the cosine is -1.
        for (int n = 0; n < hammingWindow.length; n++) {
            // The float cast on n is exact for any n up to 2^24, and the division runs in double
            // because 2 * Math.PI is double; only the final coefficient is narrowed to float.
            hammingWindow[n] = (float) (0.54 - 0.46 * Math.cos(2 * Math.PI * (float) n / window_size));
        }
    }

    /**
     * Multiplies each sample by the window coefficient at the same index and returns a new double
     * array of the sample's length, leaving both inputs untouched. The window must be at least as
     * long as sample, otherwise an ArrayIndexOutOfBoundsException is thrown; an empty sample gives
     * an empty result.
     */
    public double[] addWindow(float[] sample, float[] window) {
        double[] outValue = new double[sample.length];
        for (int i = 0; i < sample.length; i++) {
            // The product is computed in float and only then widened to double, so each output
            // value carries float precision.
            outValue[i] = sample[i] * window[i];
        }
        return outValue;

    }

    /**
     * Produces one feature vector for one frame in these steps: window, borrow a transformer,
     * transform, weight the power spectrum into bands, take logarithms, store them in a new
     * entity, and return the transformer. Any exception is logged and swallowed. In that case the
     * entity is still returned, but setFeature was never called on it, so callers cannot detect
     * failure through an exception.
     */
    public FeatureStreamEntity getFeatureStream(float[] audio) {
        // Created before the try block so that there is always an entity to return, even when a
        // later step throws.
        FeatureStreamEntity featureEntity = new FeatureStreamEntity();
        FastFourierTransformer fft = null;
        // Becomes true only after take succeeds. The error path checks it together with the null
        // check, so a transformer goes back into the pool only when this call actually holds one.
        boolean deal = false;
        try {
            // Starts as all zeros, so any index that is not assigned below enters the log step as
            // zero.
            float[] tfeature = new float[FFT_CNT];
            // Windowing runs before a transformer is borrowed, so the pool is not held during this
            // step. The audio array must not be longer than hammingWindow.
            double[] FFTSample = addWindow(audio, hammingWindow);

            // Blocks while every pooled transformer is lent out. If the wait is interrupted, the
            // InterruptedException reaches the catch block with fft still null and deal still
            // false, so nothing is returned to the pool.
            fft = fftPool.take();
            deal = true;
            // Commons Math's FastFourierTransformer.transform requires a power-of-two input length
            // and throws IllegalArgumentException otherwise, which ends up logged in the catch
            // block. The output has one complex bin per input sample, and the weighting below
            // reads bins up to index 255, so the frame must hold at least 256 samples.
            Complex[] complx = fft.transform(FFTSample);
            // Each feature is a weighted sum of power spectrum bins
            tfeature[0] = (float) (0.028378 * Math.pow(complx[1].abs(), 2));
            // Worked example: with |X1| = 2 and |X2| = 1, this gives 0.014389 * 4 + 0.013989 * 1 =
            // 0.071545. The log step later turns that into about -2.637.
            tfeature[1] = (float) (0.014389 * Math.pow(complx[1].abs(), 2) + 0.013989 * Math.pow(complx[2].abs(), 2));
            tfeature[2] = (float) (0.028778 * Math.pow(complx[2].abs(), 2));
            // Up to feature 42, the same four-feature cycle repeats every three bins. Within each
            // cycle, one feature reads a single bin, the next shares that bin with the following
            // one, the next spans the following pair, and the last reads a single bin again, as
            // features 3 to 6 do with bins 3 to 5.
            tfeature[3] = (float) (0.042366 * Math.pow(complx[3].abs(), 2));
            tfeature[4] = (float) (0.0004 * Math.pow(complx[3].abs(), 2) + 0.027977 * Math.pow(complx[4].abs(), 2));
            tfeature[5] = (float) (0.014789 * Math.pow(complx[4].abs(), 2) + 0.013588 * Math.pow(complx[5].abs(), 2));
            tfeature[6] = (float) (0.029178 * Math.pow(complx[5].abs(), 2));
            tfeature[7] = (float) (0.041966 * Math.pow(complx[6].abs(), 2));
            tfeature[8] = (float) (0.000801 * Math.pow(complx[6].abs(), 2) + 0.027577 * Math.pow(complx[7].abs(), 2));
            tfeature[9] = (float) (0.01519 * Math.pow(complx[7].abs(), 2) + 0.013188 * Math.pow(complx[8].abs(), 2));
            tfeature[10] = (float) (0.029579 * Math.pow(complx[8].abs(), 2));
            tfeature[11] = (float) (0.041565 * Math.pow(complx[9].abs(), 2));
            tfeature[12] = (float) (0.001201 * Math.pow(complx[9].abs(), 2) + 0.027176 * Math.pow(complx[10].abs(), 2));
            tfeature[13] = (float) (0.01559 * Math.pow(complx[10].abs(), 2) + 0.012787 * Math.pow(complx[11].abs(), 2));
            tfeature[14] = (float) (0.029979 * Math.pow(complx[11].abs(), 2));
            tfeature[15] = (float) (0.041165 * Math.pow(complx[12].abs(), 2));
            tfeature[16] = (float) (0.001602 * Math.pow(complx[12].abs(), 2) + 0.026776 * Math.pow(complx[13].abs(), 2));
            tfeature[17] = (float) (0.015991 * Math.pow(complx[13].abs(), 2) + 0.012387 * Math.pow(complx[14].abs(), 2));
            tfeature[18] = (float) (0.03038 * Math.pow(complx[14].abs(), 2));
            tfeature[19] = (float) (0.040764 * Math.pow(complx[15].abs(), 2));
            tfeature[20] = (float) (0.002002 * Math.pow(complx[15].abs(), 2) + 0.026375 * Math.pow(complx[16].abs(), 2));
            tfeature[21] = (float) (0.016391 * Math.pow(complx[16].abs(), 2) + 0.011986 * Math.pow(complx[17].abs(), 2));
            tfeature[22] = (float) (0.03078 * Math.pow(complx[17].abs(), 2));
            tfeature[23] = (float) (0.040364 * Math.pow(complx[18].abs(), 2));
            tfeature[24] = (float) (0.002403 * Math.pow(complx[18].abs(), 2) + 0.025975 * Math.pow(complx[19].abs(), 2));
            tfeature[25] = (float) (0.016792 * Math.pow(complx[19].abs(), 2) + 0.011586 * Math.pow(complx[20].abs(), 2));
            tfeature[26] = (float) (0.031181 * Math.pow(complx[20].abs(), 2));
            tfeature[27] = (float) (0.039963 * Math.pow(complx[21].abs(), 2));
            tfeature[28] = (float) (0.002803 * Math.pow(complx[21].abs(), 2) + 0.025574 * Math.pow(complx[22].abs(), 2));
            tfeature[29] = (float) (0.017192 * Math.pow(complx[22].abs(), 2) + 0.011185 * Math.pow(complx[23].abs(), 2));
            tfeature[30] = (float) (0.031581 * Math.pow(complx[23].abs(), 2));
            tfeature[31] = (float) (0.039563 * Math.pow(complx[24].abs(), 2));
            tfeature[32] = (float) (0.003204 * Math.pow(complx[24].abs(), 2) + 0.025174 * Math.pow(complx[25].abs(), 2));
            tfeature[33] = (float) (0.017593 * Math.pow(complx[25].abs(), 2) + 0.010785 * Math.pow(complx[26].abs(), 2));
            tfeature[34] = (float) (0.031982 * Math.pow(complx[26].abs(), 2));
            tfeature[35] = (float) (0.039162 * Math.pow(complx[27].abs(), 2));
            tfeature[36] = (float) (0.003604 * Math.pow(complx[27].abs(), 2) + 0.024773 * Math.pow(complx[28].abs(), 2));
            tfeature[37] = (float) (0.017993 * Math.pow(complx[28].abs(), 2) + 0.010384 * Math.pow(complx[29].abs(), 2));
            tfeature[38] = (float) (0.032382 * Math.pow(complx[29].abs(), 2));
            tfeature[39] = (float) (0.038762 * Math.pow(complx[30].abs(), 2));
            tfeature[40] = (float) (0.004005 * Math.pow(complx[30].abs(), 2) + 0.024373 * Math.pow(complx[31].abs(), 2));
            tfeature[41] = (float) (0.018321 * Math.pow(complx[31].abs(), 2) + 0.010203 * Math.pow(complx[32].abs(), 2));
            tfeature[42] = (float) (0.031611 * Math.pow(complx[32].abs(), 2));
            // From feature 43 on, the weights stop following that cycle and the bands start to
            // widen. Bin 33 is split between features 43 and 44, and from here on a feature tends
            // to span more bins as its index rises.
            tfeature[43] = (float) (0.038554 * Math.pow(complx[33].abs(), 2));
            tfeature[44] = (float) (0.001656 * Math.pow(complx[33].abs(), 2) + 0.028361 * Math.pow(complx[34].abs(), 2));
            tfeature[45] = (float) (0.01067 * Math.pow(complx[34].abs(), 2) + 0.019956 * Math.pow(complx[35].abs(), 2));
            tfeature[46] = (float) (0.017961 * Math.pow(complx[35].abs(), 2) + 0.013171 * Math.pow(complx[36].abs(), 2));
            tfeature[47] = (float) (0.023692 * Math.pow(complx[36].abs(), 2) + 0.007852 * Math.pow(complx[37].abs(), 2));
            tfeature[48] = (float) (0.028013 * Math.pow(complx[37].abs(), 2) + 0.003855 * Math.pow(complx[38].abs(), 2));
            tfeature[49] = (float) (0.031065 * Math.pow(complx[38].abs(), 2) + 0.001047 * Math.pow(complx[39].abs(), 2));
            // Features 50 and 51 each read a single bin, 39 and 40, but neither bin belongs to one
            // feature only: bin 39 also feeds feature 49, and bin 40 also feeds feature 52.
            tfeature[50] = (float) (0.032977 * Math.pow(complx[39].abs(), 2));
            tfeature[51] = (float) (0.032526 * Math.pow(complx[40].abs(), 2));
            tfeature[52] = (float) (0.000647 * Math.pow(complx[40].abs(), 2) + 0.030982 * Math.pow(complx[41].abs(), 2));
            tfeature[53] = (float) (0.001382 * Math.pow(complx[41].abs(), 2) + 0.030266 * Math.pow(complx[42].abs(), 2));
            // Feature 54 is the first to read three bins, 42 to 44. Adjacent features keep
            // overlapping, so bin 43 contributes to both feature 54 and feature 55.
            tfeature[54] = (float) (0.001328 * Math.pow(complx[42].abs(), 2) + 0.030283 * Math.pow(complx[43].abs(), 2) + 0.000854 * Math.pow(complx[44].abs(), 2));
            tfeature[55] = (float) (0.000575 * Math.pow(complx[43].abs(), 2) + 0.029304 * Math.pow(complx[44].abs(), 2) + 0.002906 * Math.pow(complx[45].abs(), 2));
            tfeature[56] = (float) (0.026582 * Math.pow(complx[45].abs(), 2) + 0.005464 * Math.pow(complx[46].abs(), 2));
            tfeature[57] = (float) (0.023384 * Math.pow(complx[46].abs(), 2) + 0.00846 * Math.pow(complx[47].abs(), 2));
            tfeature[58] = (float) (0.019776 * Math.pow(complx[47].abs(), 2) + 0.011829 * Math.pow(complx[48].abs(), 2));
            // Feature 59 splits almost evenly between bins 48 and 49, with 0.015819 against
            // 0.015514, where the weights of neighbouring bands cross over.
            tfeature[59] = (float) (0.015819 * Math.pow(complx[48].abs(), 2) + 0.015514 * Math.pow(complx[49].abs(), 2));
            tfeature[60] = (float) (0.01157 * Math.pow(complx[49].abs(), 2) + 0.019462 * Math.pow(complx[50].abs(), 2));
            tfeature[61] = (float) (0.007079 * Math.pow(complx[50].abs(), 2) + 0.023625 * Math.pow(complx[51].abs(), 2) + 0.002627 * Math.pow(complx[52].abs(), 2));
            tfeature[62] = (float) (0.002394 * Math.pow(complx[51].abs(), 2) + 0.022891 * Math.pow(complx[52].abs(), 2) + 0.007951 * Math.pow(complx[53].abs(), 2));
            // Feature 63 reads only two bins, after two features that read three, so the number of
            // bins per band does not rise at every step.
            tfeature[63] = (float) (0.017088 * Math.pow(complx[53].abs(), 2) + 0.013359 * Math.pow(complx[54].abs(), 2));
            tfeature[64] = (float) (0.011217 * Math.pow(complx[54].abs(), 2) + 0.018818 * Math.pow(complx[55].abs(), 2) + 0.000649 * Math.pow(complx[56].abs(), 2));
            tfeature[65] = (float) (0.00531 * Math.pow(complx[55].abs(), 2) + 0.023046 * Math.pow(complx[56].abs(), 2) + 0.006984 * Math.pow(complx[57].abs(), 2));
            tfeature[66] = (float) (0.016297 * Math.pow(complx[57].abs(), 2) + 0.013272 * Math.pow(complx[58].abs(), 2));
            tfeature[67] = (float) (0.009608 * Math.pow(complx[58].abs(), 2) + 0.01949 * Math.pow(complx[59].abs(), 2) + 0.003769 * Math.pow(complx[60].abs(), 2));
            tfeature[68] = (float) (0.003001 * Math.pow(complx[59].abs(), 2) + 0.018348 * Math.pow(complx[60].abs(), 2) + 0.010637 * Math.pow(complx[61].abs(), 2));
            tfeature[69] = (float) (0.011119 * Math.pow(complx[61].abs(), 2) + 0.017362 * Math.pow(complx[62].abs(), 2) + 0.003086 * Math.pow(complx[63].abs(), 2));
            tfeature[70] = (float) (0.004042 * Math.pow(complx[62].abs(), 2) + 0.017977 * Math.pow(complx[63].abs(), 2) + 0.010327 * Math.pow(complx[64].abs(), 2));
            tfeature[71] = (float) (0.010409 * Math.pow(complx[64].abs(), 2) + 0.017367 * Math.pow(complx[65].abs(), 2) + 0.004403 * Math.pow(complx[66].abs(), 2));
            tfeature[72] = (float) (0.003049 * Math.pow(complx[65].abs(), 2) + 0.015703 * Math.pow(complx[66].abs(), 2) + 0.011845 * Math.pow(complx[67].abs(), 2));
            tfeature[73] = (float) (0.007963 * Math.pow(complx[67].abs(), 2) + 0.01904 * Math.pow(complx[68].abs(), 2) + 0.007269 * Math.pow(complx[69].abs(), 2));
            // Feature 74 is the first four-bin band, reading bins 68 to 71. Later features can
            // fall back to fewer bins, as feature 76 does with three.
            tfeature[74] = (float) (0.000473 * Math.pow(complx[68].abs(), 2) + 0.011964 * Math.pow(complx[69].abs(), 2) + 0.01477 * Math.pow(complx[70].abs(), 2) + 0.003552 * Math.pow(complx[71].abs(), 2));
            tfeature[75] = (float) (0.004188 * Math.pow(complx[70].abs(), 2) + 0.015138 * Math.pow(complx[71].abs(), 2) + 0.011302 * Math.pow(complx[72].abs(), 2) + 0.000613 * Math.pow(complx[73].abs(), 2));
            tfeature[76] = (float) (0.00713 * Math.pow(complx[72].abs(), 2) + 0.017564 * Math.pow(complx[73].abs(), 2) + 0.008561 * Math.pow(complx[74].abs(), 2));
            tfeature[77] = (float) (0.009373 * Math.pow(complx[74].abs(), 2) + 0.016181 * Math.pow(complx[75].abs(), 2) + 0.006475 * Math.pow(complx[76].abs(), 2));
            tfeature[78] = (float) (0.001512 * Math.pow(complx[75].abs(), 2) + 0.010987 * Math.pow(complx[76].abs(), 2) + 0.014228 * Math.pow(complx[77].abs(), 2) + 0.004979 * Math.pow(complx[78].abs(), 2));
            tfeature[79] = (float) (0.003006 * Math.pow(complx[77].abs(), 2) + 0.012034 * Math.pow(complx[78].abs(), 2) + 0.012826 * Math.pow(complx[79].abs(), 2) + 0.004012 * Math.pow(complx[80].abs(), 2));
            tfeature[80] = (float) (0.003972 * Math.pow(complx[79].abs(), 2) + 0.012576 * Math.pow(complx[80].abs(), 2) + 0.011917 * Math.pow(complx[81].abs(), 2) + 0.003518 * Math.pow(complx[82].abs(), 2));
            tfeature[81] = (float) (0.004466 * Math.pow(complx[81].abs(), 2) + 0.012665 * Math.pow(complx[82].abs(), 2) + 0.011449 * Math.pow(complx[83].abs(), 2) + 0.003446 * Math.pow(complx[84].abs(), 2));
            tfeature[82] = (float) (0.00454 * Math.pow(complx[83].abs(), 2) + 0.012352 * Math.pow(complx[84].abs(), 2) + 0.011373 * Math.pow(complx[85].abs(), 2) + 0.003746 * Math.pow(complx[86].abs(), 2));
            tfeature[83] = (float) (0.00424 * Math.pow(complx[85].abs(), 2) + 0.011684 * Math.pow(complx[86].abs(), 2) + 0.011644 * Math.pow(complx[87].abs(), 2) + 0.004377 * Math.pow(complx[88].abs(), 2));
            tfeature[84] = (float) (0.003609 * Math.pow(complx[87].abs(), 2) + 0.010703 * Math.pow(complx[88].abs(), 2) + 0.012221 * Math.pow(complx[89].abs(), 2) + 0.005296 * Math.pow(complx[90].abs(), 2));
            tfeature[85] = (float) (0.002689 * Math.pow(complx[89].abs(), 2) + 0.009449 * Math.pow(complx[90].abs(), 2) + 0.013067 * Math.pow(complx[91].abs(), 2) + 0.006468 * Math.pow(complx[92].abs(), 2));
            // Feature 86 reads five bins, 91 to 95. The next feature, 87, starts at bin 93, so the
            // two share bins 93 to 95.
            tfeature[86] = (float) (0.001515 * Math.pow(complx[91].abs(), 2) + 0.007957 * Math.pow(complx[92].abs(), 2) + 0.014146 * Math.pow(complx[93].abs(), 2) + 0.007857 * Math.pow(complx[94].abs(), 2) + 0.001569 * Math.pow(complx[95].abs(), 2));
            tfeature[87] = (float) (0.000122 * Math.pow(complx[93].abs(), 2) + 0.006261 * Math.pow(complx[94].abs(), 2) + 0.012399 * Math.pow(complx[95].abs(), 2) + 0.009433 * Math.pow(complx[96].abs(), 2) + 0.003441 * Math.pow(complx[97].abs(), 2));
            tfeature[88] = (float) (0.00439 * Math.pow(complx[96].abs(), 2) + 0.01024 * Math.pow(complx[97].abs(), 2) + 0.011168 * Math.pow(complx[98].abs(), 2) + 0.005458 * Math.pow(complx[99].abs(), 2));
            tfeature[89] = (float) (0.002373 * Math.pow(complx[98].abs(), 2) + 0.007947 * Math.pow(complx[99].abs(), 2) + 0.013034 * Math.pow(complx[100].abs(), 2) + 0.007593 * Math.pow(complx[101].abs(), 2) + 0.002152 * Math.pow(complx[102].abs(), 2));
            tfeature[90] = (float) (0.000235 * Math.pow(complx[100].abs(), 2) + 0.005547 * Math.pow(complx[101].abs(), 2) + 0.010858 * Math.pow(complx[102].abs(), 2) + 0.009824 * Math.pow(complx[103].abs(), 2) + 0.004639 * Math.pow(complx[104].abs(), 2));
            tfeature[91] = (float) (0.00306 * Math.pow(complx[103].abs(), 2) + 0.008122 * Math.pow(complx[104].abs(), 2) + 0.012129 * Math.pow(complx[105].abs(), 2) + 0.007188 * Math.pow(complx[106].abs(), 2) + 0.002247 * Math.pow(complx[107].abs(), 2));
            // Feature 92 is the first six-bin band, reading bins 105 to 110.
            tfeature[92] = (float) (0.000508 * Math.pow(complx[105].abs(), 2) + 0.005332 * Math.pow(complx[106].abs(), 2) + 0.010155 * Math.pow(complx[107].abs(), 2) + 0.009781 * Math.pow(complx[108].abs(), 2) + 0.005073 * Math.pow(complx[109].abs(), 2) + 0.000365 * Math.pow(complx[110].abs(), 2));
            tfeature[93] = (float) (0.002506 * Math.pow(complx[108].abs(), 2) + 0.007102 * Math.pow(complx[109].abs(), 2) + 0.011698 * Math.pow(complx[110].abs(), 2) + 0.007915 * Math.pow(complx[111].abs(), 2) + 0.003428 * Math.pow(complx[112].abs(), 2));
            tfeature[94] = (float) (0.004041 * Math.pow(complx[111].abs(), 2) + 0.00842 * Math.pow(complx[112].abs(), 2) + 0.010759 * Math.pow(complx[113].abs(), 2) + 0.006483 * Math.pow(complx[114].abs(), 2) + 0.002208 * Math.pow(complx[115].abs(), 2));
            tfeature[95] = (float) (0.000984 * Math.pow(complx[113].abs(), 2) + 0.005158 * Math.pow(complx[114].abs(), 2) + 0.009332 * Math.pow(complx[115].abs(), 2) + 0.009516 * Math.pow(complx[116].abs(), 2) + 0.005442 * Math.pow(complx[117].abs(), 2) + 0.001368 * Math.pow(complx[118].abs(), 2));
            tfeature[96] = (float) (0.001923 * Math.pow(complx[116].abs(), 2) + 0.0059 * Math.pow(complx[117].abs(), 2) + 0.009877 * Math.pow(complx[118].abs(), 2) + 0.008634 * Math.pow(complx[119].abs(), 2) + 0.004752 * Math.pow(complx[120].abs(), 2) + 0.00087 * Math.pow(complx[121].abs(), 2));
            tfeature[97] = (float) (0.002517 * Math.pow(complx[119].abs(), 2) + 0.006307 * Math.pow(complx[120].abs(), 2) + 0.010097 * Math.pow(complx[121].abs(), 2) + 0.008075 * Math.pow(complx[122].abs(), 2) + 0.004376 * Math.pow(complx[123].abs(), 2) + 0.000676 * Math.pow(complx[124].abs(), 2));
            tfeature[98] = (float) (0.002802 * Math.pow(complx[122].abs(), 2) + 0.006414 * Math.pow(complx[123].abs(), 2) + 0.010025 * Math.pow(complx[124].abs(), 2) + 0.007804 * Math.pow(complx[125].abs(), 2) + 0.004279 * Math.pow(complx[126].abs(), 2) + 0.000754 * Math.pow(complx[127].abs(), 2));
            tfeature[99] = (float) (0.002812 * Math.pow(complx[125].abs(), 2) + 0.006254 * Math.pow(complx[126].abs(), 2) + 0.009695 * Math.pow(complx[127].abs(), 2) + 0.007789 * Math.pow(complx[128].abs(), 2) + 0.00443 * Math.pow(complx[129].abs(), 2) + 0.001071 * Math.pow(complx[130].abs(), 2));
            tfeature[100] = (float) (0.002578 * Math.pow(complx[128].abs(), 2) + 0.005858 * Math.pow(complx[129].abs(), 2) + 0.009137 * Math.pow(complx[130].abs(), 2) + 0.008001 * Math.pow(complx[131].abs(), 2) + 0.0048 * Math.pow(complx[132].abs(), 2) + 0.001599 * Math.pow(complx[133].abs(), 2));
            tfeature[101] = (float) (0.002129 * Math.pow(complx[131].abs(), 2) + 0.005254 * Math.pow(complx[132].abs(), 2) + 0.008379 * Math.pow(complx[133].abs(), 2) + 0.008412 * Math.pow(complx[134].abs(), 2) + 0.005362 * Math.pow(complx[135].abs(), 2) + 0.002311 * Math.pow(complx[136].abs(), 2));
            // Feature 102 is the first seven-bin band, reading bins 134 to 140.
            tfeature[102] = (float) (0.001491 * Math.pow(complx[134].abs(), 2) + 0.004468 * Math.pow(complx[135].abs(), 2) + 0.007446 * Math.pow(complx[136].abs(), 2) + 0.008998 * Math.pow(complx[137].abs(), 2) + 0.006092 * Math.pow(complx[138].abs(), 2) + 0.003185 * Math.pow(complx[139].abs(), 2) + 0.000278 * Math.pow(complx[140].abs(), 2));
            tfeature[103] = (float) (0.000687 * Math.pow(complx[137].abs(), 2) + 0.003525 * Math.pow(complx[138].abs(), 2) + 0.006363 * Math.pow(complx[139].abs(), 2) + 0.0092 * Math.pow(complx[140].abs(), 2) + 0.006966 * Math.pow(complx[141].abs(), 2) + 0.004196 * Math.pow(complx[142].abs(), 2) + 0.001426 * Math.pow(complx[143].abs(), 2));
            tfeature[104] = (float) (0.002445 * Math.pow(complx[141].abs(), 2) + 0.005149 * Math.pow(complx[142].abs(), 2) + 0.007853 * Math.pow(complx[143].abs(), 2) + 0.007965 * Math.pow(complx[144].abs(), 2) + 0.005326 * Math.pow(complx[145].abs(), 2) + 0.002686 * Math.pow(complx[146].abs(), 2) + 0.000047 * Math.pow(complx[147].abs(), 2));
            tfeature[105] = (float) (0.00125 * Math.pow(complx[144].abs(), 2) + 0.003826 * Math.pow(complx[145].abs(), 2) + 0.006403 * Math.pow(complx[146].abs(), 2) + 0.00898 * Math.pow(complx[147].abs(), 2) + 0.006555 * Math.pow(complx[148].abs(), 2) + 0.00404 * Math.pow(complx[149].abs(), 2) + 0.001524 * Math.pow(complx[150].abs(), 2));
            tfeature[106] = (float) (0.002412 * Math.pow(complx[148].abs(), 2) + 0.004867 * Math.pow(complx[149].abs(), 2) + 0.007322 * Math.pow(complx[150].abs(), 2) + 0.007866 * Math.pow(complx[151].abs(), 2) + 0.005469 * Math.pow(complx[152].abs(), 2) + 0.003072 * Math.pow(complx[153].abs(), 2) + 0.000676 * Math.pow(complx[154].abs(), 2));
            // Feature 107 reaches eight bins, 151 to 158. Its largest weight, 0.007941, falls on
            // bin 154, and smaller weights fall off on either side.
            tfeature[107] = (float) (0.000922 * Math.pow(complx[151].abs(), 2) + 0.003261 * Math.pow(complx[152].abs(), 2) + 0.005601 * Math.pow(complx[153].abs(), 2) + 0.007941 * Math.pow(complx[154].abs(), 2) + 0.00696 * Math.pow(complx[155].abs(), 2) + 0.004676 * Math.pow(complx[156].abs(), 2) + 0.002392 * Math.pow(complx[157].abs(), 2) + 0.000108 * Math.pow(complx[158].abs(), 2));
            tfeature[108] = (float) (0.001601 * Math.pow(complx[155].abs(), 2) + 0.003831 * Math.pow(complx[156].abs(), 2) + 0.00606 * Math.pow(complx[157].abs(), 2) + 0.00829 * Math.pow(complx[158].abs(), 2) + 0.006322 * Math.pow(complx[159].abs(), 2) + 0.004146 * Math.pow(complx[160].abs(), 2) + 0.00197 * Math.pow(complx[161].abs(), 2));
            tfeature[109] = (float) (0.002024 * Math.pow(complx[159].abs(), 2) + 0.004148 * Math.pow(complx[160].abs(), 2) + 0.006273 * Math.pow(complx[161].abs(), 2) + 0.007998 * Math.pow(complx[162].abs(), 2) + 0.005925 * Math.pow(complx[163].abs(), 2) + 0.003851 * Math.pow(complx[164].abs(), 2) + 0.001777 * Math.pow(complx[165].abs(), 2));
            tfeature[110] = (float) (0.000192 * Math.pow(complx[162].abs(), 2) + 0.002217 * Math.pow(complx[163].abs(), 2) + 0.004241 * Math.pow(complx[164].abs(), 2) + 0.006266 * Math.pow(complx[165].abs(), 2) + 0.007717 * Math.pow(complx[166].abs(), 2) + 0.005741 * Math.pow(complx[167].abs(), 2) + 0.003764 * Math.pow(complx[168].abs(), 2) + 0.001788 * Math.pow(complx[169].abs(), 2));
            // Feature 111 spans nine bins, 166 to 174. Its weights rise in steps of 0.001929 over
            // bins 166 to 169, peak at 0.00763 on bin 170, and then fall in steps of about
            // 0.00188.
            tfeature[111] = (float) (0.000277 * Math.pow(complx[166].abs(), 2) + 0.002206 * Math.pow(complx[167].abs(), 2) + 0.004135 * Math.pow(complx[168].abs(), 2) + 0.006064 * Math.pow(complx[169].abs(), 2) + 0.00763 * Math.pow(complx[170].abs(), 2) + 0.005747 * Math.pow(complx[171].abs(), 2) + 0.003864 * Math.pow(complx[172].abs(), 2) + 0.00198 * Math.pow(complx[173].abs(), 2) + 0.000097 * Math.pow(complx[174].abs(), 2));
            tfeature[112] = (float) (0.000175 * Math.pow(complx[170].abs(), 2) + 0.002014 * Math.pow(complx[171].abs(), 2) + 0.003852 * Math.pow(complx[172].abs(), 2) + 0.00569 * Math.pow(complx[173].abs(), 2) + 0.007529 * Math.pow(complx[174].abs(), 2) + 0.005922 * Math.pow(complx[175].abs(), 2) + 0.004127 * Math.pow(complx[176].abs(), 2) + 0.002332 * Math.pow(complx[177].abs(), 2) + 0.000538 * Math.pow(complx[178].abs(), 2));
            tfeature[113] = (float) (0.001661 * Math.pow(complx[175].abs(), 2) + 0.003413 * Math.pow(complx[176].abs(), 2) + 0.005165 * Math.pow(complx[177].abs(), 2) + 0.006917 * Math.pow(complx[178].abs(), 2) + 0.006244 * Math.pow(complx[179].abs(), 2) + 0.004534 * Math.pow(complx[180].abs(), 2) + 0.002824 * Math.pow(complx[181].abs(), 2) + 0.001114 * Math.pow(complx[182].abs(), 2));
            tfeature[114] = (float) (0.001169 * Math.pow(complx[179].abs(), 2) + 0.002838 * Math.pow(complx[180].abs(), 2) + 0.004508 * Math.pow(complx[181].abs(), 2) + 0.006177 * Math.pow(complx[182].abs(), 2) + 0.006697 * Math.pow(complx[183].abs(), 2) + 0.005067 * Math.pow(complx[184].abs(), 2) + 0.003438 * Math.pow(complx[185].abs(), 2) + 0.001808 * Math.pow(complx[186].abs(), 2) + 0.000179 * Math.pow(complx[187].abs(), 2));
            tfeature[115] = (float) (0.000554 * Math.pow(complx[183].abs(), 2) + 0.002145 * Math.pow(complx[184].abs(), 2) + 0.003736 * Math.pow(complx[185].abs(), 2) + 0.005327 * Math.pow(complx[186].abs(), 2) + 0.006917 * Math.pow(complx[187].abs(), 2) + 0.005709 * Math.pow(complx[188].abs(), 2) + 0.004156 * Math.pow(complx[189].abs(), 2) + 0.002603 * Math.pow(complx[190].abs(), 2) + 0.00105 * Math.pow(complx[191].abs(), 2));
            tfeature[116] = (float) (0.00135 * Math.pow(complx[188].abs(), 2) + 0.002866 * Math.pow(complx[189].abs(), 2) + 0.004381 * Math.pow(complx[190].abs(), 2) + 0.005897 * Math.pow(complx[191].abs(), 2) + 0.006444 * Math.pow(complx[192].abs(), 2) + 0.004964 * Math.pow(complx[193].abs(), 2) + 0.003484 * Math.pow(complx[194].abs(), 2) + 0.002004 * Math.pow(complx[195].abs(), 2) + 0.000525 * Math.pow(complx[196].abs(), 2));
            // Feature 117 is the first ten-bin band, reading bins 192 to 201.
            tfeature[117] = (float) (0.000467 * Math.pow(complx[192].abs(), 2) + 0.001912 * Math.pow(complx[193].abs(), 2) + 0.003356 * Math.pow(complx[194].abs(), 2) + 0.004801 * Math.pow(complx[195].abs(), 2) + 0.006245 * Math.pow(complx[196].abs(), 2) + 0.005848 * Math.pow(complx[197].abs(), 2) + 0.004438 * Math.pow(complx[198].abs(), 2) + 0.003028 * Math.pow(complx[199].abs(), 2) + 0.001617 * Math.pow(complx[200].abs(), 2) + 0.000207 * Math.pow(complx[201].abs(), 2));
            tfeature[118] = (float) (0.000888 * Math.pow(complx[197].abs(), 2) + 0.002265 * Math.pow(complx[198].abs(), 2) + 0.003641 * Math.pow(complx[199].abs(), 2) + 0.005018 * Math.pow(complx[200].abs(), 2) + 0.006394 * Math.pow(complx[201].abs(), 2) + 0.005451 * Math.pow(complx[202].abs(), 2) + 0.004107 * Math.pow(complx[203].abs(), 2) + 0.002763 * Math.pow(complx[204].abs(), 2) + 0.00142 * Math.pow(complx[205].abs(), 2) + 0.000076 * Math.pow(complx[206].abs(), 2));
            tfeature[119] = (float) (0.001119 * Math.pow(complx[202].abs(), 2) + 0.00243 * Math.pow(complx[203].abs(), 2) + 0.003742 * Math.pow(complx[204].abs(), 2) + 0.005054 * Math.pow(complx[205].abs(), 2) + 0.006365 * Math.pow(complx[206].abs(), 2) + 0.005231 * Math.pow(complx[207].abs(), 2) + 0.003951 * Math.pow(complx[208].abs(), 2) + 0.002671 * Math.pow(complx[209].abs(), 2) + 0.00139 * Math.pow(complx[210].abs(), 2) + 0.00011 * Math.pow(complx[211].abs(), 2));
            tfeature[120] = (float) (0.001179 * Math.pow(complx[207].abs(), 2) + 0.002429 * Math.pow(complx[208].abs(), 2) + 0.003679 * Math.pow(complx[209].abs(), 2) + 0.004929 * Math.pow(complx[210].abs(), 2) + 0.006179 * Math.pow(complx[211].abs(), 2) + 0.005171 * Math.pow(complx[212].abs(), 2) + 0.003951 * Math.pow(complx[213].abs(), 2) + 0.00273 * Math.pow(complx[214].abs(), 2) + 0.00151 * Math.pow(complx[215].abs(), 2) + 0.00029 * Math.pow(complx[216].abs(), 2));
            tfeature[121] = (float) (0.001089 * Math.pow(complx[212].abs(), 2) + 0.00228 * Math.pow(complx[213].abs(), 2) + 0.003471 * Math.pow(complx[214].abs(), 2) + 0.004662 * Math.pow(complx[215].abs(), 2) + 0.005853 * Math.pow(complx[216].abs(), 2) + 0.00525 * Math.pow(complx[217].abs(), 2) + 0.004087 * Math.pow(complx[218].abs(), 2) + 0.002925 * Math.pow(complx[219].abs(), 2) + 0.001762 * Math.pow(complx[220].abs(), 2) + 0.000599 * Math.pow(complx[221].abs(), 2));
            tfeature[122] = (float) (0.000865 * Math.pow(complx[217].abs(), 2) + 0.002 * Math.pow(complx[218].abs(), 2) + 0.003135 * Math.pow(complx[219].abs(), 2) + 0.00427 * Math.pow(complx[220].abs(), 2) + 0.005405 * Math.pow(complx[221].abs(), 2) + 0.005453 * Math.pow(complx[222].abs(), 2) + 0.004345 * Math.pow(complx[223].abs(), 2) + 0.003238 * Math.pow(complx[224].abs(), 2) + 0.00213 * Math.pow(complx[225].abs(), 2) + 0.001022 * Math.pow(complx[226].abs(), 2));
            // Feature 123 reads eleven bins, 222 to 232.
            tfeature[123] = (float) (0.000524 * Math.pow(complx[222].abs(), 2) + 0.001605 * Math.pow(complx[223].abs(), 2) + 0.002687 * Math.pow(complx[224].abs(), 2) + 0.003769 * Math.pow(complx[225].abs(), 2) + 0.00485 * Math.pow(complx[226].abs(), 2) + 0.005765 * Math.pow(complx[227].abs(), 2) + 0.004709 * Math.pow(complx[228].abs(), 2) + 0.003654 * Math.pow(complx[229].abs(), 2) + 0.002598 * Math.pow(complx[230].abs(), 2) + 0.001542 * Math.pow(complx[231].abs(), 2) + 0.000486 * Math.pow(complx[232].abs(), 2));
            // Feature 124 reads twelve bins, 227 to 238. That is the largest count in the table,
            // matched only by feature 127.
            tfeature[124] = (float) (0.00008 * Math.pow(complx[227].abs(), 2) + 0.001111 * Math.pow(complx[228].abs(), 2) + 0.002141 * Math.pow(complx[229].abs(), 2) + 0.003172 * Math.pow(complx[230].abs(), 2) + 0.004203 * Math.pow(complx[231].abs(), 2) + 0.005233 * Math.pow(complx[232].abs(), 2) + 0.005165 * Math.pow(complx[233].abs(), 2) + 0.004159 * Math.pow(complx[234].abs(), 2) + 0.003153 * Math.pow(complx[235].abs(), 2) + 0.002147 * Math.pow(complx[236].abs(), 2) + 0.001141 * Math.pow(complx[237].abs(), 2) + 0.000135 * Math.pow(complx[238].abs(), 2));
            tfeature[125] = (float) (0.00053 * Math.pow(complx[233].abs(), 2) + 0.001512 * Math.pow(complx[234].abs(), 2) + 0.002494 * Math.pow(complx[235].abs(), 2) + 0.003476 * Math.pow(complx[236].abs(), 2) + 0.004458 * Math.pow(complx[237].abs(), 2) + 0.00544 * Math.pow(complx[238].abs(), 2) + 0.004742 * Math.pow(complx[239].abs(), 2) + 0.003784 * Math.pow(complx[240].abs(), 2) + 0.002825 * Math.pow(complx[241].abs(), 2) + 0.001866 * Math.pow(complx[242].abs(), 2) + 0.000907 * Math.pow(complx[243].abs(), 2));
            tfeature[126] = (float) (0.00081 * Math.pow(complx[239].abs(), 2) + 0.001746 * Math.pow(complx[240].abs(), 2) + 0.002682 * Math.pow(complx[241].abs(), 2) + 0.003618 * Math.pow(complx[242].abs(), 2) + 0.004553 * Math.pow(complx[243].abs(), 2) + 0.00539 * Math.pow(complx[244].abs(), 2) + 0.004477 * Math.pow(complx[245].abs(), 2) + 0.003563 * Math.pow(complx[246].abs(), 2) + 0.00265 * Math.pow(complx[247].abs(), 2) + 0.001736 * Math.pow(complx[248].abs(), 2) + 0.000823 * Math.pow(complx[249].abs(), 2));
            // The last band reads bins 244 to 255, so bin 255 is the highest index accessed and
            // every bin above it is ignored. This is why the transform output needs at least 256
            // entries.
            tfeature[127] = (float) (0.000048 * Math.pow(complx[244].abs(), 2) + 0.000939 * Math.pow(complx[245].abs(), 2) + 0.001831 * Math.pow(complx[246].abs(), 2) + 0.002723 * Math.pow(complx[247].abs(), 2) + 0.003615 * Math.pow(complx[248].abs(), 2) + 0.004507 * Math.pow(complx[249].abs(), 2) + 0.005223 * Math.pow(complx[250].abs(), 2) + 0.004353 * Math.pow(complx[251].abs(), 2) + 0.003482 * Math.pow(complx[252].abs(), 2) + 0.002612 * Math.pow(complx[253].abs(), 2) + 0.001741 * Math.pow(complx[254].abs(), 2) + 0.000871 * Math.pow(complx[255].abs(), 2));

            // Zero energy maps to a fixed log floor
            for (int i = 0; i < FFT_CNT; i++) {
                // Math.log is the natural logarithm. The zero test runs on the float value, so a
                // band energy too small to survive the float cast above also becomes 0 and gets
                // the floor. The floor takes the place of the negative infinity that log(0) would
                // produce.
                tfeature[i] = tfeature[i] != 0 ? (float) Math.log(tfeature[i]) : -16.118F;
            }
            // Called only after all FFT_CNT entries are converted, so the entity never receives a
            // partly converted array.
            featureEntity.setFeature(tfeature);
            // put waits if the queue is full, but the queue only ever receives transformers that
            // were taken from it. With FFT_CNT at most 256, there is always room here.
            fftPool.put(fft);
        } catch (Exception e) {
            // The stack trace is logged and the exception is not rethrown, so the caller only ever
            // sees the returned entity.
            LOGGER.error("process getFeatureStream error,error", e);
            // offer does not block; when the queue is full it returns false instead of inserting,
            // so the error path cannot hang. The transformer is handed back whether the failure
            // came from the transform, the weighting or the log step.
            if (deal && fft != null) {
                fftPool.offer(fft);
            }

        }

        // On failure this is the fresh entity, with no feature set by this call; on success it
        // holds the FFT_CNT log band energies.
        return featureEntity;
    }

    /**
     * Empties the pool. Transformers that are lent out at that moment are still put back when
     * their calls finish. Once none remain in the pool, a new getFeatureStream call waits in take
     * indefinitely, so release has to be the last call made on an instance.
     */
    public void release() {
        fftPool.clear();
    }

}
