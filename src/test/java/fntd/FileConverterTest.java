/*
 * Writes five 8×6 16-bit TIFF files named like .lsm files, each filled with its 1-based index, and
 * runs fntd.Test.FileConverter. It then checks that files sharing a prefix became one stack per
 * sample, with one frame per file and a name built from the sample and its file count.
 */
package fntd;

import static org.junit.Assert.assertEquals;

import ij.IJ;
import ij.ImagePlus;
import ij.io.FileSaver;
import ij.process.ShortProcessor;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Test;

public class FileConverterTest
{
	private final File folder = new File( "D:/workspaces/LSM/LET/" );

	@After
	public void removeFolder() throws Exception
	{
		FileUtils.deleteDirectory( new File( "D:" ) );
	}

	@Test
	public void groupsTheFilesOfASampleIntoOneStack()
	{
		folder.mkdirs();
		String[] names = { "AB1234_a.lsm", "AB1234_b.lsm", "CD5678_a.lsm", "CD5678_b.lsm", "CD5678_c.lsm" };
		for( int i = 0; i < names.length; i++ ) {
			ShortProcessor ip = new ShortProcessor( 8, 6 );
			// The fill value identifies the file: AB1234 holds 1 and 2, CD5678 holds 3, 4 and 5,
			// so frame sums show that each file landed in its sample's stack.
			ip.set( i + 1 );
			new FileSaver( new ImagePlus( names[i], ip ) ).saveAsTiff( new File( folder, names[i] ).getPath() );
		}
		fntd.Test.FileConverter();
		ImagePlus ab = IJ.openImage( new File( folder, "AB1234_2snaps.tif" ).getPath() );
		assertEquals( 2, ab.getNFrames() );
		// one frame a file, in the folder's listing order
		assertEquals( 1 + 2, ab.getStack().getProcessor( 1 ).get( 0, 0 ) + ab.getStack().getProcessor( 2 ).get( 0, 0 ) );
		ImagePlus cd = IJ.openImage( new File( folder, "CD5678_3snaps.tif" ).getPath() );
		assertEquals( 3, cd.getNFrames() );
		assertEquals( 3 + 4 + 5, cd.getStack().getProcessor( 1 ).get( 0, 0 ) + cd.getStack().getProcessor( 2 ).get( 0, 0 ) + cd.getStack().getProcessor( 3 ).get( 0, 0 ) );
	}
}
