/*
 * Eagerly created singleton cache for Scala objects. Its Kryo instances come from the Chill
 * library's factory, reached through the Scala object's MODULE$ singleton, and each creation logs
 * the next registration id and the time taken.
 */
package com.xiaomi.ai.edge.common.resource;

import com.esotericsoftware.kryo.Kryo;
import com.twitter.chill.KryoFactory$;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ScalaCache extends Cache {

  private static final ScalaCache instance  = new ScalaCache();
  private final Logger logger;

  private ScalaCache() {
    // Named after the runtime class, and set in the constructor so newInstance can log when the
    // pool creates instances.
    logger = LoggerFactory.getLogger(this.getClass().getName());
  }

  @Override
  protected Kryo newInstance() {
    long startTs = System.currentTimeMillis();
    Kryo kryo = KryoFactory$.MODULE$.getModifyLiteKryo();
    logger.info("size " + kryo.getNextRegistrationId());
    logger.info(("new scala tryo instance init time " + (System.currentTimeMillis() - startTs)));
    return kryo;
  }

  static ScalaCache getInstance() {
    return instance;
  }

}
