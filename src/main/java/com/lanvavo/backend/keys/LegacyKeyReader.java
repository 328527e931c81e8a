package com.lanvavo.backend.keys;

import com.google.protobuf.ByteString;
import com.lanvavo.protocol.ServerAndClientProtos.UserEncryptionKeys;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Reads the keys kept in the keys directory: one file per key version, and the files of the older
 * single-key format ({@link KeyFiles}).
 */
public final class LegacyKeyReader {

  private LegacyKeyReader() {
  }

  /** The stored key versions, oldest file first. */
  public static List<EncryptionKey> readAll(Path dir) throws IOException {
    List<Path> files = new ArrayList<>();
    // Only *.keys files; the older single-key files do not match.
    try (DirectoryStream<Path> stream = Files.newDirectoryStream(dir, "*" + EncryptionKey.FILE_SUFFIX)) {
      stream.forEach(files::add);
    }
    // lastModified gives 0 for a file it cannot read, which sorts it first; equal times keep the
    // directory order.
    files.sort(Comparator.comparing(LegacyKeyReader::modifiedTime));
    List<EncryptionKey> keys = new ArrayList<>();
    for (Path file : files) {
      // A file that does not parse throws InvalidProtocolBufferException, an IOException, and ends
      // the whole read.
      keys.add(new EncryptionKey(UserEncryptionKeys.parseFrom(Files.readAllBytes(file)), dir));
    }
    return keys;
  }

  private static long modifiedTime(Path file) {
    return file.toFile().lastModified();
  }

  /** The key of the older single-key files; the passphrase material is there only if both its files are. */
  public static UserEncryptionKeys readLegacy(Path dir) throws IOException {
    // A missing private, signer or legacy file throws NoSuchFileException.
    UserEncryptionKeys.Builder keys = UserEncryptionKeys.newBuilder()
        .setCrypter(readText(KeyFiles.privateKeyFile(dir)))
        .setSigner(readText(KeyFiles.signerKeyFile(dir)))
        .setLegacyKey(ByteString.copyFrom(Files.readAllBytes(KeyFiles.legacyKeyFile(dir))));
    if (Files.exists(KeyFiles.publicKeyFile(dir)) && Files.exists(KeyFiles.secretKeyFile(dir))) {
      keys.setPublicKey(readText(KeyFiles.publicKeyFile(dir)))
          .setLockedKeys(ByteString.copyFrom(Files.readAllBytes(KeyFiles.secretKeyFile(dir))));
    }
    return keys.build();
  }

  private static String readText(Path file) throws IOException {
    return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
  }
}
