/*
 * Wraps a loss with an L1 penalty of l1coef times MLMath.l1norm(x). derivativeAt returns a
 * per-coordinate pseudo-gradient that uses a one-sided slope where a weight is exactly zero. The
 * result is written into the dx buffer inherited from RegularizedDiffFunction, so each call
 * overwrites the array the previous call returned.
 */
package com.xiaomi.ai.nlp.loss;

import com.xiaomi.ai.nlp.utils.MLMath;

public class L1RegOwlDiffFunction extends RegularizedDiffFunction {
  public L1RegOwlDiffFunction(DiffFunction loss, double l1coef) {
    super(loss, l1coef, 0.0);
  }

  /**
   * Gives the loss gradient alone, without the L1 term.
   */
  public double[] lossDerivativeAt(double[] x) {
    return loss.derivativeAt(x);
  }

  public double valueAt(double[] x) {
    double obj = loss.valueAt(x);
    return obj + l1coef * MLMath.l1norm(x);
  }

  public double[] derivativeAt(double[] w) {
    double[] lossGrad = loss.derivativeAt(w);

    System.arraycopy(lossGrad, 0, dx, 0, lossGrad.length);

    for (int i = 0; i < w.length; ++i) {
      double g, gr, gl;
      double sign = Math.signum(w[i]);
      if (sign > 0 || sign < 0) {
        g = lossGrad[i] + sign * l1coef;
        gr = g;
        gl = g;
      } else {
        // at zero, use the right and left one-sided derivatives
        gr = lossGrad[i] - l1coef;
        gl = lossGrad[i] + l1coef;
      }

      // Example at w[i]=0 with l1coef=0.5: lossGrad 0.7 gives gr=0.2, so dx is 0.2; lossGrad 0.3
      // gives gr=-0.2 and gl=0.8, so dx is 0. For nonzero w[i], gr equals gl, and this chain
      // yields g.
      if (gr > 0) {
        dx[i] = gr;
      } else if (gl < 0) {
        dx[i] = gl;
      } else {
        dx[i] = 0;
      }
    }

    return dx;
  }

}
