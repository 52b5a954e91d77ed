/*
 * Writes a folder into a zip archive, keeping at most fileLimit of the newest entries in each
 * folder. zipFolder opens the output, and addFolderToZip sorts a folder's contents by modification
 * time and hands each kept entry to addFileToZip. addFileToZip either recurses into a subfolder or
 * copies the file's bytes under a path built from the folder names.
 */
package com.pellevex.decimator.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Comparator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Zip {

	public static void zipFolder(String srcFolder, String destZipFile, int fileLimit) throws Exception {
    	ZipOutputStream zip = null;
    	FileOutputStream fileWriter = null;

    	fileWriter = new FileOutputStream(destZipFile);
    	zip = new ZipOutputStream(fileWriter);

    	addFolderToZip("", srcFolder, zip, fileLimit);

		zip.flush();
		zip.close();
    }

   private static void addFolderToZip(String path, String srcFolder, ZipOutputStream zip, int fileLimit)
           throws Exception {
        File folder = new File(srcFolder);
        File[] files = sortFilesNewestFirst(folder);
        int fileCnt = 0;

			String fileName = "";
			for (File file : files) {
				fileCnt = fileCnt + 1;
				fileName = file.getName();
				// The limit counts subfolders as well as files and starts over in each folder;
				// with fileLimit 2 and three files, only the two most recently modified are added.
				if (fileCnt <= fileLimit) {
					// At the top level the entry prefix is just the source folder's name, so file
					// a.txt in srcFolder becomes the entry folderName/a.txt.
					if (path.equals("")) {
						addFileToZip(folder.getName(), srcFolder + "/" + fileName, zip, fileLimit);
					} else {
						addFileToZip(path + "/" + folder.getName(), srcFolder + "/" + fileName, zip, fileLimit);
					}
				}
			}
    }
   
   private static File[] sortFilesNewestFirst(File directory) {
		File[] files = directory.listFiles();
		Arrays.sort(files, new Comparator<File>() {
			public int compare(File f1, File f2) {
				// The arguments are swapped so that larger lastModified values sort first.
				return Long.valueOf(f2.lastModified()).compareTo(f1.lastModified());
			}
		});
		return files;
	}

  
    private static void addFileToZip(String path, String srcFile, ZipOutputStream zip, int limit)
            throws Exception {

        File folder = new File(srcFile);
        if (folder.isDirectory()) {
            addFolderToZip(path, srcFile, zip, limit);
        } else {
            byte[] buf = new byte[1024];
            int len;
            FileInputStream in = null;
            
            try {
	            in = new FileInputStream(srcFile);
	            zip.putNextEntry(new ZipEntry(path + "/" + folder.getName()));
	            while ((len = in.read(buf)) > 0) {
	                zip.write(buf, 0, len);
	            }
            }
            catch (Exception e) {
            	throw e;
            }
	        finally {
	        	if (in != null) {
	        		in.close();
	        	}
	        }
        }
    }
}
