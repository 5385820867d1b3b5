/*
 * Computes a multiclass model's summed negative log-likelihood over a sample set, together with
 * its gradient; weight index is feature id times label count plus label. derivativeAt splits the
 * samples into contiguous slices and runs one task per slice on a thread pool. Each task
 * accumulates into its own gradient array, and the results are then summed in task order. Value
 * and gradient are cached for the last evaluated point, so valueAt after derivativeAt at the same
 * x does no work. The returned gradient is an internal buffer that the next evaluation overwrites.
 */
package com.xiaomi.ai.nlp.loss;

import com.xiaomi.ai.nlp.data.Feature;
import com.xiaomi.ai.nlp.data.Sample;
import com.xiaomi.ai.nlp.data.Samples;
import com.xiaomi.ai.nlp.utils.LogUtil;
import com.xiaomi.ai.nlp.utils.MLMath;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;

public class LogConditionalLossFunction implements DiffFunction {
  private int[] labels;
  private int labelNum;
  private int featureNum;
  private Samples samples;

  private ExecutorService exec;
  private final ExecutorService ownExec;
  private int threadNum;

  private double value;
  private double[] lastx;
  private double[] dx;

  public LogConditionalLossFunction(Samples s, int threadNum) {
    if (threadNum < 1) {
      throw new IllegalArgumentException("invalid thread num: " + threadNum);
    }

    this.labelNum = s.getLabelIndex().size();
    this.featureNum = s.getFeatureIndex().size();
    this.samples = s;
    this.labels = new int[labelNum];

    int i = 0;
    // labels holds the label index's values in its iteration order; they are the label positions
    // used in every weight row.
    for (int y : s.getLabelIndex().getKeyToIndex().values()) {
      labels[i] = y;
      i += 1;
    }

    this.lastx = new double[featureNum * labelNum];
    // no point has been evaluated yet, so the cache must not match any input
    Arrays.fill(this.lastx, Double.NaN);
    this.dx = new double[featureNum * labelNum];
    this.threadNum = threadNum;
    // Daemon threads let the JVM exit without this pool being shut down.
    this.ownExec = Executors.newFixedThreadPool(threadNum, new ThreadFactory() {
      private final ThreadFactory base = Executors.defaultThreadFactory();

      public Thread newThread(Runnable r) {
        Thread t = base.newThread(r);
        t.setDaemon(true);
        return t;
      }
    });
    this.exec = ownExec;
  }

  /**
   * Adds one sample's gradient into dx: minus each feature value at the true label, plus p[k]
   * times that value for every label k. Returns -log p[y] as the sample's loss.
   */
  private double updateDerivative(double[] x, double[] dx, Sample s) {
    double[] p = MLMath.softmax(x, s.features().features(), labels);
    int y = s.label();
    for (Feature f : s.features().features()) {
      dx[f.fid() * labelNum + y] -= f.fval();
    }

    for (int k : labels) {
      for (Feature f : s.features().features()) {
        int indx = f.fid() * labelNum + k;
        dx[indx] += p[k] * f.fval();
      }
    }

    return -Math.log(p[y]);
  }

  public double[] derivativeAt(double[] x) {
    if (x == null) {
      throw new IllegalArgumentException("x is null");
    }

    if (x.length != domainDimension()) {
      throw new IllegalArgumentException("x dimension invalid");
    }

    // A match means dx and value already hold the results for this x.
    if (Arrays.equals(lastx, x)) {
      return dx;
    }

    value = 0.0;
    Arrays.fill(dx, 0.0);

    int sampleCount = samples.getSamples().size();
    // Example: 10 samples and 3 threads give step 3 and slices [0,3), [3,6), [6,9), [9,10), so
    // four tasks. 2 samples and 4 threads give step 1. With no samples no task runs, and value and
    // the gradient stay zero.
    int step = sampleCount < threadNum ? 1 : sampleCount / threadNum;
    List<SliceTask> tasks = new ArrayList<SliceTask>();
    for (int i = 0; i < sampleCount; i += step) {
      int to = (i + step) > sampleCount ? sampleCount : i + step;
      List<Sample> sublist = samples.getSamples().subList(i, to);
      tasks.add(new SliceTask(x, sublist));
    }

    try {
      // invokeAll blocks until every task finishes; tasks only read x and write their own dx, so
      // the summing below needs no locking.
      List<Future<SliceResult>> results = exec.invokeAll(tasks);

      for (Future<SliceResult> r : results) {
        SliceResult sr = r.get();
        MLMath.plusTo(this.dx, 1, sr.dx, 1, this.dx);
        value += sr.value;
      }
    } catch (ExecutionException e) {
      throw new RuntimeException("derivative compute error: " + LogUtil.getError(e));
    } catch (InterruptedException e) {
      throw new RuntimeException("derivative compute error: " + LogUtil.getError(e));
    }

    // x is copied rather than kept as a reference, so a caller changing x later cannot produce a
    // false cache hit.
    System.arraycopy(x, 0, lastx, 0, x.length);
    return dx;
  }

  public double valueAt(double[] x) {
    if (Arrays.equals(lastx, x)) {
      return value;
    }

    derivativeAt(x);
    return value;
  }

  public int domainDimension() {
    return featureNum * labelNum;
  }

  /**
   * Switching away shuts down the pool built in the constructor unless exec is that same pool;
   * this class never shuts down a supplied executor.
   */
  public void setExecutorService(ExecutorService exec) {
    if (exec != ownExec) {
      ownExec.shutdown();
    }
    this.exec = exec;
  }

  final class SliceResult {
    final double value;
    final double[] dx;

    SliceResult(double v, double[] d) {
      value = v;
      dx = d;
    }
  }

  /**
   * Each task allocates a full-size gradient array, so memory grows with the task count times the
   * domain dimension.
   */
  final class SliceTask implements Callable<SliceResult> {
    final double[] dx;
    final double[] x;
    final List<Sample> ss;

    SliceTask(double[] x, List<Sample> s) {
      this.x = x;
      ss = s;
      this.dx = new double[x.length];
    }

    public SliceResult call() {
      double value = 0.0;
      for (Sample s : ss) {
        value += updateDerivative(x, dx, s);
      }

      return new SliceResult(value, dx);
    }
  }
}
