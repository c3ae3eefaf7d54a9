package com.galrovex.gmscreen;

import java.io.File;
import java.util.Comparator;

/**
 * Orders by file name alone, case-sensitively. Files in different folders with the same name
 * compare equal.
 */
public class FileNameComparator implements Comparator {
  public int compare(final Object a, final Object b) {
    File aa = (File) a;
    File bb = (File) b;
    return aa.getName().compareTo(bb.getName());
  }
}
