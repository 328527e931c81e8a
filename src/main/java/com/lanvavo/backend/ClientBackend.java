/*
 * Each shown method that does work fetches the database through its Provider at call time, or uses
 * the uploader or the key manager. Most of these run inside serve, so any Exception, including one
 * thrown while the database is being obtained, reaches the caller as a ServiceException carrying
 * it as its cause. closeRandomUploadedFileQueries and verifyZeroKnowledgePassphrase call straight
 * through, without serve. The remaining methods throw the exception built by notHere, which has a
 * message and no cause. No method reads the RpcController, so callers such as the example pass
 * null for it.
 */
package com.lanvavo.backend;

import com.lanvavo.backend.database.FileDataBlockDatabase;
import com.lanvavo.backend.keys.EncryptionKeyManager;
import com.lanvavo.backend.upload.FileDataBlockUploader;
import com.lanvavo.protocol.ClientAPIProtos;
import com.lanvavo.protocol.CommonProtos;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.google.protobuf.RpcController;
import com.google.protobuf.ServiceException;

import java.util.concurrent.Callable;

/**
 * The service the UI calls, behind ClientBackendDispatcher. The methods whose work this backend
 * holds call the database, the uploader and the key manager; every other method answers with a
 * ServiceException that names it.
 */
@Singleton
public class ClientBackend implements ClientAPIProtos.ClientBackendService.BlockingInterface {
  /**
   * A Provider rather than the database itself, so the instance is looked up through the injector
   * on each get() call, not when this singleton is built.
   */
  private final Provider<FileDataBlockDatabase> database;
  private final FileDataBlockUploader uploader;
  private final EncryptionKeyManager keyManager;

  @Inject
  ClientBackend(Provider<FileDataBlockDatabase> database, FileDataBlockUploader uploader, EncryptionKeyManager keyManager) {
    this.database = database;
    this.uploader = uploader;
    this.keyManager = keyManager;
  }

  /**
   * Runs a call of the backend, handing its failure to the caller as a ServiceException.
   */
  private static <T> T serve(Callable<T> call) throws ServiceException {
    // Catching Exception covers checked and runtime exceptions alike; Errors are not caught and
    // pass through unchanged.
    try {
      return call.call();
    } catch (Exception e) {
      // The original exception becomes the cause, so its type and stack stay available to the
      // caller.
      throw new ServiceException(e);
    }
  }

  /**
   * Returns the exception rather than throwing it, so callers write throw notHere(...) and the
   * compiler sees that no return value is needed after it.
   */
  private static ServiceException notHere(String method) {
    return new ServiceException(method + " is not part of this backend");
  }

  @Override
  public CommonProtos.VoidWrapper forceFileDataBlockUpload(RpcController controller, CommonProtos.VoidWrapper request) throws ServiceException {
    // The upload runs inside serve on the calling thread, so the RPC answers only once
    // uploadNewDataBlocks has returned, and a failure there reaches the UI as a ServiceException.
    return serve(() -> {
      uploader.uploadNewDataBlocks(true);
      return CommonProtos.VoidWrapper.getDefaultInstance();
    });
  }

  @Override
  public ClientAPIProtos.UploadedFileResponse getUploadedFiles(RpcController controller, ClientAPIProtos.UploadedFileRequest request) throws ServiceException {
    // The whole request is handed to the database, which builds the response message itself.
    return serve(() -> database.get().getUploadedFiles(request));
  }

  @Override
  public ClientAPIProtos.BiggestUploadedFileResponse getBiggestUploadedFiles(RpcController controller, ClientAPIProtos.BiggestUploadedFileRequest request) throws ServiceException {
    // Like getUploadedFiles, the database builds the full response; the ranking size travels
    // inside the request untouched.
    return serve(() -> database.get().getBiggestUploadedFiles(request));
  }

