/*
 * Fixes the length n at construction. ft first reorders the samples into bit-reversed index order,
 * then runs log2(n) butterfly passes whose block length doubles from 2 up to n. The result
 * overwrites the input, is not scaled, and needs an array of at least 2n values.
 */
package com.xiaomi.ai.helper.audio.fftpack;

/**
 * Forward complex FFT of length n (a power of two), in place on interleaved data: x[2k] is the
 * real and x[2k+1] the imaginary part of sample k. Radix-2, decimation in time.
 */
public class ComplexDoubleFFT {
    private final int n;

    public ComplexDoubleFFT(int n) {
        // n & (n - 1) clears the lowest set bit, so it is 0 only for powers of two. For example, 8
        // & 7 is 0 and 6 & 5 is 4, so 6 is rejected. n = 1 is accepted, and ft then changes
        // nothing.
        if (n <= 0 || (n & (n - 1)) != 0) {
            throw new IllegalArgumentException("FFT length must be a power of two: " + n);
        }
        this.n = n;
    }

    public void ft(double[] x) {
        // j is kept as the bit reversal of i by adding 1 from the top bit down. For n = 8: i = 1
        // gives j = 4, i = 2 gives j = 2, and i = 3 gives j = 6.
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) {
                j ^= bit;
            }
            j ^= bit;
            // Swapping only when i < j exchanges each pair once; a second swap would undo it.
            if (i < j) {
                double re = x[2 * i];
                double im = x[2 * i + 1];
                x[2 * i] = x[2 * j];
                x[2 * i + 1] = x[2 * j + 1];
                x[2 * j] = re;
                x[2 * j + 1] = im;
            }
        }
        for (int len = 2; len <= n; len <<= 1) {
            // The negative angle gives the forward transform's twiddle factors exp(-2πik/len).
            double angle = -2 * Math.PI / len;
            for (int start = 0; start < n; start += len) {
                for (int k = 0; k < len / 2; k++) {
                    double wr = Math.cos(angle * k);
                    double wi = Math.sin(angle * k);
                    int a = 2 * (start + k);
                    int b = 2 * (start + k + len / 2);
                    // t = x[b]·w is a complex product. b is written from the old value of a before
                    // a is updated to a + t.
                    double tr = x[b] * wr - x[b + 1] * wi;
                    double ti = x[b] * wi + x[b + 1] * wr;
                    x[b] = x[a] - tr;
                    x[b + 1] = x[a + 1] - ti;
                    x[a] += tr;
                    x[a + 1] += ti;
                }
            }
        }
    }
}
