/*
 * Runs on a repeating schedule and uploads file-version rows from the local block database to the
 * backup server in batches. It does so only after the backoff and pause deadlines have passed, or
 * when forced or flushing. uploadNewDataBlocks calls checkDbForChanges over and over; each call
 * reads rows modified after the server clock's stored time, collects them into a FileDataBlockList
 * and calls uploadFileDataBlockList when a batch is big enough. A row whose data blocks still
 * resolve to IDs stops the scan until those blocks are uploaded. After a batch is sent, its rows
 * are deleted locally, the server clock moves forward to the batch's newest row time and the
 * backoff deadline is reset.
 */
package com.lanvavo.backend.upload;

import com.lanvavo.backend.server.BackupServerClient;
import com.lanvavo.backend.scheduling.SchedulerService;
import com.lanvavo.backend.database.ClosableIterator;
import com.lanvavo.backend.database.FileDataBlockDatabase;
import com.lanvavo.backend.database.FileVersionKey;
import com.lanvavo.backend.database.ServerClock;
import com.lanvavo.backend.upload.tasks.PeriodicTask;
import com.lanvavo.backend.storage.FilePathResolver;
import com.lanvavo.backend.util.ListCompressor;
import com.lanvavo.events.DataBlockUploadEvent;
import com.lanvavo.events.AppEventBus;
import com.lanvavo.events.UploadFinishedEvent;
import com.lanvavo.experiments.AbTest;
import com.lanvavo.io.FileReadabilityChecker;
import com.lanvavo.logging.AppLog;
import com.lanvavo.logging.LogFormatter;
import com.lanvavo.protocol.ClientProtos;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.ServerAndClientProtos;
import com.lanvavo.protocol.ServerAndClientProtos.FileDataBlockList;
import com.lanvavo.protocol.ServerAndClientProtos.FileDataBlockListGroup;
import com.lanvavo.protocol.helpers.DownSampleFileIfPossibleEventHelper;
import com.lanvavo.protocol.helpers.FileDataBlockHelper;
import com.lanvavo.topsecret.EncryptionPathChecker;
import com.lanvavo.ui.BackupChangeNotifier;
import com.lanvavo.util.BooleanPair;
import com.lanvavo.util.CommonUtils;
import com.lanvavo.util.PlatformUtils;
import com.google.common.eventbus.Subscribe;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.google.protobuf.ByteString;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;

import javax.inject.Provider;

@Singleton
public class FileDataBlockUploader extends PeriodicTask {

  private final BackupServerClient backupClient;
  private final Provider<FileDataBlockDatabase> databaseProvider;
  private final ServerClock serverClock;

  private final AppEventBus eventBus;

  /**
   * Held while the server clock and backoffUntil are updated, so the upload path and the
   * UploadFinishedEvent handler never interleave those two writes.
   */
  private final Object stateLock = new Object();

  private final Provider<DataBlockIdResolver> dataBlockIdsProvider;
  private final BackupChangeNotifier changeNotifier;

  /**
   * Lets only one thread at a time run a scan and upload pass; uploadInProgress is checked again
   * inside it.
   */
  private final Object uploadLock = new Object();

  private final FilePathResolver pathResolver;

  /**
   * Wall-clock millis before which a non-forced pass is skipped; set to 10 minutes times the
   * experiment multiplier after each upload.
   */
  private volatile long backoffUntil;

  /**
   * Wall-clock millis set to 4 minutes times the multiplier at the start of each due pass, so
   * passes are spaced out even when nothing gets uploaded.
   */
  private volatile long pauseUntil;

  /**
   * Set from hasPendingChanges by refreshFlushState; while true, passes run even before the
   * deadlines and small batches are uploaded at the end of a scan.
   */
  private volatile boolean needsFlush = false;

  private volatile boolean uploadInProgress = false; // To avoid unnecessary locking
  /**
   * System.nanoTime of the first time a scan stopped on blocks not yet uploaded; -1 means no wait
   * is being timed. It is reset after a successful upload or after more than an hour of idle time.
   */
  private long blockWaitStartNanos = -1;

