/*
 * Splits each frame of the current hyperstack into an nX by nY grid of equal tiles. For every
 * slice position it then projects that slice of all tiles onto one tile-sized image with the
 * chosen ZProjector method, giving one condensed stack per frame. Along the way it records the
 * mean of every tile slice and of every condensed slice in two results tables, which are shown,
 * and optionally plotted, at the end. Optional outputs are the raw per-frame stacks and a copy of
 * each condensed stack divided by its last slice.
 */
package fntd.interfaces.imagej;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.gui.GenericDialog;
import ij.gui.Plot;
import ij.measure.ResultsTable;
import ij.plugin.Duplicator;
import ij.plugin.ImageCalculator;
import ij.plugin.PlugIn;
import ij.plugin.ZProjector;

import java.util.ArrayList;

/**
 * Condenses the frames of a flat-cube stack by projecting its tiles onto each other.
 */

public class ProcessFlatCube implements PlugIn{
	/**
	 * Settings are static, so the dialog shows the values of the last run while ImageJ stays open.
	 */
	static int nX = 5;
	static int nY = 5;
	static boolean returnZAxisProfiles = true;
	static boolean returnTileWiseMeans = true;
	static boolean showPlots = false;
	static boolean returnNormalizedCubes = false;
	static boolean returnFrames = false;
	
