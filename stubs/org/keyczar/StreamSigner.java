// Stand-in for org.keyczar.StreamSigner, which the served keyczar 0.71g lacks: signs and checks a stream
// piece by piece. It hands on to keyczar's own signing stream of the signer's primary key, and writes
// signatures in keyczar's format (the 5-byte header, then the MAC).
package org.keyczar;

import java.nio.ByteBuffer;

import org.keyczar.exceptions.KeyczarException;
import org.keyczar.interfaces.SigningStream;
import org.keyczar.util.Util;

/**
 * Signs the bytes handed to {@link #update} with the primary key of a signer with an HMAC key.
 */
public class StreamSigner {
  private final KeyczarKey key;
  private final SigningStream stream;

  public StreamSigner(Signer signer) throws KeyczarException {
    key = signer.getPrimaryKey();
    stream = (SigningStream) key.getStream();
    stream.initSign();
  }

  public void update(byte[] data, int offset, int length) throws KeyczarException {
    stream.updateSign(ByteBuffer.wrap(data, offset, length));
  }

  /** The length of a signature, header included. */
  public int signatureSize() {
    return Keyczar.HEADER_SIZE + stream.digestSize();
  }

  /** The signature of everything handed to {@link #update}. */
  public byte[] sign() throws KeyczarException {
    ByteBuffer signature = ByteBuffer.allocate(signatureSize());
    key.copyHeader(signature);
    stream.sign(signature);
    return signature.array();
  }

  /** Whether {@code signature} is the signature of everything handed to {@link #update}. */
  public boolean verify(byte[] signature) throws KeyczarException {
    return Util.safeArrayEquals(sign(), signature);
  }
}
