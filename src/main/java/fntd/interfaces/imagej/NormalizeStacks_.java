/*
 * Asks for a reference slice and shows a new image produced by
 * StackOperations.stackWiseNormalization from the currently displayed image.
 */
package fntd.interfaces.imagej;

import fntd.utils.StackOperations;

import ij.IJ;
import ij.ImagePlus;
import ij.gui.GenericDialog;
import ij.plugin.PlugIn;

/**
 * Normalizes the current stack stack-wise against a reference slice.
 */
public class NormalizeStacks_ implements PlugIn {
	public void run(String arg)
	{
		// get current displayed image
		ImagePlus imp = IJ.getImage();
		int refSliceIndex = 0;
		
		// user dialog
		GenericDialog gd = new GenericDialog("Normalize stacks");
		gd.addMessage("Compensates inensity variation with depth by normalization.");
		gd.addNumericField("Reference slice (0 for none)", refSliceIndex, 0);
		gd.showDialog();
		
		if (gd.wasCanceled()) return;
		// The entered number is truncated to int; the dialog labels 0 as no reference slice.
		refSliceIndex = (int) gd.getNextNumber();
		
	    ImagePlus resImp = StackOperations.stackWiseNormalization(imp, refSliceIndex);
	    resImp.show();
	}
}
