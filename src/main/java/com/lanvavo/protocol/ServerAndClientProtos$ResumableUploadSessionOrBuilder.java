/*
 * Lets code read the session URL, as text or raw bytes, and the creation time through one type,
 * checking presence with the has methods first.
 */
package com.lanvavo.protocol;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLiteOrBuilder;

public abstract interface ServerAndClientProtos$ResumableUploadSessionOrBuilder
	extends MessageLiteOrBuilder
{
	public abstract boolean hasSessionUrl();
	
	public abstract String getSessionUrl();
	
	public abstract ByteString getSessionUrlBytes();
	
	public abstract boolean hasSessionCreationTime();
	
	public abstract long getSessionCreationTime();
}
