/*
 * Draws marker symbols into small square transparent images and stores them, with color and
 * frequency, on a marker memory model. createImage dispatches on the shape to one drawing method.
 * Each drawing method makes a size-by-size ARGB image, draws with antialiasing in the given color
 * and disposes the graphics before returning the image. storeMarkers places a marker at the actual
 * center frequency and sets images by style, while storeMarkerColorAndImage keeps the stored
 * frequencies and only refreshes the color and images. Both store methods build their images at
 * MARKER_PIXEL_SIZE.
 */
package com.pellevex.decimator.view.menu.marker;

import com.pellevex.decimator.model.DecimatorModel;
import com.pellevex.decimator.model.marker.MarkerMemoryModel;
import com.pellevex.decimator.model.marker.MarkerShape;
import com.pellevex.decimator.model.marker.MarkerStyle;
import com.pellevex.decimator.model.settings.CenterFrequency;
import com.pellevex.decimator.model.settings.SettingKey;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

public class MarkerBuilder
{
	/**
	 * Width and height in pixels of every image the two store methods create; it is not final, so
	 * a new value applies only to images made after the change.
	 */
	public static int MARKER_PIXEL_SIZE = 15;
	
	public static BufferedImage createImage(MarkerShape markerShape, int size, Color color)
	{
		BufferedImage image = null;
		
		// A shape with no case here returns null, and a null shape throws NullPointerException
		// from the enum switch.
		switch (markerShape)
		{
			case PLUS:
				image = createPlus(size, color);
				break;
			case X:
				image = createX(size, color);
				break;
			case DIAMOND:
				image = createDiamond(size, color);
				break;
			case UP_FACING_TRIANGLE:
				image = createUpFacingTriangle(size, color);
				break;
			case RIGHT_FACING_TRIANGLE:
				image = createRightFacingTriangle(size, color);
				break;
			case DOWN_FACING_TRIANGLE:
				image = createDownFacingTriangle(size, color);
				break;
			case LEFT_FACING_TRIANGLE:
				image = createLeftFacingTriangle(size, color);
				break;
			case CIRCLE:
				image = createCircle(size, color);
				break;
			case DO_NOT_ENTER:
				image = createDoNotEnter(size, color);
				break;
			case CIRCLE_PLUS:
				image = createCirclePlus(size, color);
				break;
		}
		
		return image;
	}

	public static BufferedImage createPlus(int size, Color color)
	{
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		
		// Get the graphics object
		Graphics2D g2d = image.createGraphics();
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(color);
		g2d.setStroke(new BasicStroke((int) 4));
		// The center row and column are (size-1)/2 truncated, which is 7 for a size of 15, and
		// both 4-pixel lines run the full width or height.
		g2d.drawLine(0, (int) ((image.getHeight()-1)/2.0), image.getWidth(), (int) ((image.getHeight()-1)/2.0));
		g2d.drawLine((int) ((image.getWidth()-1)/2.0), 0, (int) ((image.getWidth()-1)/2.0), image.getHeight());
		g2d.dispose();
		
		return image;
	}
	
	public static BufferedImage createX(int size, Color color)
	{
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		
		// Get the graphics object
		Graphics2D g2d = image.createGraphics();
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(color);
		g2d.setStroke(new BasicStroke((int) 4));
		// The diagonals are inset by 3 pixels: at size 15 they run from (3,3) to (12,12) and from
		// (12,3) to (3,12), which keeps the square ends of the 4-pixel stroke, reaching 2 pixels
		// past each end point, inside the image.
		g2d.drawLine(3, 3, image.getWidth()-3, image.getHeight()-3);
		g2d.drawLine(image.getWidth()-3, 3, 3, image.getHeight()-3);
		g2d.dispose();
		
		return image;
	}
	
	public static BufferedImage createDiamond(int size, Color color)
	{
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		
		// Get the graphics object
		Graphics2D g2d = image.createGraphics();
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(color);
		g2d.setStroke(new BasicStroke((int) 1));
		// The vertices are top, right, bottom and left, then the top again; at size 15 these are
		// (7,0), (15,7), (7,15) and (0,7).
		int[] nPoint = {(int) (image.getWidth()/2.0), (int) (image.getWidth()), (int) (image.getWidth()/2.0), 0, (int) (image.getWidth()/2.0)};
		g2d.fillPolygon(nPoint, new int[] {0, (int) (image.getHeight()/2.0), (int) (image.getHeight()), (int) (image.getHeight()/2.0), 0}, nPoint.length);
		g2d.dispose();
		
		return image;
	}

