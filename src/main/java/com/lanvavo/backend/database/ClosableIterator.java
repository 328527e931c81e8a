package com.lanvavo.backend.database;

import com.lanvavo.backend.storage.FilePathResolver;
import com.lanvavo.protocol.ServerAndClientProtos;
import com.lanvavo.protocol.helpers.FileDataBlockHelper;
import com.google.common.base.Function;
import com.google.common.base.Predicate;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Reads file versions from the rows of a statement: consecutive rows whose blocks have equal keys
 * (keyFunction, of type T) form one FileDataBlockList, and only the lists that filter accepts are
 * yielded, at most rowsToRead of them. With strictMatch the paths stay as stored (what the server
 * gets); without it stored top-secret paths are shown plain. The result set is closed when the
 * lists run out and on close(), and so is the statement, unless ensureConsistency marks it as one
 * of the database's kept statements, read under its lock and bound again by the next caller.
 */
public class ClosableIterator<T> implements Iterator<ServerAndClientProtos.FileDataBlockList>, AutoCloseable {
  private final PreparedStatement statement;
  private final ResultSet resultSet;
  private final boolean includeFileData;
  private final Function<ServerAndClientProtos.FileDataBlock, T> keyFunction;
  private final Predicate<ServerAndClientProtos.FileDataBlockList> filter;
  private final int rowsToRead;
  private final boolean strictMatch;
  private final FilePathResolver pathResolver;
  private final boolean keepStatement;

  /**
   * A row read past the end of the previous group; it starts the next group.
   */
  private ServerAndClientProtos.FileDataBlock pendingBlock;
  private ServerAndClientProtos.FileDataBlockList nextList;
  /**
   * Counts accepted lists only; rejected groups do not use up rowsToRead.
   */
  private int yielded;
  private boolean closed;

  ClosableIterator(PreparedStatement statement, boolean includeFileData, Function<ServerAndClientProtos.FileDataBlock, T> keyFunction,
                   Predicate<ServerAndClientProtos.FileDataBlockList> filter, int rowsToRead, boolean strictMatch, FilePathResolver pathResolver,
                   boolean ensureConsistency) throws SQLException {
    this.statement = statement;
    this.includeFileData = includeFileData;
    this.keyFunction = keyFunction;
    this.filter = filter;
    this.rowsToRead = rowsToRead;
    this.strictMatch = strictMatch;
    this.pathResolver = pathResolver;
    this.keepStatement = ensureConsistency;
    // The query runs here, so if it throws, no iterator exists and the statement stays with the
    // caller.
    this.resultSet = statement.executeQuery();
  }

  private ServerAndClientProtos.FileDataBlock readBlock() throws Exception {
    return FileDataBlockHelper.fromResultSet(resultSet, includeFileData, pathResolver, !strictMatch);
  }

  private ServerAndClientProtos.FileDataBlockList readNextList() throws Exception {
    // Stops after rowsToRead accepted lists even if rows remain; zero or less yields nothing.
    while (yielded < rowsToRead) {
      if (pendingBlock == null) {
        if (!resultSet.next()) {
          return null;
        }
        pendingBlock = readBlock();
      }
      T key = keyFunction.apply(pendingBlock);
      ServerAndClientProtos.FileDataBlockList.Builder group = ServerAndClientProtos.FileDataBlockList.newBuilder().addFileDataBlocks(pendingBlock);
      // Cleared before scanning, so a group that ends with the result set leaves no stale block
      // behind.
      pendingBlock = null;
      while (resultSet.next()) {
        ServerAndClientProtos.FileDataBlock block = readBlock();
        // Rows must arrive ordered so that equal keys are adjacent; a key that reappears later
        // starts a separate list.
        if (!key.equals(keyFunction.apply(block))) {
          pendingBlock = block;
          break;
        }
        group.addFileDataBlocks(block);
      }
      ServerAndClientProtos.FileDataBlockList list = group.build();
      // A rejected group is dropped, and the loop reads the next one.
      if (filter.apply(list)) {
        yielded++;
        return list;
      }
    }
    return null;
  }

  @Override
  public boolean hasNext() {
    // The read-ahead is cached, so repeated hasNext calls consume no rows; once closed, this stays
    // false.
    if (nextList == null && !closed) {
      try {
        nextList = readNextList();
        if (nextList == null) {
          // Running out closes the resources at once, so a caller that stops at false need not
          // call close.
          close();
        }
      } catch (Exception e) {
        // hasNext cannot throw checked exceptions; SQL and parse errors leave wrapped.
        throw new RuntimeException(e);
      }
    }
    return nextList != null;
  }

  @Override
  public ServerAndClientProtos.FileDataBlockList next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    ServerAndClientProtos.FileDataBlockList list = nextList;
    // Cleared so the next hasNext reads ahead again.
    nextList = null;
    return list;
  }

  @Override
  public void close() throws SQLException {
    // A second close does nothing.
    if (closed) {
      return;
    }
    // Set before closing, so a close that throws is not attempted again.
    closed = true;
    try {
      resultSet.close();
    } finally {
      // A kept statement belongs to the database, which binds and reuses it.
      if (!keepStatement) {
        statement.close();
      }
    }
  }
}
