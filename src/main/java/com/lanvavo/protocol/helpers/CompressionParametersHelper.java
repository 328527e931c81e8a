/*
 * Builds a CompressionParameters message from a pre-processing and a compression algorithm
 * signature in one call.
 */
package com.lanvavo.protocol.helpers;

import com.lanvavo.protocol.CommonProtos;
import com.lanvavo.protocol.ServerAndClientProtos;

public class CompressionParametersHelper {

  public static ServerAndClientProtos.CompressionParameters create(ServerAndClientProtos.PreProcessAlgorithmSignature preProcess,
      CommonProtos.CompressionAlgorithmSignature compression) {
    // Sets both signatures in one builder chain and builds at once.
    return ServerAndClientProtos.CompressionParameters.newBuilder().setPreProcessAlgorithmSignature(preProcess).setCompressionAlgorithmSignature(compression).build();
  }
}
