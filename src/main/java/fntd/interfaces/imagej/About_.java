package fntd.interfaces.imagej;

import fntd.About;

import ij.IJ;
import ij.plugin.PlugIn;

/**
 * Shows the about message of the FNTD package.
 */

public class About_ implements PlugIn {
	/**
	 * ImageJ entry point; arg is not used.
	 */
	public void run(String arg)
	{
		// the basic interface:
		IJ.showMessage( About.getMessageTitle(), About.getMessageBody() );
	}
}
