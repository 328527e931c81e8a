package com.lanvavo.backend.keys;

/**
 * A crypto operation that needs one kind of key material ({@code C}) of an {@link EncryptionKey}, so that
 * {@link EncryptionKeyManager} can run it with the active key and fall back to the other stored keys.
 */
abstract class KeyOperation<C, T> {

  /** The key material of {@code key} this operation runs with. */
  public abstract C getKeyFor(EncryptionKey key);

  public abstract T apply(C key) throws Exception;

  /** Whether the result counts as a success; otherwise the next key is tried. */
  boolean isValid(T result) {
    // By default any non-null result succeeds; operations whose non-null results can mean failure
    // override this.
    return result != null;
  }
}
