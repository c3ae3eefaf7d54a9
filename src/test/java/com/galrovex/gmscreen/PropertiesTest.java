package com.galrovex.gmscreen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.awt.Component;
import java.awt.Container;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.Test;

public class PropertiesTest extends ProgramFixture {

	private static JTextField field(Container container, String label) {
		for (Component component : container.getComponents()) {
			if (component instanceof JLabel && label.equals(((JLabel) component).getText())) {
				return find(JTextField.class, container);
			} else if (component instanceof Container) {
				JTextField field = field((Container) component, label);
				if (field != null) {
					return field;
				}
			}
		}
		return null;
	}

	private static void press(Container container, String text) {
		for (Component component : container.getComponents()) {
			if (component instanceof JButton && text.equals(((JButton) component).getText())) {
				onEdt(() -> ((JButton) component).doClick());
			} else if (component instanceof Container) {
				press((Container) component, text);
			}
		}
	}

	@Test
	public void saveWritesTheSettingsAndRebuildsThePlayerWindowOnTheChosenScreen() throws Exception {
		JFrame playerFrame = frame("Player Display");
		click("File", "Save");
		click("File", "Properties");
		PropertiesDialog dialog = find(PropertiesDialog.class);
		field(dialog, "Unit Label").setText("m");
		field(dialog, "Player Display Screen").setText("9");
		press(dialog, "Save");
		assertFalse(dialog.isDisplayable());

		Properties saved = new Properties();
		try (FileInputStream in = new FileInputStream(CONFIG)) {
			saved.load(in);
		}
		assertEquals("m", saved.getProperty("unitLabel"));
		JFrame rebuilt = frame("Player Display");
		assertNotSame(playerFrame, rebuilt);
		assertFalse(playerFrame.isDisplayable());
		assertSame(player, rebuilt.getContentPane().getComponent(0));
		onFirstScreen(rebuilt);
	}

	@Test
	public void cancelChangesNothing() throws Exception {
		byte[] before = Files.readAllBytes(CONFIG.toPath());
		click("File", "Properties");
		PropertiesDialog dialog = find(PropertiesDialog.class);
		field(dialog, "Unit Label").setText("m");
		press(dialog, "Cancel");
		assertFalse(dialog.isDisplayable());
		assertEquals("'", gm.getProperty("unitLabel"));
		assertArrayEquals(before, Files.readAllBytes(CONFIG.toPath()));
	}
}