  @Inject
  FileDataBlockUploader(
      BackupServerClient backupServerClient,
      SchedulerService schedulerService,
      Provider<FileDataBlockDatabase> databaseProvider,
      Provider<DataBlockIdResolver> dataBlockIdsProvider,
      BackupChangeNotifier changeNotifier,
      AppEventBus eventBus,
      ServerClock serverClock,
      FilePathResolver pathResolver) {
    // The base task runs every 240000 ms (4 minutes); getPeriod can shorten this to 30 seconds.
    super(schedulerService, 240000L);
    this.backupClient = backupServerClient;
    this.databaseProvider = databaseProvider;
    this.dataBlockIdsProvider = dataBlockIdsProvider;
    this.changeNotifier = changeNotifier;
    this.eventBus = eventBus;
    this.serverClock = serverClock;
    this.pathResolver = pathResolver;
    // When the install is not persistent, the stored clock is reset to 0, so the first query reads
    // every row regardless of modification time.
    if (!PlatformUtils.isPersistentInstall()) {
      serverClock.setMaxModificationTime(0);
    }
  }

  @Override
  public boolean isActive() {
    return true;
  }

  /**
   * Entry point for both the scheduled run (forceUpload false) and callers that force an upload;
   * forcing skips the deadline check and the throttle.
   */
  public void uploadNewDataBlocks(boolean forceUpload) throws Exception {
    if (AppLog.isDebugEnabled()) {
      AppLog.debug("Starting uploadNewDataBlocks, forceUpload:" + forceUpload);
    }

    if (isStopped()) {
      return;
    }
    // More than an hour of idle time discards the timed block wait, so the stalled-upload log
    // levels start counting again from zero.
    refreshIdleState();
    if (getIdleTime() > 3600000L) {
      resetWaitStart();
    }

    // Lock-free check of the volatile flag so that scheduled calls return at once while another
    // pass holds uploadLock.
    if (uploadInProgress) {
      AppLog.debug("Currently uploading, skip");
      return;
    }

    synchronized (uploadLock) {
      // Checked again under the lock because another thread may have set the flag between the
      // first check and taking the lock.
      if (uploadInProgress) {
        AppLog.debug("Currently uploading, skip");
        return;
      }

      if (databaseProvider.get().isRestoring()) {
        AppLog.debug("Currently downloading, skip");
        return;
      }

      if (isStopped()) {
        return;
      }

      try {
        uploadInProgress = true;

        // A pass runs only if it is forced, a flush is pending, or the time is past both
        // backoffUntil and pauseUntil.
        if (forceUpload || needsFlush || isUploadDue()) {
          // The pause deadline is pushed forward before scanning, so the next scheduled run within
          // 4 minutes (times the multiplier) skips unless forced or flushing.
          updateDeadline();

          if (isStopped()) {
            return;
          }

          FileDataBlockDatabase database = databaseProvider.get();
          DataBlockIdResolver dataBlockIds = dataBlockIdsProvider.get();
          int totalSizeOfUploadGroup = 0;

          if (AppLog.isInfoEnabledFlushing()) {
            AppLog.info(
                "Checking in db for file<->-data-blocks to upload.",
                CommonProtos.LogType.FileDataBlockDatabase,
                CommonProtos.LogSubType.Check);
          }

          if (isStopped()) {
            return;
          }

          BooleanPair<Boolean, Boolean> checkInDBForChangesToUploadResult;
          int numberOfIterations = 0;
          // Repeats scans until one reports that no more modified rows are left (a block count
          // below 500) or that the task stopped. Each scan starts from the clock value that the
          // previous upload moved forward.
          while (!(checkInDBForChangesToUploadResult =
                  checkDbForChanges(forceUpload, database, dataBlockIds, totalSizeOfUploadGroup))
              .getFirst()) {
            // The counter only triggers an error log; the loop keeps going past 1000 scans.
            if (numberOfIterations++ > 1000) {
              AppLog.error(
                  "Reach the max number of allowed iterations. This is an indication that something is wrong");
            }
          }

          // A stopped or throttled pass exits without posting backup-finished.
          if (isUploadDone(forceUpload)) {
            return;
          }
          // Only the last scan's flag counts: the event is posted if that scan sent at least one
          // batch.
          if (checkInDBForChangesToUploadResult.getSecond()) {
            AppLog.info("Backup might have finished");
            this.eventBus.postBackupFinished();
          }
        }
      } finally {
        // Runs even when an exception is thrown. It recomputes needsFlush only while it is set, so
        // a flush stays on until the database reports no pending changes, and then releases the
        // in-progress flag.
        if (needsFlush) {
          refreshFlushState();
        }
        uploadInProgress = false;
      }
    }
    AppLog.debug("Ending uploadNewDataBlock");
  }

