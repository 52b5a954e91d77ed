/*
 * Draws each entry of a marker-shape drop-down as a label that shows the shape's name next to a
 * small image of that shape in the current marker color. setColor builds all ten images once per
 * color, and the constructor starts them in red. Each call to getListCellRendererComponent only
 * picks the stored image for the given shape. One label instance is set up again and returned for
 * every cell, so its text, icon and colors hold whatever the last rendered cell set.
 */
package com.pellevex.decimator.view.menu.marker;

import com.pellevex.decimator.model.marker.MarkerShape;

import java.awt.Color;
import java.awt.Component;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Extends JLabel so that the renderer itself is the component painted for each cell.
 */
class MarkerShapeComboBoxRenderer extends JLabel implements ListCellRenderer {
    
	private static final long serialVersionUID = 5632520291945505161L;
	
	/**
	 * Holds the shape of the last rendered cell; every render call overwrites it.
	 */
	private MarkerShape _markerShape = null;
    private BufferedImage _plusImage;
    private BufferedImage _xImage;
    private BufferedImage _diamondImage;
    private BufferedImage _upFacingTriangleImage;
    private BufferedImage _rightFacingTriangleImage;
    private BufferedImage _downFacingTriangleImage;
    private BufferedImage _leftFacingTriangleImage;
    private BufferedImage _circleImage;
    private BufferedImage _doNotEnterImage;
    private BufferedImage _circlePlusImage;
    
    public MarkerShapeComboBoxRenderer() {
        // The background set for each cell is only painted when the label is opaque, and that
        // painted background is what shows the selection highlight.
        setOpaque(true);
        setColor(Color.RED);
    }
    
    /**
     * Rebuilds all ten images at MARKER_PIXEL_SIZE in the given color. Cells drawn after this call
     * use the new color, and cells already on screen change only when they are repainted.
     */
    public void setColor(Color color) {
        _plusImage = MarkerBuilder.createPlus(MarkerBuilder.MARKER_PIXEL_SIZE, color);
        _xImage = MarkerBuilder.createX(MarkerBuilder.MARKER_PIXEL_SIZE, color);
        _diamondImage = MarkerBuilder.createDiamond(MarkerBuilder.MARKER_PIXEL_SIZE, color);
        _upFacingTriangleImage = MarkerBuilder.createUpFacingTriangle(MarkerBuilder.MARKER_PIXEL_SIZE, color);
        _rightFacingTriangleImage = MarkerBuilder.createRightFacingTriangle(MarkerBuilder.MARKER_PIXEL_SIZE, color);
        _downFacingTriangleImage = MarkerBuilder.createDownFacingTriangle(MarkerBuilder.MARKER_PIXEL_SIZE, color);
        _leftFacingTriangleImage = MarkerBuilder.createLeftFacingTriangle(MarkerBuilder.MARKER_PIXEL_SIZE, color);
        _circleImage = MarkerBuilder.createCircle(MarkerBuilder.MARKER_PIXEL_SIZE, color);
        _doNotEnterImage = MarkerBuilder.createDoNotEnter(MarkerBuilder.MARKER_PIXEL_SIZE, color);
        _circlePlusImage = MarkerBuilder.createCirclePlus(MarkerBuilder.MARKER_PIXEL_SIZE, color);
    }
    
    /*
     * This method finds the image and text corresponding
     * to the selected value and returns the label, set up
     * to display the text and image.
     */
    @Override
    public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus) {
        // Copies the list's own selection or normal colors so the cell matches the list around it.
        if (isSelected) {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        } else {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }

        // Set the icon and text.

        _markerShape = (MarkerShape)value;
        // The value must be a non-null MarkerShape: any other type fails at the cast above, and
        // null fails at toString.
        setText(_markerShape.toString());
        // A shape with no case here keeps the icon of the previously rendered cell, because the
        // label is shared by all cells.
        switch(_markerShape) {
            case PLUS:
                // Each call wraps the cached image in a new ImageIcon; the image itself is not
                // drawn again.
                setIcon(new ImageIcon(_plusImage));
                break;
            case X:
                setIcon(new ImageIcon(_xImage));
                break;
            case DIAMOND:
                setIcon(new ImageIcon(_diamondImage));
                break;
            case UP_FACING_TRIANGLE:
                setIcon(new ImageIcon(_upFacingTriangleImage));
                break;
            case DOWN_FACING_TRIANGLE:
                setIcon(new ImageIcon(_downFacingTriangleImage));
                break;
            case RIGHT_FACING_TRIANGLE:
                setIcon(new ImageIcon(_rightFacingTriangleImage));
                break;
            case LEFT_FACING_TRIANGLE:
                setIcon(new ImageIcon(_leftFacingTriangleImage));
                break;
            case CIRCLE:
                setIcon(new ImageIcon(_circleImage));
                break;
            case DO_NOT_ENTER:
                setIcon(new ImageIcon(_doNotEnterImage));
                break;
            case CIRCLE_PLUS:
                setIcon(new ImageIcon(_circlePlusImage));
                break;
        }
        return this;
    }
}