  @Override
  public ClientAPIProtos.UploadedFilesByDateResponse getUploadedFilesByDate(RpcController controller, ClientAPIProtos.UploadedFilesByDateRequest request) throws ServiceException {
    // The database returns node file paths, which are copied into a new response with
    // addAllNodeFilePaths.
    return serve(() -> ClientAPIProtos.UploadedFilesByDateResponse.newBuilder()
        .addAllNodeFilePaths(database.get().getRecentUploads(request)).build());
  }

  @Override
  public ClientAPIProtos.UploadedFilesByDateResponse getUploadedFilesByFileModificationDate(RpcController controller, ClientAPIProtos.UploadedFilesByDateRequest request) throws ServiceException {
    // Same request and response types as getUploadedFilesByDate, but the paths come from
    // getUploadsByModificationDate, the query by file modification time.
    return serve(() -> ClientAPIProtos.UploadedFilesByDateResponse.newBuilder()
        .addAllNodeFilePaths(database.get().getUploadsByModificationDate(request)).build());
  }

  @Override
  public ClientAPIProtos.RandomUploadedFileResponse getRandomUploadedFile(RpcController controller, ClientAPIProtos.RandomUploadedFileRequest request) throws ServiceException {
    // Only the category list is taken from the request. A null path from the database would make
    // the protobuf setter throw a NullPointerException, which serve wraps like any other failure.
    return serve(() -> ClientAPIProtos.RandomUploadedFileResponse.newBuilder()
        .setNodeFilePath(database.get().getRandomUploadedFile(request.getCategoriesList())).build());
  }

  @Override
  public CommonProtos.VoidWrapper closeRandomUploadedFileQueries(RpcController controller, CommonProtos.VoidWrapper request) throws ServiceException {
    // Not wrapped by serve, so a runtime exception from get() or closeRandomQuery reaches the
    // caller unwrapped. The example calls this once its random-file loop has ended.
    database.get().closeRandomQuery();
    return CommonProtos.VoidWrapper.getDefaultInstance();
  }

  @Override
  public ClientAPIProtos.TopSecretResponse getTopSecretFiles(RpcController controller, ClientAPIProtos.TopSecretRequest request) throws ServiceException {
    // The node id and any other filter stay inside the request; the database builds the response.
    return serve(() -> database.get().getTopSecretFiles(request));
  }

  @Override
  public ClientAPIProtos.VerifyPassphraseResponse verifyZeroKnowledgePassphrase(RpcController controller, ClientAPIProtos.VerifyPassphraseRequest request) throws ServiceException {
    // Called directly without serve. An unset passphrase field reads as the empty string in
    // protobuf, and the boolean from verifyPassphrase becomes the verified field.
    return ClientAPIProtos.VerifyPassphraseResponse.newBuilder()
        .setVerified(keyManager.verifyPassphrase(request.getPassphrase())).build();
  }

  @Override
  public ClientAPIProtos.FilePathsResponse getAllLocalNodeFiles(RpcController controller, CommonProtos.VoidWrapper request) throws ServiceException {
    // The request is a VoidWrapper and is ignored; the database's FilePathsResponse is returned as
    // is, and the example prints it before and after the forced upload.
    return serve(() -> database.get().getFilePaths());
  }

  /**
   * Each method from here to the end of the class throws notHere with its own name, e.g.
   * "getAllUserNodes is not part of this backend". The name is a string literal, so renaming a
   * method means changing its string too.
   */
  @Override
  public CommonProtos.NodeList getAllUserNodes(RpcController controller, ClientAPIProtos.UserNodesFilter request) throws ServiceException {
    throw notHere("getAllUserNodes");
  }

  @Override
  public CommonProtos.Node getLocalNode(RpcController controller, CommonProtos.VoidWrapper request) throws ServiceException {
    // The declared Node return type is never produced, since the throw leaves no path to a return.
    throw notHere("getLocalNode");
  }

  @Override
  public CommonProtos.BoolWrapper deleteNode(RpcController controller, CommonProtos.NodeID request) throws ServiceException {
    // The NodeID request is never read; the call fails the same way for any node.
    throw notHere("deleteNode");
  }

