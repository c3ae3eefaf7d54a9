/*
 * Base for measuring effects that keeps the stored start and end points and the scale used to turn
 * pixel length into units. Subclasses supply the drawn shape and the hit-test shape; paint
 * receives points mapped by the display, while contains and the distance label use the stored
 * points.
 */
package com.galrovex.gmscreen;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Stroke;

public abstract class Effect implements PlayerMapSymbol {
  protected static final Color LABEL_COLOR = Color.RED;
  protected static final Font LABEL_FONT = new Font("Sans-serif", Font.BOLD, 20);
  /**
   * Fill, line and outline colours and the stroke are static and non-final, so they are shared by
   * every effect.
   */
  protected static Color FILL_COLOR = new Color(255, 255, 255, 75);
  protected static Color LINE_FILL_COLOR = new Color(255, 255, 255, 150);
  protected static Color OUTLINE_COLOR = Color.WHITE;
  private Point startPoint;
  private Point endPoint;
  private final int pixelsPerUnit;
  private final int unitsPerInch;
  private String unitLabel;
  protected final PlayerDisplay playerDisplay;

  protected static Stroke OUTLINE_STROKE = new BasicStroke(3);

  public Effect(final PlayerDisplay playerDisplay, final int pixelsPerUnit, final int unitsPerInch, final String unitLabel) {
    this.playerDisplay = playerDisplay;
    this.pixelsPerUnit = pixelsPerUnit;
    this.unitsPerInch = unitsPerInch;
    this.unitLabel = unitLabel;
  }

  protected String calculateDistanceLabel() {
    return calculateDistance() + getUnitLabel();
  }

  protected int calculateDistance() {
    // Pixel length divided by pixelsPerUnit, times unitsPerInch, rounded: 150 pixels with
    // pixelsPerUnit 50 and unitsPerInch 5 gives 15; the label appends unitLabel directly with no
    // separator.
    return (int) Math.round(startPoint.distance(endPoint) / getPixelsPerUnit() * getUnitsPerInch());
  }

  protected String getUnitLabel() {
    return unitLabel;
  }

  public void setStartPoint(Point startPoint) {
    // Setting the start also moves the end there, so a new effect measures zero until setEndPoint
    // is called.
    this.startPoint = startPoint;
    this.endPoint = startPoint;
  }

  public void setEndPoint(Point endPoint) {
    this.endPoint = endPoint;
  }

  public abstract Shape getShape(Point startingPoint, Point endPoint);

  public abstract void paint(Graphics2D g2d, Point startingPoint, Point endPoint);

  public int getPixelsPerUnit() {
    return pixelsPerUnit;
  }

  public int getUnitsPerInch() {
    return unitsPerInch;
  }

  @Override
  public void flush() {
    // noop
  }

  @Override
  public boolean contains(final int x, final int y) {
    return getContainsShape(startPoint, endPoint).contains(x, y);
  }

  protected abstract Shape getContainsShape(Point startingPoint, Point endPoint);

  public Point getStartPoint() {
    return startPoint;
  }

  public Point getEndPoint() {
    return endPoint;
  }
}
