/*
 * Holds two parallel double arrays, x and y, as public fields.
 */
package com.xiaomi.ai.helper.audio.fftpack;

public class Complex1D {

	public double[] x;
	public double[] y;
}
