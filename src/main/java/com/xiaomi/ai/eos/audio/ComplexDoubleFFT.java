package com.xiaomi.ai.eos.audio;

/**
 * The eos copy of the FFT: the same transform as the helper's fftpack one.
 */
public class ComplexDoubleFFT extends com.xiaomi.ai.helper.audio.fftpack.ComplexDoubleFFT {
    public ComplexDoubleFFT(int n) {
        super(n);
    }
}
