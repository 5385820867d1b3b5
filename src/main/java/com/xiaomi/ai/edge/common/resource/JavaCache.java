/*
 * Eagerly created singleton cache for plain Java objects. Its Kryo instances accept unregistered
 * classes, build objects through no-arg constructors when there are any and through Objenesis
 * otherwise, and use a custom serializer for AbstractMap.SimpleEntry.
 */
package com.xiaomi.ai.edge.common.resource;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.Serializer;
import com.esotericsoftware.kryo.io.Input;
import com.esotericsoftware.kryo.io.Output;
import com.esotericsoftware.kryo.util.DefaultInstantiatorStrategy;

import java.util.AbstractMap;

import org.objenesis.strategy.StdInstantiatorStrategy;

class JavaCache extends Cache {

  private static JavaCache instance = new JavaCache();

  private JavaCache() {
  }

  static JavaCache getInstance() {
    return instance;
  }

  @Override
  protected Kryo newInstance() {
    Kryo kryo = new Kryo();
    kryo.setInstantiatorStrategy(
        new DefaultInstantiatorStrategy(new StdInstantiatorStrategy()));
    // Unregistered classes are written with their class names, so cached files don't depend on
    // registration order.
    kryo.setRegistrationRequired(false);
    // Entries are written as key then value, each with its class, and rebuilt through the
    // two-argument constructor.
    kryo.register(AbstractMap.SimpleEntry.class, new SimpleEntrySerialize());
    return kryo;
  }

  private static class SimpleEntrySerialize
      extends Serializer<AbstractMap.SimpleEntry> {

    @Override
    public AbstractMap.SimpleEntry read(Kryo kryo, Input input,
        Class<? extends AbstractMap.SimpleEntry> aClass) {
      // Must read in the order write uses: key first, then value.
      Object k = kryo.readClassAndObject(input);
      Object v = kryo.readClassAndObject(input);
      AbstractMap.SimpleEntry entry = new AbstractMap.SimpleEntry<>(k, v);
      return entry;
    }

    @Override
    public void write(Kryo kryo, Output output,
        AbstractMap.SimpleEntry simpleEntry) {
      Object k = simpleEntry.getKey();
      Object v = simpleEntry.getValue();
      kryo.writeClassAndObject(output, k);
      kryo.writeClassAndObject(output, v);
    }
  }
}