	public static BufferedImage createUpFacingTriangle(int size, Color color)
	{
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		
		// Get the graphics object
		Graphics2D g2d = image.createGraphics();
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(color);
		g2d.setStroke(new BasicStroke((int) 1));
		// The apex is at the top center and the base spans the full width, with the y values
		// holding it in the middle half; at size 15 the points are (7,3), (15,11) and (0,11).
		int[] nPoint = {(int) (image.getWidth()/2.0), (int) (image.getWidth()), 0, (int) (image.getWidth()/2.0)};
		g2d.fillPolygon(nPoint, new int[] {(int) (0.25 * image.getHeight()), (int) (0.75 * image.getHeight()), (int) (0.75 * image.getHeight()), (int) (0.25 * image.getHeight())}, nPoint.length);
		g2d.dispose();
		
		return image;
	}

	public static BufferedImage createRightFacingTriangle(int size, Color color)
	{
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		
		// Get the graphics object
		Graphics2D g2d = image.createGraphics();
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(color);
		g2d.setStroke(new BasicStroke((int) 1));
		// The vertical back edge sits at a quarter of the width and spans the full height, with
		// the apex at three quarters of the width; at size 15 the points are (3,0), (11,7) and
		// (3,15).
		int[] nPoint = {(int) (0.25 * image.getWidth()), (int) (0.75 * image.getWidth()), (int) (0.25 * image.getWidth()), (int) (0.25 * image.getWidth())};
		g2d.fillPolygon(nPoint, new int[] {0, (int) (image.getHeight()/2.0), (int) (image.getHeight()), 0}, nPoint.length);
		g2d.dispose();
		
		return image;
	}

	public static BufferedImage createDownFacingTriangle(int size, Color color)
	{
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		
		// Get the graphics object
		Graphics2D g2d = image.createGraphics();
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(color);
		g2d.setStroke(new BasicStroke((int) 1));
		// The flat top lies at a quarter of the height across the full width, with the apex at the
		// bottom center three quarters down; at size 15 the points are (15,3), (7,11) and (0,3).
		int[] nPoint = {(int) (image.getWidth()), (int) (image.getWidth()/2.0), 0, (int) (image.getWidth())};
		g2d.fillPolygon(nPoint, new int[] {(int) (0.25 * image.getHeight()), (int) (0.75 * image.getHeight()), (int) (0.25 * image.getHeight()), (int) (0.25 * image.getHeight())}, nPoint.length);
		g2d.dispose();
		
		return image;
	}

	public static BufferedImage createLeftFacingTriangle(int size, Color color)
	{
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		
		// Get the graphics object
		Graphics2D g2d = image.createGraphics();
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(color);
		g2d.setStroke(new BasicStroke((int) 1));
		// This mirrors the right-facing triangle, with the back edge at three quarters of the
		// width and the apex at a quarter; at size 15 the points are (11,0), (11,15) and (3,7).
		int[] nPoint = {(int) (0.75 * image.getWidth()), (int) (0.75 * image.getWidth()), (int) (0.25 * image.getWidth()), (int) (0.75 * image.getWidth())};
		g2d.fillPolygon(nPoint, new int[] {0, (int) (image.getHeight()), (int) (image.getHeight()/2.0), 0}, nPoint.length);
		g2d.dispose();
		
		return image;
	}

	public static BufferedImage createCircle(int size, Color color)
	{
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		
		// Get the graphics object
		Graphics2D g2d = image.createGraphics();
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(color);
		g2d.setStroke(new BasicStroke((int) 2));
		// A solid disc with a 2-pixel margin: at size 15 it is an 11-by-11 oval at (2,2).
		g2d.fillOval(2, 2, image.getWidth()-4, image.getHeight()-4);
		g2d.dispose();
		
		return image;
	}

	public static BufferedImage createDoNotEnter(int size, Color color)
	{
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		
		// Get the graphics object
		Graphics2D g2d = image.createGraphics();
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(color);
		g2d.setStroke(new BasicStroke((int) 3));
		// A ring of stroke 3 in the same 2-pixel-margin box as createCircle, crossed by two
		// diagonals inset 4 pixels, from (4,4) to (11,11) and from (11,4) to (4,11) at size 15.
		g2d.drawOval(2, 2, image.getWidth()-4, image.getHeight()-4);
		g2d.drawLine(4, 4, image.getWidth()-4, image.getHeight()-4);
		g2d.drawLine(image.getWidth()-4, 4, 4, image.getHeight()-4);
		g2d.dispose();
		
		return image;
	}

