package fntd.interfaces.imagej;

import ij.IJ;
import ij.ImagePlus;
import ij.WindowManager;
import ij.plugin.PlugIn;

/**
 * example call: Split Stacks
 * This is an ImageJ plugin for splitting tiled LSM stacks 
 *
 */
public class SplitTiledStack_ implements PlugIn{
	public void run (String arg){
		ImagePlus img = WindowManager.getCurrentImage();
		ImagePlus img_sub = WindowManager.getCurrentImage();
		String abc = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		String save_name = "";

		//user input
		double n_x = IJ.getNumber("Hello. This macro will split your tiled stack into several separate stacks. How many divisions in X direction do you want to make", 2);
		double n_y = IJ.getNumber("How many divisions in Y direction do you want to make?", 2);
		String stackname = IJ.getString("SAVE AS: Enter the name of the stacks (*.tif):", "stack"); 
		String choice_slices = IJ.getString("SUBSTACK-MAKER: Which frames of the stack do you need? (e.g. 1-12, or 4,7,11)", "1-1"); 
		String dir = IJ.getDirectory("image");

		//Definitions and initializations
		String title = img.getTitle();
		int width = img.getWidth();
		int height = img.getHeight();
		// Tile sizes and offsets stay fractional and are truncated only in the selection, e.g.
		// width 1000 split in 3 gives offsets 0, 333 and 666 with width 333.
		double tileWidth = width / (n_x);
		double tileHeight = height / (n_y);

		int i = 0;
		double offsetY = 0;
		double offsetX;
		
		//subdividing loop
		for (int y = 0; y < n_y; y++) {
		  offsetY = y * height / (n_y) ;
		  for (int x = 0; x < n_x; x++) {
		     offsetX = x * width / (n_x);
		     
		     //focus on image
		     IJ.selectWindow(title);
		     //make tiled rectangular selection
		     IJ.makeRectangle((int)offsetX, (int)offsetY, (int)tileWidth, (int)tileHeight);
		  
		     // Make Substack acts on the current selection, so the window must be selected and the
		     // rectangle drawn first.
		     IJ.run("Make Substack...", "slices="+choice_slices);
		     img_sub = WindowManager.getCurrentImage(); // use the new image for the processing 
		     // tiles are named by letter in the order they are cut, with two letters from the 27th on
		     save_name = dir+stackname+"_"+(i<26 ? "" : abc.charAt(i/26-1))+abc.charAt(i%26)+".tif"; 
			 IJ.saveAs("Tiff", save_name);
		     IJ.log(save_name +": Rectangle" +" ["+ offsetX + ", "+offsetY+", "+ tileWidth+", "+tileHeight+"]\n");
		     
		     // The substack is closed so the next pass selects the source image again by its
		     // title.
		     img_sub.close();
		     i=i+1;
		  }
		  // This summary sits inside the row loop, so it is logged once per row with the running
		  // count.
		  IJ.log( "\nThe tiled stack " + title + " is splitted into "+i+" stacks. \n All stacks are saved (directory: " + dir +").\n Have a good day.");
		}
	}
}
