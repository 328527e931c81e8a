/*
 * Records a resumable upload session's URL and creation time with a presence bit for each in
 * bitField0_, and copies the fields and bits into a new message in buildPartial. Merging a message
 * copies only fields that message marks as present; merging a stream parses through the message's
 * PARSER and merges whatever was read before rethrowing any parse error.
 */
package com.lanvavo.protocol;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.IOException;

/**
 * Builder of ServerAndClientProtos$ResumableUploadSession; bitField0_ marks the set fields with the
 * same bits as the message, and the URL is kept as a String or as the ByteString it was read from.
 */
public final class ServerAndClientProtos$ResumableUploadSession$Builder
	extends GeneratedMessageLite.Builder<ServerAndClientProtos$ResumableUploadSession, ServerAndClientProtos$ResumableUploadSession$Builder>
{
	/**
	 * Bit 0x1 marks the URL and bit 0x2 the creation time as set; e.g. setting only the time gives
	 * 0x2.
	 */
	private int bitField0_;
	/**
	 * buildPartial and the message merge hand this object on as it is, with no conversion between
	 * its two forms.
	 */
	private Object sessionUrl_ = "";
	private long sessionCreationTime_;
	
	private ServerAndClientProtos$ResumableUploadSession$Builder()
	{
	}
	
	static ServerAndClientProtos$ResumableUploadSession$Builder create()
	{
		return new ServerAndClientProtos$ResumableUploadSession$Builder();
	}
	
	public ServerAndClientProtos$ResumableUploadSession$Builder clear()
	{
		super.clear();
		bitField0_ = 0;
		sessionUrl_ = "";
		sessionCreationTime_ = 0L;
		return this;
	}
	
	public ServerAndClientProtos$ResumableUploadSession$Builder clone()
	{
		return create().mergeFrom(buildPartial());
	}
	
	public ServerAndClientProtos$ResumableUploadSession getDefaultInstanceForType()
	{
		return ServerAndClientProtos$ResumableUploadSession.getDefaultInstance();
	}
	
	public ServerAndClientProtos$ResumableUploadSession build()
	{
		ServerAndClientProtos$ResumableUploadSession result = buildPartial();
		if(!result.isInitialized())
		{
			throw newUninitializedMessageException(result);
		}
		return result;
	}
	
	public ServerAndClientProtos$ResumableUploadSession buildPartial()
	{
		ServerAndClientProtos$ResumableUploadSession result = new ServerAndClientProtos$ResumableUploadSession(this);
		result.bitField0_ = bitField0_;
		result.sessionUrl_ = sessionUrl_;
		result.sessionCreationTime_ = sessionCreationTime_;
		return result;
	}
	
	public ServerAndClientProtos$ResumableUploadSession$Builder mergeFrom(ServerAndClientProtos$ResumableUploadSession other)
	{
		if(other.hasSessionUrl())
		{
			// Copies the raw object rather than calling setSessionUrl, so a URL still held as a
			// ByteString stays one, and the bit is set here by hand.
			bitField0_ |= 0x1;
			sessionUrl_ = other.sessionUrl_;
		}
		if(other.hasSessionCreationTime())
		{
			// A creation time of 0L that the other message marks as present still overwrites this
			// builder's value.
			setSessionCreationTime(other.getSessionCreationTime());
		}
		// The other message's unknown fields go after the builder's own.
		setUnknownFields(getUnknownFields().concat(other.unknownFields));
		return this;
	}
	
	public final boolean isInitialized()
	{
		return true;
	}
	
	public ServerAndClientProtos$ResumableUploadSession$Builder mergeFrom(CodedInputStream input, ExtensionRegistryLite extensionRegistry)
		throws IOException
	{
		ServerAndClientProtos$ResumableUploadSession parsedMessage = null;
		try
		{
			parsedMessage = ServerAndClientProtos$ResumableUploadSession.PARSER.parsePartialFrom(input, extensionRegistry);
		}
		catch(InvalidProtocolBufferException e)
		{
			parsedMessage = (ServerAndClientProtos$ResumableUploadSession) e.getUnfinishedMessage();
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
	
	public ServerAndClientProtos$ResumableUploadSession$Builder setSessionUrl(String value)
	{
		if(value == null)
		{
			// Null is refused before the bit is set, so a failed call changes nothing.
			throw new NullPointerException();
		}
		bitField0_ |= 0x1;
		sessionUrl_ = value;
		return this;
	}
	
	public ServerAndClientProtos$ResumableUploadSession$Builder setSessionCreationTime(long value)
	{
		bitField0_ |= 0x2;
		sessionCreationTime_ = value;
		return this;
	}
}
