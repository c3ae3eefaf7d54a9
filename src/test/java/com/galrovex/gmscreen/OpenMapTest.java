package com.galrovex.gmscreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class OpenMapTest extends ProgramFixture {

	private void openWithChooser(File map, File expectedStart) throws Exception {
		clickLater(item("File", "Open Map"));
		JFileChooser chooser = find(JFileChooser.class);
		assertEquals(expectedStart.getCanonicalFile(), chooser.getCurrentDirectory().getCanonicalFile());
		assertTrue(chooser.getFileFilter().accept(map));
		onEdt(() -> {
			chooser.setSelectedFile(map);
			chooser.approveSelection();
		});
		flush();
	}

	@Test
	public void openMapShowsItFullyFoggedOnBothDisplaysAndHeadsOpenRecent() throws Exception {
		File cave = map("cave.png");
		openWithChooser(cave, new File("."));
		assertEquals(new Dimension(300, 200), gm.getPreferredSize());
		assertEquals((int) (300 * player.calculateScaleFactorX()), player.getPreferredSize().width);
		assertArrayEquals(new int[] {127, 0}, shown(new Point(150, 100)));
		assertEquals(cave.getAbsolutePath(), recent().getItem(0).getName());

		openWithChooser(map("other.jpg"), folder.getRoot());
		assertEquals("other.jpg", recent().getItem(0).getText());
	}

	@Test
	public void recentMapsSurviveARestartAndOneThatIsGoneIsDropped() throws Exception {
		File first = map("first.png");
		File second = map("second.png");
		open(first);
		open(second);
		stop();
		start();
		assertEquals("second.png", recent().getItem(0).getText());
		assertEquals("first.png", recent().getItem(1).getText());

		assertTrue(first.delete());
		clickLater(recent().getItem(1));
		JOptionPane message = find(JOptionPane.class);
		assertTrue(message.getMessage().toString().startsWith("Could not find " + first.getAbsolutePath()));
		onEdt(() -> SwingUtilities.getWindowAncestor(message).dispose());
		flush();
		assertEquals(1, recent().getItemCount());
		assertEquals(second.getAbsolutePath() + System.lineSeparator(), new String(Files.readAllBytes(RECENT.toPath())));

		onEdt(() -> recent().getItem(0).doClick());
		assertEquals(new Dimension(300, 200), gm.getPreferredSize());
	}

	@Test
	public void mapsThatShareAFileNameKeepTheirOwnRecentItems() throws Exception {
		File a = map(folder.newFolder("a"), "map.png", 300, 200);
		File b = map(folder.newFolder("b"), "map.png", 300, 200);
		open(a);
		open(b);
		open(a);
		assertEquals(2, recent().getItemCount());
		assertEquals(a.getAbsolutePath(), recent().getItem(0).getName());
		assertEquals(b.getAbsolutePath(), recent().getItem(1).getName());

		onEdt(() -> recent().getItem(1).doClick());
		assertEquals(b.getParent(), gm.getProperty("lastLoadDirectory"));
	}
}
