/*
 * Holds the user's encryption keys in a KeyStore and signs, verifies, encrypts and decrypts data
 * with them. Keys are read from the keys directory on the first getKeyStore call and reconciled
 * with the server through the uploader and downloader. Most operations first wait on cryptoGate
 * and then run under one static lock. Decryption and verification go through runWithFallback: it
 * tries the active key and, on failure, syncs and tries each stored key, keeping the first that
 * works as the new active key. Secret operations need a passphrase, which verifyPassphrase sets.
 */
package com.lanvavo.backend.keys;

import com.lanvavo.analytics.AnalyticsProperties;
import com.lanvavo.analytics.PrivacyFriendlyExperiments;
import com.lanvavo.backend.settings.CryptoSettings;
import com.lanvavo.io.FileReadabilityChecker;
import com.lanvavo.logging.AppLog;
import com.lanvavo.platform.Jars;
import com.lanvavo.protocol.ClientProtos;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.ServerAndClientProtos.GetAllUserEncryptionKeysResponse;
import com.lanvavo.protocol.ServerAndClientProtos.UploadUserEncryptionKeysResponse;
import com.lanvavo.protocol.ServerAndClientProtos.UserEncryptionKeys;
import com.lanvavo.protocol.helpers.DataBlockIDHelper;
import com.lanvavo.protocol.helpers.ProtocolBuffersHelper;
import com.lanvavo.protocol.helpers.TopSecretDataBlockHeaderHelper;
import com.lanvavo.util.CommonUtils;
import com.lanvavo.util.Platform;
import com.lanvavo.topsecret.EncryptionPathChecker;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.eventbus.Subscribe;
import com.google.common.io.ByteStreams;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.nio.file.Path;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.NoSuchPaddingException;

import org.keyczar.Encrypter;
import org.keyczar.Keyczar;
import org.keyczar.Signer;
import org.keyczar.exceptions.KeyczarException;
import org.keyczar.util.Util;

@Singleton
public class EncryptionKeyManager {
    /**
     * Static, so every instance and the static deleteAllKeys share one monitor. Java monitors are
     * reentrant, and nested calls such as sync inside syncIfNeeded rely on that.
     */
    private static final Object lock = new Object();
    private final KeyStore keyStore;
    private final Provider<KeysDownloader> downloaderProvider;
    private final Provider<KeysUploader> uploaderProvider;
    private final Provider<CryptoSettings> settingsProvider;
    private final CryptoGate cryptoGate;
    /**
     * Package-visible so SecretDecryptStream, SecretKeyDecrypt and SecretSignerStream read it at
     * key-lookup time. It stays null until verifyPassphrase accepts a passphrase.
     */
    volatile String passphrase = null;
    /**
     * Set by syncOnce after its first sync; no shown code resets it.
     */
    private volatile boolean syncedOnce = false;

    @Inject
    public EncryptionKeyManager(Provider<KeysDownloader> downloaderProvider, Provider<KeysUploader> uploaderProvider, Provider<CryptoSettings> settingsProvider, CryptoGate cryptoGate) {
        this.downloaderProvider = downloaderProvider;
        this.uploaderProvider = uploaderProvider;
        this.settingsProvider = settingsProvider;
        this.cryptoGate = cryptoGate;
        this.keyStore = new KeyStore();
        // Only prepares CryptoUtil and the directory; keys are not read until getKeyStore first
        // runs syncIfNeeded.
        this.initialize();
    }

    private void initialize() {
        CryptoUtil.init();
        createKeyDirectory();
    }

    private void loadExistingKeys() {
        try {
            // Legacy files are migrated first so the migrated key is stored before the directory
            // is read; an IOException is logged and leaves only the keys stored so far.
            migrateOldKeys();
            List<EncryptionKey> keys = LegacyKeyReader.readAll(getKeysDirectory());
            for (EncryptionKey key : keys) {
                storeKey(key);
            }
            AppLog.debug("Read " + keys.size() + " encryption keys version" + (keys.size() != 1 ? "s" : ""));
        } catch (IOException e) {
            AppLog.error("Unable to read existing keys", e);
        }
    }

