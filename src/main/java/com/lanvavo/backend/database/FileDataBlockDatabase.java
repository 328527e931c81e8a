/*
 * Stores the link between file versions and data blocks in one FileDataBlocks table, reached
 * through the database base class this type extends, and answers backup, listing, search and size
 * queries from it. Each row ties a version key (stored path, node, relative backup time) to one
 * data block and carries sizes, positions, checksum, compression data and deleted/obsolete flags.
 * Writes funnel into upsertBlock, which checks the arguments, inserts or updates a row by
 * comparing row modification times, and then refreshes the block-ID sets, directory trees, file
 * sizes and per-node maximum row modification time. Reads group rows into FileDataBlockList
 * versions through ClosableIterator cursors. Prepared statements are shared, so each use locks the
 * statement itself or writeLock while binding and executing. Deletes, node removal and reopen
 * invalidate the caches, which rebuild lazily on the next read.
 */
package com.lanvavo.backend.database;

import com.lanvavo.backend.database.tree.PathTreeIterable;
import com.lanvavo.backend.database.tree.PathTreeIterator;
import com.lanvavo.backend.database.tree.PathTreeNode;
import com.lanvavo.backend.database.tree.PathTreeOps;
import com.lanvavo.backend.keys.EncryptionKeyManager;
import com.lanvavo.backend.node.LocalNodeIdProvider;
import com.lanvavo.backend.config.ConnectionFactory;
import com.lanvavo.backend.storage.FilePathResolver;
import com.lanvavo.cache.ExpiringCache;
import com.lanvavo.concurrent.BackgroundExecutor;
import com.lanvavo.events.AppEventBus;
import com.lanvavo.events.BlockChangedEvent;
import com.lanvavo.events.NodeChangedEvent;
import com.lanvavo.events.NodeDeletedEvent;
import com.lanvavo.functions.StringTransform;
import com.lanvavo.io.FileReadabilityChecker;
import com.lanvavo.logging.AppLog;
import com.lanvavo.logging.LogFormatter;
import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.ServerAndClientProtos;
import com.lanvavo.protocol.helpers.BackupCategoryHelper;
import com.lanvavo.protocol.helpers.CompressionParametersHelper;
import com.lanvavo.protocol.helpers.DataBlockIDAndIndexHelper;
import com.lanvavo.protocol.helpers.DataBlockIDHelper;
import com.lanvavo.protocol.helpers.FileChecksumHelper;
import com.lanvavo.protocol.helpers.FileDataBlockHelper;
import com.lanvavo.protocol.helpers.FileDataBlockIDHelper;
import com.lanvavo.protocol.helpers.FilePathHelper;
import com.lanvavo.protocol.helpers.NodeFilePathHelper;
import com.lanvavo.protocol.helpers.NodeIDHelper;
import com.lanvavo.protocol.helpers.ProtocolBuffersHelper;
import com.lanvavo.protocol.helpers.UpdateHasFileDataBlocksEventHelper;
import com.lanvavo.topsecret.EncryptionPathChecker;
import com.lanvavo.ui.BackupChangeNotifier;
import com.lanvavo.util.BooleanPair;
import com.lanvavo.util.CollectionUtils;
import com.lanvavo.util.CommonUtils;
import com.lanvavo.util.Platform;
import com.lanvavo.util.TimeRanges;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;
import com.google.common.eventbus.Subscribe;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.google.protobuf.ByteString;

import java.io.IOException;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * One shared instance holds every prepared statement and cache below, so all callers see the same
 * cached totals, trees and block-ID sets.
 */
@Singleton
public class FileDataBlockDatabase extends H2DatabaseBase {

   /**
    * Resolved through the provider only when a block change yields file rows to report, in
    * postBackupChange.
    */
   final Provider<BackupChangeNotifier> backupChangeNotifier;

   final AppEventBus eventBus;

   /**
    * Converts paths between caller form and stored form, maps local paths before they are bound,
    * and decides whether a path is top secret for cache and tree selection.
    */
   final FilePathResolver pathMapper;

   private final LocalNodeIdProvider nodeIdProvider;
   private final Provider<ServerClock> serverClockProvider;
   private final Provider<EncryptionKeyManager> encryptionKeyManagerProvider;
   /**
    * True only while restoreFromServer runs; read from other threads through isRestoring, hence
    * volatile.
    */
   private volatile boolean restoring;

   /**
    * Statements are prepared once per connection in prepareStatements and then reused, so binding
    * parameters and executing must happen under one lock, normally the statement's own monitor.
    */
   private PreparedStatement insertStatement;
   private PreparedStatement updateStatement;
   private PreparedStatement selectBlocksByPathStatement;
   private PreparedStatement findByChecksumStatement;
   private PreparedStatement deleteByPathStatement;
   private PreparedStatement selectRowInfoStatement;
   private PreparedStatement selectMaxRowModTimeStatement;
   private PreparedStatement selectColumnsByPathStatement;
   private PreparedStatement selectAllByPathStatement;
   private PreparedStatement selectMinRowModTimeStatement;
   private PreparedStatement selectBlockSizeStatement;
   private PreparedStatement selectPathsLikeStatement;
   private PreparedStatement pagedUploadedStatement;
   private PreparedStatement biggestUploadedStatement;
   private PreparedStatement uploadsByDateStatement;
   private PreparedStatement randomChecksumStatement;
   private PreparedStatement findMatchingChecksumStatement;
   private PreparedStatement selectBlockIdsStatement;
   private PreparedStatement selectStaleStatement;
   private PreparedStatement selectPathByBlockStatement;
   private PreparedStatement topSecretStatement;
   private PreparedStatement uploadedFilesStatement;
   private PreparedStatement selectLocalPathByChecksumStatement;
   private PreparedStatement recentUploadsStatement;
   private PreparedStatement selectPathsByNodeStatement;
   private PreparedStatement existsStatement;
   private PreparedStatement deleteByNodeStatement;



   /**
    * False until ensureStatementsReady binds the local node ID into the two statements that keep
    * it fixed; createSchema resets it so the binding is redone for freshly prepared statements.
    */
   private boolean statementsReady = false;
   private final Object statementLock = new Object();
   /**
    * Guards the transaction in saveFileDataBlocks and deleteVersions on the single connection, the
    * single-row writers, and the per-path version and exists queries.
    */
   private final Object writeLock = new Object();

   /**
    * Guards the per-node maximum row modification time, which lives both in maxRowModCache and in
    * one file per node.
    */
   private final Object cacheLock = new Object();
   /**
    * Per-node maximum RowModificationTime, kept in memory for six hours (6 * 60 * 60 * 1000 ms)
    * and mirrored to disk by cacheMaxRowModification.
    */
   private final ExpiringCache<CommonProtos.NodeID, Long> maxRowModCache = new ExpiringCache<>(100_000, 10000, 6 * 60 * 60 * 1000L);

   /**
    * Every field is assigned before getConnection() is called, so anything the connection setup
    * reaches already finds the providers, event bus and path resolver in place.
    */
   @Inject
   public FileDataBlockDatabase(ConnectionFactory connectionFactory, LocalNodeIdProvider nodeIdProvider, Provider<BackupChangeNotifier> backupChangeNotifier,
         Provider<ServerClock> serverClockProvider, AppEventBus eventBus, Provider<EncryptionKeyManager> encryptionKeyManagerProvider,
         FilePathResolver pathMapper) throws ClassNotFoundException {
      super(connectionFactory);

      this.nodeIdProvider = nodeIdProvider;
      this.serverClockProvider = serverClockProvider;
      this.backupChangeNotifier = backupChangeNotifier;
      this.eventBus = eventBus;
      this.encryptionKeyManagerProvider = encryptionKeyManagerProvider;
      this.pathMapper = pathMapper;

      getConnection();
   }

   @Override
   protected void createSchema(Connection connection) throws SQLException {
      // Cleared first so the node IDs bound by ensureStatementsReady are bound again on the
      // statements prepared for this schema.
      statementsReady = false;

      // The primary key is (filePath, dataBlockID, nodeID, relativeFileBackupTime): one row per
      // block of a file version, so a version with three blocks occupies three rows sharing path,
      // node and backup time.
      try (PreparedStatement statement = connection.prepareStatement("CREATE TABLE IF NOT EXISTS FileDataBlocks\n" + "(\n" + "  filePath varchar(131072) NOT NULL,\n"
            + "  dataBlockID binary(128)  NOT NULL,\n" + "  nodeID bigint  NOT NULL,\n" + "  relativeFileBackupTime bigint NOT NULL, \n" + "  fileModificationTime bigint NOT NULL, \n"
            + "  isDirectory boolean NOT NULL, \n" + "  dataBlockSize int NOT NULL, \n" + "  uncompressedDataBlockSize int NOT NULL, \n" + "  dataBlockVersionTimestamp bigint NOT NULL, \n"
            + "  fileStartPosition bigint NOT NULL, \n" + "  dataBlockStartPosition int NOT NULL, \n" + "  fileDataLength bigint NOT NULL, \n" + "  unprocessedTotalFileDataLength bigint NOT NULL, \n"
            + "  fileChecksum binary(2147483647) NOT NULL, \n" + "  fileIsDeleted boolean NOT NULL, \n" + "  fileVersionIsObsolete boolean NOT NULL, \n" + "  rowModificationTime bigint NOT NULL, \n"
            + "  compressionParameters binary(2147483647) NOT NULL, \n" + "  globalDeduplicationInfo binary(2147483647) NOT NULL, \n" + "  fileData binary(2147483647), \n"
            + "  dataBlockIV binary(128), \n" + "  localFilePath varchar(131072), \n" + "  PRIMARY KEY (filePath, dataBlockID, nodeID, relativeFileBackupTime) \n" + ");")) {
         executeBoolean(statement);
      }

      // Tables created before these columns existed get them added and fileDataLength widened, so
      // older database files match the statements prepared below.
      addColumnIfMissing("dataBlockIV", "binary(128)", "FileDataBlocks", connection);

      alterColumnType("fileDataLength", "bigint", "FileDataBlocks", connection);

      createIndex("dataBlockId", "FileDataBlocks", connection);
      createIndex("rowModificationTime", "FileDataBlocks", connection);
      createIndex("fileChecksum", "FileDataBlocks", connection);
      // This composite index matches the per-node queries that order by RowModificationTime
      // descending to find the newest or oldest row.
      try (PreparedStatement statement = connection.prepareStatement(
            "CREATE INDEX  IF NOT EXISTS FileDataBlocks_RowModificationTime_NodeID_Index \n" + "ON FileDataBlocks (RowModificationTime DESC, NodeID);")) {
         executeBoolean(statement);
      }
      createIndex("fileModificationTime", "FileDataBlocks", connection, "DESC");
      addColumnIfMissing("localFilePath", "varchar(131072)", "FileDataBlocks", connection);
   }

   @Override
   protected String getDatabaseName() {
      return "FDB";
   }

   @Override
   protected void restoreFromServer() {
      AppLog.report("Restoring FileDataBlocksDB from the server", CommonProtos.LogType.FileDataBlockDatabase, CommonProtos.LogSubType.Restore);
      try {
         // The flag is cleared in finally, so an exception from posting the repair event cannot
         // leave the database reported as restoring.
         this.restoring = true;
         repairFileVersions();
      } finally {
         this.restoring = false;
      }
   }

   /**
    * The locked flag is true only on the repair path (repairFileVersions); plain change
    * notifications post it as false.
    */
   private void postNodeChange(CommonProtos.NodeID nodeID, boolean locked) {
      this.eventBus.post(new NodeChangedEvent<>(nodeID, locked, null));
   }

   public void notifyNodeChanged(CommonProtos.NodeID nodeID) {
      postNodeChange(nodeID, false);
   }

