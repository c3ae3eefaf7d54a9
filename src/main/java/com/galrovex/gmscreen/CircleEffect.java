/*
 * Circle measuring effect centred on the start point, with the end point setting the radius; paint
 * fills it translucently, outlines it, marks the centre with a dot and draws the distance label
 * just below and right of the centre.
 */
package com.galrovex.gmscreen;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

public class CircleEffect extends Effect {

  public CircleEffect(PlayerDisplay playerDisplay, int pixelsPerUnit, int unitsPerInch, String unitLabel) {
    super(playerDisplay, pixelsPerUnit, unitsPerInch, unitLabel);
  }

  @Override
  public void paint(Graphics2D g2d, Point startingPoint, Point endPoint) {
    Shape shape = getShape(startingPoint, endPoint);

    g2d.setColor(FILL_COLOR);
    g2d.fill(shape);
    g2d.setStroke(OUTLINE_STROKE);
    g2d.setColor(OUTLINE_COLOR);
    g2d.draw(shape);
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
  public Shape getShape(Point startingPoint, Point endPoint) {
    if (endPoint == null) {
      endPoint = startingPoint;
    }
    // Diameter is twice the start-to-end distance: start (100,100) and end (130,140) are 50 apart,
    // giving a 100-wide circle with its box at (50,50). A null end or coincident points give a
    // 10-pixel circle instead.
    double diameter = startingPoint.distance(endPoint) * 2;

    if (diameter == 0) {
      diameter = 10;
    }
    return new Ellipse2D.Double(startingPoint.x - diameter / 2, startingPoint.y - diameter / 2, diameter, diameter);
  }

  @Override
  protected Shape getContainsShape(Point startingPoint, Point endPoint) {
    // for circle... make sure the fill area is clickable
    Point newEndpoint = endPoint;
    // Ends closer than 10 pixels are moved to (+10,+10), a radius of about 14, so even a tiny
    // circle keeps a clickable area.
    if (startingPoint.distance(endPoint) < 10) {
      newEndpoint = new Point(startingPoint.x + 10, startingPoint.y + 10);
    }
    return getShape(startingPoint, newEndpoint);
  }
}
