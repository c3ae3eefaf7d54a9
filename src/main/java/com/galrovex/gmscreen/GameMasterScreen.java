/*
 * Builds and runs the game master's window and a second player window, and routes menu, keyboard
 * and symbol actions between the two display components. main creates the single instance and
 * calls display. display loads the shared Properties first, then builds the player and game master
 * displays, wraps the game master display in a scroll pane, and builds the player frame and the
 * menu bar. Menu actions and key events call into the two displays. A list of recently opened map
 * paths is kept in step with an "Open Recent" submenu and is written to a properties-folder file
 * after each change. saveProperties writes the configuration and rebuilds the player frame so that
 * new screen settings take effect.
 */
package com.galrovex.gmscreen;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.filechooser.FileFilter;

public class GameMasterScreen implements KeyListener {

	/**
	 * Set only by main; the static animationEnabled reads properties through it, so that method
	 * fails with a NullPointerException if main has not run.
	 */
	private static GameMasterScreen gameMasterScreen;
	private GameMasterDisplay gameMasterDisplay;
	private PlayerDisplay playerDisplay;
	private Properties properties;
	private JFrame playerDisplayFrame = null;
	/**
	 * Holds one item per recent map, each named by its absolute path, so the item can be found
	 * again by path.
	 */
	private JMenu openRecentMenu=new JMenu("Open Recent");
	private JFrame gmFrame=new JFrame("GMDisplay");
	private ButtonGroup symbolButtonGroup = new ButtonGroup();
	private ButtonGroup toolButtonGroup = new ButtonGroup();
	final JCheckBoxMenuItem useFogOfWar = new JCheckBoxMenuItem("Use Fog of War");
	/**
	 * Absolute paths of recent maps, newest first, kept in step with openRecentMenu; this list,
	 * not the menu, is what saveRecentMenuItems writes.
	 */
	private ArrayList<String> recentMenuItemFileNames = new ArrayList<String> ();
	/**
	 * Relative path, so it resolves against the working directory; the file holds one absolute
	 * path per line.
	 */
	private File recentMenuItemsFile = new File("properties", "recentMenuItems.properties");
	private JRadioButton rectangleMenuItem = new JRadioButton("Rectangle");
	private JRadioButton circleMenuItem = new JRadioButton("Circle");
	private JRadioButton polygonMenuItem = new JRadioButton("Polygon");
	/**
	 * Stays null until display runs, so refreshScrollPanel must not be called before then.
	 */
	private JScrollPane scrollPane = null;


	public static void main(String[] args) throws Exception {
		gameMasterScreen = new GameMasterScreen();
		gameMasterScreen.display();
	}

	/**
	 * Removing any existing entry first moves a reopened map to the top instead of listing it
	 * twice: with the list [a, b, c], adding b gives [b, a, c]. The list is then written out
	 * straight away.
	 */
	public void addRecentFile(File file) {
	    removeMenuItemIfAlreadyAdded(file, openRecentMenu.getMenuComponents());
	    addMenuItem(file, true);
	    saveRecentMenuItems();
	}

	private void addMenuItem(final File file, boolean addToTop) {
	    String name = file.getName();
	    final JMenuItem menuItem=new JMenuItem(name);

	    // Name the menu item to make it easier to find when updating the GUI.
	    menuItem.setName(file.getAbsolutePath());
	    // Any exception from loadMap counts as a missing file: the entry is removed from both the
	    // menu and the list, the user is told, and the shortened list is saved.
	    menuItem.addActionListener(new ActionListener(){
		    public void actionPerformed(ActionEvent evt) {
                try {
                    gameMasterDisplay.loadMap(file);
                } catch (Exception e) {
                    removeMenuItemIfAlreadyAdded(file, openRecentMenu
                            .getMenuComponents());
                    JOptionPane.showMessageDialog(gmFrame, "Could not find "
                            + file.getAbsolutePath()
                            + ".  It has been removed from recent menu items. ("
                            + e + ")", "Error Loading Map",
                            JOptionPane.ERROR_MESSAGE);
                    saveRecentMenuItems();
                }
	        }
	    });
	    openRecentMenu.add(menuItem, 0);
	    // addToTop true puts a new file at the top; false appends, which keeps the saved order
	    // while the list is loaded.
	    if (addToTop) {
	        recentMenuItemFileNames.add(0, file.getAbsolutePath());
	        openRecentMenu.add(menuItem, 0);
	    } else {
	        recentMenuItemFileNames.add(file.getAbsolutePath());
	        openRecentMenu.add(menuItem);
	    }
	}

