/*
 * Turns a protobuf BlockingRpcChannel into the ClientBackendService blocking interface, so callers
 * make plain Java calls and each one becomes one synchronous RPC. Every method looks up its
 * MethodDescriptor by position in the service descriptor's method list, 0 through 91. It passes
 * that descriptor, the caller's controller, the request and the response type's default instance
 * to the one shared channel, then casts the message that comes back. The channel is the only
 * state: it is set once at construction and used by all 92 calls, so threading, transport and
 * serialization behaviour all come from the channel implementation. A ServiceException thrown by
 * the channel reaches the caller unchanged.
 */
package com.lanvavo.protocol;

import com.lanvavo.protocol.ClientAPIProtos.AddBackupPathRequest;
import com.lanvavo.protocol.ClientAPIProtos.AddTopSecretBackupPathRequest;
import com.lanvavo.protocol.ClientAPIProtos.BackupPathsRequest;
import com.lanvavo.protocol.ClientAPIProtos.BiggestUploadedFileRequest;
import com.lanvavo.protocol.ClientAPIProtos.BiggestUploadedFileResponse;
import com.lanvavo.protocol.ClientAPIProtos.ClientBackendService;
import com.lanvavo.protocol.ClientAPIProtos.CreateSendFilesLinkRequest;
import com.lanvavo.protocol.ClientAPIProtos.DownSamplingStatus;
import com.lanvavo.protocol.ClientAPIProtos.DuplicateFilePathRequest;
import com.lanvavo.protocol.ClientAPIProtos.DuplicateFilePathResponse;
import com.lanvavo.protocol.ClientAPIProtos.FeedContentRequest;
import com.lanvavo.protocol.ClientAPIProtos.FeedContentResponse;
import com.lanvavo.protocol.ClientAPIProtos.FilePathIsInCategoryRequest;
import com.lanvavo.protocol.ClientAPIProtos.FilePathsResponse;
import com.lanvavo.protocol.ClientAPIProtos.FileToDownload;
import com.lanvavo.protocol.ClientAPIProtos.HelpList;
import com.lanvavo.protocol.ClientAPIProtos.HelpState;
import com.lanvavo.protocol.ClientAPIProtos.NodeFilePath;
import com.lanvavo.protocol.ClientAPIProtos.ProgressStatus;
import com.lanvavo.protocol.ClientAPIProtos.QuotaStatus;
import com.lanvavo.protocol.ClientAPIProtos.RandomUploadedFileRequest;
import com.lanvavo.protocol.ClientAPIProtos.RandomUploadedFileResponse;
import com.lanvavo.protocol.ClientAPIProtos.RemoveAllUnwatchedBackupPathsRequest;
import com.lanvavo.protocol.ClientAPIProtos.RestoreRequest;
import com.lanvavo.protocol.ClientAPIProtos.StoredSentFilesPageDatasRequest;
import com.lanvavo.protocol.ClientAPIProtos.StoredSentFilesPageDatasResponse;
import com.lanvavo.protocol.ClientAPIProtos.TopSecretRequest;
import com.lanvavo.protocol.ClientAPIProtos.TopSecretResponse;
import com.lanvavo.protocol.ClientAPIProtos.UninstallInfo;
import com.lanvavo.protocol.ClientAPIProtos.UpdateChangedFilePathRequest;
import com.lanvavo.protocol.ClientAPIProtos.UpdateChangedFilePathResponse;
import com.lanvavo.protocol.ClientAPIProtos.UploadFileToSentFileLinkRequest;
import com.lanvavo.protocol.ClientAPIProtos.UploadFileToSentFileLinkResponse;
import com.lanvavo.protocol.ClientAPIProtos.UploadedFileRequest;
import com.lanvavo.protocol.ClientAPIProtos.UploadedFileResponse;
import com.lanvavo.protocol.ClientAPIProtos.UploadedFilesByDateRequest;
import com.lanvavo.protocol.ClientAPIProtos.UploadedFilesByDateResponse;
import com.lanvavo.protocol.ClientAPIProtos.UserLoadMode;
import com.lanvavo.protocol.ClientAPIProtos.UserNodesFilter;
import com.lanvavo.protocol.ClientAPIProtos.VerifyPassphraseRequest;
import com.lanvavo.protocol.ClientAPIProtos.VerifyPassphraseResponse;
import com.lanvavo.protocol.ClientAPIProtos.ZeroKnowledgeRequest;
import com.lanvavo.protocol.ClientAPIProtos.ZeroKnowledgeState;
import com.google.protobuf.BlockingRpcChannel;
import com.google.protobuf.RpcController;
import com.google.protobuf.ServiceException;

/**
 * Final and package-private, so only code in this package can create it or subclass-free reach it
 * by its own name. Nothing here caches descriptors or responses, so each call does a fresh
 * descriptor lookup and a full blocking round trip.
 */
final class ClientBackendServiceBlockingStub implements ClientBackendService.BlockingInterface {
   /**
    * The sole collaborator: every RPC method below hands transport, request serialization, reply
    * parsing and error reporting to it, and the field is never reassigned after construction.
    */
   private final BlockingRpcChannel channel;

   /**
    * Stores the channel as given without checking it, so a null channel is accepted here and only
    * fails with a NullPointerException when the first RPC method dereferences it.
    */
   ClientBackendServiceBlockingStub(BlockingRpcChannel channel) {
      this.channel = channel;
   }

