package com.galrovex.gmscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Starts the program through GameMasterScreen.main and drives it through its menus, its key
 * listener and mouse events on the displays. Settings and the recent list are put back afterwards.
 */
public abstract class ProgramFixture {
	static final File CONFIG = new File("properties/config.properties");
	static final File RECENT = new File("properties/recentMenuItems.properties");

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private byte[] config;
	private byte[] recent;
	final List<Throwable> thrown = Collections.synchronizedList(new ArrayList<Throwable>());
	JFrame gmFrame;
	GameMasterScreen screen;
	GameMasterDisplay gm;
	PlayerDisplay player;

	@Before
	public void startProgram() throws Exception {
		config = Files.readAllBytes(CONFIG.toPath());
		recent = RECENT.exists() ? Files.readAllBytes(RECENT.toPath()) : null;
		RECENT.delete();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
		start();
	}

	@After
	public void stopProgram() throws Exception {
		stop();
		Files.write(CONFIG.toPath(), config);
		if (recent != null) {
			Files.write(RECENT.toPath(), recent);
		} else {
			RECENT.delete();
		}
		assertTrue("thrown: " + thrown, thrown.isEmpty());
	}

	void start() throws Exception {
		GameMasterScreen.main(new String[0]);
		flush();
		gmFrame = frame("GMDisplay");
		for (KeyListener listener : gmFrame.getKeyListeners()) {
			if (listener instanceof GameMasterScreen) {
				screen = (GameMasterScreen) listener;
			}
		}
		gm = (GameMasterDisplay) ((JScrollPane) gmFrame.getContentPane().getComponent(0)).getViewport().getView();
		player = (PlayerDisplay) frame("Player Display").getContentPane().getComponent(0);
	}

	void stop() {
		onEdt(() -> {
			for (Window window : Window.getWindows()) {
				window.dispose();
			}
		});
	}

	static JFrame frame(String title) {
		for (Frame frame : Frame.getFrames()) {
			if (frame.isDisplayable() && title.equals(frame.getTitle())) {
				return (JFrame) frame;
			}
		}
		throw new AssertionError("no frame " + title);
	}

	static void onEdt(Runnable runnable) {
		try {
			SwingUtilities.invokeAndWait(runnable);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** Runs what the event queue holds, including what those events queue in turn. */
	static void flush() {
		onEdt(() -> { });
		onEdt(() -> { });
	}

	static JMenu menu(JFrame frame, String text) {
		for (int i = 0; i < frame.getJMenuBar().getMenuCount(); i++) {
			if (text.equals(frame.getJMenuBar().getMenu(i).getText())) {
				return frame.getJMenuBar().getMenu(i);
			}
		}
		throw new AssertionError("no menu " + text);
	}

	AbstractButton item(String menu, String text) {
		return item(gmFrame, menu, text);
	}

	static AbstractButton item(JFrame frame, String menu, String text) {
		for (Component component : menu(frame, menu).getMenuComponents()) {
			if (component instanceof AbstractButton && text.equals(((AbstractButton) component).getText())) {
				return (AbstractButton) component;
			}
		}
		throw new AssertionError("no item " + text);
	}

	JMenu recent() {
		return (JMenu) item("File", "Open Recent");
	}

	void open(File map) {
		onEdt(() -> gm.loadMap(map));
		flush();
	}

	void click(String menu, String text) {
		AbstractButton item = item(menu, text);
		onEdt(() -> item.doClick());
		flush();
	}

	/**
	 * Clicks the menu item later on the event thread, for items that open a modal dialog. The
	 * dialog then runs its own event loop, so it can be closed from the test at any time.
	 */
	static void clickLater(AbstractButton item) {
		SwingUtilities.invokeLater(() -> item.doClick());
	}

	static <T extends Component> T find(Class<T> type) throws InterruptedException {
		for (int i = 0; i < 100; i++) {
			for (Window window : Window.getWindows()) {
				T found = window.isVisible() ? find(type, window) : null;
				if (found != null) {
					return found;
				}
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no " + type.getSimpleName() + " shown");
	}

	/** Waits until the window system has put the frame on the first screen, and fails if it never does. */
	static void onFirstScreen(JFrame frame) throws InterruptedException {
		Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()[0].getDefaultConfiguration().getBounds();
		for (int i = 0; i < 100 && !screen.equals(frame.getBounds()); i++) {
			Thread.sleep(100);
		}
		assertEquals(screen, frame.getBounds());
	}

	static <T extends Component> T find(Class<T> type, Component component) {
		if (type.isInstance(component)) {
			return type.cast(component);
		}
		if (component instanceof Container) {
			for (Component child : ((Container) component).getComponents()) {
				T found = find(type, child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	void key(int keyCode, boolean control) {
		int modifiers = control ? InputEvent.CTRL_DOWN_MASK : 0;
		onEdt(() -> {
			screen.keyPressed(new KeyEvent(gmFrame, KeyEvent.KEY_PRESSED, 0, modifiers, keyCode, KeyEvent.CHAR_UNDEFINED));
			screen.keyReleased(new KeyEvent(gmFrame, KeyEvent.KEY_RELEASED, 0, modifiers, keyCode, KeyEvent.CHAR_UNDEFINED));
		});
	}

	static void mouse(Component component, int id, int button, Point p) {
		int modifiers = id == MouseEvent.MOUSE_RELEASED ? 0 : InputEvent.getMaskForButton(button);
		onEdt(() -> component.dispatchEvent(new MouseEvent(component, id, System.currentTimeMillis(), modifiers, p.x, p.y, 1, false, button)));
	}

	static void drag(Component component, int button, Point from, Point to) {
		mouse(component, MouseEvent.MOUSE_PRESSED, button, from);
		mouse(component, MouseEvent.MOUSE_DRAGGED, button, to);
		mouse(component, MouseEvent.MOUSE_RELEASED, button, to);
		flush();
	}

	static void click(Component component, int button, Point p) {
		drag(component, button, p, p);
	}

	/** A white map of the given size. */
	File map(File dir, String name, int width, int height) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(java.awt.Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.dispose();
		File file = new File(dir, name);
		ImageIO.write(image, name.substring(name.lastIndexOf('.') + 1), file);
		return file;
	}

	File map(String name) throws Exception {
		return map(folder.getRoot(), name, 300, 200);
	}

	static BufferedImage render(JComponent component) {
		BufferedImage image = new BufferedImage(component.getBounds().width, component.getBounds().height, BufferedImage.TYPE_INT_RGB);
		onEdt(() -> {
			Graphics2D g = image.createGraphics();
			component.paint(g);
			g.dispose();
		});
		return image;
	}

	/** The point on the player display that shows the map point, with the view at the map's corner. */
	Point onPlayer(Point map) {
		return new Point((int) Math.round(map.x * player.calculateScaleFactorX()), (int) Math.round(map.y * player.calculateScaleFactorY()));
	}

	/** The blue level of the GM and player pixels that show the map point. */
	int[] shown(Point map) {
		return new int[] {render(gm).getRGB(map.x, map.y) & 0xff, render(player).getRGB(onPlayer(map).x, onPlayer(map).y) & 0xff};
	}
}
