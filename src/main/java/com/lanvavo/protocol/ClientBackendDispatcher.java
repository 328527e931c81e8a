/*
 * Routes calls for the client backend RPC service to a supplied implementation by numeric method
 * index, fulfilling protobuf's reflective BlockingService contract. An RPC layer that holds only a
 * MethodDescriptor first asks getRequestPrototype for an empty message of the right type to parse
 * incoming bytes into. It then hands the parsed message to callBlockingMethod, which casts it and
 * invokes the matching backend method, while getResponsePrototype supplies the empty result type
 * for the reverse direction. All three methods share one mapping from index 0 to 91, so a given
 * index names the same operation in each switch, and the three switches must stay in step.
 */
package com.lanvavo.protocol;

import com.google.protobuf.BlockingService;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.RpcController;
import com.google.protobuf.ServiceException;

/**
 * Holds no state beyond the backend, so one instance can serve any number of calls; whether
 * concurrent calls are safe depends on the backend it wraps. The class is final and
 * package-private, so code outside this package reaches it only through the BlockingService
 * interface.
 */
final class ClientBackendDispatcher implements BlockingService {
  /**
   * Receiver of every dispatched call, set once in the constructor and never reassigned. No null
   * check is made, so a null backend surfaces only as a NullPointerException on the first
   * callBlockingMethod, while the two prototype methods keep working because they never touch this
   * field.
   */
  final ClientAPIProtos.ClientBackendService.BlockingInterface backend;

  /**
   * Stores the given reference as it is, without validating it, so any state the backend carries
   * stays shared with whoever passed it in.
   */
  ClientBackendDispatcher(ClientAPIProtos.ClientBackendService.BlockingInterface backend) {
    this.backend = backend;
  }

  /**
   * Returns the service descriptor that the other three methods compare against by reference, so a
   * MethodDescriptor is accepted only if its getService() is this exact instance.
   */
  @Override
  public final Descriptors.ServiceDescriptor getDescriptorForType() {
    return ClientAPIProtos.ClientBackendService.getDescriptor();
  }

