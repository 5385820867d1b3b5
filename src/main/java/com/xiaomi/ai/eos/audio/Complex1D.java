/*
 * Holds a complex sequence as two parallel public double arrays, x and y, that callers fill
 * directly.
 */
package com.xiaomi.ai.eos.audio;

public class Complex1D {
    public double[] x;
    public double[] y;
}
