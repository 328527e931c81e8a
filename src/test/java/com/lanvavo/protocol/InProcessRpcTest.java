/*
 * Checks that InProcessRpc.connect wraps a blocking ClientBackendService backend so that calling
 * any service method on the stub reaches the backend method of the same name. The request must
 * arrive unchanged and the backend's response must come back. The backend is a dynamic proxy that
 * records each method name and request, and answers with a message tagged by sample. The second
 * test builds a same-named service in another file. ClientBackendDispatcher must reject its method
 * with IllegalArgumentException, both for dispatch and for a request prototype.
 */
package com.lanvavo.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.protobuf.DescriptorProtos;
import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.google.protobuf.RpcController;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class InProcessRpcTest {
  /** Marks a message as this call's own by setting its first scalar field, where it has one. */
  private static Message sample(Message prototype, String tag) {
    Message.Builder builder = prototype.newBuilderForType();
    // Fields are visited in declaration order, and only string, long, int and boolean fields are
    // set. For example, the tag "response of getAllUserNodes" gives a string field that text, or a
    // long field 27, its length.
    for (Descriptors.FieldDescriptor field : prototype.getDescriptorForType().getFields()) {
      Object value = null;
      switch (field.getJavaType()) {
        case STRING: value = tag; break;
        case LONG: value = (long) tag.length(); break;
        case INT: value = tag.length(); break;
        case BOOLEAN: value = true; break;
        default: break;
      }
      if (value != null) {
        // setField needs a list for a repeated field. Stopping at the first settable field makes
        // the same prototype and tag always yield equal messages, which the comparison against the
        // expected response relies on.
        return builder.setField(field, field.isRepeated() ? List.of(value) : value).build();
      }
    }
    return builder.build();
  }

  @Test
  public void everyMethodReachesTheBackendMethodOfTheSameName() throws Exception {
    List<String> called = new ArrayList<>();
    List<Object> received = new ArrayList<>();
    ClientAPIProtos.ClientBackendService.BlockingInterface backend =
        (ClientAPIProtos.ClientBackendService.BlockingInterface) Proxy.newProxyInstance(
            getClass().getClassLoader(),
            new Class<?>[] {ClientAPIProtos.ClientBackendService.BlockingInterface.class},
            (proxy, method, args) -> {
              called.add(method.getName());
              // args[0] is the RpcController, which the test passes as null; args[1] is the
              // request.
              received.add(args[1]);
              // getDefaultInstance is static, so it is invoked with a null receiver.
              Message prototype = (Message) method.getReturnType().getMethod("getDefaultInstance").invoke(null);
              return sample(prototype, "response of " + method.getName());
            });
    ClientAPIProtos.ClientBackendService.BlockingInterface stub = InProcessRpc.connect(backend);

    List<Descriptors.MethodDescriptor> methods =
        ClientAPIProtos.ClientBackendService.getDescriptor().getMethods();
    // A change in the method count fails here, rather than the loop silently covering a different
    // set.
    assertEquals(92, methods.size());
    for (Descriptors.MethodDescriptor descriptor : methods) {
      Method method = null;
      // Finds the interface method whose name equals the RPC name.
      for (Method candidate : ClientAPIProtos.ClientBackendService.BlockingInterface.class.getMethods()) {
        if (candidate.getName().equals(descriptor.getName())) {
          method = candidate;
        }
      }
      Message request = sample((Message) method.getParameterTypes()[1].getMethod("getDefaultInstance").invoke(null),
          "request of " + descriptor.getName());
      Object response = method.invoke(stub, (RpcController) null, request);

      // Each call appends exactly one entry to both recorders, so the last entries belong to this
      // call.
      assertEquals(descriptor.getName(), called.get(called.size() - 1));
      assertEquals(request, received.get(received.size() - 1));
      // The expected response is built with the same sample call the proxy used, so equality shows
      // the backend's answer came back unchanged.
      Message expected = sample((Message) method.getReturnType().getMethod("getDefaultInstance").invoke(null),
          "response of " + descriptor.getName());
      assertEquals(expected, response);
    }
    // The stub made one backend call per RPC and no extra ones.
    assertEquals(92, called.size());
  }

  @Test
  public void methodOfAnotherServiceIsRefused() throws Exception {
    // The service and method names match the real ones, but the descriptor belongs to a different
    // file, so a check by name alone would accept it.
    DescriptorProtos.FileDescriptorProto file = DescriptorProtos.FileDescriptorProto.newBuilder()
        .setName("other.proto")
        .addMessageType(DescriptorProtos.DescriptorProto.newBuilder().setName("Empty"))
        .addService(DescriptorProtos.ServiceDescriptorProto.newBuilder().setName("ClientBackendService")
            .addMethod(DescriptorProtos.MethodDescriptorProto.newBuilder()
                .setName("getAllUserNodes").setInputType("Empty").setOutputType("Empty")))
        .build();
    Descriptors.MethodDescriptor foreign = Descriptors.FileDescriptor
        .buildFrom(file, new Descriptors.FileDescriptor[0]).getServices().get(0).getMethods().get(0);
    // With a null backend, the test only passes if the foreign method is rejected with
    // IllegalArgumentException rather than forwarded.
    ClientBackendDispatcher dispatcher = new ClientBackendDispatcher(null);
    try {
      dispatcher.callBlockingMethod(foreign, null, CommonProtos.VoidWrapper.getDefaultInstance());
      fail("a method of another service was dispatched");
    } catch (IllegalArgumentException expected) {
    }
    try {
      dispatcher.getRequestPrototype(foreign);
      fail("a method of another service got a request prototype");
    } catch (IllegalArgumentException expected) {
    }
  }
}
