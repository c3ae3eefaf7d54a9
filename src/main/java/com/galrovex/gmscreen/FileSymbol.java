/*
 * Holds a parent path and file name and builds a fresh File from them on each getFile call.
 */
package com.galrovex.gmscreen;

import java.io.File;

public class FileSymbol implements Symbol {
  private final String parent;
  private final String fileName;

  public FileSymbol(final String parent, final String fileName) {
    this.parent = parent;
    this.fileName = fileName;
  }

  public File getFile() {
    return new File(parent, fileName);
  }
}