  /**
   * True when stopped, or when the pass is not forced and the base task reports throttling.
   */
  private boolean isUploadDone(boolean forceUpload) {
    return isStopped() || (!forceUpload && isThrottled());
  }

  /**
   * Returns (no more modified rows, at least one batch uploaded). Stopping returns (true, false)
   * early, which ends the caller's loop.
   */
  private BooleanPair<Boolean, Boolean> checkDbForChanges(
      boolean forceUpload,
      FileDataBlockDatabase database,
      DataBlockIdResolver dataBlockIds,
      int totalSizeOfUploadGroup)
      throws Exception {
    if (AppLog.isDebugEnabled()) {
      AppLog.debug(
          "Start checkInDBForChangesToUpload, forceUpload: "
              + forceUpload
              + ", totalSizeOfUploadGroup: "
              + totalSizeOfUploadGroup);
    }
    ServerAndClientProtos.FileDataBlockList.Builder fileDataBlockListBuilder =
        FileDataBlockList.newBuilder();

    long maxModificationTime = 0;
    long minModificationTime = Long.MAX_VALUE;
    int fileDataBlocksCount = 0;
    // Rows modified after this time are the ones not yet sent; updateUploadBackoff moves it
    // forward after each successful upload.
    long previousRowMaxModificationTime = serverClock.getMaxModificationTime();
    boolean atLeastOneUploadExecuted = false;

    if (AppLog.isDebugEnabled()) {
      AppLog.debug(
          "checkInDBForChangesToUpload 1. previousRowMaxModificationTime: "
              + previousRowMaxModificationTime);
    }

    if (isStopped()) {
      return createFinishedResult();
    }

    // Reads at most 500 rows per query; the iterator is closed by try-with-resources even on early
    // returns.
    try (ClosableIterator<FileVersionKey> iterator =
        database.queryModifiedSince(previousRowMaxModificationTime, 500)) {
      if (isStopped()) {
        return createFinishedResult();
      }

      while (iterator.hasNext()) {
        if (isStopped()) {
          return createFinishedResult();
        }

        ServerAndClientProtos.FileDataBlockList fileVersionToUpload = iterator.next();
        CommonProtos.FilePath path =
            fileVersionToUpload.getFileDataBlocks(0).getId().getFilePath();

        if (AppLog.isDebugEnabled()) {
          AppLog.debug("checkInDBForChangesToUpload 2", path);
        }

        ServerAndClientProtos.FileDataBlock firstFileBlock =
            fileVersionToUpload.getFileDataBlocks(0);
        // Obsolete versions are only logged here; they still fall through and are added to the
        // batch, so the upload clears them from the local database.
        if (firstFileBlock.getFileVersionIsObsolete()) {
          AppLog.debug("Getting fileVersion to upload but obsolete");
        } else {
          if (AppLog.isDebugEnabled()) {
            AppLog.debug("checkInDBForChangesToUpload 3", path);
            AppLog.debug(
                "Ready to upload FileVersion with "
                    + fileVersionToUpload.getFileDataBlocksCount()
                    + " blocks");
          }
          // A non-empty result means the row's data blocks still need uploading, so the row is not
          // sent yet.
          List<CommonProtos.DataBlockID> dataBlockIDs =
              dataBlockIds.resolve(fileVersionToUpload);
          if (!CommonUtils.isNullOrEmpty(dataBlockIDs)) {

            if (AppLog.isDebugEnabled()) {
              AppLog.debug("checkInDBForChangesToUpload 4", path);
            }

            // If the local file cannot be read, its row is deleted and skipped, because the
            // pending blocks could never be completed.
            if (!isBlockReadable(firstFileBlock)) {
              AppLog.warn(
                  "Unable to reliably upload unfinished data-block",
                  firstFileBlock.getId().getDataBlockId());
              database.deleteRow(fileVersionToUpload.getFileDataBlocks(0).getId(), true);
              continue;
            }

            for (CommonProtos.DataBlockID dataBlockID : dataBlockIDs) {

              if (AppLog.isDebugEnabled()) {
                AppLog.debug("checkInDBForChangesToUpload 6", path);
              }

              // Asks for each pending block to be uploaded before the scan stops on this row.
              this.eventBus.post(new DataBlockUploadEvent(dataBlockID, true));
            }

            // The first stall only records the start time; later scans measure the time elapsed
            // since then.
            long waitTimeInMillis = 0L;
            if (blockWaitStartNanos > 0L) {
              if (AppLog.isDebugEnabled()) {
                AppLog.debug("checkInDBForChangesToUpload 7", path);
              }
              waitTimeInMillis = CommonUtils.millisSince(blockWaitStartNanos);
            } else {
              if (AppLog.isDebugEnabled()) {
                AppLog.debug("checkInDBForChangesToUpload 8", path);
              }
              blockWaitStartNanos = System.nanoTime();
            }

            // Log severity grows with wait time per block. For example, with 3 blocks a wait under
            // 6 h logs info, under 24 h logs warn, and anything longer logs error. Every branch
            // ends the scan without adding this row.
            int blocksCount = fileVersionToUpload.getFileDataBlocksCount();
            if (waitTimeInMillis < 7200000L * blocksCount) {
              AppLog.info(
                  "File is not uploaded. Stopping",
                  CommonProtos.LogType.FileDataBlockDatabase,
                  CommonProtos.LogSubType.Check);
              break;
            } else if (waitTimeInMillis < 28800000L * blocksCount) {
              AppLog.warn(
                  "File is not uploaded. Stopping",
                  CommonProtos.LogType.FileDataBlockDatabase,
                  CommonProtos.LogSubType.Check,
                  LogFormatter.format(fileVersionToUpload));
              break;
            } else {
              AppLog.error(
                  "File is not uploaded. Stopping",
                  CommonProtos.LogType.FileDataBlockDatabase,
                  CommonProtos.LogSubType.Check,
                  CommonProtos.Severity.Severity2,
                  LogFormatter.format(fileVersionToUpload));
              break;
            }
          }
        }

        // The min and max cover only rows added since the last successful batch; they become the
        // group's time range and the next clock value.
        long rowModificationTime = firstFileBlock.getRowModificationTime();

        if (minModificationTime > rowModificationTime) {
          minModificationTime = rowModificationTime;
        }

        if (maxModificationTime < rowModificationTime) {
          maxModificationTime = rowModificationTime;
        }

        if (AppLog.isDebugEnabled()) {
          AppLog.debug("checkInDBForChangesToUpload 9", path);
          AppLog.debug("Adding " + fileVersionToUpload.getFileDataBlocksCount());
        }
        fileDataBlockListBuilder.addAllFileDataBlocks(fileVersionToUpload.getFileDataBlocksList());
        fileDataBlocksCount += fileVersionToUpload.getFileDataBlocksCount();
        // Serialized size is added per row; the running total only counts toward the 1 MiB trigger
        // within this call.
        totalSizeOfUploadGroup += fileVersionToUpload.getSerializedSize();

        // Passing false means a mid-scan upload happens only when the batch passes 1 MiB or holds
        // 500 or more blocks.
        if (isUploadNeeded(totalSizeOfUploadGroup, fileDataBlockListBuilder, false)) {
          if (AppLog.isDebugEnabled()) {
            AppLog.debug("checkInDBForChangesToUpload 10", path);
            AppLog.debug("Sending datablock list to server");
          }
          boolean uploadedDataBlockList =
              uploadFileDataBlockList(
                  fileDataBlockListBuilder, forceUpload, maxModificationTime, minModificationTime);
          // The batch state is cleared only on success. A throttled attempt keeps the builder, but
          // the next check then returns finished.
          if (uploadedDataBlockList) {
            if (AppLog.isDebugEnabled()) {
              AppLog.debug("checkInDBForChangesToUpload 11", path);
            }
            atLeastOneUploadExecuted = true;
            fileDataBlockListBuilder = FileDataBlockList.newBuilder();
            maxModificationTime = 0;
            minModificationTime = Long.MAX_VALUE;
            totalSizeOfUploadGroup = 0;
          }
          if (isUploadDone(forceUpload)) {
            return createFinishedResult();
          }
        } else {
          AppLog.info("Upload is finished");
        }
      }
    }
    // After the scan, smaller batches are also sent if forced, flushing or larger than 10 blocks.
    // For example, 8 blocks under 1 MiB with neither flag set stay local until a later pass.
    boolean upload =
        fileDataBlocksCount >= 500
            ? true
            : forceUpload || needsFlush || fileDataBlocksCount > 10;
    if (isUploadNeeded(totalSizeOfUploadGroup, fileDataBlockListBuilder, upload)) {
      AppLog.debug("checkInDBForChangesToUpload 12");
      boolean uploadedDataBlockList =
          uploadFileDataBlockList(
              fileDataBlockListBuilder, forceUpload, maxModificationTime, minModificationTime);
      if (uploadedDataBlockList) {
        AppLog.debug("checkInDBForChangesToUpload 13");
        atLeastOneUploadExecuted = true;
      }
    }
    // The count covers every block added in this call, not only the unsent ones.
    boolean noMoreModifiedRows = fileDataBlocksCount < 500;
    return new BooleanPair<>(noMoreModifiedRows, atLeastOneUploadExecuted);
  }

