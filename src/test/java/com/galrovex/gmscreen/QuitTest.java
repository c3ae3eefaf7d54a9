package com.galrovex.gmscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.Test;

public class QuitTest {

	/** Started as a program of its own: opens the GM screen, then picks File > Exit. */
	public static void main(String[] args) throws Exception {
		GameMasterScreen.main(args);
		SwingUtilities.invokeAndWait(() -> ProgramFixture.item(ProgramFixture.frame("GMDisplay"), "File", "Exit").doClick());
	}

	@Test
	public void exitEndsTheProgram() throws Exception {
		String java = new File(System.getProperty("java.home"), "bin/java").getPath();
		Process process = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), QuitTest.class.getName())
				.inheritIO().start();
		boolean ended = process.waitFor(15, TimeUnit.SECONDS);
		process.destroyForcibly();
		assertTrue("program did not end", ended);
		assertEquals(0, process.exitValue());
	}
}
