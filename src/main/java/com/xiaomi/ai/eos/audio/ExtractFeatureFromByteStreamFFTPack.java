/*
 * Turns one fixed-length frame of real audio samples into a vector of log band energies. A Hamming
 * window shared by all instances is built once from the configured frame size. getFeatureStream
 * multiplies the frame by that window and packs it as interleaved real/imaginary pairs for the
 * per-instance transform object. It then takes the magnitude of each of the first windowSize/2
 * bins and sums the squared magnitudes into fixed weighted bands. Finally it takes the natural log
 * of each band. Callers create an instance, call getFeatureStream once per frame, and call release
 * only after the last frame.
 */
package com.xiaomi.ai.eos.audio;

import com.xiaomi.ai.eos.entity.FeatureStreamEntity;
import com.xiaomi.ai.eos.utils.ConfigUtil;

import org.apache.commons.math.util.FastMath;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance owns its own transform object but reads the static window. Each call allocates its
 * own working arrays, so no per-frame state carries over from one call to the next.
 */
public class ExtractFeatureFromByteStreamFFTPack {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExtractFeatureFromByteStreamFFTPack.class);

    /**
     * Read once, when the class loads. A later change to ConfigUtil.frame_size does not resize the
     * window or the transform created in the constructor.
     */
    private static int windowSize = ConfigUtil.frame_size;

    /**
     * Shared read-only by every instance after the static block fills it; its length fixes the
     * frame length that addWindow accepts.
     */
    private static float[] hammingWindow = new float[windowSize];
    /**
     * Length of the returned feature array. The band code writes indices 0 to 127, so a value
     * below 128 makes getFeatureStream throw inside its try block, and the caller gets an entity
     * with no feature. Any index above 127 stays 0 and ends up as the log floor.
     */
    private final int FFT_CNT = ConfigUtil.feature_dim;
    /**
     * Built in the constructor for windowSize points, and set to null by release.
     */
    private ComplexDoubleFFT fftUtil = null;

    //初始化  hammingWindow
    static {
        // Runs once per class load, before any instance exists, so every instance sees the same
        // finished window.
        for (int i = 0; i < windowSize; i++) {

            // Hamming window with N in the denominator rather than N - 1, so the last sample is
            // not back at the edge value. For N = 512, i = 0 gives 0.54 - 0.46 = 0.08, and i = 256
            // gives cos(pi) = -1, so 0.54 + 0.46 = 1.0.
            hammingWindow[i] = (float) (0.54 - 0.46 * Math.cos(2 * Math.PI * i / (windowSize)));

        }
    }

    /**
     * The transform size must match windowSize, because getFeatureStream always passes it 2 *
     * windowSize doubles.
     */
    public ExtractFeatureFromByteStreamFFTPack(){
        fftUtil = new ComplexDoubleFFT(windowSize);
    }

    /**
     * Complex magnitude sqrt(re^2 + im^2), computed by dividing by the larger part so that neither
     * part is squared directly. This keeps large parts from overflowing and tiny parts from
     * underflowing. For re = 3 and im = 4: |3| < |4|, so q = 0.75 and t = 4, and the result is 4 *
     * sqrt(1.5625) = 4 * 1.25 = 5.
     */
    private static double abs(double real, double imaginary) {
        double re = real;
        double im = imaginary;

        // NaN is checked first, so a pair with one NaN part and one infinite part returns NaN, not
        // infinity.
        final boolean recordError = (Double.isNaN(re) || Double.isNaN(im));
        // Infinity?
        final boolean infiniteValue = (!recordError) && (Double.isInfinite(re) || Double
                .isInfinite(im));

        // compute the modulus only when neither part is NaN and both parts are finite
        if (recordError) {
            return Double.NaN;
        } else if (infiniteValue) {
            // An infinite part makes the modulus infinite whatever the other part is, even if that
            // part is tiny.
            return Double.POSITIVE_INFINITY;
        } else if (FastMath.abs(re) < FastMath.abs(im)) {

            if (im == 0.0) {
                return FastMath.abs(re);
            }

            // Here |im| is the larger part, so |q| < 1 and q * q cannot overflow.
            final double q = re / im;
            final double t = FastMath.abs(im);
            return t * Math.sqrt(1 + q * q);

        } else {

            // Only reached with |re| >= |im|, so re == 0 means both parts are zero. Returning |im|
            // (that is, 0) avoids computing 0 / 0.
            if (re == 0.0) {
                return FastMath.abs(im);
            }

            // Here |re| is the larger or equal part, so |q| <= 1. For re = -6 and im = 8 the other
            // branch runs instead; for re = 8 and im = 6, q = 0.75 and the result is 8 * 1.25 =
            // 10.
            final double q = im / re;
            final double t = FastMath.abs(re);
            return t * Math.sqrt(1 + q * q);

        }
    }

    /**
     * Returns a new array, the same length as batchdata, holding the samples multiplied point by
     * point by the window. The window must be at least as long as batchdata, or window[i] throws.
     */
    public double[] addWindow(float[] batchdata, float[] window) {

        double[] subWindowData = new double[batchdata.length];
        for (int i = 0; i < batchdata.length; i++) {
            // Two floats are multiplied in float precision and only then widened to double, so the
            // windowed samples carry float rounding.
            subWindowData[i] = batchdata[i] * window[i];
        }
        return subWindowData;
    }

    /**
     * batchdata must hold exactly windowSize samples. A longer frame overruns the window in
     * addWindow, and a shorter one overruns dest in the packing loop. Either error, like any other
     * exception here, is caught and logged, and the caller receives an entity whose feature was
     * never set.
     */
    public FeatureStreamEntity getFeatureStream(float[] batchdata) {
        FeatureStreamEntity result = new FeatureStreamEntity();
        try {
            int window_size = windowSize;

            // Uses the static window, so every instance shapes frames the same way.
            double[] subWindowData = addWindow(batchdata, hammingWindow);

            //dest是窗口处理后的数组
            double[] dest = subWindowData;
            // Only the lower half of the spectrum is kept. The band code reads up to destAbs[255],
            // so windowSize must be at least 512 or that code throws.
            double[] destAbs = new double[window_size / 2];

            // Interleaved complex layout: element 2i is the real part and element 2i + 1 the
            // imaginary part of sample i, hence twice the frame length.
            double[] temp = new double[window_size * 2];
            for (int i = 0; i < window_size; i++) {
                temp[2 * i] = dest[i];
                // The input signal is real, so every imaginary slot starts at zero.
                temp[2 * i + 1] = 0;
            }
            // The result is read back from temp itself, still in the same interleaved
            // real/imaginary layout.
            this.fftUtil.ft(temp);
            // temp.length / 2 / 2 equals windowSize / 2, so this fills destAbs exactly. For
            // windowSize = 512, temp holds 1024 doubles, and the loop runs for pairs 0 to 255 and
            // reads temp[0] to temp[511].
            for (int i = 0; i < temp.length / 2 / 2; i++) {
                destAbs[i] = abs(temp[i * 2], temp[i * 2 + 1]);
            }

            // Each entry becomes a weighted sum of squared bin magnitudes, that is, the energy in
            // one band.
            float[] temp2 = new float[FFT_CNT];

            // The bands start at bin 1, so the zero-frequency bin destAbs[0] never reaches the
            // output. Adjacent bands share edge bins: destAbs[1] feeds both temp2[0] and temp2[1],
            // and destAbs[2] feeds both temp2[1] and temp2[2].
            temp2[0] = (float) (Math.pow(destAbs[1], 2) * 0.028378);
            temp2[1] = (float) (Math.pow(destAbs[1], 2) * 0.014389 + Math.pow(destAbs[2], 2) * 0.013989);
            temp2[2] = (float) (Math.pow(destAbs[2], 2) * 0.028778);
            temp2[3] = (float) (Math.pow(destAbs[3], 2) * 0.042366);
            temp2[4] = (float) (Math.pow(destAbs[3], 2) * 0.000400 + Math.pow(destAbs[4], 2) * 0.027977);
            temp2[5] = (float) (Math.pow(destAbs[4], 2) * 0.014789 + Math.pow(destAbs[5], 2) * 0.013588);
            temp2[6] = (float) (Math.pow(destAbs[5], 2) * 0.029178);
            temp2[7] = (float) (Math.pow(destAbs[6], 2) * 0.041966);
            temp2[8] = (float) (Math.pow(destAbs[6], 2) * 0.000801 + Math.pow(destAbs[7], 2) * 0.027577);
            temp2[9] = (float) (Math.pow(destAbs[7], 2) * 0.015190 + Math.pow(destAbs[8], 2) * 0.013188);
            temp2[10] = (float) (Math.pow(destAbs[8], 2) * 0.029579);
            temp2[11] = (float) (Math.pow(destAbs[9], 2) * 0.041565);
            temp2[12] = (float) (Math.pow(destAbs[9], 2) * 0.001201 + Math.pow(destAbs[10], 2) * 0.027176);
            temp2[13] = (float) (Math.pow(destAbs[10], 2) * 0.015590 + Math.pow(destAbs[11], 2) * 0.012787);
            temp2[14] = (float) (Math.pow(destAbs[11], 2) * 0.029979);
            temp2[15] = (float) (Math.pow(destAbs[12], 2) * 0.041165);
            temp2[16] = (float) (Math.pow(destAbs[12], 2) * 0.001602 + Math.pow(destAbs[13], 2) * 0.026776);
            temp2[17] = (float) (Math.pow(destAbs[13], 2) * 0.015991 + Math.pow(destAbs[14], 2) * 0.012387);
            temp2[18] = (float) (Math.pow(destAbs[14], 2) * 0.030380);
            temp2[19] = (float) (Math.pow(destAbs[15], 2) * 0.040764);
            temp2[20] = (float) (Math.pow(destAbs[15], 2) * 0.002002 + Math.pow(destAbs[16], 2) * 0.026375);
            temp2[21] = (float) (Math.pow(destAbs[16], 2) * 0.016391 + Math.pow(destAbs[17], 2) * 0.011986);
            temp2[22] = (float) (Math.pow(destAbs[17], 2) * 0.030780);
            temp2[23] = (float) (Math.pow(destAbs[18], 2) * 0.040364);
            temp2[24] = (float) (Math.pow(destAbs[18], 2) * 0.002403 + Math.pow(destAbs[19], 2) * 0.025975);
            temp2[25] = (float) (Math.pow(destAbs[19], 2) * 0.016792 + Math.pow(destAbs[20], 2) * 0.011586);
            temp2[26] = (float) (Math.pow(destAbs[20], 2) * 0.031181);
            temp2[27] = (float) (Math.pow(destAbs[21], 2) * 0.039963);
            temp2[28] = (float) (Math.pow(destAbs[21], 2) * 0.002803 + Math.pow(destAbs[22], 2) * 0.025574);
            temp2[29] = (float) (Math.pow(destAbs[22], 2) * 0.017192 + Math.pow(destAbs[23], 2) * 0.011185);
            temp2[30] = (float) (Math.pow(destAbs[23], 2) * 0.031581);
            temp2[31] = (float) (Math.pow(destAbs[24], 2) * 0.039563);
            temp2[32] = (float) (Math.pow(destAbs[24], 2) * 0.003204 + Math.pow(destAbs[25], 2) * 0.025174);
            temp2[33] = (float) (Math.pow(destAbs[25], 2) * 0.017593 + Math.pow(destAbs[26], 2) * 0.010785);
            temp2[34] = (float) (Math.pow(destAbs[26], 2) * 0.031982);
            temp2[35] = (float) (Math.pow(destAbs[27], 2) * 0.039162);
            temp2[36] = (float) (Math.pow(destAbs[27], 2) * 0.003604 + Math.pow(destAbs[28], 2) * 0.024773);
            temp2[37] = (float) (Math.pow(destAbs[28], 2) * 0.017993 + Math.pow(destAbs[29], 2) * 0.010384);
            temp2[38] = (float) (Math.pow(destAbs[29], 2) * 0.032382);
            temp2[39] = (float) (Math.pow(destAbs[30], 2) * 0.038762);
            temp2[40] = (float) (Math.pow(destAbs[30], 2) * 0.004005 + Math.pow(destAbs[31], 2) * 0.024373);
            // Up to here each band draws on at most two bins. From here on the bands grow wider as
            // the bin index rises, so higher entries average over more of the spectrum.
            temp2[41] = (float) (Math.pow(destAbs[31], 2) * 0.018321 + Math.pow(destAbs[32], 2) * 0.010203);
            temp2[42] = (float) (Math.pow(destAbs[32], 2) * 0.031611);
            temp2[43] = (float) (Math.pow(destAbs[33], 2) * 0.038554);
            temp2[44] = (float) (Math.pow(destAbs[33], 2) * 0.001656 + Math.pow(destAbs[34], 2) * 0.028361);
            temp2[45] = (float) (Math.pow(destAbs[34], 2) * 0.010670 + Math.pow(destAbs[35], 2) * 0.019956);
            temp2[46] = (float) (Math.pow(destAbs[35], 2) * 0.017961 + Math.pow(destAbs[36], 2) * 0.013171);
            temp2[47] = (float) (Math.pow(destAbs[36], 2) * 0.023692 + Math.pow(destAbs[37], 2) * 0.007852);
            temp2[48] = (float) (Math.pow(destAbs[37], 2) * 0.028013 + Math.pow(destAbs[38], 2) * 0.003855);
            temp2[49] = (float) (Math.pow(destAbs[38], 2) * 0.031065 + Math.pow(destAbs[39], 2) * 0.001047);
            temp2[50] = (float) (Math.pow(destAbs[39], 2) * 0.032977);
            temp2[51] = (float) (Math.pow(destAbs[40], 2) * 0.032526);
            temp2[52] = (float) (Math.pow(destAbs[40], 2) * 0.000647 + Math.pow(destAbs[41], 2) * 0.030982);
            temp2[53] = (float) (Math.pow(destAbs[41], 2) * 0.001382 + Math.pow(destAbs[42], 2) * 0.030266);
            // The first band that draws on three bins. Its upper bin, destAbs[44], is shared with
            // the next band, temp2[55].
            temp2[54] = (float) (Math.pow(destAbs[42], 2) * 0.001328 + Math.pow(destAbs[43], 2) * 0.030283 + Math.pow(destAbs[44], 2) * 0.000854);
            temp2[55] = (float) (Math.pow(destAbs[43], 2) * 0.000575 + Math.pow(destAbs[44], 2) * 0.029304 + Math.pow(destAbs[45], 2) * 0.002906);
            temp2[56] = (float) (Math.pow(destAbs[45], 2) * 0.026582 + Math.pow(destAbs[46], 2) * 0.005464);
            temp2[57] = (float) (Math.pow(destAbs[46], 2) * 0.023384 + Math.pow(destAbs[47], 2) * 0.008460);
            temp2[58] = (float) (Math.pow(destAbs[47], 2) * 0.019776 + Math.pow(destAbs[48], 2) * 0.011829);
            temp2[59] = (float) (Math.pow(destAbs[48], 2) * 0.015819 + Math.pow(destAbs[49], 2) * 0.015514);
            temp2[60] = (float) (Math.pow(destAbs[49], 2) * 0.011570 + Math.pow(destAbs[50], 2) * 0.019462);
            temp2[61] = (float) (Math.pow(destAbs[50], 2) * 0.007079 + Math.pow(destAbs[51], 2) * 0.023625 + Math.pow(destAbs[52], 2) * 0.002627);
            temp2[62] = (float) (Math.pow(destAbs[51], 2) * 0.002394 + Math.pow(destAbs[52], 2) * 0.022891 + Math.pow(destAbs[53], 2) * 0.007951);
            temp2[63] = (float) (Math.pow(destAbs[53], 2) * 0.017088 + Math.pow(destAbs[54], 2) * 0.013359);
            temp2[64] = (float) (Math.pow(destAbs[54], 2) * 0.011217 + Math.pow(destAbs[55], 2) * 0.018818 + Math.pow(destAbs[56], 2) * 0.000649);
            temp2[65] = (float) (Math.pow(destAbs[55], 2) * 0.005310 + Math.pow(destAbs[56], 2) * 0.023046 + Math.pow(destAbs[57], 2) * 0.006984);
            temp2[66] = (float) (Math.pow(destAbs[57], 2) * 0.016297 + Math.pow(destAbs[58], 2) * 0.013272);
            temp2[67] = (float) (Math.pow(destAbs[58], 2) * 0.009608 + Math.pow(destAbs[59], 2) * 0.019490 + Math.pow(destAbs[60], 2) * 0.003769);
            temp2[68] = (float) (Math.pow(destAbs[59], 2) * 0.003001 + Math.pow(destAbs[60], 2) * 0.018348 + Math.pow(destAbs[61], 2) * 0.010637);
            temp2[69] = (float) (Math.pow(destAbs[61], 2) * 0.011119 + Math.pow(destAbs[62], 2) * 0.017362 + Math.pow(destAbs[63], 2) * 0.003086);
            temp2[70] = (float) (Math.pow(destAbs[62], 2) * 0.004042 + Math.pow(destAbs[63], 2) * 0.017977 + Math.pow(destAbs[64], 2) * 0.010327);
            temp2[71] = (float) (Math.pow(destAbs[64], 2) * 0.010409 + Math.pow(destAbs[65], 2) * 0.017367 + Math.pow(destAbs[66], 2) * 0.004403);
            temp2[72] = (float) (Math.pow(destAbs[65], 2) * 0.003049 + Math.pow(destAbs[66], 2) * 0.015703 + Math.pow(destAbs[67], 2) * 0.011845);
            temp2[73] = (float) (Math.pow(destAbs[67], 2) * 0.007963 + Math.pow(destAbs[68], 2) * 0.019040 + Math.pow(destAbs[69], 2) * 0.007269);
            temp2[74] = (float) (Math.pow(destAbs[68], 2) * 0.000473 + Math.pow(destAbs[69], 2) * 0.011964 + Math.pow(destAbs[70], 2) * 0.014770 + Math.pow(destAbs[71], 2) * 0.003552);
            temp2[75] = (float) (Math.pow(destAbs[70], 2) * 0.004188 + Math.pow(destAbs[71], 2) * 0.015138 + Math.pow(destAbs[72], 2) * 0.011302 + Math.pow(destAbs[73], 2) * 0.000613);
            temp2[76] = (float) (Math.pow(destAbs[72], 2) * 0.007130 + Math.pow(destAbs[73], 2) * 0.017564 + Math.pow(destAbs[74], 2) * 0.008561);
            temp2[77] = (float) (Math.pow(destAbs[74], 2) * 0.009373 + Math.pow(destAbs[75], 2) * 0.016181 + Math.pow(destAbs[76], 2) * 0.006475);
            temp2[78] = (float) (Math.pow(destAbs[75], 2) * 0.001512 + Math.pow(destAbs[76], 2) * 0.010987 + Math.pow(destAbs[77], 2) * 0.014228 + Math.pow(destAbs[78], 2) * 0.004979);
            temp2[79] = (float) (Math.pow(destAbs[77], 2) * 0.003006 + Math.pow(destAbs[78], 2) * 0.012034 + Math.pow(destAbs[79], 2) * 0.012826 + Math.pow(destAbs[80], 2) * 0.004012);
            temp2[80] = (float) (Math.pow(destAbs[79], 2) * 0.003972 + Math.pow(destAbs[80], 2) * 0.012576 + Math.pow(destAbs[81], 2) * 0.011917 + Math.pow(destAbs[82], 2) * 0.003518);
            temp2[81] = (float) (Math.pow(destAbs[81], 2) * 0.004466 + Math.pow(destAbs[82], 2) * 0.012665 + Math.pow(destAbs[83], 2) * 0.011449 + Math.pow(destAbs[84], 2) * 0.003446);
            temp2[82] = (float) (Math.pow(destAbs[83], 2) * 0.004540 + Math.pow(destAbs[84], 2) * 0.012352 + Math.pow(destAbs[85], 2) * 0.011373 + Math.pow(destAbs[86], 2) * 0.003746);
            temp2[83] = (float) (Math.pow(destAbs[85], 2) * 0.004240 + Math.pow(destAbs[86], 2) * 0.011684 + Math.pow(destAbs[87], 2) * 0.011644 + Math.pow(destAbs[88], 2) * 0.004377);
            temp2[84] = (float) (Math.pow(destAbs[87], 2) * 0.003609 + Math.pow(destAbs[88], 2) * 0.010703 + Math.pow(destAbs[89], 2) * 0.012221 + Math.pow(destAbs[90], 2) * 0.005296);
            temp2[85] = (float) (Math.pow(destAbs[89], 2) * 0.002689 + Math.pow(destAbs[90], 2) * 0.009449 + Math.pow(destAbs[91], 2) * 0.013067 + Math.pow(destAbs[92], 2) * 0.006468);
            // Bands now span five bins, for example destAbs[91] to destAbs[95]. Each weight is
            // applied to a squared magnitude, so every term is non-negative unless a magnitude is
            // NaN.
            temp2[86] = (float) (Math.pow(destAbs[91], 2) * 0.001515 + Math.pow(destAbs[92], 2) * 0.007957 + Math.pow(destAbs[93], 2) * 0.014146 + Math.pow(destAbs[94], 2) * 0.007857 + Math.pow(destAbs[95], 2) * 0.001569);
            temp2[87] = (float) (Math.pow(destAbs[93], 2) * 0.000122 + Math.pow(destAbs[94], 2) * 0.006261 + Math.pow(destAbs[95], 2) * 0.012399 + Math.pow(destAbs[96], 2) * 0.009433 + Math.pow(destAbs[97], 2) * 0.003441);
            temp2[88] = (float) (Math.pow(destAbs[96], 2) * 0.004390 + Math.pow(destAbs[97], 2) * 0.010240 + Math.pow(destAbs[98], 2) * 0.011168 + Math.pow(destAbs[99], 2) * 0.005458);
            temp2[89] = (float) (Math.pow(destAbs[98], 2) * 0.002373 + Math.pow(destAbs[99], 2) * 0.007947 + Math.pow(destAbs[100], 2) * 0.013034 + Math.pow(destAbs[101], 2) * 0.007593 + Math.pow(destAbs[102], 2) * 0.002152);
            temp2[90] = (float) (Math.pow(destAbs[100], 2) * 0.000235 + Math.pow(destAbs[101], 2) * 0.005547 + Math.pow(destAbs[102], 2) * 0.010858 + Math.pow(destAbs[103], 2) * 0.009824 + Math.pow(destAbs[104], 2) * 0.004639);
            temp2[91] = (float) (Math.pow(destAbs[103], 2) * 0.003060 + Math.pow(destAbs[104], 2) * 0.008122 + Math.pow(destAbs[105], 2) * 0.012129 + Math.pow(destAbs[106], 2) * 0.007188 + Math.pow(destAbs[107], 2) * 0.002247);
            temp2[92] = (float) (Math.pow(destAbs[105], 2) * 0.000508 + Math.pow(destAbs[106], 2) * 0.005332 + Math.pow(destAbs[107], 2) * 0.010155 + Math.pow(destAbs[108], 2) * 0.009781 + Math.pow(destAbs[109], 2) * 0.005073 + Math.pow(destAbs[110], 2) * 0.000365);
            temp2[93] = (float) (Math.pow(destAbs[108], 2) * 0.002506 + Math.pow(destAbs[109], 2) * 0.007102 + Math.pow(destAbs[110], 2) * 0.011698 + Math.pow(destAbs[111], 2) * 0.007915 + Math.pow(destAbs[112], 2) * 0.003428);
            temp2[94] = (float) (Math.pow(destAbs[111], 2) * 0.004041 + Math.pow(destAbs[112], 2) * 0.008420 + Math.pow(destAbs[113], 2) * 0.010759 + Math.pow(destAbs[114], 2) * 0.006483 + Math.pow(destAbs[115], 2) * 0.002208);
            temp2[95] = (float) (Math.pow(destAbs[113], 2) * 0.000984 + Math.pow(destAbs[114], 2) * 0.005158 + Math.pow(destAbs[115], 2) * 0.009332 + Math.pow(destAbs[116], 2) * 0.009516 + Math.pow(destAbs[117], 2) * 0.005442 + Math.pow(destAbs[118], 2) * 0.001368);
            temp2[96] = (float) (Math.pow(destAbs[116], 2) * 0.001923 + Math.pow(destAbs[117], 2) * 0.005900 + Math.pow(destAbs[118], 2) * 0.009877 + Math.pow(destAbs[119], 2) * 0.008634 + Math.pow(destAbs[120], 2) * 0.004752 + Math.pow(destAbs[121], 2) * 0.000870);
            temp2[97] = (float) (Math.pow(destAbs[119], 2) * 0.002517 + Math.pow(destAbs[120], 2) * 0.006307 + Math.pow(destAbs[121], 2) * 0.010097 + Math.pow(destAbs[122], 2) * 0.008075 + Math.pow(destAbs[123], 2) * 0.004376 + Math.pow(destAbs[124], 2) * 0.000676);
            temp2[98] = (float) (Math.pow(destAbs[122], 2) * 0.002802 + Math.pow(destAbs[123], 2) * 0.006414 + Math.pow(destAbs[124], 2) * 0.010025 + Math.pow(destAbs[125], 2) * 0.007804 + Math.pow(destAbs[126], 2) * 0.004279 + Math.pow(destAbs[127], 2) * 0.000754);
            temp2[99] = (float) (Math.pow(destAbs[125], 2) * 0.002812 + Math.pow(destAbs[126], 2) * 0.006254 + Math.pow(destAbs[127], 2) * 0.009695 + Math.pow(destAbs[128], 2) * 0.007789 + Math.pow(destAbs[129], 2) * 0.004430 + Math.pow(destAbs[130], 2) * 0.001071);
            temp2[100] = (float) (Math.pow(destAbs[128], 2) * 0.002578 + Math.pow(destAbs[129], 2) * 0.005858 + Math.pow(destAbs[130], 2) * 0.009137 + Math.pow(destAbs[131], 2) * 0.008001 + Math.pow(destAbs[132], 2) * 0.004800 + Math.pow(destAbs[133], 2) * 0.001599);
            temp2[101] = (float) (Math.pow(destAbs[131], 2) * 0.002129 + Math.pow(destAbs[132], 2) * 0.005254 + Math.pow(destAbs[133], 2) * 0.008379 + Math.pow(destAbs[134], 2) * 0.008412 + Math.pow(destAbs[135], 2) * 0.005362 + Math.pow(destAbs[136], 2) * 0.002311);
            temp2[102] = (float) (Math.pow(destAbs[134], 2) * 0.001491 + Math.pow(destAbs[135], 2) * 0.004468 + Math.pow(destAbs[136], 2) * 0.007446 + Math.pow(destAbs[137], 2) * 0.008998 + Math.pow(destAbs[138], 2) * 0.006092 + Math.pow(destAbs[139], 2) * 0.003185 + Math.pow(destAbs[140], 2) * 0.000278);
            temp2[103] = (float) (Math.pow(destAbs[137], 2) * 0.000687 + Math.pow(destAbs[138], 2) * 0.003525 + Math.pow(destAbs[139], 2) * 0.006363 + Math.pow(destAbs[140], 2) * 0.009200 + Math.pow(destAbs[141], 2) * 0.006966 + Math.pow(destAbs[142], 2) * 0.004196 + Math.pow(destAbs[143], 2) * 0.001426);
            temp2[104] = (float) (Math.pow(destAbs[141], 2) * 0.002445 + Math.pow(destAbs[142], 2) * 0.005149 + Math.pow(destAbs[143], 2) * 0.007853 + Math.pow(destAbs[144], 2) * 0.007965 + Math.pow(destAbs[145], 2) * 0.005326 + Math.pow(destAbs[146], 2) * 0.002686 + Math.pow(destAbs[147], 2) * 0.000047);
            temp2[105] = (float) (Math.pow(destAbs[144], 2) * 0.001250 + Math.pow(destAbs[145], 2) * 0.003826 + Math.pow(destAbs[146], 2) * 0.006403 + Math.pow(destAbs[147], 2) * 0.008980 + Math.pow(destAbs[148], 2) * 0.006555 + Math.pow(destAbs[149], 2) * 0.004040 + Math.pow(destAbs[150], 2) * 0.001524);
            temp2[106] = (float) (Math.pow(destAbs[148], 2) * 0.002412 + Math.pow(destAbs[149], 2) * 0.004867 + Math.pow(destAbs[150], 2) * 0.007322 + Math.pow(destAbs[151], 2) * 0.007866 + Math.pow(destAbs[152], 2) * 0.005469 + Math.pow(destAbs[153], 2) * 0.003072 + Math.pow(destAbs[154], 2) * 0.000676);
            temp2[107] = (float) (Math.pow(destAbs[151], 2) * 0.000922 + Math.pow(destAbs[152], 2) * 0.003261 + Math.pow(destAbs[153], 2) * 0.005601 + Math.pow(destAbs[154], 2) * 0.007941 + Math.pow(destAbs[155], 2) * 0.006960 + Math.pow(destAbs[156], 2) * 0.004676 + Math.pow(destAbs[157], 2) * 0.002392 + Math.pow(destAbs[158], 2) * 0.000108);
            temp2[108] = (float) (Math.pow(destAbs[155], 2) * 0.001601 + Math.pow(destAbs[156], 2) * 0.003831 + Math.pow(destAbs[157], 2) * 0.006060 + Math.pow(destAbs[158], 2) * 0.008290 + Math.pow(destAbs[159], 2) * 0.006322 + Math.pow(destAbs[160], 2) * 0.004146 + Math.pow(destAbs[161], 2) * 0.001970);
            temp2[109] = (float) (Math.pow(destAbs[159], 2) * 0.002024 + Math.pow(destAbs[160], 2) * 0.004148 + Math.pow(destAbs[161], 2) * 0.006273 + Math.pow(destAbs[162], 2) * 0.007998 + Math.pow(destAbs[163], 2) * 0.005925 + Math.pow(destAbs[164], 2) * 0.003851 + Math.pow(destAbs[165], 2) * 0.001777);
            temp2[110] = (float) (Math.pow(destAbs[162], 2) * 0.000192 + Math.pow(destAbs[163], 2) * 0.002217 + Math.pow(destAbs[164], 2) * 0.004241 + Math.pow(destAbs[165], 2) * 0.006266 + Math.pow(destAbs[166], 2) * 0.007717 + Math.pow(destAbs[167], 2) * 0.005741 + Math.pow(destAbs[168], 2) * 0.003764 + Math.pow(destAbs[169], 2) * 0.001788);
            // A nine-bin band, from destAbs[166] to destAbs[174]. Changing windowSize or the bin
            // count would require new index ranges and weights throughout this table.
            temp2[111] = (float) (Math.pow(destAbs[166], 2) * 0.000277 + Math.pow(destAbs[167], 2) * 0.002206 + Math.pow(destAbs[168], 2) * 0.004135 + Math.pow(destAbs[169], 2) * 0.006064 + Math.pow(destAbs[170], 2) * 0.007630 + Math.pow(destAbs[171], 2) * 0.005747 + Math.pow(destAbs[172], 2) * 0.003864 + Math.pow(destAbs[173], 2) * 0.001980 + Math.pow(destAbs[174], 2) * 0.000097);
            temp2[112] = (float) (Math.pow(destAbs[170], 2) * 0.000175 + Math.pow(destAbs[171], 2) * 0.002014 + Math.pow(destAbs[172], 2) * 0.003852 + Math.pow(destAbs[173], 2) * 0.005690 + Math.pow(destAbs[174], 2) * 0.007529 + Math.pow(destAbs[175], 2) * 0.005922 + Math.pow(destAbs[176], 2) * 0.004127 + Math.pow(destAbs[177], 2) * 0.002332 + Math.pow(destAbs[178], 2) * 0.000538);
            temp2[113] = (float) (Math.pow(destAbs[175], 2) * 0.001661 + Math.pow(destAbs[176], 2) * 0.003413 + Math.pow(destAbs[177], 2) * 0.005165 + Math.pow(destAbs[178], 2) * 0.006917 + Math.pow(destAbs[179], 2) * 0.006244 + Math.pow(destAbs[180], 2) * 0.004534 + Math.pow(destAbs[181], 2) * 0.002824 + Math.pow(destAbs[182], 2) * 0.001114);
            temp2[114] = (float) (Math.pow(destAbs[179], 2) * 0.001169 + Math.pow(destAbs[180], 2) * 0.002838 + Math.pow(destAbs[181], 2) * 0.004508 + Math.pow(destAbs[182], 2) * 0.006177 + Math.pow(destAbs[183], 2) * 0.006697 + Math.pow(destAbs[184], 2) * 0.005067 + Math.pow(destAbs[185], 2) * 0.003438 + Math.pow(destAbs[186], 2) * 0.001808 + Math.pow(destAbs[187], 2) * 0.000179);
            temp2[115] = (float) (Math.pow(destAbs[183], 2) * 0.000554 + Math.pow(destAbs[184], 2) * 0.002145 + Math.pow(destAbs[185], 2) * 0.003736 + Math.pow(destAbs[186], 2) * 0.005327 + Math.pow(destAbs[187], 2) * 0.006917 + Math.pow(destAbs[188], 2) * 0.005709 + Math.pow(destAbs[189], 2) * 0.004156 + Math.pow(destAbs[190], 2) * 0.002603 + Math.pow(destAbs[191], 2) * 0.001050);
            temp2[116] = (float) (Math.pow(destAbs[188], 2) * 0.001350 + Math.pow(destAbs[189], 2) * 0.002866 + Math.pow(destAbs[190], 2) * 0.004381 + Math.pow(destAbs[191], 2) * 0.005897 + Math.pow(destAbs[192], 2) * 0.006444 + Math.pow(destAbs[193], 2) * 0.004964 + Math.pow(destAbs[194], 2) * 0.003484 + Math.pow(destAbs[195], 2) * 0.002004 + Math.pow(destAbs[196], 2) * 0.000525);
            temp2[117] = (float) (Math.pow(destAbs[192], 2) * 0.000467 + Math.pow(destAbs[193], 2) * 0.001912 + Math.pow(destAbs[194], 2) * 0.003356 + Math.pow(destAbs[195], 2) * 0.004801 + Math.pow(destAbs[196], 2) * 0.006245 + Math.pow(destAbs[197], 2) * 0.005848 + Math.pow(destAbs[198], 2) * 0.004438 + Math.pow(destAbs[199], 2) * 0.003028 + Math.pow(destAbs[200], 2) * 0.001617 + Math.pow(destAbs[201], 2) * 0.000207);
            temp2[118] = (float) (Math.pow(destAbs[197], 2) * 0.000888 + Math.pow(destAbs[198], 2) * 0.002265 + Math.pow(destAbs[199], 2) * 0.003641 + Math.pow(destAbs[200], 2) * 0.005018 + Math.pow(destAbs[201], 2) * 0.006394 + Math.pow(destAbs[202], 2) * 0.005451 + Math.pow(destAbs[203], 2) * 0.004107 + Math.pow(destAbs[204], 2) * 0.002763 + Math.pow(destAbs[205], 2) * 0.001420 + Math.pow(destAbs[206], 2) * 0.000076);
            temp2[119] = (float) (Math.pow(destAbs[202], 2) * 0.001119 + Math.pow(destAbs[203], 2) * 0.002430 + Math.pow(destAbs[204], 2) * 0.003742 + Math.pow(destAbs[205], 2) * 0.005054 + Math.pow(destAbs[206], 2) * 0.006365 + Math.pow(destAbs[207], 2) * 0.005231 + Math.pow(destAbs[208], 2) * 0.003951 + Math.pow(destAbs[209], 2) * 0.002671 + Math.pow(destAbs[210], 2) * 0.001390 + Math.pow(destAbs[211], 2) * 0.000110);
            temp2[120] = (float) (Math.pow(destAbs[207], 2) * 0.001179 + Math.pow(destAbs[208], 2) * 0.002429 + Math.pow(destAbs[209], 2) * 0.003679 + Math.pow(destAbs[210], 2) * 0.004929 + Math.pow(destAbs[211], 2) * 0.006179 + Math.pow(destAbs[212], 2) * 0.005171 + Math.pow(destAbs[213], 2) * 0.003951 + Math.pow(destAbs[214], 2) * 0.002730 + Math.pow(destAbs[215], 2) * 0.001510 + Math.pow(destAbs[216], 2) * 0.000290);
            temp2[121] = (float) (Math.pow(destAbs[212], 2) * 0.001089 + Math.pow(destAbs[213], 2) * 0.002280 + Math.pow(destAbs[214], 2) * 0.003471 + Math.pow(destAbs[215], 2) * 0.004662 + Math.pow(destAbs[216], 2) * 0.005853 + Math.pow(destAbs[217], 2) * 0.005250 + Math.pow(destAbs[218], 2) * 0.004087 + Math.pow(destAbs[219], 2) * 0.002925 + Math.pow(destAbs[220], 2) * 0.001762 + Math.pow(destAbs[221], 2) * 0.000599);
            temp2[122] = (float) (Math.pow(destAbs[217], 2) * 0.000865 + Math.pow(destAbs[218], 2) * 0.002000 + Math.pow(destAbs[219], 2) * 0.003135 + Math.pow(destAbs[220], 2) * 0.004270 + Math.pow(destAbs[221], 2) * 0.005405 + Math.pow(destAbs[222], 2) * 0.005453 + Math.pow(destAbs[223], 2) * 0.004345 + Math.pow(destAbs[224], 2) * 0.003238 + Math.pow(destAbs[225], 2) * 0.002130 + Math.pow(destAbs[226], 2) * 0.001022);
            temp2[123] = (float) (Math.pow(destAbs[222], 2) * 0.000524 + Math.pow(destAbs[223], 2) * 0.001605 + Math.pow(destAbs[224], 2) * 0.002687 + Math.pow(destAbs[225], 2) * 0.003769 + Math.pow(destAbs[226], 2) * 0.004850 + Math.pow(destAbs[227], 2) * 0.005765 + Math.pow(destAbs[228], 2) * 0.004709 + Math.pow(destAbs[229], 2) * 0.003654 + Math.pow(destAbs[230], 2) * 0.002598 + Math.pow(destAbs[231], 2) * 0.001542 + Math.pow(destAbs[232], 2) * 0.000486);
            temp2[124] = (float) (Math.pow(destAbs[227], 2) * 0.000080 + Math.pow(destAbs[228], 2) * 0.001111 + Math.pow(destAbs[229], 2) * 0.002141 + Math.pow(destAbs[230], 2) * 0.003172 + Math.pow(destAbs[231], 2) * 0.004203 + Math.pow(destAbs[232], 2) * 0.005233 + Math.pow(destAbs[233], 2) * 0.005165 + Math.pow(destAbs[234], 2) * 0.004159 + Math.pow(destAbs[235], 2) * 0.003153 + Math.pow(destAbs[236], 2) * 0.002147 + Math.pow(destAbs[237], 2) * 0.001141 + Math.pow(destAbs[238], 2) * 0.000135);
            temp2[125] = (float) (Math.pow(destAbs[233], 2) * 0.000530 + Math.pow(destAbs[234], 2) * 0.001512 + Math.pow(destAbs[235], 2) * 0.002494 + Math.pow(destAbs[236], 2) * 0.003476 + Math.pow(destAbs[237], 2) * 0.004458 + Math.pow(destAbs[238], 2) * 0.005440 + Math.pow(destAbs[239], 2) * 0.004742 + Math.pow(destAbs[240], 2) * 0.003784 + Math.pow(destAbs[241], 2) * 0.002825 + Math.pow(destAbs[242], 2) * 0.001866 + Math.pow(destAbs[243], 2) * 0.000907);
            temp2[126] = (float) (Math.pow(destAbs[239], 2) * 0.000810 + Math.pow(destAbs[240], 2) * 0.001746 + Math.pow(destAbs[241], 2) * 0.002682 + Math.pow(destAbs[242], 2) * 0.003618 + Math.pow(destAbs[243], 2) * 0.004553 + Math.pow(destAbs[244], 2) * 0.005390 + Math.pow(destAbs[245], 2) * 0.004477 + Math.pow(destAbs[246], 2) * 0.003563 + Math.pow(destAbs[247], 2) * 0.002650 + Math.pow(destAbs[248], 2) * 0.001736 + Math.pow(destAbs[249], 2) * 0.000823);
            // The last band ends at destAbs[255], the highest index read. This is why destAbs
            // needs at least 256 entries, which means windowSize must be at least 512.
            temp2[127] = (float) (Math.pow(destAbs[244], 2) * 0.000048 + Math.pow(destAbs[245], 2) * 0.000939 + Math.pow(destAbs[246], 2) * 0.001831 + Math.pow(destAbs[247], 2) * 0.002723 + Math.pow(destAbs[248], 2) * 0.003615 + Math.pow(destAbs[249], 2) * 0.004507 + Math.pow(destAbs[250], 2) * 0.005223 + Math.pow(destAbs[251], 2) * 0.004353 + Math.pow(destAbs[252], 2) * 0.003482 + Math.pow(destAbs[253], 2) * 0.002612 + Math.pow(destAbs[254], 2) * 0.001741 + Math.pow(destAbs[255], 2) * 0.000871);
            // Runs over all FFT_CNT entries, including any above 127 that the band code left at
            // zero.
            for (int i = 0; i < FFT_CNT; i++) {
                // Natural log of each band energy. Exact zeros, including small positive sums that
                // the float cast above rounded down to 0, get a fixed floor value instead of
                // negative infinity. A NaN energy is not equal to 0, so it passes through the log
                // as NaN.
                temp2[i] = temp2[i] != 0 ? (float) Math.log(temp2[i]) : (float) -16.118;
            }
            // The feature is set only when every step above succeeds. On any exception the
            // returned entity lacks it.
            result.setFeature(temp2);

        } catch (Exception e) {
            // Errors are logged rather than thrown, so callers must check the returned entity
            // rather than catch an exception.
            LOGGER.error("process getFeatureStream error,error", e);
        }
        // Always returns a non-null entity, whether or not the feature was filled in.
        return result;
    }

    /**
     * Drops the transform object. After this, getFeatureStream throws on this.fftUtil.ft, catches
     * the error, logs it, and returns an entity with no feature, so call release only after the
     * last frame.
     */
    public void release() {
        if (fftUtil != null) {
            fftUtil = null;
        }
    }
}
