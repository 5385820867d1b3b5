// Stand-in for the Kryo factory object of the maker's modified chill library (a Scala object, so
// it is reached through MODULE$). Written on Kryo 5 from its one caller, ScalaCache.
package com.twitter.chill;

import com.esotericsoftware.kryo.Kryo;
import com.esotericsoftware.kryo.util.DefaultInstantiatorStrategy;

import org.objenesis.strategy.StdInstantiatorStrategy;

public final class KryoFactory$ {

    public static final KryoFactory$ MODULE$ = new KryoFactory$();

    private KryoFactory$() {
    }

    /**
     * A Kryo ready for Scala objects: classes need no registration, and classes without a no-arg
     * constructor (as Scala case classes and objects often are) are made through Objenesis.
     */
    public Kryo getModifyLiteKryo() {
        Kryo kryo = new Kryo();
        kryo.setRegistrationRequired(false);
        kryo.setReferences(true);
        kryo.setInstantiatorStrategy(new DefaultInstantiatorStrategy(new StdInstantiatorStrategy()));
        return kryo;
    }
}
