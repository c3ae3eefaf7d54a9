package com.galrovex.gmscreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import org.junit.Test;

public class SaveMapTest extends ProgramFixture {

	@Test
	public void revealsMarkerFogAndScaleComeBackWithTheMapAfterARestart() throws Exception {
		File cave = map("cave.png");
		open(cave);
		drag(gm, MouseEvent.BUTTON1, new Point(10, 10), new Point(60, 50));
		key(KeyEvent.VK_2, true);
		drag(gm, MouseEvent.BUTTON1, new Point(200, 100), new Point(230, 100));
		key(KeyEvent.VK_3, true);
		for (Point corner : new Point[] {new Point(100, 150), new Point(160, 150), new Point(100, 190)}) {
			click(gm, MouseEvent.BUTTON1, corner);
		}
		key(KeyEvent.VK_ENTER, false);
		click(gm, MouseEvent.BUTTON2, new Point(150, 60));
		onEdt(() -> gm.setProperty("unitsPerMapInch", "10"));
		click("View", "Use Fog of War");
		click("File", "Save");

		open(map("other.png"));
		assertTrue(gm.getSelectedShapes().isEmpty());
		assertEquals("", gm.getProperty(AbstractGameDisplay.PROPERTY_MARKER_LOCATION));
		assertTrue(screen.useFogOfWar.isSelected());

		stop();
		start();
		onEdt(() -> recent().getItem(1).doClick());
		flush();
		assertEquals(3, gm.getSelectedShapes().size());
		assertEquals("150,60", gm.getProperty(AbstractGameDisplay.PROPERTY_MARKER_LOCATION));
		assertEquals("10", gm.getProperty("unitsPerMapInch"));
		assertFalse(screen.useFogOfWar.isSelected());
		click("View", "Use Fog of War");
		for (Point revealed : new Point[] {new Point(30, 30), new Point(200, 125), new Point(110, 160)}) {
			assertArrayEquals(new int[] {255, 255}, shown(revealed));
		}
		assertArrayEquals(new int[] {127, 0}, shown(new Point(225, 125)));
	}
}
