/*
 * Adds an L2 penalty of l2coef·x·x to a wrapped loss, and adds 2·l2coef·x to the loss gradient
 * inside the shared dx buffer, which the next call overwrites.
 */
package com.xiaomi.ai.nlp.loss;

import com.xiaomi.ai.nlp.utils.MLMath;

public class L2RegDiffFunction extends RegularizedDiffFunction {
  public L2RegDiffFunction(DiffFunction loss, double l2coef) {
    super(loss, 0.0, l2coef);
  }

  public double[] derivativeAt(double[] x) {
    double[] lossGrad = loss.derivativeAt(x);

    System.arraycopy(lossGrad, 0, dx, 0, lossGrad.length);

    //2*l2coef*x+dx
    MLMath.plusTo(dx, 1, x, 2 * l2coef, dx);

    return dx;
  }

  public double valueAt(double[] x) {
    double obj = loss.valueAt(x);
    return obj + l2coef * MLMath.dotProd(x, x);
  }
}
