package com.lanvavo.backend.keys;

import java.util.Arrays;

import javax.crypto.BadPaddingException;

import org.keyczar.Crypter;
import org.keyczar.Encrypter;
import org.keyczar.exceptions.KeyczarException;
import org.keyczar.util.Util;

/**
 * Checks a passphrase against a key: it must unlock the key's passphrase crypter, and that crypter must
 * decrypt what the key's public encrypter encrypted.
 */
public final class PassphraseVerifier {

  private PassphraseVerifier() {
  }

  /** A wrong passphrase fails the unlocking with a BadPaddingException. */
  public static boolean verify(Encrypter encrypter, EncryptionKey key, String passphrase) throws KeyczarException, BadPaddingException {
    Crypter crypter = new Crypter(KeyFactory.reader(key.unlock(passphrase).getCrypter()));
    // A new random challenge on each call.
    byte[] challenge = Util.rand(16);
    // A crypter of another key can also fail with a KeyczarException rather than give false.
    return Arrays.equals(challenge, crypter.decrypt(encrypter.encrypt(challenge)));
  }
}
