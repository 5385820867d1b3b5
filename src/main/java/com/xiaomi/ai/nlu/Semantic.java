package com.xiaomi.ai.nlu;

import java.util.Objects;

import scala.collection.immutable.List;

/**
 * What JSGFClient.parse reads out of a query: the act and its version from the matched
 * act_NAME_v_VERSION rule (both null when the grammar does not cover the query) and the slots in
 * the order the parse visits them. A value, with Scala-style accessors.
 */
public final class Semantic {

  private final String act;
  private final String version;
  private final List<Slot> slots;

  public Semantic(String act, String version, List<Slot> slots) {
    this.act = act;
    this.version = version;
    this.slots = slots;
  }

  public String act() {
    return act;
  }

  public String version() {
    return version;
  }

  public List<Slot> slots() {
    return slots;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Semantic)) {
      return false;
    }
    Semantic other = (Semantic) o;
    return Objects.equals(act, other.act) && Objects.equals(version, other.version)
        && Objects.equals(slots, other.slots);
  }

  @Override
  public int hashCode() {
    return Objects.hash(act, version, slots);
  }

  @Override
  public String toString() {
    return "Semantic(" + act + "," + version + "," + slots + ")";
  }
}