  @Override
  public ClientAPIProtos.FilePathInfoList getAllBackupPaths(RpcController controller, CommonProtos.VoidWrapper request) throws ServiceException {
    throw notHere("getAllBackupPaths");
  }

  @Override
  public ClientAPIProtos.FilePathInfoList getAllWatchedPaths(RpcController controller, ClientAPIProtos.BackupPathsRequest request) throws ServiceException {
    // getAllWatchedPaths and getAllUnwatchedPaths take the same BackupPathsRequest and both fail,
    // so neither list can be read here.
    throw notHere("getAllWatchedPaths");
  }

  @Override
  public ClientAPIProtos.FilePathInfoList getAllUnwatchedPaths(RpcController controller, ClientAPIProtos.BackupPathsRequest request) throws ServiceException {
    throw notHere("getAllUnwatchedPaths");
  }

  @Override
  public ClientAPIProtos.FilePathInfoList getAllUploadingPaths(RpcController controller, CommonProtos.VoidWrapper request) throws ServiceException {
    // The backend also has no list of uploading paths; getAllLocalNodeFiles is the file listing it
    // does serve.
    throw notHere("getAllUploadingPaths");
  }

  @Override
  public CommonProtos.BoolWrapper hasWatchedBackupPaths(RpcController controller, CommonProtos.VoidWrapper request) throws ServiceException {
    throw notHere("hasWatchedBackupPaths");
  }

  @Override
  public ClientAPIProtos.AddBackupPathResponse addBackupPath(RpcController controller, ClientAPIProtos.AddBackupPathRequest request) throws ServiceException {
    // addBackupPath and addTopSecretBackupPath both fail, so the only way files enter the database
    // here is through direct calls to the database, as the example makes.
    throw notHere("addBackupPath");
  }

  @Override
  public ClientAPIProtos.AddBackupPathResponse addTopSecretBackupPath(RpcController controller, ClientAPIProtos.AddTopSecretBackupPathRequest request) throws ServiceException {
    throw notHere("addTopSecretBackupPath");
  }

  @Override
  public CommonProtos.VoidWrapper removeWatchedBackupPath(RpcController controller, CommonProtos.FilePath request) throws ServiceException {
    throw notHere("removeWatchedBackupPath");
  }

  @Override
  public ClientAPIProtos.RemoveBackupPathResponse removeBackupPath(RpcController controller, CommonProtos.FilePath request) throws ServiceException {
    // Fails before the FilePath is read, so even an empty path gets the same ServiceException.
    throw notHere("removeBackupPath");
  }

  @Override
  public ClientAPIProtos.RemoveBackupPathResponse removeAllUnwatchedBackupPaths(RpcController controller, ClientAPIProtos.RemoveAllUnwatchedBackupPathsRequest request) throws ServiceException {
    throw notHere("removeAllUnwatchedBackupPaths");
  }

  @Override
  public CommonProtos.BoolWrapper isRiskOfFileDeletion(RpcController controller, CommonProtos.FilePath request) throws ServiceException {
    throw notHere("isRiskOfFileDeletion");
  }

  @Override
  public CommonProtos.VoidWrapper createSendFilesLink(RpcController controller, ClientAPIProtos.CreateSendFilesLinkRequest request) throws ServiceException {
    throw notHere("createSendFilesLink");
  }

  @Override
  public ClientAPIProtos.UploadFileToSentFileLinkResponse uploadFileToSentFileLink(RpcController controller, ClientAPIProtos.UploadFileToSentFileLinkRequest request) throws ServiceException {
    // uploadFileToSentFileLink and uploadThumbnailToSentFileLink share request and response types,
    // and both fail without reading them.
    throw notHere("uploadFileToSentFileLink");
  }

