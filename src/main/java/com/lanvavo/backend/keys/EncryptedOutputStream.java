package com.lanvavo.backend.keys;

import com.lanvavo.logging.AppLog;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;

import org.keyczar.StreamSigner;
import org.keyczar.exceptions.KeyczarException;

/**
 * Encrypts what is written into the destination. With a signer, the data is signed as it passes and the
 * signature is written after it, before the cipher is finished; closing finishes the cipher.
 */
public class EncryptedOutputStream extends FilterOutputStream {
  private final StreamSigner signer;
  private final String keyId;
  private long length;
  private boolean closed;

  EncryptedOutputStream(OutputStream destination, Cipher cipher, StreamSigner signer, String keyId) {
    super(new CipherOutputStream(destination, cipher));
    this.signer = signer;
    this.keyId = keyId;
  }

  @Override
  public void write(int b) throws IOException {
    // Goes through the array write so single bytes are signed and counted too.
    write(new byte[]{(byte) b}, 0, 1);
  }

  @Override
  public void write(byte[] b, int off, int len) throws IOException {
    if (signer != null) {
      try {
        // The signer sees the plain data before it is encrypted.
        signer.update(b, off, len);
      } catch (KeyczarException e) {
        throw new IOException("Unable to sign the stream", e);
      }
    }
    out.write(b, off, len);
    // Counts plain data only; the signature is not included.
    length += len;
  }

  @Override
  public void close() throws IOException {
    if (closed) {
      return;
    }
    // Set first, so a repeated close does nothing and never appends a second signature.
    closed = true;
    if (signer != null) {
      try {
        // The signature passes through the cipher after the data, before super.close lets the
        // cipher write its last padded block.
        out.write(signer.sign());
      } catch (KeyczarException e) {
        throw new IOException("Unable to sign the stream", e);
      }
    }
    super.close();
    if (keyId != null) {
      AppLog.debug("Encrypted " + length + " bytes with encryption keys version " + keyId);
    }
  }
}