  private BooleanPair<Boolean, Boolean> createFinishedResult() {
    return new BooleanPair<>(true, false);
  }

  private boolean isBlockReadable(ServerAndClientProtos.FileDataBlock firstFileBlock)
      throws Exception {
    // Maps the block to its local path and checks that the file can be read.
    return FileReadabilityChecker.isReadable(Paths.get(pathResolver.getLocalPath(firstFileBlock)));
  }

  void refreshFlushState() {
    // A flush stays requested while the database still has pending changes.
    needsFlush = isDatabaseBusy();
  }

  private void resetWaitStart() {
    blockWaitStartNanos = -1L;
  }

  private void updateUploadBackoff(long maxModificationTime) {
    synchronized (stateLock) {
      // Moving the clock to the batch's max row time means later queries skip the rows just sent.
      serverClock.setMaxModificationTime(maxModificationTime);

      // For example, a multiplier of 1.5 gives now + 900000 ms, a 15-minute backoff.
      backoffUntil =
          CommonUtils.currentTimeMillis()
              + (long) (600000.0 * getTimeoutMultiplier());
    }
  }

  private double getTimeoutMultiplier() {
    return AbTest.FileDataBlockUploadTimeoutMultiplier.getValue();
  }

  private void updateDeadline() {
    // For example, a multiplier of 1.0 gives a 4-minute pause.
    pauseUntil =
        CommonUtils.currentTimeMillis()
            + (long) (240000.0 * getTimeoutMultiplier());
  }

