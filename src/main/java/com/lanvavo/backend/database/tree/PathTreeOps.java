package com.lanvavo.backend.database.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * Paths in a tree are '/'-separated; empty names (from leading, trailing or doubled separators)
 * are skipped.
 */
public final class PathTreeOps {
  private PathTreeOps() {
  }

  public static List<String> split(String path) {
    List<String> names = new ArrayList<>();
    // "/a//b/" gives [a, b]; an empty path or "/" gives an empty list.
    for (String name : path.split("/")) {
      if (!name.isEmpty()) {
        names.add(name);
      }
    }
    return names;
  }

  /**
   * Adds the path with every missing parent as a directory; the last name gets isDirectory.
   */
  public static void add(PathTreeNode<String> root, String path, boolean isDirectory) {
    // Locks the root so that concurrent adds to one tree do not interleave.
    synchronized (root) {
      PathTreeNode<String> node = root;
      for (String name : split(path)) {
        // Marks every ancestor as a directory, even one that was added as a file earlier.
        node.directory = true;
        node = node.getOrAddChild(name);
      }
      // An empty path names the root, whose flag is left unchanged.
      if (node != root) {
        node.directory = isDirectory;
      }
    }
  }

  /**
   * @return the node of the path, or null when the tree does not hold it.
   */
  public static PathTreeNode<String> find(PathTreeNode<String> root, String path) {
    PathTreeNode<String> node = root;
    for (String name : split(path)) {
      // A missing name along the way ends the walk with null.
      if (node == null) {
        return null;
      }
      node = node.getChild(name);
    }
    return node;
  }
}
