/*
 * Checks that symbols placed on the player display also appear in the GM display's symbol list and
 * are removed from both by a right click. The other tests cover where a drag starts after a
 * partial repaint, how large an image symbol is, and whether a GIF keeps its animation. Each test
 * starts from the cave.png map opened in openMap.
 */
package com.galrovex.gmscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import org.junit.Before;
import org.junit.Test;

public class SymbolTest extends ProgramFixture {

	@Before
	public void openMap() throws Exception {
		open(map("cave.png"));
	}

	@Test
	public void anEffectDraggedOnThePlayerDisplayShowsOnBothAndARightClickRemovesIt() {
		click("Symbol", "Measure Tool");
		render(player);
		// The end point lies 144 pixels to the right of the start on the same row, and the
		// effect's distance label for that drag must read 10'.
		Point end = new Point(50 + 144, 50);
		drag(player, MouseEvent.BUTTON1, onPlayer(new Point(50, 50)), onPlayer(end));
		Effect effect = (Effect) player.getSymbols().get(0);
		assertSame(effect, gm.getSymbols().get(0));
		assertEquals("10'", effect.calculateDistanceLabel());

		// The right click lands on the drag's end point, which is enough to hit the effect.
		click(player, MouseEvent.BUTTON3, onPlayer(end));
		assertTrue(player.getSymbols().isEmpty());
		assertTrue(gm.getSymbols().isEmpty());
	}

	@Test
	public void aPressAfterARepaintOfOnlyARegionStartsUnderThePointer() {
		click("Symbol", "Measure Tool");
		BufferedImage region = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
		// Paints only a 100 by 100 region whose origin is shifted to (300, 200), so the last paint
		// did not cover the whole display; the press that follows must still begin at (150, 100)
		// and not be moved by that translation.
		onEdt(() -> {
			Graphics2D g = region.createGraphics();
			g.translate(-300, -200);
			player.paint(g);
		});
		drag(player, MouseEvent.BUTTON1, onPlayer(new Point(150, 100)), onPlayer(new Point(200, 100)));
		assertEquals(new Point(150, 100), ((Effect) player.getSymbols().get(0)).getStartPoint());
	}

	@Test
	public void anImageSymbolCoversOneMapInchCentredOnTheClick() {
		click("Symbol", "placeholder.png");
		// At 144 image pixels per map inch the symbol is 144 pixels wide, so its half-width is 72:
		// it contains points from x-72 through x+71 but not x+73.
		onEdt(() -> gm.setProperty("imagePixelsPerMapInch", "144"));
		render(player);
		click(player, MouseEvent.BUTTON1, onPlayer(new Point(150, 100)));
		MapSymbol symbol = (MapSymbol) player.getSymbols().get(0);
		assertSame(symbol, gm.getSymbols().get(0));
		assertEquals(144, symbol.getStaticImage().getWidth(null));
		int x = symbol.getX();
		int y = symbol.getY();
		assertEquals(150, x, 1);
		assertEquals(100, y, 1);
		assertTrue(symbol.contains(x - 72, y - 72));
		assertTrue(symbol.contains(x + 71, y + 71));
		assertFalse(symbol.contains(x + 73, y));
		int onGm = render(gm).getRGB(x + 60, y);
		// The GM pixel 60 to the right of the centre must have a blue channel above 100 with red
		// and green zero; the hex value is reported on failure.
		assertTrue(Integer.toHexString(onGm), (onGm & 0xff) > 100 && (onGm & 0xffff00) == 0);

		click(player, MouseEvent.BUTTON3, onPlayer(new Point(150, 100)));
		assertTrue(player.getSymbols().isEmpty());
		assertTrue(gm.getSymbols().isEmpty());
	}

	@Test
	public void aGifSymbolKeepsItsAnimationWhateverTheCaseOfItsName() throws Exception {
		// The name is in capitals, and the loaded image must not be a BufferedImage.
		MapSymbol symbol = new MapSymbol(map(folder.getRoot(), "ANIM.GIF", 72, 72), 36, 36, 72, player);
		assertFalse(symbol.getImage() instanceof BufferedImage);
	}
}
