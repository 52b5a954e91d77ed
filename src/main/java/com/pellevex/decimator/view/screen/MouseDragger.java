package com.pellevex.decimator.view.screen;

import java.awt.Point;

/**
 * This interface must be implemented by any class that will be 
 * dragable by the MouseDrag class.  These methods allow the system
 * to determine how far the mouse is from a component on the screen
 * as well as to notify that component that it needs to be dragged to
 * a different position.
 */
public interface MouseDragger {
	/**
	 * This method gets the shortest distance between the specified
	 * point and the component
	 * 
	 * @param point Point of the mouse
	 * @return Shortest Distance
	 */
	public double getShortestDistance(Point point);
	
	/**
	 * This method will start the dragging of the component
	 */
	public void startDrag();
	
	/**
	 * This method will drag the component to the location
	 * 
	 * @param point Point
	 */
	public void drag(Point point);
	
	/**
	 * This method will stop the dragging of the component.
	 */
	public void stopDrag();
}