  @Override
  public ClientAPIProtos.UploadFileToSentFileLinkResponse uploadThumbnailToSentFileLink(RpcController controller, ClientAPIProtos.UploadFileToSentFileLinkRequest request) throws ServiceException {
    throw notHere("uploadThumbnailToSentFileLink");
  }

  @Override
  public CommonProtos.FilePath importSentFiles(RpcController controller, CommonProtos.SentFilesImportRequest request) throws ServiceException {
    throw notHere("importSentFiles");
  }

  @Override
  public CommonProtos.SentFilesEmailResponse sendFilesEmail(RpcController controller, CommonProtos.SentFilesEmailRequest request) throws ServiceException {
    throw notHere("sendFilesEmail");
  }

  @Override
  public CommonProtos.VoidWrapper deleteFilePathFromRemoteStorage(RpcController controller, CommonProtos.FilePath request) throws ServiceException {
    throw notHere("deleteFilePathFromRemoteStorage");
  }

  @Override
  public ClientAPIProtos.UpdateChangedFilePathResponse updateChangedFilePath(RpcController controller, ClientAPIProtos.UpdateChangedFilePathRequest request) throws ServiceException {
    throw notHere("updateChangedFilePath");
  }

  @Override
  public CommonProtos.VoidWrapper pause(RpcController controller, CommonProtos.VoidWrapper request) throws ServiceException {
    // pause and run both fail; the upload schedule is driven by the uploader's own start and stop,
    // which Main calls.
    throw notHere("pause");
  }

  @Override
  public CommonProtos.VoidWrapper run(RpcController controller, CommonProtos.VoidWrapper request) throws ServiceException {
    throw notHere("run");
  }

  @Override
  public CommonProtos.VoidWrapper requestUIStatus(RpcController controller, CommonProtos.VoidWrapper request) throws ServiceException {
    throw notHere("requestUIStatus");
  }

  @Override
  public ClientAPIProtos.QuotaStatus getQuotaStatus(RpcController controller, CommonProtos.VoidWrapper request) throws ServiceException {
    // No quota is reported; the thrown ServiceException has no cause, unlike the ones serve
    // builds.
    throw notHere("getQuotaStatus");
  }

  @Override
  public CommonProtos.StorageAllocationStatus getStorageAllocationStatus(RpcController controller, CommonProtos.VoidWrapper request) throws ServiceException {
    throw notHere("getStorageAllocationStatus");
  }

  @Override
  public CommonProtos.VoidWrapper updateStorageAllocationStatus(RpcController controller, CommonProtos.VoidWrapper request) throws ServiceException {
    throw notHere("updateStorageAllocationStatus");
  }

  @Override
  public CommonProtos.VoidWrapper updateSharedResources(RpcController controller, CommonProtos.SharedResources request) throws ServiceException {
    throw notHere("updateSharedResources");
  }

  @Override
  public CommonProtos.LongWrapper getMaxFileSize(RpcController controller, CommonProtos.VoidWrapper request) throws ServiceException {
    // getMaxFileSize and setMaxFileSize both fail, so no size limit can be set or read through
    // this service.
    throw notHere("getMaxFileSize");
  }

  @Override
  public CommonProtos.VoidWrapper setMaxFileSize(RpcController controller, CommonProtos.LongWrapper request) throws ServiceException {
    throw notHere("setMaxFileSize");
  }

  @Override
  public CommonProtos.VoidWrapper whiteListPath(RpcController controller, CommonProtos.FilePath request) throws ServiceException {
    throw notHere("whiteListPath");
  }

  @Override
  public CommonProtos.VoidWrapper emptyRecycleBinOfLocalNode(RpcController controller, CommonProtos.VoidWrapper request) throws ServiceException {
    throw notHere("emptyRecycleBinOfLocalNode");
  }

  @Override
  public CommonProtos.VoidWrapper removeRootRestorePath(RpcController controller, CommonProtos.FilePath request) throws ServiceException {
    throw notHere("removeRootRestorePath");
  }

