/*
 * Keeps one static storage path, null until setPath is called, shared by every caller.
 */
package com.lormevio.storage;

/**
 * 存储路径.
 */
public class StoragePath {
  private static String path;

  public static String getPath() {
    return path;
  }

  public static void setPath(String path) {
    StoragePath.path = path;
  }
}