   /**
    * Parameter order here must match bindBlockParams: 1-4 are the key columns, 5-19 the metadata,
    * then fileData (insert only), dataBlockIV and localFilePath. The update has no fileData
    * column, so IV is 20, local path 21 and its WHERE key takes 22-25.
    */
   @Override
   protected void prepareStatements(Connection connection) throws SQLException {
      selectRowInfoStatement = connection.prepareStatement("SELECT RowModificationTime, FileVersionIsObsolete FROM FileDataBlocks WHERE FilePath = ? AND dataBlockID = ? AND nodeID = ? AND relativeFileBackupTime = ?");

      insertStatement = connection.prepareStatement("INSERT INTO FileDataBlocks "
            + "(  filePath ,   dataBlockID,   nodeID,   relativeFileBackupTime,   fileModificationTime,   isDirectory,   dataBlockSize ,   uncompressedDataBlockSize ,   dataBlockVersionTimestamp ,   fileStartPosition ,   dataBlockStartPosition ,   fileDataLength,     unprocessedTotalFileDataLength,     fileChecksum,     fileIsDeleted,     fileVersionIsObsolete,     rowModificationTime,     compressionParameters,   globalDeduplicationInfo,   fileData,   dataBlockIV,   localFilePath  ) VALUES "
            + "(   ?,   ?,   ?,   ?,   ?,   ?,   ?,   ?,   ?,   ?,   ?,   ?,   ?,   ?,   ?,   ?,   ?,   ?,   ?,   ?,   ?,   ?) ");

      updateStatement = connection.prepareStatement("UPDATE FileDataBlocks SET "
            + "  filePath  = ? , "
            + " dataBlockID = ? , "
            + " nodeID = ? , "
            + " relativeFileBackupTime = ? , "
            + " fileModificationTime = ? , "
            + " isDirectory = ? , "
            + " dataBlockSize  = ? , "
            + " uncompressedDataBlockSize  = ? , "
            + " dataBlockVersionTimestamp  = ? , "
            + " fileStartPosition  = ? , "
            + " dataBlockStartPosition  = ? , "
            + " fileDataLength  = ? , "
            + " unprocessedTotalFileDataLength  = ? , "
            + " fileChecksum  = ? , "
            + " fileIsDeleted  = ? , "
            + " fileVersionIsObsolete  = ? , "
            + " rowModificationTime  = ? , "
            + " compressionParameters  = ?, "
            + " globalDeduplicationInfo  = ?, "
            + " dataBlockIV  = ?, "
            + " localFilePath = ? "
            + " WHERE FilePath = ? AND dataBlockID = ? AND nodeID = ? AND relativeFileBackupTime = ?");

      // NodeID (parameter 2) is bound once by ensureStatementsReady. Rows come newest version
      // first and, within a version, by file position, which lets loadFileSizes stop at the first
      // change of backup time.
      selectBlocksByPathStatement = connection.prepareStatement(
            "SELECT DataBlockID, DataBlockSize, UnprocessedTotalFileDataLength, RelativeFileBackupTime FROM FileDataBlocks  WHERE FilePath = ? AND NodeID = ?  AND FileVersionIsObsolete = false AND FileIsDeleted = false ORDER BY RelativeFileBackupTime DESC, FileStartPosition ASC");

      // Lists non-obsolete paths of one node, deleted ones included, leaving out everything under
      // the top-secret prefix; getNodeDirectories builds the plain directory tree from it.
      selectPathsByNodeStatement = connection
            .prepareStatement("SELECT DISTINCT FilePath, IsDirectory FROM FileDataBlocks WHERE NodeID = ?  AND FileVersionIsObsolete = false AND FilePath NOT LIKE '/lanvavo-tse/%'");

      // Parameter 1 (NodeID) is bound once by ensureStatementsReady; only the checksum at
      // parameter 2 is set per call in tryAddIdenticalFile.
      findByChecksumStatement = connection
            .prepareStatement("SELECT DISTINCT FilePath, IsDirectory FROM FileDataBlocks WHERE NodeID = ?  AND FileVersionIsObsolete = false AND FilePath NOT LIKE '/lanvavo-tse/%' AND FileChecksum = ? AND FileIsDeleted = false");

      deleteByNodeStatement = connection.prepareStatement("DELETE FROM FileDataBlocks WHERE NodeID = ?");

      // DataBlockID is not part of the WHERE clause, so one execution removes every block row of
      // the given version.
      deleteByPathStatement = connection.prepareStatement(
            "DELETE FROM FileDataBlocks WHERE FilePath = ? AND NodeID = ?  AND RelativeFileBackupTime = ?");
      // Newest row first with LIMIT 1; with no rows for the node, getLongOrDefault yields its
      // default, passed as 0 by the callers.
      selectMaxRowModTimeStatement = connection
            .prepareStatement("SELECT RowModificationTime AS MaxRowModificationTime FROM FileDataBlocks WHERE NodeID = ? ORDER BY RowModificationTime DESC LIMIT 1;");
      selectMinRowModTimeStatement = connection
            .prepareStatement("SELECT RowModificationTime AS MinRowModificationTime FROM FileDataBlocks WHERE NodeID = ? ORDER BY RowModificationTime LIMIT 1;");
      selectBlockSizeStatement = connection.prepareStatement("SELECT DataBlockSize FROM FileDataBlocks WHERE DataBlockID = ? LIMIT 1;");

      selectAllByPathStatement = connection.prepareStatement(
            "SELECT * FROM FileDataBlocks  WHERE FilePath = ? AND NodeID = ?  AND FileVersionIsObsolete = false ORDER BY RelativeFileBackupTime DESC, FileStartPosition ASC");

      selectColumnsByPathStatement = connection.prepareStatement(
            "SELECT  filePath,  dataBlockID,  nodeID,  relativeFileBackupTime,  fileModificationTime,  isDirectory,  dataBlockSize ,  uncompressedDataBlockSize ,  dataBlockVersionTimestamp ,  fileStartPosition ,  dataBlockStartPosition ,  fileDataLength,    unprocessedTotalFileDataLength,    fileChecksum,    fileIsDeleted,    fileVersionIsObsolete,    rowModificationTime,    compressionParameters,  globalDeduplicationInfo,  dataBlockIV,  localFilePath  FROM FileDataBlocks  WHERE FilePath = ? AND NodeID = ?  AND FileVersionIsObsolete = false ORDER BY RelativeFileBackupTime DESC, FileStartPosition ASC");

      existsStatement = connection.prepareStatement(
            "SELECT 1 FROM FileDataBlocks WHERE FilePath = ? AND NodeID = ?  AND FileVersionIsObsolete = false LIMIT 1");

      // The pattern parameter is built by toLikePrefix, whose backslash escapes rely on this
      // ESCAPE clause.
      selectPathsLikeStatement = connection.prepareStatement(
            "SELECT FilePath FROM FileDataBlocks WHERE FilePath LIKE ? ESCAPE '\\' AND FileVersionIsObsolete = false AND FilePath NOT LIKE '/lanvavo-tse/%' AND NodeID = ?");

      // Takes LIMIT then OFFSET as parameters 1 and 2 and has no node condition;
      // collectUploadedFiles filters nodes in Java and advances the offset page by page.
      pagedUploadedStatement = QueryBuilder.create().selectDistinct("FilePath, NodeID, FileModificationTime, UnprocessedTotalFileDataLength, LocalFilePath, IsDirectory").from("FileDataBlocks")
            .where("FilePath NOT LIKE '/lanvavo-tse/%'").orderBy("FileModificationTime").limit("?").offset("?").prepare(connection);

      // Parameters are NodeID, the FileIsDeleted flag and the row limit, in that order, as bound
      // in queryBiggestUploaded.
      biggestUploadedStatement = QueryBuilder.create().selectDistinct("FilePath, NodeID, FileModificationTime, UnprocessedTotalFileDataLength, LocalFilePath, IsDirectory").from("FileDataBlocks")
            .where("IsDirectory = false").and("NodeID = ?").and("FileIsDeleted = ?").and("FileVersionIsObsolete = false").and("FilePath NOT LIKE '/lanvavo-tse/%'")
            .orderBy("UnprocessedTotalFileDataLength").limit("?").prepare(connection);

      // BETWEEN includes both bounds; parameters 1-2 are the FileModificationTime range and 3 the
      // limit, the same layout queryUploadsByDate expects from recentUploadsStatement.
      uploadsByDateStatement = QueryBuilder.create().selectDistinct("FilePath, NodeID, FileModificationTime, UnprocessedTotalFileDataLength, LocalFilePath, IsDirectory").from("FileDataBlocks")
            .where("IsDirectory = false").and("FileVersionIsObsolete = false").and("FilePath NOT LIKE '/lanvavo-tse/%'").and("FileModificationTime BETWEEN ? AND ?")
            .orderBy("FileModificationTime").limit("?").prepare(connection);

      // Same parameter layout as uploadsByDateStatement, but the range applies to
      // RowModificationTime, and rows are not made distinct.
      recentUploadsStatement = QueryBuilder.create()
            .select("FilePath, NodeID, FileModificationTime, UnprocessedTotalFileDataLength, LocalFilePath, IsDirectory")
            .from("FileDataBlocks")
            .where("IsDirectory = false")
            .and("FileVersionIsObsolete = false")
            .and("FilePath NOT LIKE '/lanvavo-tse/%'")
            .and("RowModificationTime BETWEEN ? AND ?")
            .orderBy("RowModificationTime")
            .limit("?")
            .prepare(connection);

      // Returns up to the limit of distinct checksums strictly greater than a random start value,
      // in ascending order; if the start is above every stored checksum the result is empty.
      randomChecksumStatement = connection.prepareStatement("SELECT DISTINCT FileChecksum FROM FileDataBlocks WHERE FileChecksum > ? ORDER BY FileChecksum LIMIT ?");

      findMatchingChecksumStatement = QueryBuilder.create().selectDistinct("FilePath, NodeID, FileModificationTime, UnprocessedTotalFileDataLength, LocalFilePath, IsDirectory")
            .from("FileDataBlocks").where("FileCheckSum = ?").prepare(connection);

      // Keeps only rows whose DataBlockID is longer than two bytes; queryBlockIdsByTopSecret
      // splits the result by path into the two block-ID sets.
      selectBlockIdsStatement = connection.prepareStatement(
            "SELECT DataBlockID, FilePath FROM FileDataBlocks WHERE NodeID = ?  AND FileVersionIsObsolete = false AND OCTET_LENGTH(DataBlockID) > 2");

      // Feeds recomputeTotal: rows of one node whose RowModificationTime is at or before the bound
      // time and that are neither deleted nor obsolete.
      selectStaleStatement = connection.prepareStatement(
            "SELECT DISTINCT FilePath, DataBlockID, RelativeFileBackupTime, UnprocessedTotalFileDataLength FROM FileDataBlocks WHERE RowModificationTime <= ? AND NodeID = ? AND FileIsDeleted = false AND FileVersionIsObsolete = false");

      selectPathByBlockStatement = connection.prepareStatement("SELECT FilePath FROM FileDataBlocks WHERE DataBlockID = ? LIMIT 1");

      // The handwritten SQL and the QueryBuilder text must be equal after trimming, otherwise
      // prepareChecked throws and statement preparation stops there.
      topSecretStatement = prepareChecked(
            "SELECT DISTINCT FilePath, NodeID, FileModificationTime, UnprocessedTotalFileDataLength, LocalFilePath, IsDirectory FROM FileDataBlocks WHERE NodeID = ? AND FilePath LIKE '/lanvavo-tse/%' AND FileVersionIsObsolete = false",
            QueryBuilder.create().selectDistinct("FilePath, NodeID, FileModificationTime, UnprocessedTotalFileDataLength, LocalFilePath, IsDirectory").from("FileDataBlocks")
                  .where("NodeID = ?").and("FilePath LIKE '/lanvavo-tse/%'").and("FileVersionIsObsolete = false").build(), connection);

      uploadedFilesStatement = connection
            .prepareStatement("SELECT DISTINCT FilePath, RowModificationTime FROM FileDataBlocks WHERE NodeID = ? AND IsDirectory = false AND FileVersionIsObsolete = false");

      // No node condition: getPathsForChecksum collects stored and local paths from every node
      // that holds the checksum.
      selectLocalPathByChecksumStatement = connection.prepareStatement("SELECT DISTINCT FilePath, LocalFilePath FROM FileDataBlocks WHERE FileCheckSum = ?  ");

   }

   /**
    * Only the trimmed strings are compared, so a difference in leading or trailing whitespace
    * still passes; any other difference raises an SQLException carrying both texts.
    */
   private PreparedStatement prepareChecked(String expected, String actual, Connection connection) throws SQLException {
      if (!actual.trim().equals(expected.trim())) {
         throw new SQLException("New query mismatch! expected: " + expected + ", actual: " + actual);
      } else {
         return connection.prepareStatement(actual);
      }
   }

   public long getDatabaseSize() {
      return FileReadabilityChecker.sizeOf(getDbFilePath());
   }

   /**
    * JDBC keeps bound parameters across executions until they are replaced, so binding the local
    * node ID once is enough. Callers hold the statement's own monitor before calling, so the lock
    * order here is statement monitor, then statementLock.
    */
   private void ensureStatementsReady() throws SQLException {
      synchronized (statementLock) {
         if (!statementsReady) {
            bindLocalNodeId(findByChecksumStatement, 1);
            bindLocalNodeId(selectBlocksByPathStatement, 2);
            statementsReady = true;
         }
      }
   }

   /**
    * A fresh ModificationTimeTracker per write; insertRow and updateBlock pass every row
    * modification time through the tracker they receive before binding it.
    */
   private ModificationTimeTracker newWriteBatch() {
      return new ModificationTimeTracker();
   }

   /**
    * Empty lists are ignored. postNodeChange runs the consistency check first, whose result is not
    * used here, though a failed check posts a repair event. seamless becomes upsertBlock's
    * updateCaches flag, and callerBatch decides whether rows share ModificationTimeTracker
    * instances.
    */
   public void saveFileDataBlocks(ServerAndClientProtos.FileDataBlockList fileDataBlockList, boolean waitForLock, boolean checkConsistency, boolean seamless, boolean postNodeChange,
         boolean hasDataCheck, boolean assumeLargeFile, boolean callerBatch) throws SQLException {
      if (fileDataBlockList.getFileDataBlocksCount() > 0) {

         if (postNodeChange) {
            checkConsistency(fileDataBlockList, checkConsistency);
         }

         boolean inserted = false;
         // All blocks of the list are written in one transaction under writeLock. On any error
         // the whole list is rolled back, and auto-commit is always restored so later single
         // statements commit on their own.
         synchronized (writeLock) {
            Connection connection = getConnection();
            try {
               connection.setAutoCommit(false);

               ModificationTimeTracker modTracker = null;
               if (callerBatch) {
                  modTracker = newWriteBatch();
               }

               FileVersionKey currentFileVersionKey = null;
               for (ServerAndClientProtos.FileDataBlock fileDataBlock : fileDataBlockList.getFileDataBlocksList()) {

                  ServerAndClientProtos.FileDataBlockID fileDataBlockId = fileDataBlock.getId();

                  // Without a full consistency check a new tracker starts whenever the version key
                  // changes from one block to the next. For blocks keyed A, A, B, blocks 1-2 share
                  // tracker T1 and block 3 gets T2; with checkConsistency true the whole list
                  // shares one tracker.
                  if (callerBatch && !checkConsistency) {
                     FileVersionKey newFileVersionKey = fileVersionKeyFunction.apply(fileDataBlock);
                     if (currentFileVersionKey == null) {
                        currentFileVersionKey = newFileVersionKey;
                     }
                     if (!currentFileVersionKey.equals(newFileVersionKey)) {
                        currentFileVersionKey = newFileVersionKey;
                        modTracker = newWriteBatch();
                     }
                  }

                  upsertBlock(fileDataBlockId, fileDataBlock.getFileModificationTime(), fileDataBlock.getIsDirectory(), fileDataBlock.getDataBlockSize(),
                        fileDataBlock.getUncompressedDataBlockSize(), fileDataBlock.getDataBlockVersionTimestamp(), fileDataBlock.getFileStartPosition(),
                        fileDataBlock.getDataBlockStartPosition(), fileDataBlock.getFileDataLength(), fileDataBlock.getUnprocessedTotalFileDataLength(), fileDataBlock.getFileChecksum(),
                        fileDataBlock.getFileIsDeleted(), fileDataBlock.getFileVersionIsObsolete(), fileDataBlock.getRowModificationTime(), fileDataBlock.getCompressionParameters(),
                        fileDataBlock.getGlobalDeduplicationInfo(), fileDataBlock.getFileData().toByteArray(), fileDataBlock.getDataBlockIv(), fileDataBlock.getLocalFilePath(), seamless, hasDataCheck,
                        assumeLargeFile, modTracker);
                  inserted = true;
               }

               connection.commit();
            } catch (SQLException | RuntimeException e) {
               // A block that fails its checks or its SQL rolls back the whole list, and the caller
               // is told that the save failed.
               logFailure("Error while saving the file-version. Rolling back transaction", CommonProtos.LogType.FileDataBlockDatabase, CommonProtos.LogSubType.FileVersion, e);
               if (!connection.isClosed()) {
                  connection.rollback();
               }
               throw e;
            } finally {
               connection.setAutoCommit(true);
            }
         }
         // Notification runs after the commit and outside writeLock; inserted is true only when
         // the loop ran, and an error has already been rethrown above.
         if (waitForLock && inserted) {
            notifyChanged();
         }
      }
   }

   /**
    * Writes one tombstone row under the small-files block ID: sizes 0, block version timestamp -1,
    * checksum IS_DELETED and fileIsDeleted true. The new timestamp is both the relative backup
    * time and the row modification time, so the tombstone becomes a new version rather than
    * overwriting an older one.
    */
   public void markFileDeleted(CommonProtos.FilePath filePath) {
      synchronized (writeLock) {
         long timestamp = CommonUtils.newTimestamp();
         long modTime = CommonUtils.currentTime();
         upsertBlock(smallFileBlockId(filePath, timestamp), modTime, false, 0, 0, -1, 0, 0, 0, 0, FileChecksumHelper.IS_DELETED, true, false, timestamp,
               CompressionParametersHelper.create(ServerAndClientProtos.PreProcessAlgorithmSignature.Original, CommonProtos.CompressionAlgorithmSignature.None),
               ServerAndClientProtos.GlobalDeduplicationInfo.getDefaultInstance(), null, ServerAndClientProtos.DataBlockIV.getDefaultInstance(), CommonProtos.FilePath.getDefaultInstance(),
               true, false, false, newWriteBatch());
      }
      notifyChanged();
   }

   /**
    * Records a directory entry with no local path and a length of 0.
    */
   public void addFileVersion(CommonProtos.FilePath filePath, long fileModificationTime, boolean useMountPoint) {
      addFileVersionWithLocalPath(filePath, CommonProtos.FilePath.getDefaultInstance(), fileModificationTime, 0L, useMountPoint);
   }

   /**
    * Despite the name this path always stores a directory row (isDirectory true, checksum
    * IS_DIRECTORY) with fileDataLength used for both length columns.
    */
   public void addFileVersionWithLocalPath(CommonProtos.FilePath filePath, CommonProtos.FilePath localFilePath, long fileModificationTime, long fileDataLength, boolean useMountPoint) {
      insertFileVersion(filePath, localFilePath, fileModificationTime, true, fileDataLength, fileDataLength, FileChecksumHelper.IS_DIRECTORY,
            CompressionParametersHelper.create(ServerAndClientProtos.PreProcessAlgorithmSignature.Original, CommonProtos.CompressionAlgorithmSignature.None), null, useMountPoint);
   }

   /**
    * Stores a whole small file as one row, with any inline bytes in fileData and the caller's
    * checksum and compression parameters.
    */
   public void addFileVersionWithChecksum(CommonProtos.FilePath filePath, CommonProtos.FilePath localFilePath, long fileModificationTime, long fileDataLength,
         long unprocessedTotalFileDataLength, ServerAndClientProtos.FileChecksum fileChecksum, ServerAndClientProtos.CompressionParameters compressionParameters, byte[] fileData, boolean useMountPoint) {
      insertFileVersion(filePath, localFilePath, fileModificationTime, false, fileDataLength, unprocessedTotalFileDataLength, fileChecksum, compressionParameters, fileData, useMountPoint);
   }

   /**
    * Each call takes a new timestamp for both the relative backup time and the row modification
    * time, so repeated calls add versions instead of replacing one. With useMountPoint the path is
    * rewritten to its top-secret form before the block ID is built, so the row lands under that
    * path.
    */
   private void insertFileVersion(CommonProtos.FilePath filePath, CommonProtos.FilePath localFilePath, long fileModificationTime, boolean isDirectory, long fileDataLength,
         long unprocessedTotalFileDataLength, ServerAndClientProtos.FileChecksum fileChecksum, ServerAndClientProtos.CompressionParameters compressionParameters, byte[] fileData,
         boolean useMountPoint) {
      synchronized (writeLock) {
         long timestamp = CommonUtils.newTimestamp();

         if (useMountPoint) {
            filePath = EncryptionPathChecker.toTopSecretPath(filePath);
         }
         upsertBlock(smallFileBlockId(filePath, timestamp), fileModificationTime, isDirectory, 0, 0, -1, 0, 0, fileDataLength, unprocessedTotalFileDataLength, fileChecksum, false, false, timestamp,
               compressionParameters, ServerAndClientProtos.GlobalDeduplicationInfo.getDefaultInstance(), fileData, ServerAndClientProtos.DataBlockIV.getDefaultInstance(), localFilePath, true, false,
               false, newWriteBatch());
      }
      notifyChanged();
   }

