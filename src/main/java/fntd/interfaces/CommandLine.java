/*
 * Runs the FNTD workflow from the command line. It parses three required arguments (sample ID,
 * image path and options file path), opens the image, builds the options and processes them. It
 * then writes the track table, and the raw and processed trackspot tables when tracking results
 * are enabled in the options, as CSV files into the working directory. The JVM is then ended
 * through System.exit.
 */
package fntd.interfaces;

import fntd.FNTDexception;
import fntd.io.OpenImage;
import fntd.options.FNTDoptions;
import fntd.tracking.TrackResults;
import fntd.tracking.TrackspotResults;
import fntd.workflow.FNTDworkflow;

import ij.ImagePlus;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.poi.openxml4j.exceptions.InvalidFormatException;
import org.xml.sax.SAXException;

/**
 * used directly by code that runs the workflow in command line mode
 * (calls the basic interface through the class "FNTDworkflow")
 * 
 * input: 	sampleID, image (containing the LSM image to be processed), options file
 * output: 	track and trackspot CSV files
 * 
 * e.g. for a test call: 
 * java -cp fntd.cmd.jar;commons-cli-1.4.jar fntd.interfaces.CommandLine -id "Test" -image "IBCT0025.zip" -options "IBCT.Options.TestImage.xml"
 */

public class CommandLine
{
	
	public static void main( final String[] args ) throws ParserConfigurationException, SAXException, IOException, InvalidFormatException, FNTDexception, TransformerException, InterruptedException
	{	
		
		//----------------------------------------------------------------
		// first extract command line options
		//----------------------------------------------------------------
		Options cmdOptions = new Options();
		
		// Short name id, long name sampleID, takes a value; so both -id and --sampleID are
		// accepted.
		Option argID = new Option("id", "sampleID", true, "sample ID");
		// Required options make parse throw a ParseException when any of them is missing, which
		// the handler below reports.
		argID.setRequired(true);
		cmdOptions.addOption(argID);
		
		Option argImage = new Option("image", "image", true, "input image path");
		argImage.setRequired(true);
		cmdOptions.addOption(argImage);
		
		Option argOptions = new Option("options", "options", true, "options file path");
		argOptions.setRequired(true);
		cmdOptions.addOption(argOptions);

		CommandLineParser parser = new DefaultParser();
		HelpFormatter formatter = new HelpFormatter();
		org.apache.commons.cli.CommandLine cmd;

		try {
		    cmd = parser.parse(cmdOptions, args);
		} catch (ParseException e) {
		    System.out.println(e.getMessage());
		    // Prints usage with all three options listed under the name utility-name, then stops
		    // with status 1.
		    formatter.printHelp("utility-name", cmdOptions);
		    System.exit(1);
		    // Never reached at run time, but it lets the compiler treat cmd as definitely assigned
		    // below.
		    return;
		}
		// Values are looked up by the short option names.
		String sampleID = cmd.getOptionValue("id");
		String imageFilePath = cmd.getOptionValue("image");
		String optionsFilePath = cmd.getOptionValue("options");
		
		//----------------------------------------------------------------
		// process
		//----------------------------------------------------------------
		ImagePlus imp = OpenImage.open( imageFilePath );
		
		FNTDoptions options = new FNTDoptions( optionsFilePath, sampleID );
		FNTDworkflow wf = new FNTDworkflow( imp, options );
		
		wf.process();
		
		// The result is not kept; the tables are read through the getters afterwards.
		wf.getResultingTracks();
		TrackResults dfTracks = wf.getTrackResults();
		dfTracks.saveToCSV(sampleID + "_Tracks.csv");
		// Tracks are always written; the two trackspot tables are written only when
		// useTrackingResults is set.
		if(options.runOptions.useTrackingResults) {
			TrackspotResults dfTrackspotsRaw = wf.getTrackspotResultsRaw();
			dfTrackspotsRaw.saveToCSV(sampleID + "_TrackspotsRaw.csv");
			TrackspotResults dfTrackspots = wf.getTrackspotResults();
			dfTrackspots.saveToCSV(sampleID + "_Trackspots.csv");
		}
		
		// hard exit
		System.exit(0);
	}
}
