/*
 * Immutable pair of two values of any types. Two pairs are equal when both values are equal by
 * Objects.equals, nulls included, and hashCode agrees with that. FileDataBlockHelper reads
 * resolved file and local paths from one.
 */
package com.lanvavo.util;

import java.util.Objects;

/**
 * An immutable pair of two values, compared by value.
 */
public class BooleanPair<A, B> {

  private final A first;
  private final B second;

  public BooleanPair(A first, B second) {
    this.first = first;
    this.second = second;
  }

  public A getFirst() {
    return first;
  }

  public B getSecond() {
    return second;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof BooleanPair)) {
      return false;
    }
    BooleanPair<?, ?> other = (BooleanPair<?, ?>) o;
    return Objects.equals(first, other.first) && Objects.equals(second, other.second);
  }

  @Override
  public int hashCode() {
    return Objects.hash(first, second);
  }
}
