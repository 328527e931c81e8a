/*
 * Base for H2-backed stores: subclasses supply the database name, the schema and the prepared
 * statements, while this class owns one lazily opened connection per instance and runs queries
 * through a retryer. getConnection calls initialize, which opens the connection, creates the
 * schema, runs ANALYZE and prepares statements once, guarded by the analyzed flag and the instance
 * lock. When opening fails, handleOpenError either rethrows or dumps the database with H2's
 * Recover tool, deletes the files and replays the script. If that also fails, it wipes the files
 * and starts empty. A static set tracks connections opened by all instances so they can be closed
 * together.
 */
package com.lanvavo.backend.database;

import com.lanvavo.backend.config.ConnectionFactory;
import com.lanvavo.concurrent.BackgroundExecutor;
import com.lanvavo.io.FileReadabilityChecker;
import com.lanvavo.lifecycle.ShutdownHooks;
import com.lanvavo.logging.AppLog;
import com.lanvavo.logging.LogFormatter;
import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.retry.Retryer;
import com.lanvavo.retry.RetryerBuilder;
import com.lanvavo.system.MemoryProfile;
import com.lanvavo.util.CommonUtils;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;
import com.google.common.eventbus.Subscribe;

import java.io.Closeable;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.h2.jdbc.JdbcSQLException;
import org.h2.message.DbException;
import org.h2.store.fs.FileUtils;
import org.h2.tools.Recover;
import org.h2.tools.RunScript;

public abstract class H2DatabaseBase implements Closeable {
  /**
   * Shared by all instances and guarded by connectionsLock; openConnection adds to it, close
   * removes from it, and closeAllConnections swaps in an empty set.
   */
  private static HashSet<Connection> openConnections = new HashSet<>();

  /**
   * Static, so it is shared by every store; handleOpenError sets it when it starts a recovery
   * attempt.
   */
  public static boolean recovering = false;
  /**
   * Each execute helper goes through this retryer, built with withMaxAttempts(10), a retry delay
   * of 200 and an error handler bound to this instance.
   */
  private final Retryer retryer = new RetryerBuilder<>().withMaxAttempts(10).withErrorHandler(new OpenErrorHandler(this)).withRetryDelay(200l).build();

  /**
   * Split on commas, so each pair of adjacent commas yields an empty string entry in the array.
   */
  static final String[] sqlErrorCodes = ("90134,90040,90132,90059,90133,90107,90019,90084,90118,90123,90106,90137,23514,23513,90086,,,90089," +
          "90081,21002,90075,90083,90023,42122,90058,,,,90114,90115,90045,90057,90020,90121,90098," +
          "90135,90126,90097,,22018,,,22012,90047,42121,23505,90066,,,,,,90105,90061,50100,,,,,,,90048,90076,90077,90000," +
          "90022,,90003,90004,42111,90085,42112,90125,90138,22007,7001,90010,90056,90054,90008,90051," +
          ",,90141,22025,90116,,,90073,90130,90001,90087,90002,90016,90096,90029,,23507,23502,22003,90007,90068," +
          ",90012,90014,90139,23503,23506,,90128,90127,90140,90072,90069,90074,90091,90070,90112,,90065,90064,90053," +
          "90078,90090,90080,90079,90017,90035,90009,90082,90006,90036,90026,57014,90142,90095,90052,90015,42000,42001," +
          "42101,42102,,,90129,90041,90042,90005,50004,90088,90055,90103,90102,90060,90136,90113,90021,90046,90011,90033,90119,90120," +
          "90032,90071,22001,90038,90109,90037,90050,28000,90101").split(",");

  protected final ConnectionFactory pathProvider;

  /**
   * Guards initialize, reopen, getConnection and the close-external-resources handler; reopen and
   * recovery call initialize while already holding it, which works because Java monitors are
   * reentrant.
   */
  private final Object lock = new Object();
  private volatile Connection connection;
  /**
   * True once initialize has finished; close resets it so the next getConnection runs the full
   * initialization again.
   */
  private volatile boolean analyzed;
  /**
   * Once onCloseExternalResources sets this, getConnection refuses to hand out a connection.
   */
  volatile boolean externalResourcesClosed = false;
  private static final Object connectionsLock = new Object();

