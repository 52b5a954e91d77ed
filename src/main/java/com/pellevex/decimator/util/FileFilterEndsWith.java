package com.pellevex.decimator.util;

import java.io.File;
import java.io.FileFilter;

/**
 * Matching ignores case; the suffix is upper-cased once in the constructor rather than on every
 * call.
 */
public class FileFilterEndsWith implements FileFilter
{
    private final String _suffix;
    private final String _uppercaseSuffix;
    private boolean _acceptDirectories = false;


   /*
       =================
         CONSTRUCTORS
       =================
    */

    /**
      Constructs an FileFilterEndsWith instance that will only accept files which end with
      the specified suffix.  By default, directories are not accepted.  See setAcceptDirectories().
    */
    public FileFilterEndsWith(String suffix)
    {
        this._suffix = suffix;
        // A null suffix throws NullPointerException here.
        this._uppercaseSuffix = suffix.toUpperCase();
    }


    /*
       ===================
         PUBLIC METHODS
       ===================
    */

    /**
     * Accept file if its name ends with the suffix (file name & suffix are converted to upper case during comparison).
    */
    public boolean accept(File file)
    {
        // Directories not accepted by the flag are still tested by name, so a directory named
        // "x.txt" passes a ".txt" filter.
        return ( _acceptDirectories && file.isDirectory() ) ? true : accept(file.getAbsolutePath());
    }
 
    public boolean accept(String filePath)
    {
        // Matches against the whole path string, so a path that is just the suffix is accepted.
        return ( filePath.toUpperCase().endsWith(_uppercaseSuffix) );
    }

 
    public String getSuffix()
    {
        return _suffix;
    }


    public boolean isAcceptDirectories()
    {
        return _acceptDirectories;
    }


    public void setAcceptDirectories(boolean acceptDirectories)
    {
        this._acceptDirectories = acceptDirectories;
    }
}