	/**
	 * Returns quietly when the file does not exist, so a first run starts with an empty submenu.
	 * Each line read becomes one entry appended in file order.
	 */
	private void loadRecentMenuItems() {
	    if (!recentMenuItemsFile.exists()) {
	        return;
	    }
        BufferedReader reader = null;
        String fileName = null;
        try {
            reader = new BufferedReader(new FileReader(recentMenuItemsFile));
            while ((fileName = reader.readLine()) != null) {
                addMenuItem(new File(fileName), false);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(gmFrame, "Failed to load recent menu items. ("
                    + e + ")", "Error Loading Recent Menu Items",
                    JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {}
        }
	}

	/**
	 * Rewrites the whole file from recentMenuItemFileNames. The counter is tested after each line
	 * is printed, so at most 22 paths are written: the loop breaks when i reaches 21 after
	 * printing the 22nd. Entries beyond that stay in memory but are lost on the next start.
	 */
	private void saveRecentMenuItems() {
	    PrintStream out = null;
	    try {
	        out = new PrintStream(new FileOutputStream(recentMenuItemsFile));
	        int i = 0;
	        for (String fileName : recentMenuItemFileNames) {
	            out.println(fileName);
	            if (i++ > 20) {
	                break;
	            }
	        }
	    } catch (IOException e) {
            JOptionPane.showMessageDialog(gmFrame, "Failed to save recent menu items. ("
                    + e + ")", "Error Saving Recent Menu Items",
                    JOptionPane.ERROR_MESSAGE);
            e.printStackTrace();
        } finally {
            try {
                out.flush();
                out.close();
            } catch (RuntimeException e) {}
        }
	}

    /**
     * Menu items are named by absolute path, so they are matched like the path list, and maps that
     * share a file name stay apart.
     */
    private void removeMenuItemIfAlreadyAdded(final File file,
            Component[] menuComps) {
        for (int i = 0; i < menuComps.length; ++i) {
            Component menuComp = menuComps[i];
            if (file.getAbsolutePath().equals(menuComp.getName())) {
                openRecentMenu.remove(menuComp);
                // Only the first menu item with that name is removed; List.remove likewise drops
                // only the first equal path.
                break;
            }
        }
        recentMenuItemFileNames.remove(file.getAbsolutePath());
    }

	
	 /**
	  * The order of steps matters: properties must be loaded before either display is built and
	  * before setupPlayerDisplayScreen reads playerDisplayScreen. The key listener only receives
	  * events while gmFrame has focus.
	  */
	 public void display() throws Exception {

		 properties = loadProperties();

		 playerDisplay = new PlayerDisplay(properties, this);
		 gameMasterDisplay = new GameMasterDisplay(this, properties, playerDisplay);
		 // Scroll bars are always shown, so the viewport size does not change when zooming makes
		 // the map smaller or larger than the window.
		 scrollPane = new JScrollPane(gameMasterDisplay);
		 scrollPane.setPreferredSize(new Dimension(800, 640));
		 scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		 scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		 scrollPane.setAutoscrolls(true);

		 gmFrame.setIconImage(new ImageIcon("image/gm-treasure-map-24x24.png").getImage()); 
		 gmFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		 gmFrame.getContentPane().add(scrollPane);
		 gmFrame.pack();
		 
		 gmFrame.setLocationRelativeTo(null);
		 
		 // The player frame is built after gmFrame is packed and centred but before the menu bar
		 // is added.
		 setupPlayerDisplayScreen();

		 gmFrame.setJMenuBar(createMenuBar());
		 gmFrame.setVisible(true);
		 gmFrame.setFocusable(true);
		 gmFrame.addKeyListener(this);
	 }

	 /**
	  * Called at startup and again from saveProperties. Any earlier frame is hidden and disposed,
	  * and a new one is built, because setUndecorated may only be changed while a frame is not yet
	  * displayable.
	  */
	 private void setupPlayerDisplayScreen() throws Exception {

		 if (playerDisplayFrame != null) {
			 playerDisplayFrame.setVisible(false);
			 playerDisplayFrame.dispose();
		 }

		 // A missing or non-numeric value throws NumberFormatException, which stops display or
		 // surfaces from saveProperties as a RuntimeException.
		 int playerScreenNumber = Integer.parseInt(properties.getProperty("playerDisplayScreen"));

		 playerDisplayFrame = new JFrame("Player Display");

		 playerDisplayFrame.setIconImage(new ImageIcon("image/player-treasure-map-24x24.png").getImage());

		 playerDisplayFrame.setUndecorated(Boolean.parseBoolean(properties.getProperty("removePlayerWindowMenu")));

		 playerDisplayFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE); // means destroy and quit, not close
		     // ImageIO.read throws IOException when properties/cursor.gif cannot be read, which
		     // aborts the frame setup.
		     BufferedImage cursorImg = ImageIO.read(new File("properties/cursor.gif"));

		 // Create a custom cursor from the image.
		     Cursor blankCursor = playerDisplayFrame.getToolkit().createCustomCursor(
		         cursorImg, new Point(2, 2), "Custom Cursor");

		 playerDisplayFrame.setCursor(blankCursor);
		 playerDisplayFrame.getContentPane().add(playerDisplay);
		 playerDisplayFrame.getContentPane().setBackground(Color.BLACK);
		 playerDisplayFrame.pack();
		 
		 playerDisplayFrame.setLocationRelativeTo(null);// this piece of code cause the frame to set at the mid of the screen	 
		 
		 GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment(); 
		 GraphicsDevice[] gs = ge.getScreenDevices();
		 GraphicsDevice playerScreen = null;
		 // A screen index beyond the number of monitors, or a negative one, falls back to the
		 // first device. For example, the value 2 on a two-monitor system picks gs[0].
		 try {
			 playerScreen = gs[playerScreenNumber];
		 } catch (ArrayIndexOutOfBoundsException e) {
			 playerScreen = gs[0];
		 }
		 Rectangle bounds = playerScreen.getDefaultConfiguration().getBounds();
		 // These bounds replace the centring done above, so the frame covers the whole chosen
		 // monitor.
		 playerDisplayFrame.setBounds(bounds);
		 playerDisplayFrame.setPreferredSize(bounds.getSize());

		 playerDisplayFrame.setVisible(true);

	 }

	 /**
	  * Reports the current size of the player frame, so it is only valid after
	  * setupPlayerDisplayScreen has run.
	  */
	 public Dimension getPlayerDisplaySize() {
		 return playerDisplayFrame.getSize();
	 }
	 
	 /**
	  * loadRecentMenuItems runs here, so the recent submenu is already filled when it is added to
	  * the File menu.
	  */
	 private JMenuBar createMenuBar() {
		 JMenuBar menuBar = new JMenuBar();
		 JMenu fileMenu = new JMenu("File");
		 JMenuItem openMapMenuItem=new JMenuItem("Open Map");
		 openMapMenuItem.addActionListener(new ActionListener(){
			 public void actionPerformed(ActionEvent evt) {
				 String lastLoadDirectoryName = gameMasterDisplay.getProperty("lastLoadDirectory");
				 // An empty or unset lastLoadDirectory, or one that no longer exists, falls back
				 // to the working directory.
				 if (lastLoadDirectoryName == null || lastLoadDirectoryName.length() == 0)
					 lastLoadDirectoryName = ".";
				 File lastLoadDirectory= new File(lastLoadDirectoryName);
				 if (!lastLoadDirectory.exists())
					 lastLoadDirectory = new File(".");
				 JFileChooser fileChooser = new JFileChooser(lastLoadDirectory);
				 fileChooser.setFileFilter(new FileFilter() {
					 public boolean accept(File f) {
						 String name = f.getName();
						 // Extensions are matched exactly in lower or upper case, so a mixed-case
						 // name such as map.Png is hidden.
						 return f.isDirectory() || name.endsWith(".png") || name.endsWith(".PNG") || name.endsWith(".jpg") || name.endsWith(".JPG") || name.endsWith(".gif") || name.endsWith(".GIF");
					 }
					 @Override
					 public String getDescription() {
						 return "Images";
					 }
				 });
				 if (fileChooser.showOpenDialog(gameMasterDisplay) == JFileChooser.APPROVE_OPTION) {
					 gameMasterDisplay.loadMap(fileChooser.getSelectedFile());
				 }
			 }
		 });
		 openMapMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, ActionEvent.CTRL_MASK));
		 fileMenu.add(openMapMenuItem);