  static {
    // Registered once, when the class is loaded, not once per instance.
    ShutdownHooks.register(new CloseConnectionsHook());
  }

  H2DatabaseBase(ConnectionFactory pathProvider) throws ClassNotFoundException {
    this.pathProvider = pathProvider;
    // Loads the H2 JDBC driver class so DriverManager can resolve jdbc:h2 URLs.
    Class.forName("org.h2.Driver");
  }

  protected ResultSet executeQuery(PreparedStatement preparedStatement) {
    // The retryer's result is not typed to the callable, so each helper casts it to what its
    // callable produces.
    return (ResultSet) retryer.call(new ExecuteQueryCallable(this, preparedStatement));
  }

  protected Boolean executeBoolean(PreparedStatement preparedStatement) {
    return (Boolean) retryer.call(new ExecuteCallable(this, preparedStatement));
  }

  protected Integer executeInt(PreparedStatement preparedStatement) {
    return (Integer) retryer.call(new ExecuteUpdateCallable(this, preparedStatement));
  }

  public boolean isExternalResourcesClosed() {
    return externalResourcesClosed;
  }

  private void initialize(boolean throwOnError) {
    synchronized (lock) {
      // Already initialized: the existing connection and prepared statements are reused.
      if (analyzed) {
        return;
      }
      try {
        openConnection();
        // The schema is created before ANALYZE and statement preparation, because statements can
        // only be prepared against tables that exist.
        createSchema(connection);

        long start = System.nanoTime();
        // ANALYZE refreshes the optimizer statistics; a failure here is only logged, so a database
        // that opened and got its schema still counts as initialized.
        try {
          try (PreparedStatement preparedStatement = connection.prepareStatement("ANALYZE")) {
            preparedStatement.execute();
            AppLog.debug("H2 Analyze time: " + CommonUtils.elapsedMillis(start) + " ms");
          }
        } catch (Throwable e) {
          AppLog.error("Error when calling ANALYZE on db.", e);
        }
        prepareStatements(connection);
        analyzed = true;
      } catch (Exception e) {
        // With throwOnError, as reopen passes it, failures propagate instead of starting another
        // recovery.
        if (throwOnError) {
          throw new RuntimeException(e);
        }
        handleOpenError(e);
      }
    }
  }

  private void handleOpenError(Exception e) {
    // Stays -1 when the exception is neither H2 type, and that value sends it to the recovery
    // path.
    int code = -1;
    if (e instanceof DbException) {
      code = ((DbException) e).getErrorCode();
    }
    if (e instanceof JdbcSQLException) {
      code = ((JdbcSQLException) e).getErrorCode();
    }
    // These H2 error codes are rethrown instead of attempting a recovery.
    if (code == 90020 || code == 90097 || code == 90007 || code == 90098 || code == 42000 || code == 42001) {
      throw new RuntimeException(e);
    }
    try {
      recovering = true;
      recoverDatabase(e);
    } catch (Exception e2) {
      // If dump-and-restore fails, the failure is logged with file details, and the database is
      // wiped and reinitialized empty, with the reopen callback queued on the background executor.
      try {
        logFailure("Failed to recover the db! Re-initializing", CommonProtos.LogType.H2Base, CommonProtos.LogSubType.Recover, e2);
        reopen(true);
      } catch (Exception e3) {
        // A failure of the fresh reopen is not retried and surfaces as a RuntimeException.
        throw new RuntimeException(e3);
      }
    }
  }

  protected void logFailure(String message, CommonProtos.LogType logType, CommonProtos.LogSubType logSubType, Exception e) {
    Path dir = this.pathProvider.getDataDir();
    List readable = FileReadabilityChecker.listFiles(dir);
    String readFiles = "";
    try {
      // Readable file names are joined with commas; any error while formatting leaves readFiles
      // empty so the log entry is still written.
      if (!CommonUtils.isEmpty(readable)) {
        readFiles = Joiner.on(",").join(Lists.transform(readable, new FileToStringFunction(this)));
      }
    } catch (Throwable ignored) {
    }
    String usage = CommonUtils.getEnvironmentInfo();
    // Records whether the main .h2.db file is writable, as a string for the log entry.
    String canWrite = Boolean.valueOf(FileUtils.canWrite(getDbFilePath().toString())).toString();
    AppLog.error(message, logType, logSubType, LogFormatter.format(dir), LogFormatter.format(usage, new Object[]{canWrite, readFiles}), e);
  }

