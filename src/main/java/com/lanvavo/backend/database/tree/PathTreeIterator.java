/*
 * Walks a PathTreeNode tree lazily, depth first, yielding a FilePath for each node below the root.
 * Each path is the start path joined with '/' to the names on the way. The stack holds (full path,
 * node) pairs still to visit: next pops one, pushes its children, and returns its path.
 */
package com.lanvavo.backend.database.tree;

import com.lanvavo.protocol.CommonProtos;

import java.util.AbstractMap.SimpleImmutableEntry;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Yields the full path of every node below the tree's root, depth first; the root stands for
 * path. A null tree yields nothing.
 */
public class PathTreeIterator implements Iterator<CommonProtos.FilePath> {
  private final Deque<Map.Entry<String, PathTreeNode<String>>> pending = new ArrayDeque<>();

  public PathTreeIterator(String path, PathTreeNode<String> tree) {
    if (tree != null) {
      pushChildren(path == null ? "" : path, tree);
    }
  }

  private void pushChildren(String parentPath, PathTreeNode<String> node) {
    if (node.hasChildren()) {
      // Avoids a doubled separator: a start of "/a/" or "/a" both give the child path "/a/b", and
      // an empty start gives "/b".
      String prefix = parentPath.endsWith("/") ? parentPath : parentPath + "/";
      List<PathTreeNode<String>> children = new ArrayList<>(node.getChildren());
      // Children are pushed in reverse, so the first-added child is popped first and insertion
      // order is kept within each level.
      for (int i = children.size() - 1; i >= 0; i--) {
        pending.push(new SimpleImmutableEntry<>(prefix + children.get(i).getValue(), children.get(i)));
      }
    }
  }

  @Override
  public boolean hasNext() {
    return !pending.isEmpty();
  }

  @Override
  public CommonProtos.FilePath next() {
    if (pending.isEmpty()) {
      throw new NoSuchElementException();
    }
    Map.Entry<String, PathTreeNode<String>> entry = pending.pop();
    pushChildren(entry.getKey(), entry.getValue());
    return CommonProtos.FilePath.newBuilder().setPath(entry.getKey()).build();
  }
}
