package com.lanvavo.backend.keys;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.keyczar.StreamSigner;
import org.keyczar.exceptions.KeyczarException;
import org.keyczar.util.Util;

/**
 * Reads data followed by its signature (as {@link CipherStreams#wrapSigned} writes it): passes on the data,
 * keeps back the signature and checks it at the end. A wrong signature fails the last read.
 */
public class SignerInputStream extends InputStream {
  private final InputStream source;
  private final StreamSigner signer;
  private byte[] tail;
  private boolean verified;

  public SignerInputStream(InputStream source, StreamSigner signer) {
    this.source = source;
    this.signer = signer;
  }

  @Override
  public int read() throws IOException {
    byte[] one = new byte[1];
    int read;
    // A single-byte read must give a byte or -1, so a read of nothing is repeated.
    while ((read = read(one, 0, 1)) == 0) {
      // nothing yet
    }
    return read < 0 ? -1 : one[0] & 0xff;
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    if (len == 0) {
      return 0;
    }
    try {
      if (tail == null) {
        // Blocks until a whole signature's worth of bytes is read or the source ends; a shorter
        // source leaves a shorter tail.
        tail = source.readNBytes(signer.signatureSize());
      }
      byte[] fresh = new byte[len];
      int read = source.read(fresh, 0, len);
      if (read < 0) {
        // At the end of the source the tail holds the signature.
        verify();
        return -1;
      }
      // The last signatureSize bytes read so far may be the signature: pass on only what comes before them
      byte[] joined = Util.cat(tail, Arrays.copyOf(fresh, read));
      System.arraycopy(joined, 0, b, off, read);
      // E.g. with a 20-byte signature and 8 new bytes, joined has 28: bytes 0-7 go out, bytes 8-27
      // become the tail.
      tail = Arrays.copyOfRange(joined, read, joined.length);
      // Only data passed on is signed, never the held-back tail.
      signer.update(b, off, read);
      return read;
    } catch (KeyczarException e) {
      throw new IOException("Unable to verify the stream", e);
    }
  }

  private void verify() throws IOException, KeyczarException {
    if (!verified && !signer.verify(tail)) {
      throw new IOException("The stream's signature does not match");
    }
    // Set after the first match, so later reads at the end return -1 without checking again.
    verified = true;
  }

  @Override
  public void close() throws IOException {
    // Closing before the end skips the signature check.
    source.close();
  }
}
