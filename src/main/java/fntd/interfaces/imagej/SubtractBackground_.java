/*
 * Asks for a sliding window length, estimates a background for the current image with it, and
 * shows the image minus that background, plus the background itself when requested.
 */
package fntd.interfaces.imagej;

import fntd.utils.StackOperations;

import ij.IJ;
import ij.ImagePlus;
import ij.gui.GenericDialog;
import ij.plugin.PlugIn;

public class SubtractBackground_ implements PlugIn {
	public void run(String arg)
	{
		// get current displayed image
		ImagePlus imp = IJ.getImage();
		int slidingWindowLength = 50;
		boolean showBackground = false;
		
		// user dialog
		GenericDialog gd = new GenericDialog("Background subtraction");
		gd.addMessage("Applies MOSAIC background subtractor stackwise (but allows negative values).");
		gd.addNumericField("Sliding window legth", slidingWindowLength, 0);
		gd.addCheckbox("Show background image", showBackground);

		gd.showDialog();
		
		if (gd.wasCanceled()) return;
		// Truncated to int before it is used as the window length.
		slidingWindowLength = (int) gd.getNextNumber();
		
		showBackground = gd.getNextBoolean();

		// The background is estimated first because the subtraction takes it as its second input.
		ImagePlus bkgImp = StackOperations.estimateBackground(imp, slidingWindowLength);
		StackOperations.subtractBackground(imp, bkgImp).show();
		if (showBackground) bkgImp.show();
	}
}
