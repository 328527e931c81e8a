package com.lanvavo.protocol;

import com.google.protobuf.BlockingRpcChannel;
import com.google.protobuf.Descriptors;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.RpcController;
import com.google.protobuf.ServiceException;

/**
 * Connects the UI's blocking stub to a ClientBackendService implementation in the same process:
 * each call goes through ClientBackendDispatcher, with request and response passed as bytes and
 * parsed into the prototypes of the called method, as they would be on the wire.
 */
public final class InProcessRpc implements BlockingRpcChannel {
  private final ClientBackendDispatcher dispatcher;

  private InProcessRpc(ClientAPIProtos.ClientBackendService.BlockingInterface backend) {
    this.dispatcher = new ClientBackendDispatcher(backend);
  }

  /**
   * Returns the stub whose calls reach the given backend.
   */
  public static ClientAPIProtos.ClientBackendService.BlockingInterface connect(
      ClientAPIProtos.ClientBackendService.BlockingInterface backend) {
    return new ClientBackendServiceBlockingStub(new InProcessRpc(backend));
  }

  /**
   * Both directions pass through bytes, so the backend gets an instance of its own request type
   * and the caller one of responsePrototype's type, even if the stub's classes differ.
   */
  @Override
  public Message callBlockingMethod(Descriptors.MethodDescriptor method, RpcController controller,
      Message request, Message responsePrototype) throws ServiceException {
    try {
      Message parsedRequest = dispatcher.getRequestPrototype(method).newBuilderForType()
          .mergeFrom(request.toByteString()).build();
      Message response = dispatcher.callBlockingMethod(method, controller, parsedRequest);
      return responsePrototype.newBuilderForType().mergeFrom(response.toByteString()).build();
    } catch (InvalidProtocolBufferException e) {
      throw new ServiceException(e);
    }
  }
}