   /**
    * Position 0 in the service's method list. The NodeList default instance is the response
    * prototype, which tells the channel which message type to build from the reply. The cast back
    * to NodeList relies on the channel returning that same type; any other type gives a
    * ClassCastException.
    */
   @Override
   public CommonProtos.NodeList getAllUserNodes(RpcController controller, UserNodesFilter request)
         throws ServiceException {
      // The index passed to get() must equal this RPC's position in the service descriptor, where
      // methods are listed in declaration order. Inserting a method ahead of getAllUserNodes would
      // shift every index in this class by one and send each call to its neighbour's handler.
      return (CommonProtos.NodeList)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(0),
         controller,
         request,
         CommonProtos.NodeList.getDefaultInstance());
   }

   /**
    * Index 1. The request is a VoidWrapper and the reply is parsed as a single Node rather than
    * the NodeList from index 0, so these two node queries cannot share a response prototype.
    */
   @Override
   public CommonProtos.Node getLocalNode(RpcController controller, CommonProtos.VoidWrapper request)
         throws ServiceException {
      // getDescriptor() is resolved on every call instead of being held in a field, so this class
      // keeps no state between calls beyond the channel.
      return (CommonProtos.Node)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(1),
         controller,
         request,
         CommonProtos.Node.getDefaultInstance());
   }

   /**
    * Index 2, NodeID in and BoolWrapper out. The boolean is whatever the remote handler reports. A
    * failure the channel signals by throwing ServiceException skips the boolean entirely, so
    * callers need to handle both a false result and an exception.
    */
   @Override
   public CommonProtos.BoolWrapper deleteNode(RpcController controller, CommonProtos.NodeID request)
         throws ServiceException {
      return (CommonProtos.BoolWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(2),
         controller,
         request,
         CommonProtos.BoolWrapper.getDefaultInstance());
   }

   /**
    * Index 3, the first of six RPCs (3, 4, 5, 6, 33 and 34) that decode into FilePathInfoList.
    * Because they share the prototype, only the descriptor index tells them apart on the wire.
    * Swapping two of those indices would still compile and cast cleanly but return the wrong list.
    */
   @Override
   public ClientAPIProtos.FilePathInfoList getAllBackupPaths(RpcController controller, CommonProtos.VoidWrapper request)
         throws ServiceException {
      return (ClientAPIProtos.FilePathInfoList)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(3),
         controller,
         request,
         ClientAPIProtos.FilePathInfoList.getDefaultInstance());
   }

   /**
    * Index 4, with a BackupPathsRequest. Index 5 takes the identical request type and response
    * prototype, so watched versus unwatched results depend solely on whether 4 or 5 is looked up.
    */
   @Override
   public ClientAPIProtos.FilePathInfoList getAllWatchedPaths(RpcController controller, BackupPathsRequest request)
         throws ServiceException {
      return (ClientAPIProtos.FilePathInfoList)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(4),
         controller,
         request,
         ClientAPIProtos.FilePathInfoList.getDefaultInstance());
   }

   /**
    * Index 5. A mix-up with index 4 here would raise no exception, because the cast target and
    * prototype are identical; only comparing the returned lists against known paths would expose
    * it.
    */
   @Override
   public ClientAPIProtos.FilePathInfoList getAllUnwatchedPaths(RpcController controller, BackupPathsRequest request)
         throws ServiceException {
      return (ClientAPIProtos.FilePathInfoList)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(5),
         controller,
         request,
         ClientAPIProtos.FilePathInfoList.getDefaultInstance());
   }

   /**
    * Index 6, the last of the consecutive FilePathInfoList queries. Unlike 4 and 5, it sends a
    * VoidWrapper rather than a BackupPathsRequest.
    */
   @Override
   public ClientAPIProtos.FilePathInfoList getAllUploadingPaths(RpcController controller, CommonProtos.VoidWrapper request)
         throws ServiceException {
      return (ClientAPIProtos.FilePathInfoList)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(6),
         controller,
         request,
         ClientAPIProtos.FilePathInfoList.getDefaultInstance());
   }

   /**
    * Index 7, a VoidWrapper-to-BoolWrapper call. The same pair of types recurs at indices 47, 48,
    * 52 and 60, so to the compiler those five methods are interchangeable and only their positions
    * keep them apart.
    */
   @Override
   public CommonProtos.BoolWrapper hasWatchedBackupPaths(RpcController controller, CommonProtos.VoidWrapper request)
         throws ServiceException {
      return (CommonProtos.BoolWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(7),
         controller,
         request,
         CommonProtos.BoolWrapper.getDefaultInstance());
   }

   /**
    * Index 8. Its reply is AddBackupPathResponse, the same prototype used by
    * addTopSecretBackupPath at index 9. The two differ in request type, so the compiler enforces
    * the right request but not the right index.
    */
   @Override
   public ClientAPIProtos.AddBackupPathResponse addBackupPath(RpcController controller, AddBackupPathRequest request)
         throws ServiceException {
      return (ClientAPIProtos.AddBackupPathResponse)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(8),
         controller,
         request,
         ClientAPIProtos.AddBackupPathResponse.getDefaultInstance());
   }

   /**
    * Index 9, sending an AddTopSecretBackupPathRequest. callBlockingMethod accepts any Message as
    * the request, so a mismatch between this request type and what descriptor 9 declares is not
    * checked by this class.
    */
   @Override
   public ClientAPIProtos.AddBackupPathResponse addTopSecretBackupPath(RpcController controller, AddTopSecretBackupPathRequest request)
         throws ServiceException {
      return (ClientAPIProtos.AddBackupPathResponse)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(9),
         controller,
         request,
         ClientAPIProtos.AddBackupPathResponse.getDefaultInstance());
   }

   /**
    * Index 10, FilePath in and VoidWrapper out. The caller gets no result data; what it can
    * observe is a normal return or a ServiceException, plus anything the channel records on the
    * controller.
    */
   @Override
   public CommonProtos.VoidWrapper removeWatchedBackupPath(RpcController controller, CommonProtos.FilePath request)
         throws ServiceException {
      return (CommonProtos.VoidWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(10),
         controller,
         request,
         CommonProtos.VoidWrapper.getDefaultInstance());
   }

   /**
    * Index 11. It takes a FilePath like index 10 but replies with RemoveBackupPathResponse, so
    * callers of this variant get a structured result instead of an empty wrapper.
    */
   @Override
   public ClientAPIProtos.RemoveBackupPathResponse removeBackupPath(RpcController controller, CommonProtos.FilePath request)
         throws ServiceException {
      return (ClientAPIProtos.RemoveBackupPathResponse)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(11),
         controller,
         request,
         ClientAPIProtos.RemoveBackupPathResponse.getDefaultInstance());
   }

   /**
    * Index 12. It shares RemoveBackupPathResponse with index 11 while taking its own request type,
    * so code that reads the response can be reused across both removal calls.
    */
   @Override
   public ClientAPIProtos.RemoveBackupPathResponse removeAllUnwatchedBackupPaths(RpcController controller, RemoveAllUnwatchedBackupPathsRequest request)
         throws ServiceException {
      return (ClientAPIProtos.RemoveBackupPathResponse)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(12),
         controller,
         request,
         ClientAPIProtos.RemoveBackupPathResponse.getDefaultInstance());
   }

   /**
    * Index 13, FilePath in and BoolWrapper out. getIsExcluded at 39 has exactly this pairing, so
    * the two are distinguishable only by descriptor position.
    */
   @Override
   public CommonProtos.BoolWrapper isRiskOfFileDeletion(RpcController controller, CommonProtos.FilePath request)
         throws ServiceException {
      return (CommonProtos.BoolWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(13),
         controller,
         request,
         CommonProtos.BoolWrapper.getDefaultInstance());
   }

   /**
    * Index 14, CreateSendFilesLinkRequest in and VoidWrapper out. The stub adds nothing beyond the
    * lookup, the blocking call and the cast.
    */
   @Override
   public CommonProtos.VoidWrapper createSendFilesLink(RpcController controller, CreateSendFilesLinkRequest request)
         throws ServiceException {
      return (CommonProtos.VoidWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(14),
         controller,
         request,
         CommonProtos.VoidWrapper.getDefaultInstance());
   }

   /**
    * Index 15. The calling thread stays blocked until the channel returns, so a long-running
    * remote handler holds the caller for its whole duration. Calls from threads that must stay
    * responsive should be moved elsewhere.
    */
   @Override
   public UploadFileToSentFileLinkResponse uploadFileToSentFileLink(RpcController controller, UploadFileToSentFileLinkRequest request)
         throws ServiceException {
      return (UploadFileToSentFileLinkResponse)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(15),
         controller,
         request,
         UploadFileToSentFileLinkResponse.getDefaultInstance());
   }

   /**
    * Index 16, with the same request and response types as index 15: another pair that only the
    * index separates.
    */
   @Override
   public UploadFileToSentFileLinkResponse uploadThumbnailToSentFileLink(RpcController controller, UploadFileToSentFileLinkRequest request)
         throws ServiceException {
      return (UploadFileToSentFileLinkResponse)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(16),
         controller,
         request,
         UploadFileToSentFileLinkResponse.getDefaultInstance());
   }

   /**
    * Index 17, SentFilesImportRequest in. The result comes back as a FilePath message, decoded
    * with the FilePath default instance as the prototype, the same prototype
    * createSingleFileRestore uses at 36.
    */
   @Override
   public CommonProtos.FilePath importSentFiles(RpcController controller, CommonProtos.SentFilesImportRequest request)
         throws ServiceException {
      return (CommonProtos.FilePath)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(17),
         controller,
         request,
         CommonProtos.FilePath.getDefaultInstance());
   }

   /**
    * Index 18, SentFilesEmailRequest to SentFilesEmailResponse. Both types come from CommonProtos
    * rather than ClientAPIProtos, which makes no difference to dispatch because the descriptor
    * alone selects the remote method.
    */
   @Override
   public CommonProtos.SentFilesEmailResponse sendFilesEmail(RpcController controller, CommonProtos.SentFilesEmailRequest request)
         throws ServiceException {
      return (CommonProtos.SentFilesEmailResponse)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(18),
         controller,
         request,
         CommonProtos.SentFilesEmailResponse.getDefaultInstance());
   }

   /**
    * Index 19. The request is a FilePath, the same type used at 10, 11, 13, 30, 32, 37, 39, 40, 41
    * and 73. A caller holding a FilePath can pass it to any of these without conversion, so
    * choosing the right method is what matters.
    */
   @Override
   public CommonProtos.VoidWrapper deleteFilePathFromRemoteStorage(RpcController controller, CommonProtos.FilePath request)
         throws ServiceException {
      return (CommonProtos.VoidWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(19),
         controller,
         request,
         CommonProtos.VoidWrapper.getDefaultInstance());
   }

   /**
    * Index 20. The response prototype, not the descriptor, decides which Java type the channel
    * builds. That is why each method passes the default instance of exactly the type it casts to.
    */
   @Override
   public UpdateChangedFilePathResponse updateChangedFilePath(RpcController controller, UpdateChangedFilePathRequest request)
         throws ServiceException {
      return (UpdateChangedFilePathResponse)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(20),
         controller,
         request,
         UpdateChangedFilePathResponse.getDefaultInstance());
   }

   /**
    * Index 21. It takes and returns VoidWrapper, like run at 22, requestUIStatus at 23,
    * updateStorageAllocationStatus at 26, emptyRecycleBinOfLocalNode at 31, clearTempDirectory at
    * 53, forceFileDataBlockUpload at 56 and closeRandomUploadedFileQueries at 85.
    */
   @Override
   public CommonProtos.VoidWrapper pause(RpcController controller, CommonProtos.VoidWrapper request)
         throws ServiceException {
      return (CommonProtos.VoidWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(21),
         controller,
         request,
         CommonProtos.VoidWrapper.getDefaultInstance());
   }

   /**
    * Index 22, right after pause at 21. The signatures match, so if these two adjacent indices
    * were swapped, nothing but runtime behaviour would reveal it.
    */
   @Override
   public CommonProtos.VoidWrapper run(RpcController controller, CommonProtos.VoidWrapper request)
         throws ServiceException {
      return (CommonProtos.VoidWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(22),
         controller,
         request,
         CommonProtos.VoidWrapper.getDefaultInstance());
   }

   /**
    * Index 23. The return type carries no status message; the method simply returns once the
    * channel's blocking call completes.
    */
   @Override
   public CommonProtos.VoidWrapper requestUIStatus(RpcController controller, CommonProtos.VoidWrapper request)
         throws ServiceException {
      return (CommonProtos.VoidWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(23),
         controller,
         request,
         CommonProtos.VoidWrapper.getDefaultInstance());
   }

   /**
    * Index 24, VoidWrapper in and QuotaStatus out. It is the first of two adjacent status queries,
    * 24 and 25, that use different response types.
    */
   @Override
   public QuotaStatus getQuotaStatus(RpcController controller, CommonProtos.VoidWrapper request)
         throws ServiceException {
      return (QuotaStatus)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(24),
         controller,
         request,
         QuotaStatus.getDefaultInstance());
   }

   /**
    * Index 25, returning a StorageAllocationStatus. The next method at 26 has a similar name but
    * is a VoidWrapper round trip, so it hands back no StorageAllocationStatus.
    */
   @Override
   public CommonProtos.StorageAllocationStatus getStorageAllocationStatus(RpcController controller, CommonProtos.VoidWrapper request)
         throws ServiceException {
      return (CommonProtos.StorageAllocationStatus)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(25),
         controller,
         request,
         CommonProtos.StorageAllocationStatus.getDefaultInstance());
   }

   /**
    * Index 26. Any value it changes is not returned; index 25 is the only call in this class that
    * yields a StorageAllocationStatus, and the two are separate round trips with nothing tying
    * them together.
    */
   @Override
   public CommonProtos.VoidWrapper updateStorageAllocationStatus(RpcController controller, CommonProtos.VoidWrapper request)
         throws ServiceException {
      return (CommonProtos.VoidWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(26),
         controller,
         request,
         CommonProtos.VoidWrapper.getDefaultInstance());
   }

   /**
    * Index 27, sending a SharedResources message. The stub passes it through as is, so building
    * and validating its fields is the caller's job.
    */
   @Override
   public CommonProtos.VoidWrapper updateSharedResources(RpcController controller, CommonProtos.SharedResources request)
         throws ServiceException {
      return (CommonProtos.VoidWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(27),
         controller,
         request,
         CommonProtos.VoidWrapper.getDefaultInstance());
   }

   /**
    * Index 28, the read half of a pair with setMaxFileSize at 29. The value travels as a
    * LongWrapper both ways, and its unit is whatever the remote handlers use; nothing here
    * converts it.
    */
   @Override
   public CommonProtos.LongWrapper getMaxFileSize(RpcController controller, CommonProtos.VoidWrapper request)
         throws ServiceException {
      return (CommonProtos.LongWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(28),
         controller,
         request,
         CommonProtos.LongWrapper.getDefaultInstance());
   }

   /**
    * Index 29. It takes the same LongWrapper type that index 28 returns, so a value read there can
    * be sent back unchanged. The stub imposes no range on it, so zero or negative values reach the
    * remote side as given.
    */
   @Override
   public CommonProtos.VoidWrapper setMaxFileSize(RpcController controller, CommonProtos.LongWrapper request)
         throws ServiceException {
      return (CommonProtos.VoidWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(29),
         controller,
         request,
         CommonProtos.VoidWrapper.getDefaultInstance());
   }

   /**
    * Index 30, FilePath in and VoidWrapper out: one of six methods (10, 19, 30, 32, 37, 73) with
    * this exact signature.
    */
   @Override
   public CommonProtos.VoidWrapper whiteListPath(RpcController controller, CommonProtos.FilePath request)
         throws ServiceException {
      return (CommonProtos.VoidWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(30),
         controller,
         request,
         CommonProtos.VoidWrapper.getDefaultInstance());
   }

   /**
    * Index 31, a VoidWrapper round trip. The stub returns only after the blocking call finishes,
    * so the caller's thread is held for however long the remote handler takes.
    */
   @Override
   public CommonProtos.VoidWrapper emptyRecycleBinOfLocalNode(RpcController controller, CommonProtos.VoidWrapper request)
         throws ServiceException {
      return (CommonProtos.VoidWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(31),
         controller,
         request,
         CommonProtos.VoidWrapper.getDefaultInstance());
   }

   /**
    * Index 32. Methods 32 through 37 take FilePath, NodeFilePath or RestoreRequest inputs; 33 and
    * 34 return the same FilePathInfoList type as 3 through 6.
    */
   @Override
   public CommonProtos.VoidWrapper removeRootRestorePath(RpcController controller, CommonProtos.FilePath request)
         throws ServiceException {
      return (CommonProtos.VoidWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(32),
         controller,
         request,
         CommonProtos.VoidWrapper.getDefaultInstance());
   }

   /**
    * Index 33, VoidWrapper in and FilePathInfoList out. It shares that exact signature with
    * getAllBackupPaths at 3 and getAllUploadingPaths at 6.
    */
   @Override
   public ClientAPIProtos.FilePathInfoList getRootRestorePaths(RpcController controller, CommonProtos.VoidWrapper request)
         throws ServiceException {
      return (ClientAPIProtos.FilePathInfoList)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(33),
         controller,
         request,
         ClientAPIProtos.FilePathInfoList.getDefaultInstance());
   }

   /**
    * Index 34, the only method in this class that takes a NodeFilePath as its request.
    */
   @Override
   public ClientAPIProtos.FilePathInfoList getRestoreChildPaths(RpcController controller, NodeFilePath request)
         throws ServiceException {
      return (ClientAPIProtos.FilePathInfoList)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(34),
         controller,
         request,
         ClientAPIProtos.FilePathInfoList.getDefaultInstance());
   }

   /**
    * Index 35, RestoreRequest in and VoidWrapper out. Index 36 takes the same RestoreRequest but
    * returns a FilePath, so the choice between them decides whether the caller gets a path back.
    */
   @Override
   public CommonProtos.VoidWrapper createRestore(RpcController controller, RestoreRequest request)
         throws ServiceException {
      return (CommonProtos.VoidWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(35),
         controller,
         request,
         CommonProtos.VoidWrapper.getDefaultInstance());
   }

   /**
    * Index 36. It builds its reply from the FilePath default instance, the same prototype
    * importSentFiles uses at 17.
    */
   @Override
   public CommonProtos.FilePath createSingleFileRestore(RpcController controller, RestoreRequest request)
         throws ServiceException {
      return (CommonProtos.FilePath)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(36),
         controller,
         request,
         CommonProtos.FilePath.getDefaultInstance());
   }

   /**
    * Index 37, FilePath in and VoidWrapper out.
    */
   @Override
   public CommonProtos.VoidWrapper cancelAllRestoresOfFile(RpcController controller, CommonProtos.FilePath request)
         throws ServiceException {
      return (CommonProtos.VoidWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(37),
         controller,
         request,
         CommonProtos.VoidWrapper.getDefaultInstance());
   }

   /**
    * Index 38, the first of three ProgressStatus queries (38, 40, 41). This one sends a
    * VoidWrapper, while 40 and 41 send a FilePath and share both types, so only their indices tell
    * those two apart.
    */
   @Override
   public ProgressStatus getTotalBackupProgress(RpcController controller, CommonProtos.VoidWrapper request)
         throws ServiceException {
      return (ProgressStatus)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(38),
         controller,
         request,
         ProgressStatus.getDefaultInstance());
   }

   /**
    * Index 39, the FilePath-to-BoolWrapper twin of isRiskOfFileDeletion at 13.
    */
   @Override
   public CommonProtos.BoolWrapper getIsExcluded(RpcController controller, CommonProtos.FilePath request)
         throws ServiceException {
      return (CommonProtos.BoolWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(39),
         controller,
         request,
         CommonProtos.BoolWrapper.getDefaultInstance());
   }

   /**
    * Index 40. It has the same request and response types as index 41; swapping the two would
    * return the other kind of progress without any error.
    */
   @Override
   public ProgressStatus getBackupProgress(RpcController controller, CommonProtos.FilePath request)
         throws ServiceException {
      return (ProgressStatus)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(40),
         controller,
         request,
         ProgressStatus.getDefaultInstance());
   }

   /**
    * Index 41, the last of the ProgressStatus queries.
    */
   @Override
   public ProgressStatus getFileRestoreProgress(RpcController controller, CommonProtos.FilePath request)
         throws ServiceException {
      return (ProgressStatus)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(41),
         controller,
         request,
         ProgressStatus.getDefaultInstance());
   }

   /**
    * Index 42, NewUserRequest in and NewUserResult out. The stub adds no retry, so a
    * ServiceException from the channel ends the call and any retry is up to the caller.
    */
   @Override
   public CommonProtos.NewUserResult loginOrRegisterUser(RpcController controller, CommonProtos.NewUserRequest request)
         throws ServiceException {
      return (CommonProtos.NewUserResult)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(42),
         controller,
         request,
         CommonProtos.NewUserResult.getDefaultInstance());
   }

   /**
    * Index 43. It sends a LogMessageList in one request, so several messages cost one blocking
    * round trip instead of one per message.
    */
   @Override
   public CommonProtos.VoidWrapper log(RpcController controller, CommonProtos.LogMessageList request)
         throws ServiceException {
      return (CommonProtos.VoidWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(43),
         controller,
         request,
         CommonProtos.VoidWrapper.getDefaultInstance());
   }

   /**
    * Index 44, UninstallInfo in and VoidWrapper out.
    */
   @Override
   public CommonProtos.VoidWrapper reportUninstall(RpcController controller, UninstallInfo request)
         throws ServiceException {
      return (CommonProtos.VoidWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(44),
         controller,
         request,
         CommonProtos.VoidWrapper.getDefaultInstance());
   }

   /**
    * Index 45. Both request and response are BoolWrapper; the request boolean is passed through
    * unchanged, and the remote handler decides what it means.
    */
   @Override
   public CommonProtos.BoolWrapper isOnlyInstanceAtHost(RpcController controller, CommonProtos.BoolWrapper request)
         throws ServiceException {
      return (CommonProtos.BoolWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(45),
         controller,
         request,
         CommonProtos.BoolWrapper.getDefaultInstance());
   }

   /**
    * Index 46. The returned StringWrapper goes straight to the caller; the stub neither caches nor
    * logs it, so each call is a fresh round trip.
    */
   @Override
   public CommonProtos.StringWrapper getUserAuthenticationToken(RpcController controller, CommonProtos.VoidWrapper request)
         throws ServiceException {
      return (CommonProtos.StringWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(46),
         controller,
         request,
         CommonProtos.StringWrapper.getDefaultInstance());
   }

   /**
    * Index 47, one of the five VoidWrapper-to-BoolWrapper queries listed at index 7.
    */
   @Override
   public CommonProtos.BoolWrapper isBackupNode(RpcController controller, CommonProtos.VoidWrapper request)
         throws ServiceException {
      return (CommonProtos.BoolWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(47),
         controller,
         request,
         CommonProtos.BoolWrapper.getDefaultInstance());
   }

   /**
    * Index 48. It sits directly after index 47 with an identical signature, so an off-by-one here
    * would still type-check.
    */
   @Override
   public CommonProtos.BoolWrapper isBackupAllowed(RpcController controller, CommonProtos.VoidWrapper request)
         throws ServiceException {
      return (CommonProtos.BoolWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(48),
         controller,
         request,
         CommonProtos.BoolWrapper.getDefaultInstance());
   }

   /**
    * Index 49, HelpState in and HelpList out. Both types come from ClientAPIProtos and appear
    * nowhere else in this class.
    */
   @Override
   public HelpList getPotentialIssues(RpcController controller, HelpState request)
         throws ServiceException {
      return (HelpList)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(49),
         controller,
         request,
         HelpList.getDefaultInstance());
   }

   /**
    * Index 50, UserLoadMode in and VoidWrapper out. The mode message is forwarded as built by the
    * caller.
    */
   @Override
   public CommonProtos.VoidWrapper setUserLoadMode(RpcController controller, UserLoadMode request)
         throws ServiceException {
      return (CommonProtos.VoidWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(50),
         controller,
         request,
         CommonProtos.VoidWrapper.getDefaultInstance());
   }

   /**
    * Index 51, BoolWrapper in. Its counterpart at 52 returns a BoolWrapper, so the flag goes out
    * and comes back in the same wrapper type.
    */
   @Override
   public CommonProtos.VoidWrapper setKeepOldFileVersions(RpcController controller, CommonProtos.BoolWrapper request)
         throws ServiceException {
      return (CommonProtos.VoidWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(51),
         controller,
         request,
         CommonProtos.VoidWrapper.getDefaultInstance());
   }

   /**
    * Index 52, the read half of the pair with index 51.
    */
   @Override
   public CommonProtos.BoolWrapper getKeepOldFileVersions(RpcController controller, CommonProtos.VoidWrapper request)
         throws ServiceException {
      return (CommonProtos.BoolWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(52),
         controller,
         request,
         CommonProtos.BoolWrapper.getDefaultInstance());
   }

   /**
    * Index 53, a VoidWrapper round trip that blocks until the remote handler finishes.
    */
   @Override
   public CommonProtos.VoidWrapper clearTempDirectory(RpcController controller, CommonProtos.VoidWrapper request)
         throws ServiceException {
      return (CommonProtos.VoidWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(53),
         controller,
         request,
         CommonProtos.VoidWrapper.getDefaultInstance());
   }

   /**
    * Index 54, AutoFillSuggestionRequest in and AutoFillSuggestionResponse out. Because the call
    * blocks, each suggestion costs a full round trip on the calling thread.
    */
   @Override
   public CommonProtos.AutoFillSuggestionResponse getAutoFillSuggestion(RpcController controller, CommonProtos.AutoFillSuggestionRequest request)
         throws ServiceException {
      return (CommonProtos.AutoFillSuggestionResponse)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(54),
         controller,
         request,
         CommonProtos.AutoFillSuggestionResponse.getDefaultInstance());
   }

   /**
    * Index 55. It takes a NodeID, the same request type as deleteNode at 2. Mixing up the two
    * indices would be type-correct but reach a different handler.
    */
   @Override
   public CommonProtos.VoidWrapper downloadFileDataBlockDB(RpcController controller, CommonProtos.NodeID request)
         throws ServiceException {
      return (CommonProtos.VoidWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(55),
         controller,
         request,
         CommonProtos.VoidWrapper.getDefaultInstance());
   }

   /**
    * Index 56, a VoidWrapper round trip.
    */
   @Override
   public CommonProtos.VoidWrapper forceFileDataBlockUpload(RpcController controller, CommonProtos.VoidWrapper request)
         throws ServiceException {
      return (CommonProtos.VoidWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(56),
         controller,
         request,
         CommonProtos.VoidWrapper.getDefaultInstance());
   }

   /**
    * Index 57, NewInAppSubscriptionRequest in and InAppSubscriptionResponse out. The response is
    * returned exactly as the channel parsed it, with no checks here.
    */
   @Override
   public CommonProtos.InAppSubscriptionResponse verifyInAppPurchaseRequest(RpcController controller, CommonProtos.NewInAppSubscriptionRequest request)
         throws ServiceException {
      return (CommonProtos.InAppSubscriptionResponse)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(57),
         controller,
         request,
         CommonProtos.InAppSubscriptionResponse.getDefaultInstance());
   }

   /**
    * Index 58, FilePathIsInCategoryRequest in and BoolWrapper out.
    */
   @Override
   public CommonProtos.BoolWrapper filePathIsInCategory(RpcController controller, FilePathIsInCategoryRequest request)
         throws ServiceException {
      return (CommonProtos.BoolWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(58),
         controller,
         request,
         CommonProtos.BoolWrapper.getDefaultInstance());
   }

   /**
    * Index 59, UserFeedback in and VoidWrapper out.
    */
   @Override
   public CommonProtos.VoidWrapper postUserFeedback(RpcController controller, CommonProtos.UserFeedback request)
         throws ServiceException {
      return (CommonProtos.VoidWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(59),
         controller,
         request,
         CommonProtos.VoidWrapper.getDefaultInstance());
   }

   /**
    * Index 60, the last of the VoidWrapper-to-BoolWrapper group that starts at index 7.
    */
   @Override
   public CommonProtos.BoolWrapper hasFinishedBackupAtLeastOnce(RpcController controller, CommonProtos.VoidWrapper request)
         throws ServiceException {
      return (CommonProtos.BoolWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(60),
         controller,
         request,
         CommonProtos.BoolWrapper.getDefaultInstance());
   }

   /**
    * Index 61, returning a LongWrapper. The remote side sets how its value is encoded; nothing
    * here interprets it.
    */
   @Override
   public CommonProtos.LongWrapper getNextBackupTime(RpcController controller, CommonProtos.VoidWrapper request)
         throws ServiceException {
      return (CommonProtos.LongWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(61),
         controller,
         request,
         CommonProtos.LongWrapper.getDefaultInstance());
   }

   /**
    * Index 62, taking a BoolWrapper. getDownSamplingStatus at 63 returns its own
    * DownSamplingStatus type rather than echoing the boolean.
    */
   @Override
   public CommonProtos.VoidWrapper configureDownSampling(RpcController controller, CommonProtos.BoolWrapper request)
         throws ServiceException {
      return (CommonProtos.VoidWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(62),
         controller,
         request,
         CommonProtos.VoidWrapper.getDefaultInstance());
   }

   /**
    * Index 63, VoidWrapper in and DownSamplingStatus out.
    */
   @Override
   public DownSamplingStatus getDownSamplingStatus(RpcController controller, CommonProtos.VoidWrapper request)
         throws ServiceException {
      return (DownSamplingStatus)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(63),
         controller,
         request,
         DownSamplingStatus.getDefaultInstance());
   }

   /**
    * Index 64, LongWrapper out. changeSentInvitesCount at 65 takes a LongWrapper, and nothing in
    * this class shows whether that value is absolute or relative.
    */
   @Override
   public CommonProtos.LongWrapper getSentInvitesCount(RpcController controller, CommonProtos.VoidWrapper request)
         throws ServiceException {
      return (CommonProtos.LongWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(64),
         controller,
         request,
         CommonProtos.LongWrapper.getDefaultInstance());
   }

   /**
    * Index 65, LongWrapper in and VoidWrapper out. The long is forwarded without range checks.
    */
   @Override
   public CommonProtos.VoidWrapper changeSentInvitesCount(RpcController controller, CommonProtos.LongWrapper request)
         throws ServiceException {
      return (CommonProtos.VoidWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(65),
         controller,
         request,
         CommonProtos.VoidWrapper.getDefaultInstance());
   }

   /**
    * Index 66. Its StringList request is the only use of that type in this class, so several
    * strings travel in a single blocking call.
    */
   @Override
   public CommonProtos.VoidWrapper sendInvite(RpcController controller, CommonProtos.StringList request)
         throws ServiceException {
      return (CommonProtos.VoidWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(66),
         controller,
         request,
         CommonProtos.VoidWrapper.getDefaultInstance());
   }

   /**
    * Index 67, VoidWrapper in and StringWrapper out.
    */
   @Override
   public CommonProtos.StringWrapper getInviteUrl(RpcController controller, CommonProtos.VoidWrapper request)
         throws ServiceException {
      return (CommonProtos.StringWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(67),
         controller,
         request,
         CommonProtos.StringWrapper.getDefaultInstance());
   }

   /**
    * Index 68, SentFilesPageDataRequest in and SentFilesPageData out.
    */
   @Override
   public CommonProtos.SentFilesPageData getSentFilesPageData(RpcController controller, CommonProtos.SentFilesPageDataRequest request)
         throws ServiceException {
      return (CommonProtos.SentFilesPageData)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(68),
         controller,
         request,
         CommonProtos.SentFilesPageData.getDefaultInstance());
   }

   /**
    * Index 69. StringWrapper goes both in and out, and this is the only method here that uses
    * StringWrapper as its request.
    */
   @Override
   public CommonProtos.StringWrapper getSentFilesThumbnailUrl(RpcController controller, CommonProtos.StringWrapper request)
         throws ServiceException {
      return (CommonProtos.StringWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(69),
         controller,
         request,
         CommonProtos.StringWrapper.getDefaultInstance());
   }

   /**
    * Index 70, with a request and response pair that no other method in this class uses.
    */
   @Override
   public StoredSentFilesPageDatasResponse getStoredSentFilesPageDatas(RpcController controller, StoredSentFilesPageDatasRequest request)
         throws ServiceException {
      return (StoredSentFilesPageDatasResponse)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(70),
         controller,
         request,
         StoredSentFilesPageDatasResponse.getDefaultInstance());
   }

   /**
    * Index 71, RewardUserRequest in and RewardUserResponse out.
    */
   @Override
   public CommonProtos.RewardUserResponse rewardUser(RpcController controller, CommonProtos.RewardUserRequest request)
         throws ServiceException {
      return (CommonProtos.RewardUserResponse)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(71),
         controller,
         request,
         CommonProtos.RewardUserResponse.getDefaultInstance());
   }

   /**
    * Index 72, SendForgotPasswordLinkRequest in and its matching response out.
    */
   @Override
   public CommonProtos.SendForgotPasswordLinkResponse sendForgotPasswordLink(RpcController controller, CommonProtos.SendForgotPasswordLinkRequest request)
         throws ServiceException {
      return (CommonProtos.SendForgotPasswordLinkResponse)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(72),
         controller,
         request,
         CommonProtos.SendForgotPasswordLinkResponse.getDefaultInstance());
   }

   /**
    * Index 73, FilePath in and VoidWrapper out: the last of the six methods with that exact
    * signature.
    */
   @Override
   public CommonProtos.VoidWrapper createUploadedFolder(RpcController controller, CommonProtos.FilePath request)
         throws ServiceException {
      return (CommonProtos.VoidWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(73),
         controller,
         request,
         CommonProtos.VoidWrapper.getDefaultInstance());
   }

   /**
    * Index 74, CheckPasswordRequest in and CheckPasswordResponse out. The request is forwarded
    * without inspection.
    */
   @Override
   public CommonProtos.CheckPasswordResponse checkPassword(RpcController controller, CommonProtos.CheckPasswordRequest request)
         throws ServiceException {
      return (CommonProtos.CheckPasswordResponse)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(74),
         controller,
         request,
         CommonProtos.CheckPasswordResponse.getDefaultInstance());
   }

   /**
    * Index 75, FileToDownload in and StringWrapper out.
    */
   @Override
   public CommonProtos.StringWrapper getDownloadUrl(RpcController controller, FileToDownload request)
         throws ServiceException {
      return (CommonProtos.StringWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(75),
         controller,
         request,
         CommonProtos.StringWrapper.getDefaultInstance());
   }

   /**
    * Index 76, ChangePasswordRequest in and ChangePasswordResponse out.
    */
   @Override
   public CommonProtos.ChangePasswordResponse changePassword(RpcController controller, CommonProtos.ChangePasswordRequest request)
         throws ServiceException {
      return (CommonProtos.ChangePasswordResponse)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(76),
         controller,
         request,
         CommonProtos.ChangePasswordResponse.getDefaultInstance());
   }

   /**
    * Index 77, UploadedFileRequest in and UploadedFileResponse out.
    */
   @Override
   public UploadedFileResponse getUploadedFiles(RpcController controller, UploadedFileRequest request)
         throws ServiceException {
      return (UploadedFileResponse)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(77),
         controller,
         request,
         UploadedFileResponse.getDefaultInstance());
   }

   /**
    * Index 78, BiggestUploadedFileRequest in and BiggestUploadedFileResponse out.
    */
   @Override
   public BiggestUploadedFileResponse getBiggestUploadedFiles(RpcController controller, BiggestUploadedFileRequest request)
         throws ServiceException {
      return (BiggestUploadedFileResponse)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(78),
         controller,
         request,
         BiggestUploadedFileResponse.getDefaultInstance());
   }

   /**
    * Index 79, DuplicateFilePathRequest in and DuplicateFilePathResponse out.
    */
   @Override
   public DuplicateFilePathResponse duplicateFilePath(RpcController controller, DuplicateFilePathRequest request)
         throws ServiceException {
      return (DuplicateFilePathResponse)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(79),
         controller,
         request,
         DuplicateFilePathResponse.getDefaultInstance());
   }

   /**
    * Index 80, a token request in and its matching CommonProtos response out.
    */
   @Override
   public CommonProtos.FirebaseTokenResponse sendFirebaseToken(RpcController controller, CommonProtos.FirebaseTokenRequest request)
         throws ServiceException {
      return (CommonProtos.FirebaseTokenResponse)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(80),
         controller,
         request,
         CommonProtos.FirebaseTokenResponse.getDefaultInstance());
   }

   /**
    * Index 81, FeedContentRequest in and FeedContentResponse out.
    */
   @Override
   public FeedContentResponse getFeedContent(RpcController controller, FeedContentRequest request)
         throws ServiceException {
      return (FeedContentResponse)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(81),
         controller,
         request,
         FeedContentResponse.getDefaultInstance());
   }

   /**
    * Index 82. It shares both request and response types with index 83, so the index alone selects
    * which date the remote side sorts or filters by.
    */
   @Override
   public UploadedFilesByDateResponse getUploadedFilesByDate(RpcController controller, UploadedFilesByDateRequest request)
         throws ServiceException {
      return (UploadedFilesByDateResponse)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(82),
         controller,
         request,
         UploadedFilesByDateResponse.getDefaultInstance());
   }

   /**
    * Index 83, the twin of index 82.
    */
   @Override
   public UploadedFilesByDateResponse getUploadedFilesByFileModificationDate(RpcController controller, UploadedFilesByDateRequest request)
         throws ServiceException {
      return (UploadedFilesByDateResponse)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(83),
         controller,
         request,
         UploadedFilesByDateResponse.getDefaultInstance());
   }

   /**
    * Index 84, RandomUploadedFileRequest in and RandomUploadedFileResponse out.
    */
   @Override
   public RandomUploadedFileResponse getRandomUploadedFile(RpcController controller, RandomUploadedFileRequest request)
         throws ServiceException {
      return (RandomUploadedFileResponse)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(84),
         controller,
         request,
         RandomUploadedFileResponse.getDefaultInstance());
   }

   /**
    * Index 85, a VoidWrapper round trip.
    */
   @Override
   public CommonProtos.VoidWrapper closeRandomUploadedFileQueries(RpcController controller, CommonProtos.VoidWrapper request)
         throws ServiceException {
      return (CommonProtos.VoidWrapper)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(85),
         controller,
         request,
         CommonProtos.VoidWrapper.getDefaultInstance());
   }

   /**
    * Index 86, TopSecretRequest in and TopSecretResponse out.
    */
   @Override
   public TopSecretResponse getTopSecretFiles(RpcController controller, TopSecretRequest request)
         throws ServiceException {
      return (TopSecretResponse)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(86),
         controller,
         request,
         TopSecretResponse.getDefaultInstance());
   }

   /**
    * Index 87, VerifyPassphraseRequest in and VerifyPassphraseResponse out. The request is passed
    * through without being read here.
    */
   @Override
   public VerifyPassphraseResponse verifyZeroKnowledgePassphrase(RpcController controller, VerifyPassphraseRequest request)
         throws ServiceException {
      return (VerifyPassphraseResponse)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(87),
         controller,
         request,
         VerifyPassphraseResponse.getDefaultInstance());
   }

   /**
    * Index 88, ZeroKnowledgeRequest in and ZeroKnowledgeState out.
    */
   @Override
   public ZeroKnowledgeState getZeroKnowledgeState(RpcController controller, ZeroKnowledgeRequest request)
         throws ServiceException {
      return (ZeroKnowledgeState)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(88),
         controller,
         request,
         ZeroKnowledgeState.getDefaultInstance());
   }

   /**
    * Index 89. It sends a ServiceCredentials message, the same type that index 90 returns.
    */
   @Override
   public CommonProtos.ServiceCredentialsResponse saveServiceCredentials(RpcController controller, CommonProtos.ServiceCredentials request)
         throws ServiceException {
      return (CommonProtos.ServiceCredentialsResponse)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(89),
         controller,
         request,
         CommonProtos.ServiceCredentialsResponse.getDefaultInstance());
   }

   /**
    * Index 90, ServiceCredentialsRequest in and ServiceCredentials out.
    */
   @Override
   public CommonProtos.ServiceCredentials getServiceCredentials(RpcController controller, CommonProtos.ServiceCredentialsRequest request)
         throws ServiceException {
      return (CommonProtos.ServiceCredentials)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(90),
         controller,
         request,
         CommonProtos.ServiceCredentials.getDefaultInstance());
   }

   /**
    * Index 91, the last entry. With 92 methods at positions 0 through 91, a service descriptor
    * with fewer methods would make get(91) throw IndexOutOfBoundsException before any request is
    * sent.
    */
   @Override
   public FilePathsResponse getAllLocalNodeFiles(RpcController controller, CommonProtos.VoidWrapper request)
         throws ServiceException {
      return (FilePathsResponse)channel.callBlockingMethod(ClientBackendService.getDescriptor().getMethods().get(91),
         controller,
         request,
         FilePathsResponse.getDefaultInstance());
   }
}
