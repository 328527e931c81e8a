package com.lanvavo.backend.database.tree;

import com.lanvavo.protocol.CommonProtos;

import java.util.Iterator;

/**
 * Hands out its one iterator, so it can be walked once.
 */
public class PathTreeIterable implements Iterable<CommonProtos.FilePath> {
  private final PathTreeIterator iterator;

  public PathTreeIterable(PathTreeIterator iterator) {
    this.iterator = iterator;
  }

  @Override
  public Iterator<CommonProtos.FilePath> iterator() {
    // Returns the same iterator every time, so a second for-each loop sees nothing.
    return iterator;
  }
}
