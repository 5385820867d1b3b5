/*
 * Static vector helpers for a linear model: argmax, dot product, L1 norm, a log-sum-exp that
 * avoids overflow, scaled sums, and a softmax over label scores built from sparse features.
 * softmax uses logSumExp to normalise.
 */
package com.xiaomi.ai.nlp.utils;

import com.xiaomi.ai.nlp.data.Feature;

import java.util.List;

public class MLMath {

  public MLMath() {
  }

  public static int argmax(final double[] x) {
    if (x != null && x.length != 0) {
      int max = 0;

      for (int i = 1; i < x.length; ++i) {
        // The strict comparison keeps the first index on ties.
        if (x[max] < x[i]) {
          max = i;
        }
      }

      return max;
    } else {
      throw new IllegalArgumentException("Vector x is null or empty");
    }
  }

  public static double dotProd(final double[] x, final double[] y) {
    if (x != null && y != null) {
      double sumval = 0.0D;
      if (x.length != y.length) {
        throw new IllegalArgumentException("dotProd's input vector size isn't equal");
      } else {
        for (int i = 0; i < x.length; ++i) {
          sumval += x[i] * y[i];
        }

        return sumval;
      }
    } else {
      throw new IllegalArgumentException("dotProd has null input vector");
    }
  }

  public static double l1norm(final double[] x) {
    if (x == null) {
      throw new IllegalArgumentException("vector v is null");
    } else {
      double res = 0.0D;

      for (int i = 0; i < x.length; ++i) {
        res += Math.abs(x[i]);
      }

      return res;
    }
  }

  public static double logSumExp(final double[] x) {
    // The input must be non-empty; an empty array throws on this read.
    double max = x[0];
    int idx = 0;

    int i;
    for (i = 1; i < x.length; ++i) {
      if (max < x[i]) {
        max = x[i];
        idx = i;
      }
    }

    // Terms more than 30 below the maximum are skipped, because exp(-30) is about 9.4e-14 and adds
    // almost nothing.
    final double THRESHOLD = -30.0D;
    double thr = max + THRESHOLD;
    double sumVal = 0.0D;
    boolean flag = false;

    for (i = 0; i < x.length; ++i) {
      if (i != idx && x[i] > thr) {
        flag = true;
        sumVal += Math.exp(x[i] - max);
      }
    }

    if (flag) {
      // The maximum term contributes exp(0) = 1, hence the +1. For x = {0, ln 3}: max = ln 3,
      // sumVal = 1/3, and the result is ln 3 + ln(4/3) = ln 4 = ln(e^0 + e^ln3).
      return max + Math.log(sumVal + 1.0D);
    } else {
      return max;
    }
  }

  public static void plusTo(final double[] x, final double ratio1, final double[] y,
                            final double ratio2, double[] out) {
    if (x != null && y != null && out != null) {
      if (x.length == y.length && x.length == out.length) {
        for (int i = 0; i < x.length; ++i) {
          // Each index is read before it is written, so out may be the same array as x or y.
          out[i] = ratio1 * x[i] + ratio2 * y[i];
        }

      } else {
        throw new IllegalArgumentException("plusTo's input vector size isn't equal");
      }
    } else {
      throw new IllegalArgumentException("plusTo has null input vector");
    }
  }

  public static double[] softmax(double[] pa, List<Feature> features, int[] labels) {
    double[] expectLocal = new double[labels.length];

    for (int eid : labels) {
      for (Feature feature : features) {
        // Weights are laid out feature-major, at fid * numLabels + labelId. With 3 labels, feature
        // 2 and label 1 use pa[7]. Label ids are used directly as indices, so they must lie in
        // 0..labels.length-1.
        expectLocal[eid] += pa[feature.fid() * labels.length + eid] * feature.fval();
      }
    }

    double logz = MLMath.logSumExp(expectLocal);
    for (int i = 0; i < expectLocal.length; ++i) {
      // Subtracting logZ before exp makes the results sum to 1 without overflowing.
      expectLocal[i] = Math.exp(expectLocal[i] - logz);
    }

    return expectLocal;
  }

  public static void transformTo(final double[] x, final double ratio, double[] y) {
    if (x != null && y != null) {
      if (x.length != y.length) {
        throw new IllegalArgumentException("transformTo's input vector size isn't equal");
      } else {
        for (int i = 0; i < x.length; ++i) {
          y[i] = ratio * x[i];
        }

      }
    } else {
      throw new IllegalArgumentException("transformTo has null input vector");
    }
  }
}
