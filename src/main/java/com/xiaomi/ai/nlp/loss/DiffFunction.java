/*
 * Contract for a differentiable function over a fixed-length real vector.
 */
package com.xiaomi.ai.nlp.loss;

public interface DiffFunction {
  int domainDimension();
  double valueAt(double[] x);
  double[] derivativeAt(double[] x);
}
