/*
 * Runs the FNTD workflow end to end on one bundled test sample and saves its images and result
 * tables, with helper routines for trying other pieces. main opens the image, loads options from
 * an XML file for the same sample ID, calls process, then reads the original, background and
 * processed images and the track tables back from the workflow and writes each one to the working
 * directory. FileConverter groups the LSM files of one folder by the first six characters of their
 * base name and writes one time-series TIFF per group.
 */
package fntd;

import Commons.Misc;
import Commons.TurboReg_;

import fntd.io.ImportOptionsFromR;
import fntd.io.OpenImage;
import fntd.io.SaveImage;
import fntd.options.FNTDoptions;
import fntd.tracking.TrackResults;
import fntd.tracking.TrackspotResults;
import fntd.workflow.FNTDworkflow;

import ij.ImagePlus;
import ij.ImageStack;
import ij.io.FileSaver;
import ij.plugin.HyperStackConverter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.io.FilenameUtils;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.xml.sax.SAXException;

/**
 * used for testing
 *
 */
public class Test
{
	public static String message()
	{
		return "Connection to FNTD java package established.";
	}
	public static void main( final String[] args) throws ParserConfigurationException, SAXException, IOException, InvalidFormatException, FNTDexception, TransformerException, InterruptedException
	{	
		System.out.println("Hallo, test run!");
	 	
		// The sample ID prefixes every output file name, e.g. Test05_Processed.tiff, and is also
		// passed to the options constructor.
		String sampleID = "Test05";
		ImagePlus imp = OpenImage.open( "./src/main/resources/TestImages/Test05.zip" );
		FNTDoptions options = new FNTDoptions( "./src/main/resources/TestImages/Test05.xml", sampleID );
				
		FNTDworkflow wf = new FNTDworkflow( imp, options );
		wf.process();

		ImagePlus resImg = wf.getResultingImage();
		ImagePlus bkgImg = wf.getBackgroundImage();
		ImagePlus orgImg = wf.getOriginalImage();
		// One FileSaver per image; the names carry no folder, so each saveAsTiff writes into the
		// current working directory.
		FileSaver fs = new FileSaver( orgImg );
		fs.saveAsTiff( sampleID + "_Original.tiff" );
		fs = new FileSaver( bkgImg );
		fs.saveAsTiff( sampleID + "_Background.tiff" );
		fs = new FileSaver( resImg );
		fs.saveAsTiff( sampleID + "_Processed.tiff" );
		
		// The return value is discarded; the three tables are fetched afterwards through the
		// getters and each is saved as a CSV file named after the sample.
		wf.getResultingTracks();
		TrackspotResults dfTrackspotsRaw = wf.getTrackspotResultsRaw();
		dfTrackspotsRaw.saveToCSV(sampleID + "_TrackspotsRaw.csv");
		TrackspotResults dfTrackspots = wf.getTrackspotResults();
		dfTrackspots.saveToCSV(sampleID + "_Trackspots.csv");
		TrackResults dfTracks = wf.getTrackResults();
		dfTracks.saveToCSV(sampleID + "_Tracks.csv");
		
		System.out.println("Tschuess, test run!");
	}
	
	public static void registerMrBurns() {
		TurboReg_ tr = new TurboReg_();
		// Runs TurboReg in its command mode, with the files, the alignment settings and the
		// display option all given in this one argument string.
		tr.run("-align -file D:\\temp\\sg82020d.FLUKA.image.tif 0 0 20 17 -file D:\\temp\\sg82020d.Giraffe.image.tif 0 0 20 17 -translation 10 10 10 10 -showOutput");
		
	}
	
	public static void demo() throws ParserConfigurationException, SAXException, IOException, InvalidFormatException {
		// Resolves the options file from the resources folder and parses it through the R options
		// importer.
		File optionsFile = Misc.getFileFromRessources("TestImages/IBCT.Options.TestImages.xml");
		ImportOptionsFromR Roptions = new ImportOptionsFromR( optionsFile );
		FNTDoptions myOptions = Roptions.fntdOptions;
		System.out.println("Option file loaded.");
	}
	
	public static void someCode() throws FNTDexception {}
	
	//// !! not multidimensional !!
	// usage: create folder containing all files of one sample and specify absolute path in "folder"
	// explanation of functionality: all files are converted to a stacks each of which contains all images of a sample. The mapping of files to sample is base on the first 6 characters of the file name.
	public static void FileConverter() {
		int i;
		File folder = new File("D:/workspaces/LSM/LET/");
		// listFiles returns null when the folder does not exist or is not a directory, so the loop
		// below needs an existing folder.
		File[] listOfFiles = folder.listFiles();
		ArrayList<String> ids = new ArrayList();
		ArrayList<String>  fullnames = new ArrayList();
		ArrayList<String> basenames = new ArrayList();
		int j = -1;
		for (i=0; i < listOfFiles.length; i++) {
			// Matches any file whose name contains "lsm" anywhere, not only as an extension; the
			// three lists grow together, so index j refers to the same file in each.
			if (listOfFiles[i].isFile() && listOfFiles[i].getName().contains("lsm")) {
				fullnames.add(listOfFiles[i].getAbsolutePath());
				j++;
				basenames.add(FilenameUtils.getBaseName(fullnames.get(j)));
				// Base names shorter than six characters make substring throw.
				ids.add(basenames.get(j).substring(0, 6));	// matlab indexing end+1
			} 
		}
		// Output goes to the folder of the first matching file; with no match at all, get(0)
		// throws.
		String thePath = FilenameUtils.getFullPath(fullnames.get(0));
		
		// The HashSet drops duplicate IDs, and the groups are then processed in no defined order.
		Set<String> uniqueIds = new HashSet<String>(ids);
		for (String curId : uniqueIds) {
			ArrayList<Integer> indexList = new ArrayList<Integer>();
			for (i = 0;i < ids.size(); i++) {
				if (curId.equals(ids.get(i))) 
					indexList.add(i);
					
			}
			
			
			ImagePlus img = OpenImage.open(fullnames.get(indexList.get(0)));
		    // The stack takes its size from the group's first file, so every file in a group must
		    // have the same width and height for addSlice to accept it.
		    ImageStack is = new ImageStack(img.getWidth(), img.getHeight());
		    for (i=0; i<indexList.size(); i++) {
		    	img = OpenImage.open(fullnames.get(indexList.get(i)));
		    	// Only the first channel, slice and frame of each file is used.
		    	img.setPosition(1, 1 ,1);
		    	is.addSlice(img.getProcessor());
		    }
		    ImagePlus resImg = new ImagePlus(curId, is);
		    // Each file becomes one time frame (1 channel, 1 slice, n frames); e.g. files ABC123_a
		    // and ABC123_b give ABC123_2snaps.tif with two frames.
		    resImg = HyperStackConverter.toHyperStack(resImg, 1, 1, indexList.size(), "xyztc", "grayscale");
		    SaveImage.saveTIFF(resImg, thePath + curId+ "_" + indexList.size() + "snaps.tif");
		    
		 	
		}
		
		
	}
}
