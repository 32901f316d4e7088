/*
 * Tests the workflow on the bundled sample stack and on made stacks: the command-line entry run in
 * its own JVM, background correction methods, option errors, the minimum track lengths in linking,
 * and depth correction of amplitudes. Each workflow test builds FNTDworkflow from an image and
 * options, calls process, and only then reads the background image, resulting image or result
 * tables.
 */
package fntd.workflow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Commons.Arrays;

import fntd.FNTDexception;
import fntd.TestImages;
import fntd.io.OpenImage;
import fntd.options.FNTDoptions;
import fntd.tracking.FNTDtracks;
import fntd.tracking.TrackspotResults;

import ij.ImagePlus;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FNTDworkflowTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static float[] pixels( ImagePlus imp, int n )
	{
		// Converting to float lets slices of any bit depth compare as float arrays.
		return (float[]) imp.getStack().getProcessor( n ).convertToFloat().getPixels();
	}

	@Test
	public void commandLineWritesTheTablesOfTheSampleImage() throws Exception
	{
		// Starts a second JVM with this JVM's java and class path, working in the temporary folder
		// so the CSV files land there; inheritIO passes its output through to the test log.
		Process p = new ProcessBuilder( System.getProperty( "java.home" ) + "/bin/java", "-cp", System.getProperty( "java.class.path" ),
				"fntd.interfaces.CommandLine", "-id", "Test05", "-image", new File( TestImages.SAMPLE_IMAGE ).getAbsolutePath(),
				"-options", new File( TestImages.SAMPLE_OPTIONS ).getAbsolutePath() ).directory( tmp.getRoot() ).inheritIO().start();
		assertEquals( 0, p.waitFor() );
		List<String> tracks = Files.readAllLines( new File( tmp.getRoot(), "Test05_Tracks.csv" ).toPath() );
		assertEquals( "track.no, channel.no, frame.no, n.trackspots, first.slice.no, last.slice.no, x.px.mean, y.px.mean, amplitude.mean, width.mean", tracks.get( 0 ) );
		// the sample holds ten tracks through all ten slices
		assertEquals( 11, tracks.size() );
		// The first row reads: track 1, channel 1, frame 1, ten trackspots from slice 1 to slice
		// 10.
		assertTrue( tracks.get( 1 ).startsWith( "1.0 , 1.0 , 1.0 , 10.0 , 1.0 , 10.0 , " ) );
		// Ten tracks of ten slices give 100 spot rows plus the header.
		assertEquals( 101, Files.readAllLines( new File( tmp.getRoot(), "Test05_Trackspots.csv" ).toPath() ).size() );
		assertEquals( 101, Files.readAllLines( new File( tmp.getRoot(), "Test05_TrackspotsRaw.csv" ).toPath() ).size() );
	}

	@Test
	public void backgroundMethods() throws Exception
	{
		ImagePlus imp = OpenImage.open( TestImages.SAMPLE_IMAGE );
		FNTDoptions options = new FNTDoptions();
		options.correctionOptions.correctionBackground = "none";
		FNTDworkflow wf = new FNTDworkflow( imp, options );
		wf.process();
		// With method none the background image is all zero, and slice 3 of the result keeps the
		// input's pixels, now as 32-bit.
		assertEquals( 0, wf.getBackgroundImage().getStack().getProcessor( 10 ).getStatistics().max, 0 );
		assertEquals( 32, wf.getResultingImage().getBitDepth() );
		assertArrayEquals( pixels( imp, 3 ), pixels( wf.getResultingImage(), 3 ), 0 );

		options.correctionOptions.correctionBackground = "mosaic";
		options.correctionOptions.slidingWindowLength = 20;
		wf = new FNTDworkflow( imp, options );
		wf.process();
		// Result plus background must give back the input pixel by pixel.
		float[] bkg = pixels( wf.getBackgroundImage(), 3 ), res = pixels( wf.getResultingImage(), 3 ), org = pixels( imp, 3 );
		for( int i = 0; i < org.length; i++ )
			assertEquals( org[i], bkg[i] + res[i], 1e-3 );
		// the background follows the uneven background, not the spots: near 300 at the left, 500 at the right
		assertEquals( 310, wf.getBackgroundImage().getStack().getProcessor( 3 ).getPixelValue( 2, 60 ), 30 );
		assertEquals( 490, wf.getBackgroundImage().getStack().getProcessor( 3 ).getPixelValue( 61, 60 ), 30 );
	}

	@Test( expected = FNTDexception.class )
	public void unknownBackgroundMethod() throws Exception
	{
		FNTDoptions options = new FNTDoptions();
		options.correctionOptions.correctionBackground = "rolling";
		// rolling is not an accepted method, so the workflow must throw FNTDexception.
		new FNTDworkflow( TestImages.spots( 8, 8, new double[][] { {} } ), options ).process();
	}

	@Test( expected = FileNotFoundException.class )
	public void missingOptionsFile() throws Exception
	{
		// Reading options from a path that does not exist must throw FileNotFoundException.
		new FNTDoptions( tmp.getRoot() + "/none.xml", "x" );
	}

	@Test
	public void linkingDropsShortTracks() throws Exception
	{
		// a track through five slices, drifting by a pixel; one through two slices; a lone spot
		ImagePlus imp = TestImages.spots( 40, 40, new double[][] {
			{ 10, 10, 30, 30 }, { 11, 10, 30, 31, 20, 5 }, { 12, 11 }, { 13, 11 }, { 14, 12 } } );
		FNTDoptions options = new FNTDoptions();
		options.processingOptions.minNoTrackspots = 3;
		options.processingOptions.minNoSlices = 3;
		FNTDtracks tracks = new FNTDtracks( imp, options );
		// Traced: slice 1 holds (10, 10) and (30, 30); slice 2 has (11, 10), (30, 31) and the lone
		// (20, 5); slices 3 to 5 have one spot each. With minimums of 3 only the five-slice track
		// is kept, so there are 5 particles, each in track 1 with particle number k + 1.
		assertEquals( 5, tracks.getTotalNumberOfParticles() );
		for( int k = 0; k < 5; k++ ) {
			assertArrayEquals( new int[] { 1 }, tracks.getTrackNo( k, 0, 0 ) );
			assertArrayEquals( new int[] { k + 1 }, tracks.getParticleNo( k, 0, 0 ) );
		}
		// Slice index 2 has its spot at pixel (12, 11), reported as 12.5 and 11.5, half a pixel
		// above the pixel indexes.
		assertArrayEquals( new double[] { 12.5 }, tracks.getX( 2, 0, 0 ), 0 );
		assertArrayEquals( new double[] { 11.5 }, tracks.getY( 2, 0, 0 ), 0 );

		// with a shorter minimum, the two-slice track stays as number 2
		options.processingOptions.minNoTrackspots = 2;
		options.processingOptions.minNoSlices = 2;
		tracks = new FNTDtracks( imp, options );
		// The two-slice track adds two particles, 5 + 2 = 7; the lone spot is still dropped, and
		// slice index 1 now holds tracks 1 and 2.
		assertEquals( 7, tracks.getTotalNumberOfParticles() );
		assertArrayEquals( new int[] { 1, 2 }, tracks.getTrackNo( 1, 0, 0 ) );
	}

	@Test
	public void depthCorrectionScalesEachSliceToTheMeanAmplitude() throws Exception
	{
		FNTDworkflow wf = new FNTDworkflow( OpenImage.open( TestImages.SAMPLE_IMAGE ), new FNTDoptions( TestImages.SAMPLE_OPTIONS, "Test05" ) );
		wf.process();
		TrackspotResults raw = wf.getTrackspotResultsRaw(), corrected = wf.getTrackspotResults();
		// This is the mean amplitude over every raw spot of all slices.
		double mean = Arrays.getMeanValue( raw.getColumn( TrackspotResults.AMPLITUDE ) );
		// the sample's spots fade with depth
		assertTrue( Arrays.getMeanValue( raw.getColumnForSlice( TrackspotResults.AMPLITUDE, 9 ) ) < 0.8 * mean );
		// After correction each slice's mean amplitude equals that overall raw mean, for slice
		// indexes 0 to 9.
		for( int k = 0; k < 10; k++ )
			assertEquals( mean, Arrays.getMeanValue( corrected.getColumnForSlice( TrackspotResults.AMPLITUDE, k ) ), 1e-6 );
		// the raw results stay as they were
		assertTrue( Arrays.getMeanValue( raw.getColumnForSlice( TrackspotResults.AMPLITUDE, 9 ) ) < 0.8 * mean );
		assertEquals( 10, wf.getTrackResults().getNTracks() );
	}
}
