/*
 * Static helpers on dense double vectors: argmax, dot product, L1 norm, a numerically stable
 * log-sum-exp, and weighted element-wise combination or scaling written into a caller-supplied
 * result array.
 */
package com.xiaomi.ai.nlp.ml.base;

public class MLMath {
    public static int argmax(double[] x) {
        if (x == null || x.length == 0) {
            throw new IllegalArgumentException("Vector x is null or empty");
        }
        int argmax = 0;
        for (int i = 1; i < x.length; i++) {
            // Strict comparison keeps the first index on ties, so {2, 5, 5} gives 1.
            if (x[argmax] < x[i]) {
                argmax = i;
            }
        }
        return argmax;
    }

    public static double dotProd(double[] x, double[] y) {
        if (x == null || y == null) {
            throw new IllegalArgumentException("dotProd has null input vector");
        } else if (x.length != y.length) {
            throw new IllegalArgumentException("dotProd's input vector size isn't equal");
        } else {
            double result = 0.0d;
            for (int i = 0; i < x.length; i++) {
                result += x[i] * y[i];
            }
            return result;
        }
    }

    public static double l1norm(double[] v) {
        if (v != null) {
            double norm = 0.0d;
            for (int i = 0; i < v.length; i++) {
                norm += Math.abs(v[i]);
            }
            return norm;
        }
        throw new IllegalArgumentException("vector v is null");
    }

    /**
     * Subtracting the maximum before exponentiating keeps Math.exp from overflowing; an empty
     * array fails at x[0] with ArrayIndexOutOfBoundsException.
     */
    public static double logSumExp(double[] x) {
        double maxV = x[0];
        int maxIdx = 0;
        for (int i = 1; i < x.length; i++) {
            if (maxV < x[i]) {
                maxV = x[i];
                maxIdx = i;
            }
        }
        // terms more than 30 below the maximum are ignored
        double threshold = maxV - 30.0d;
        double sum = 0.0d;
        boolean hasOthers = false;
        for (int i = 0; i < x.length; i++) {
            // The maximum itself is skipped here because it contributes exactly exp(0) = 1, which
            // is added back below; a second element equal to the maximum is still counted.
            if (i != maxIdx && x[i] > threshold) {
                sum += Math.exp(x[i] - maxV);
                hasOthers = true;
            }
        }
        if (hasOthers) {
            // Computes maxV + log(1 + sum); for {0, 0} the sum is 1 and the result is log 2.
            return Math.log(1.0d + sum) + maxV;
        }
        // Reached for a single element, or when every other element is at or below the threshold,
        // returning the maximum exactly.
        return maxV;
    }

    public static void plusTo(double[] x, double weightX, double[] y, double weightY, double[] r) {
        if (x == null || y == null || r == null) {
            throw new IllegalArgumentException("plusTo has null input vector");
        } else if (x.length != y.length || x.length != r.length) {
            throw new IllegalArgumentException("plusTo's input vector size isn't equal");
        } else {
            // Each r[i] reads only x[i] and y[i], so r may be the same array as x or y.
            for (int i = 0; i < x.length; i++) {
                r[i] = (x[i] * weightX) + (y[i] * weightY);
            }
        }
    }

    public static void transformTo(double[] x, double weight, double[] r) {
        if (x == null || r == null) {
            throw new IllegalArgumentException("transformTo has null input vector");
        } else if (x.length != r.length) {
            throw new IllegalArgumentException("transformTo's input vector size isn't equal");
        } else {
            for (int i = 0; i < x.length; i++) {
                r[i] = x[i] * weight;
            }
        }
    }
}
