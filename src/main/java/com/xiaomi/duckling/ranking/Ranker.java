/*
 * Lists the available ranking methods; NaiveBayes is the only constant.
 */
package com.xiaomi.duckling.ranking;

public enum Ranker {

  NaiveBayes;

}