  @Override
  public ClientAPIProtos.FilePathInfoList getRootRestorePaths(RpcController controller, CommonProtos.VoidWrapper request) throws ServiceException {
    throw notHere("getRootRestorePaths");
  }

  @Override
  public ClientAPIProtos.FilePathInfoList getRestoreChildPaths(RpcController controller, ClientAPIProtos.NodeFilePath request) throws ServiceException {
    throw notHere("getRestoreChildPaths");
  }

  @Override
  public CommonProtos.VoidWrapper createRestore(RpcController controller, ClientAPIProtos.RestoreRequest request) throws ServiceException {
    // createRestore and createSingleFileRestore take the same RestoreRequest, and both fail before
    // reading it.
    throw notHere("createRestore");
  }

  @Override
  public CommonProtos.FilePath createSingleFileRestore(RpcController controller, ClientAPIProtos.RestoreRequest request) throws ServiceException {
    throw notHere("createSingleFileRestore");
  }

  @Override
  public CommonProtos.VoidWrapper cancelAllRestoresOfFile(RpcController controller, CommonProtos.FilePath request) throws ServiceException {
    throw notHere("cancelAllRestoresOfFile");
  }

  @Override
  public ClientAPIProtos.ProgressStatus getTotalBackupProgress(RpcController controller, CommonProtos.VoidWrapper request) throws ServiceException {
    // getTotalBackupProgress, getBackupProgress and getFileRestoreProgress all fail, so no
    // progress status is produced.
    throw notHere("getTotalBackupProgress");
  }

  @Override
  public CommonProtos.BoolWrapper getIsExcluded(RpcController controller, CommonProtos.FilePath request) throws ServiceException {
    throw notHere("getIsExcluded");
  }

  @Override
  public ClientAPIProtos.ProgressStatus getBackupProgress(RpcController controller, CommonProtos.FilePath request) throws ServiceException {
    throw notHere("getBackupProgress");
  }

  @Override
  public ClientAPIProtos.ProgressStatus getFileRestoreProgress(RpcController controller, CommonProtos.FilePath request) throws ServiceException {
    throw notHere("getFileRestoreProgress");
  }

  @Override
  public CommonProtos.NewUserResult loginOrRegisterUser(RpcController controller, CommonProtos.NewUserRequest request) throws ServiceException {
    // No login or registration happens here; the NewUserRequest is not read.
    throw notHere("loginOrRegisterUser");
  }

  @Override
  public CommonProtos.VoidWrapper log(RpcController controller, CommonProtos.LogMessageList request) throws ServiceException {
    // Log messages sent by the UI are not recorded; the call fails instead.
    throw notHere("log");
  }

  @Override
  public CommonProtos.VoidWrapper reportUninstall(RpcController controller, ClientAPIProtos.UninstallInfo request) throws ServiceException {
    throw notHere("reportUninstall");
  }

  @Override
  public CommonProtos.BoolWrapper isOnlyInstanceAtHost(RpcController controller, CommonProtos.BoolWrapper request) throws ServiceException {
    // The BoolWrapper request is ignored, and no answer is given on other instances at the host.
    throw notHere("isOnlyInstanceAtHost");
  }

  @Override
  public CommonProtos.StringWrapper getUserAuthenticationToken(RpcController controller, CommonProtos.VoidWrapper request) throws ServiceException {
    throw notHere("getUserAuthenticationToken");
  }

  @Override
  public CommonProtos.BoolWrapper isBackupNode(RpcController controller, CommonProtos.VoidWrapper request) throws ServiceException {
    throw notHere("isBackupNode");
  }

  @Override
  public CommonProtos.BoolWrapper isBackupAllowed(RpcController controller, CommonProtos.VoidWrapper request) throws ServiceException {
    throw notHere("isBackupAllowed");
  }

  @Override
  public ClientAPIProtos.HelpList getPotentialIssues(RpcController controller, ClientAPIProtos.HelpState request) throws ServiceException {
    throw notHere("getPotentialIssues");
  }

