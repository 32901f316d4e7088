package fntd;

import ij.ImagePlus;
import ij.ImageStack;
import ij.process.FloatProcessor;

/**
 * Made images for the tests.
 */
public class TestImages
{
	public static final String SAMPLE_IMAGE = "src/main/resources/TestImages/Test05.zip";
	public static final String SAMPLE_OPTIONS = "src/main/resources/TestImages/Test05.xml";

	// a stack of slices on a background of 100; spots[k] holds {x, y} pairs of 1000-high, 3 px wide spots in slice k
	public static ImagePlus spots( int width, int height, double[][] spots )
	{
		ImageStack stack = new ImageStack( width, height );
		for( int k = 0; k < spots.length; k++ ) {
			FloatProcessor ip = new FloatProcessor( width, height );
			for( int x = 0; x < width; x++ ) {
				for( int y = 0; y < height; y++ ) {
					double v = 100;
					// An odd trailing coordinate is ignored, and an empty row gives a flat slice
					// of 100.
					for( int l = 0; l + 1 < spots[k].length; l += 2 )
						v += 1000 * Math.exp( -( Math.pow( x - spots[k][l], 2 ) + Math.pow( y - spots[k][l + 1], 2 ) ) / 2. );
					ip.setf( x, y, (float) v );
				}
			}
			stack.addSlice( ip );
		}
		return new ImagePlus( "made", stack );
	}
}