  private void recoverDatabase(Exception e) throws SQLException {
    String databaseName = getDatabasePath().getFileName().toString();
    AppLog.error("Error while opening the db connection. Trying to recover", CommonProtos.LogType.H2Base, CommonProtos.Severity.Severity2, CommonProtos.LogSubType.Open, e);
    // H2's Recover tool writes a SQL script of whatever it can read from the damaged files into
    // the data directory, named after the database with a .h2.sql suffix, which RunScript replays
    // below.
    Recover.main("-dir", pathProvider.getDataDir().toString(), "-db", databaseName);

    // The old files are closed and removed before the replay so the script runs into a new, empty
    // database.
    deleteDatabaseFiles();

    RunScript.execute(getJdbcUrl(), "sa", "<db-password>", this.getDbPathWithSuffix(".h2.sql"), Charset.forName("UTF-8"), false);
    // Runs the normal setup on the restored database; a failure here goes through handleOpenError
    // again.
    initialize(false);
  }

  private void deleteDatabaseFiles() {
    // Closes this instance's connection first so the files are not held open while they are
    // deleted.
    close();
    deleteFile(".h2.db");
    deleteFile(".lock.db");
  }

  public static void closeAllConnections() throws SQLException {
    synchronized (connectionsLock) {
      for (Connection con : openConnections) {
        if (!con.isClosed()) {
          con.close();
        }
      }
      openConnections = new HashSet<>();
    }
  }

  private void deleteFile(String suffix) {
    FileReadabilityChecker.delete(getDbFilePath(suffix));
  }

  Path getDbFilePath() {
    return getDbFilePath(".h2.db");
  }

  /**
   * With data dir /d and database name main, the suffix .lock.db gives /d/main.lock.db.
   */
  private Path getDbFilePath(String suffix) {
    return Paths.get(getDbPathWithSuffix(suffix));
  }

  public void reopen(boolean runAsync) {
    synchronized (lock) {
      // Unlike recovery, nothing is salvaged: the files are deleted, and initialize(true) rethrows
      // on failure instead of entering recovery.
      deleteDatabaseFiles();
      initialize(true);
      if (runAsync) {
        // Queued only after initialization has succeeded, and it runs on a background thread
        // rather than under this lock.
        BackgroundExecutor.getInstance().execute(new ReopenCallback(this));
      }
    }
  }

  protected abstract void restoreFromServer();

  private String getDbPathWithSuffix(String suffix) {
    return getDatabasePath() + suffix;
  }

  protected Connection getConnection() {

    synchronized (lock) {
      // Checked before initialize so that no new connection is opened once external resources have
      // been closed.
      if (externalResourcesClosed) {
        throw new RuntimeException("Can't open connection after CloseExternalResourcesEvent has been received!");
      }
      // Opens and sets up the database on first use or after close; returns at once when it is
      // already initialized.
      initialize(false);
      return connection;
    }
  }

  private void openConnection() throws SQLException {
    // A live connection is reused; a new one is opened only when none exists or the previous one
    // was closed.
    if (connection == null || connection.isClosed()) {
      String url = getJdbcUrl();
      // The cache size and in-memory row limits come from MemoryProfile, which picks between the
      // two given values.
      int defaultCacheSize = MemoryProfile.pick(16384, 8192);
      int defaultMaxMemoryRows = MemoryProfile.pick(75000, 40000);
      int defaultMaxMemoryRowsDistinct = MemoryProfile.pick(200000, 80000);
      // MV_STORE=FALSE selects H2's page store, whose .h2.db file suffix the delete and recovery
      // code work with; DB_CLOSE_ON_EXIT=FALSE leaves closing to this class rather than to H2.
      String fullUrl = url + ";TRACE_LEVEL_FILE=1;FILE_LOCK=FS;MAX_COMPACT_TIME=1000;MAX_LOG_SIZE=8;CACHE_SIZE=" + defaultCacheSize + ";CACHE_TYPE=TQ;QUERY_CACHE_SIZE=0;PAGE_SIZE=4096;MAX_MEMORY_ROWS=" + defaultMaxMemoryRows + ";MAX_MEMORY_ROWS_DISTINCT=" + defaultMaxMemoryRowsDistinct + ";DB_CLOSE_ON_EXIT=FALSE;EARLY_FILTER=FALSE;MV_STORE=FALSE";
      connection = DriverManager.getConnection(fullUrl, "sa", "<db-password>");
      synchronized (connectionsLock) {
        // Recorded in the shared set so closeAllConnections can reach it.
        openConnections.add(connection);
      }
    }
  }

