package fntd.io;

import ij.IJ;
import ij.ImagePlus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Imports the images of a folder written by the FXR700 reader.
 */
public class FXR700Importer
{
	// the opened images, sorted by file name; null when cancelled or nothing opens
	public static ImagePlus[] run()
	{
		String dir = IJ.getDirectory( "Choose the FXR700 data folder" );
		if( dir == null ) return null;
		File[] files = new File( dir ).listFiles();
		if( files == null ) return null;
		// File sorts by path name as text, so "img10" comes before "img2".
		Arrays.sort( files );
		ArrayList<ImagePlus> images = new ArrayList<ImagePlus>();
		for( int i = 0; i < files.length; i++ ) {
			if( !files[i].isFile() ) continue;
			// Files that do not open as images are skipped and do not stop the import.
			ImagePlus imp = OpenImage.open( files[i].getPath() );
			if( imp != null ) images.add( imp );
		}
		if( images.isEmpty() ) return null;
		return images.toArray( new ImagePlus[0] );
	}
}
