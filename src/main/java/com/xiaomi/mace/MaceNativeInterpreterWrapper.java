/*
 * Owns one native MACE interpreter handle and drives it through JNI. The constructor creates the
 * handle, applies the GPU context when requested, then the runtime config and the input and output
 * node settings. It finishes by calling init with the graph and weight files and keeps the
 * returned status. runForMultipleInputsOutputs passes the inputs to the native run and logs the
 * elapsed time under a model name taken from the graph path, and close deletes the handle and
 * resets it to 0.
 */
package com.xiaomi.mace;

import android.util.Log;

final class MaceNativeInterpreterWrapper implements AutoCloseable {

  /**
   * Stays empty unless the graph path has a slash and a dot after the last slash. It is used only
   * in the timing log.
   */
  private String modelName = "";

  private int backendStatus;

  /**
   * Handle from createInterpreter that is passed to every native call, and set to 0 by close.
   */
  private long interpreterHandle;

  private static native void delete(long handle);

  private static native float[][] run(long handle, Object[] inputs);

  private static native long createInterpreter();

  private static native int init(long handle, String graphFile, String weightFile);

  private static native void setIONodeDataFormats(long handle, int type, String format);

  private static native void setIONodeDataTypes(long handle, int type, String dataType);

  private static native void setIONodeNames(long handle, int type, String ioNames);

  private static native void setIONodeShapes(long handle, int type, String shapes);

  private static native int setMaceConfig(long handle, int runtimeType,
      int numThreads, int cpuAffinityPolicy, int gpuPerfHint, int gpuPriorityHint);

  private static native void setGPUContext(long handle, String storagePath, String openclCacheFullPath,
      int openclCacheReusePolicy);

  MaceNativeInterpreterWrapper(final String graphFile, final String weightFile,
      final MaceInterpreter.Options options) {
    Log.i("MACE_engine", "new MaceNativeInterpreterWrapper");

    interpreterHandle = createInterpreter();

    // model name is the graph file name without directory and extension
    if ((graphFile.contains("/")) && (graphFile.contains("."))) {
      // For "/data/model/net.pb", the last dot is at index 15 and the last slash at 11, giving
      // "net". For "/a.b/model", the dot comes before the slash, so the name stays empty.
      int dotIndex = graphFile.lastIndexOf(".");
      int slashIndex = graphFile.lastIndexOf("/");
      if (dotIndex > slashIndex) {
        modelName = graphFile.substring(slashIndex + 1, dotIndex);
      }
    }

    Log.i("MACE_engine", "interpreterHandle: " + this.interpreterHandle);
    Log.i("MACE_engine", "runtimeType: " + options.runtimeType + " numThreads: "
        + options.numThreads);

    // The GPU context is set before setMaceConfig, and only for runtime type 2.
    if (options.runtimeType == 2) {
      setGPUContext(this.interpreterHandle, options.storagePath,
          options.openclCacheFullPath, options.openclCacheReusePolicy);
    }
    Log.i("MACE_engine", "MaceNativeInterpreterWrapper: mace config");
    // The return value of setMaceConfig is not checked. Only init's result is kept as the status.
    setMaceConfig(
        this.interpreterHandle,
        options.runtimeType,
        options.numThreads,
        options.cpuAffinityPolicy,
        options.gpuPerfHint,
        options.gpuPriorityHint);

    // type 1 configures the input nodes, 0 the output nodes
    setIONodeNames(this.interpreterHandle, 1, options.inputNodeNames);

    setIONodeNames(this.interpreterHandle, 0, options.outputNodeNames);

    setIONodeShapes(this.interpreterHandle, 1, options.inputNodeShapes);

    setIONodeShapes(this.interpreterHandle, 0, options.outputNodeShapes);

    setIONodeDataTypes(this.interpreterHandle, 1,
        options.inputNodeDataTypes);

    setIONodeDataTypes(this.interpreterHandle, 0,
        options.outputNodeDataTypes);

    setIONodeDataFormats(this.interpreterHandle, 1,
        options.inputNodeDataFormats);

    setIONodeDataFormats(this.interpreterHandle, 0,
        options.outputNodeDataFormats);

    // init runs after all configuration calls. Its result is stored for getStatus instead of being
    // thrown, so callers must check the status themselves.
    this.backendStatus = init(interpreterHandle, graphFile, weightFile);
    Log.i("MACE_backendStatus", this.backendStatus + "");
  }

  @Override
  public final void close() {
    // The handle is reset to 0 after delete, so no freed handle value stays in this wrapper.
    delete(interpreterHandle);
    interpreterHandle = 0;
  }

  final int getStatus() {
    return this.backendStatus;
  }

  final float[][] runForMultipleInputsOutputs(Object[] inputs) {
    Log.i("MACE_engine", "MaceNativeInterpreterWrapper: mace run");
    long start = System.nanoTime();
    float[][] run_result = run(interpreterHandle, inputs);
    long end = System.nanoTime();
    // Nanoseconds divided by 1e6 give milliseconds, so 2,500,000 ns logs as 2.5.
    double duration = (double) (end - start) / 1000000.0;
    Log.i("MACE_engine", "handle: " + this.modelName + " inference time:(ms) " + duration);
    return run_result;
  }

  static {
    // Runs once when the class is first used, so the native methods are bound before the
    // constructor calls createInterpreter.
    Log.i("MACE_engine", "load libmace_interpreter_jni.so");
    System.loadLibrary("mace_interpreter_jni");
  }
}
