package fntd.interfaces.imagej;

import fntd.FNTDexception;
import fntd.display.FNTDprogress;
import fntd.options.FNTDoptions;
import fntd.workflow.FNTDworkflow;

import ij.IJ;
import ij.ImagePlus;
import ij.plugin.PlugIn;

/**
 * example call: Process
 * 
 * Opens a GUI dialog Options --> stores the resulting options
 *
 */

public class Process_ implements PlugIn {
	public void run(String arg)
	{
		// get current displayed image 
		ImagePlus imp = IJ.getImage();
		
		// initialize options
		FNTDoptions options = new FNTDoptions( true );
		// Dimensions are taken from the open image so the options match it before the workflow
		// starts.
		options.sampleOptions.dimensions = imp.getDimensions();

		// the basic interface:
		FNTDworkflow wf = new FNTDworkflow( imp, options );
		try {
			wf.processInteractively();
		} catch(FNTDexception ex) {
			// A failure here is only reported; the options are still read back and stored below.
			FNTDprogress.error( "Problem while starting dialog: " + ex.getClass().getCanonicalName() );
		}
		
		// read and store the new set of options
		options = wf.getOptions();
		// Stores the options in ImageJ preferences so the next interactive run starts from them.
		options.toPrefs();
	}
}