  private String getJdbcUrl() {
    return "jdbc:h2:" + getDatabasePath();
  }

  protected abstract void prepareStatements(Connection connection) throws SQLException;

  protected abstract void createSchema(Connection connection) throws SQLException;

  void createIndex(String column, String table, Connection connection) throws SQLException {
    createIndex(column, table, connection, "");
  }

  void createIndex(String column, String table, Connection connection, String indexType) throws SQLException {
    // IF NOT EXISTS makes repeated calls harmless; the index is named table_column_Index, so
    // column ts on table Items gives Items_ts_Index, and an indexType such as DESC follows the
    // column.
    try (PreparedStatement createIndex = connection.prepareStatement("CREATE INDEX  IF NOT EXISTS " + table + "_" + column + "_Index \n ON " + table + " ( " + column + " " + indexType + "); \n")) {
      createIndex.execute();
    }
  }

  void alterColumnType(String column, String dataType, String table, Connection connection) throws SQLException {
    String tableNameUpper = table.toUpperCase(Locale.ENGLISH);

    int desiredTypeNum = 0;
    // Resolves the requested type name to H2's numeric type code so it can be compared with the
    // column's current code.
    try (PreparedStatement stmt = connection.prepareStatement("SELECT data_type " + "FROM INFORMATION_SCHEMA.TYPE_INFO " + "WHERE UPPER(TYPE_NAME) = ?")) {
      stmt.setString(1, dataType.toUpperCase(Locale.ENGLISH));
      try (ResultSet rs = stmt.executeQuery()) {
        if (rs.next()) {
          desiredTypeNum = rs.getInt(1);
        } else {
          // An unknown target type leaves the column unchanged.
          AppLog.error("Cannot find the data-type we're converting to! DataType: " + dataType);
          return;
        }
      }
    }

    try (PreparedStatement statement = connection.prepareStatement("select data_type from information_schema.columns where UPPER(table_name) = ? and UPPER(column_name) = ?")) {
      statement.setString(1, tableNameUpper);
      statement.setString(2, column.toUpperCase(Locale.ENGLISH));
      try (ResultSet rs = statement.executeQuery()) {
        // If the column is not found, no row comes back and the ALTER below is still attempted;
        // its error is only logged.
        if (rs.next()) {
          int dbTypeNum = rs.getInt(1);
          // The column already has the desired type, so no ALTER is issued.
          if (dbTypeNum == desiredTypeNum) {
            return;
          }
        }
      }
    }
    // If it was the wrong type
    try (PreparedStatement statement = connection.prepareStatement("ALTER TABLE " + table + " ALTER COLUMN " + column + " " + dataType)) {
      statement.execute();
    } catch (Exception e) {
      // The error is logged rather than thrown, so schema setup carries on.
      AppLog.error("Error while adding column. Assuming that it already exists and continues.", CommonProtos.LogType.H2Base, e);
    }
  }

