/*
 * Paints the map on the players' screen at true physical scale, turned in quarter steps, and turns
 * mouse input there into map actions. paintComponent builds a rotate-translate-scale transform,
 * keeps it in tx and passes the transformed Graphics to the parent display. The mouse handlers
 * invert tx and add the view offset to get map pixels. They then start and stretch an effect, or
 * place and remove image symbols, through gameMasterScreen. Scale factors come from the shared
 * properties as screen pixels per inch over image pixels per map inch.
 */
package com.galrovex.gmscreen;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.awt.image.ImageObserver;
import java.util.Properties;

import javax.swing.SwingUtilities;

public class PlayerDisplay extends AbstractGameDisplay implements MouseListener, MouseMotionListener, ImageObserver {
	private static final int ROTATE_NORMAL = 0;
	private static final int ROTATE_RIGHT = 1;
	private static final int ROTATE_LEFT = 2;
	private static final int ROTATE_DOWN = 3;

	/**
	 * Holds one of the four ROTATE constants; the view-offset getters and the setter read it to
	 * decide whether x and y swap.
	 */
	private int playerViewRotation = ROTATE_NORMAL;
	private int playerViewOffsetX;
	private int playerViewOffsetY;
	private final GameMasterScreen gameMasterScreen;

	private Effect activeEffect;

	/**
	 * Null until the first paint; transformPoint inverts whatever transform the last paint used.
	 */
	private AffineTransform tx = null;
	
	public PlayerDisplay(Properties properties, GameMasterScreen gameMasterScreen) {
		super(properties);
		this.gameMasterScreen = gameMasterScreen;
		this.setBackground(Color.BLACK);

		this.addMouseListener(this);
		this.addMouseMotionListener(this);
	}

	public Paint getOverlayColor() {
		return Color.BLACK;
	}

	public Area getSelectionOverlay() {
		return null;
	}

	protected void clearSelectedShapes() {
		super.clearSelectedShapes();
		this.activeEffect = null;
	}

	public void paintComponent(Graphics g) {
		// Works on a copy so the added transform does not stay on Swing's Graphics.
		Graphics2D g2 = (Graphics2D) g.create();
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
				RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);

		g2.setColor(Color.BLACK);
		// Filled before the transform, in device space, so the whole visible area turns black.
		g2.fillRect(-10000, -10000, 20000, 20000);
		
		// The display's own rotation and scale are kept so transformPoint can map mouse positions
		// back into map coordinates. They go on top of the Graphics' own transform, which holds
		// Swing's translation when only a region is repainted.
		tx = new AffineTransform();
		switch (playerViewRotation) {
		case ROTATE_LEFT:
			// Each translation is about one screen dimension in device pixels, since map width
			// times scale is physical width times screen pixels per inch. It moves the
			// quarter-turned map back into the positive quadrant.
			tx.quadrantRotate(3, 0, 0);
			tx.translate(-getPlayerMapHeight()*calculateScaleFactorY(),0);
			break;
		case ROTATE_RIGHT:
			tx.quadrantRotate(1, 0,0);
			tx.translate(0, -getPlayerMapWidth()*calculateScaleFactorX());
			break;
		case ROTATE_DOWN:
			tx.quadrantRotate(2, 0, 0);
			tx.translate(-getPlayerMapWidth()*calculateScaleFactorX(),-getPlayerMapHeight()*calculateScaleFactorY());
			break;
		default:
			break;
		}
		// Appended last, so the scale applies first, to map coordinates.
		tx.scale(calculateScaleFactorX(), calculateScaleFactorY());
		g2.transform(tx);
		
