/*
 * Saves an ImagePlus as a TIFF file through ImageJ's FileSaver and reports whether writing
 * succeeded.
 */
package fntd.io;

import ij.ImagePlus;
import ij.io.FileSaver;

/**
 * Writes images to files.
 */
public class SaveImage
{
	public static boolean saveTIFF( ImagePlus imp, String path )
	{
		return new FileSaver( imp ).saveAsTiff( path );
	}
}