  /**
   * Invokes the backend operation selected by the method's index and returns its result unchanged.
   * The request must already be an instance of the type that getRequestPrototype reports for the
   * same index, because each case casts it directly. For index 4 the request must be a
   * BackupPathsRequest, which getAllWatchedPaths receives; passing a VoidWrapper there throws
   * ClassCastException before the backend is reached. A null request passes any cast and reaches
   * the backend as null. ServiceException and unchecked exceptions thrown by the backend propagate
   * to the caller as they are.
   */
  @Override
  public final Message callBlockingMethod(
      Descriptors.MethodDescriptor method, RpcController controller,
      Message request) throws ServiceException {
    // Compares by reference, not by content: a descriptor built from a separate load of the same
    // service definition is rejected here even if every field matches. A null method fails
    // earlier, with a NullPointerException from getService(). The check ensures the index below is
    // read against this service's method list and not another service's.
    if (method.getService() != ClientAPIProtos.ClientBackendService.getDescriptor()) {
      throw new IllegalArgumentException(
        "Service.callBlockingMethod() given method descriptor for wrong " +
        "service type.");
    }
    // getIndex() is the method's zero-based position in its service declaration, so the case
    // numbers follow declaration order. Inserting or reordering a method in the service shifts
    // every later index, and the cases here and in both prototype switches then point at the wrong
    // operations.
    switch(method.getIndex()) {
      case 0:
        // Index 0 takes a UserNodesFilter and, per getResponsePrototype, answers with a NodeList;
        // every case returns the backend's message directly, with no wrapping.
        return this.backend.getAllUserNodes(controller, (ClientAPIProtos.UserNodesFilter)request);
      case 1:
        return this.backend.getLocalNode(controller, (CommonProtos.VoidWrapper)request);
      case 2:
        return this.backend.deleteNode(controller, (CommonProtos.NodeID)request);
      case 3:
        return this.backend.getAllBackupPaths(controller, (CommonProtos.VoidWrapper)request);
      case 4:
        return this.backend.getAllWatchedPaths(controller, (ClientAPIProtos.BackupPathsRequest)request);
      case 5:
        return this.backend.getAllUnwatchedPaths(controller, (ClientAPIProtos.BackupPathsRequest)request);
      case 6:
        return this.backend.getAllUploadingPaths(controller, (CommonProtos.VoidWrapper)request);
      case 7:
        return this.backend.hasWatchedBackupPaths(controller, (CommonProtos.VoidWrapper)request);
      // Indexes 8 and 9 take different request types, but getResponsePrototype gives
      // AddBackupPathResponse as the result type for both.
      case 8:
        return this.backend.addBackupPath(controller, (ClientAPIProtos.AddBackupPathRequest)request);
      case 9:
        return this.backend.addTopSecretBackupPath(controller, (ClientAPIProtos.AddTopSecretBackupPathRequest)request);
      case 10:
        return this.backend.removeWatchedBackupPath(controller, (CommonProtos.FilePath)request);
      case 11:
        return this.backend.removeBackupPath(controller, (CommonProtos.FilePath)request);
      case 12:
        return this.backend.removeAllUnwatchedBackupPaths(controller, (ClientAPIProtos.RemoveAllUnwatchedBackupPathsRequest)request);
      case 13:
        return this.backend.isRiskOfFileDeletion(controller, (CommonProtos.FilePath)request);
      case 14:
        return this.backend.createSendFilesLink(controller, (ClientAPIProtos.CreateSendFilesLinkRequest)request);
      case 15:
        return this.backend.uploadFileToSentFileLink(controller, (ClientAPIProtos.UploadFileToSentFileLinkRequest)request);
      // Indexes 15 and 16 share both the request type UploadFileToSentFileLinkRequest and the
      // response type UploadFileToSentFileLinkResponse, so only the index tells them apart.
      // Swapping these two cases would call the other backend method without any type error.
      case 16:
        return this.backend.uploadThumbnailToSentFileLink(controller, (ClientAPIProtos.UploadFileToSentFileLinkRequest)request);
      // importSentFiles takes a SentFilesImportRequest, while getResponsePrototype lists FilePath
      // as its result type.
      case 17:
        return this.backend.importSentFiles(controller, (CommonProtos.SentFilesImportRequest)request);
      case 18:
        return this.backend.sendFilesEmail(controller, (CommonProtos.SentFilesEmailRequest)request);
      case 19:
        return this.backend.deleteFilePathFromRemoteStorage(controller, (CommonProtos.FilePath)request);
      case 20:
        return this.backend.updateChangedFilePath(controller, (ClientAPIProtos.UpdateChangedFilePathRequest)request);
      case 21:
        return this.backend.pause(controller, (CommonProtos.VoidWrapper)request);
      case 22:
        return this.backend.run(controller, (CommonProtos.VoidWrapper)request);
      case 23:
        return this.backend.requestUIStatus(controller, (CommonProtos.VoidWrapper)request);
      case 24:
        return this.backend.getQuotaStatus(controller, (CommonProtos.VoidWrapper)request);
      case 25:
        return this.backend.getStorageAllocationStatus(controller, (CommonProtos.VoidWrapper)request);
      case 26:
        return this.backend.updateStorageAllocationStatus(controller, (CommonProtos.VoidWrapper)request);
      case 27:
        return this.backend.updateSharedResources(controller, (CommonProtos.SharedResources)request);
      case 28:
        return this.backend.getMaxFileSize(controller, (CommonProtos.VoidWrapper)request);
      case 29:
        return this.backend.setMaxFileSize(controller, (CommonProtos.LongWrapper)request);
      case 30:
        return this.backend.whiteListPath(controller, (CommonProtos.FilePath)request);
      case 31:
        return this.backend.emptyRecycleBinOfLocalNode(controller, (CommonProtos.VoidWrapper)request);
      case 32:
        return this.backend.removeRootRestorePath(controller, (CommonProtos.FilePath)request);
      case 33:
        return this.backend.getRootRestorePaths(controller, (CommonProtos.VoidWrapper)request);
      case 34:
        return this.backend.getRestoreChildPaths(controller, (ClientAPIProtos.NodeFilePath)request);
      // Indexes 35 and 36 both take a RestoreRequest yet differ in result: createRestore answers
      // with VoidWrapper and createSingleFileRestore with FilePath, as getResponsePrototype
      // records.
      case 35:
        return this.backend.createRestore(controller, (ClientAPIProtos.RestoreRequest)request);
      case 36:
        return this.backend.createSingleFileRestore(controller, (ClientAPIProtos.RestoreRequest)request);
      case 37:
        return this.backend.cancelAllRestoresOfFile(controller, (CommonProtos.FilePath)request);
      case 38:
        return this.backend.getTotalBackupProgress(controller, (CommonProtos.VoidWrapper)request);
      case 39:
        return this.backend.getIsExcluded(controller, (CommonProtos.FilePath)request);
      case 40:
        return this.backend.getBackupProgress(controller, (CommonProtos.FilePath)request);
      case 41:
        return this.backend.getFileRestoreProgress(controller, (CommonProtos.FilePath)request);
      case 42:
        return this.backend.loginOrRegisterUser(controller, (CommonProtos.NewUserRequest)request);
      case 43:
        return this.backend.log(controller, (CommonProtos.LogMessageList)request);
      case 44:
        return this.backend.reportUninstall(controller, (ClientAPIProtos.UninstallInfo)request);
      case 45:
        return this.backend.isOnlyInstanceAtHost(controller, (CommonProtos.BoolWrapper)request);
      case 46:
        return this.backend.getUserAuthenticationToken(controller, (CommonProtos.VoidWrapper)request);
      case 47:
        return this.backend.isBackupNode(controller, (CommonProtos.VoidWrapper)request);
      case 48:
        return this.backend.isBackupAllowed(controller, (CommonProtos.VoidWrapper)request);
      case 49:
        return this.backend.getPotentialIssues(controller, (ClientAPIProtos.HelpState)request);
      case 50:
        return this.backend.setUserLoadMode(controller, (ClientAPIProtos.UserLoadMode)request);
      case 51:
        return this.backend.setKeepOldFileVersions(controller, (CommonProtos.BoolWrapper)request);
      case 52:
        return this.backend.getKeepOldFileVersions(controller, (CommonProtos.VoidWrapper)request);
      case 53:
        return this.backend.clearTempDirectory(controller, (CommonProtos.VoidWrapper)request);
      case 54:
        return this.backend.getAutoFillSuggestion(controller, (CommonProtos.AutoFillSuggestionRequest)request);
      case 55:
        return this.backend.downloadFileDataBlockDB(controller, (CommonProtos.NodeID)request);
      case 56:
        return this.backend.forceFileDataBlockUpload(controller, (CommonProtos.VoidWrapper)request);
      case 57:
        return this.backend.verifyInAppPurchaseRequest(controller, (CommonProtos.NewInAppSubscriptionRequest)request);
      case 58:
        return this.backend.filePathIsInCategory(controller, (ClientAPIProtos.FilePathIsInCategoryRequest)request);
      case 59:
        return this.backend.postUserFeedback(controller, (CommonProtos.UserFeedback)request);
      case 60:
        return this.backend.hasFinishedBackupAtLeastOnce(controller, (CommonProtos.VoidWrapper)request);
      case 61:
        return this.backend.getNextBackupTime(controller, (CommonProtos.VoidWrapper)request);
      case 62:
        return this.backend.configureDownSampling(controller, (CommonProtos.BoolWrapper)request);
      case 63:
        return this.backend.getDownSamplingStatus(controller, (CommonProtos.VoidWrapper)request);
      case 64:
        return this.backend.getSentInvitesCount(controller, (CommonProtos.VoidWrapper)request);
      case 65:
        return this.backend.changeSentInvitesCount(controller, (CommonProtos.LongWrapper)request);
      case 66:
        return this.backend.sendInvite(controller, (CommonProtos.StringList)request);
      case 67:
        return this.backend.getInviteUrl(controller, (CommonProtos.VoidWrapper)request);
      case 68:
        return this.backend.getSentFilesPageData(controller, (CommonProtos.SentFilesPageDataRequest)request);
      case 69:
        return this.backend.getSentFilesThumbnailUrl(controller, (CommonProtos.StringWrapper)request);
      case 70:
        return this.backend.getStoredSentFilesPageDatas(controller, (ClientAPIProtos.StoredSentFilesPageDatasRequest)request);
      case 71:
        return this.backend.rewardUser(controller, (CommonProtos.RewardUserRequest)request);
      case 72:
        return this.backend.sendForgotPasswordLink(controller, (CommonProtos.SendForgotPasswordLinkRequest)request);
      case 73:
        return this.backend.createUploadedFolder(controller, (CommonProtos.FilePath)request);
      case 74:
        return this.backend.checkPassword(controller, (CommonProtos.CheckPasswordRequest)request);
      case 75:
        return this.backend.getDownloadUrl(controller, (ClientAPIProtos.FileToDownload)request);
      case 76:
        return this.backend.changePassword(controller, (CommonProtos.ChangePasswordRequest)request);
      case 77:
        return this.backend.getUploadedFiles(controller, (ClientAPIProtos.UploadedFileRequest)request);
      case 78:
        return this.backend.getBiggestUploadedFiles(controller, (ClientAPIProtos.BiggestUploadedFileRequest)request);
      case 79:
        return this.backend.duplicateFilePath(controller, (ClientAPIProtos.DuplicateFilePathRequest)request);
      case 80:
        return this.backend.sendFirebaseToken(controller, (CommonProtos.FirebaseTokenRequest)request);
      case 81:
        return this.backend.getFeedContent(controller, (ClientAPIProtos.FeedContentRequest)request);
      case 82:
        return this.backend.getUploadedFilesByDate(controller, (ClientAPIProtos.UploadedFilesByDateRequest)request);
      // Indexes 82 and 83 take the same request type and return the same response type, so only
      // the index decides whether getUploadedFilesByDate or getUploadedFilesByFileModificationDate
      // runs.
      case 83:
        return this.backend.getUploadedFilesByFileModificationDate(controller, (ClientAPIProtos.UploadedFilesByDateRequest)request);
      case 84:
        return this.backend.getRandomUploadedFile(controller, (ClientAPIProtos.RandomUploadedFileRequest)request);
      case 85:
        return this.backend.closeRandomUploadedFileQueries(controller, (CommonProtos.VoidWrapper)request);
      case 86:
        return this.backend.getTopSecretFiles(controller, (ClientAPIProtos.TopSecretRequest)request);
      case 87:
        return this.backend.verifyZeroKnowledgePassphrase(controller, (ClientAPIProtos.VerifyPassphraseRequest)request);
      case 88:
        return this.backend.getZeroKnowledgeState(controller, (ClientAPIProtos.ZeroKnowledgeRequest)request);
      // saveServiceCredentials takes the full ServiceCredentials message, while
      // getServiceCredentials below returns one, so the same type sits on opposite sides of these
      // two indexes.
      case 89:
        return this.backend.saveServiceCredentials(controller, (CommonProtos.ServiceCredentials)request);
      case 90:
        return this.backend.getServiceCredentials(controller, (CommonProtos.ServiceCredentialsRequest)request);
      // Last index handled; a method appended to the service would take index 92 and fall through
      // to the default until a case is added here and in both prototype switches.
      case 91:
        return this.backend.getAllLocalNodeFiles(controller, (CommonProtos.VoidWrapper)request);
      // Reached only for an index outside 0 to 91 on this service's own descriptor, which happens
      // if the service declares more methods than the cases cover. AssertionError is an Error, not
      // an Exception, so callers that catch ServiceException or RuntimeException will not
      // intercept it.
      default:
        throw new AssertionError("Can't get here.");
    }
  }

