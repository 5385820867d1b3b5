/*
 * Base for a loss plus penalty. It keeps the wrapped loss, both coefficients, and one gradient
 * buffer of the loss's dimension that subclasses fill and return on each derivativeAt call.
 */
package com.xiaomi.ai.nlp.loss;

public abstract class RegularizedDiffFunction implements DiffFunction {
  DiffFunction loss;
  double l1coef;
  double l2coef;
  double[] dx;

  RegularizedDiffFunction(DiffFunction loss,
                          double l1coef, double l2coef) {
    this.loss = loss;
    this.l1coef = l1coef;
    this.l2coef = l2coef;
    this.dx = new double[loss.domainDimension()];
  }

  public int domainDimension() {
    return loss.domainDimension();
  }

  public abstract double valueAt(double[] x);

  public abstract double[] derivativeAt(double[] x);
}