		 loadRecentMenuItems();
		 fileMenu.add(openRecentMenu);

		 JMenuItem saveMenuItem = new JMenuItem("Save");
		 saveMenuItem.addActionListener(new ActionListener() {
			 public void actionPerformed(ActionEvent evt) {
				 gameMasterDisplay.saveMapProperties();
			 }
		 });
		 saveMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, ActionEvent.CTRL_MASK));
		 fileMenu.add(saveMenuItem);
		 
		 JMenuItem propertiesMenuItem = new JMenuItem("Properties");
		 propertiesMenuItem.addActionListener(new ActionListener() {
			 public void actionPerformed(ActionEvent evt) {
				 showEditProperties();
			 }
		 });
		 propertiesMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, ActionEvent.CTRL_MASK));
		 fileMenu.add(propertiesMenuItem);
		 fileMenu.addSeparator();
		 JMenuItem exitMenuItem = new JMenuItem("Exit");
		 exitMenuItem.addActionListener(new ActionListener() {
			 public void actionPerformed(ActionEvent evt) {
				 System.exit(0);
			 }
		 });
		 exitMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, ActionEvent.CTRL_MASK));
		 fileMenu.add(exitMenuItem);

		 JMenu viewMenu = new JMenu("View");
       JMenuItem zoomInMenuItem = new JMenuItem("Zoom In");
       zoomInMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_EQUALS, ActionEvent.CTRL_MASK));
       zoomInMenuItem.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent evt) {
               gameMasterDisplay.zoomIn();
               // Each zoom action is followed by refreshScrollPanel so the scroll pane picks up
               // the display's new size.
               refreshScrollPanel();
           }
       });
       viewMenu.add(zoomInMenuItem);

       JMenuItem zoomOutMenuItem = new JMenuItem("Zoom Out");
       zoomOutMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_MINUS, ActionEvent.CTRL_MASK));
       zoomOutMenuItem.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent evt) {
               gameMasterDisplay.zoomOut();
               refreshScrollPanel();
           }
       });
       viewMenu.add(zoomOutMenuItem);

       JMenuItem zoomNormalMenuItem = new JMenuItem("Zoom Normal");
       zoomNormalMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_0, ActionEvent.CTRL_MASK));
       zoomNormalMenuItem.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent evt) {
               gameMasterDisplay.zoomNormal();
               refreshScrollPanel();
           }
       });
       viewMenu.add(zoomNormalMenuItem);

		 viewMenu.addSeparator();
		 // Fog of war starts switched on; only a user click fires this listener and passes the new
		 // state to the display.
		 useFogOfWar.setSelected(true);
		 useFogOfWar.addActionListener(new ActionListener() {
			 public void actionPerformed(ActionEvent evt) {
				 gameMasterDisplay.useFogOfWar(useFogOfWar.isSelected());
			 }
		 });
		 viewMenu.add(useFogOfWar);
		 JMenuItem resetFogOfWarMenuItem = new JMenuItem("Reset Fog of War");
		 resetFogOfWarMenuItem.addActionListener(new ActionListener() {
			 public void actionPerformed(ActionEvent evt) {
				 gameMasterDisplay.resetFogOfWar();
			 }
		 });
		 resetFogOfWarMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, ActionEvent.CTRL_MASK));
		 viewMenu.add(resetFogOfWarMenuItem);

		 JMenu rotateMenu = new JMenu("Rotate");
		 JMenuItem normalMenuItem = new JMenuItem("Normal");
		 normalMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_UP, ActionEvent.CTRL_MASK));
		 normalMenuItem.addActionListener(new ActionListener() {
			 public void actionPerformed(ActionEvent evt) {
				 // Only the game master view is repainted after each rotation.
				 playerDisplay.rotateNormal();
				 gameMasterDisplay.repaint();
			 }
		 });
		 rotateMenu.add(normalMenuItem);
		 JMenuItem rightMenuItem = new JMenuItem("Right");
		 rightMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, ActionEvent.CTRL_MASK));
		 rightMenuItem.addActionListener(new ActionListener() {
			 public void actionPerformed(ActionEvent evt) {
				 playerDisplay.rotateRight();
				 gameMasterDisplay.repaint();
			 }
		 });
		 rotateMenu.add(rightMenuItem);
		 JMenuItem leftMenuItem = new JMenuItem("Left");
		 leftMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, ActionEvent.CTRL_MASK));
		 leftMenuItem.addActionListener(new ActionListener() {
			 public void actionPerformed(ActionEvent evt) {
				 playerDisplay.rotateLeft();
				 gameMasterDisplay.repaint();
			 }
		 });
		 rotateMenu.add(leftMenuItem);
		 JMenuItem downMenuItem = new JMenuItem("Down");
		 downMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, ActionEvent.CTRL_MASK));
		 downMenuItem.addActionListener(new ActionListener() {
			 public void actionPerformed(ActionEvent evt) {
				 playerDisplay.rotateDown();
				 gameMasterDisplay.repaint();
			 }
		 });
		 rotateMenu.add(downMenuItem);

		 JMenu symbolMenu = new JMenu("Symbol");
		 loadSymbolMenu(symbolMenu, symbolButtonGroup);

		 JMenu toolMenu = new JMenu("Selection Tool");
		 
		 // getTool returns these action commands, so they must stay in step with whatever reads
		 // the tool name.
		 rectangleMenuItem.setActionCommand("Rectangle");
		 circleMenuItem.setActionCommand("Circle");
		 polygonMenuItem.setActionCommand("Polygon");
		 toolButtonGroup.add(rectangleMenuItem);
		 toolButtonGroup.add(circleMenuItem);
		 toolButtonGroup.add(polygonMenuItem);
		 // Selecting Rectangle at startup ensures the tool group always has a selection, which
		 // getTool relies on.
		 rectangleMenuItem.setSelected(true);
		 toolMenu.add(rectangleMenuItem);
		 toolMenu.add(circleMenuItem);
		 toolMenu.add(polygonMenuItem);
		 
		 menuBar.add(fileMenu);
		 menuBar.add(viewMenu);
		 menuBar.add(symbolMenu);
		 menuBar.add(toolMenu);
		 menuBar.add(rotateMenu);
		 return menuBar;
	 }

	 /**
	  * Setting the same view again and revalidating the frame's content pane makes the scroll pane
	  * re-read the display's preferred size after a zoom.
	  */
	 private void refreshScrollPanel() {
		 scrollPane.setViewportView(gameMasterDisplay);
		 ((JComponent) (scrollPane.getParent())).revalidate();
	 }
	 /**
	  * The four built-in entries get action commands starting with "EFFECT_", which
	  * getSelectedSymbol uses to tell them apart from image files. Image symbols use their file
	  * name as the action command, so names in the symbol folder are expected to be distinct.
	  */
	 private void loadSymbolMenu(JMenu symbolMenu, ButtonGroup symbolButtonGroup) {
		 JRadioButton coneEffect60Button = new JRadioButton("Cone - 60°");
		 coneEffect60Button.setActionCommand("EFFECT_ConeEffect60");
		 symbolButtonGroup.add(coneEffect60Button);
		 symbolMenu.add(coneEffect60Button);
		 JRadioButton coneEffect90Button = new JRadioButton("Cone - 90°");
		 coneEffect90Button.setActionCommand("EFFECT_ConeEffect90");
		 symbolButtonGroup.add(coneEffect90Button);
		 symbolMenu.add(coneEffect90Button);
		 JRadioButton circleButton = new JRadioButton("Circle");
		 circleButton.setActionCommand("EFFECT_Circle");
		 symbolButtonGroup.add(circleButton);
		 symbolMenu.add(circleButton);
		 JRadioButton movementButton = new JRadioButton("Measure Tool");
		 movementButton.setActionCommand("EFFECT_Movement");
		 symbolButtonGroup.add(movementButton);
		 symbolMenu.add(movementButton);
		 symbolMenu.addSeparator();
		 File symbolDir = new File("symbol");
		 if (symbolDir.exists()) {
			 List<File> symbolFiles = Arrays.asList(symbolDir.listFiles(new FilenameFilter() {
				 public boolean accept(File dir, String name) {
					 return name.endsWith(".png") || name.endsWith(".PNG") || name.endsWith(".gif") || name.endsWith(".GIF");
				 }
			 }));
			 // Sorted with FileNameComparator so the menu order does not depend on the order in
			 // which the file system lists the files.
			 Collections.sort(symbolFiles, new FileNameComparator());
			 for (File symbolFile : symbolFiles) {
				 JRadioButton symbolButton = new JRadioButton(symbolFile.getName());
				 symbolButton.setActionCommand(symbolFile.getName());
				 symbolButtonGroup.add(symbolButton);
				 symbolMenu.add(symbolButton);
			 }
		 } else {
			 JOptionPane.showMessageDialog(gmFrame, 
					 "Symbol directory not found: " + symbolDir.getAbsolutePath(),
					 "Can Not Find Symbols",
					 JOptionPane.WARNING_MESSAGE);
		 }
	 }

	 private void showEditProperties() {
		 PropertiesDialog propertiesDialog = new PropertiesDialog(properties, this);
		 propertiesDialog.pack();
		 propertiesDialog.setVisible(true);

	 }

	 /**
	  * Any failure, such as a missing config file, becomes a RuntimeException without the original
	  * cause, and display cannot continue.
	  */
	 private Properties loadProperties() {
		 try {
			 Properties properties = new Properties();
			 FileInputStream propertiesFile = new FileInputStream("properties/config.properties");
			 properties.load(propertiesFile);
			 propertiesFile.close();
			 return properties;
		 } catch (Exception e) {
			 throw new RuntimeException("Failed to load properties.");
		 }
	 }

	 /**
	  * Writes the shared properties, then rebuilds the player frame so that screen and
	  * window-decoration changes apply. It also repaints the game master view and saves the map
	  * properties. Any failure is rethrown as a RuntimeException.
	  */
	 public void saveProperties() {
		 try {
			 FileOutputStream propertiesFile = new FileOutputStream("properties/config.properties");
			 properties.store(propertiesFile, "Game Master Screen Properties");
			 propertiesFile.close();
			 setupPlayerDisplayScreen();
			 gameMasterDisplay.repaint();
			 gameMasterDisplay.saveMapProperties();
		 } catch (Exception e) {
			 throw new RuntimeException("Failed to save properties.", e);
		 }
	 }

	 public Frame getGmFrame() {
		 return gmFrame;
	 }

	 /**
	  * AbstractButton.setSelected does not fire action events, so this changes only the checkbox;
	  * the display is not told.
	  */
	 public void setUseFogOfWar(boolean useFogOfWar) {
		 this.useFogOfWar.setSelected(useFogOfWar);
	 }
	 
	 /**
	  * Returns null until the user picks a symbol, since no symbol button is selected at startup.
	  * Effect symbols read scale values from the game master display, falling back to 72, 5 and
	  * "'" when those properties are absent.
	  */
	 public Symbol getSelectedSymbol() {
		 if (symbolButtonGroup.getSelection() != null) {
			 String actionCommand = symbolButtonGroup.getSelection().getActionCommand();
			 if (actionCommand.startsWith("EFFECT_")) {
				 return new EffectSymbol(playerDisplay, actionCommand, gameMasterDisplay.getIntegerProperty("imagePixelsPerMapInch", 72), gameMasterDisplay.getIntegerProperty("unitsPerMapInch", 5), gameMasterDisplay.getProperty("unitLabel", "'"));
			 } else {
				 return new FileSymbol("symbol", actionCommand);
			 }
		 }
		 return null;
	 }

	 /**
	  * Replaces the symbols on the game master view only, unlike addSymbol and removeMapSymbolAt,
	  * which update both displays.
	  */
	 public void setSymbols(List<PlayerMapSymbol> symbols) {
		 gameMasterDisplay.setSymbols(symbols);
		 gameMasterDisplay.repaint();
	 }

	 public void addSymbol(PlayerMapSymbol symbol) {
		gameMasterDisplay.addSymbol(symbol);
		 playerDisplay.addSymbol(symbol);
		 gameMasterDisplay.repaint();
		 playerDisplay.repaint();
	 }

	 public void removeMapSymbolAt(int x, int y) {
		 gameMasterDisplay.removeMapSymbolAt(x, y);
		 playerDisplay.removeMapSymbolAt(x, y);
		 gameMasterDisplay.repaint();
		 playerDisplay.repaint();
	 }

	 public String getTool() {
		 return toolButtonGroup.getSelection().getActionCommand();
	 }
	 /**
	  * Ctrl+1, Ctrl+2 and Ctrl+3 select Rectangle, Circle and Polygon. Clearing and then selecting
	  * at once keeps exactly one tool selected. keyReleased repeats the same choice, which leaves
	  * the result unchanged.
	  */
	 public void keyPressed(KeyEvent ke) {
         if (ke.isControlDown() && ke.getKeyCode() == KeyEvent.VK_1) {
		 toolButtonGroup.clearSelection();
		 toolButtonGroup.setSelected(rectangleMenuItem.getModel(), true);
         } else if (ke.isControlDown() && ke.getKeyCode() == KeyEvent.VK_2) {
	         toolButtonGroup.clearSelection();
	         toolButtonGroup.setSelected(circleMenuItem.getModel(), true);	        	 
         } else if (ke.isControlDown() && ke.getKeyCode() == KeyEvent.VK_3) {
        	 toolButtonGroup.clearSelection();
        	 toolButtonGroup.setSelected(polygonMenuItem.getModel(), true);	        	 
         }
	 }

	@Override
	public void keyReleased(KeyEvent ke) {
          // Escape and Enter are checked before the Ctrl combinations and are passed on whether or
          // not Ctrl is held; Ctrl+Z is handled only on release.
          if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
        	  gameMasterDisplay.notifyEscapePressed();
          } else if (ke.getKeyCode() == KeyEvent.VK_ENTER) {
        	  gameMasterDisplay.notifyEnterPressed();	        	 
          } else if (ke.isControlDown() && ke.getKeyCode() == KeyEvent.VK_1) {
		 toolButtonGroup.clearSelection();
		 toolButtonGroup.setSelected(rectangleMenuItem.getModel(), true);
        } else if (ke.isControlDown() && ke.getKeyCode() == KeyEvent.VK_2) {
	         toolButtonGroup.clearSelection();
	         toolButtonGroup.setSelected(circleMenuItem.getModel(), true);	        	 
        } else if (ke.isControlDown() && ke.getKeyCode() == KeyEvent.VK_3) {
        	 toolButtonGroup.clearSelection();
        	 toolButtonGroup.setSelected(polygonMenuItem.getModel(), true);	        	 
         } else if (ke.isControlDown() && ke.getKeyCode() == KeyEvent.VK_Z) {
			gameMasterDisplay.notifyUndo();
		}
		 }

	@Override
	public void keyTyped(KeyEvent ke) {
	}

	/**
	 * Reads the shared properties through the static instance, defaulting to true when the key is
	 * absent.
	 */
	public static boolean animationEnabled() {
		return Boolean.parseBoolean(gameMasterScreen.properties.getProperty("animationEnabled", "true"));
	}

	public void repaintAll() {
		gameMasterDisplay.repaint();
		playerDisplay.repaint();
	}
}