   /**
    * Passes seamless as false, so no change notification is sent for this version.
    */
   public void addLargeFile(CommonProtos.FilePath filePath, long fileModificationTime, long fileSize, ServerAndClientProtos.FileChecksum fileChecksum) {
      addLargeFileVersion(filePath, CommonProtos.FilePath.getDefaultInstance(), fileModificationTime, fileSize, fileChecksum, false);
   }

   /**
    * The row uses the large-files block ID and fileSize for both lengths; unlike
    * insertFileVersion, notifyChanged runs only when seamless is true.
    */
   public void addLargeFileVersion(CommonProtos.FilePath filePath, CommonProtos.FilePath localFilePath, long fileModificationTime, long fileSize, ServerAndClientProtos.FileChecksum fileChecksum,
         boolean seamless) {
      ServerAndClientProtos.CompressionParameters compressionParameters = CompressionParametersHelper
            .create(ServerAndClientProtos.PreProcessAlgorithmSignature.Original, CommonProtos.CompressionAlgorithmSignature.None);
      synchronized (writeLock) {
         long timestamp = CommonUtils.newTimestamp();

         upsertBlock(FileDataBlockIDHelper.create(getLocalNodeId(), filePath, DataBlockIDHelper.getLargeFilesDataBlockID(), timestamp, 0), fileModificationTime, false, 0, 0, -1, 0, 0, fileSize,
               fileSize, fileChecksum, false, false, timestamp, compressionParameters, ServerAndClientProtos.GlobalDeduplicationInfo.getDefaultInstance(), null,
               ServerAndClientProtos.DataBlockIV.getDefaultInstance(), localFilePath, true, false, false, newWriteBatch());
      }
      if (seamless) {
         notifyChanged();
      }
   }

   /**
    * Block ID index 0 with the small-files data block ID, the form used by every single-row file
    * or directory version written here.
    */
   private ServerAndClientProtos.FileDataBlockID smallFileBlockId(CommonProtos.FilePath filePath, long timestamp) {
      return FileDataBlockIDHelper.create(getLocalNodeId(), filePath, DataBlockIDHelper.getSmallFilesDataBlockID(), timestamp, 0);
   }

