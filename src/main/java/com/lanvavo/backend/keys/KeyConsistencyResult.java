/*
 * Compares local keys with the server's key list, counting keys that are only local and keys that
 * are only on the server.
 */
package com.lanvavo.backend.keys;

import com.lanvavo.protocol.ServerAndClientProtos;

import java.util.Collection;

public class KeyConsistencyResult {

    public final boolean consistent;
    public final int localOnlyCount;
    public final int uploadedOnlyCount;

    private KeyConsistencyResult(boolean consistent, int localOnlyCount, int uploadedOnlyCount) {
        this.consistent = consistent;
        this.localOnlyCount = localOnlyCount;
        this.uploadedOnlyCount = uploadedOnlyCount;
    }

    public static KeyConsistencyResult compare(Collection<EncryptionKey> keys, Collection<ServerAndClientProtos.UserEncryptionKeys> uploadedKeys) {
        boolean isConsistent = true;
        int localOnlyCount = 0;
        // Starts with every server key counted as server-only and subtracts one for each local key
        // found. Only local-only keys make the result inconsistent. Example: 3 local, 4 server, 2
        // matches give localOnly 1, uploadedOnly 2, consistent false.
        int uploadedOnlyCount = uploadedKeys.size();
        for (EncryptionKey key : keys) {
            if (uploadedKeys.contains(key.toKeys())) {
                --uploadedOnlyCount;
            } else {
                ++localOnlyCount;
                isConsistent = false;
            }
        }
        return new KeyConsistencyResult(isConsistent, localOnlyCount, uploadedOnlyCount);
    }
}
