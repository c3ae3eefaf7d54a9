/*
 * Contract for placed map items: a point hit test and a flush of held image resources.
 */
package com.galrovex.gmscreen;

public interface PlayerMapSymbol {

	void flush();

	boolean contains(int x, int y);

}
