package fntd.io;

import ij.IJ;
import ij.ImagePlus;
import ij.io.Opener;

import java.io.File;

/**
 * Opens image files as ImageJ does; Zeiss .lsm files are read as the TIFF files that they are.
 */
public class OpenImage
{
	public static ImagePlus open( String path )
	{
		if( path.toLowerCase().endsWith( ".lsm" ) ) {
			File file = new File( path ).getAbsoluteFile();
			// openTiff takes the folder, with a trailing separator, apart from the name. The
			// absolute path ensures there is a parent folder.
			return new Opener().openTiff( file.getParent() + File.separator, file.getName() );
		}
		return IJ.openImage( path );
	}
}
