package com.galrovex.gmscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JFrame;

import org.junit.Test;

public class StartTest extends ProgramFixture {

	@Test
	public void startShowsTheGmWindowWithItsMenusAndThePlayerWindowOnItsScreen() throws Exception {
		List<String> menus = new ArrayList<String>();
		for (int i = 0; i < gmFrame.getJMenuBar().getMenuCount(); i++) {
			menus.add(gmFrame.getJMenuBar().getMenu(i).getText());
		}
		assertEquals(Arrays.asList("File", "View", "Symbol", "Selection Tool", "Rotate"), menus);
		assertTrue(gmFrame.isVisible());
		JFrame playerFrame = frame("Player Display");
		assertTrue(playerFrame.isVisible());
		onFirstScreen(playerFrame);
		item("Symbol", "placeholder.png");
	}
}