  /**
   * Returns the immutable default instance of the request type for the given method. Callers use
   * it as a template, for example through newBuilderForType() or getParserForType(), to turn raw
   * bytes into a message that callBlockingMethod can cast without failing. VoidWrapper is the
   * request type for many indexes, including 1, 3, 6 and 21 to 26, so the returned type alone does
   * not identify an operation.
   */
  @Override
  public final Message getRequestPrototype(
      Descriptors.MethodDescriptor method) {
    // Applies the same reference check as callBlockingMethod, with its own message so a failure
    // names the method that rejected the descriptor.
    if (method.getService() != ClientAPIProtos.ClientBackendService.getDescriptor()) {
      throw new IllegalArgumentException(
        "Service.getRequestPrototype() given method " +
        "descriptor for wrong service type.");
    }
    // Each case must name exactly the type cast in the same case of callBlockingMethod, or a
    // correctly parsed request would fail there with ClassCastException. For index 29 both use
    // LongWrapper, so a parsed LongWrapper reaches setMaxFileSize intact.
    switch(method.getIndex()) {
      case 0:
        return ClientAPIProtos.UserNodesFilter.getDefaultInstance();
      case 1:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 2:
        return CommonProtos.NodeID.getDefaultInstance();
      case 3:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 4:
        return ClientAPIProtos.BackupPathsRequest.getDefaultInstance();
      case 5:
        return ClientAPIProtos.BackupPathsRequest.getDefaultInstance();
      case 6:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 7:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 8:
        return ClientAPIProtos.AddBackupPathRequest.getDefaultInstance();
      case 9:
        return ClientAPIProtos.AddTopSecretBackupPathRequest.getDefaultInstance();
      case 10:
        return CommonProtos.FilePath.getDefaultInstance();
      case 11:
        return CommonProtos.FilePath.getDefaultInstance();
      case 12:
        return ClientAPIProtos.RemoveAllUnwatchedBackupPathsRequest.getDefaultInstance();
      case 13:
        return CommonProtos.FilePath.getDefaultInstance();
      case 14:
        return ClientAPIProtos.CreateSendFilesLinkRequest.getDefaultInstance();
      case 15:
        return ClientAPIProtos.UploadFileToSentFileLinkRequest.getDefaultInstance();
      case 16:
        return ClientAPIProtos.UploadFileToSentFileLinkRequest.getDefaultInstance();
      case 17:
        return CommonProtos.SentFilesImportRequest.getDefaultInstance();
      case 18:
        return CommonProtos.SentFilesEmailRequest.getDefaultInstance();
      case 19:
        return CommonProtos.FilePath.getDefaultInstance();
      case 20:
        return ClientAPIProtos.UpdateChangedFilePathRequest.getDefaultInstance();
      case 21:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 22:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 23:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 24:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 25:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 26:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 27:
        return CommonProtos.SharedResources.getDefaultInstance();
      case 28:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 29:
        return CommonProtos.LongWrapper.getDefaultInstance();
      case 30:
        return CommonProtos.FilePath.getDefaultInstance();
      case 31:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 32:
        return CommonProtos.FilePath.getDefaultInstance();
      case 33:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 34:
        return ClientAPIProtos.NodeFilePath.getDefaultInstance();
      case 35:
        return ClientAPIProtos.RestoreRequest.getDefaultInstance();
      case 36:
        return ClientAPIProtos.RestoreRequest.getDefaultInstance();
      case 37:
        return CommonProtos.FilePath.getDefaultInstance();
      case 38:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 39:
        return CommonProtos.FilePath.getDefaultInstance();
      case 40:
        return CommonProtos.FilePath.getDefaultInstance();
      case 41:
        return CommonProtos.FilePath.getDefaultInstance();
      case 42:
        return CommonProtos.NewUserRequest.getDefaultInstance();
      case 43:
        return CommonProtos.LogMessageList.getDefaultInstance();
      case 44:
        return ClientAPIProtos.UninstallInfo.getDefaultInstance();
      case 45:
        return CommonProtos.BoolWrapper.getDefaultInstance();
      case 46:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 47:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 48:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 49:
        return ClientAPIProtos.HelpState.getDefaultInstance();
      case 50:
        return ClientAPIProtos.UserLoadMode.getDefaultInstance();
      case 51:
        return CommonProtos.BoolWrapper.getDefaultInstance();
      case 52:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 53:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 54:
        return CommonProtos.AutoFillSuggestionRequest.getDefaultInstance();
      case 55:
        return CommonProtos.NodeID.getDefaultInstance();
      case 56:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 57:
        return CommonProtos.NewInAppSubscriptionRequest.getDefaultInstance();
      case 58:
        return ClientAPIProtos.FilePathIsInCategoryRequest.getDefaultInstance();
      case 59:
        return CommonProtos.UserFeedback.getDefaultInstance();
      case 60:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 61:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 62:
        return CommonProtos.BoolWrapper.getDefaultInstance();
      case 63:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 64:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 65:
        return CommonProtos.LongWrapper.getDefaultInstance();
      case 66:
        return CommonProtos.StringList.getDefaultInstance();
      case 67:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 68:
        return CommonProtos.SentFilesPageDataRequest.getDefaultInstance();
      case 69:
        return CommonProtos.StringWrapper.getDefaultInstance();
      case 70:
        return ClientAPIProtos.StoredSentFilesPageDatasRequest.getDefaultInstance();
      case 71:
        return CommonProtos.RewardUserRequest.getDefaultInstance();
      case 72:
        return CommonProtos.SendForgotPasswordLinkRequest.getDefaultInstance();
      case 73:
        return CommonProtos.FilePath.getDefaultInstance();
      case 74:
        return CommonProtos.CheckPasswordRequest.getDefaultInstance();
      case 75:
        return ClientAPIProtos.FileToDownload.getDefaultInstance();
      case 76:
        return CommonProtos.ChangePasswordRequest.getDefaultInstance();
      case 77:
        return ClientAPIProtos.UploadedFileRequest.getDefaultInstance();
      case 78:
        return ClientAPIProtos.BiggestUploadedFileRequest.getDefaultInstance();
      case 79:
        return ClientAPIProtos.DuplicateFilePathRequest.getDefaultInstance();
      case 80:
        return CommonProtos.FirebaseTokenRequest.getDefaultInstance();
      case 81:
        return ClientAPIProtos.FeedContentRequest.getDefaultInstance();
      case 82:
        return ClientAPIProtos.UploadedFilesByDateRequest.getDefaultInstance();
      // The request prototypes at 82 and 83 are identical, so a caller that picked the wrong
      // descriptor would still parse successfully and then run the other query.
      case 83:
        return ClientAPIProtos.UploadedFilesByDateRequest.getDefaultInstance();
      case 84:
        return ClientAPIProtos.RandomUploadedFileRequest.getDefaultInstance();
      case 85:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 86:
        return ClientAPIProtos.TopSecretRequest.getDefaultInstance();
      case 87:
        return ClientAPIProtos.VerifyPassphraseRequest.getDefaultInstance();
      case 88:
        return ClientAPIProtos.ZeroKnowledgeRequest.getDefaultInstance();
      case 89:
        return CommonProtos.ServiceCredentials.getDefaultInstance();
      case 90:
        return CommonProtos.ServiceCredentialsRequest.getDefaultInstance();
      case 91:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      // Same guard as in callBlockingMethod; here it also means no prototype exists, so a caller
      // cannot even parse a request for such an index.
      default:
        throw new AssertionError("Can't get here.");
    }
  }