	public void run (String arg) {
		
		ResultsTable zAxisProfileTable = new ResultsTable();
		ResultsTable frameWiseMeansTable = new ResultsTable();
		ImageCalculator imageCalculator = new ImageCalculator();
		


		// user dialog
		GenericDialog gd = new GenericDialog("FlatCubeCondenser");
		gd.addNumericField("Number of tiles in x: ", nX, 0);
		gd.addNumericField("Number of tiles in y: ", nY, 0);
		gd.addChoice("Operation",ZProjector.METHODS,ZProjector.METHODS[ZProjector.MEDIAN_METHOD]);
		gd.addCheckbox("Return z axis profiles for resulting flat cubes", returnZAxisProfiles);
		gd.addCheckbox("Return tile-wise means", returnTileWiseMeans);
		gd.addCheckbox("Show plots (may look funny, only if z-axis/tile-wise are checked)", showPlots);
		gd.addCheckbox("Return additionally flat-cubes to normalized to last image", returnNormalizedCubes);
		gd.addCheckbox("Return additionally raw stacks for all frames", returnFrames);

		gd.showDialog();
		
		if (gd.wasCanceled()) return;
		nX = (int) gd.getNextNumber();
		nY = (int) gd.getNextNumber();
		String method = gd.getNextChoice();
		int methodIndex = ZProjector.MEDIAN_METHOD;
		// Maps the chosen method name back to its ZProjector index; median stays if no name
		// matches.
		for (int i = 0; i < ZProjector.METHODS.length; i++)
			if (ZProjector.METHODS[i].equals(method))
				methodIndex = i;
		
		returnZAxisProfiles = gd.getNextBoolean();
		returnTileWiseMeans = gd.getNextBoolean();
		showPlots = gd.getNextBoolean();
		returnNormalizedCubes = gd.getNextBoolean();
		returnFrames = gd.getNextBoolean();

		// get current displayed image
		ImagePlus superImp = IJ.getImage();

		// Integer division: pixels left over on the right and bottom fall outside every tile, e.g.
		// width 1024 with 5 tiles gives 204-pixel tiles and drops 4 columns.
		int dX = superImp.getWidth() / nX;
		int dY = superImp.getHeight() / nY;

		// gather frames
		ArrayList<ImagePlus> frameList = new ArrayList<ImagePlus>();
		int nFrames = superImp.getNFrames();
		// Images per frame counts all channels and slices; the index i*nImagesPerFrame+j+1 relies
		// on frames being the outermost dimension, as in ImageJ's default order.
		int nImagesPerFrame = superImp.getStackSize() / nFrames;
		ImageStack superStack = superImp.getImageStack();
		for (int i=0; i<nFrames; i++) {
			ImageStack tmpStack = new ImageStack(superImp.getWidth(), superImp.getHeight());
			for (int j=0; j<nImagesPerFrame; j++)
				tmpStack.addSlice(superStack.getProcessor(i*nImagesPerFrame+j+1));
			ImagePlus tmpImp = new ImagePlus("Frame " + Integer.toString(i+1), tmpStack);
			frameList.add(tmpImp);
			if (returnFrames)
				frameList.get(i).show();
		}
		
		for (int i=0; i<nFrames; i++) {
			ArrayList<ImagePlus> impList = new ArrayList<ImagePlus>();
			for (int iX=0;iX<nX;iX++)
				for (int iY=0;iY<nY;iY++) {
					// Tiles are taken column by column, all y positions before the next x; the
					// Duplicator copies the ROI region across all slices of the frame.
					frameList.get(i).setRoi(iX*dX,iY*dY,dX,dY);
					ImagePlus tmpImp = new Duplicator().run(frameList.get(i));
					impList.add(tmpImp);

					for (int iZ=0; iZ<tmpImp.getNSlices(); iZ++) {
						tmpImp.setSlice(iZ+1);
						frameWiseMeansTable.incrementCounter();
						frameWiseMeansTable.addValue("flat.cube.no",i+1);
						frameWiseMeansTable.addValue("tile.index.x", iX+1);
						frameWiseMeansTable.addValue("tile.index.y", iY+1);
						frameWiseMeansTable.addValue("tile.index.z", iZ+1);
						frameWiseMeansTable.addValue("mean intensity", tmpImp.getProcessor().getStatistics().mean);
					}
				}
			

			// For slice j, the j-th slice of all nX*nY tiles (25 with the defaults) forms a
			// temporary stack whose projection becomes slice j of the condensed stack.
			ImageStack resStack = new ImageStack(dX,dY);
			for (int j=0; j<nImagesPerFrame; j++) {
				ImageStack tmpStack = new ImageStack(dX,dY);
				for (ImagePlus tileImp : impList) {
					tileImp.setSlice(j + 1);
					tmpStack.addSlice(tileImp.getProcessor());
				}
				ImagePlus tmpImp = new ImagePlus("tmpImg",tmpStack);
				ZProjector zProjector = new ZProjector(tmpImp);
				zProjector.setMethod(methodIndex);
				zProjector.doProjection();
				resStack.addSlice(zProjector.getProjection().getProcessor());
			}
			ImagePlus resImp = new ImagePlus("FlatCube "+Integer.toString(i+1),resStack);
			// Opens the display on the middle slice.
			resImp.setSlice(resImp.getNSlices()/2);
			resImp.show();

			for(int j=0; j<resImp.getNSlices(); j++) {
				resImp.setSlice(j+1);
				zAxisProfileTable.incrementCounter();
				zAxisProfileTable.addValue("flat.cube.no",i+1);
				zAxisProfileTable.addValue("slice.no", j+1);
				zAxisProfileTable.addValue("intensity", resImp.getProcessor().getStatistics().mean);

			}
			// Builds a second image over the same stack, takes its last slice as divisor and
			// divides every slice by it in 32-bit, so the last slice becomes 1 wherever it is
			// non-zero.
			if (returnNormalizedCubes) {
				resImp = new ImagePlus("FlatCube " + Integer.toString(i+1) + " (normalized)",resStack);
				resImp.setSlice(resImp.getNSlices());
				ImagePlus resNormImp = new ImagePlus("Last slice",resImp.getProcessor());
				resImp = imageCalculator.run("Divide create 32-bit stack", resImp, resNormImp);
				resImp.show();
			}

		}

		if (returnZAxisProfiles) {
			zAxisProfileTable.show("Z axis intensity profiles");
			if (showPlots) {
				// Column 1 is slice.no and column 2 the mean intensity; the points of all flat
				// cubes share one plot.
				Plot zAxisProfilePlot = new Plot("Z axis intensity profiles", "slice no.", "intensity", zAxisProfileTable.getColumn(1), zAxisProfileTable.getColumn(2));
				zAxisProfilePlot.show();
			}
		}

		if(returnTileWiseMeans) {	
			frameWiseMeansTable.show("Tile-wise mean intensity");
			if (returnZAxisProfiles)
				zAxisProfileTable.show("Z axis intensity profiles");
			if (showPlots) {
				float[] iX = frameWiseMeansTable.getColumn(1);
				float[] iY = frameWiseMeansTable.getColumn(2);
				float[] iZ = frameWiseMeansTable.getColumn(3);

				// running tile number from the x, y and z tile indices
				for (int i = 0; i < iX.length; i++)
					iX[i] = iX[i] + (iY[i] - 1) * nX + (iZ[i] - 1) * nX * nY;
				// Columns 1 to 4 are tile x, y, z and mean, and the x column now holds the running
				// number, e.g. nX=nY=5 with x=2, y=3, z=1 gives 2+2*5+0=12.
				Plot frameWiseMeansPlot = new Plot("Tile-wise mean intensity", "tile no.", "intensity", iX, frameWiseMeansTable.getColumn(4));

				frameWiseMeansPlot.show();
			}
		}
		
	}

    

}
