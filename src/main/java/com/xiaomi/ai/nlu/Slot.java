package com.xiaomi.ai.nlu;

import java.util.Objects;

/**
 * One slot of a Semantic: its text and name, and its span [start, end) counted in query units (a
 * CJK character or a run of Latin letters). A slot from a tag_ rule has no span: -1, -1.
 */
public final class Slot {

  private final String text;
  private final String name;
  private final int start;
  private final int end;

  public Slot(String text, String name, int start, int end) {
    this.text = text;
    this.name = name;
    this.start = start;
    this.end = end;
  }

  public String text() {
    return text;
  }

  public String name() {
    return name;
  }

  public int start() {
    return start;
  }

  public int end() {
    return end;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Slot)) {
      return false;
    }
    Slot other = (Slot) o;
    return start == other.start && end == other.end && Objects.equals(text, other.text)
        && Objects.equals(name, other.name);
  }

  @Override
  public int hashCode() {
    return Objects.hash(text, name, start, end);
  }

  @Override
  public String toString() {
    return "Slot(" + text + "," + name + "," + start + "," + end + ")";
  }
}
