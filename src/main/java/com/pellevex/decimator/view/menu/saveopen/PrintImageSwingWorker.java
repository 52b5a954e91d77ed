/*
 * Prints one image on one page. uiBefore sets up a PrinterJob with this object as its Printable
 * and shows the print dialog; doInBackground runs the job off the event thread, and done reports
 * any failure. The job calls print back with page indexes, and only index 0 draws.
 */
package com.pellevex.decimator.view.menu.saveopen;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import javax.swing.JOptionPane;
import javax.swing.SwingWorker;

public class PrintImageSwingWorker extends SwingWorker<Exception, Exception> implements Printable
{
    private Component         _parent;
    private BufferedImage    _bufferedImage;
    private PrinterJob       _job;

    public void uiBefore(final Component                  parent,
                         final BufferedImage image)
    {
        _parent = parent;
        this._bufferedImage = image;

        // A null image ends here with a message; no job is created and execute() is never reached.
        if (this._bufferedImage == null)
        {
            JOptionPane.showMessageDialog(parent, "No image to save.");
        }
        else
        {
            _job = PrinterJob.getPrinterJob();
            _job.setPrintable(this);

            boolean printFlag = _job.printDialog();
            // Starts the worker only if the user confirmed the print dialog; cancelling leaves it
            // unstarted.
            if (printFlag) {
                execute();                  
            }
        }
    }

    @Override
    protected Exception doInBackground()
    {
        Exception exception = null;

        try
        {
            _job.print();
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
                JOptionPane.showMessageDialog(_parent, "Failed to print.\nReason: " + exception.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            }
        }
        catch (Exception e)
        {
        }
    }
    
    @Override
    public int print(Graphics g, PageFormat f, int pageIndex)throws PrinterException {

        // Any index above 0 returns NO_SUCH_PAGE, which ends the job after one page.
        if (pageIndex > 0)
            return NO_SUCH_PAGE;

        Graphics2D g2d = (Graphics2D)g;
        // Moves the origin to the imageable area so that drawing at 0,0 stays inside the page
        // margins.
        g2d.translate(f.getImageableX(),f.getImageableY());
        
        // Scale the image to fill the printable area
        Image printingImage = Toolkit.getDefaultToolkit().createImage(_bufferedImage.getSource());
        // Width and height are the imageable size cut to int, so the aspect ratio is not kept: a
        // 468.0 by 648.0 area gets a 468 by 648 drawing whatever the image's shape.
        g.drawImage(printingImage, 0, 0, (int)f.getImageableWidth(), (int)f.getImageableHeight(), null);

        return PAGE_EXISTS;
    }

}
