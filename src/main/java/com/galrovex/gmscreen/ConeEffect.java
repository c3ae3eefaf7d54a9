/*
 * Cone measuring effect: a pie slice with its apex at the start point, its radius the start-to-end
 * distance and its opening the configured degrees, centred on the direction toward the end point.
 * Hit-testing also accepts a small square at the apex.
 */
package com.galrovex.gmscreen;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

public class ConeEffect extends Effect {

  private final int degrees;

  public ConeEffect(PlayerDisplay playerDisplay, int pixelsPerUnit, int unitsPerInch, int degrees, String unitLabel) {
    super(playerDisplay, pixelsPerUnit, unitsPerInch, unitLabel);
    this.degrees = degrees;
  }

  @Override
  public void paint(Graphics2D g2d, Point startingPoint, Point endPoint) {
    Shape shape = getShape(startingPoint, endPoint);
    g2d.setColor(FILL_COLOR);
    g2d.fill(shape);
    g2d.setStroke(OUTLINE_STROKE);
    g2d.setColor(OUTLINE_COLOR);
    g2d.draw(shape);
    g2d.setColor(OUTLINE_COLOR);
    g2d.fill(new Ellipse2D.Double(startingPoint.x - 5, startingPoint.y - 5, 10, 10));
    drawDistanceLabel(g2d, new Point(startingPoint.x + 5, startingPoint.y + 5));
  }

  protected void drawDistanceLabel(Graphics2D g2d, Point startingPoint) {
    String distance = calculateDistanceLabel();
    g2d.setColor(LABEL_COLOR);
    g2d.setFont(LABEL_FONT);
    g2d.drawString(distance, startingPoint.x, startingPoint.y);
  }

  @Override
  public Shape getShape(final Point startingPoint, final Point endPoint) {
    Point stop = endPoint;
    if (stop == null) {
      stop = startingPoint;
    }
    double diameter = startingPoint.distance(stop) * 2;
    // angle runs clockwise on screen because y grows downward, while Arc2D angles run
    // counterclockwise, so it is negated; subtracting half the opening (integer division) centres
    // the slice. An end straight to the right with 60 degrees gives start -30 and extent 60.
    double rotation = 0 - angle(startingPoint, stop) - (degrees / 2);
    Rectangle2D.Double boundingBox = new Rectangle2D.Double(startingPoint.x - diameter / 2, startingPoint.y - diameter / 2, diameter, diameter);
    return new Arc2D.Double(boundingBox, rotation, degrees, Arc2D.PIE);
  }

  /**
   * @return angle in degrees
   */
  public double angle(Point start, Point end) {
    // Result lies from 0 up to 360 degrees with y pointing down. atan alone covers two quadrants,
    // so pi is added when dx is negative and 2 pi when only dy is negative: dx -10, dy 10 gives
    // -45 + 180 = 135 degrees. Coincident points give 0.
    double dx = end.getX() - start.getX();
    double dy = end.getY() - start.getY();
    double angle = 0.0d;

    // Calculate angle
    if (dx == 0.0) {
      if (dy == 0.0) {
        angle = 0.0;
      } else if (dy > 0.0) {
        angle = Math.PI / 2.0;
      } else {
        angle = (Math.PI * 3.0) / 2.0;
      }
    } else if (dy == 0.0) {
      if (dx > 0.0) {
        angle = 0.0;
      } else {
        angle = Math.PI;
      }
    } else {
      if (dx < 0.0) {
        angle = Math.atan(dy / dx) + Math.PI;
      } else if (dy < 0.0) {
        angle = Math.atan(dy / dx) + (2 * Math.PI);
      } else {
        angle = Math.atan(dy / dx);
      }
    }
    return angle * 180 / Math.PI;
  }

  @Override
  protected Shape getContainsShape(Point startingPoint, Point endPoint) {
    Area area = new Area(getShape(startingPoint, endPoint));
    // The 20-pixel square extends right and down from the apex, keeping it clickable even when the
    // cone has no length.
    area.add(new Area(new Rectangle2D.Double(startingPoint.x, startingPoint.y, 20, 20)));
    return area;
  }
}
