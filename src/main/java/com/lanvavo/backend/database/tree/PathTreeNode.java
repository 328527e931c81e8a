package com.lanvavo.backend.database.tree;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One name of a path tree. A node is a directory unless it was added as a file, so a directory
 * without children is neither a leaf nor has children.
 */
public class PathTreeNode<T> {
  private final T value;
  private Map<T, PathTreeNode<T>> children;
  /**
   * True by default, so nodes created as parents along a path are directories.
   */
  boolean directory = true;

  public PathTreeNode(T value) {
    this.value = value;
  }

  public T getValue() {
    return value;
  }

  /**
   * @return the children in the order they were added, or null when there are none.
   */
  public Collection<PathTreeNode<T>> getChildren() {
    // A live view of the map values, not a copy; it is null rather than empty before the first
    // child.
    return children == null ? null : children.values();
  }

  public boolean isLeaf() {
    return !directory;
  }

  public boolean hasChildren() {
    return children != null && !children.isEmpty();
  }

  PathTreeNode<T> getChild(T name) {
    return children == null ? null : children.get(name);
  }

  PathTreeNode<T> getOrAddChild(T name) {
    if (children == null) {
      children = new LinkedHashMap<>();
    }
    // Adding an existing name returns the existing node, so duplicate adds share it and keep its
    // children.
    return children.computeIfAbsent(name, PathTreeNode::new);
  }

  /**
   * Removes the node at the given names below this one, with everything under it.
   *
   * @return whether a node was removed.
   */
  public synchronized boolean remove(List<T> names) {
    // Locks this node; PathTreeOps.add locks the root, so the two exclude each other only when
    // called on the root.
    PathTreeNode<T> parent = this;
    // Walks to the parent of the last name; a missing step leaves parent null, and nothing is
    // removed.
    for (int i = 0; i < names.size() - 1 && parent != null; i++) {
      parent = parent.getChild(names.get(i));
    }
    // An empty list removes nothing, and this node itself is never removed.
    return parent != null && parent.children != null && !names.isEmpty() && parent.children.remove(names.get(names.size() - 1)) != null;
  }
}
