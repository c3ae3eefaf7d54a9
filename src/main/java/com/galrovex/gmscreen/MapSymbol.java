/*
 * Loads an image file as a map symbol, scaled from 72 pixels per inch to the map's pixels per inch
 * and centred on a map point. The constructor builds the cache key and picks the animated or
 * static loader. It stores both results in two static caches shared by every instance, then takes
 * the size from the static copy and derives the top-left corner. getImage serves one copy or the
 * other by the global animation flag, and contains hit-tests the scaled rectangle.
 */
package com.galrovex.gmscreen;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class MapSymbol implements PlayerMapSymbol {
    /**
     * Divisor of the scale factor imagePixelsPerInch / 72: 144 doubles each side, 36 halves it.
     */
    private static final double IMAGE_RESOLUTION = 72;

	/**
	 * Animated for a freshly loaded GIF; for other files it is the same object as bufferedImage.
	 */
	private Image image;
    private BufferedImage bufferedImage;
    private int x;
    private int y;
    private Point topLeftPoint;
    private int scaledWidth;
    private int scaledHeight;

    /**
     * Keyed by cacheKey, so symbols of one file at one resolution share their scaled images;
     * flush() leaves the entries in place.
     */
    private static Map<String, Image> imageCache = new HashMap<String, Image>();
    private static Map<String, BufferedImage> bufferedImageCache = new HashMap<String, BufferedImage>();

    /**
     * Must be set before either loader runs, because both loaders read the caches with it.
     */
    private String cacheKey = null;

    public MapSymbol(File file, int x, int y, int imagePixelsPerInch, ImageObserver imageObserver) {
        try {
        	cacheKey = imagePixelsPerInch + "_" + file.getAbsolutePath();

            // Paths ending in ".gif", in any case, go through ImageIcon, which keeps the
            // animation frames.
            if (!file.getAbsolutePath().toLowerCase().endsWith(".gif")) {
                createStaticImage(file, imagePixelsPerInch);
            } else {
                createAnimatedImage(file, imagePixelsPerInch, imageObserver);
            }

            imageCache.put(cacheKey, image);
            bufferedImageCache.put(cacheKey, bufferedImage);
            // The size comes from the static copy because a cache hit skips the loaders' size
            // assignment.
            scaledWidth = bufferedImage.getWidth(imageObserver);
            scaledHeight = bufferedImage.getHeight(imageObserver);
            this.x = x;
            this.y = y;
            // The top-left corner that centres the image on (x, y). For example, x = 100 and width
            // 40 give 80.
            topLeftPoint = new Point(this.x - scaledWidth/2, this.y - scaledHeight/2);
        } catch (Exception e) {
            // Any failure ends here, such as ImageIO.read returning null for an unreadable format;
            // the trace is printed and a RuntimeException naming the path is thrown.
            e.printStackTrace();
            throw new RuntimeException("Could not create MapSymbol with image: " + file.getAbsolutePath());
        }
    }

    /**
     * ImageIcon waits for the image to load, so its width and height are known here; the static
     * copy is read separately with ImageIO, which returns the first frame.
     */
    private void createAnimatedImage(File file, int imagePixelsPerInch, ImageObserver imageObserver) throws IOException {
        image = imageCache.get(cacheKey);
        bufferedImage = bufferedImageCache.get(cacheKey);

        if (image == null) {
	        double scaleFactor = imagePixelsPerInch / IMAGE_RESOLUTION;
        	
            Image original = new ImageIcon(file.getAbsolutePath()).getImage();

			scaledWidth = (int) (original.getWidth(imageObserver) * scaleFactor);
			scaledHeight = (int) (original.getHeight(imageObserver) * scaleFactor);
            // The toolkit's scaled instance keeps the animation frames.
            image = original.getScaledInstance(scaledWidth, scaledHeight, Image.SCALE_DEFAULT);
            bufferedImage = scale(ImageIO.read(file));
            image.setAccelerationPriority(1);
        }
    }

    private void createStaticImage(File file, int imagePixelsPerInch) throws IOException {
        double scaleFactor = imagePixelsPerInch / IMAGE_RESOLUTION;

        image = imageCache.get(cacheKey);
        bufferedImage = bufferedImageCache.get(cacheKey);

        if (image == null) {
            bufferedImage = ImageIO.read(file);
            // Sizes truncate: 50 px at 100 pixels per inch gives 69.44, so 69. A size that
            // truncates to 0 makes the BufferedImage constructor throw.
            scaledWidth = (int) (bufferedImage.getWidth() * scaleFactor);
            scaledHeight = (int) (bufferedImage.getHeight() * scaleFactor);
            bufferedImage = scale(bufferedImage);
            image = bufferedImage;
        }
    }

    /**
     * Needs scaledWidth and scaledHeight set first; draws with bilinear filtering into a new ARGB
     * image so transparency survives.
     */
    private BufferedImage scale(BufferedImage original) {
        BufferedImage scaled = new BufferedImage(scaledWidth, scaledHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = scaled.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2d.drawImage(original, 0, 0, scaledWidth, scaledHeight, null);
        g2d.dispose();
        return scaled;
    }

	public Image getImage() {
		if (GameMasterScreen.animationEnabled()) {
			return image;
		} else {
			return bufferedImage;
		}
	}

	public Image getStaticImage() {
		return bufferedImage;
	}
    
    public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}


	public Point getTopLeftPoint() {
        return topLeftPoint;
    }

    @Override
    public boolean contains(int x, int y) {
		// Edges follow Rectangle: with top-left (80, 80) and width 40, x = 80 hits and x = 120
		// misses.
		Rectangle shape = new Rectangle(topLeftPoint.x, topLeftPoint.y, scaledWidth, scaledHeight);
        return shape.contains((double) x, (double) y);
	}

    @Override
    public void flush() {
		getImage().flush();
		getStaticImage().flush();
	}
}