  @Override
  public void execute() throws Exception {
    // Scheduled runs never force, so they obey deadlines and the throttle.
    uploadNewDataBlocks(false);
  }

  @Override
  protected long getRetryDelay() {
    // Returned to the base task as a 15-second retry delay.
    return 15000L;
  }

  /**
   * Returns true when the batch was sent, or when the task stopped right after sending; it returns
   * false only when throttled. Exceptions from the checks or the server call propagate, and the
   * local rows are then left in place.
   */
  private boolean uploadFileDataBlockList(
      ServerAndClientProtos.FileDataBlockList.Builder fileDataBlockListBuilder,
      boolean forceUpload,
      long maxModificationTime,
      long minModificationTime)
      throws Exception {
    if (AppLog.isDebugEnabled()) {
      AppLog.debug(
          "uploadFileDataBlockList 1. fileDataBlockListBuilder.getFileDataBlocksCount()."
              + fileDataBlockListBuilder.getFileDataBlocksCount());
      AppLog.debug(
          "uploadFileDataBlockList 1. maxModificationTime: "
              + maxModificationTime
              + ", minModificationTime: "
              + minModificationTime);
    }
    // The helper is called with the blocks before the path check and the throttle, so it runs even
    // for batches that are later refused or held back.
    FileDataBlockHelper.postUploadFinishedEvent(
        this.eventBus, fileDataBlockListBuilder.getFileDataBlocksList());

    // Safety check
    for (ServerAndClientProtos.FileDataBlock fileDataBlock :
        fileDataBlockListBuilder.getFileDataBlocksList()) {
      // A single block whose path the checker flags aborts the whole batch with an exception
      // before anything is built or sent.
      if (EncryptionPathChecker.isTopSecretPath(fileDataBlock.getId().getFilePath().getPath())) {
        throw new Exception("Trying to upload a non-encrypted top secret path!");
      }
    }

    if (AppLog.isDebugEnabled()) {
      AppLog.debug(
          "uploadFileDataBlockList 2. fileDataBlockListBuilder.getFileDataBlocksCount()."
              + fileDataBlockListBuilder.getFileDataBlocksCount());
    }
    FileDataBlockList fileDataBlockList = fileDataBlockListBuilder.build();
    FileDataBlockListGroup fileDataBlockListGroup =
        buildListGroup(fileDataBlockList, minModificationTime, maxModificationTime);

    if (AppLog.isInfoEnabledFlushing()) {
      AppLog.info(
          "Uploading file<->data-blocks.",
          CommonProtos.LogType.FileDataBlockDatabase,
          CommonProtos.LogSubType.Upload,
          LogFormatter.roundSize(fileDataBlockListGroup.getSerializedSize()));
    }

    // Held back before any network call; the caller keeps the builder.
    if (!forceUpload && isThrottled()) {
      if (AppLog.isDebugEnabled()) {
        AppLog.debug(
            "uploadFileDataBlockList 3. fileDataBlockListBuilder.getFileDataBlocksCount()."
                + fileDataBlockListBuilder.getFileDataBlocksCount());
      }
      return false;
    }
    // Upload data
    backupClient.upload(fileDataBlockListGroup);
    // When the task stops after sending, local rows, clock and backoff are left unchanged, so the
    // next pass reads and sends those rows again.
    if (isStopped()) {
      return true;
    }
    if (AppLog.isDebugEnabled()) {
      AppLog.debug(
          "uploadFileDataBlockList 4. fileDataBlockListBuilder.getFileDataBlocksCount()."
              + fileDataBlockListBuilder.getFileDataBlocksCount());
    }
    // Update local database
    FileDataBlockDatabase database = this.databaseProvider.get();
    // Local rows are removed only after the server call returns, so a failed upload leaves them to
    // be sent later.
    database.deleteVersions(fileDataBlockList);
    database.updateTotalBytes(fileDataBlockList);
    if (isStopped()) {
      if (AppLog.isDebugEnabled()) {
        AppLog.debug(
            "uploadFileDataBlockList 5 fileDataBlockListBuilder.getFileDataBlocksCount()."
                + fileDataBlockListBuilder.getFileDataBlocksCount());
      }
      return true;
    }

    // Updates backoff logic
    updateUploadBackoff(maxModificationTime);

    // Invalidate the restorable file paths cache
    postInvalidateCacheEvent();

    // Reset wait time and notify UI
    resetWaitStart();
    // Clearing the wait start means the next stall is timed afresh.
    changeNotifier.onBlocksUploaded(fileDataBlockList.getFileDataBlocksList());

    // Post file downsample event
    postDownSampleEvents(fileDataBlockList);
    if (AppLog.isDebugEnabled()) {
      AppLog.debug(
          "uploadFileDataBlockList 6. fileDataBlockListBuilder.getFileDataBlocksCount()."
              + fileDataBlockListBuilder.getFileDataBlocksCount());
    }

    return true;
  }