		super.paintComponent(g2);
        g2.dispose();
	}
	
	/**
	 * Before any paint the point is returned as is. If tx cannot be inverted, which takes a zero
	 * scale, the result stays (0, 0).
	 */
	private Point transformPoint(Point p) {
		if (tx == null) {
			return p;
		} else {
			Point newPoint = new Point();
			try {
				tx.inverseTransform(p, newPoint);
			} catch (NoninvertibleTransformException e) {
				e.printStackTrace();
			}
			return newPoint;
		}
	}
	
	protected int getImageHeight() {
		return (int)(super.getImageHeight() * calculateScaleFactorY());
	}

	protected int getImageWidth() {
		return (int)(super.getImageWidth() * calculateScaleFactorX());
	}

	/**
	 * Swing clips painting to getWidth x getHeight, so once a map is open these are the display's
	 * real bounds in the player frame, where the rotation and the view offset put the map. With no
	 * map they stay 0, so nothing is painted.
	 */
	public int getWidth() {
		return getImageWidth() > 0 ? getBounds().width : 0;
	}

	public int getHeight() {
		return getImageHeight() > 0 ? getBounds().height : 0;
	}

	/**
	 * Screen pixels per inch over image pixels per map inch: 1920 pixels across 20 inches is 96,
	 * and 48 image pixels per map inch gives 2.0.
	 */
	public double calculateScaleFactorX() {
		return getPlayerDisplayPixelsPerInchX()/getIntegerProperty("imagePixelsPerMapInch");
	}

	public double calculateScaleFactorY() {
		return getPlayerDisplayPixelsPerInchY()/getIntegerProperty("imagePixelsPerMapInch");
	}

	protected double getPlayerDisplayPixelsPerInchX() {
		return getIntegerProperty("playerDisplayResolutionX")/getDoubleProperty("playerDisplayPhysicalWidth");
	}

	protected double getPlayerDisplayPixelsPerInchY() {
		return getIntegerProperty("playerDisplayResolutionY")/getDoubleProperty("playerDisplayPhysicalHeight");
	}

	/**
	 * Stored swapped for left and right turns; getAdjustedPlayerViewOffsetX/Y swap back, so they
	 * return the pair passed here while the rotation stays in one group. Switching between
	 * normal/down and left/right without a new call swaps the offsets read back.
	 */
	public void setViewOffset(int x, int y) {
		if (playerViewRotation == ROTATE_NORMAL) {
			this.playerViewOffsetX = x;
			this.playerViewOffsetY = y;
		} else if (playerViewRotation == ROTATE_RIGHT) {
			this.playerViewOffsetX = y;
			this.playerViewOffsetY = x;
		} else if (playerViewRotation == ROTATE_LEFT) {
			this.playerViewOffsetX = y;
			this.playerViewOffsetY = x;
		} else if (playerViewRotation == ROTATE_DOWN) {
			this.playerViewOffsetX = x;
			this.playerViewOffsetY = y;
		}
	}
	/**
	 * Always the negation of getAdjustedPlayerViewOffsetX, so subtracting it adds the view offset.
	 */
	protected int getOffsetX() {
		switch(playerViewRotation) {
		case ROTATE_NORMAL: return -playerViewOffsetX;
		case ROTATE_RIGHT: return -playerViewOffsetY;
		case ROTATE_LEFT: return -playerViewOffsetY;
		case ROTATE_DOWN: return -playerViewOffsetX;
		default:
			throw new RuntimeException("Unknown Rotation: " + playerViewRotation);
		}
	}
	protected int getOffsetY() {
		switch(playerViewRotation) {
		case ROTATE_NORMAL: return -playerViewOffsetY;
		case ROTATE_RIGHT: return -playerViewOffsetX;
		case ROTATE_LEFT: return -playerViewOffsetX;
		case ROTATE_DOWN: return -playerViewOffsetY;
		default:
			throw new RuntimeException("Unknown Rotation: " + playerViewRotation);
		}
	}

	public void rotateNormal() {
		playerViewRotation = ROTATE_NORMAL;
		this.repaint();
	}
	public void rotateRight() {
		playerViewRotation = ROTATE_RIGHT;
		this.repaint();
	}
	public void rotateLeft() {
		playerViewRotation = ROTATE_LEFT;
		this.repaint();
	}
	public void rotateDown() {
		playerViewRotation = ROTATE_DOWN;
		this.repaint();
	}
	/**
	 * The visible map region in map pixels; for left and right turns the width and height swap, so
	 * 960 by 540 becomes 540 by 960.
	 */
	public Rectangle2D getViewRectangle() {
		return new Rectangle(getAdjustedPlayerViewOffsetX(), getAdjustedPlayerViewOffsetY(), getOrientedPlayerMapWidth(),
				getOrientedPlayerMapHeight());
	}

	public int getAdjustedPlayerViewOffsetX() {
		int x = 0;
		if (playerViewRotation == ROTATE_NORMAL || playerViewRotation == ROTATE_DOWN) {
			x = playerViewOffsetX;
		} else if (playerViewRotation == ROTATE_RIGHT || playerViewRotation == ROTATE_LEFT) {
			x = playerViewOffsetY;
		}
		return x;
	}
	public int getAdjustedPlayerViewOffsetY() {
		int y = 0;
		if (playerViewRotation == ROTATE_NORMAL || playerViewRotation == ROTATE_DOWN) {
			y = playerViewOffsetY;
		} else if (playerViewRotation == ROTATE_RIGHT || playerViewRotation == ROTATE_LEFT) {
			y = playerViewOffsetX;
		}
		return y;
	}

	public int getOrientedPlayerMapWidth() {
		int width = 0;
		if (playerViewRotation == ROTATE_NORMAL || playerViewRotation == ROTATE_DOWN) {
			width = getPlayerMapWidth();
		} else if (playerViewRotation == ROTATE_RIGHT || playerViewRotation == ROTATE_LEFT) {
			width = getPlayerMapHeight();
		}
		return width;
	}
	public int getOrientedPlayerMapHeight() {
		int height = 0;
		if (playerViewRotation == ROTATE_NORMAL || playerViewRotation == ROTATE_DOWN) {
			height = getPlayerMapHeight();
		} else if (playerViewRotation == ROTATE_RIGHT || playerViewRotation == ROTATE_LEFT) {
			height = getPlayerMapWidth();
		}
		return height;
	}

	/**
	 * Map pixels that fit on the screen: 20 inches at 48 gives 960.
	 */
	private int getPlayerMapHeight() {
		return (int)(getDoubleProperty("playerDisplayPhysicalHeight") * getIntegerProperty("imagePixelsPerMapInch"));
	}

	private int getPlayerMapWidth() {
		return (int)(getDoubleProperty("playerDisplayPhysicalWidth") * getIntegerProperty("imagePixelsPerMapInch"));
	}

	
	public void mouseClicked(MouseEvent event) {
	}

	public void mouseEntered(MouseEvent event) {
	}

	public void mouseExited(MouseEvent event) {
	}

	/**
	 * A left press with an effect selected starts that effect at the map point. With offset (200,
	 * 100), a click mapped back to (50, 30) starts at (250, 130). Any other button drops the
	 * active effect.
	 */
	public void mousePressed(MouseEvent event) {
		if (event.getButton() == MouseEvent.BUTTON1) {
			Symbol selectedSymbol = gameMasterScreen.getSelectedSymbol();

			if (selectedSymbol instanceof EffectSymbol) {
				activeEffect = ((EffectSymbol)selectedSymbol).getEffect();

				if (activeEffect != null) {
					Point p = transformPoint(event.getPoint());
					p.translate(-getOffsetX(), -getOffsetY());
					activeEffect.setStartPoint(p);
					gameMasterScreen.addSymbol(activeEffect);
				}
			}
		} else {
			this.activeEffect = null;
		}
		this.repaint();
	}

	public void mouseReleased(MouseEvent e) {
		Point p = transformPoint(e.getPoint());
		p.translate(-getOffsetX(), -getOffsetY());

		// Copied into finals for the deferred Runnable, which runs after this event's handling
		// returns.
		final int x = p.x;
		final int y = p.y;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The right button removes the symbol at the point; the left button with a file
				// selected places a new image symbol centred there.
				if (e.getButton() == MouseEvent.BUTTON3) {
					gameMasterScreen.removeMapSymbolAt(x, y);
				} else if (e.getButton() == MouseEvent.BUTTON1) {
					Symbol selectedSymbol = gameMasterScreen.getSelectedSymbol();
					
					if (selectedSymbol != null && selectedSymbol instanceof FileSymbol) {
						gameMasterScreen.addSymbol(new MapSymbol(((FileSymbol)selectedSymbol).getFile(), x, y,
								getIntegerProperty("imagePixelsPerMapInch"), PlayerDisplay.this));
					}
				}
			}
		});
		
		// Cleared right away, so drags after the release no longer move the effect's end point.
		this.activeEffect = null;

	}

	/**
	 * The property holds "x,y" in map pixels, and the result is the icon's top-left relative to
	 * the view. "500,300" with a 20-pixel icon and offset (200, 100) gives (290, 190). Null or
	 * empty gives null; text without a comma, or with non-digits, throws.
	 */
	Point getMarkerLocation() {
		String markerLocation = getProperty(PROPERTY_MARKER_LOCATION);
		if (markerLocation != null && !"".equals(markerLocation)) {
			Image markerIcon = getMarkerIcon();
			String[] locationCoordinates = markerLocation.split(",");
			return new Point(
					Integer.parseInt(locationCoordinates[0]) - markerIcon.getWidth(this)/2 - getAdjustedPlayerViewOffsetX(),
					Integer.parseInt(locationCoordinates[1]) - markerIcon.getHeight(this)/2 - getAdjustedPlayerViewOffsetY());
		} else {
			return null;
		}
	}

	protected Point getSymbolLocation(MapSymbol mapSymbol) {
		return getPointLocation(mapSymbol.getTopLeftPoint());
	}
	/**
	 * Converts map pixels to view-relative pixels; null passes through.
	 */
	public Point getPointLocation(Point p) {
		if (p == null) {
			return null;
		} else {
			return new Point(p.x - getAdjustedPlayerViewOffsetX(), p.y - getAdjustedPlayerViewOffsetY());
		}
	}

	protected double getScaleFactor() {
		// 1.1 over the x scale, never below 1: scale 0.5 gives 2.2, and scale 2 gives 1.
		return Math.max(1d, (1/calculateScaleFactorX()) * 1.1d);
	}

	protected Image getSymbolImage(MapSymbol mapSymbol) {
		return mapSymbol.getImage();
	}

	public void mouseDragged(MouseEvent e) {
		if (activeEffect != null) {
			Point p = transformPoint(e.getPoint());
			p.translate(-getOffsetX(), -getOffsetY());
			activeEffect.setEndPoint(p);
		}
		// Runs even when no effect is active.
		this.gameMasterScreen.repaintAll();
	}

	public void mouseMoved(MouseEvent e) {
	}
}
