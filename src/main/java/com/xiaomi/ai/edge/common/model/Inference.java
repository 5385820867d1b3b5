/*
 * Contract for running a model named by its file: check whether it is available, run it over a
 * list of field maps, and get its yml path.
 */
package com.xiaomi.ai.edge.common.model;

import java.util.List;
import java.util.Map;

public interface Inference {

  boolean available(String modelFile);

  List<Map<String, Object>> run(String modelFile, List<Map<String, Object>> list);

  String ymlPath(String modelFile);
}
