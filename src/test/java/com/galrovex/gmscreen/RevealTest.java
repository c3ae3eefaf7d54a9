package com.galrovex.gmscreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.junit.Before;
import org.junit.Test;

public class RevealTest extends ProgramFixture {
	private static final int[] FOGGED = {127, 0};
	private static final int[] REVEALED = {255, 255};

	@Before
	public void openMap() throws Exception {
		open(map("cave.png"));
	}

	private void polygon(Point... corners) {
		key(KeyEvent.VK_3, true);
		for (Point corner : corners) {
			click(gm, MouseEvent.BUTTON1, corner);
		}
	}

	@Test
	public void eachToolRevealsItsShapeOnBothDisplays() {
		mouse(gm, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, new Point(10, 10));
		mouse(gm, MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1, new Point(60, 50));
		assertEquals(new Rectangle(10, 10, 50, 40), gm.getSelectionOverlay().getBounds());
		mouse(gm, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, new Point(60, 50));
		assertNull(gm.getSelectionOverlay());
		assertArrayEquals(REVEALED, shown(new Point(30, 30)));
		assertArrayEquals(FOGGED, shown(new Point(70, 30)));

		key(KeyEvent.VK_2, true);
		drag(gm, MouseEvent.BUTTON1, new Point(200, 100), new Point(230, 100));
		assertArrayEquals(REVEALED, shown(new Point(200, 125)));
		assertArrayEquals(FOGGED, shown(new Point(225, 125)));

		polygon(new Point(100, 150), new Point(160, 150), new Point(100, 190));
		assertArrayEquals(FOGGED, shown(new Point(110, 160)));
		key(KeyEvent.VK_ENTER, false);
		assertArrayEquals(REVEALED, shown(new Point(110, 160)));
	}

	@Test
	public void shortPolygonsEscapeAndUndoRevealNothing() {
		polygon(new Point(10, 10), new Point(100, 10));
		key(KeyEvent.VK_ENTER, false);
		polygon(new Point(10, 10), new Point(100, 10), new Point(10, 100));
		key(KeyEvent.VK_ESCAPE, false);
		key(KeyEvent.VK_ENTER, false);
		key(KeyEvent.VK_1, true);
		mouse(gm, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON1, new Point(10, 10));
		mouse(gm, MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1, new Point(50, 50));
		key(KeyEvent.VK_ESCAPE, false);
		mouse(gm, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, new Point(50, 50));
		assertTrue(gm.getSelectedShapes().isEmpty());
		assertNull(gm.getSelectionOverlay());

		drag(gm, MouseEvent.BUTTON1, new Point(10, 10), new Point(50, 50));
		drag(gm, MouseEvent.BUTTON1, new Point(100, 100), new Point(150, 150));
		key(KeyEvent.VK_Z, true);
		assertArrayEquals(REVEALED, shown(new Point(30, 30)));
		assertArrayEquals(FOGGED, shown(new Point(120, 120)));
	}

	@Test
	public void fogOfWarTurnsOffAndOnAndResetCoversTheMapAgain() {
		drag(gm, MouseEvent.BUTTON1, new Point(10, 10), new Point(50, 50));
		click("View", "Use Fog of War");
		assertArrayEquals(REVEALED, shown(new Point(150, 150)));
		click("View", "Use Fog of War");
		assertArrayEquals(FOGGED, shown(new Point(150, 150)));
		assertArrayEquals(REVEALED, shown(new Point(30, 30)));

		click("View", "Reset Fog of War");
		assertArrayEquals(FOGGED, shown(new Point(30, 30)));
	}
}