  /**
   * Wraps the list with compression set to None and records the batch's min and max row times.
   * Static so it can be used without an uploader.
   */
  public static FileDataBlockListGroup buildListGroup(
      FileDataBlockList fileDataBlockList, long minModificationTime, long maxModificationTime)
      throws IOException {
    CommonProtos.CompressionAlgorithmSignature compressionAlgorithmSignature =
        CommonProtos.CompressionAlgorithmSignature.None;
    ByteString listData =
        ListCompressor.compress(fileDataBlockList, compressionAlgorithmSignature);
    if (AppLog.isDebugEnabled()) {
      AppLog.debug(
          "Uploading "
              + fileDataBlockList.getFileDataBlocksCount()
              + " in "
              + listData.size()
              + "bytes");
    }

    return FileDataBlockListGroup.newBuilder()
        .setListData(listData)
        .setMaximumModificationTime(maxModificationTime)
        .setMinimumModificationTime(minModificationTime)
        .setCompressionAlghorithm(compressionAlgorithmSignature)
        .build();
  }

  /**
   * Posts one downsample event for each distinct path that has a live, non-deleted block in the
   * batch; the set filters out repeated paths.
   */
  private void postDownSampleEvents(FileDataBlockList fileDataBlockList) {
    HashSet<CommonProtos.FilePath> uploadedFilePaths = new HashSet<>();
    for (ServerAndClientProtos.FileDataBlock fileDataBlock :
        fileDataBlockList.getFileDataBlocksList()) {
      if (!fileDataBlock.getFileVersionIsObsolete() && !fileDataBlock.getFileIsDeleted()) {
        CommonProtos.FilePath filePath = fileDataBlock.getId().getFilePath();
        if (!uploadedFilePaths.contains(filePath)) {
          uploadedFilePaths.add(filePath);
          this.eventBus.post(DownSampleFileIfPossibleEventHelper.create(filePath, true));
        }
      }
    }
  }

