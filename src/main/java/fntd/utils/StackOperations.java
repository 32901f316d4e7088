package fntd.utils;

import ij.ImagePlus;
import ij.ImageStack;
import ij.process.Blitter;
import ij.process.FloatProcessor;
import ij.process.ImageProcessor;
import ij.process.ImageStatistics;

/**
 * Operations on whole (hyper)stacks; each gives a new 32-bit image with the dimensions of its input.
 */
public class StackOperations
{
	public static ImagePlus toFloat( ImagePlus imp, String title )
	{
		ImageStack stack = imp.getStack();
		ImageStack res = new ImageStack( imp.getWidth(), imp.getHeight() );
		for( int i = 1; i <= stack.getSize(); i++ )
			res.addSlice( stack.getSliceLabel( i ), stack.getProcessor( i ).duplicate().convertToFloat() );
		ImagePlus resImp = new ImagePlus( title, res );
		// Restores the channel, slice and frame layout. Their product matches, since every slice
		// was copied.
		resImp.setDimensions( imp.getNChannels(), imp.getNSlices(), imp.getNFrames() );
		return resImp;
	}

	/**
	 * Background slice by slice: the most frequent intensity (histogram mode) in a window of
	 * windowLength around each point of a grid of half that spacing, interpolated bilinearly.
	 */
	public static ImagePlus estimateBackground( ImagePlus imp, int windowLength )
	{
		ImagePlus bkg = toFloat( imp, "Background of " + imp.getTitle() );
		ImageStack stack = bkg.getStack();
		int w = imp.getWidth(), h = imp.getHeight();
		// E.g. a window of 50 gives a step of 25. A width of 512 then gives nX = 536 / 25 = 21
		// grid points.
		int step = Math.max( 1, windowLength / 2 );
		int nX = ( w + step - 1 ) / step, nY = ( h + step - 1 ) / step;
		for( int i = 1; i <= stack.getSize(); i++ ) {
			ImageProcessor ip = stack.getProcessor( i );
			FloatProcessor grid = new FloatProcessor( nX, nY );
			for( int gx = 0; gx < nX; gx++ ) {
				for( int gy = 0; gy < nY; gy++ ) {
					// Grid points are spread evenly. E.g. gx = 0 with w = 512 and nX = 21 gives cx
					// = 12.
					int cx = (int) ( ( gx + 0.5 ) * w / nX ), cy = (int) ( ( gy + 0.5 ) * h / nY );
					// Near the edges ImageJ clips the window to the image, so it holds fewer
					// pixels.
					ip.setRoi( cx - windowLength / 2, cy - windowLength / 2, windowLength, windowLength );
					grid.setf( gx, gy, (float) ImageStatistics.getStatistics( ip, ImageStatistics.MODE, null ).dmode );
				}
			}
			// Bilinear resizing stretches the nX × nY grid to the full slice.
			grid.setInterpolationMethod( ImageProcessor.BILINEAR );
			// Clears the last window so that it does not stay set on the returned slice.
			ip.resetRoi();
			ip.copyBits( grid.resize( w, h ), 0, 0, Blitter.COPY );
		}
		return bkg;
	}

	// the image less the background, negative values kept
	public static ImagePlus subtractBackground( ImagePlus imp, ImagePlus bkg )
	{
		ImagePlus res = toFloat( imp, "Background subtracted " + imp.getTitle() );
		for( int i = 1; i <= res.getStackSize(); i++ )
			res.getStack().getProcessor( i ).copyBits( bkg.getStack().getProcessor( i ), 0, 0, Blitter.SUBTRACT );
		return res;
	}

	// within each z-stack every slice is scaled to the mean of slice refSlice, or with 0 to the stack's mean
	public static ImagePlus stackWiseNormalization( ImagePlus imp, int refSlice )
	{
		ImagePlus res = toFloat( imp, "Normalized " + imp.getTitle() );
		int nSlices = res.getNSlices();
		for( int c = 1; c <= res.getNChannels(); c++ ) {
			for( int t = 1; t <= res.getNFrames(); t++ ) {
				double[] means = new double[nSlices];
				double total = 0;
				for( int z = 0; z < nSlices; z++ ) {
					means[z] = res.getStack().getProcessor( res.getStackIndex( c, z + 1, t ) ).getStatistics().mean;
					total += means[z];
				}
				// refSlice is 1-based. E.g. means {100, 200} with refSlice 0 give ref 150, so the
				// slices are scaled by 1.5 and 0.75.
				double ref = refSlice > 0 ? means[refSlice - 1] : total / nSlices;
				for( int z = 0; z < nSlices; z++ )
					res.getStack().getProcessor( res.getStackIndex( c, z + 1, t ) ).multiply( ref / means[z] );
			}
		}
		return res;
	}

	// every slice divided by its own mean
	public static ImagePlus sliceWiseNormalization( ImagePlus imp )
	{
		ImagePlus res = toFloat( imp, "Slice-wise normalized " + imp.getTitle() );
		for( int i = 1; i <= res.getStackSize(); i++ ) {
			ImageProcessor ip = res.getStack().getProcessor( i );
			// Afterwards each slice has mean 1, up to rounding.
			ip.multiply( 1. / ip.getStatistics().mean );
		}
		return res;
	}
}