	public static BufferedImage createCirclePlus(int size, Color color)
	{
		BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
		
		// Get the graphics object
		Graphics2D g2d = image.createGraphics();
		
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setColor(color);
		g2d.setStroke(new BasicStroke((int) 3));
		g2d.drawOval(2, 2, image.getWidth()-4, image.getHeight()-4);
		// Unlike createPlus, the center here is size/2 truncated, so the two agree at odd sizes (7
		// at 15) but differ at even ones (8 here against 7 at size 16); the lines start at 2 and
		// end at the image edge.
		g2d.drawLine(2, (int) (image.getHeight()/2.0), image.getWidth(), (int) (image.getHeight()/2.0));
		g2d.drawLine((int) (image.getWidth()/2.0), 2, (int) (image.getWidth()/2.0), image.getHeight());
		g2d.dispose();
		
		return image;
	}
	
	public static void storeMarkers(DecimatorModel decimatorModel, MarkerMemoryModel markerMemoryModel, MarkerStyle markerStyle, Color markerColor, MarkerShape markerShape)
	{
		// Any style without a case leaves the model untouched, and a null style throws
		// NullPointerException.
		switch (markerStyle)
		{
			case OFF:
				markerMemoryModel.setFrequency(null);
				markerMemoryModel.setReferenceFrequency(null);
				markerMemoryModel.setFrequencyImage(null);
				markerMemoryModel.setReferenceFrequencyImage(null);
				markerMemoryModel.setTracePoint(null);
				markerMemoryModel.setReferenceTracePoint(null);
				break;
			// Places a single marker at the actual center frequency and clears the reference
			// frequency, image and trace point; the marker's own trace point is not touched.
			case NORMAL:
				markerMemoryModel.setFrequency(new CenterFrequency((CenterFrequency) decimatorModel.getActualSettings().getSetting(SettingKey.CENTER_FREQUENCY)));
				markerMemoryModel.setReferenceFrequency(null);
				markerMemoryModel.setFrequencyImage(createImage(markerShape, MARKER_PIXEL_SIZE, markerColor));
				markerMemoryModel.setReferenceFrequencyImage(null);
				markerMemoryModel.setReferenceTracePoint(null);
				break;
			case DELTA:
				// The same CenterFrequency object goes to both the frequency and the reference, so
				// the marker and its reference start at one point, and each gets its own image;
				// the trace points are left as they are.
				CenterFrequency cf = new CenterFrequency((CenterFrequency) decimatorModel.getActualSettings().getSetting(SettingKey.CENTER_FREQUENCY));
				markerMemoryModel.setFrequency(cf);
				markerMemoryModel.setReferenceFrequency(cf);
				markerMemoryModel.setFrequencyImage(createImage(markerShape, MARKER_PIXEL_SIZE, markerColor));
				markerMemoryModel.setReferenceFrequencyImage(createImage(markerShape, MARKER_PIXEL_SIZE, markerColor));
				break;
			// Behaves the same as DELTA.
			case COPOL_CROSSPOL:
				cf = new CenterFrequency((CenterFrequency) decimatorModel.getActualSettings().getSetting(SettingKey.CENTER_FREQUENCY));
				markerMemoryModel.setFrequency(cf);
				markerMemoryModel.setReferenceFrequency(cf);
				markerMemoryModel.setFrequencyImage(createImage(markerShape, MARKER_PIXEL_SIZE, markerColor));
				markerMemoryModel.setReferenceFrequencyImage(createImage(markerShape, MARKER_PIXEL_SIZE, markerColor));
				break;
		}
	}
	
	public static void storeMarkerColorAndImage(DecimatorModel decimatorModel, MarkerMemoryModel markerMemoryModel, MarkerStyle markerStyle, Color markerColor, MarkerShape markerShape)
	{
		// Unlike storeMarkers, this never changes the stored frequency; it only applies the new
		// color and rebuilds the images for the current style.
		switch (markerStyle)
		{
			case OFF:
				// OFF hands off to clear() rather than nulling the fields one by one.
				markerMemoryModel.clear();
				break;
			case NORMAL:
				markerMemoryModel.setColor(markerColor);
				markerMemoryModel.setReferenceFrequency(null);
				markerMemoryModel.setFrequencyImage(createImage(markerShape, MARKER_PIXEL_SIZE, markerColor));
				markerMemoryModel.setReferenceFrequencyImage(null);
				markerMemoryModel.setReferenceTracePoint(null);
				break;
			// DELTA and COPOL_CROSSPOL share one branch: both images are rebuilt in the new color,
			// and the frequencies and the reference trace point are kept.
			case DELTA:
			case COPOL_CROSSPOL:
				markerMemoryModel.setColor(markerColor);
				markerMemoryModel.setFrequencyImage(createImage(markerShape, MARKER_PIXEL_SIZE, markerColor));
				markerMemoryModel.setReferenceFrequencyImage(createImage(markerShape, MARKER_PIXEL_SIZE, markerColor));
				break;
		}
	}
}
