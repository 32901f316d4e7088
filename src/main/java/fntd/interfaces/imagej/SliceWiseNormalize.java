package fntd.interfaces.imagej;

import fntd.utils.StackOperations;

import ij.IJ;
import ij.ImagePlus;
import ij.plugin.PlugIn;

/**
 * Normalizes the current stack slice by slice.
 */
public class SliceWiseNormalize implements PlugIn {
	public void run(String arg)
	{
		// get current displayed image
		ImagePlus imp = IJ.getImage();
		
		 // Works on the image on display; the result opens as a new window.
		 ImagePlus resImp = StackOperations.sliceWiseNormalization(imp);
		 resImp.show();
	}
}
