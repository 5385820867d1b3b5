/*
 * Declares no fields or methods, so a scene section carries no data.
 */
package com.xiaomi.ai.entity.data;

public class SceneConfig {
}
