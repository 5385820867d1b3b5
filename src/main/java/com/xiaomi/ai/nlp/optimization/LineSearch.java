/*
 * Backtracking line search along direction p: from step 1 it tries currX plus step times p,
 * shrinking the step by rho until the value is at most currValue + step * c * (derivativeAt(currX)
 * · p), for at most ten tries. With isOWLQN set, each trial point is first projected onto an
 * orthant.
 */
package com.xiaomi.ai.nlp.optimization;

import com.xiaomi.ai.nlp.loss.DiffFunction;
import com.xiaomi.ai.nlp.utils.MLMath;

import java.util.Arrays;

public class LineSearch {
    private final double c;
    private double[] nextX;
    private final double rho;

    public LineSearch(int numFeatures) {
        this(numFeatures, 0.1d, 0.01d);
    }

    public LineSearch(int numFeatures, double rho, double c) {
        this.rho = rho;
        this.c = c;
        this.nextX = new double[numFeatures];
    }

    private void constrainNextX(double[] currX, double[] currNegGrad, double[] nextX) {
        for (int i = 0; i < nextX.length; i++) {
            // The allowed sign is that of currX[i], or for a zero coordinate that of
            // -currNegGrad[i]; a coordinate with a different sign is set to 0, e.g. currX[i] = 0.5
            // and nextX[i] = -0.2 gives 0.
            double temp = (currX[i] > 0.0d || currX[i] < 0.0d) ? Math.signum(currX[i]) : Math.signum(-currNegGrad[i]);
            if (Math.signum(nextX[i]) != temp) {
                nextX[i] = 0.0d;
            }
        }
    }

    public double[] nextX(double[] currX, double[] p, DiffFunction differentiableFunction, boolean isOWLQN) {
        Arrays.fill(this.nextX, 0.0d);
        double currValue = differentiableFunction.valueAt(currX);
        double[] currNegGrad = differentiableFunction.derivativeAt(currX);
        double directionDeriv = MLMath.dotProd(currNegGrad, p);
        double stepSize = 1.0d;
        double en = this.c * directionDeriv;
        // With the default rho 0.1 the steps tried are 1, 0.1, ..., 1e-9; if none passes, the last
        // trial point is returned.
        for (int i = 0; i < 10; i++) {
            MLMath.plusTo(currX, 1.0d, p, stepSize, this.nextX);
            if (isOWLQN) {
                constrainNextX(currX, currNegGrad, this.nextX);
            }
            if (Double.compare(differentiableFunction.valueAt(this.nextX), (stepSize * en) + currValue) <= 0) {
                break;
            }
            stepSize *= this.rho;
        }
        // The returned array is this object's buffer, overwritten by the next call.
        return this.nextX;
    }

    double getC() {
        return this.c;
    }

    double getRho() {
        return this.rho;
    }
}
