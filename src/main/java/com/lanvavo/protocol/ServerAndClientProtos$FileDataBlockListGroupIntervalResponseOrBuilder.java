/*
 * Lets code read the interval list from the response through one type: the count, the whole list,
 * or one element by index.
 */
package com.lanvavo.protocol;

import com.google.protobuf.MessageLiteOrBuilder;

import java.util.List;

public abstract interface ServerAndClientProtos$FileDataBlockListGroupIntervalResponseOrBuilder
	extends MessageLiteOrBuilder
{
	public abstract List<ServerAndClientProtos$FileDataBlockListGroupInterval> getIntervalsList();
	
	public abstract ServerAndClientProtos$FileDataBlockListGroupInterval getIntervals(int index);
	
	public abstract int getIntervalsCount();
}
