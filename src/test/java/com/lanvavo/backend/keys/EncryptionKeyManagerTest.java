/*
 * Exercises EncryptionKeyManager against an in-memory backup server: passphrase checks, the paired
 * encrypt and decrypt calls, stream decryption, signatures and tampering, key sync to a second
 * device, and migration of old key files. One manager is built once for the class and shared by
 * the tests. Jars.setDataDirectory is global state, so tests that switch to their own folder rely
 * on the @Before hook to point it back at the shared folder. newManager gives the same server to
 * both suppliers and opens a CryptoGate before passing it in.
 */
package com.lanvavo.backend.keys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanvavo.backend.settings.CryptoSettings;
import com.lanvavo.platform.Jars;
import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.ServerAndClientProtos.UserEncryptionKeys;
import com.lanvavo.stubs.InMemoryBackupServer;
import com.lanvavo.topsecret.EncryptionPathChecker;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.stream.Stream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.keyczar.Crypter;

public class EncryptionKeyManagerTest {
  private static final String PASSPHRASE = "correct horse battery";
  /**
   * Three inputs cover the sizes that matter: empty, one byte, and 1000 bytes.
   */
  private static final byte[][] INPUTS = {new byte[0], "a".getBytes(StandardCharsets.UTF_8), randomBytes(1000)};

  @ClassRule
  public static TemporaryFolder tmp = new TemporaryFolder();

  private static InMemoryBackupServer server;
  private static Path dataDir;
  private static EncryptionKeyManager manager;

  /** One manager with a verified passphrase, shared because making its RSA key takes seconds. */
  @BeforeClass
  public static void createManager() throws Exception {
    server = new InMemoryBackupServer();
    dataDir = tmp.newFolder().toPath();
    Jars.setDataDirectory(dataDir);
    manager = newManager(server, new CryptoSettings());
    assertTrue(manager.verifyPassphrase(PASSPHRASE));
  }

  @Before
  public void useSharedDataDirectory() {
    // Puts the global data directory back, because verifyPassphrase,
    // secondDeviceSyncsKeysAndFallsBack and migrateOldKeys each move it to a folder of their own.
    Jars.setDataDirectory(dataDir);
  }

  @Test
  public void verifyPassphrase() throws Exception {
    InMemoryBackupServer otherServer = new InMemoryBackupServer();
    Path otherDir = tmp.newFolder().toPath();
    Jars.setDataDirectory(otherDir);
    CryptoSettings settings = new CryptoSettings();
    EncryptionKeyManager fresh = newManager(otherServer, settings);
    // While the setting is disabled, even the correct passphrase is refused.
    settings.setDisabled(true);
    assertFalse(fresh.verifyPassphrase(PASSPHRASE));
    settings.setDisabled(false);
    // With the setting enabled again, the empty string and "short" are still refused.
    assertFalse(fresh.verifyPassphrase(""));
    assertFalse(fresh.verifyPassphrase("short"));

    // The first passphrase makes a key with passphrase material, stored locally and uploaded
    assertTrue(fresh.verifyPassphrase(PASSPHRASE));
    List<UserEncryptionKeys> uploaded = otherServer.downloadAll().getUserEncryptionKeysList();
    assertTrue(uploaded.stream().anyMatch(keys -> keys.hasLockedKeys()));
    try (Stream<Path> files = Files.list(otherDir.resolve("keys"))) {
      // The local keys folder must hold as many files as there are key sets on the server.
      assertEquals(uploaded.size(), files.count());
    }
    assertTrue(fresh.verifyPassphrase(PASSPHRASE));
    assertFalse(fresh.verifyPassphrase("wrong passphrase"));

    // After a restart the stored key is read back and checks the passphrase; no new key is made
    EncryptionKeyManager restarted = newManager(otherServer, settings);
    assertFalse(restarted.verifyPassphrase("wrong passphrase"));
    assertTrue(restarted.verifyPassphrase(PASSPHRASE));
    // The server holds the same number of key sets as before the restart, so the restarted manager
    // made no new key.
    assertEquals(uploaded.size(), otherServer.downloadAll().getUserEncryptionKeysCount());
  }

