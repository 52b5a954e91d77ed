package com.pellevex.decimator.util;

import java.awt.Component;
import java.io.File;

import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

/**
 * Directories are always accepted so the chooser can still navigate into them.
 */
public abstract class ApproveFileFilter extends FileFilter
{
    @Override
    public boolean accept(File f)
    {
        return f.isDirectory() || endsWithSuffix(f);
    }


    @Override
    public abstract String getDescription();


    /**
       Returns suffix of this file filter (e.g., ".png").
    */ 
    public abstract String getSuffix();


    /**
       Returns true if the specified file ends with the suffix for this filter.
    */ 
    private boolean endsWithSuffix(File f)
    {
        // The comparison ignores case, so "A.PNG" matches ".png".
        return f.toString().toUpperCase().endsWith(getSuffix().toUpperCase());
    }


    /**
       This method verifies that the specified file has the correct extension
       and, if it already exists, asks if you want to replace it. If not,
       returns null. Returns a File object representing the approved file name.
    */ 
    public File approve(File f, Component comp)
    {
        File retFile = f;

        // The suffix is appended as given; "report" becomes "report.png", not "report.PNG".
        if (!endsWithSuffix(f))
            retFile = new File(f + getSuffix());

        if (retFile.exists())
        {
            String msg = "The file " + retFile.getName() + " already exists.\n" +
                         "Do you want to replace the existing file?";
            int response = JOptionPane.showConfirmDialog(comp, msg, "File Exists",
                              JOptionPane.OK_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE);
            // Closing the dialog, as well as pressing Cancel, returns null, so the caller must
            // handle a null result.
            if (response != JOptionPane.OK_OPTION)
                retFile = null;  // don't want to overwrite file; abort...
        }

        return retFile;
    }
}
