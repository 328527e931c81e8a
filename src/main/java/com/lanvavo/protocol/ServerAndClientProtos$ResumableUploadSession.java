/*
 * Holds an optional session URL (field 1, bytes) and an optional creation time (field 2, int64)
 * and converts them to and from the protobuf wire format. bitField0_ records which fields were
 * present. Serialization, equality and hashing consult those bits rather than the values, so a
 * field set to its default still differs from one never set. The URL is stored as either a String
 * or a ByteString and converted lazily on first access. Sizes and hash codes are cached, which
 * holds because no shown method changes a field's value after construction.
 */
package com.lanvavo.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.ByteString.Output;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.GeneratedMessageLite.Builder;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;

public final class ServerAndClientProtos$ResumableUploadSession extends GeneratedMessageLite
	implements ServerAndClientProtos$ResumableUploadSessionOrBuilder
{
	
	/**
	 * Keeps the builder's unknown fields for later serialization and equality.
	 */
	ServerAndClientProtos$ResumableUploadSession(GeneratedMessageLite.Builder builder)
	{
		super(builder);
		
		this.unknownFields = builder.getUnknownFields();
	}
	
	/**
	 * Leaves the fields unset; the static block then calls initFields.
	 */
	ServerAndClientProtos$ResumableUploadSession(boolean noInit)
	{
		this.unknownFields = ByteString.EMPTY;
	}
	
	
	private static final ServerAndClientProtos$ResumableUploadSession defaultInstance;
	
	public static ServerAndClientProtos$ResumableUploadSession getDefaultInstance()
	{
		return defaultInstance;
	}
	
	public ServerAndClientProtos$ResumableUploadSession getDefaultInstanceForType()
	{
		return defaultInstance;
	}
	
	
	final ByteString unknownFields;
	
	
	
	
	
	
	/**
	 * Tag 10 is field 1 with length-delimited wire type (1 << 3 | 2) and tag 16 is field 2 as a
	 * varint (2 << 3 | 0). A repeated field overwrites the earlier value, and other tags go to the
	 * unknown-field stream.
	 */
	ServerAndClientProtos$ResumableUploadSession(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
		throws InvalidProtocolBufferException
	{
		initFields();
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
						// Kept as raw bytes; conversion to String waits until getSessionUrl is
						// called.
						ByteString bs = input.readBytes();
						bitField0_ |= 1;
						sessionUrl_ = bs;
						break;
					case 16:
						bitField0_ |= 2;
						sessionCreationTime_ = input.readInt64();
				}
				
			}
		}
		catch(InvalidProtocolBufferException e)
		{
			// Attaches the partly read message so the caller can see the fields read before the
			// error.
			throw e.setUnfinishedMessage(this);
		}
		catch(IOException e)
		{
			throw new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this);
		}
		finally
		{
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
	
	
	
	
	
	
	
	
	public static Parser<ServerAndClientProtos$ResumableUploadSession> PARSER = new ResumableUploadSessionParser();
	
	public Parser<ServerAndClientProtos$ResumableUploadSession> getParserForType()
	{
		return PARSER;
	}
	
	/**
	 * Bit 0x1 marks the URL as present and bit 0x2 marks the creation time as present.
	 */
	int bitField0_;
	public static final int SESSION_URL_FIELD_NUMBER = 1;
	/**
	 * Holds a String or a ByteString; the two getters convert it and cache whichever form they
	 * return.
	 */
	Object sessionUrl_;
	
	public boolean hasSessionUrl()
	{
		return (bitField0_ & 0x1) == 1;
	}
	
	/**
	 * Decodes stored bytes as UTF-8 but caches the String only when the bytes are valid UTF-8, so
	 * invalid bytes stay intact for getSessionUrlBytes and writeTo; an unset URL returns the empty
	 * string from initFields.
	 */
	public String getSessionUrl()
	{
		Object ref = sessionUrl_;
		if((ref instanceof String))
		{
			return (String) ref;
		}
		ByteString bs = (ByteString) ref;
		String s = bs.toStringUtf8();
		if(bs.isValidUtf8())
		{
			sessionUrl_ = s;
		}
		return s;
	}
	
	/**
	 * Encodes a stored String as UTF-8 once and replaces it with the bytes, so writeTo and
	 * getSerializedSize do not encode it again.
	 */
	public ByteString getSessionUrlBytes()
	{
		Object ref = sessionUrl_;
		if((ref instanceof String))
		{
			ByteString b = ByteString.copyFromUtf8((String) ref);
			sessionUrl_ = b;
			return b;
		}
		return (ByteString) ref;
	}
	
	public static final int SESSION_CREATION_TIME_FIELD_NUMBER = 2;
	long sessionCreationTime_;
	
	public boolean hasSessionCreationTime()
	{
		return (bitField0_ & 0x2) == 2;
	}
	
	/**
	 * Returns 0 when unset; call hasSessionCreationTime to tell an unset time from a real 0.
	 */
	public long getSessionCreationTime()
	{
		return sessionCreationTime_;
	}
	
	
	private void initFields()
	{
		sessionUrl_ = "";
		sessionCreationTime_ = 0L;
	}
	
	private byte memoizedIsInitialized = -1;
	
	/**
	 * -1 means not yet computed; no field is required, so the first call stores 1 and returns
	 * true.
	 */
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
		// Called first so the size cache is filled before writing.
		getSerializedSize();
		if((bitField0_ & 0x1) == 1)
		{
			output.writeBytes(1, getSessionUrlBytes());
		}
		if((bitField0_ & 0x2) == 2)
		{
			output.writeInt64(2, sessionCreationTime_);
		}
		output.writeRawBytes(unknownFields);
	}
	
	private int memoizedSerializedSize = -1;
	
	/**
	 * A 20-byte URL costs 1 tag byte, 1 length byte and 20 bytes, for 22. A creation time of 1000
	 * costs 1 tag byte plus a 2-byte varint, for 3, while a negative time takes a 10-byte varint.
	 * Unset fields cost nothing.
	 */
	public int getSerializedSize()
	{
		int size = memoizedSerializedSize;
		if(size != -1)
			return size;

		size = 0;
		if((bitField0_ & 0x1) == 1)
		{
			size += CodedOutputStream.computeBytesSize(1, getSessionUrlBytes());
		}
		if((bitField0_ & 0x2) == 2)
		{
			size += CodedOutputStream.computeInt64Size(2, sessionCreationTime_);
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
		if(!(obj instanceof ServerAndClientProtos$ResumableUploadSession))
			return super.equals(obj);
		ServerAndClientProtos$ResumableUploadSession other = (ServerAndClientProtos$ResumableUploadSession) obj;
		
		boolean result = true;
		// Presence is compared first and values only when present, so an unset URL and a set empty
		// URL are unequal.
		result = (result) && (hasSessionUrl() == other.hasSessionUrl());
		if(hasSessionUrl())
			result = (result) && (getSessionUrl().equals(other.getSessionUrl()));
		result = (result) && (hasSessionCreationTime() == other.hasSessionCreationTime());
		if(hasSessionCreationTime())
			result = (result) && (getSessionCreationTime() == other.getSessionCreationTime());
		result = (result) && (unknownFields.equals(other.unknownFields));
		return result;
	}
	
	public int hashCode()
	{
		// 0 marks an uncomputed hash, so a result of 0 is recomputed on every call.
		if(memoizedHashCode != 0)
		{
			return memoizedHashCode;
		}
		int hash = 41;
		hash = 19 * hash + ServerAndClientProtos$ResumableUploadSession.class.hashCode();
		// Each present field mixes in its field number and then its value; getSessionUrl may
		// decode and cache the String here.
		if(hasSessionUrl())
		{
			hash = 37 * hash + 1;
			hash = 53 * hash + getSessionUrl().hashCode();
		}
		if(hasSessionCreationTime())
		{
			hash = 37 * hash + 2;
			// Internal.hashLong folds the 64-bit time into an int.
			hash = 53 * hash + Internal.hashLong(getSessionCreationTime());
		}
		hash = 29 * hash + unknownFields.hashCode();
		memoizedHashCode = hash;
		return hash;
	}
	
	/**
	 * Every parseFrom overload delegates to PARSER, which builds the message through the stream
	 * constructor.
	 */
	public static ServerAndClientProtos$ResumableUploadSession parseFrom(ByteString data)
		throws InvalidProtocolBufferException
	{
		return PARSER.parseFrom(data);
	}
	
	public static ServerAndClientProtos$ResumableUploadSession parseFrom(ByteString data, ExtensionRegistryLite extensionRegistry)
		throws InvalidProtocolBufferException
	{
		return PARSER.parseFrom(data, extensionRegistry);
	}
	
	public static ServerAndClientProtos$ResumableUploadSession parseFrom(byte[] data)
		throws InvalidProtocolBufferException
	{
		return PARSER.parseFrom(data);
	}
	
	public static ServerAndClientProtos$ResumableUploadSession parseFrom(byte[] data, ExtensionRegistryLite extensionRegistry)
		throws InvalidProtocolBufferException
	{
		return PARSER.parseFrom(data, extensionRegistry);
	}
	
	public static ServerAndClientProtos$ResumableUploadSession parseFrom(InputStream input)
		throws InvalidProtocolBufferException
	{
		return PARSER.parseFrom(input);
	}
	
	public static ServerAndClientProtos$ResumableUploadSession parseFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
		throws InvalidProtocolBufferException
	{
		return PARSER.parseFrom(input, extensionRegistry);
	}
	
	/**
	 * Reads a varint length prefix, then that many bytes as one message, so several sessions can
	 * follow one another in a stream.
	 */
	public static ServerAndClientProtos$ResumableUploadSession parseDelimitedFrom(InputStream input)
		throws InvalidProtocolBufferException
	{
		return PARSER.parseDelimitedFrom(input);
	}
	
	public static ServerAndClientProtos$ResumableUploadSession parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistry)
		throws InvalidProtocolBufferException
	{
		return PARSER.parseDelimitedFrom(input, extensionRegistry);
	}
	
	public static ServerAndClientProtos$ResumableUploadSession parseFrom(CodedInputStream input)
		throws InvalidProtocolBufferException
	{
		return PARSER.parseFrom(input);
	}
	
	public static ServerAndClientProtos$ResumableUploadSession parseFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
		throws InvalidProtocolBufferException
	{
		return PARSER.parseFrom(input, extensionRegistry);
	}
	
	public static ServerAndClientProtos$ResumableUploadSession$Builder newBuilder()
	{
		return ServerAndClientProtos$ResumableUploadSession$Builder.create();
	}
	
	public ServerAndClientProtos$ResumableUploadSession$Builder newBuilderForType()
	{
		return newBuilder();
	}
	
	/**
	 * Copies the prototype into a fresh builder; toBuilder uses this to hand out an editable copy.
	 */
	public static ServerAndClientProtos$ResumableUploadSession$Builder newBuilder(ServerAndClientProtos$ResumableUploadSession prototype)
	{
		return newBuilder().mergeFrom(prototype);
	}
	
	public ServerAndClientProtos$ResumableUploadSession$Builder toBuilder()
	{
		return newBuilder(this);
	}
	
	/**
	 * Runs after PARSER is assigned, as static initializers run in source order; initFields gives
	 * the default instance an empty URL and time 0, with no presence bits set.
	 */
	static
	{
		defaultInstance = new ServerAndClientProtos$ResumableUploadSession(true);
		defaultInstance.initFields();
	}
}