    @VisibleForTesting
    public KeyStore getKeyStore() throws Exception {
        // Every caller of getKeyStore can trigger the lazy load and sync.
        syncIfNeeded();
        return keyStore;
    }

    private void syncIfNeeded() throws Exception {
        // Returns at once when the store is marked as synced, so the load and network work happen
        // only while needsSync holds.
        if (!keyStore.needsSync()) {
            return;
        }
        loadExistingKeys();
        checkReady();
        synchronized (lock) {
            sync();
            // If the store still needs sync after the server round, a local key is built from the
            // passphrase key; saveLocalKey then syncs again.
            if (keyStore.needsSync()) {
                saveLocalKey();
            }
        }
    }

    private void createKeyDirectory() {
        FileReadabilityChecker.ensureDirectory(getKeysDirectory());
    }

    public boolean hasPassphrase() {
        return EncryptionPathChecker.isValid(passphrase);
    }

    public boolean verifyPassphrase(String passphrase) {
        // Fails without touching keys when crypto is disabled in settings or the passphrase fails
        // EncryptionPathChecker.
        if (settingsProvider.get().isDisabled()) {
            return false;
        }
        if (!EncryptionPathChecker.isValid(passphrase)) {
            return false;
        }
        try {
            boolean hasPublicEncrypter = false;
            synchronized (lock) {
                syncOnce();
                for (EncryptionKey key : getKeyStore().getKeys()) {
                    try {
                        Encrypter encrypter = null;
                        try {
                            encrypter = key.getPublicEncrypter();
                        } catch (KeyczarException e) {
                            AppLog.warn("Unable to get public encrypter", e);
                        }
                        // Keys with no public encrypter cannot check a passphrase and are skipped.
                        if (encrypter == null) {
                            continue;
                        }
                        // Once any key could check passphrases, finding no match means the
                        // passphrase is wrong, and the method returns false below.
                        hasPublicEncrypter = true;
                        if (!key.isPassphraseKey() || !PassphraseVerifier.verify(encrypter, key, passphrase)) {
                            continue;
                        }
                        setPassphrase(passphrase);
                        keyStore.setPassphraseKey(key);
                        return true;
                    } catch (KeyczarException | BadPaddingException e) {
                        AppLog.warn("Passphrase verification failed", e);
                    } catch (Throwable e) {
                        AppLog.error("Passphrase verification failed", e);
                    }
                }
                if (hasPublicEncrypter) {
                    return false;
                }
                // No key could check the passphrase, for example with an empty store, so it is
                // accepted as new and saveLocalKey stores a local key built from it and syncs.
                setPassphrase(passphrase);
                saveLocalKey();
            }
            return true;
        } catch (Throwable e) {
            AppLog.error("Unable to verify passphrase", e);
            return false;
        }
    }

    private void setPassphrase(String passphrase) {
        this.passphrase = passphrase;
    }

    public boolean hasKeys() throws Exception {
        // A valid passphrase answers true without loading or syncing keys.
        if (hasPassphrase()) {
            return true;
        }
        syncOnce();
        return getKeyStore().hasKeys();
    }

    public boolean isEmpty() throws Exception {
        syncOnce();
        return getKeyStore().isEmpty();
    }

    private void syncOnce() throws Exception {
        // An empty store skips this, and syncedOnce stays false, so a later call tries again once
        // keys exist.
        if (!getKeyStore().isEmpty() && !syncedOnce) {
            sync();
            syncedOnce = true;
        }
    }

    public CommonProtos.DataBlockID decodeDataBlockId(byte[] data) throws Exception {
        checkReady();
        synchronized (lock) {
            // The id is parsed from the trimmed signature made with the default key, without the
            // passphrase; verifyDataBlockId checks it the same way.
            return DataBlockIDHelper.fromCompactByteArray(signWithoutPassphrase(data));
        }
    }

