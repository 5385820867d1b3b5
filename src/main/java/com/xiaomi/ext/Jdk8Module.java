/*
 * Bundles the Optional serializers, deserializers and type modifier into one Jackson module.
 * Registering it on a mapper calls setupModule, which adds all three to the setup context.
 */
package com.xiaomi.ext;

import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.Module;

public final class Jdk8Module extends Module {


  @Override
  public final String getModuleName() {
    return "Jdk8Module";
  }


  @Override
  public final Version version() {
    return PackageVersion.VERSION;
  }

  @Override
  public final boolean equals(Object o) {
    // Two instances are equal only if they are the same object, yet every instance shares one hash
    // code taken from the class.
    return this == o;
  }

  @Override
  public final int hashCode() {
    return Jdk8Module.class.hashCode();
  }


  @Override
  public final void setupModule(final SetupContext context) {
    context.addSerializers(new Jdk8Serializers());
    context.addDeserializers(new Jdk8Deserializers());
    context.addTypeModifier(new Jdk8TypeModifier());
  }
}
