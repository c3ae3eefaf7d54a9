/*
 * Orders files by bare name only, case-sensitively via String.compareTo, ignoring parent
 * directories.
 */
package com.galrovex.gmscreen;

import java.io.File;
import java.util.Comparator;

public class FileNameComparator implements Comparator<File> {
  public int compare(final File a, final File b) {
    return a.getName().compareTo(b.getName());
  }
}
