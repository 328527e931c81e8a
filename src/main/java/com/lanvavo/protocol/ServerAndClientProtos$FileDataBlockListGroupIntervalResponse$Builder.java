/*
 * Gathers FileDataBlockListGroupInterval entries in a list and hands each built message a snapshot
 * of it. The message merge appends the other message's intervals, and the stream merge parses
 * through the message's PARSER and appends whatever was read, even from input that fails partway.
 * No presence bits are kept, since the only field is a repeated one.
 */
package com.lanvavo.protocol;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builder of ServerAndClientProtos$FileDataBlockListGroupIntervalResponse; the built message gets
 * an unmodifiable copy of the intervals, so the builder can go on changing its own list.
 */
public final class ServerAndClientProtos$FileDataBlockListGroupIntervalResponse$Builder
	extends GeneratedMessageLite.Builder<ServerAndClientProtos$FileDataBlockListGroupIntervalResponse, ServerAndClientProtos$FileDataBlockListGroupIntervalResponse$Builder>
{
	/**
	 * Keeps insertion order and duplicates; it is the builder's own list and never reaches a
	 * message directly.
	 */
	private List<ServerAndClientProtos$FileDataBlockListGroupInterval> intervals = new ArrayList<ServerAndClientProtos$FileDataBlockListGroupInterval>();
	
	private ServerAndClientProtos$FileDataBlockListGroupIntervalResponse$Builder()
	{
	}
	
	static ServerAndClientProtos$FileDataBlockListGroupIntervalResponse$Builder create()
	{
		return new ServerAndClientProtos$FileDataBlockListGroupIntervalResponse$Builder();
	}
	
	public ServerAndClientProtos$FileDataBlockListGroupIntervalResponse$Builder clear()
	{
		super.clear();
		// Emptied in place; messages built earlier keep their own copies, so they are unaffected.
		intervals.clear();
		return this;
	}
	
	public ServerAndClientProtos$FileDataBlockListGroupIntervalResponse$Builder clone()
	{
		// Clones by building a snapshot and appending it to a fresh builder's empty list.
		return create().mergeFrom(buildPartial());
	}
	
	public ServerAndClientProtos$FileDataBlockListGroupIntervalResponse getDefaultInstanceForType()
	{
		return ServerAndClientProtos$FileDataBlockListGroupIntervalResponse.getDefaultInstance();
	}
	
	public ServerAndClientProtos$FileDataBlockListGroupIntervalResponse build()
	{
		ServerAndClientProtos$FileDataBlockListGroupIntervalResponse result = buildPartial();
		if(!result.isInitialized())
		{
			throw newUninitializedMessageException(result);
		}
		return result;
	}
	
	public ServerAndClientProtos$FileDataBlockListGroupIntervalResponse buildPartial()
	{
		ServerAndClientProtos$FileDataBlockListGroupIntervalResponse result = new ServerAndClientProtos$FileDataBlockListGroupIntervalResponse(this);
		// Copy then wrap: wrapping alone would let later addIntervals or clear calls show through
		// in this result.
		result.intervals = Collections.unmodifiableList(new ArrayList<ServerAndClientProtos$FileDataBlockListGroupInterval>(intervals));
		return result;
	}
	
	public ServerAndClientProtos$FileDataBlockListGroupIntervalResponse$Builder mergeFrom(ServerAndClientProtos$FileDataBlockListGroupIntervalResponse other)
	{
		// Appends after existing entries, e.g. a builder holding [a] merged with a message holding
		// [b, c] ends with [a, b, c]; nothing is deduplicated.
		intervals.addAll(other.getIntervalsList());
		setUnknownFields(getUnknownFields().concat(other.unknownFields));
		return this;
	}
	
	public final boolean isInitialized()
	{
		return true;
	}
	
	public ServerAndClientProtos$FileDataBlockListGroupIntervalResponse$Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
		throws IOException
	{
		ServerAndClientProtos$FileDataBlockListGroupIntervalResponse parsedMessage = null;
		try
		{
			parsedMessage = ServerAndClientProtos$FileDataBlockListGroupIntervalResponse.PARSER.parsePartialFrom(input, extensionRegistry);
		}
		catch(InvalidProtocolBufferException e)
		{
			// If the error carries no unfinished message, the finally block appends nothing before
			// the error propagates.
			parsedMessage = (ServerAndClientProtos$FileDataBlockListGroupIntervalResponse) e.getUnfinishedMessage();
			throw e;
		}
		finally
		{
			if(parsedMessage != null)
			{
				mergeFrom(parsedMessage);
			}
		}
		return this;
	}
	
	public ServerAndClientProtos$FileDataBlockListGroupIntervalResponse$Builder addIntervals(ServerAndClientProtos$FileDataBlockListGroupInterval value)
	{
		if(value == null)
		{
			// Null is refused before anything is added to the list.
			throw new NullPointerException();
		}
		intervals.add(value);
		return this;
	}
}
