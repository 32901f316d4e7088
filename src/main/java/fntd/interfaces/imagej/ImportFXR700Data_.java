package fntd.interfaces.imagej;

import fntd.io.FXR700Importer;

import ij.ImagePlus;
import ij.plugin.PlugIn;

/**
 * Imports FXR700 data and shows the resulting images.
 */
public class ImportFXR700Data_ implements PlugIn {
	public void run(String arg)
	{
		// the basic interface:
		ImagePlus[] resImg = FXR700Importer.run();
		// A null result means nothing was imported, so nothing is shown.
		if( resImg == null ) return;
		for (int i = 0; i<resImg.length; i++) {
			resImg[i].show();
		}
	}
}