  @Test
  public void roundTrips() throws Exception {
    for (byte[] data : INPUTS) {
      assertArrayEquals(data, manager.decrypt(manager.encryptWithPrivate(data)));
      byte[] secret = manager.encryptWithSecret(data);
      // Secret encryption must be deterministic: two runs on the same input give equal bytes.
      assertArrayEquals(secret, manager.encryptWithSecret(data));
      assertArrayEquals(data, manager.decryptSecret(secret));

      byte[] signed = encryptedStream(data);
      assertArrayEquals(data, readAll(manager.decryptSecretSignedStream(manager.decryptStream(new ByteArrayInputStream(signed)))));
      // The one-byte source forces the decrypting streams to handle short reads.
      assertArrayEquals(data, readAll(manager.decryptSecretSignedStream(manager.decryptStream(oneByteARead(signed)))));

      byte[] iv = CryptoUtil.newIv();
      ByteArrayOutputStream withKey = new ByteArrayOutputStream();
      try (OutputStream out = manager.createEncryptedStreamWithKey(withKey, iv)) {
        out.write(data);
      }
      assertArrayEquals(data, readAll(manager.decryptStreamWithKey(new ByteArrayInputStream(withKey.toByteArray()), iv)));
      // A blob made with LEGACY_VERSION is read by decryptLegacyStream, while one made with the
      // next version up is read by decryptStreamWithKey, using the same IV in both cases.
      byte[] legacy = manager.encryptWithKeyVersion(data, CryptoUtil.LEGACY_VERSION, iv);
      assertArrayEquals(data, readAll(manager.decryptLegacyStream(new ByteArrayInputStream(legacy), iv)));
      byte[] current = manager.encryptWithKeyVersion(data, CryptoUtil.LEGACY_VERSION + 1, iv);
      assertArrayEquals(data, readAll(manager.decryptStreamWithKey(new ByteArrayInputStream(current), iv)));

      assertTrue(manager.verify(data, manager.signBytes(data, true)));
      assertTrue(manager.verifyDataBlockId(data, manager.decodeDataBlockId(data)));
    }
  }

  @Test
  public void aStreamClosedTwiceStillDecrypts() throws Exception {
    ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
    try (OutputStream out = manager.createEncryptedStream(encrypted)) {
      out.write(INPUTS[2]);
      // Closing inside the try means close runs a second time when the block ends, and the output
      // must still decrypt in full.
      out.close();
    }
    assertArrayEquals(INPUTS[2], readAll(manager.decryptSecretSignedStream(manager.decryptStream(new ByteArrayInputStream(encrypted.toByteArray())))));
  }

  @Test
  public void tamperingIsRefused() throws Exception {
    byte[] message = "message".getBytes(StandardCharsets.UTF_8);
    byte[] signature = manager.signBytes(message, true);
    assertEquals(20, signature.length);
    try {
      // Changing one letter must make verify throw. fail throws AssertionError, which is an Error
      // rather than an Exception, so this catch cannot swallow it.
      manager.verify("massage".getBytes(StandardCharsets.UTF_8), signature);
      fail("A tampered message was verified");
    } catch (Exception expected) {
      // refused
    }
    byte[] stream = encryptedStream(INPUTS[2]);
    // Flips the lowest bit of the byte 100 places from the end. Reading the stream through must
    // then throw IOException.
    stream[stream.length - 100] ^= 1;
    try {
      readAll(manager.decryptSecretSignedStream(manager.decryptStream(new ByteArrayInputStream(stream))));
      fail("A tampered stream was read");
    } catch (IOException expected) {
      // refused
    }
  }

  @Test
  public void onlyEncryptedTopSecretPathsPassTheUploadCheck() throws Exception {
    // Builds a path part from the secret encryption of "photos", encoded as URL-safe Base64
    // without padding.
    String name = Base64.getUrlEncoder().withoutPadding().encodeToString(manager.encryptWithSecret("photos".getBytes(StandardCharsets.UTF_8)));
    String plain = EncryptionPathChecker.toTopSecretPath(CommonProtos.FilePath.newBuilder().setPath("/home/photos").build()).getPath();
    assertEquals("/lanvavo-tse/home/photos", plain);
    assertTrue(EncryptionPathChecker.isTopSecretPath(plain));
    assertTrue(EncryptionPathChecker.isTopSecretPath("/lanvavo-tse/" + name + "/photos"));
    // A path that repeats the encrypted name in the last part fails, and so does a path without
    // the /lanvavo-tse/ prefix.
    assertFalse(EncryptionPathChecker.isTopSecretPath("/lanvavo-tse/" + name + "/" + name));
    assertFalse(EncryptionPathChecker.isTopSecretPath("/home/photos"));
  }

