package fntd.interfaces;

import fntd.FNTDexception;
import fntd.io.OpenImage;
import fntd.options.FNTDoptions;
import fntd.tracking.TrackResults;
import fntd.tracking.TrackspotResults;
import fntd.workflow.FNTDworkflow;

import ij.ImagePlus;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.poi.openxml4j.exceptions.InvalidFormatException;

/**
 * used by the R package for calls from R
 * (calls the basic interface through the class "FNTDworkflow")
 *
 */
public class R
{
	
	public static int Testo(int q, int r) {
		System.out.println("Das ist schwer... " + q + " + " + r + "...");
		return (q+r);
	}
	
	
	public static void Process(String sampleID, String imageFileName, String optionsFileName) throws IOException, InvalidFormatException, ParserConfigurationException, TransformerException, FNTDexception, InterruptedException {
		
		ImagePlus imp = OpenImage.open( imageFileName );
		
		FNTDoptions options = new FNTDoptions( optionsFileName, sampleID );

		FNTDworkflow wf = new FNTDworkflow( imp, options );
		wf.process();

		wf.getResultingTracks();
		TrackspotResults dfTrackspots = wf.getTrackspotResults();
		TrackspotResults dfTrackspotsRaw = wf.getTrackspotResultsRaw();
		TrackResults dfTracks = wf.getTrackResults();
		
		// results are written next to the input image
		Path dir = Paths.get(imageFileName).toAbsolutePath().getParent();
		dfTrackspotsRaw.saveToCSV(Paths.get(dir.toString(),sampleID + "_dfTrackspots_Raw.csv").toString());
		dfTrackspots.saveToCSV(Paths.get(dir.toString(),sampleID + "_dfTrackspots.csv").toString());
		dfTracks.saveToCSV(Paths.get(dir.toString(),sampleID + "_dfTracks.csv").toString());
	}
}