  @Override
  public CommonProtos.VoidWrapper setUserLoadMode(RpcController controller, ClientAPIProtos.UserLoadMode request) throws ServiceException {
    throw notHere("setUserLoadMode");
  }

  @Override
  public CommonProtos.VoidWrapper setKeepOldFileVersions(RpcController controller, CommonProtos.BoolWrapper request) throws ServiceException {
    // setKeepOldFileVersions and getKeepOldFileVersions both fail, so the setting can be neither
    // changed nor read here.
    throw notHere("setKeepOldFileVersions");
  }

  @Override
  public CommonProtos.BoolWrapper getKeepOldFileVersions(RpcController controller, CommonProtos.VoidWrapper request) throws ServiceException {
    throw notHere("getKeepOldFileVersions");
  }

  @Override
  public CommonProtos.VoidWrapper clearTempDirectory(RpcController controller, CommonProtos.VoidWrapper request) throws ServiceException {
    throw notHere("clearTempDirectory");
  }

  @Override
  public CommonProtos.AutoFillSuggestionResponse getAutoFillSuggestion(RpcController controller, CommonProtos.AutoFillSuggestionRequest request) throws ServiceException {
    throw notHere("getAutoFillSuggestion");
  }

  @Override
  public CommonProtos.VoidWrapper downloadFileDataBlockDB(RpcController controller, CommonProtos.NodeID request) throws ServiceException {
    // Even with a valid NodeID this fails; this backend offers no download of the block database.
    throw notHere("downloadFileDataBlockDB");
  }

  @Override
  public CommonProtos.InAppSubscriptionResponse verifyInAppPurchaseRequest(RpcController controller, CommonProtos.NewInAppSubscriptionRequest request) throws ServiceException {
    throw notHere("verifyInAppPurchaseRequest");
  }

  @Override
  public CommonProtos.BoolWrapper filePathIsInCategory(RpcController controller, ClientAPIProtos.FilePathIsInCategoryRequest request) throws ServiceException {
    throw notHere("filePathIsInCategory");
  }

  @Override
  public CommonProtos.VoidWrapper postUserFeedback(RpcController controller, CommonProtos.UserFeedback request) throws ServiceException {
    throw notHere("postUserFeedback");
  }

  @Override
  public CommonProtos.BoolWrapper hasFinishedBackupAtLeastOnce(RpcController controller, CommonProtos.VoidWrapper request) throws ServiceException {
    throw notHere("hasFinishedBackupAtLeastOnce");
  }

  @Override
  public CommonProtos.LongWrapper getNextBackupTime(RpcController controller, CommonProtos.VoidWrapper request) throws ServiceException {
    throw notHere("getNextBackupTime");
  }

  @Override
  public CommonProtos.VoidWrapper configureDownSampling(RpcController controller, CommonProtos.BoolWrapper request) throws ServiceException {
    throw notHere("configureDownSampling");
  }

  @Override
  public ClientAPIProtos.DownSamplingStatus getDownSamplingStatus(RpcController controller, CommonProtos.VoidWrapper request) throws ServiceException {
    throw notHere("getDownSamplingStatus");
  }

  @Override
  public CommonProtos.LongWrapper getSentInvitesCount(RpcController controller, CommonProtos.VoidWrapper request) throws ServiceException {
    // getSentInvitesCount and changeSentInvitesCount both fail, so the count is never kept by this
    // service.
    throw notHere("getSentInvitesCount");
  }

  @Override
  public CommonProtos.VoidWrapper changeSentInvitesCount(RpcController controller, CommonProtos.LongWrapper request) throws ServiceException {
    throw notHere("changeSentInvitesCount");
  }

  @Override
  public CommonProtos.VoidWrapper sendInvite(RpcController controller, CommonProtos.StringList request) throws ServiceException {
    throw notHere("sendInvite");
  }