   /**
    * Central write path, synchronized on this; callers usually hold writeLock first, giving the
    * lock order writeLock, then this. Argument checks throw RuntimeException before any SQL runs,
    * and the two block sizes must be both zero or both positive: (0, 0) and (100, 120) pass, (100,
    * 0) throws. A negative file modification time is only logged.
    */
   private synchronized void upsertBlock(ServerAndClientProtos.FileDataBlockID fileDataBlockId, long fileModificationTime, boolean isDirectory, int dataBlockSize, int uncompressedDataBlockSize,
         long dataBlockVersionTimestamp, long fileStartPosition, int dataBlockStartPosition, long fileDataLength, long unprocessedTotalFileDataLength, ServerAndClientProtos.FileChecksum fileChecksum,
         boolean fileIsDeleted, boolean fileVersionIsObsolete, long rowModificationTime, ServerAndClientProtos.CompressionParameters compressionParameters,
         ServerAndClientProtos.GlobalDeduplicationInfo globalDeduplicationInfo, byte[] fileData, ServerAndClientProtos.DataBlockIV dataBlockIV, CommonProtos.FilePath localFilePath, boolean updateCaches,
         boolean hasDataCheck, boolean assumeLargeFile, ModificationTimeTracker modTracker) {

      boolean saved = false;

      if (fileDataLength < 0) {
         throw new RuntimeException("fileDataLength cannot be negative.");
      }
      if (unprocessedTotalFileDataLength < 0) {
         throw new RuntimeException("unprocessedTotalFileDataLength cannot be negative.");
      }
      if (dataBlockSize < 0) {
         throw new RuntimeException("dataBlockSize cannot be negative.");
      }

      if (uncompressedDataBlockSize < 0) {
         throw new RuntimeException("uncompressedDataBlockSize cannot be negative.");
      }
      if (uncompressedDataBlockSize == 0 && dataBlockSize != 0) {
         throw new RuntimeException("uncompressedDataBlockSize cannot be 0 when dataBlockSize is NOT 0.");
      }
      if (uncompressedDataBlockSize != 0 && dataBlockSize == 0) {
         throw new RuntimeException("dataBlockSize cannot be 0 when uncompressedDataBlockSize is 0.");
      }

      if (fileModificationTime < 0) {
         AppLog.report("fileModificationTime <0.", CommonProtos.LogType.FileDataBlockDatabase);
      }

      if (ProtocolBuffersHelper.isNullOrDefault(fileDataBlockId.getFilePath())) {
         throw new RuntimeException("FilePath cannot be empty!");
      }
      if (ProtocolBuffersHelper.isNullOrDefault(fileDataBlockId.getNodeId())) {
         throw new RuntimeException("NodeID cannot be empty!");
      }

      // A negative backup time is rejected, while 0 is stored with only a warning.
      if (fileDataBlockId.getRelativeFileBackupTime() < 0) {
         throw new RuntimeException("Relative file backup time must be positive!");
      } else if (fileDataBlockId.getRelativeFileBackupTime() == 0) {
         AppLog.warn("Relative file backup time must be positive!");
      }

      // With assumeLargeFile, an unset DataBlockID is replaced by the large-files ID in a copy of
      // the key, and that copy is what gets stored and cached.
      if (assumeLargeFile && ProtocolBuffersHelper.isNullOrDefault(fileDataBlockId.getDataBlockId())) {
         AppLog.warn("Empty DataBlockID! Assuming that it's a large file.");
         fileDataBlockId = ServerAndClientProtos.FileDataBlockID.newBuilder(fileDataBlockId).setDataBlockId(DataBlockIDHelper.getLargeFilesDataBlockID()).build();
      }

      // Block version timestamps at or below zero are accepted only as -1. For an empty data
      // block, 0 or -5 becomes -1; for a non-empty block anything other than -1 at or below zero
      // throws.
      if (dataBlockVersionTimestamp <= 0 && dataBlockVersionTimestamp != -1) {
         if (!DataBlockIDHelper.isEmptyDataBlock(fileDataBlockId.getDataBlockId())) {
            throw new RuntimeException("Data-block version time can't be <=0 (unless it's -1)");
         } else {
            dataBlockVersionTimestamp = -1;
         }
      }

      // With hasDataCheck the row is looked up first: found means update, missing means insert,
      // and an insert failure is rethrown. Without it the insert runs directly; if it fails and
      // the row turns out to exist, an update is tried, and if no row exists the original error is
      // rethrown.
      try {
         BooleanPair<Long, Boolean> rowInfo = null;
         if (hasDataCheck) {
            rowInfo = getRowInfo(fileDataBlockId);
         }
         if (rowInfo == null) {
            try {
               insertRow(fileDataBlockId, fileModificationTime, isDirectory, dataBlockSize, uncompressedDataBlockSize, dataBlockVersionTimestamp, fileStartPosition, dataBlockStartPosition,
                     fileDataLength, unprocessedTotalFileDataLength, fileChecksum, fileIsDeleted, fileVersionIsObsolete, rowModificationTime, compressionParameters, globalDeduplicationInfo, fileData,
                     dataBlockIV, localFilePath, modTracker);
               saved = true;
            } catch (Throwable e) {
               if (hasDataCheck) {
                  throw e;
               }
               rowInfo = getRowInfo(fileDataBlockId);
               if (rowInfo == null) {
                  throw e;
               }
               AppLog.info("Error while inserting row. Attempting update.", e);
               saved = updateBlock(fileDataBlockId, fileModificationTime, isDirectory, dataBlockSize, uncompressedDataBlockSize, dataBlockVersionTimestamp, fileStartPosition, dataBlockStartPosition,
                     fileDataLength, unprocessedTotalFileDataLength, fileChecksum, fileIsDeleted, fileVersionIsObsolete, rowModificationTime, compressionParameters, globalDeduplicationInfo, fileData,
                     dataBlockIV, localFilePath, rowInfo, modTracker);
            }
         } else {
            saved = updateBlock(fileDataBlockId, fileModificationTime, isDirectory, dataBlockSize, uncompressedDataBlockSize, dataBlockVersionTimestamp, fileStartPosition, dataBlockStartPosition,
                  fileDataLength, unprocessedTotalFileDataLength, fileChecksum, fileIsDeleted, fileVersionIsObsolete, rowModificationTime, compressionParameters, globalDeduplicationInfo, fileData,
                  dataBlockIV, localFilePath, rowInfo, modTracker);
         }

         // Caches change only when a row was actually written; an update skipped for an older row
         // modification time leaves every cache untouched.
         if (saved && updateCaches) {
            updateBlockCaches(fileDataBlockId, isDirectory, fileVersionIsObsolete);
            updateRowModificationTime(fileDataBlockId.getNodeId(), rowModificationTime);
         }
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   /**
    * Returns false without writing when the row modification time, after any tracker adjustment,
    * is not newer than the stored one: stored 1000 and incoming 1000 is skipped, incoming 1001 is
    * written. withData is false, so the fileData column keeps its stored bytes.
    */
   private boolean updateBlock(ServerAndClientProtos.FileDataBlockID fileDataBlockId, long fileModificationTime, boolean isDirectory, int dataBlockSize, int uncompressedDataBlockSize,
         long dataBlockVersionTimestamp, long fileStartPosition, int dataBlockStartPosition, long fileDataLength, long unprocessedTotalFileDataLength, ServerAndClientProtos.FileChecksum fileChecksum,
         boolean isDeleted, boolean isObsolete, long rowModificationTime, ServerAndClientProtos.CompressionParameters compressionParameters,
         ServerAndClientProtos.GlobalDeduplicationInfo globalDeduplicationInfo, byte[] fileData, ServerAndClientProtos.DataBlockIV dataBlockIV, CommonProtos.FilePath localFilePath,
         BooleanPair<Long, Boolean> rowInfo, ModificationTimeTracker modTracker) throws Exception {
      boolean saved = false;
      synchronized (updateStatement) {
         if (modTracker != null) {
            rowModificationTime = modTracker.updateRowModificationTime(rowModificationTime);
         }
         if (rowModificationTime <= rowInfo.getFirst()) {
            return saved;
         }
         bindBlockParams(fileDataBlockId, fileModificationTime, isDirectory, dataBlockSize, uncompressedDataBlockSize, dataBlockVersionTimestamp, fileStartPosition, dataBlockStartPosition,
               fileDataLength, unprocessedTotalFileDataLength, fileChecksum, isDeleted, isObsolete, rowModificationTime, compressionParameters, globalDeduplicationInfo, fileData, dataBlockIV,
               localFilePath, updateStatement, false);
         bindFileIdParams(fileDataBlockId, updateStatement, 22);
         // saved becomes true only when the key in the WHERE clause matched at least one row.
         int modifiedRows = executeInt(updateStatement);
         if (AppLog.isDebugEnabled()) {
            AppLog.debug("UPDATE FileDataBlock", fileDataBlockId.getFilePath(), fileDataBlockId.getDataBlockId());
         }
         saved = modifiedRows > 0;
      }
      return saved;
   }

   /**
    * Caches are cleared and the server clock refreshed before the base class reopens, so nothing
    * cached from the previous connection survives it.
    */
   @Override
   public void reopen(boolean locked) {
      clearCachesForNode();
      getServerClock().refresh();
      super.reopen(locked);
   }

   /**
    * Clears the in-memory maximum for every node but deletes the on-disk file of the local node
    * only.
    */
   private void clearCachesForNode() {
      maxRowModCache.clear();
      invalidateNodeCaches(getLocalNodeId());
   }

   private boolean isLocalNode(CommonProtos.NodeID nodeID) {
      return nodeID.getId() == localNodeIdValue();
   }

   /**
    * Both copies go under cacheLock, so the next getMaxRowModification for this node falls through
    * to the database.
    */
   private void invalidateNodeCaches(CommonProtos.NodeID nodeID) {
      synchronized (cacheLock) {
         maxRowModCache.invalidate(nodeID);
         deleteMaxRowModFile(nodeID);
      }
   }

   private void deleteMaxRowModFile(CommonProtos.NodeID nodeID) {
      FileReadabilityChecker.delete(maxRowModFile(nodeID));
   }

   /**
    * An open result set of checksums kept between calls of getRandomUploadedFile, so each call
    * resumes where the last one stopped. The lock and the Random are static, so they are shared by
    * every instance.
    */
   private ResultSet randomResultSet = null;
   private static final Object randomQueryLock = new Object();
   private volatile boolean randomQueriesReady = false;
   private static final Random random = new Random();

   /**
    * Maps a block to its version key; used to group cursor rows into versions, to split lists in
    * splitByKey and to start new trackers in saveFileDataBlocks.
    */
   private static final Function<ServerAndClientProtos.FileDataBlock, FileVersionKey> fileVersionKeyFunction = new FileVersionKeyFunction();

   private final Predicate<ServerAndClientProtos.FileDataBlockList> defaultFilter = new ObsoleteFilter(this);

   private final Object totalLock = new Object();
   /**
    * -1 marks the cached total as invalid; the expiry is on the System.nanoTime clock, set one
    * hour ahead by recomputeTotal.
    */
   private volatile long cachedUnprocessedTotal = -1;
   private volatile long cacheExpiryNanos = 0;
   private volatile boolean recomputing = false;

   /**
    * -1 means the numeric local node ID has not been read yet; localNodeId is fetched once from
    * the provider and then reused.
    */
   private long cachedNodeIdValue = -1;
   private CommonProtos.NodeID localNodeId;

   final Object fileLock = new Object();


   private long getLocalMaxRowModification() throws SQLException {
      return getMaxRowModification(getLocalNodeId());
   }

   /**
    * Looks in memory, then in the node's file, then queries the database and stores the answer in
    * both places. -1 means nothing cached, so a node with no rows caches 0 and that 0 is returned
    * without another query.
    */
   public long getMaxRowModification(CommonProtos.NodeID nodeID) throws SQLException {
      synchronized (cacheLock) {
         Long maxRowMod = getCachedMaxRowModification(nodeID);
         if (maxRowMod > -1) {
            return maxRowMod;
         }
         maxRowMod = queryMaxRowModification(nodeID);
         cacheMaxRowModification(nodeID, maxRowMod);
         return maxRowMod;
      }
   }

   /**
    * For the local node the stored maximum is also passed to CommonUtils.observeTimestamp before
    * being returned.
    */
   private long queryMaxRowModification(CommonProtos.NodeID nodeID) throws SQLException {
      synchronized (selectMaxRowModTimeStatement) {
         bindNodeId(selectMaxRowModTimeStatement, nodeID, 1);
         long maxRowModTime = getLongOrDefault(selectMaxRowModTimeStatement, "MAXROWMODIFICATIONTIME", 0);
         if (isLocalNode(nodeID)) {
            CommonUtils.observeTimestamp(maxRowModTime);
         }
         return maxRowModTime;
      }
   }

   /**
    * Only raises the cached maximum: with 500 cached, 400 changes nothing and 600 is written to
    * memory and file. It may query the database first if nothing is cached; cacheLock is
    * reentrant, so the nested calls do not block.
    */
   public void updateRowModificationTime(CommonProtos.NodeID nodeID, long maxRowMod) throws SQLException {
      synchronized (cacheLock) {
         if (maxRowMod > getMaxRowModification(nodeID)) {
            cacheMaxRowModification(nodeID, maxRowMod);
         }
      }
   }

   /**
    * The file is written before the memory entry, both under cacheLock.
    */
   private void cacheMaxRowModification(CommonProtos.NodeID nodeID, long maxRowModification) {
      synchronized (cacheLock) {
         FileReadabilityChecker.writeLong(maxRowModFile(nodeID), maxRowModification);
         maxRowModCache.put(nodeID, maxRowModification);
      }
   }

   private Long getCachedMaxRowModification(CommonProtos.NodeID nodeID) {
      Long maxRowMod = maxRowModCache.getIfPresent(nodeID);
      if (maxRowMod != null) {
         return maxRowMod;
      }
      return loadMaxRowModificationFile(nodeID);
   }

   /**
    * A missing or unreadable value becomes -1, the same "not cached" marker the memory cache uses.
    */
   private long loadMaxRowModificationFile(CommonProtos.NodeID nodeID) {
      Long rowMod = FileReadabilityChecker.readLong(maxRowModFile(nodeID));
      if (rowMod == null) {
         rowMod = -1L;
      }
      return rowMod;
   }

   /**
    * One file per node in the database directory; node 42 maps to "MaxRowModificationTime-42".
    */
   private Path maxRowModFile(CommonProtos.NodeID nodeID) {
      return DatabaseDirectory.get().resolve("MaxRowModificationTime-" + nodeID.getId());
   }


   /**
    * Returns 0 when the node has no rows, the default passed to getLongOrDefault.
    */
   public long getMinRowModification(CommonProtos.NodeID nodeID) throws SQLException {
      synchronized (selectMinRowModTimeStatement) {
         bindNodeId(selectMinRowModTimeStatement, nodeID, 1);
         return getLongOrDefault(selectMinRowModTimeStatement, "MINROWMODIFICATIONTIME", 0);
      }
   }

   /**
    * True when the local node's newest row modification time is later than the server clock; any
    * failure is rethrown unchecked.
    */
   public boolean hasPendingChanges() {
      try {
         return getLocalMaxRowModification() > getServerTime();
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   /**
    * Removes no rows; it drops the node's directory trees and the cached total, and for the local
    * node also file sizes and block-ID sets.
    */
   public void deleteNodeData(CommonProtos.NodeID nodeID) {
      invalidateCaches(nodeID);
      invalidateTotal();
      invalidateIfLocal(nodeID);
   }

   private void invalidateIfLocal(CommonProtos.NodeID nodeID) {
      if (isLocalNode(nodeID)) {
         invalidateAllCaches();
      }
   }

   /**
    * A non-obsolete block posts the has-blocks event. For the local node an obsolete block drops
    * both block-ID sets, to be reloaded on the next read, while a live block is added to them. The
    * file-size entry for the path is dropped, and the node's directory tree is updated: an
    * obsolete row removes the path only if no non-obsolete version remains, otherwise the path is
    * added.
    */
   private void updateBlockCaches(ServerAndClientProtos.FileDataBlockID fileDataBlockId, boolean isDirectory, boolean isObsolete) throws Exception {
      CommonProtos.NodeID nodeID = fileDataBlockId.getNodeId();
      if (!isObsolete) {
         postHasFileDataBlocks(nodeID);
      }

      if (nodeID.equals(getLocalNodeId())) {
         if (isObsolete) {
            clearBlockIdCache();
         } else {
            addBlockIdToCache(fileDataBlockId);
         }
      }

      CommonProtos.FilePath filePath = fileDataBlockId.getFilePath();
      boolean isTopSecret = pathMapper.isTopSecret(fileDataBlockId.getFilePath());
      fileSizeCache.invalidate(filePath.getPath());
      PathTreeNode<String> treeNode = getDirectoryListing(nodeID, isTopSecret);
      if (treeNode != null) {
         String path = filePath.getPath();
         boolean add = true;
         if (isObsolete) {
            // Read without validation and without file data; a null or empty result means the path
            // has no live version left.
            ServerAndClientProtos.FileDataBlockList versions = findFirstVersionChecked(nodeID, filePath, defaultFilter, false, false);
            if (versions == null || versions.getFileDataBlocksCount() <= 0) {
               treeNode.remove(PathTreeOps.split(path));
               add = false;
            }
         }
         if (add) {
            PathTreeOps.add(treeNode, path, isDirectory);
         }
      }
   }

   public void postHasFileDataBlocks(CommonProtos.NodeID nodeID) {
      this.eventBus.post(UpdateHasFileDataBlocksEventHelper.create(nodeID, true));
   }

   public void notifyChanged() {
      notifyChangedAsync(false);
   }

   /**
    * Runs a NotifyTask on the background executor, so callers do not wait; notifyIfRestoring is
    * handed to the task unchanged.
    */
   public void notifyChangedAsync(boolean notifyIfRestoring) {
      BackgroundExecutor.getInstance().execute(new NotifyTask(this, notifyIfRestoring));
   }

   /**
    * withData is true, so parameter 20 carries fileData and the IV and local path move to 21 and
    * 22.
    */
   private void insertRow(ServerAndClientProtos.FileDataBlockID fileDataBlockId, long fileModificationTime, boolean isDirectory, int dataBlockSize, int uncompressedDataBlockSize,
         long dataBlockVersionTimestamp, long fileStartPosition, int dataBlockStartPosition, long fileDataLength, long unprocessedTotalFileDataLength, ServerAndClientProtos.FileChecksum fileChecksum,
         boolean fileIsDeleted, boolean fileVersionIsObsolete, long rowModificationTime, ServerAndClientProtos.CompressionParameters compressionParameters,
         ServerAndClientProtos.GlobalDeduplicationInfo globalDeduplicationInfo, byte[] fileData, ServerAndClientProtos.DataBlockIV dataBlockIV, CommonProtos.FilePath localFilePath,
         ModificationTimeTracker modTracker) throws Exception {
      synchronized (insertStatement) {
         if (modTracker != null) {
            rowModificationTime = modTracker.updateRowModificationTime(rowModificationTime);
         }
         bindBlockParams(fileDataBlockId, fileModificationTime, isDirectory, dataBlockSize, uncompressedDataBlockSize, dataBlockVersionTimestamp, fileStartPosition, dataBlockStartPosition,
               fileDataLength, unprocessedTotalFileDataLength, fileChecksum, fileIsDeleted, fileVersionIsObsolete, rowModificationTime, compressionParameters, globalDeduplicationInfo, fileData,
               dataBlockIV, localFilePath, insertStatement, true);
         executeBoolean(insertStatement);
         if (AppLog.isDebugEnabled()) {
            AppLog.debug("INSERT FileDataBlock", fileDataBlockId.getFilePath(), fileDataBlockId.getDataBlockId());
         }
      }
   }

   /**
    * Int sizes are bound with setLong. A null fileData is stored as an empty byte array, not SQL
    * NULL. The local path is stored only when FileDataBlockHelper says so, is mapped when the
    * resolver asks for it, and is otherwise stored as an empty string.
    */
   private void bindBlockParams(ServerAndClientProtos.FileDataBlockID fileDataBlockId, long fileModificationTime, boolean isDirectory, int dataBlockSize, int uncompressedDataBlockSize,
         long dataBlockVersionTimestamp, long fileStartPosition, int dataBlockStartPosition, long fileDataLength, long unprocessedTotalFileDataLength, ServerAndClientProtos.FileChecksum fileChecksum,
         boolean fileIsDeleted, boolean fileVersionIsObsolete, long rowModificationTime, ServerAndClientProtos.CompressionParameters compressionParameters,
         ServerAndClientProtos.GlobalDeduplicationInfo globalDeduplicationInfo, byte[] fileData, ServerAndClientProtos.DataBlockIV dataBlockIV, CommonProtos.FilePath localFilePath,
         PreparedStatement statement, boolean withData) throws Exception {
      CommonProtos.FilePath filePath = fileDataBlockId.getFilePath();
      bindFileIdParams(fileDataBlockId, statement, 1);
      statement.setLong(5, fileModificationTime);
      statement.setBoolean(6, isDirectory);
      statement.setLong(7, dataBlockSize);
      statement.setLong(8, uncompressedDataBlockSize);
      statement.setLong(9, dataBlockVersionTimestamp);
      statement.setLong(10, fileStartPosition);
      statement.setLong(11, dataBlockStartPosition);
      statement.setLong(12, fileDataLength);
      statement.setLong(13, unprocessedTotalFileDataLength);
      FileChecksumHelper.setParameter(fileChecksum, statement, 14);
      statement.setBoolean(15, fileIsDeleted);
      statement.setBoolean(16, fileVersionIsObsolete);
      statement.setLong(17, rowModificationTime);
      statement.setBytes(18, compressionParameters.toByteArray());
      statement.setBytes(19, globalDeduplicationInfo.toByteArray());

      int index = 20;
      if (withData) {
         if (fileData == null) {
            fileData = new byte[0];
         }
         statement.setBytes(index++, fileData);
      }

      statement.setBytes(index++, dataBlockIV.toByteArray());

      String localFilePathString = "";
      if (FileDataBlockHelper.shouldSaveLocalFilePath(localFilePath, filePath)) {
         localFilePathString = localFilePath.getPath();
         if (!CommonUtils.isNullOrEmpty(localFilePathString) && pathMapper.needsLocalPathMapping(filePath.getPath())) {
            localFilePathString = pathMapper.mapLocalPath(localFilePathString);
         }
      }

      statement.setString(index, localFilePathString);
   }

   /**
    * Uses mapFilePath from the resolver, while bindFileIdParams uses toStoredPath; the per-path
    * version, exists and delete statements bind through this one.
    */
   private void setPathParam(PreparedStatement statement, CommonProtos.FilePath filePath, int index) throws Exception {
      statement.setString(index, pathMapper.mapFilePath(filePath).getPath());
   }

   /**
    * Prepares a new statement on each call for the local node, ordered by block version timestamp
    * and block position, and hands it to the returned cursor, which the caller must close.
    * skipTopSecret swaps the default filter for NotTopSecretFilter.
    */
   public ClosableIterator<BooleanPair<CommonProtos.DataBlockID, Long>> queryByDataBlockId(CommonProtos.DataBlockID dataBlockID, boolean skipTopSecret) throws SQLException {
      PreparedStatement statement = getConnection().prepareStatement(
            "SELECT  filePath,  dataBlockID,  nodeID,  relativeFileBackupTime,  fileModificationTime,  isDirectory,  dataBlockSize ,  uncompressedDataBlockSize ,  dataBlockVersionTimestamp ,  fileStartPosition ,  dataBlockStartPosition ,  fileDataLength,    unprocessedTotalFileDataLength,    fileChecksum,    fileIsDeleted,    fileVersionIsObsolete,    rowModificationTime,    compressionParameters,  globalDeduplicationInfo,  dataBlockIV,  localFilePath  FROM FileDataBlocks  WHERE DataBlockID = ? AND NodeID = ? ORDER BY DataBlockVersionTimestamp, DataBlockStartPosition ASC");
      DataBlockIDAndIndexHelper.setPreparedStatementParameter(statement, 1, dataBlockID, 0);
      bindLocalNodeId(statement, 2);
      Predicate<ServerAndClientProtos.FileDataBlockList> predicate = this.defaultFilter;
      if (skipTopSecret) {
         predicate = new NotTopSecretFilter(this);
      }
      return createCursor(statement, new BlockIdVersionFunction(this), predicate, Integer.MAX_VALUE, false, true, false);
   }

   private ServerAndClientProtos.FileDataBlockList findFirstVersion(CommonProtos.NodeID nodeID, CommonProtos.FilePath filePath,
                                                                    Predicate<ServerAndClientProtos.FileDataBlockList> filter, boolean includeFileData) {
      return findFirstVersionChecked(nodeID, filePath, filter, includeFileData, true);
   }

   /**
    * Asks the cursor for a limit of 1 and returns the first version, or null when there is none.
    * With validate true a failed check posts a repair event, but the version is still returned.
    * Checked exceptions are rethrown unchecked.
    */
   private ServerAndClientProtos.FileDataBlockList findFirstVersionChecked(CommonProtos.NodeID nodeID, CommonProtos.FilePath filePath,
                                                                           Predicate<ServerAndClientProtos.FileDataBlockList> filter, boolean includeFileData,
                                                                           boolean validate) {
      try {
         final List<ServerAndClientProtos.FileDataBlockList> versions = queryVersionsLimited(filePath, nodeID, filter, 1, includeFileData);
         if (CommonUtils.isEmpty(versions)) {
            return null;
         }
         ServerAndClientProtos.FileDataBlockList latestVersion = versions.get(0);
         if (validate) {
            validateVersion(latestVersion);
         }
         return latestVersion;
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   public ServerAndClientProtos.FileDataBlockList getFileDataBlockList(CommonProtos.FilePath filePath) {
      return findFirstVersion(getLocalNodeId(), filePath, this.defaultFilter, false);
   }

   /**
    * Same lookup as getFileDataBlockList, filtered by VersionAtFilter for the given version
    * timestamp.
    */
   public ServerAndClientProtos.FileDataBlockList getVersionAt(CommonProtos.FilePath filePath, long expectedVersionTimestamp) {
      return findFirstVersion(getLocalNodeId(), filePath, new VersionAtFilter(this, expectedVersionTimestamp), false);
   }

   public List<ServerAndClientProtos.FileDataBlockList> getAllVersions(CommonProtos.FilePath filePath) throws Exception {
      return queryVersions(filePath, getLocalNodeId(), this.defaultFilter, true);
   }

   public List<ServerAndClientProtos.FileDataBlockList> getAllVersionsForNode(CommonProtos.NodeID nodeID, CommonProtos.FilePath filePath, boolean includeFileData) throws Exception {
      return queryVersions(filePath, nodeID, this.defaultFilter, includeFileData);
   }

   /**
    * Unlike getFileDataBlockList this includes file data and uses LatestVersionFilter.
    */
   public ServerAndClientProtos.FileDataBlockList getLatestVersion(CommonProtos.FilePath filePath) {
      return findFirstVersion(getLocalNodeId(), filePath, new LatestVersionFilter(this), true);
   }

   /**
    * Guava EventBus subscriber: each changed block is reported with the file rows that use it.
    */
   @Subscribe
   public void onBlockChangedEvent(BlockChangedEvent blockChangedEvent) {
      postBackupChange(blockChangedEvent.getDataBlockId());
   }

   /**
    * Skips the work once external resources are closed, gathers every block of the local,
    * non-top-secret versions that use the block, and notifies the UI only if any were found.
    * Errors are logged and not rethrown, so an event handler cannot fail.
    */
   private void postBackupChange(CommonProtos.DataBlockID dataBlockID) {
      try {
         if (isExternalResourcesClosed()) {
            return;
         }

         final List<ServerAndClientProtos.FileDataBlock> files = new ArrayList<>();
         try (ClosableIterator iterator = queryByDataBlockId(dataBlockID, true)) {
            while (iterator.hasNext()) {
               files.addAll(((ServerAndClientProtos.FileDataBlockList) iterator.next()).getFileDataBlocksList());
            }
         }

         if (!CommonUtils.isEmpty(files)) {
            this.backupChangeNotifier.get().onBlocksChanged(files);
         }

      } catch (Exception e) {
         AppLog.report("Error while post backup change event", CommonProtos.LogType.UIBackend, e);
      }
   }

   public boolean isRestoring() {
      return this.restoring;
   }

   /**
    * The escaped folder prefix is tested against the types before the loop lower-cases them, and
    * that loop changes the caller's array in place. It then scans paths under the prefix for the
    * given node and returns true at the first match. Example: folder "/a_b" gives the pattern
    * "/a\_b%".
    */
   public boolean hasFileUnder(CommonProtos.FilePath folderPath, String[] fileTypes, CommonProtos.NodeID nodeID) throws SQLException {
      String likePrefix = toLikePrefix(folderPath);
      if (endsWithAny(fileTypes, likePrefix)) {
         return true;
      }
      for (int i = 0; i < fileTypes.length; i++) {
         fileTypes[i] = CommonUtils.toLowerCase(fileTypes[i]);
      }

      synchronized (selectPathsLikeStatement) {
         selectPathsLikeStatement.setString(1, likePrefix + "%");
         bindNodeId(selectPathsLikeStatement, nodeID, 2);
         try (ResultSet resultSet = executeQuery(selectPathsLikeStatement)) {
            while (resultSet.next()) {
               if (endsWithAny(fileTypes, resultSet.getString(1))) {
                  return true;
               }
            }
            return false;
         }
      }
   }

   /**
    * The backslash is escaped first so the escapes added next are not doubled; "50%_off" becomes
    * "50\%\_off". An empty path yields "", so callers end up with the pattern "%", which matches
    * every path.
    */
   private String toLikePrefix(CommonProtos.FilePath filePath) {

      String path = filePath.getPath();
      if (CommonUtils.isNullOrEmpty(path)) {
         return "";
      }

      return path.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_").replace("[", "\\[");
   }


   /**
    * Returns stored paths as the database holds them, one entry per matching block row, so a path
    * with several blocks or versions appears more than once.
    */
   public List<String> listPathsUnder(CommonProtos.FilePath filePath, CommonProtos.NodeID nodeID) throws SQLException {
      String likePrefix = toLikePrefix(filePath);
      List<String> paths = new ArrayList<>();
      synchronized (selectPathsLikeStatement) {
         selectPathsLikeStatement.setString(1, likePrefix + "%");
         bindNodeId(selectPathsLikeStatement, nodeID, 2);
         try (ResultSet resultSet = executeQuery(selectPathsLikeStatement)) {
            while (resultSet.next()) {
               paths.add(resultSet.getString(1));
            }
         }
      }
      return paths;
   }

   /**
    * The request marker is a row offset into pagedUploadedStatement; a category with no extensions
    * returns the default response with no paths.
    */
   public ClientAPIProtos.UploadedFileResponse getUploadedFiles(ClientAPIProtos.UploadedFileRequest request) throws Exception {

      CommonProtos.NodeID nodeID = request.getNodeId();
      long marker = request.getMarker();
      ClientAPIProtos.BackupCategory category = request.getBackupCategory();

      final String[] fileExtensions = BackupCategoryHelper.getFileExtensionsOfCategory(category);
      if (CommonUtils.isEmpty(fileExtensions)) {
         return ClientAPIProtos.UploadedFileResponse.getDefaultInstance();
      }

      ClientAPIProtos.UploadedFileResponse.Builder resultBuilder = ClientAPIProtos.UploadedFileResponse.newBuilder();
      return collectUploadedFiles(nodeID, fileExtensions, marker, resultBuilder, 0);
   }

   /**
    * Reads pages of 100 rows on mobile and 1,000 elsewhere, keeping rows of the requested node (or
    * any node when the request's NodeID is the default) whose path ends with an extension and that
    * resolve to a visible version. Example: limit 1000, marker 0, 1000 rows, 10 matches, depth 0
    * gives marker 1000, and since 20 * 10 < 1000 the next page is read in a recursive call made
    * after the statement lock is released.
    */
   private ClientAPIProtos.UploadedFileResponse collectUploadedFiles(CommonProtos.NodeID nodeID, String[] fileExtensions, long marker,
         ClientAPIProtos.UploadedFileResponse.Builder resultBuilder, int depth) throws Exception {
      int addedCount = 0;
      int rowsRead = 0;
      int limit = Platform.isMobile() ? 100 : 1_000;

      synchronized (pagedUploadedStatement) {
         pagedUploadedStatement.setInt(1, limit);
         pagedUploadedStatement.setLong(2, marker);

         try (ResultSet resultSet = executeQuery(pagedUploadedStatement)) {
            while (resultSet.next()) {
               rowsRead++;
               if (!nodeID.equals(CommonProtos.NodeID.getDefaultInstance()) && !readNodeId(resultSet).equals(nodeID)) {
                  continue;
               }

               if (endsWithAny(fileExtensions, readPath(resultSet))) {
                  ClientAPIProtos.NodeFilePath nodeFilePath = readNodeFilePath(resultSet, true);
                  if (nodeFilePath != null) {
                     resultBuilder.addNodeFilePaths(nodeFilePath);
                     addedCount++;
                  }
               }
            }
         }
      }

      long newMarker = nextMarker(marker, rowsRead, limit);
      if (!shouldContinuePaging(newMarker, addedCount, rowsRead, depth)) {
         resultBuilder.setMarker(newMarker);
         return resultBuilder.build();
      } else {
         return collectUploadedFiles(nodeID, fileExtensions, newMarker, resultBuilder, depth + 1);
      }
   }

   /**
    * Sorts each distinct (path, row modification time) pair by the server clock: at or before now
    * counts as uploaded, later as uploading. A path with rows on both sides of now appears in both
    * lists.
    */
   public ClientAPIProtos.FilePathsResponse getFilePaths() throws SQLException {
      final ClientAPIProtos.FilePathsResponse.Builder responseBuilder = ClientAPIProtos.FilePathsResponse.newBuilder();
      synchronized (uploadedFilesStatement) {
         bindLocalNodeId(uploadedFilesStatement, 1);
         try (ResultSet resultSet = executeQuery(uploadedFilesStatement)) {
            long now = getServerClock().getTime();
            while (resultSet.next()) {
               String path = resultSet.getString(1);
               if (resultSet.getLong(2) <= now) {
                  responseBuilder.addUploadedFiles(path);
               } else {
                  responseBuilder.addUploadingFiles(path);
               }
            }
         }
      }
      return responseBuilder.build();
   }

   public ClientAPIProtos.BiggestUploadedFileResponse getBiggestUploadedFiles(ClientAPIProtos.BiggestUploadedFileRequest biggestUploadedFileRequest) throws Exception {
      final ClientAPIProtos.BiggestUploadedFileResponse.Builder builder = ClientAPIProtos.BiggestUploadedFileResponse.newBuilder();
      return queryBiggestUploaded(biggestUploadedFileRequest.getNodeId(), biggestUploadedFileRequest.getRankingSize(), biggestUploadedFileRequest.getDeletedLocally(), builder);
   }

   /**
    * Binds NodeID, the deleted flag and the ranking size in the order of the statement's
    * placeholders; no version resolution is applied, so obsolete-at-head paths can still be
    * returned.
    */
   private ClientAPIProtos.BiggestUploadedFileResponse queryBiggestUploaded(CommonProtos.NodeID nodeID, long rankingSize, boolean deletedLocally,
                                                                     ClientAPIProtos.BiggestUploadedFileResponse.Builder builder) throws
         Exception {
      synchronized (biggestUploadedStatement) {
         biggestUploadedStatement.setLong(1, nodeID.getId());
         biggestUploadedStatement.setBoolean(2, deletedLocally);
         biggestUploadedStatement.setLong(3, rankingSize);
         try (ResultSet resultSet = executeQuery(biggestUploadedStatement)) {
            while (resultSet.next()) {
               ClientAPIProtos.NodeFilePath nodeFilePath = readNodeFilePath(resultSet, false);
               if (nodeFilePath != null) {
                  builder.addNodeFilePaths(nodeFilePath);
               }
            }
         }
      }
      return builder.build();
   }

   /**
    * A full page means more may follow: marker 2000, 1000 rows, limit 1000 gives 3000. A short
    * page of 400 rows returns -1, which ends paging.
    */
   private long nextMarker(long marker, int rowsRead, int limit) {
      return rowsRead >= limit ? marker + limit : -1;
   }

   /**
    * Stops at the end marker. With no matches on the page, keeps going up to depth 100. With
    * matches, goes on only below depth 2 and while matches are rarer than 1 in 20 rows: 10 of 1000
    * continues, 60 of 1000 stops.
    */
   private boolean shouldContinuePaging(long newMarker, int matchingFiles, int rowsRead, int depth) {
      if (newMarker == -1) {
         return false;
      } else if (matchingFiles == 0) {
         return depth < 100;
      } else {
         return depth < 2 && 20 * matchingFiles < rowsRead;
      }
   }

   /**
    * Only the path is lower-cased, so types must already be lower-case to match; an empty type
    * array never matches.
    */
   private boolean endsWithAny(String[] fileTypes, String path) {
      String fullPath = CommonUtils.toLowerCase(path);
      for (String type : fileTypes) {
         if (fullPath.endsWith(type)) {
            return true;
         }
      }
      return false;
   }

   public Collection<ClientAPIProtos.NodeFilePath> getRecentUploads(ClientAPIProtos.UploadedFilesByDateRequest request) throws Exception {
      return queryUploadsByDate(recentUploadsStatement, request);
   }

   public Collection<ClientAPIProtos.NodeFilePath> getUploadsByModificationDate(ClientAPIProtos.UploadedFilesByDateRequest uploadedFilesRequest)
         throws Exception {
      return queryUploadsByDate(uploadsByDateStatement, uploadedFilesRequest);
   }

   /**
    * The time range comes from TimeRanges and the limit defaults to 10. The limit applies in SQL
    * before the category filter, so fewer than limit paths can come back. NoCategory accepts every
    * path.
    */
   private Collection<ClientAPIProtos.NodeFilePath> queryUploadsByDate(PreparedStatement statement, ClientAPIProtos.UploadedFilesByDateRequest uploadedFilesRequest) throws Exception {
      long startModificationTime = TimeRanges.getStart(uploadedFilesRequest.getYearsAgo(), uploadedFilesRequest.getDaysAgo());
      long endModificationTime = TimeRanges.getEnd(uploadedFilesRequest.getYearsAgo(), uploadedFilesRequest.getDaysAgo());
      ClientAPIProtos.BackupCategory category = uploadedFilesRequest.getCategory();
      ArrayList<ClientAPIProtos.NodeFilePath> nodeFilePaths = new ArrayList<>();
      int limit = uploadedFilesRequest.hasLimit() ? uploadedFilesRequest.getLimit() : 10;

      synchronized (statement) {
         statement.setLong(1, startModificationTime);
         statement.setLong(2, endModificationTime);
         statement.setInt(3, limit);
         String[] fileExtensions = BackupCategoryHelper.getFileExtensionsOfCategory(category);
         try (ResultSet resultSet = executeQuery(statement)) {
            while (resultSet.next()) {
               String path = readPath(resultSet);
               if (category.equals(ClientAPIProtos.BackupCategory.NoCategory) || endsWithAny(fileExtensions, path)) {
                  ClientAPIProtos.NodeFilePath nodeFilePath = readNodeFilePath(resultSet, true);
                  if (nodeFilePath != null) {
                     nodeFilePaths.add(nodeFilePath);
                  }
               }
            }
         }
      }

      return nodeFilePaths;
   }


   /**
    * The extensions of all requested categories are merged, and the shared checksum cursor is
    * advanced under the static lock until a visible file matches or the cursor runs out, which
    * yields the default NodeFilePath.
    */
   public ClientAPIProtos.NodeFilePath getRandomUploadedFile(List<ClientAPIProtos.BackupCategory> backupCategories) throws Exception {
      final List<String> fileTypes = new ArrayList<>();
      for (ClientAPIProtos.BackupCategory category : backupCategories) {
         Collections.addAll(fileTypes, BackupCategoryHelper.getFileExtensionsOfCategory(category));
      }
      synchronized (randomQueryLock) {
         ensureRandomQuery();
         return findMatchingByChecksum(randomResultSet, fileTypes.toArray(new String[fileTypes.size()]));
      }
   }

   /**
    * A new query starts only when the previous cursor is missing, closed or past its last row. It
    * starts from 20 random bytes and reads 50 checksums the first time, 10000 on later queries.
    */
   private void ensureRandomQuery() throws SQLException {
      synchronized (randomQueryLock) {
         if (isExhausted(randomResultSet)) {
            final byte[] fileHash = new byte[20];
            random.nextBytes(fileHash);
            FileChecksumHelper.setParameter(FileChecksumHelper.create(fileHash), randomChecksumStatement, 1);
            int count = 10000;
            if (!randomQueriesReady) {
               count = 50;
            }
            randomChecksumStatement.setLong(2, count);
            randomResultSet = executeQuery(randomChecksumStatement);
            randomQueriesReady = true;
         }
      }
   }

   /**
    * isAfterLast is false for an empty result, so in practice the closed check after
    * findMatchingByChecksum closes the cursor is what starts a new query.
    */
   private static boolean isExhausted(ResultSet resultSet) throws SQLException {
      return isClosedOrNull(resultSet) || resultSet.isAfterLast();
   }

   private static boolean isClosedOrNull(ResultSet resultSet) throws SQLException {
      return resultSet == null || resultSet.isClosed();
   }

   /**
    * Each cursor step consumes one checksum; rows with that checksum are checked for a matching
    * extension and a visible version, and the first hit is returned with the cursor left after
    * that checksum. Checksums without a real value are skipped. Once the cursor is exhausted it is
    * closed and the default instance returned.
    */
   private ClientAPIProtos.NodeFilePath findMatchingByChecksum(ResultSet resultSet, String[] fileTypes) throws Exception {
      while (resultSet.next()) {
         final ServerAndClientProtos.FileChecksum fileChecksum = FileChecksumHelper.fromResultSet(resultSet, 1, false, false);
         if (fileChecksum.getType() == ServerAndClientProtos.FileChecksumType.HasChecksum) {
            synchronized (findMatchingChecksumStatement) {
               FileChecksumHelper.setParameter(fileChecksum, findMatchingChecksumStatement, 1);
               try (ResultSet checksumResultSet = findMatchingChecksumStatement.executeQuery()) {
                  while (checksumResultSet.next()) {
                     if (endsWithAny(fileTypes, readPath(checksumResultSet))) {
                        ClientAPIProtos.NodeFilePath nodeFilePath = readNodeFilePath(checksumResultSet, true);
                        if (nodeFilePath != null) {
                           return nodeFilePath;
                        }
                     }
                  }
               }
            }
         }
      }
      resultSet.close();
      return ClientAPIProtos.NodeFilePath.getDefaultInstance();
   }

   /**
    * Decides from the path of the first row that uses the block; a block no row uses makes it
    * throw instead of answering false.
    */
   public boolean isTopSecret(CommonProtos.DataBlockID dataBlockId) throws SQLException {
      synchronized (selectPathByBlockStatement) {
         DataBlockIDAndIndexHelper.setPreparedStatementParameter(selectPathByBlockStatement, 1, dataBlockId, 0);
         try (ResultSet resultSet = executeQuery(selectPathByBlockStatement)) {
            if (resultSet.next()) {
               return EncryptionPathChecker.isTopSecret(resultSet.getString(1));
            }
         }
      }
      throw new RuntimeException("Cannot determine whether data-block is top secret or not. DataBlockID: " + DataBlockIDHelper.toCompactString(dataBlockId));
   }

   private List<ServerAndClientProtos.FileDataBlockList> queryVersions(CommonProtos.FilePath filePath, CommonProtos.NodeID nodeID,
                                                                       Predicate<ServerAndClientProtos.FileDataBlockList> filter, boolean includeFileData) throws Exception {
      return queryVersionsLimited(filePath, nodeID, filter, Integer.MAX_VALUE, includeFileData);
   }

   /**
    * Both statements are guarded by writeLock rather than their own monitors. The cursor is closed
    * before returning, and the versions come out in the statement's order, newest backup time
    * first.
    */
   private List<ServerAndClientProtos.FileDataBlockList> queryVersionsLimited(
         CommonProtos.FilePath filePath, CommonProtos.NodeID nodeID, Predicate<ServerAndClientProtos.FileDataBlockList> filter, int rowsToRead, boolean includeFileData) throws Exception {
      final PreparedStatement statement = includeFileData ? selectAllByPathStatement : selectColumnsByPathStatement;
      synchronized (writeLock) {
         setPathParam(statement, filePath, 1);
         bindNodeId(statement, nodeID, 2);
         try (ClosableIterator iterator = createCursor(statement, fileVersionKeyFunction, filter, rowsToRead, includeFileData, false, true)) {
            List<ServerAndClientProtos.FileDataBlockList> fileDataBlockLists = new ArrayList<>(1);
            Iterators.addAll(fileDataBlockLists, iterator);
            return fileDataBlockLists;
         }
      }
   }

   private <T> ClosableIterator<T> createCursor(PreparedStatement statement, final Function<ServerAndClientProtos.FileDataBlock, T> transform,
                                                     final Predicate<ServerAndClientProtos.FileDataBlockList> filter, int rowsToRead, final boolean includeFileData,
                                                     final boolean strictMatch, boolean ensureConsistency) throws SQLException {
      return new ClosableIterator<>(statement, includeFileData, transform, filter, rowsToRead, strictMatch, this.pathMapper, ensureConsistency);
   }

   /**
    * Returns null when no row has this exact key, otherwise the stored (RowModificationTime,
    * FileVersionIsObsolete) pair that upsertBlock and updateBlock compare against.
    */
   public BooleanPair<Long, Boolean> getRowInfo(final ServerAndClientProtos.FileDataBlockID fileDataBlockId) throws Exception {
      synchronized (selectRowInfoStatement) {
         bindFileIdParams(fileDataBlockId, selectRowInfoStatement, 1);
         try (ResultSet resultSet = executeQuery(selectRowInfoStatement)) {
            if (!resultSet.next()) {
               return null;
            }
            long rowModificationTime = resultSet.getLong(1);
            boolean fileVersionIsObsolete = resultSet.getBoolean(2);
            return new BooleanPair<>(rowModificationTime, fileVersionIsObsolete);
         }
      }
   }

   /**
    * Binds four consecutive parameters from index: stored path, block ID with its index, node,
    * backup time. index 1 fills 1-4; index 22 in updateBlock fills 22-25.
    */
   private void bindFileIdParams(ServerAndClientProtos.FileDataBlockID fileDataBlockId, PreparedStatement statement, int index) throws Exception {
      String filePath = fileDataBlockId.getFilePath().getPath();
      filePath = pathMapper.toStoredPath(filePath);
      statement.setString(index++, filePath);
      DataBlockIDAndIndexHelper.setPreparedStatementParameter(statement, index++, fileDataBlockId.getDataBlockId(), fileDataBlockId.getDataBlockIdIndex());
      bindNodeId(statement, fileDataBlockId.getNodeId(), index++);
      statement.setLong(index, fileDataBlockId.getRelativeFileBackupTime());
   }


   /**
    * Strictly newer than the given time, local node only, oldest first; the statement belongs to
    * the returned cursor, which the caller must close.
    */
   public ClosableIterator<FileVersionKey> queryModifiedSince(long rowModificationTime, int rowsToRead) throws SQLException {
      PreparedStatement statement = getConnection().prepareStatement("SELECT * FROM FileDataBlocks  WHERE rowModificationTime > ? AND NodeID = ? ORDER BY rowModificationTime");
      statement.setLong(1, rowModificationTime);
      bindLocalNodeId(statement, 2);
      return createCursor(statement, fileVersionKeyFunction, this.defaultFilter, rowsToRead, true, true, false);
   }

   /**
    * Both bounds are inclusive, and the statement and result set are closed by the
    * try-with-resources before the list is returned.
    */
   public List<ServerAndClientProtos.FileDataBlock> queryModifiedBetween(CommonProtos.NodeID nodeID, long startModificationTime, long endModificationTime) throws Exception {
      PreparedStatement statement = getConnection().prepareStatement(
            "SELECT * FROM FileDataBlocks  WHERE RowModificationTime >= ? AND RowModificationTime <= ? AND NodeID = ?  ORDER BY rowModificationTime");
      statement.setLong(1, startModificationTime);
      statement.setLong(2, endModificationTime);
      bindNodeId(statement, nodeID, 3);
      List<ServerAndClientProtos.FileDataBlock> fileDataBlockList = new ArrayList<>();
      try (statement; ResultSet resultSet = executeQuery(statement)) {
         while (resultSet.next()) {
            final ServerAndClientProtos.FileDataBlock fileDataBlock = FileDataBlockHelper.fromResultSet(resultSet, true, this.pathMapper, false);
            fileDataBlockList.add(fileDataBlock);
         }
      }
      return fileDataBlockList;
   }

   /**
    * Reads the size from the first row that references the block, of any node.
    */
   public int getBlockSize(CommonProtos.DataBlockID dataBlockId) throws SQLException {
      synchronized (selectBlockSizeStatement) {
         DataBlockIDAndIndexHelper.setPreparedStatementParameter(selectBlockSizeStatement, 1, dataBlockId, 0);
         return getIntValue(selectBlockSizeStatement, "DATABLOCKSIZE");
      }
   }

   public boolean isRecomputing() {
      return this.recomputing;
   }

   public void setRecomputing(boolean recomputing) {
      this.recomputing = recomputing;
   }

   public long getTotalUnprocessedBytes() {
      synchronized (totalLock) {
         if (!isCacheValid()) {
            recomputeTotal();
         }
         return cachedUnprocessedTotal;
      }
   }

   public boolean isCacheValid() {
      // Valid only when a total has been computed and its hour has not passed; a non-short-circuit
      // & evaluates both sides.
      return (cachedUnprocessedTotal >= 0) & System.nanoTime() < cacheExpiryNanos;
   }

   /**
    * Only local-node blocks count, and each (version key, obsolete) pair once, since every block
    * of a version carries the file's total length. A three-block version of 900 bytes adds 900,
    * and the same list marked obsolete subtracts 900.
    */
   public void updateTotalBytes(ServerAndClientProtos.FileDataBlockList fileDataBlockList) {
      Set<BooleanPair<FileVersionKey, Boolean>> blocks = new HashSet<>();
      long delta = 0;
      for (ServerAndClientProtos.FileDataBlock dataBlock : fileDataBlockList.getFileDataBlocksList()) {
         ServerAndClientProtos.FileDataBlockID id = dataBlock.getId();
         CommonProtos.NodeID nodeID = id.getNodeId();
         if (!isLocalNode(nodeID)) {
            continue;
         }

         FileVersionKey key = new FileVersionKey(id.getRelativeFileBackupTime(), id.getFilePath(), nodeID);
         boolean isObsolete = dataBlock.getFileVersionIsObsolete();
         BooleanPair<FileVersionKey, Boolean> keyBooleanPair = new BooleanPair<>(key, isObsolete);
         if (!blocks.add(keyBooleanPair)) {
            continue;
         }
         long size = dataBlock.getUnprocessedTotalFileDataLength();
         if (isObsolete) {
            delta -= size;
         } else {
            delta += size;
         }
      }
      addToTotal(delta);
   }

   /**
    * Zero deltas, a running recomputation and an invalid cache are ignored, because the next
    * recomputation reads the total straight from the table.
    */
   private void addToTotal(long bytes) {
      if (bytes == 0) {
         return;
      }
      if (isRecomputing()) {
         return;
      }
      synchronized (totalLock) {
         if (!isCacheValid()) {
            return;
         }
         cachedUnprocessedTotal += bytes;
      }
   }

   private void invalidateTotal() {
      synchronized (totalLock) {
         cachedUnprocessedTotal = -1;
      }
   }

   /**
    * Sums UnprocessedTotalFileDataLength over local, live rows whose row time is at or before
    * server time. Non-empty data blocks count once per (backup time, path) version; empty-block
    * rows count individually, and lengths of 0 or below are skipped. The result stays valid for
    * one hour.
    */
   private void recomputeTotal() {
      synchronized (totalLock) {
         try {
            recomputing = true;
            selectStaleStatement.setLong(1, getServerTime());
            bindLocalNodeId(selectStaleStatement, 2);

            long newTotal = 0;
            Set<BooleanPair<Long, CommonProtos.FilePath>> countedVersions = new HashSet<>();
            try (ResultSet resultSet = selectStaleStatement.executeQuery()) {
               while (resultSet.next()) {
                  CommonProtos.DataBlockID dataBlockID = DataBlockIDAndIndexHelper.fromResultSet(resultSet, 2).getDataBlockId();
                  boolean add = true;
                  if (DataBlockIDHelper.isNonEmptyDataBlock(dataBlockID)) {
                     final CommonProtos.FilePath filePath = FilePathHelper.fromResultSet(resultSet, 1);
                     long relativeFileBackupTime = resultSet.getLong(3);
                     add = countedVersions.add(new BooleanPair<>(relativeFileBackupTime, filePath));
                  }
                  if (add) {
                     long unprocessedTotalFileDataLength = resultSet.getLong(4);
                     if (unprocessedTotalFileDataLength > 0) {
                        newTotal += unprocessedTotalFileDataLength;
                     }
                  }
               }
               cachedUnprocessedTotal = newTotal;
               cacheExpiryNanos = System.nanoTime() + CommonUtils.millisToNanos(60 * 60 * 1000L);
            }
         } catch (Exception e) {
            throw new RuntimeException(e);
         } finally {
            recomputing = false;
         }
      }
   }

   public boolean existsForLocalNode(CommonProtos.FilePath filePath) throws Exception {
      return exists(filePath, getLocalNodeId());
   }

   /**
    * True when the node has any non-obsolete row for the path, deleted versions included.
    */
   public boolean exists(CommonProtos.FilePath filePath, CommonProtos.NodeID nodeID) throws Exception {
      boolean next;
      synchronized (writeLock) {
         setPathParam(existsStatement, filePath, 1);
         existsStatement.setLong(2, nodeID.getId());
         next = existsStatement.executeQuery().next();
      }
      return next;
   }

   /**
    * Collects distinct checksums of the local node's live large-file rows, using a statement
    * created and closed per call.
    */
   public Set<ServerAndClientProtos.FileChecksum> getChecksumsForLargeFile() throws SQLException {
      final String query = "SELECT DISTINCT FileChecksum FROM FileDataBlocks WHERE  NodeID = ? AND  DataBlockID = ?  AND  FileVersionIsObsolete = false";
      try (PreparedStatement statement = getConnection().prepareStatement(query)) {
         bindLocalNodeId(statement, 1);
         DataBlockIDAndIndexHelper.setPreparedStatementParameter(statement, 2, DataBlockIDHelper.getLargeFilesDataBlockID(), 0);
         return queryChecksums(statement);
      }
   }


   /**
    * Checksums without a real value return an empty set at once. Otherwise both the stored path
    * and any non-empty local path are collected, from all nodes.
    */
   public Set<CommonProtos.FilePath> getPathsForChecksum(ServerAndClientProtos.FileChecksum searchChecksum) throws SQLException {
      synchronized (selectLocalPathByChecksumStatement) {
         if (!searchChecksum.getType().equals(ServerAndClientProtos.FileChecksumType.HasChecksum)) {
            return Sets.newHashSet();
         }
         FileChecksumHelper.setParameter(searchChecksum, selectLocalPathByChecksumStatement, 1);
         try (ResultSet resultSet = executeQuery(selectLocalPathByChecksumStatement)) {
            Set<CommonProtos.FilePath> paths = new HashSet<>();
            while (resultSet.next()) {
               paths.add(FilePathHelper.fromResultSet(resultSet, 1));
               CommonProtos.FilePath localFilePath = FilePathHelper.fromResultSet(resultSet, 2);
               if (!ProtocolBuffersHelper.isNullOrDefault(localFilePath)) {
                  paths.add(localFilePath);
               }
            }
            return paths;
         }
      }
   }

   /**
    * -1 is the "not read" marker, so a node whose real ID is -1 would be read from the provider
    * again on each call.
    */
   private long localNodeIdValue() {
      if (cachedNodeIdValue == -1) {
         cachedNodeIdValue = getLocalNodeId().getId();
      }
      return cachedNodeIdValue;
   }

   CommonProtos.NodeID getLocalNodeId() {
      if (localNodeId == null) {
         localNodeId = this.nodeIdProvider.getLocalNodeId();
      }
      return localNodeId;
   }

   private void bindLocalNodeId(PreparedStatement statement, int index) throws SQLException {
      statement.setLong(index, localNodeIdValue());
   }

   private void bindNodeId(PreparedStatement statement, CommonProtos.NodeID nodeID, int index) throws SQLException {
      statement.setLong(index, nodeID.getId());
   }

   public Iterable<CommonProtos.FilePath> getLocalFiles() {
      return getLocalFilesUnder(CommonProtos.FilePath.getDefaultInstance());
   }

   public Iterable<CommonProtos.FilePath> getLocalFilesUnder(CommonProtos.FilePath filePath) {
      return listFiles(filePath, getLocalNodeId());
   }

   /**
    * An empty path returns the node's whole tree; otherwise the iterable walks the subtree found
    * at that path.
    */
   public Iterable<CommonProtos.FilePath> listFiles(CommonProtos.FilePath filePath, CommonProtos.NodeID nodeID) {
      String path = filePath.getPath();
      PathTreeNode<String> tree = loadForPath(nodeID, path);
      return new PathTreeIterable(new PathTreeIterator(path, tree));
   }

   /**
    * Directory listings are kept for 30 minutes, and file sizes for 10 minutes.
    */
   private final ExpiringCache<BooleanPair<CommonProtos.NodeID, Boolean>, PathTreeNode<String>> directoryListingCache = new ListingCache(this, 20, 5, 30 * 60 * 1_000L);

   /**
    * One shared empty list, returned by loadFileSizes whenever a path has no live rows.
    */
   private final List<FileSizeEntry> emptyFileSizes = Lists.newCopyOnWriteArrayList();
   /**
    * Keyed by the normalized path from getFileSizes; upsertBlock drops the entry for each written
    * path, and invalidateAllCaches empties it.
    */
   private final ExpiringCache<String, List<FileSizeEntry>> fileSizeCache = new FileSizeCache(this, 500_000, 10_000, 10 * 60 * 1000L);

   /**
    * One cached tree per (node, top-secret) pair, loaded on demand by ListingCache.
    */
   public PathTreeNode<String> getDirectoryListing(CommonProtos.NodeID nodeID, boolean isTopSecret) throws Exception {
      return this.directoryListingCache.get(new BooleanPair<>(nodeID, isTopSecret));
   }

   public void invalidateCaches() {
      invalidateCaches(getLocalNodeId());
   }

   /**
    * Both the plain and top-secret trees of the node are dropped, so both rebuild on next use.
    */
   private void invalidateCaches(CommonProtos.NodeID nodeID) {
      directoryListingCache.invalidate(new BooleanPair<>(nodeID, false));
      directoryListingCache.invalidate(new BooleanPair<>(nodeID, true));
   }

   /**
    * Path in column 1, isDirectory in column 2, no name transform.
    */
   PathTreeNode<String> getNodeDirectories(CommonProtos.NodeID nodeID) throws Exception {
      synchronized (selectPathsByNodeStatement) {
         return loadEntries(selectPathsByNodeStatement, nodeID, 1, 1, 2, null);
      }
   }

   /**
    * Without a passphrase an empty root is returned and no query runs. Otherwise isDirectory is
    * read from column 6 and each name passes through NameMapper.
    */
   PathTreeNode<String> getTopSecretEntries(CommonProtos.NodeID nodeID) throws Exception {
      if (!this.encryptionKeyManagerProvider.get().hasPassphrase()) {
         return new PathTreeNode<>("");
      }
      synchronized (topSecretStatement) {
         return loadEntries(topSecretStatement, nodeID, 1, 1, 6, new NameMapper(this));
      }
   }



   /**
    * Builds a fresh tree from the rows and posts the has-blocks event once, on the first row; a
    * failure to post is logged and the load continues. No rows gives a bare root and no event.
    */
   private PathTreeNode<String> loadEntries(PreparedStatement statement, CommonProtos.NodeID nodeID, int bindIndex, int pathColumn,
                                            int isDirColumn, StringTransform callback) throws Exception {
      PathTreeNode<String> listing = new PathTreeNode<>("");
      bindNodeId(statement, nodeID, bindIndex);
      try (ResultSet resultSet = executeQuery(statement)) {
         boolean markedHasBlocks = false;
         boolean usesCallback = callback != null;
         while (resultSet.next()) {
            String path = resultSet.getString(pathColumn);
            if (usesCallback) {
               path = callback.apply(path);
            }
            PathTreeOps.add(listing, path, resultSet.getBoolean(isDirColumn));
            try {
               if (!markedHasBlocks) {
                  postHasFileDataBlocks(nodeID);
                  markedHasBlocks = true;
               }
            } catch (Exception e) {
               AppLog.report("Error when marking node with file<->data-blocks.", e);
            }
         }
      }
      return listing;
   }

   private PathTreeNode<String> loadForPath(CommonProtos.NodeID nodeID, String path) {
      try {
         return withPath(getDirectoryListing(nodeID, EncryptionPathChecker.isTopSecret(path)), path);
      } catch (Exception e) {
         throw new RuntimeException(e);
      }
   }

   /**
    * An empty path returns the whole tree; otherwise the result of PathTreeOps.find, which callers
    * such as buildFileInfoList test for null.
    */
   private PathTreeNode<String> withPath(PathTreeNode<String> listing, String path) {
      if (!CommonUtils.isNullOrEmpty(path)) {
         listing = PathTreeOps.find(listing, path);
      }
      return listing;
   }

   public ClientAPIProtos.FilePathInfoList listFileInfos(CommonProtos.FilePath parentLocation, PathTreeNode<String> fromTree) throws Exception {
      return buildFileInfoList(parentLocation, fromTree, new LocalPathInfoFactory(this));
   }

   public ClientAPIProtos.FilePathInfoList listFileInfosForNode(CommonProtos.FilePath parentLocation, PathTreeNode<String> fromTree, CommonProtos.NodeID nodeID)
         throws Exception {
      return buildFileInfoList(parentLocation, fromTree, new NodePathInfoFactory(this, nodeID));
   }

   /**
    * For each child of the node at the parent path, the name is joined to the parent when a parent
    * is given. A trailing separator is added when the child is not a leaf, has children and lacks
    * one. Children for which the builder returns null are left out.
    */
   private ClientAPIProtos.FilePathInfoList buildFileInfoList(CommonProtos.FilePath parentLocation, PathTreeNode<String> fromTree, PathInfoBuilder builder) throws
         Exception {
      PathTreeNode<String> listing = withPath(fromTree, parentLocation.getPath());
      ClientAPIProtos.FilePathInfoList.Builder resultBuilder = ClientAPIProtos.FilePathInfoList.newBuilder();
      if (listing != null) {
         Collection<PathTreeNode<String>> children = listing.getChildren();
         if (children != null) {
            for (PathTreeNode<String> child : children) {
               String canonicalName = child.getValue();
               boolean isDirectory = !child.isLeaf();
               if (!ProtocolBuffersHelper.isNullOrDefault(parentLocation)) {
                  canonicalName = FilePathHelper.resolve(parentLocation.getPath(), canonicalName);
               }

               if (isDirectory && !FilePathHelper.endsWithFileSeparator(canonicalName) && child.hasChildren()) {
                  canonicalName += FileReadabilityChecker.FILE_SEPARATOR;
               }

               ClientAPIProtos.FilePathInfo fileInfo = builder.build(FilePathHelper.createAlreadyAbsolute(canonicalName), isDirectory);
               if (fileInfo != null) {
                  resultBuilder.addPaths(fileInfo);
               }
            }
         }
      }
      return resultBuilder.build();
   }

   /**
    * Looks among the local node's live, undeleted paths with the same checksum for one whose
    * latest version really contains it. If the target's latest version already carries the
    * checksum, only a debug line is written; otherwise that version is copied to the target.
    * Either way it returns true at the first matching candidate, false if none matches.
    */
   public boolean tryAddIdenticalFile(ServerAndClientProtos.FileChecksum fileChecksum, CommonProtos.FilePath targetLocation, long fileModificationTime)
         throws IOException, SQLException {
      if (fileChecksum.getType() != ServerAndClientProtos.FileChecksumType.HasChecksum) {
         return false;
      }

      // Lock order here is findByChecksumStatement, then writeLock, taken by getLatestVersion and
      // by copyVersion's save.
      synchronized (findByChecksumStatement) {
         ensureStatementsReady();
         FileChecksumHelper.setParameter(fileChecksum, findByChecksumStatement, 2);
         try (ResultSet resultSet = executeQuery(findByChecksumStatement)) {
            while (resultSet.next()) {
               CommonProtos.FilePath identicalPath = FilePathHelper.fromResultSet(resultSet, 1);
               ServerAndClientProtos.FileDataBlockList fileVersion = getLatestVersion(identicalPath);
               if (ProtocolBuffersHelper.isNullOrDefault(fileVersion)) {
                  continue;
               }
               boolean checksumEquals = false;
               for (ServerAndClientProtos.FileDataBlock fileDataBlock : fileVersion.getFileDataBlocksList()) {
                  ServerAndClientProtos.FileChecksum identicalChecksum = fileDataBlock.getFileChecksum();
                  if (fileChecksum.equals(identicalChecksum)) {
                     checksumEquals = true;
                     break;
                  }
               }
               if (!checksumEquals) {
                  continue;
               }

               if (!hasSameChecksum(targetLocation, fileChecksum)) {
                  copyVersion(targetLocation, fileVersion, identicalPath, fileModificationTime);
               } else {
                  AppLog.debug("Trying to add >1 identical version to file.", identicalPath, CommonProtos.LogType.FileDataBlockDatabase, CommonProtos.LogSubType.IdenticalFiles);
               }
               return true;
            }
         }
      }
      return false;
   }

   @Subscribe
   public void onBackupFinished(ClientAPIProtos.BackupFinishedEvent event) {
      invalidateTotal();
      notifyChanged();
   }

   /**
    * Compares only the first block's checksum of the target's latest version; no version means
    * false.
    */
   private boolean hasSameChecksum(CommonProtos.FilePath targetPath, ServerAndClientProtos.FileChecksum fileChecksum) {
      final ServerAndClientProtos.FileDataBlockList existingVersion = getLatestVersion(targetPath);
      return !(existingVersion == null || existingVersion.getFileDataBlocksCount() <= 0) && fileChecksum
            .equals(existingVersion.getFileDataBlocks(0).getFileChecksum());
   }

   /**
    * Every block must belong to identicalPath, or IOException is thrown before anything is saved.
    * All copies share one new timestamp as backup time and row modification time, keep their block
    * IDs and positions, get block version timestamp -1, and take the source path as local path
    * when none is set. The save runs with consistency checks and one shared tracker.
    */
   public void copyVersion(CommonProtos.FilePath targetPath, ServerAndClientProtos.FileDataBlockList identicalVersion, CommonProtos.FilePath identicalPath, long fileModificationTime) throws IOException, SQLException {
      AppLog.debug("", CommonProtos.LogType.FileDataBlockDatabase, CommonProtos.LogSubType.IdenticalFiles, targetPath, LogFormatter.keyValues("identicalPath", identicalPath));

      final ServerAndClientProtos.FileDataBlockList.Builder builder = ServerAndClientProtos.FileDataBlockList.newBuilder();
      long newFileVerTimestamp = CommonUtils.newTimestamp();
      for (ServerAndClientProtos.FileDataBlock fileDataBlock : identicalVersion.getFileDataBlocksList()) {
         final ServerAndClientProtos.FileDataBlock.Builder fdbBuilder = ServerAndClientProtos.FileDataBlock.newBuilder(fileDataBlock);
         final ServerAndClientProtos.FileDataBlockID id = fileDataBlock.getId();
         final ServerAndClientProtos.FileDataBlockID.Builder fdbIdBuilder = id.newBuilderForType();

         fdbIdBuilder.setDataBlockId(id.getDataBlockId());
         fdbIdBuilder.setNodeId(id.getNodeId());
         fdbIdBuilder.setRelativeFileBackupTime(newFileVerTimestamp);
         fdbIdBuilder.setDataBlockIdIndex(id.getDataBlockIdIndex());

         if (id.getFilePath().equals(identicalPath)) {
            fdbBuilder.setFileModificationTime(fileModificationTime);
            fdbIdBuilder.setFilePath(targetPath);
            if (ProtocolBuffersHelper.isNullOrDefault(fdbBuilder.getLocalFilePath())) {
               fdbBuilder.setLocalFilePath(id.getFilePath());
            }
         } else {
            throw new IOException("The file-version we are trying to copy contains several files");
         }

         fdbBuilder.setId(fdbIdBuilder);
         fdbBuilder.setDataBlockVersionTimestamp(-1);
         fdbBuilder.setRowModificationTime(newFileVerTimestamp);
         fdbBuilder.setFileVersionIsObsolete(false);

         builder.addFileDataBlocks(fdbBuilder);
      }

      saveFileDataBlocks(builder.build(), true, true, true, true, false, false, true);
   }

   /**
    * Keeps only the newest version: rows at backup time 200, 200, then 100 give two entries and
    * stop at 100. The node parameter is bound by ensureStatementsReady before the path is set; no
    * rows gives the shared empty list.
    */
   List<FileSizeEntry> loadFileSizes(String path) throws Exception {
     synchronized (selectBlocksByPathStatement) {
         String pathInDb = pathMapper.toStoredPath(path);
         ensureStatementsReady();
         selectBlocksByPathStatement.setString(1, pathInDb);
         try (ResultSet resultSet = executeQuery(selectBlocksByPathStatement)) {
            List<FileSizeEntry> entries = null;
            long currentVer = 0;
            while (resultSet.next()) {
               long ver = resultSet.getLong(4);
               if (currentVer != 0 && ver != currentVer) {
                  break;
               }
               currentVer = ver;
               CommonProtos.DataBlockID dataBlockID = DataBlockIDAndIndexHelper.fromResultSet(resultSet, 1).getDataBlockId();
               int dataBlockSize = resultSet.getInt(2);
               long unprocessedSize = resultSet.getLong(3);
               FileSizeEntry fileSizeEntry = new FileSizeEntry(dataBlockID, dataBlockSize, unprocessedSize, ver);

               if (entries == null) {
                  entries = new ArrayList<>(1);
               }
               entries.add(fileSizeEntry);
            }
            if (entries != null) {
               if (AppLog.isInfoEnabled()) {
                  AppLog.info("Retrieved " + entries.size() + " file sizes", LogFormatter.forPath(pathInDb));
               }
               return entries;
            }
         }
         if (AppLog.isInfoEnabled()) {
            AppLog.info("Retrieved no file sizes", LogFormatter.forPath(pathInDb));
         }
      }
      return this.emptyFileSizes;
   }

   public List<FileSizeEntry> getFileSizes(String filePath) throws Exception {
      filePath = FileReadabilityChecker.normalizePath(filePath);
      return this.fileSizeCache.get(filePath);
   }

   /**
    * Removes every row of the node and its caches. A change notification is sent only when rows
    * were removed and the node is not the local one.
    */
   private void deleteNodeRows(CommonProtos.NodeID nodeID) throws SQLException {
      int deleted = 0;
      synchronized (deleteByNodeStatement) {
         bindNodeId(deleteByNodeStatement, nodeID, 1);
         deleted = executeInt(deleteByNodeStatement);
         invalidateNodeCaches(nodeID);
      }

      invalidateAllCaches();
      invalidateNodeCaches(nodeID);
      invalidateCaches(nodeID);

      if (deleted > 0 && nodeID.getId() != localNodeIdValue()) {
         notifyChanged();
      }
   }

   /**
    * Drops every cache that holds local-node data: file sizes, the unprocessed total and both
    * block-ID sets.
    */
   private void invalidateAllCaches() {
      fileSizeCache.clear();
      invalidateTotal();
      clearBlockIdCache();
   }

   /**
    * Rows are keyed by their top-secret flag; withDefaults receives an empty set and the keys
    * false and true, and loadBlockIdCache reads both keys.
    */
   private Map<Boolean, Set<CommonProtos.DataBlockID>> queryBlockIdsByTopSecret(PreparedStatement statement) throws SQLException {
      return CollectionUtils.withDefaults(queryToMap(statement, new TopSecretRowReader(this), new BlockIdRowReader(this)), new HashSet(0), new Boolean[]{false, true});
   }

   private Set<ServerAndClientProtos.FileChecksum> queryChecksums(PreparedStatement statement) throws SQLException {
      return queryToSet(statement, new ChecksumRowReader(this));
   }

   public long getServerTime() {
      return getServerClock().getTime();
   }

   private ServerClock cachedServerClock;

   /**
    * Resolved from the provider on first use and then reused.
    */
   private ServerClock getServerClock() {
      if (cachedServerClock == null) {
         this.cachedServerClock = this.serverClockProvider.get();
      }
      return cachedServerClock;
   }

   public List<ServerAndClientProtos.FileDataBlockList> getVersions(CommonProtos.FilePath filePath, boolean seamless) throws Exception {
      List<ServerAndClientProtos.FileDataBlockList> allVersions = getAllVersions(filePath);
      return filterVersions(allVersions, false, seamless);
   }

   /**
    * Each version is passed to markObsoleteIfOld, which rewrites or deletes its rows; the returned
    * list holds the versions as they were read. With forceCheck and at least one change, a
    * notification is queued that runs even during a restore.
    */
   public List<ServerAndClientProtos.FileDataBlockList> filterVersions(List<ServerAndClientProtos.FileDataBlockList> allVersions,
         boolean forceCheck, boolean seamless) throws Exception {
      boolean changed = false;

      final List<ServerAndClientProtos.FileDataBlockList> filteredVersions = new ArrayList<>(CollectionUtils.sizeOf(allVersions));
      for (ServerAndClientProtos.FileDataBlockList version : allVersions) {
         filteredVersions.add(version);
         changed |= markObsoleteIfOld(version, seamless);
      }
      if (changed && forceCheck) {
         notifyChangedAsync(true);
      }
      return filteredVersions;
   }

   /**
    * Uses the first block: if its row time is at or before server time, every block is rewritten
    * as obsolete with data dropped, updating the stored rows; otherwise the version's rows are
    * deleted outright. Any non-empty list returns true.
    */
   public boolean markObsoleteIfOld(ServerAndClientProtos.FileDataBlockList fileDataBlockList, boolean seamless) throws Exception {
      if (fileDataBlockList.getFileDataBlocksCount() > 0) {
         ServerAndClientProtos.FileDataBlock fileDataBlock = fileDataBlockList.getFileDataBlocks(0);
         ServerAndClientProtos.FileDataBlockID id = fileDataBlock.getId();
         if (isNotAfterServerTime(fileDataBlock.getRowModificationTime())) {
            final CommonProtos.FilePath filePath = id.getFilePath();
            if (AppLog.isDebugEnabled()) {
               AppLog.debug("Marking file-version as obsolete", filePath, CommonProtos.LogType.FileDataBlockDatabase, CommonProtos.LogSubType.Delete);
            }
            final BooleanPair<Long, Boolean> rowInfo = getRowInfo(id);
            if (rowInfo == null) {
               AppLog.report("Trying to mark file-version as obsolete when it as has already been deleted", filePath);
            }
            ServerAndClientProtos.FileDataBlockList obsoleteFDBL = copyAsObsolete(fileDataBlockList);
            saveFileDataBlocks(obsoleteFDBL, false, true, seamless, false, true, false, true);
         } else {
            deleteRow(id, true);
         }
         return true;
      }
      return false;
   }

   /**
    * One new timestamp for all blocks; updateBlock writes each row only if that timestamp is later
    * than its stored RowModificationTime.
    */
   private ServerAndClientProtos.FileDataBlockList copyAsObsolete(ServerAndClientProtos.FileDataBlockList fileDataBlockList) {
      long rowModificationTime = CommonUtils.newTimestamp();
      ServerAndClientProtos.FileDataBlockList.Builder builder = ServerAndClientProtos.FileDataBlockList.newBuilder();
      for (ServerAndClientProtos.FileDataBlock fileDataBlock : fileDataBlockList.getFileDataBlocksList()) {
         ServerAndClientProtos.FileDataBlock.Builder builderMetaInfo = ServerAndClientProtos.FileDataBlock.newBuilder(fileDataBlock);
         builderMetaInfo.setRowModificationTime(rowModificationTime);
         builderMetaInfo.setFileVersionIsObsolete(true);
         builderMetaInfo.setFileData(ByteString.EMPTY);

         builder.addFileDataBlocks(builderMetaInfo);
      }
      return builder.build();
   }

   /**
    * Deletes only blocks flagged obsolete, in one transaction. Each deleteRow removes the whole
    * version, so later blocks of the same version delete nothing. An SQLException is logged and
    * rolled back without being rethrown; caches of the first block's node are invalidated in
    * finally either way.
    */
   public void deleteVersions(ServerAndClientProtos.FileDataBlockList poisonCandidate) throws Exception {
      if (ProtocolBuffersHelper.isNullOrDefault(poisonCandidate)) {
         return;
      }
      Connection connection = getConnection();
      // Under writeLock, like saveFileDataBlocks, since both run a transaction on the one connection.
      synchronized (writeLock) {
         try {
            connection.setAutoCommit(false);
            for (ServerAndClientProtos.FileDataBlock fileDataBlock : poisonCandidate.getFileDataBlocksList()) {
               ServerAndClientProtos.FileDataBlockID id = fileDataBlock.getId();
               if (fileDataBlock.getFileVersionIsObsolete()) {
                  deleteRow(id, false);
               }
            }
            connection.commit();
         } catch (SQLException e) {
            logFailure("Error while deleting file<->data-blocks. Rolling back transaction", CommonProtos.LogType.FileDataBlockDatabase, CommonProtos.LogSubType.FileVersion, e);
            if (!connection.isClosed()) {
               connection.rollback();
            }
         } finally {
            invalidateAfterDelete(poisonCandidate.getFileDataBlocks(0).getId().getNodeId());
            connection.setAutoCommit(true);
         }
      }
   }

   @Subscribe
   public void onNodeDeleted(NodeDeletedEvent deletedEvent) throws SQLException {
      deleteNodeRows(deletedEvent.getNodeId());
   }

   /**
    * Removes all blocks of the version named by path, node and backup time, whatever the
    * DataBlockID of id. Caches are invalidated only when rows were removed and the caller asked
    * for it.
    */
   public void deleteRow(ServerAndClientProtos.FileDataBlockID id, boolean invalidateCaches) throws Exception {
      synchronized (deleteByPathStatement) {
         setPathParam(deleteByPathStatement, id.getFilePath(), 1);
         CommonProtos.NodeID nodeID = id.getNodeId();
         bindNodeId(deleteByPathStatement, nodeID, 2);
         deleteByPathStatement.setLong(3, id.getRelativeFileBackupTime());
         if (executeInt(deleteByPathStatement) > 0) {
            if (AppLog.isDebugEnabled()) {
               AppLog.debug("Deleting file<->data-blocks", id.getFilePath(), id.getDataBlockId(), CommonProtos.LogType.FileDataBlockDatabase, CommonProtos.LogSubType.Delete);
            }
            if (invalidateCaches) {
               invalidateAfterDelete(nodeID);
            }
         }
      }
   }

   private void invalidateAfterDelete(CommonProtos.NodeID nodeID) {
      if (isLocalNode(nodeID)) {
         invalidateAllCaches();
      }
      invalidateNodeCaches(nodeID);
   }

   /**
    * Reads block 0, so an empty list throws IndexOutOfBoundsException. A failed validation means
    * not current; a local version also needs its row time at or before server time, while other
    * nodes' versions count as current.
    */
   public boolean isCurrentVersion(ServerAndClientProtos.FileDataBlockList fileDataBlockList) {
      ServerAndClientProtos.FileDataBlock fileDataBlock = fileDataBlockList.getFileDataBlocks(0);
      CommonProtos.NodeID nodeID = fileDataBlock.getId().getNodeId();
      if (!validateVersion(fileDataBlockList)) {
         return false;
      }
      if (isLocalNode(nodeID)) {
         return isNotAfterServerTime(fileDataBlock.getRowModificationTime());
      }
      return true;
   }

   public void setServerTime(long serverTime) {
      getServerClock().setTime(serverTime);
   }

   public boolean isNotAfterServerTime(long maxTime) {
      return isAtOrBefore(maxTime, getServerTime());
   }

   private static boolean isAtOrBefore(long a, long b) {
      return a <= b;
   }

   /**
    * Full consistency validates the list as one version. Otherwise each version is validated
    * separately, and &= keeps going after a failure so every version is checked. An exception is
    * logged and treated as consistent.
    */
   private boolean checkConsistency(ServerAndClientProtos.FileDataBlockList fileDataBlockList, boolean fullConsistency) {
      try {
         if (fullConsistency) {
            return validateVersion(fileDataBlockList);
         }
         boolean result = true;
         for (ServerAndClientProtos.FileDataBlockList split : splitByKey(fileDataBlockList)) {
            result &= validateVersion(split);
         }
         return result;
      } catch (Exception e) {
         AppLog.report("Error while asserting file-versions correctness", CommonProtos.LogType.FileDataBlockDatabase, CommonProtos.LogSubType.Check, CommonProtos.Severity.Severity4, LogFormatter.context(fileDataBlockList), e);
         return true;
      }
   }

   /**
    * Groups only neighbouring blocks: keys A, A, B, A give [A, A], [B], [A]. An empty input gives
    * an empty list.
    */
   private static List<ServerAndClientProtos.FileDataBlockList> splitByKey(ServerAndClientProtos.FileDataBlockList fileDataBlockList) {
      List<ServerAndClientProtos.FileDataBlockList> all = new ArrayList<>(fileDataBlockList.getFileDataBlocksCount() + 1);
      FileVersionKey currentKey = null;
      ServerAndClientProtos.FileDataBlockList.Builder builder = ServerAndClientProtos.FileDataBlockList.newBuilder();
      for (ServerAndClientProtos.FileDataBlock dataBlock : fileDataBlockList.getFileDataBlocksList()) {
         FileVersionKey newKey = fileVersionKeyFunction.apply(dataBlock);
         if (currentKey == null) {
            currentKey = newKey;
         }
         if (!currentKey.equals(newKey)) {
            all.add(builder.build());
            builder = ServerAndClientProtos.FileDataBlockList.newBuilder();
            currentKey = newKey;
         }
         builder.addFileDataBlocks(dataBlock);
      }
      if (builder.getFileDataBlocksCount() > 0) {
         all.add(builder.build());
      }
      return all;
   }

   /**
    * Obsolete blocks and blocks modified within the last five minutes of wall-clock time end the
    * check as valid. Blocks must follow each other without gaps: (0, length 100) then (100, 50)
    * passes, a block at 200 triggers repair. A non-empty, unpreprocessed version must also reach
    * its total length: 150 of 300 bytes triggers repair.
    */
   private boolean validateVersion(ServerAndClientProtos.FileDataBlockList fileDataBlockList) {
      try {
         long expectedFileStartPosition = 0;
         long recentCutoff = System.currentTimeMillis() - (60 * 5 * 1000L); // 5 min

         for (ServerAndClientProtos.FileDataBlock fileDataBlock : fileDataBlockList.getFileDataBlocksList()) {
            long fileStartPosition = fileDataBlock.getFileStartPosition();
            if (fileDataBlock.getFileVersionIsObsolete()) {
               return true;
            }
            if (fileDataBlock.getRowModificationTime() > recentCutoff) {
               return true;
            }
            if (expectedFileStartPosition != fileStartPosition) {
               AppLog.report("Found holes in the file version! Marking as obsolete.", CommonProtos.LogType.FileDataBlockDatabase,
                     CommonProtos.LogSubType.Check, CommonProtos.Severity.Severity3, LogFormatter.context(fileDataBlock.getId().getFilePath()));
               repairFileVersions();
               return false;
            }
            expectedFileStartPosition = fileStartPosition + fileDataBlock.getFileDataLength();
         }

         if (fileDataBlockList.getFileDataBlocksCount() > 0) {
            ServerAndClientProtos.FileDataBlock representative = fileDataBlockList.getFileDataBlocks(0);
            if (DataBlockIDHelper.isNonEmptyDataBlock(representative.getId().getDataBlockId()) && representative.getCompressionParameters()
                  .getPreProcessAlgorithmSignature() == ServerAndClientProtos.PreProcessAlgorithmSignature.Original &&
                  expectedFileStartPosition < representative.getUnprocessedTotalFileDataLength()) {
               AppLog.report("File version ended prematurely! Starting DB repair.", CommonProtos.LogType.FileDataBlockDatabase, CommonProtos.LogSubType.Check,
                     CommonProtos.Severity.Severity3, LogFormatter.context(fileDataBlockList));
               repairFileVersions();
               return false;
            }
         }
      } catch (Exception e) {
         AppLog.report("Error while asserting file-version correctness", CommonProtos.LogType.FileDataBlockDatabase, CommonProtos.LogSubType.Check, CommonProtos.Severity.Severity4,
               LogFormatter.context(fileDataBlockList), e);
      }
      return true;
   }

   /**
    * Repair here means posting a locked change event for the local node; the event's subscribers
    * do the work.
    */
   private void repairFileVersions() {
      postNodeChange(getLocalNodeId(), true);
   }

   /**
    * Null or a list without blocks counts as empty; the three checks below read block 0 and need a
    * non-empty list.
    */
   private static boolean isEmptyList(ServerAndClientProtos.FileDataBlockList fileDataBlockList) {
      return fileDataBlockList == null || fileDataBlockList.getFileDataBlocksCount() <= 0;
   }

   public static boolean isDeleted(ServerAndClientProtos.FileDataBlockList fileDataBlockList) {
      ServerAndClientProtos.FileDataBlock fileDataBlock = fileDataBlockList.getFileDataBlocks(0);
      return fileDataBlock.getFileIsDeleted();
   }

   private static boolean isObsolete(ServerAndClientProtos.FileDataBlockList fileDataBlockList) {
      ServerAndClientProtos.FileDataBlock fileDataBlock = fileDataBlockList.getFileDataBlocks(0);
      return fileDataBlock.getFileVersionIsObsolete();
   }

   private static boolean isDirectory(ServerAndClientProtos.FileDataBlockList fileDataBlockList) {
      ServerAndClientProtos.FileDataBlock fileDataBlock = fileDataBlockList.getFileDataBlocks(0);
      return fileDataBlock.getIsDirectory();
   }

   private final Object blockIdLock = new Object();

   /**
    * null means the set is not loaded; each set is replaced as a whole, never changed in place, so
    * readers can keep a returned set.
    */
   private volatile ImmutableSet<CommonProtos.DataBlockID> nonTopSecretBlockIds = null;
   private volatile ImmutableSet<CommonProtos.DataBlockID> topSecretBlockIds = null;

   /**
    * Either getter loads both sets in one query under blockIdLock.
    */
   public Set<CommonProtos.DataBlockID> getNonTopSecretBlockIds() throws SQLException {
      synchronized (blockIdLock) {
         if (nonTopSecretBlockIds == null) {
            loadBlockIdCache();
         }
         return nonTopSecretBlockIds;
      }
   }

   public Set<CommonProtos.DataBlockID> getTopSecretBlockIds() throws SQLException {
      synchronized (blockIdLock) {
         if (topSecretBlockIds == null) {
            loadBlockIdCache();
         }
         return topSecretBlockIds;
      }
   }

   /**
    * Builds a new combined set on each call, so callers can change it freely.
    */
   public Set<CommonProtos.DataBlockID> getAllBlockIds() throws SQLException {
      Set<CommonProtos.DataBlockID> all = new HashSet<>();
      all.addAll(getNonTopSecretBlockIds());
      all.addAll(getTopSecretBlockIds());
      return all;
   }

   private void loadBlockIdCache() throws SQLException {
      Map<Boolean, Set<CommonProtos.DataBlockID>> queryResult = queryBlockIdMap();

      this.nonTopSecretBlockIds = ImmutableSet.copyOf(queryResult.get(Boolean.FALSE));
      this.topSecretBlockIds = ImmutableSet.copyOf(queryResult.get(Boolean.TRUE));
   }

   /**
    * Empty data blocks are skipped. A set that is not loaded stays unloaded, since its next load
    * reads the new row from the table.
    */
   private void addBlockIdToCache(ServerAndClientProtos.FileDataBlockID fileDataBlockID) {
      CommonProtos.DataBlockID blockID = fileDataBlockID.getDataBlockId();
      if (DataBlockIDHelper.isEmptyDataBlock(blockID)) {
         return;
      }
      boolean isTopSecret = pathMapper.isTopSecret(fileDataBlockID.getFilePath());
      synchronized (blockIdLock) {
         if (isTopSecret) {
            if (topSecretBlockIds != null) {
               topSecretBlockIds = CollectionUtils.plus(topSecretBlockIds, blockID);
            }
         } else {
            if (nonTopSecretBlockIds != null) {
               nonTopSecretBlockIds = CollectionUtils.plus(nonTopSecretBlockIds, blockID);
            }
         }
      }
   }

   public void clearBlockIdCache() {
      synchronized (blockIdLock) {
         nonTopSecretBlockIds = null;
         topSecretBlockIds = null;
      }
   }

   private Map<Boolean, Set<CommonProtos.DataBlockID>> queryBlockIdMap() throws SQLException {
      synchronized (selectBlockIdsStatement) {
         bindLocalNodeId(selectBlockIdsStatement, 1);
         return queryBlockIdsByTopSecret(selectBlockIdsStatement);
      }
   }

   /**
    * Closes the random-file cursor so no result set stays open after shutdown.
    */
   @Subscribe
   public void onShutdown(ClientAPIProtos.ShutdownEvent shutdownEvent) {
      closeRandomQuery();
   }

   /**
    * Afterwards the next getRandomUploadedFile starts a new random query.
    */
   public void closeRandomQuery() {
      try {
         synchronized (randomQueryLock) {
            if (!isClosedOrNull(randomResultSet)) {
               randomResultSet.close();
            }
            randomResultSet = null;
         }
      } catch (SQLException e) {
         AppLog.report("Unable to close random file queries", e);
      }
   }

   /**
    * Shares topSecretStatement with getTopSecretEntries, so the node requested here replaces the
    * bound node under the same monitor.
    */
   public ClientAPIProtos.TopSecretResponse getTopSecretFiles(ClientAPIProtos.TopSecretRequest topSecretRequest) throws Exception {
      synchronized (topSecretStatement) {
         topSecretStatement.setLong(1, topSecretRequest.getNodeId().getId());
         try (ResultSet resultSet = executeQuery(topSecretStatement)) {
            final ClientAPIProtos.TopSecretResponse.Builder builder = ClientAPIProtos.TopSecretResponse.newBuilder();
            while (resultSet.next()) {
               final ClientAPIProtos.NodeFilePath nodeFilePath = readNodeFilePath(resultSet, true);
               if (nodeFilePath != null) {
                  builder.addNodeFilePath(nodeFilePath);
               }
            }
            return builder.build();
         }
      }
   }

   /**
    * Every query that feeds this selects FilePath first and NodeID second.
    */
   private ClientAPIProtos.NodeFilePath readNodeFilePath(ResultSet resultSet, boolean resolveVersion) throws Exception {
      String filePathString = readPath(resultSet);

      CommonProtos.NodeID nodeID = readNodeId(resultSet);
      return buildNodeFilePath(FilePathHelper.create(filePathString), nodeID, resolveVersion);
   }

   /**
    * Returns null when no visible version exists; otherwise the time and size come from the first
    * block, and both paths are resolved through the path resolver.
    */
   private ClientAPIProtos.NodeFilePath buildNodeFilePath(CommonProtos.FilePath filePath, CommonProtos.NodeID nodeID, boolean resolveVersion)
         throws Exception {
      final ServerAndClientProtos.FileDataBlockList validFileDataBlockList = findVisibleVersion(filePath, nodeID, resolveVersion);
      if (validFileDataBlockList == null) {
         return null;
      }

      final ServerAndClientProtos.FileDataBlock fileDataBlock = validFileDataBlockList.getFileDataBlocks(0);
      long fileModificationTime = fileDataBlock.getFileModificationTime();
      long unprocessedTotalFileDataLength = fileDataBlock.getUnprocessedTotalFileDataLength();

      final BooleanPair<String, String> paths = pathMapper.resolvePaths(fileDataBlock.getId().getFilePath(), fileDataBlock.getLocalFilePath());
      String filePathString = paths.getFirst();
      String localFilePathString = paths.getSecond();

      return NodeFilePathHelper.create(nodeID, FilePathHelper.create(filePathString), false, false, fileModificationTime, unprocessedTotalFileDataLength, FilePathHelper.create(localFilePathString));
   }

   /**
    * Uses the default filter without validation; null for no version, an obsolete head (only with
    * resolveVersion), a directory, or a deleted file.
    */
   private ServerAndClientProtos.FileDataBlockList findVisibleVersion(CommonProtos.FilePath filePath, CommonProtos.NodeID nodeID, boolean resolveVersion) {
      final ServerAndClientProtos.FileDataBlockList validFileDataBlockList = findFirstVersionChecked(nodeID, filePath, this.defaultFilter, false, false);
      if (isEmptyList(validFileDataBlockList)) {
         return null;
      }
      if (resolveVersion && isObsolete(validFileDataBlockList)) {
         return null;
      }
      if (isDirectory(validFileDataBlockList)) {
         return null;
      }
      if (isDeleted(validFileDataBlockList)) {
         return null;
      }
      return validFileDataBlockList;
   }

   private String readPath(ResultSet resultSet) throws SQLException {
      return resultSet.getString(1);
   }

   private CommonProtos.NodeID readNodeId(ResultSet resultSet) throws SQLException {
      return NodeIDHelper.fromLong(resultSet.getLong(2));
   }

   /**
    * For each checksum only the first row's length is taken; -1 is the "no row" default, so
    * checksums with no rows are left out of the map.
    */
   public Map<ServerAndClientProtos.FileChecksum, Long> getUnprocessedSizes(HashSet<ServerAndClientProtos.FileChecksum> badChecksums) throws SQLException {
      Map<ServerAndClientProtos.FileChecksum, Long> unprocessedSizes = new HashMap<>(badChecksums.size());
      Connection connection = getConnection();
      try (PreparedStatement statement = QueryBuilder.create().select("UnprocessedTotalFileDataLength").from("FileDataBlocks")
            .where("FileCheckSum = ?").prepare(connection)) {
         for (ServerAndClientProtos.FileChecksum badChecksum : badChecksums) {
            FileChecksumHelper.setParameter(badChecksum, statement, 1);
            long unprocessedSize = getLongOrDefault(statement, "UnprocessedTotalFileDataLength", -1);
            if (unprocessedSize >= 0) {
               unprocessedSizes.put(badChecksum, unprocessedSize);
            }
         }
      }
      return unprocessedSizes;
   }
}