  @Test
  public void secondDeviceSyncsKeysAndFallsBack() throws Exception {
    byte[] data = INPUTS[2];
    byte[] encrypted = manager.encryptWithPrivate(data);
    byte[] secret = manager.encryptWithSecret(data);
    byte[] stream = encryptedStream(data);

    // A fresh data directory on the same server acts as a second device. Verifying the passphrase
    // there must give it keys that read everything the first manager made.
    Jars.setDataDirectory(tmp.newFolder().toPath());
    EncryptionKeyManager device = newManager(server, new CryptoSettings());
    assertTrue(device.verifyPassphrase(PASSPHRASE));
    assertArrayEquals(data, device.decrypt(encrypted));
    assertArrayEquals(data, device.decryptSecret(secret));
    assertArrayEquals(data, readAll(device.decryptSecretSignedStream(device.decryptStream(new ByteArrayInputStream(stream)))));
    assertTrue(device.isConsistent());

    // An active key that cannot decrypt makes the manager find the stored key that can
    KeyStore keyStore = device.getKeyStore();
    EncryptionKey defaultKey = keyStore.getDefaultKey();
    // findFirst().get() needs at least two stored keys, one of them the default.
    EncryptionKey other = keyStore.getKeys().stream().filter(key -> !key.equals(defaultKey)).findFirst().get();
    // With a non-default key made active, decrypt must find the default key and leave it active
    // again.
    keyStore.setActiveKey(other, false);
    assertArrayEquals(data, device.decrypt(device.encryptWithPrivate(data)));
    assertEquals(defaultKey, keyStore.getActiveKey(false));
  }

  @Test
  public void migrateOldKeys() throws Exception {
    Path dir = tmp.newFolder().toPath();
    Jars.setDataDirectory(dir);
    InMemoryBackupServer otherServer = new InMemoryBackupServer();
    EncryptionKeyManager migrating = newManager(otherServer, new CryptoSettings());
    Path keysDir = EncryptionKeyManager.getKeysDirectory();
    // Writes the five old-style key files from a locally made key set. The meta file holds a
    // single byte.
    UserEncryptionKeys old = KeyFactory.createLocal(null, keysDir, null).toKeys();
    Files.write(KeyFiles.privateKeyFile(keysDir), old.getCrypter().getBytes(StandardCharsets.UTF_8));
    Files.write(KeyFiles.signerKeyFile(keysDir), old.getSigner().getBytes(StandardCharsets.UTF_8));
    Files.write(KeyFiles.verifierKeyFile(keysDir), old.getSigner().getBytes(StandardCharsets.UTF_8));
    Files.write(KeyFiles.legacyKeyFile(keysDir), old.getLegacyKey().toByteArray());
    Files.write(KeyFiles.metaKeyFile(keysDir), new byte[]{1});
    // Encrypts with the old crypter directly, so only a manager holding the migrated key can read
    // the result.
    byte[] encrypted = new Crypter(KeyFactory.reader(old.getCrypter())).encrypt(INPUTS[2]);

    assertTrue(migrating.hasOldKeys());
    migrating.migrateOldKeys();
    assertFalse(migrating.hasOldKeys());
    assertEquals(old, otherServer.downloadAll().getPrimaryUserEncryptionKeys());
    // A restarted manager reads the migrated key back from its file
    assertArrayEquals(INPUTS[2], newManager(otherServer, new CryptoSettings()).decrypt(encrypted));
    try (Stream<Path> files = Files.list(keysDir)) {
      // After migration, the keys folder holds exactly one file.
      assertEquals(1, files.count());
    }
  }

  private static EncryptionKeyManager newManager(InMemoryBackupServer server, CryptoSettings settings) {
    CryptoGate gate = new CryptoGate();
    gate.open();
    return new EncryptionKeyManager(() -> server, () -> server, () -> settings, gate);
  }

  private static byte[] encryptedStream(byte[] data) throws Exception {
    ByteArrayOutputStream encrypted = new ByteArrayOutputStream();
    try (OutputStream out = manager.createEncryptedStream(encrypted)) {
      out.write(data);
    }
    return encrypted.toByteArray();
  }

  /** A source that, like a socket, may give fewer bytes than asked for: one a read. */
  private static InputStream oneByteARead(byte[] data) {
    return new FilterInputStream(new ByteArrayInputStream(data)) {
      @Override
      public int read(byte[] b, int off, int len) throws IOException {
        // Caps every bulk read at one byte.
        return super.read(b, off, Math.min(len, 1));
      }
    };
  }

  private static byte[] readAll(InputStream in) throws IOException {
    try (InputStream stream = in) {
      return stream.readAllBytes();
    }
  }

  private static byte[] randomBytes(int size) {
    byte[] bytes = new byte[size];
    // Seeding Random with the size makes the bytes the same on every run.
    new Random(size).nextBytes(bytes);
    return bytes;
  }
}