    private static byte[] truncateTo16(byte[] source) {
        // Keeps the first 16 bytes; a shorter input is padded with zeros to 16.
        return Arrays.copyOf(source, 16);
    }

    public byte[] signCompact(byte[] message) throws Exception {
        return truncateTo16(signWithoutPassphrase(message));
    }

    public byte[] signZeroByte() throws Exception {
        return truncateTo16(signWithoutPassphrase(new byte[]{0}));
    }

    private byte[] signSecretTruncated(byte[] message) throws Exception {
        // The 16-byte passphrase signature is used as both the output prefix and the IV in
        // encryptWithSecret.
        return Arrays.copyOf(signSecret(message), 16);
    }

    private byte[] encryptWithPublic(byte[] data) throws Exception {
        checkReady();
        synchronized (lock) {
            Encrypter publicEncrypter = getKeyStore().getPassphraseKey().getPublicEncrypter();
            if (publicEncrypter == null) {
                throw new Exception("Public encrypter is null");
            }
            return publicEncrypter.encrypt(data);
        }
    }

    public byte[] encryptWithSecret(byte[] data) throws Exception {
        checkReady();
        synchronized (lock) {
            // Output is the 16-byte signature followed by the data encrypted under the passphrase
            // secret key with that signature as IV. SecretKeyDecrypt splits those 16 bytes back
            // off.
            byte[] signature = signSecretTruncated(data);
            byte[] secret = getKeyStore().getPassphraseKey().getSecretKey(passphrase);
            return Util.cat(signature, CryptoUtil.encrypt(data, signature, secret));
        }
    }

    public byte[] encryptWithKeyVersion(byte[] data, int encryptionKeyVersion, byte[] initializationVector) throws Exception {
        checkReady();
        synchronized (lock) {
            // Uses the default key's legacy key with the caller's IV and version number.
            return CryptoUtil.encryptVersioned(data, initializationVector, encryptionKeyVersion, getKeyStore().getDefaultKey().getLegacyKey());
        }
    }

    public byte[] encryptWithPrivate(byte[] data) throws Exception {
        // Null input gives null before waiting on the gate.
        if (data == null) {
            return null;
        }
        checkReady();
        synchronized (lock) {
            return getKeyStore().getDefaultKey().getCrypter().encrypt(data);
        }
    }

    public EncryptedOutputStream createEncryptedStream(OutputStream destination) throws Exception {
        checkReady();
        synchronized (lock) {
            // Each stream gets its own key and IV, stored only in encrypted form in the header.
            byte[] key = CryptoUtil.newKey();
            byte[] initializationVector = CryptoUtil.newIv();
            Cipher cipher = createCipher(key, initializationVector);
            // Key and IV are each encrypted with the passphrase key's public encrypter so
            // SecretDecryptStream can recover them with the passphrase crypter.
            byte[] header = TopSecretDataBlockHeaderHelper.create(encryptWithPublic(key), encryptWithPublic(initializationVector)).toByteArray();
            // The stream layout is a fixed-width header length, then the header, then signed
            // ciphertext; decryptStream reads these parts in the same order.
            ProtocolBuffersHelper.writeFixedIntToStream(header.length, destination);
            destination.write(header);
            return CipherStreams.wrapSigned(destination, cipher, getKeyStore().getPassphraseKey().getStreamSigner(passphrase));
        }
    }

    public EncryptedOutputStream createEncryptedStreamWithKey(OutputStream destination, byte[] initializationVector) throws Exception {
        checkReady();
        synchronized (lock) {
            // Encrypts with the default key's legacy key and the caller's IV, tagging the stream
            // with the default key's id; decryptStreamWithKey reverses it.
            return CipherStreams.wrap(destination, createCipher(getKeyStore().getDefaultKey().getLegacyKey(), initializationVector), getKeyStore().getDefaultKey().getId());
        }
    }

