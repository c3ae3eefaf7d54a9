/*
 * Checks how the view controls act on a 1000 by 800 map: zooming the GM display, centring the
 * player view with the right button, quarter-turn rotation, map placement under Down rotation, and
 * middle-click markers.
 */
package com.galrovex.gmscreen;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.Test;

public class ViewTest extends ProgramFixture {

	@Before
	public void openMap() throws Exception {
		open(map(folder.getRoot(), "big.png", 1000, 800));
	}

	@Test
	public void zoomScalesTheGmMapAndRevealsLandUnderThePointer() {
		// Zoom In scales by 1.25, so 1000x800 becomes 1250x1000, and the drag from (125,125) to
		// (250,250) maps back to (100,100)-(200,200), a 100 by 100 selection.
		click("View", "Zoom In");
		assertEquals(new Dimension(1250, 1000), gm.getBounds().getSize());
		drag(gm, MouseEvent.BUTTON1, new Point(125, 125), new Point(250, 250));
		assertEquals(new Rectangle(100, 100, 100, 100), gm.getSelectedShapes().get(0).getBounds());

		click("View", "Zoom Normal");
		assertEquals(new Dimension(1000, 800), gm.getBounds().getSize());
		// Zoom Out scales by 0.8, giving a preferred size of 800x640.
		click("View", "Zoom Out");
		assertEquals(new Dimension(800, 640), gm.getPreferredSize());
	}

	@Test
	public void rightButtonCentresThePlayersViewOnThePointer() {
		// The player view is centred where the drag ends, (800, 600), within one pixel.
		drag(gm, MouseEvent.BUTTON3, new Point(100, 100), new Point(800, 600));
		Rectangle2D view = player.getViewRectangle();
		assertEquals(800, view.getCenterX(), 1);
		assertEquals(600, view.getCenterY(), 1);
	}

	@Test
	public void rotateTurnsThePlayersViewInQuarterTurns() {
		Rectangle2D normal = player.getViewRectangle();
		click("Rotate", "Right");
		// A quarter turn swaps the view's width and height.
		assertEquals(normal.getHeight(), player.getViewRectangle().getWidth(), 0);
		assertEquals(normal.getWidth(), player.getViewRectangle().getHeight(), 0);
		click("Rotate", "Normal");
		assertEquals(normal, player.getViewRectangle());
	}

	@Test
	public void downShowsAMapSmallerThanThePlayersViewInTheWindowsBottomRightCorner() {
		Rectangle window = player.getBounds();
		// Setting the player resolution to the window's own size lets the expected corners be
		// checked in window pixels.
		onEdt(() -> {
			gm.setProperty("playerDisplayResolutionX", String.valueOf(window.width));
			gm.setProperty("playerDisplayResolutionY", String.valueOf(window.height));
		});
		click("View", "Use Fog of War");
		click("Rotate", "Down");
		BufferedImage shown = render(player);
		// With fog on, the map shows white near the bottom-right corner while the top-left stays
		// black.
		assertEquals(0xffffff, shown.getRGB(window.width - 5, window.height - 5) & 0xffffff);
		assertEquals(0, shown.getRGB(5, 5) & 0xffffff);
	}

	@Test
	public void middleClickPutsTheMarkerThereOnBothDisplays() {
		click(gm, MouseEvent.BUTTON2, new Point(100, 80));
		// The marker location is stored as an "x,y" string in GM map coordinates.
		assertEquals("100,80", gm.getProperty(AbstractGameDisplay.PROPERTY_MARKER_LOCATION));
		click("View", "Use Fog of War");
		// Fog of War is turned on before rendering, and the marker pixel must then be pure red on
		// the GM display and at the corresponding point on the player display.
		assertEquals(0xff0000, render(gm).getRGB(100, 80) & 0xffffff);
		Point onPlayer = onPlayer(new Point(100, 80));
		assertEquals(0xff0000, render(player).getRGB(onPlayer.x, onPlayer.y) & 0xffffff);
	}
}