  void addColumnIfMissing(String column, String dataType, String table, Connection connection) throws SQLException {
    try (PreparedStatement statement = connection.prepareStatement("select count(*) from information_schema.columns where UPPER(table_name) = ? and UPPER(column_name) = ?")) {
      statement.setString(1, table.toUpperCase(Locale.ENGLISH));
      statement.setString(2, column.toUpperCase(Locale.ENGLISH));
      try (ResultSet rs = statement.executeQuery()) {
        if (rs.next()) {
          int count = rs.getInt(1);
          // Exactly one matching column means it exists; zero or any other count falls through to
          // the ADD.
          if (count == 1) {
            return;
          }
        }
      }
    }
    try (PreparedStatement statement = connection.prepareStatement("ALTER TABLE " + table + " ADD " + column + " " + dataType)) {
      statement.execute();
    } catch (Exception e) {
      // Failures, including a column that already exists, are logged rather than thrown.
      AppLog.error("Error while adding column. Assuming that it already exists and continues.", CommonProtos.LogType.H2Base, e);
    }
  }

  private Path getDatabasePath() {
    return getDbFile(pathProvider.getDataDir());
  }

  private Path getDbFile(Path dir) {
    // For data dir /d and name main this is /d/main, which gives the JDBC URL jdbc:h2:/d/main.
    return dir.resolve(getDatabaseName());
  }

  protected abstract String getDatabaseName();

  /**
   * Returns defaultValue only when there is no row; a SQL NULL in an existing row comes back as
   * 0 through getLong.
   */
  long getLongOrDefault(PreparedStatement statement, String columnName, int defaultValue) throws SQLException {
    // Runs through the retryer; the try block closes the result set but not the statement.
    try (ResultSet resultSet = executeQuery(statement)) {
      if (resultSet.next()) {
        return resultSet.getLong(columnName);
      }
      return defaultValue;
    }
  }

  int getIntValue(PreparedStatement statement, String columnName) throws SQLException {
    try (ResultSet resultSet = executeQuery(statement)) {
      if (resultSet.next()) {
        return resultSet.getInt(columnName);
      }
      // No row yields 0, so a missing row cannot be told apart from a stored 0.
      return 0;
    }
  }

  <T> Set<T> queryToSet(PreparedStatement statement, Function<ResultSet, T> function) throws SQLException {
    Set<T> values = new HashSet<>();
    try (ResultSet resultSet = executeQuery(statement)) {
      while (resultSet.next()) {
        // Values go into a HashSet, so duplicate results collapse and row order is lost.
        values.add(function.apply(resultSet));
      }
    }
    return values;
  }

  <K, V> Map<K, Set<V>> queryToMap(PreparedStatement statement, Function<ResultSet, K> keyFunction, Function<ResultSet, V> valueFunction) throws SQLException {
    Map<K, Set<V>> map = new HashMap<>();
    try (ResultSet resultSet = executeQuery(statement)) {
      while (resultSet.next()) {
        K key = keyFunction.apply(resultSet);
        // Rows (a,1), (a,2), (b,1) build {a=[1,2], b=[1]}; a repeated pair is kept only once.
        if (!map.containsKey(key)) {
          map.put(key, new HashSet<>(1));
        }

        V value = valueFunction.apply(resultSet);
        map.get(key).add(value);
      }
    }
    return map;
  }

  @Override
  public void close() {
    // Takes no instance lock itself; inside this class it is called from deleteDatabaseFiles and
    // the event handler while lock is held.
    try {
      if (connection != null) {
        AppLog.info("Closing db.", CommonProtos.LogType.H2Base, CommonProtos.LogSubType.Close, "className=" + getClass().getName());
        if (!connection.isClosed()) {
          connection.close();
        }
        synchronized (connectionsLock) {
          openConnections.remove(connection);
        }
        // Resetting analyzed and nulling the connection make the next getConnection reopen and
        // reinitialize.
        analyzed = false;
        connection = null;
      }
    } catch (SQLException e) {
      AppLog.error("Error while closing the db-connection", CommonProtos.LogType.H2Base, CommonProtos.LogSubType.Close, e);
    }
  }

  @Subscribe
  public void onCloseExternalResources(ClientAPIProtos.CloseExternalResourcesEvent ignored) {
    try {
      synchronized (lock) {
        // Set under the same lock as getConnection, so once the flag is set no caller can obtain a
        // connection.
        externalResourcesClosed = true;
        close();
      }
    } catch (Exception e) {
      AppLog.error("Failed to shutdown the db", CommonProtos.LogType.H2Base, CommonProtos.LogSubType.Close, e);
    }
  }
}