    private Cipher createCipher(byte[] key, byte[] initializationVector) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        return CryptoUtil.cipherFor(Cipher.ENCRYPT_MODE, initializationVector, key);
    }

    public byte[] decryptSecret(byte[] data) throws Exception {
        if (data == null) {
            return null;
        }
        checkReady();
        synchronized (lock) {
            return runWithFallback("Secret Key Decrypt", true, new SecretKeyDecrypt(this, data));
        }
    }

    public byte[] decrypt(byte[] data) throws Exception {
        if (data == null) {
            return null;
        }
        checkReady();
        synchronized (lock) {
            return runWithFallback("Decrypt", false, new DecryptOperation(this, data));
        }
    }

    public CipherInputStream decryptStream(final InputStream source) throws Exception {
        checkReady();
        synchronized (lock) {
            int headerSize = ProtocolBuffersHelper.readFixedIntFromStream(source);
            byte[] headerBuffer = new byte[headerSize];
            // A short read means a truncated header, which is rejected before parsing.
            if (ByteStreams.read(source, headerBuffer, 0, headerSize) != headerSize) {
                throw new StreamCorruptedException("Malformed data-block header");
            }
            ClientProtos.TopSecretDataBlockHeader header = ClientProtos.TopSecretDataBlockHeader.parseFrom(headerBuffer);
            // The header is parsed once outside the fallback, so retries with other keys reuse it
            // and the stream position just after it.
            return runWithFallback("Secret Decrypt Stream", true, new SecretDecryptStream(this, header, source));
        }
    }

    public CipherInputStream decryptLegacyStream(final InputStream source, byte[] ivBytes) throws Exception {
        checkReady();
        synchronized (lock) {
            return runWithFallback("Legacy Decrypt Stream", false, new LegacyDecryptStream(this, source, ivBytes));
        }
    }

    public CipherInputStream decryptStreamWithKey(final InputStream source, byte[] ivBytes) throws Exception {
        checkReady();
        synchronized (lock) {
            return runWithFallback("Decrypt Stream", false, new DecryptStream(this, source, ivBytes));
        }
    }

    CipherInputStream createDecryptStream(InputStream source, byte[] ivBytes, byte[] keyBytes, boolean raw) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, NoSuchPaddingException {
        Cipher cipher;
        // raw=true, used only by LegacyDecryptStream, picks secretCipherFor; DecryptStream and
        // SecretDecryptStream pass false.
        if (raw) {
            cipher = CryptoUtil.secretCipherFor(Cipher.DECRYPT_MODE, ivBytes, keyBytes);
        } else {
            cipher = CryptoUtil.cipherFor(Cipher.DECRYPT_MODE, ivBytes, keyBytes);
        }
        return new CipherInputStream(source, cipher);
    }

    public InputStream decryptSecretSignedStream(final InputStream source) throws Exception {
        synchronized (lock) {
            return runWithFallback("Secret Signer Decrypt Stream", true, new SecretSignerStream(this, source));
        }
    }

    public byte[] signSecret(byte[] data) throws Exception {
        return signBytes(data, true);
    }

    private byte[] signWithoutPassphrase(byte[] data) throws Exception {
        return signBytes(data, false);
    }

    @VisibleForTesting
    public byte[] signBytes(byte[] bytes, boolean signWithPassphrase) throws Exception {
        checkReady();
        synchronized (lock) {
            // With signWithPassphrase the passphrase key's passphrase signer is used, otherwise
            // the default key's signer.
            byte[] signature = getSigner(signWithPassphrase).sign(bytes);
            // Drops the 5-byte header in front of the signature
            byte[] trimmedSignature = new byte[signature.length - Keyczar.HEADER_SIZE];
            System.arraycopy(signature, Keyczar.HEADER_SIZE, trimmedSignature, 0, trimmedSignature.length);
            return trimmedSignature;
        }
    }

    private Signer getSigner(boolean signWithPassphrase) throws Exception {
        if (signWithPassphrase) {
            return getKeyStore().getPassphraseKey().getPassphraseSigner(passphrase);
        } else {
            return getKeyStore().getDefaultKey().getSigner();
        }
    }

    public boolean verifyDataBlockId(byte[] data, CommonProtos.DataBlockID dataBlockID) throws Exception {
        checkReady();
        synchronized (lock) {
            return verifyWith(data, dataBlockID.getId().toByteArray(), false);
        }
    }

    public boolean verify(byte[] message, byte[] signature) throws Exception {
        return verifyWith(message, signature, true);
    }

    private boolean verifyWith(byte[] message, byte[] trimmedSignature, boolean useSecretKeys) throws Exception {
        try {
            // When the platform skips verification, every signature is accepted without checking.
            if (Platform.isSkipVerification()) {
                return true;
            }
            String type = "Verify";
            if (useSecretKeys) {
                type = "Secret " + type;
            }
            return runWithFallback(type, useSecretKeys, new VerifyOperation(this, useSecretKeys, trimmedSignature, message));
        } catch (OutOfMemoryError e) {
            AppLog.error("OutOfMemoryError when verifying data-block. Treating as invalid.", e);
            return false;
        }
    }

    private void syncQuietly() {
        try {
            sync();
        } catch (Throwable e) {
            AppLog.error("Unable to sync encryption keys", e);
        }
    }

    public void sync() throws Exception {
        syncWithRetry(0);
    }

    private void syncWithRetry(int retryCount) throws Exception {
        checkReady();
        synchronized (lock) {
            try {
                // Upload comes first; a false result (store still needing sync, or an empty or
                // rejected response) falls through to a full download.
                if (!uploadKeys()) {
                    downloadKeys();
                }
            } catch (Throwable e) {
                // Retries once: a failure at retryCount 0 calls again with 1, and a second failure
                // is rethrown.
                if (retryCount >= 1) {
                    throw e;
                }
                syncWithRetry(retryCount + 1);
            }
        }
    }

    private boolean uploadKeys() throws Exception {
        // A store that still needs sync is never uploaded, so the first sync takes the download
        // path.
        if (keyStore.needsSync()) {
            return false;
        }
        checkReady();
        synchronized (lock) {
            UploadUserEncryptionKeysResponse result = uploaderProvider.get().upload(keyStore.getKeys());
            // Success needs a non-default response whose key list updateKeys accepts.
            if (ProtocolBuffersHelper.isNullOrDefault(result) || !updateKeys(result.getUserEncryptionKeysList(), result.getPrimaryUserEncryptionKeys())) {
                return false;
            }
        }
        return true;
    }

    private void downloadKeys() throws Exception {
        checkReady();
        synchronized (lock) {
            GetAllUserEncryptionKeysResponse result = downloaderProvider.get().downloadAll();
            if (!ProtocolBuffersHelper.isNullOrDefault(result)) {
                updateKeys(result.getUserEncryptionKeysList(), result.getPrimaryUserEncryptionKeys());
            }
        }
    }

    private boolean updateKeys(List<UserEncryptionKeys> keys, UserEncryptionKeys primaryKeys) throws Exception {
        // An empty server list changes nothing and reports false, so uploadKeys falls back to
        // downloading.
        if (CommonUtils.isEmpty(keys)) {
            AppLog.warn("No encryption keys downloaded, might be a faulty server");
            return false;
        }
        // Every local key starts as obsolete and is kept only if its id appears in the server
        // list. Example: local {A, B} and server {B, C} remove A and its file and add C.
        Set<EncryptionKey> obsoleteKeys = keyStore.getKeys();
        Set<EncryptionKey> newKeys = new HashSet<>();
        for (UserEncryptionKeys userEncryptionKeys : keys) {
            String id = EncryptionKey.idOf(userEncryptionKeys);
            EncryptionKey existingKey = keyStore.find(id);
            if (existingKey != null) {
                obsoleteKeys.remove(existingKey);
                continue;
            }
            EncryptionKey newKey = KeyFactory.create(userEncryptionKeys, getKeysDirectory());
            // KeyFactory may return null for an entry; such entries are dropped.
            if (newKey != null) {
                newKeys.add(newKey);
            }
        }
        keyStore.removeAll(obsoleteKeys);
        deleteObsoleteKeys(obsoleteKeys);
        keyStore.putAll(newKeys);
        if (!ProtocolBuffersHelper.isNullOrDefault(primaryKeys)) {
            // The primary keys are added after the reconciliation, when the response carries them.
            addKey(primaryKeys);
        }
        return true;
    }

    private void deleteObsoleteKeys(Set<EncryptionKey> obsoleteKeys) {
        for (EncryptionKey ek : obsoleteKeys) {
            try {
                FileReadabilityChecker.delete(ek.path);
            } catch (Throwable e) {
                // A failed delete is logged and the remaining files are still deleted.
                AppLog.warn("Unable to delete obsolete encryption keys version", ek.path);
            }
        }
    }

    @Subscribe
    public void onKeysUpdated(CommonProtos.UserEncryptionKeysUpdatedEvent event) {
        try {
            sync();
        } catch (Exception e) {
            AppLog.error("Unable to sync encryption keys from update event", e);
        }
    }

    public static void deleteAllKeys() {
        synchronized (lock) {
            // Removes the key files on disk only; no KeyStore instance is touched here.
            FileReadabilityChecker.deleteAll(getKeysDirectory());
        }
    }

    private void saveLocalKey() throws Exception {
        // Builds a local key from the current passphrase key and passphrase, stores it, then syncs
        // with the server.
        storeKey(KeyFactory.createLocal(keyStore.getPassphraseKey(), getKeysDirectory(), passphrase));
        sync();
    }

    public void addKey(UserEncryptionKeys keys) throws Exception {
        keyStore.add(new EncryptionKey(keys, getKeysDirectory()));
    }

    private void storeKey(EncryptionKey key) {
        keyStore.store(key);
    }

    public static Path getKeysDirectory() {
        return Jars.getDataDirectory().resolve("keys");
    }

    private void checkReady() throws IOException {
        cryptoGate.awaitReady();
    }

    // Runs the operation with the active key; on failure retries it with every stored key
    private <C, T> T runWithFallback(String type, boolean usePassphrase, KeyOperation<C, T> operation) throws Exception {
        try {
            // getActiveKey picks the passphrase or default active key; any Exception, not an
            // Error, sends the call to panicFallback.
            return runWithKey(getKeyStore().getActiveKey(usePassphrase), operation);
        } catch (Exception primaryFailure) {
            return panicFallback(primaryFailure, type, usePassphrase, operation);
        }
    }

    private <C, T> T runWithKey(EncryptionKey key, KeyOperation<C, T> operation) throws Exception {
        // getKeyFor pulls the needed key material and apply uses it. A result that fails isValid
        // becomes an exception so the fallback starts.
        T result = operation.apply(operation.getKeyFor(key));
        if (!operation.isValid(result)) {
            throw new Exception("Unable to verify crypto function");
        }
        return result;
    }

    private <C, T> T panicFallback(Exception primaryFailure, String type, boolean usePassphrase, KeyOperation<C, T> operation) throws Exception {
        enterPanicMode(type);
        // Sync errors are swallowed, but a successful sync lets newly downloaded keys become
        // candidates.
        syncQuietly();
        for (EncryptionKey key : getKeyStore().getKeys()) {
            try {
                // With usePassphrase set, only passphrase keys are tried.
                if (!isUsable(usePassphrase, key)) {
                    continue;
                }
                T result = runWithKey(key, operation);
                if (result == null) {
                    continue;
                }
                // The key that worked becomes the active key for this mode, so later calls skip
                // the fallback.
                keyStore.setActiveKey(key, usePassphrase);
                logPanicResult(type, true);
                return result;
            } catch (Throwable backupFailure) {
                AppLog.warn("Error in " + type + " panic mode", backupFailure);
            }
        }
        logPanicResult(type, false);
        // When every key fails, the first attempt's exception is rethrown, not the backup ones.
        throw primaryFailure;
    }

    private boolean isUsable(boolean usePassphrase, EncryptionKey key) {
        if (!usePassphrase) {
            return true;
        }
        return key.isPassphraseKey();
    }

    private void enterPanicMode(String type) {
        PrivacyFriendlyExperiments.trackEvent("Crypto panic mode", new AnalyticsProperties("Type", type));
        AppLog.warn("Entering panic mode. Type: " + type);
    }

    private void logPanicResult(String type, boolean success) {
        PrivacyFriendlyExperiments.trackEvent("Crypto panic mode result", new AnalyticsProperties("Type", type, "Successful", success));
        if (success) {
            AppLog.info("Panic mode succeeded. Type: " + type);
        } else {
            AppLog.warn("Panic mode failed. Type: " + type);
        }
    }

    public boolean isConsistent() throws Exception {
        checkReady();
        synchronized (lock) {
            return checkConsistencyWithRetry(0);
        }
    }

    private boolean checkConsistencyWithRetry(int retryCount) throws Exception {
        // Each pass downloads the server list again; analytics get the counts and a retry number
        // of 0 or 1.
        KeyConsistencyResult result = computeKeyConsistency();
        PrivacyFriendlyExperiments.trackEvent("Crypto check result", new AnalyticsProperties().with("Successful", result.consistent).with("Local only keys", result.localOnlyCount).with("Uploaded only keys", result.uploadedOnlyCount).with("Retry", retryCount));
        if (result.consistent) {
            return true;
        }
        // One mismatch triggers a sync and a second check; a second mismatch returns false.
        if (retryCount < 1) {
            sync();
            return checkConsistencyWithRetry(retryCount + 1);
        } else {
            AppLog.error("Key consistency check failed multiple times");
            return false;
        }
    }

    private KeyConsistencyResult computeKeyConsistency() {
        return KeyConsistencyResult.compare(keyStore.getKeys(), downloaderProvider.get().downloadAll().getUserEncryptionKeysList());
    }

    @VisibleForTesting
    public void migrateOldKeys() {
        try {
            // When legacy files exist they are read as one key, stored and synced. The files are
            // deleted only after sync succeeds, because a sync exception skips the delete and the
            // next call tries again.
            if (hasOldKeys()) {
                UserEncryptionKeys keys = LegacyKeyReader.readLegacy(getKeysDirectory());
                storeKey(new EncryptionKey(keys, getKeysDirectory()));
                sync();
                deleteOldKeyFiles();
            }
        } catch (Exception e) {
            AppLog.warn("Unable to migrate old keys", e);
        }
    }

    @VisibleForTesting
    public boolean hasOldKeys() {
        return KeyFiles.hasLegacyFiles(getKeysDirectory());
    }

    private void deleteOldKeyFiles() {
        // Deletes each of the seven legacy key files.
        Path directory = getKeysDirectory();
        FileReadabilityChecker.delete(KeyFiles.secretKeyFile(directory));
        FileReadabilityChecker.delete(KeyFiles.privateKeyFile(directory));
        FileReadabilityChecker.delete(KeyFiles.publicKeyFile(directory));
        FileReadabilityChecker.delete(KeyFiles.signerKeyFile(directory));
        FileReadabilityChecker.delete(KeyFiles.verifierKeyFile(directory));
        FileReadabilityChecker.delete(KeyFiles.legacyKeyFile(directory));
        FileReadabilityChecker.delete(KeyFiles.metaKeyFile(directory));
    }
}
