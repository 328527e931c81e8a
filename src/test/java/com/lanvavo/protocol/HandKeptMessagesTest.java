/*
 * Checks the protocol message classes for group intervals, interval requests and responses, and
 * resumable upload sessions. Each message is written and parsed back through a byte array, a
 * ByteString, or a length-delimited stream, and must compare equal afterwards. The second test
 * checks field presence. A minimum left unset and a minimum set to 0 read back the same value, but
 * differ in hasMinimumModificationTime and in equals.
 */
package com.lanvavo.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import org.junit.Test;

public class HandKeptMessagesTest {
  /**
   * Arguments are in maximum-then-minimum order, matching the setter order; both fields are always
   * set.
   */
  private static ServerAndClientProtos$FileDataBlockListGroupInterval interval(long max, long min) {
    return ServerAndClientProtos$FileDataBlockListGroupInterval.newBuilder()
        .setMaximumModificationTime(max).setMinimumModificationTime(min).build();
  }

  @Test
  public void messagesWithEveryFieldSetSurviveWriteAndParse() throws Exception {
    // A negative minimum checks that negative int64 values survive encoding and decoding.
    ServerAndClientProtos$FileDataBlockListGroupInterval interval = interval(2000L, -5L);
    assertEquals(interval, ServerAndClientProtos$FileDataBlockListGroupInterval.parseFrom(interval.toByteArray()));

    ServerAndClientProtos$FileDataBlockListGroupIntervalRequest request =
        ServerAndClientProtos$FileDataBlockListGroupIntervalRequest.newBuilder()
            .setNodeID(CommonProtos.NodeID.newBuilder().setId(42L).build()).build();
    ServerAndClientProtos$FileDataBlockListGroupIntervalRequest parsedRequest =
        ServerAndClientProtos$FileDataBlockListGroupIntervalRequest.parseFrom(request.toByteString());
    assertEquals(request, parsedRequest);
    assertEquals(42L, parsedRequest.getNodeID().getId());

    ServerAndClientProtos$FileDataBlockListGroupIntervalResponse response =
        ServerAndClientProtos$FileDataBlockListGroupIntervalResponse.newBuilder()
            .addIntervals(interval).addIntervals(interval(7L, 3L)).build();
    ByteArrayOutputStream delimited = new ByteArrayOutputStream();
    // writeDelimitedTo puts the message length as a varint before the message; parseDelimitedFrom
    // reads that prefix to know where the message ends.
    response.writeDelimitedTo(delimited);
    ServerAndClientProtos$FileDataBlockListGroupIntervalResponse parsedResponse =
        ServerAndClientProtos$FileDataBlockListGroupIntervalResponse.parseDelimitedFrom(
            new ByteArrayInputStream(delimited.toByteArray()));
    assertEquals(response, parsedResponse);
    // The repeated intervals keep insertion order, so index 1 is the (7, 3) interval added second.
    assertEquals(interval(7L, 3L), parsedResponse.getIntervals(1));

    ServerAndClientProtos$ResumableUploadSession session = ServerAndClientProtos$ResumableUploadSession.newBuilder()
        .setSessionUrl("https://upload.example/session/\u00e9").setSessionCreationTime(1234567890123L).build();
    ServerAndClientProtos$ResumableUploadSession parsedSession =
        ServerAndClientProtos$ResumableUploadSession.parseFrom(session.toByteArray());
    assertEquals(session, parsedSession);
    assertEquals(session.getSessionUrl(), parsedSession.getSessionUrl());
    // A builder made from the parsed message rebuilds an equal message.
    assertEquals(session, parsedSession.toBuilder().build());
  }

  @Test
  public void unsetFieldDiffersFromExplicitZero() throws Exception {
    ServerAndClientProtos$FileDataBlockListGroupInterval unset =
        ServerAndClientProtos$FileDataBlockListGroupInterval.newBuilder().setMaximumModificationTime(9L).build();
    ServerAndClientProtos$FileDataBlockListGroupInterval zero = interval(9L, 0L);
    ServerAndClientProtos$FileDataBlockListGroupInterval parsedUnset =
        ServerAndClientProtos$FileDataBlockListGroupInterval.parseFrom(unset.toByteArray());
    ServerAndClientProtos$FileDataBlockListGroupInterval parsedZero =
        ServerAndClientProtos$FileDataBlockListGroupInterval.parseFrom(zero.toByteArray());
    // An explicit 0 counts as present even though 0 is also the default value.
    assertFalse(parsedUnset.hasMinimumModificationTime());
    assertTrue(parsedZero.hasMinimumModificationTime());
    // Both getters return 0, yet the messages are unequal, because presence takes part in equals.
    assertEquals(parsedUnset.getMinimumModificationTime(), parsedZero.getMinimumModificationTime());
    assertNotEquals(parsedUnset, parsedZero);
  }
}
