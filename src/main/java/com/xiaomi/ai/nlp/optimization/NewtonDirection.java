/*
 * Computes an L-BFGS direction from a history of at most M pairs (s, y), newest at index 0. Each
 * updateSYRho call shifts the history back one slot, dropping the oldest pair, and recomputes
 * rho[0] = 1/(y·s) and the scale gamma = (y·s)/(y·y). computeDirection applies the two-loop
 * recursion to its input: a pass from newest to oldest computing alpha, scaling by gamma, then a
 * pass from oldest to newest adding corrections along s.
 */
package com.xiaomi.ai.nlp.optimization;

import com.xiaomi.ai.nlp.utils.MLMath;

public class NewtonDirection {
    private double[] alpha;
    private double beta;
    private final int DIMENSION;
    private final int M;
    private double gamma;
    private double[] q;
    private double[] rho;
    private double[][] s;
    /**
     * Number of valid history pairs, from 0 up to M.
     */
    private int size;
    private double[][] y;

    public NewtonDirection(int m, int dimension) {
        this.M = m;
        this.s = new double[m][];
        this.y = new double[this.M][];
        this.rho = new double[this.M];
        this.alpha = new double[this.M];
        this.DIMENSION = dimension;
        for (int i = 0; i < this.M; i++) {
            this.s[i] = new double[this.DIMENSION];
            this.y[i] = new double[this.DIMENSION];
        }
        this.q = new double[this.DIMENSION];
        this.beta = 0.0d;
        this.gamma = 1.0d;
        this.size = 0;
    }

    public double[] computeDirection(double[] currNegGrad) {
        if (currNegGrad == null) {
            throw new IllegalArgumentException("function's negative gradient is null");
        } else if (currNegGrad.length != this.DIMENSION) {
            throw new IllegalArgumentException("function's negative gradient dimension isn't valid");
        } else {
            System.arraycopy(currNegGrad, 0, this.q, 0, this.DIMENSION);
            // Before the first update size is 0, so both loops are skipped and gamma is 1, leaving
            // the result a copy of the input.
            for (int i = 0; i < this.size; i++) {
                this.alpha[i] = this.rho[i] * MLMath.dotProd(this.s[i], this.q);
                // Combines q with y[i] weighted by -alpha[i], writing back into q.
                MLMath.plusTo(this.q, 1.0d, this.y[i], -this.alpha[i], this.q);
            }
            MLMath.transformTo(this.q, this.gamma, this.q);
            // Runs in reverse, oldest pair first, reusing the alpha values stored by the first
            // loop.
            for (int i = this.size - 1; i >= 0; i--) {
                this.beta = this.rho[i] * MLMath.dotProd(this.y[i], this.q);
                double[] q = this.q;
                MLMath.plusTo(q, 1.0d, this.s[i], this.alpha[i] - this.beta, q);
            }
            // The result is the internal q buffer, overwritten by the next call.
            return this.q;
        }
    }

    public void updateSYRho(double[] sk1, double[] yk1) {
        if (sk1 == null || yk1 == null) {
            throw new IllegalArgumentException("input params sk1 or yk1 is null");
        } else if (sk1.length != this.DIMENSION || yk1.length != this.DIMENSION) {
            throw new IllegalArgumentException("input params sk1 or yk1 dimension is invalid");
        } else {
            // shift the history by one slot, newest entry goes to index 0
            for (int i = this.M - 2; i >= 0; i--) {
                double[][] sHistory = this.s;
                System.arraycopy(sHistory[i], 0, sHistory[i + 1], 0, this.DIMENSION);
            }
            for (int i = this.M - 2; i >= 0; i--) {
                double[][] yHistory = this.y;
                System.arraycopy(yHistory[i], 0, yHistory[i + 1], 0, this.DIMENSION);
            }
            double[] rhoHistory = this.rho;
            // System.arraycopy copies as if through a temporary array, so this overlapping shift
            // moves each rho one slot later without overwriting.
            System.arraycopy(rhoHistory, 0, rhoHistory, 1, this.M - 1);
            System.arraycopy(sk1, 0, this.s[0], 0, this.DIMENSION);
            System.arraycopy(yk1, 0, this.y[0], 0, this.DIMENSION);
            // When y·s is 0, this double division gives an infinite rho[0].
            this.rho[0] = 1.0d / MLMath.dotProd(this.y[0], this.s[0]);
            this.gamma = MLMath.dotProd(this.y[0], this.s[0]) / MLMath.dotProd(this.y[0], this.y[0]);
            this.size = Math.min(this.size + 1, this.M);
        }
    }

    int getDimension() {
        return this.DIMENSION;
    }

    double getGamma() {
        return this.gamma;
    }

    double[] getRho() {
        return this.rho;
    }

    double[][] getS() {
        return this.s;
    }

    int getSize() {
        return this.size;
    }

    double[][] getY() {
        return this.y;
    }
}
