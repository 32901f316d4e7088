package fntd.workflow;

import Commons.Arrays;

import fntd.FNTDexception;
import fntd.display.FNTDprogress;
import fntd.options.FNTDoptions;
import fntd.tracking.FNTDtracks;
import fntd.tracking.TrackResults;
import fntd.tracking.TrackspotResults;
import fntd.utils.StackOperations;

import ij.IJ;
import ij.ImagePlus;
import ij.io.FileInfo;

import java.io.IOException;

import org.apache.commons.io.FilenameUtils;

/**
 * The basic interface: corrects the background of an image, finds its tracks and gives the
 * trackspot and track tables. Each getter computes what it needs once, after process().
 */
public class FNTDworkflow
{
	ImagePlus imp, bkgImp, resImp;
	FNTDoptions options;
	FNTDtracks tracks;
	TrackspotResults trackspotResultsRaw, trackspotResults;
	TrackResults trackResults;

	public FNTDworkflow( ImagePlus imp, FNTDoptions options )
	{
		this.imp = imp;
		this.options = options;
	}

	public void process() throws FNTDexception
	{
		int[] dimensions = options.sampleOptions.dimensions;
		// Laid out as getDimensions gives it, so indices 2, 3 and 4 are channels, slices and
		// frames; width and height are not used.
		if( dimensions != null )
			imp.setDimensions( dimensions[2], dimensions[3], dimensions[4] );
		FNTDprogress.startMessage( "Correcting background..." );
		// Compared in lower case, so "Mosaic" also matches.
		switch( options.correctionOptions.correctionBackground.toLowerCase() ) {
			case "none":
			case "gauss":
				// nothing is subtracted; with "gauss" the trackspot results take the background from the fit
				bkgImp = IJ.createHyperStack( "Background of " + imp.getTitle(), imp.getWidth(), imp.getHeight(), imp.getNChannels(), imp.getNSlices(), imp.getNFrames(), 32 );
				resImp = StackOperations.toFloat( imp, "Processed " + imp.getTitle() );
				break;
			case "mosaic":
				bkgImp = StackOperations.estimateBackground( imp, options.correctionOptions.slidingWindowLength );
				resImp = StackOperations.subtractBackground( imp, bkgImp );
				break;
			default:
				throw new FNTDexception( "Unknown background correction: " + options.correctionOptions.correctionBackground );
		}
		// Reached only when no exception was thrown.
		FNTDprogress.finishMessage( "Done.", false );
	}

	/**
	 * Shows the options in a dialog; on OK processes the image, shows the resulting and background
	 * images and writes the tables next to the image.
	 */
	public void processInteractively() throws FNTDexception
	{
		// On cancel nothing is processed and no file is written.
		if( !options.showDialog( "FNTD processing" ) ) return;
		process();
		getResultingTracks();
		resImp.show();
		bkgImp.show();
		// An empty sample ID falls back to the image title, e.g. "Test05.zip" becomes "Test05".
		String sampleID = options.sampleOptions.sampleID.isEmpty() ? FilenameUtils.removeExtension( imp.getTitle() ) : options.sampleOptions.sampleID;
		FileInfo fileInfo = imp.getOriginalFileInfo();
		// Without a source folder the path has no folder part, and the files land in the working
		// folder.
		String path = ( fileInfo != null && fileInfo.directory != null ? fileInfo.directory : "" ) + sampleID;
		try {
			// The scaled and track tables are built from the raw results, which the first call
			// computes.
			getTrackspotResultsRaw().saveToCSV( path + "_dfTrackspots_Raw.csv" );
			getTrackspotResults().saveToCSV( path + "_dfTrackspots.csv" );
			getTrackResults().saveToCSV( path + "_dfTracks.csv" );
		} catch( IOException e ) {
			throw new FNTDexception( "Could not write the results: " + e.getMessage() );
		}
		IJ.log( "Results written to " + path + "_dfTrackspots_Raw.csv, " + path + "_dfTrackspots.csv and " + path + "_dfTracks.csv" );
	}

	public ImagePlus getOriginalImage()
	{
		return imp;
	}

	public ImagePlus getBackgroundImage()
	{
		return bkgImp;
	}

	public ImagePlus getResultingImage()
	{
		return resImp;
	}

	public FNTDoptions getOptions()
	{
		return options;
	}

	public FNTDtracks getResultingTracks()
	{
		// Needs process() to have run, else resImp is null.
		if( tracks == null )
			tracks = new FNTDtracks( resImp, options );
		return tracks;
	}

	public TrackspotResults getTrackspotResultsRaw()
	{
		if( trackspotResultsRaw == null )
			trackspotResultsRaw = new TrackspotResults( imp, bkgImp, resImp, getResultingTracks(), options );
		return trackspotResultsRaw;
	}

	// the raw results with the amplitude of each slice scaled to the mean amplitude of all trackspots
	public TrackspotResults getTrackspotResults()
	{
		if( trackspotResults == null ) {
			trackspotResults = new TrackspotResults( getTrackspotResultsRaw() );
			double mean = Arrays.getMeanValue( trackspotResults.getColumn( TrackspotResults.AMPLITUDE ) );
			for( int k = 0; k < imp.getNSlices(); k++ ) {
				double[] amplitudes = trackspotResults.getColumnForSlice( TrackspotResults.AMPLITUDE, k );
				double sliceMean = Arrays.getMeanValue( amplitudes );
				for( int l = 0; l < amplitudes.length; l++ )
					amplitudes[l] *= mean / sliceMean;
				trackspotResults.setColumnForSlice( TrackspotResults.AMPLITUDE, k, amplitudes );
			}
		}
		return trackspotResults;
	}

	public TrackResults getTrackResults()
	{
		if( trackResults == null )
			trackResults = new TrackResults( getTrackspotResults() );
		return trackResults;
	}
}
