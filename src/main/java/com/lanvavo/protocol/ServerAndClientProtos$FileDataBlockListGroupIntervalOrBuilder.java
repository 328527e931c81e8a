/*
 * Read access to the optional maximum and minimum modification times and whether each is set, as
 * the interval message implements.
 */
package com.lanvavo.protocol;

import com.google.protobuf.MessageLiteOrBuilder;

public interface ServerAndClientProtos$FileDataBlockListGroupIntervalOrBuilder extends
    MessageLiteOrBuilder {

  boolean hasMaximumModificationTime();
  long getMaximumModificationTime();

  boolean hasMinimumModificationTime();
  long getMinimumModificationTime();
}
