/*
 * Empty marker type; callers branch on its subtypes with instanceof.
 */
package com.galrovex.gmscreen;

public interface Symbol {
}
