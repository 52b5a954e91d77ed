/*
 * Saves a snapshot of a component as a PNG file. uiBefore, on the calling thread, shows the save
 * dialog, lets the PNG filter accept or reject the file, and paints the component into an image
 * before starting the worker. doInBackground only writes that image, and done shows any error.
 */
package com.pellevex.decimator.view.menu.saveopen;

import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

public class SaveScreenToPngSwingWorker extends SwingWorker<Exception, Exception>
{
    private Component         _parent;
    private File              _file;
    private BufferedImage     _image;

    /**
     * Paints the component at its current size into an RGB image with no alpha channel; a zero
     * width or height makes the BufferedImage constructor throw.
     */
    public static BufferedImage getImageFromComponent(final Component component)
    {
        int w = component.getWidth();
        int h = component.getHeight();
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        component.paint(g);
        // Disposing frees the graphics context; the image keeps what was painted.
        g.dispose();
        return (image);
    }

    public void uiBefore(final Component                  parent,
                         final Component                  component,
                         final JFileChooser               chooser)
    {
        _parent = parent;

        PngFileFilter filter = new PngFileFilter();
        chooser.setFileFilter(filter);
        chooser.setDialogTitle("Save Screen to PNG");
        int returnVal = chooser.showSaveDialog(component);
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            _file = chooser.getSelectedFile();

            if (_file != null)
            {
                // Proceed only if the filter approves the file
                _file = filter.approve(_file, parent);
                if (_file != null) {
                    // The snapshot is taken here, before execute(), so painting happens on the
                    // calling thread and the worker only writes the file.
                    _image = getImageFromComponent(component);
                    execute();
                }
            }
        }
    }

    @Override
    protected Exception doInBackground()
    {
        Exception exception = null;

        try
        {
            // Any exception from writing is returned rather than thrown, so done() can show it on
            // the event thread.
            ImageIO.write(_image, "png", _file);

        }

        catch (Exception e)
        {
            exception = e;
        }

        return exception;
    }

    @Override
    protected void done()
    {
        try
        {
            Exception exception = get();
            if (exception != null)
            {
                JOptionPane.showMessageDialog(_parent, "Failed to save.\nReason: " + exception.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
        catch (Exception e)
        {
        }
    }
}
