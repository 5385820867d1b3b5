package com.xiaomi.ai.edge.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

/**
 * This class is used for loading resource line by line.
 */
public class EdgeLineResourceLoader {

  /**
   * Same as the three-argument form with the stream treated as uncompressed.
   */
  public static void loadItemResource(InputStream inputStream, ResourceLoadListener listener)
      throws IOException {
    loadItemResource(inputStream, false, listener);
  }

  /**
   * load item resource.
   *
   * @param inputStream resource input stream
   * @param compress whether the stream is gzip compressed
   * @param listener resource listener
   * @throws IOException if reading the stream fails
   */
  public static void loadItemResource(InputStream inputStream, boolean compress,
      ResourceLoadListener listener) throws IOException {
    // A null stream or listener means nothing is read and the stream is not closed.
    if (inputStream == null || listener == null) {
      return;
    }

    InputStream finalStream = inputStream;
    // A stream that is already gzip is not wrapped a second time.
    if (compress && !(inputStream instanceof GZIPInputStream)) {
      finalStream = new GZIPInputStream(inputStream);
    }

    // Closing the reader also closes the caller's stream. Text is decoded with the platform
    // default charset.
    try (BufferedReader reader = new BufferedReader(new InputStreamReader(finalStream))) {
      String item;
      while ((item = reader.readLine()) != null) {
        // Only a "###" prefix marks a comment here; lines starting with one or two '#' reach the
        // listener.
        if (EdgeStringUtils.isEmpty(item) || item.startsWith("###")) {
          // Ignore empty and comment lines of the resource file.
          continue;
        }
        listener.handleResourceItem(item);
      }
    }
  }

  /**
   * Called once for each kept line, in file order.
   */
  public interface ResourceLoadListener {

    void handleResourceItem(String item);

  }

}
