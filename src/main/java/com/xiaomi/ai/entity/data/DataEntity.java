/*
 * Root of the configuration data, grouping query, intention and scene settings into three
 * sections. Each section is null until its setter is called, so readers must check before use.
 */
package com.xiaomi.ai.entity.data;

public class DataEntity {

  private QueryConfig queryConfig;

  private IntentionConfig intentionConfig;

  private SceneConfig sceneConfig;


  public IntentionConfig getIntentionConfig() {
    return intentionConfig;
  }

  public void setIntentionConfig(
      IntentionConfig intentionConfig) {
    this.intentionConfig = intentionConfig;
  }

  public QueryConfig getQueryConfig() {
    return queryConfig;
  }

  public void setQueryConfig(QueryConfig queryConfig) {
    this.queryConfig = queryConfig;
  }

  public SceneConfig getSceneConfig() {
    return sceneConfig;
  }

  public void setSceneConfig(
      SceneConfig sceneConfig) {
    this.sceneConfig = sceneConfig;
  }
}