  @Override
  public CommonProtos.StringWrapper getInviteUrl(RpcController controller, CommonProtos.VoidWrapper request) throws ServiceException {
    throw notHere("getInviteUrl");
  }

  @Override
  public CommonProtos.SentFilesPageData getSentFilesPageData(RpcController controller, CommonProtos.SentFilesPageDataRequest request) throws ServiceException {
    throw notHere("getSentFilesPageData");
  }

  @Override
  public CommonProtos.StringWrapper getSentFilesThumbnailUrl(RpcController controller, CommonProtos.StringWrapper request) throws ServiceException {
    throw notHere("getSentFilesThumbnailUrl");
  }

  @Override
  public ClientAPIProtos.StoredSentFilesPageDatasResponse getStoredSentFilesPageDatas(RpcController controller, ClientAPIProtos.StoredSentFilesPageDatasRequest request) throws ServiceException {
    throw notHere("getStoredSentFilesPageDatas");
  }

  @Override
  public CommonProtos.RewardUserResponse rewardUser(RpcController controller, CommonProtos.RewardUserRequest request) throws ServiceException {
    throw notHere("rewardUser");
  }

  @Override
  public CommonProtos.SendForgotPasswordLinkResponse sendForgotPasswordLink(RpcController controller, CommonProtos.SendForgotPasswordLinkRequest request) throws ServiceException {
    throw notHere("sendForgotPasswordLink");
  }

  @Override
  public CommonProtos.VoidWrapper createUploadedFolder(RpcController controller, CommonProtos.FilePath request) throws ServiceException {
    throw notHere("createUploadedFolder");
  }

  @Override
  public CommonProtos.CheckPasswordResponse checkPassword(RpcController controller, CommonProtos.CheckPasswordRequest request) throws ServiceException {
    // checkPassword and changePassword fail; verifyZeroKnowledgePassphrase is the only passphrase
    // call this class answers.
    throw notHere("checkPassword");
  }

  @Override
  public CommonProtos.StringWrapper getDownloadUrl(RpcController controller, ClientAPIProtos.FileToDownload request) throws ServiceException {
    throw notHere("getDownloadUrl");
  }

  @Override
  public CommonProtos.ChangePasswordResponse changePassword(RpcController controller, CommonProtos.ChangePasswordRequest request) throws ServiceException {
    throw notHere("changePassword");
  }

  @Override
  public ClientAPIProtos.DuplicateFilePathResponse duplicateFilePath(RpcController controller, ClientAPIProtos.DuplicateFilePathRequest request) throws ServiceException {
    throw notHere("duplicateFilePath");
  }

  @Override
  public CommonProtos.FirebaseTokenResponse sendFirebaseToken(RpcController controller, CommonProtos.FirebaseTokenRequest request) throws ServiceException {
    // The token request is not read and no token response is produced.
    throw notHere("sendFirebaseToken");
  }

  @Override
  public ClientAPIProtos.FeedContentResponse getFeedContent(RpcController controller, ClientAPIProtos.FeedContentRequest request) throws ServiceException {
    throw notHere("getFeedContent");
  }

  @Override
  public ClientAPIProtos.ZeroKnowledgeState getZeroKnowledgeState(RpcController controller, ClientAPIProtos.ZeroKnowledgeRequest request) throws ServiceException {
    // The zero-knowledge state is not reported, even though verifyZeroKnowledgePassphrase does
    // answer.
    throw notHere("getZeroKnowledgeState");
  }

  @Override
  public CommonProtos.ServiceCredentialsResponse saveServiceCredentials(RpcController controller, CommonProtos.ServiceCredentials request) throws ServiceException {
    // saveServiceCredentials and getServiceCredentials both fail, so credentials are never stored
    // or returned by this class.
    throw notHere("saveServiceCredentials");
  }

  @Override
  public CommonProtos.ServiceCredentials getServiceCredentials(RpcController controller, CommonProtos.ServiceCredentialsRequest request) throws ServiceException {
    throw notHere("getServiceCredentials");
  }
}
