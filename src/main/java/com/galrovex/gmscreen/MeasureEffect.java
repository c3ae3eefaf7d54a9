/*
 * Draws a measuring line between two map points with a distance label, and chains measurements. A
 * new line that starts on the end of an earlier one adds that line's running total to its own
 * length. setStartPoint finds the earlier line among the display's symbols,
 * getExtendedEffectDistance does the sum, and paint shows the sum in the label.
 */
package com.galrovex.gmscreen;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

public class MeasureEffect extends Effect {
	private int extendedEffectDistance = 0;

	public MeasureEffect(PlayerDisplay playerDisplay, int pixelsPerUnit, int unitsPerInch, String unitLabel) {
		super(playerDisplay, pixelsPerUnit, unitsPerInch, unitLabel);
	}
	@Override
	public void setStartPoint(Point startPoint) {
		super.setStartPoint(startPoint);

		// The first match wins. Both 10-by-10 boxes are anchored at their points, not centred, so
		// they overlap when both coordinates differ by less than 10: end (100, 100) and start
		// (108, 95) chain.
		for (PlayerMapSymbol symbol : playerDisplay.getSymbols()) {
			if (symbol instanceof MeasureEffect) {
				MeasureEffect effect = (MeasureEffect)symbol;
				if (this.getStartPointArea().intersects(effect.getEndPointArea())) {
					// The earlier effect's value already includes its own predecessor, so totals
					// accumulate along the whole chain.
					extendedEffectDistance = effect.getExtendedEffectDistance();
					break;
				}
			}
		}
	}

	/**
	 * calculateDistance comes from Effect; for example, 15 plus a carried 30 labels 45.
	 */
	private int getExtendedEffectDistance() {
		return calculateDistance() + extendedEffectDistance;
	}
	@Override
	public void paint(Graphics2D g, Point adjustedStartPoint, Point adjustedEndPoint) {
		g.setColor(LINE_FILL_COLOR);
		g.setStroke(new BasicStroke(10, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
		g.draw(this.getShape(adjustedStartPoint, adjustedEndPoint));

		g.setColor(OUTLINE_COLOR);
		g.fill(new Ellipse2D.Double(adjustedStartPoint.x-5, adjustedStartPoint.y-5, 10, 10));
	    g.fill(new Ellipse2D.Double(adjustedEndPoint.x-5, adjustedEndPoint.y-5, 10, 10));
		
		// The label sits 5 pixels right of and below the end point.
		drawDistanceLabel(g, new Point(adjustedEndPoint.x + 5, adjustedEndPoint.y + 5));
	}
	protected void drawDistanceLabel(Graphics2D graphics2D, Point endPoint) {
		graphics2D.setColor(LABEL_COLOR);
		graphics2D.setFont(LABEL_FONT);
		int distance = getExtendedEffectDistance();
		graphics2D.drawString(distance + getUnitLabel(), endPoint.x, endPoint.y);
	}

	private Rectangle2D getEndPointArea() {
		Point endPoint = getEndPoint();
		return new Rectangle2D.Double(endPoint.x, endPoint.y, 10, 10);
	}
	private Rectangle2D getStartPointArea() {
		Point startPoint = getStartPoint();
		return new Rectangle2D.Double(startPoint.x, startPoint.y, 10, 10);
	}
	@Override
	public Shape getShape(Point adjustedStartPoint, Point adjustedEndPoint) {
		// Before a drag sets an end point, the line has zero length at the start point.
		if (adjustedEndPoint == null) {
			adjustedEndPoint = adjustedStartPoint;
		}
		return new Line2D.Double(adjustedStartPoint, adjustedEndPoint);
	}
	@Override
	protected Area getContainsShape(Point adjustedStartPoint, Point adjustedEndPoint) {
	    Area area = new Area(this.getShape(adjustedStartPoint, adjustedEndPoint));
	    area.add(new Area(new Ellipse2D.Double(adjustedStartPoint.x-5, adjustedStartPoint.y-5, 10, 10)));
	    area.add(new Area(new Ellipse2D.Double(adjustedEndPoint.x-5, adjustedEndPoint.y-5, 10, 10)));
	    
		return area;
	}
}
