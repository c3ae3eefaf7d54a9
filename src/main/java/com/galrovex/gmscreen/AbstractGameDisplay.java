/*
 * Swing component that paints a map in layers: the base image at the subclass offset, then map
 * symbols and measuring effects at subclass-mapped positions, then the marker icon, then an
 * optional fog that blacks out everything outside the selected shapes, and last a cyan outline of
 * the subclass's selection overlay. Each method here that changes the selection sets overlayDirty,
 * and paintComponent rebuilds the cached fog Area lazily on the next paint. Reported sizes come
 * from the base image, and settings are read from and written to the Properties passed in.
 */
package com.galrovex.gmscreen;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public abstract class AbstractGameDisplay extends JComponent {

  public static final Color TRANSPARENT = new Color(0, 0, 0, 0);
  public static final String PROPERTY_MARKER_LOCATION = "markerLocation";
  private boolean useFogOfWar = true;
  private BufferedImage baseImage = null;
  private Area fowOverlay = null;
  /**
   * Fallback size used when there is no base image or it reports a non-positive dimension; static
   * and non-final, so a change affects every display.
   */
  public static int IMAGE_WIDTH_DEFAULT = 0;
  public static int IMAGE_HEIGHT_DEFAULT = 0;
  private List<Shape> selectedShapes = new ArrayList<Shape>();
  private Properties properties;
  private Image markerIcon = new ImageIcon("image/marker.png").getImage();
  private List<PlayerMapSymbol> symbols = new ArrayList<PlayerMapSymbol>();
  /**
   * Set by each selection change; paint rebuilds the fog Area only when this is set or the cached
   * Area is null, then clears it.
   */
  private boolean overlayDirty = true;

  public AbstractGameDisplay(final Properties properties) {
    super();
    super.setBackground(Color.BLACK);
    this.properties = properties;
    setBackground(Color.BLACK);
  }

  /**
   * Keeps the given list itself, so later addSymbol, removal and clear calls change the caller's
   * list too.
   */
  protected void setSymbols(final List<PlayerMapSymbol> mapSymbols) {
    symbols = mapSymbols;
  }

  /**
   * Each symbol is flushed before the list is emptied so it can release what it holds; Effect's
   * flush does nothing.
   */
  protected void clearMapSymbols() {
    for (final PlayerMapSymbol symbol : symbols) {
      symbol.flush();
    }
    symbols.clear();
  }

  /**
   * Dropping both the selection and the cached fog means the next paint covers the whole image
   * again.
   */
  protected void clearSelectedShapes() {
    overlayDirty = true;
    clearFogOfWarOverlay();
    selectedShapes.clear();
    repaint();
  }

  public String getProperty(String key) {
    return getProperty(key, ""); //$NON-NLS-1$
  }

  public String getProperty(String key, String def) {
    return properties.getProperty(key, def);
  }

  /**
   * A null key is ignored; a null value removes the key, since Properties cannot store null
   * values.
   */
  protected void setProperty(String key, String value) {
    if (key == null) {
      return;
    }

    if (value == null) {
      properties.remove(key);
    } else {
      properties.setProperty(key, value);
    }
  }

  public int getIntegerProperty(String key) {
    return getIntegerProperty(key, 0);
  }

  /**
   * Any text Integer.parseInt rejects, including an unset key, yields def.
   */
  public int getIntegerProperty(String key, int def) {
    try {
      return Integer.parseInt(getProperty(key));
    } catch (NumberFormatException e) {
      return def;
    }
  }

  public double getDoubleProperty(String key) {
    return Double.parseDouble(getProperty(key));
  }

  /**
   * Before the swap, the component area is cleared to black and the old image flushed; the fog
   * Area is dropped because its rectangle was sized to the old image.
   */
  protected void setBaseImage(BufferedImage baseImage) {
    if (this.baseImage != null) {
      Graphics2D g2d = (Graphics2D) getGraphics();
      g2d.setBackground(Color.BLACK);
      g2d.clearRect(0, 0, this.getWidth(), this.getHeight());
      this.baseImage.flush();
      g2d.dispose();

      revalidate();

    }

    fowOverlay = null;
    this.baseImage = baseImage;
    repaint();
  }

  public void setSelectedShapes(List selectedShapes) {
    overlayDirty = true;
    this.selectedShapes = selectedShapes;
    repaint();
  }

  /**
   * Preferred size, getSize, getWidth and getHeight all report the base image's dimensions, so
   * layout and scroll panes see the image size whatever the actual bounds.
   */
  public Dimension getPreferredSize() {
    return new Dimension(getImageWidth(), getImageHeight());
  }

  public Dimension getSize() {
    return new Dimension(getImageWidth(), getImageHeight());
  }

  public void paintComponent(Graphics g) {
    super.paintComponent(g);
    Graphics2D g2d = (Graphics2D) g;
    g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.drawImage(baseImage, getOffsetX(), getOffsetY(), getObserver());
    drawMapSymbols(g2d);
    // Fog goes after the symbols so it also hides symbols in unrevealed areas. With fog on, its
    // offset translation stays on g2d and also applies to the selection outline; with fog off the
    // outline gets the same translation here.
    redrawFowOverlay(g2d);

    if (getSelectionOverlay() != null) {
      if (!useFogOfWar) {
        g2d.translate(getOffsetX(), getOffsetY());
      }
      // Dividing by the current scale keeps the outline near two device pixels: scale 0.5 gives
      // width 4, scale 2 gives 1, and scale 4 gives 0, raised to the minimum of 1.
      double scale = g2d.getTransform().getScaleX();
      int lineWidth = Math.max(1, (int) (2.0 / scale));
      g2d.setStroke(new BasicStroke(lineWidth));
      g2d.setColor(Color.CYAN);
      g2d.draw(getSelectionOverlay());
    }
  }

  private ImageObserver getObserver() {
    return this;
  }

  private void drawMarker(Graphics2D g2d) {
    final Point markerLocation = getMarkerLocation();
    if (markerLocation != null) {
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      g2d.drawImage(markerIcon, markerLocation.x, markerLocation.y, getObserver());
    }
  }

  /**
   * MapSymbols are drawn at their mapped top-left corner and Effects between their mapped start
   * and end; other symbol types are skipped. The marker comes last, above symbols but still below
   * the fog.
   */
  private void drawMapSymbols(Graphics2D g2d) {
    for (final PlayerMapSymbol symbol : symbols) {
      if (symbol instanceof MapSymbol) {
        MapSymbol mapSymbol = (MapSymbol) symbol;
        Point p = getPointLocation(mapSymbol.getTopLeftPoint());
        g2d.drawImage(getSymbolImage(mapSymbol), p.x, p.y, getObserver());
      } else if (symbol instanceof Effect) {
        Effect effect = (Effect) symbol;
        Point start = getPointLocation(effect.getStartPoint());
        Point stop = getPointLocation(effect.getEndPoint());
        effect.paint(g2d, start, stop);
      }
    }
    drawMarker(g2d);
  }

  protected abstract Image getSymbolImage(MapSymbol mapSymbol);

  protected abstract Point getPointLocation(Point point);

  protected void addSymbol(PlayerMapSymbol symbol) {
    symbols.add(symbol);
  }


  protected List<PlayerMapSymbol> getSymbols() {
    return symbols;
  }

  abstract Point getMarkerLocation();

  public Image getMarkerIcon() {
    return markerIcon;
  }

  public boolean imageUpdate(Image img, int infoflags, int x, int y, int width,
                             int height) {
    return super.imageUpdate(img, infoflags, x, y, width, height);
  }

  protected abstract int getOffsetX();

  protected abstract int getOffsetY();

  public abstract Area getSelectionOverlay();

  protected void removeMapSymbolAt(final int x, final int y) {
    if (symbols.size() == 0) {
      return;
    }

    // Searching from the end finds the most recently added, topmost symbol first; only that one is
    // removed.
    for (int i = symbols.size() - 1; i > -1; --i) {
      final PlayerMapSymbol candidate = symbols.get(i);
      if (candidate.contains(x, y)) {
        candidate.flush();
        symbols.remove(candidate);
        break;
      }
    }
  }

  private void redrawFowOverlay(Graphics2D g2d) {
    if (useFogOfWar) {
      g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

      if (overlayDirty || fowOverlay == null) {
        // The fog rectangle reaches 10 pixels past every edge of the image, for example (-10, -10,
        // 820, 620) for an 800 by 600 image, and each selected shape is cut out of it.
        fowOverlay = new Area(
            new Rectangle(-10, -10, (baseImage.getWidth() + 20), (baseImage.getHeight() + 20)));
        for (Shape shape : selectedShapes) {
          fowOverlay.subtract(new Area(shape));
        }
        overlayDirty = false;
      }

      AffineTransform at = g2d.getTransform();
      // The fog Area is in image coordinates, so shifting by the offset lines it up with the base
      // image drawn at that offset.
      at.translate(getOffsetX(), getOffsetY());
      g2d.setTransform(at);

      g2d.setPaint(getOverlayColor());
      g2d.fill(fowOverlay);
    }
  }

  protected abstract double getScaleFactor();

  protected int getImageHeight() {
    return (baseImage == null || baseImage.getHeight() <= 0 ? IMAGE_HEIGHT_DEFAULT : baseImage.getHeight());
  }

  protected int getImageWidth() {
    return (baseImage == null || baseImage.getWidth() <= 0 ? IMAGE_WIDTH_DEFAULT : baseImage.getWidth());
  }

  public int getWidth() {
    return getImageWidth();
  }

  public int getHeight() {
    return getImageHeight();
  }

  public Paint getOverlayColor() {
    return Color.BLACK;
  }

  /**
   * Null shapes are ignored. Unlike setSelectedShapes, this and removeLastSelectedShape do not
   * repaint, so the caller must.
   */
  protected void addSelectedShape(Shape shape) {
    if (shape == null) {
      return;
    }
    selectedShapes.add(shape);
    overlayDirty = true;
  }

  protected void removeLastSelectedShape() {
    if (selectedShapes.size() == 0) {
      return;
    }
    selectedShapes.remove(selectedShapes.size() - 1);
    overlayDirty = true;
  }

  public List<Shape> getSelectedShapes() {
    return selectedShapes;
  }

  public void useFogOfWar(boolean isSet) {
    useFogOfWar = isSet;
    repaint();
  }

  public boolean isUseFogOfWar() {
    return useFogOfWar;
  }

  public void clearFogOfWarOverlay() {
    fowOverlay = null;
  }
}
