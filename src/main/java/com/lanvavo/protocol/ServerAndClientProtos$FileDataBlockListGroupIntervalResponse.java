/*
 * Holds a repeated list of interval messages under field 1 and converts it to and from the
 * protobuf wire format. The stream constructor reads tags until the input ends, collecting each
 * interval and keeping unrecognized fields as raw bytes so they are written back unchanged.
 * getSerializedSize caches the byte count that writeTo relies on, and hashCode caches its result.
 * Both caches stay valid because no method here changes a field after construction. Instances come
 * from PARSER, from a builder, or from the shared default instance built in the static block.
 */
package com.lanvavo.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.ByteString.Output;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.GeneratedMessageLite.Builder;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ServerAndClientProtos$FileDataBlockListGroupIntervalResponse extends GeneratedMessageLite
	implements ServerAndClientProtos$FileDataBlockListGroupIntervalResponseOrBuilder
{
	
	/**
	 * Keeps the builder's unknown fields so they survive into serialization and equality.
	 */
	ServerAndClientProtos$FileDataBlockListGroupIntervalResponse(GeneratedMessageLite.Builder builder)
	{
		super(builder);
		
		this.unknownFields = builder.getUnknownFields();
	}
	
	/**
	 * Leaves intervals unset; the static block calls initFields afterwards so the default instance
	 * holds an empty list.
	 */
	ServerAndClientProtos$FileDataBlockListGroupIntervalResponse(boolean noInit)
	{
		this.unknownFields = ByteString.EMPTY;
	}
	
	
	private static final ServerAndClientProtos$FileDataBlockListGroupIntervalResponse defaultInstance;
	
	public static ServerAndClientProtos$FileDataBlockListGroupIntervalResponse getDefaultInstance()
	{
		return defaultInstance;
	}
	
	public ServerAndClientProtos$FileDataBlockListGroupIntervalResponse getDefaultInstanceForType()
	{
		return defaultInstance;
	}
	
	
	final ByteString unknownFields;
	
	
	
	
	
	
	/**
	 * Fields may arrive in any order: tag 10 is field 1 with length-delimited wire type (1 << 3 |
	 * 2 = 10), so each occurrence appends one interval, and every other tag goes to the
	 * unknown-field stream.
	 */
	ServerAndClientProtos$FileDataBlockListGroupIntervalResponse(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
		throws InvalidProtocolBufferException
	{
		initFields();
		// Bit 1 records that intervals was swapped from the shared empty list to a private
		// ArrayList, so the first interval allocates the list and later ones append to it.
		int mutable_bitField0_ = 0;
		ByteString.Output unknownFieldsOutput = ByteString.newOutput();
		CodedOutputStream unknownFieldsCodedOutput = CodedOutputStream.newInstance(unknownFieldsOutput);
		try
		{
			boolean done = false;
			while(!done)
			{
				int tag = input.readTag();
				switch(tag)
				{
					// Tag 0 means the input has no more bytes.
					case 0:
						done = true;
						break;
					default:
						// parseUnknownField returns false on an end-group tag, which ends this
						// message.
						if(!parseUnknownField(input, unknownFieldsCodedOutput, extensionRegistry, tag))
						{
							done = true;
						}
						break;
					case 10:
						if((mutable_bitField0_ & 1) != 1)
						{
							intervals = new ArrayList();
							mutable_bitField0_ |= 1;
						}
						intervals.add(input.readMessage(ServerAndClientProtos$FileDataBlockListGroupInterval.PARSER, extensionRegistry));
				}
				
			}
		}
		catch(InvalidProtocolBufferException e)
		{
			// Attaches the partly read message so the caller can inspect what arrived before the
			// error.
			throw e.setUnfinishedMessage(this);
		}
		catch(IOException e)
		{
			throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
		}
		finally
		{
			// Runs even when parsing fails, so the unfinished message also exposes a read-only
			// list.
			if((mutable_bitField0_ & 1) == 1)
			{
				intervals = Collections.unmodifiableList(intervals);
			}
			try
			{
				unknownFieldsCodedOutput.flush();
			}
			catch(IOException ignored)
			{
				
			}
			finally
			{
				// Sits in an inner finally so the final field is assigned even if flushing throws.
				unknownFields = unknownFieldsOutput.toByteString();
			}
			makeExtensionsImmutable();
		}
	}
	
	
	
	
	
	
	
	
	public static Parser<ServerAndClientProtos$FileDataBlockListGroupIntervalResponse> PARSER = new FileDataBlockListGroupIntervalResponseParser();
	
	public Parser<ServerAndClientProtos$FileDataBlockListGroupIntervalResponse> getParserForType()
	{
		return PARSER;
	}
	
	/**
	 * Matches the tag check in the stream constructor, since 1 << 3 | 2 = 10.
	 */
	public static final int INTERVALS_FIELD_NUMBER = 1;
	List<ServerAndClientProtos$FileDataBlockListGroupInterval> intervals;
	
	/**
	 * Returns the internal list itself; after parsing or on the default instance this is the
	 * unmodifiable wrapper or the immutable empty list, so callers cannot add to it.
	 */
	public List<ServerAndClientProtos$FileDataBlockListGroupInterval> getIntervalsList()
	{
		return intervals;
	}
	
	public List<? extends ServerAndClientProtos$FileDataBlockListGroupIntervalOrBuilder> getIntervalsOrBuilderList()
	{
		return intervals;
	}
	
	public int getIntervalsCount()
	{
		return intervals.size();
	}
	
	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to count minus one, as List.get
	 * does.
	 */
	public ServerAndClientProtos$FileDataBlockListGroupInterval getIntervals(int index)
	{
		return intervals.get(index);
	}
	
	public ServerAndClientProtos$FileDataBlockListGroupIntervalOrBuilder getIntervalsOrBuilder(int index)
	{
		return intervals.get(index);
	}
	
	
	private void initFields()
	{
		intervals = Collections.emptyList();
	}
	
	/**
	 * -1 means not yet computed and 1 means true; no field is required, so the first call stores 1
	 * and returns true.
	 */
	private byte memoizedIsInitialized = -1;
	
	public final boolean isInitialized()
	{
		byte isInitialized = memoizedIsInitialized;
		if(isInitialized == 1)
			return true;
		if(isInitialized == 0)
			return false;
		
		memoizedIsInitialized = 1;
		return true;
	}
	
	public void writeTo(CodedOutputStream output)
		throws IOException
	{
		// Called first so the sizes of this message and of each interval are cached before
		// writeMessage writes their length prefixes.
		getSerializedSize();
		for(int i = 0; i < intervals.size(); i++)
		{
			output.writeMessage(1, intervals.get(i));
		}
		output.writeRawBytes(unknownFields);
	}
	
	private int memoizedSerializedSize = -1;
	
	/**
	 * Each interval costs one tag byte, a varint length and its body, so a 5-byte interval adds 1
	 * + 1 + 5 = 7; raw unknown bytes are added as they are, and the total is cached after the
	 * first call.
	 */
	public int getSerializedSize()
	{
		int size = memoizedSerializedSize;
		if(size != -1)
			return size;

		size = 0;
		for(int i = 0; i < intervals.size(); i++)
		{
			size += CodedOutputStream.computeMessageSize(1, intervals.get(i));
		}
		
		size += unknownFields.size();
		memoizedSerializedSize = size;
		return size;
	}
	
	protected Object writeReplace() throws java.io.ObjectStreamException
	{
		return super.writeReplace();
	}
	
	public boolean equals(Object obj)
	{
		if(obj == this)
			return true;
		if(!(obj instanceof ServerAndClientProtos$FileDataBlockListGroupIntervalResponse))
			return super.equals(obj);
		ServerAndClientProtos$FileDataBlockListGroupIntervalResponse other = (ServerAndClientProtos$FileDataBlockListGroupIntervalResponse) obj;
		
		boolean result = true;
		result = (result) && (getIntervalsList().equals(other.getIntervalsList()));
		// Unknown fields are compared too, as hashCode mixes them in.
		result = (result) && (unknownFields.equals(other.unknownFields));
		return result;
	}
	
	public int hashCode()
	{
		// 0 marks an uncomputed hash, so a result that happens to be 0 is recomputed on every
		// call.
		if(memoizedHashCode != 0)
		{
			return memoizedHashCode;
		}
		int hash = 41;
		hash = 19 * hash + ServerAndClientProtos$FileDataBlockListGroupIntervalResponse.class.hashCode();
		// An empty list adds nothing, which agrees with equals, where any two empty lists are
		// equal.
		if(getIntervalsCount() > 0)
		{
			hash = 37 * hash + 1;
			hash = 53 * hash + getIntervalsList().hashCode();
		}
		hash = 29 * hash + unknownFields.hashCode();
		memoizedHashCode = hash;
		return hash;
	}
	
	/**
	 * Every parseFrom overload delegates to PARSER, which builds the message through the stream
	 * constructor.
	 */
	public static ServerAndClientProtos$FileDataBlockListGroupIntervalResponse parseFrom(ByteString data)
		throws InvalidProtocolBufferException
	{
		return PARSER.parseFrom(data);
	}
	
	public static ServerAndClientProtos$FileDataBlockListGroupIntervalResponse parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
		throws InvalidProtocolBufferException
	{
		return PARSER.parseFrom(data, extensionRegistry);
	}
	
	public static ServerAndClientProtos$FileDataBlockListGroupIntervalResponse parseFrom(byte[] data)
		throws InvalidProtocolBufferException
	{
		return PARSER.parseFrom(data);
	}
	
	public static ServerAndClientProtos$FileDataBlockListGroupIntervalResponse parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
		throws InvalidProtocolBufferException
	{
		return PARSER.parseFrom(data, extensionRegistry);
	}
	
	public static ServerAndClientProtos$FileDataBlockListGroupIntervalResponse parseFrom(InputStream input)
		throws InvalidProtocolBufferException
	{
		return PARSER.parseFrom(input);
	}
	
	public static ServerAndClientProtos$FileDataBlockListGroupIntervalResponse parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
		throws InvalidProtocolBufferException
	{
		return PARSER.parseFrom(input, extensionRegistry);
	}
	
	/**
	 * Reads a varint length prefix first, then exactly that many bytes as one message, so several
	 * messages can share one stream.
	 */
	public static ServerAndClientProtos$FileDataBlockListGroupIntervalResponse parseDelimitedFrom(InputStream input)
		throws InvalidProtocolBufferException
	{
		return PARSER.parseDelimitedFrom(input);
	}
	
	public static ServerAndClientProtos$FileDataBlockListGroupIntervalResponse parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
		throws InvalidProtocolBufferException
	{
		return PARSER.parseDelimitedFrom(input, extensionRegistry);
	}
	
	public static ServerAndClientProtos$FileDataBlockListGroupIntervalResponse parseFrom(CodedInputStream input)
		throws InvalidProtocolBufferException
	{
		return PARSER.parseFrom(input);
	}
	
	public static ServerAndClientProtos$FileDataBlockListGroupIntervalResponse parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
		throws InvalidProtocolBufferException
	{
		return PARSER.parseFrom(input, extensionRegistry);
	}
	
	public static ServerAndClientProtos$FileDataBlockListGroupIntervalResponse$Builder newBuilder()
	{
		return ServerAndClientProtos$FileDataBlockListGroupIntervalResponse$Builder.create();
	}
	
	public ServerAndClientProtos$FileDataBlockListGroupIntervalResponse$Builder newBuilderForType()
	{
		return newBuilder();
	}
	
	/**
	 * Copies the prototype's content into a fresh builder; toBuilder uses this to hand out an
	 * editable copy of this instance.
	 */
	public static ServerAndClientProtos$FileDataBlockListGroupIntervalResponse$Builder newBuilder(ServerAndClientProtos$FileDataBlockListGroupIntervalResponse prototype)
	{
		return newBuilder().mergeFrom(prototype);
	}
	
	public ServerAndClientProtos$FileDataBlockListGroupIntervalResponse$Builder toBuilder()
	{
		return newBuilder(this);
	}
	
	/**
	 * Runs after PARSER is assigned, because static initializers run in source order; initFields
	 * sets the empty list that getDefaultInstance callers see.
	 */
	static
	{
		defaultInstance = new ServerAndClientProtos$FileDataBlockListGroupIntervalResponse(true);
		defaultInstance.initFields();
	}
}