  /**
   * Returns the default instance of the type each operation answers with, letting a receiving
   * caller parse a serialized result for a known method. callBlockingMethod does not check its
   * result against this type; it returns whatever the backend gives.
   */
  @Override
  public final Message getResponsePrototype(
      Descriptors.MethodDescriptor method) {
    // Rejects descriptors belonging to any other service object, as in the two methods above.
    if (method.getService() != ClientAPIProtos.ClientBackendService.getDescriptor()) {
      throw new IllegalArgumentException(
        "Service.getResponsePrototype() given method " +
        "descriptor for wrong service type.");
    }
    // Indexes map to result types many-to-one: VoidWrapper is the result for indexes such as 10,
    // 14, 19 and 21 to 23, BoolWrapper for 2, 7 and 13, and FilePathInfoList for 3 to 6, 33 and
    // 34.
    switch(method.getIndex()) {
      case 0:
        return CommonProtos.NodeList.getDefaultInstance();
      case 1:
        return CommonProtos.Node.getDefaultInstance();
      case 2:
        return CommonProtos.BoolWrapper.getDefaultInstance();
      case 3:
        return ClientAPIProtos.FilePathInfoList.getDefaultInstance();
      case 4:
        return ClientAPIProtos.FilePathInfoList.getDefaultInstance();
      case 5:
        return ClientAPIProtos.FilePathInfoList.getDefaultInstance();
      case 6:
        return ClientAPIProtos.FilePathInfoList.getDefaultInstance();
      case 7:
        return CommonProtos.BoolWrapper.getDefaultInstance();
      case 8:
        return ClientAPIProtos.AddBackupPathResponse.getDefaultInstance();
      case 9:
        return ClientAPIProtos.AddBackupPathResponse.getDefaultInstance();
      case 10:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 11:
        return ClientAPIProtos.RemoveBackupPathResponse.getDefaultInstance();
      case 12:
        return ClientAPIProtos.RemoveBackupPathResponse.getDefaultInstance();
      case 13:
        return CommonProtos.BoolWrapper.getDefaultInstance();
      case 14:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 15:
        return ClientAPIProtos.UploadFileToSentFileLinkResponse.getDefaultInstance();
      case 16:
        return ClientAPIProtos.UploadFileToSentFileLinkResponse.getDefaultInstance();
      case 17:
        return CommonProtos.FilePath.getDefaultInstance();
      case 18:
        return CommonProtos.SentFilesEmailResponse.getDefaultInstance();
      case 19:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 20:
        return ClientAPIProtos.UpdateChangedFilePathResponse.getDefaultInstance();
      case 21:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 22:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 23:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 24:
        return ClientAPIProtos.QuotaStatus.getDefaultInstance();
      case 25:
        return CommonProtos.StorageAllocationStatus.getDefaultInstance();
      case 26:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 27:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 28:
        return CommonProtos.LongWrapper.getDefaultInstance();
      case 29:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 30:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 31:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 32:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 33:
        return ClientAPIProtos.FilePathInfoList.getDefaultInstance();
      case 34:
        return ClientAPIProtos.FilePathInfoList.getDefaultInstance();
      case 35:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 36:
        return CommonProtos.FilePath.getDefaultInstance();
      case 37:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 38:
        return ClientAPIProtos.ProgressStatus.getDefaultInstance();
      case 39:
        return CommonProtos.BoolWrapper.getDefaultInstance();
      case 40:
        return ClientAPIProtos.ProgressStatus.getDefaultInstance();
      case 41:
        return ClientAPIProtos.ProgressStatus.getDefaultInstance();
      case 42:
        return CommonProtos.NewUserResult.getDefaultInstance();
      case 43:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 44:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 45:
        return CommonProtos.BoolWrapper.getDefaultInstance();
      case 46:
        return CommonProtos.StringWrapper.getDefaultInstance();
      case 47:
        return CommonProtos.BoolWrapper.getDefaultInstance();
      case 48:
        return CommonProtos.BoolWrapper.getDefaultInstance();
      case 49:
        return ClientAPIProtos.HelpList.getDefaultInstance();
      case 50:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 51:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 52:
        return CommonProtos.BoolWrapper.getDefaultInstance();
      case 53:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 54:
        return CommonProtos.AutoFillSuggestionResponse.getDefaultInstance();
      case 55:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 56:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 57:
        return CommonProtos.InAppSubscriptionResponse.getDefaultInstance();
      case 58:
        return CommonProtos.BoolWrapper.getDefaultInstance();
      case 59:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 60:
        return CommonProtos.BoolWrapper.getDefaultInstance();
      case 61:
        return CommonProtos.LongWrapper.getDefaultInstance();
      case 62:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 63:
        return ClientAPIProtos.DownSamplingStatus.getDefaultInstance();
      case 64:
        return CommonProtos.LongWrapper.getDefaultInstance();
      case 65:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 66:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 67:
        return CommonProtos.StringWrapper.getDefaultInstance();
      case 68:
        return CommonProtos.SentFilesPageData.getDefaultInstance();
      case 69:
        return CommonProtos.StringWrapper.getDefaultInstance();
      case 70:
        return ClientAPIProtos.StoredSentFilesPageDatasResponse.getDefaultInstance();
      case 71:
        return CommonProtos.RewardUserResponse.getDefaultInstance();
      case 72:
        return CommonProtos.SendForgotPasswordLinkResponse.getDefaultInstance();
      case 73:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 74:
        return CommonProtos.CheckPasswordResponse.getDefaultInstance();
      case 75:
        return CommonProtos.StringWrapper.getDefaultInstance();
      case 76:
        return CommonProtos.ChangePasswordResponse.getDefaultInstance();
      case 77:
        return ClientAPIProtos.UploadedFileResponse.getDefaultInstance();
      case 78:
        return ClientAPIProtos.BiggestUploadedFileResponse.getDefaultInstance();
      case 79:
        return ClientAPIProtos.DuplicateFilePathResponse.getDefaultInstance();
      case 80:
        return CommonProtos.FirebaseTokenResponse.getDefaultInstance();
      case 81:
        return ClientAPIProtos.FeedContentResponse.getDefaultInstance();
      case 82:
        return ClientAPIProtos.UploadedFilesByDateResponse.getDefaultInstance();
      case 83:
        return ClientAPIProtos.UploadedFilesByDateResponse.getDefaultInstance();
      case 84:
        return ClientAPIProtos.RandomUploadedFileResponse.getDefaultInstance();
      case 85:
        return CommonProtos.VoidWrapper.getDefaultInstance();
      case 86:
        return ClientAPIProtos.TopSecretResponse.getDefaultInstance();
      case 87:
        return ClientAPIProtos.VerifyPassphraseResponse.getDefaultInstance();
      case 88:
        return ClientAPIProtos.ZeroKnowledgeState.getDefaultInstance();
      // Indexes 89 and 90 mirror each other: saving takes ServiceCredentials and answers with
      // ServiceCredentialsResponse, while reading takes ServiceCredentialsRequest and answers with
      // ServiceCredentials.
      case 89:
        return CommonProtos.ServiceCredentialsResponse.getDefaultInstance();
      case 90:
        return CommonProtos.ServiceCredentials.getDefaultInstance();
      case 91:
        return ClientAPIProtos.FilePathsResponse.getDefaultInstance();
      // Ends the shared index range at 91 for responses as well; adding an operation means growing
      // all three switches together, with matching request, call and response types at the new
      // index.
      default:
        throw new AssertionError("Can't get here.");
    }
  }

}