  private void postInvalidateCacheEvent() {
    this.eventBus.post(
        ClientProtos.InvalidateRestorableFilePathsCacheEvent.newBuilder().build());
  }

  @Subscribe
  public void onBackupEvent(UploadFinishedEvent uploadFinishedEvent) throws Exception {
    // Any UploadFinishedEvent on the bus moves the clock to the event's time and restarts the
    // 10-minute backoff, just as a local upload does.
    updateUploadBackoff(uploadFinishedEvent.getModificationTime());
  }

  private boolean isUploadDue() {
    long now = CommonUtils.currentTimeMillis();
    // Strict comparisons: a deadline equal to now still blocks the pass.
    boolean pastBackoff = now > this.backoffUntil;
    boolean pastPause = now > this.pauseUntil;
    return pastBackoff && pastPause;
  }

  private boolean isUploadNeeded(
      long totalSizeOfUploadGroup,
      ServerAndClientProtos.FileDataBlockList.Builder fileDataBlockListBuilder,
      boolean upload) {

    AppLog.debug("isUploadNeeded 1");
    // An empty batch is never sent, even when forced.
    if (fileDataBlockListBuilder.getFileDataBlocksCount() == 0) {
      AppLog.debug("isUploadNeeded 2");
      return false;
    }

    if (upload) {
      AppLog.debug("isUploadNeeded 3");
      return true;
    }

    // 1048576 bytes is 1 MiB of summed serialized row sizes.
    if (totalSizeOfUploadGroup > 1048576L) {
      AppLog.debug("isUploadNeeded 4");
      return true;
    }

    // This count is of blocks in the builder, not rows.
    if (fileDataBlockListBuilder.getFileDataBlocksCount() >= 500) {
      AppLog.debug("isUploadNeeded 5");
      return true;
    }

    return false;
  }

  @Override
  public synchronized long getPeriod() {
    // While the database has pending changes, the task runs every 30 seconds instead of every 4
    // minutes.
    if (isDatabaseBusy()) {
      return 30000L;
    }
    return 240000L;
  }

  private boolean isDatabaseBusy() {
    // Fetches the database from the provider on each call and asks whether it holds pending
    // changes.
    return this.databaseProvider.get().hasPendingChanges();
  }
}
