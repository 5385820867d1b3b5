/*
 * Declares an empty class with no fields or methods.
 */
package com.xiaomi.ai.nlp.maxent;

public class MaxEntClassifier {
}
