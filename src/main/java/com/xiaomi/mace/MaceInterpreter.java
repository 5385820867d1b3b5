/*
 * Java front end for running a MACE model through native code. Callers fill an Options object with
 * node names, shapes, types, formats and runtime settings, then pass it with the graph and weight
 * file paths to the constructor. After that they feed inputs to runForMultipleInputsOutputs and
 * call close when done. The constructor hands everything to MaceNativeInterpreterWrapper, which
 * owns the native handle, and getStatus reports the result of its init call.
 */
package com.xiaomi.mace;

import android.util.Log;

public final class MaceInterpreter implements AutoCloseable {

  /**
   * Holds the settings read by MaceNativeInterpreterWrapper's constructor. The string fields go to
   * native calls exactly as given, so any that are never set reach them as null.
   */
  public static final class Options {

    int cpuAffinityPolicy;
    String inputNodeDataFormats;
    String inputNodeDataTypes;
    String inputNodeNames;
    String inputNodeShapes;
    /**
     * Defaults to two threads, and setNumThreads stores the same value.
     */
    int numThreads = 2;
    String openclCacheFullPath;
    int openclCacheReusePolicy;
    int gpuPerfHint;
    int gpuPriorityHint;
    String outputNodeDataFormats;
    String outputNodeDataTypes;
    String outputNodeNames;
    String outputNodeShapes;
    /**
     * The wrapper passes this to setMaceConfig. It also sets up the GPU context from storagePath
     * and the OpenCL cache fields only when this value is 2.
     */
    int runtimeType;
    String storagePath;

    public Options() {
      runtimeType = 0;
    }

    /**
     * Like the other no-argument setters, this stores one fixed value and cannot select another.
     */
    public final Options setCPUAffinityPolicy() {
      this.cpuAffinityPolicy = 1;
      return this;
    }

    public final Options setGPUPerfHint() {
      this.gpuPerfHint = 3;
      return this;
    }

    public final Options setGPUPriorityHint() {
      this.gpuPriorityHint = 3;
      return this;
    }

    /**
     * Stored as storagePath, which reaches native code only when runtimeType is 2.
     */
    public final Options setGPUStoragePath(String storagePath) {
      this.storagePath = storagePath;
      return this;
    }

    public final Options setInputNodeDataFormats(String inputNodeDataFormats) {
      this.inputNodeDataFormats = inputNodeDataFormats;
      return this;
    }

    public final Options setInputNodeDataTypes(String inputNodeDataTypes) {
      this.inputNodeDataTypes = inputNodeDataTypes;
      return this;
    }

    public final Options setInputNodeNames(String inputNodeNames) {
      this.inputNodeNames = inputNodeNames;
      return this;
    }

    public final Options setInputNodeShapes(String inputNodeShapes) {
      this.inputNodeShapes = inputNodeShapes;
      return this;
    }

    public final Options setNumThreads() {
      this.numThreads = 2;
      return this;
    }

    public final Options setOpenclCacheFullPath(String openclCacheFullPath) {
      this.openclCacheFullPath = openclCacheFullPath;
      return this;
    }

    public final Options setOpenclCacheReusePolicy() {
      this.openclCacheReusePolicy = 1;
      return this;
    }

    public final Options setOutputNodeDataFormats(String outputNodeDataFormats) {
      this.outputNodeDataFormats = outputNodeDataFormats;
      return this;
    }

    public final Options setOutputNodeDataTypes(String outputNodeDataTypes) {
      this.outputNodeDataTypes = outputNodeDataTypes;
      return this;
    }

    public final Options setOutputNodeNames(String outputNodeNames) {
      this.outputNodeNames = outputNodeNames;
      return this;
    }

    public final Options setOutputNodeShapes(String outputNodeShapes) {
      this.outputNodeShapes = outputNodeShapes;
      return this;
    }

    public final Options setRuntimeType() {
      // Replaces the constructor's default of 0 with 6.
      this.runtimeType = 6;
      return this;
    }
  }

  /**
   * Set to null by close, which is how runForMultipleInputsOutputs detects a closed interpreter.
   */
  MaceNativeInterpreterWrapper wrapper;

  public MaceInterpreter(String graphFile, String weightFile, Options options) {
    Log.i("MACE_engine", "new MaceInterpreter");
    Log.i("MACE_engine", "graph_file:" + graphFile + ", weigh_file:" + weightFile);
    wrapper = new MaceNativeInterpreterWrapper(graphFile, weightFile, options);
  }

  @Override
  public final void close() {
    // The null check means a second close does nothing instead of deleting the native handle
    // twice.
    if (this.wrapper != null) {
      this.wrapper.close();
      this.wrapper = null;
    }
  }

  public final int getStatus() {
    return this.wrapper.getStatus();
  }

  public final float[][] runForMultipleInputsOutputs(Object[] inputs) {
    // Calls after close fail here with IllegalStateException rather than reaching native code.
    if (this.wrapper == null) {
      throw new IllegalStateException("Internal error: The Interpreter has already been closed.");
    }
    return this.wrapper.runForMultipleInputsOutputs(inputs);
  }
}
