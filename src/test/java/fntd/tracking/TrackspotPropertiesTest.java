/*
 * Checks the per-spot table from TrackspotProperties.getProperties on Gaussian spots made by
 * TestImages, and the tables the workflow writes when no spot is found. The table is column-major:
 * one array per column constant such as X or MAX, each with one entry per spot. Tracks are built
 * by FNTDtracks first and passed in with the image.
 */
package fntd.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fntd.TestImages;
import fntd.options.FNTDoptions;
import fntd.workflow.FNTDworkflow;

import ij.ImagePlus;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class TrackspotPropertiesTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void getPropertiesGivesARowPerSpot()
	{
		// Three slices with two spots each give six rows. Spots sit on whole pixels far apart, so
		// each peak is 100 + 1000 = 1100, and it must equal the pixel at the reported X, Y in
		// slice SLICE_NO, which is therefore 1-based.
		ImagePlus imp = TestImages.spots( 30, 30, new double[][] { { 10, 10, 20, 22 }, { 10, 11, 20, 22 }, { 11, 11, 21, 22 } } );
		FNTDtracks ft = new FNTDtracks( imp, new FNTDoptions() );
		double[][] p = TrackspotProperties.getProperties( imp, ft, 2, true, true, 3, 3, 5 );
		assertEquals( TrackspotProperties.NCOLS, p.length );
		assertEquals( 6, p[TrackspotProperties.X].length );
		for( int l = 0; l < 6; l++ ) {
			assertEquals( 1100, p[TrackspotProperties.MAX][l], 1e-3 );
			assertEquals( 21, p[TrackspotProperties.AREA][l], 0 );
			assertEquals( imp.getStack().getProcessor( (int) p[TrackspotProperties.SLICE_NO][l] ).getPixelValue( (int) p[TrackspotProperties.X][l], (int) p[TrackspotProperties.Y][l] ), p[TrackspotProperties.MAX][l], 1e-3 );
		}
	}

	@Test
	public void eachChannelIsMeasuredInItsOwnPlanes()
	{
		// planes go channel first: channel 1 has its spot at x 10, channel 2 at x 20
		ImagePlus imp = TestImages.spots( 30, 30, new double[][] { { 10, 10 }, { 20, 20 }, { 10, 11 }, { 20, 21 }, { 11, 11 }, { 21, 21 } } );
		// All six rows peak at 1100 only if each spot is measured in the plane of its own channel
		// and slice.
		imp.setDimensions( 2, 3, 1 );
		FNTDtracks ft = new FNTDtracks( imp, new FNTDoptions() );
		double[][] p = TrackspotProperties.getProperties( imp, ft, 2, true, true, 3, 3, 5 );
		assertEquals( 6, p[TrackspotProperties.X].length );
		for( int l = 0; l < 6; l++ )
			assertEquals( 1100, p[TrackspotProperties.MAX][l], 1e-3 );
	}

	@Test
	public void spotShapes()
	{
		// two overlapping spots make one spot tilted from top right to bottom left
		ImagePlus imp = TestImages.spots( 30, 30, new double[][] { { 15, 15, 16, 14 }, { 15, 15, 16, 14 }, { 15, 15, 16, 14 } } );
		double[][] p = TrackspotProperties.getProperties( imp, new FNTDtracks( imp, new FNTDoptions() ), 3, true, true, 3, 3, 5 );
		// The two spots merge into one per slice, hence three rows; x grows as y falls, so the
		// covariance is negative.
		assertEquals( 3, p[TrackspotProperties.COVXY].length );
		assertTrue( p[TrackspotProperties.COVXY][0] < 0 );
		// the Gaussian fit of a 1000-high spot of sigma 1 on 100
		imp = TestImages.spots( 30, 30, new double[][] { { 15, 15 }, { 15, 15 }, { 15, 15 } } );
		p = TrackspotProperties.getProperties( imp, new FNTDtracks( imp, new FNTDoptions() ), 3, false, true, 3, 3, 5 );
		assertEquals( 1000, p[TrackspotProperties.GAUSS_AMP][0], 1 );
		assertEquals( 1, p[TrackspotProperties.GAUSS_WX][0], 1e-3 );
		assertEquals( 100, p[TrackspotProperties.GAUSS_OFFSET][0], 1 );
		// The made spot is 1000 * exp(-r^2 / 2), so sigma is 1 and the volume is 2 * pi * 1000 * 1
		// * 1, about 6283.
		assertEquals( 2 * Math.PI * 1000, p[TrackspotProperties.GAUSS_VOL][0], 10 );
	}

	@Test
	public void anImageWithoutSpotsGivesHeaderOnlyTables() throws Exception
	{
		// Empty pair lists give three flat slices of 100.
		FNTDworkflow wf = new FNTDworkflow( TestImages.spots( 20, 20, new double[][] { {}, {}, {} } ), new FNTDoptions() );
		wf.process();
		wf.getTrackspotResultsRaw().saveToCSV( tmp.getRoot() + "/spots.csv" );
		wf.getTrackResults().saveToCSV( tmp.getRoot() + "/tracks.csv" );
		List<String> spots = Files.readAllLines( new File( tmp.getRoot(), "spots.csv" ).toPath() );
		assertEquals( 1, spots.size() );
		// Only the header line is written, with its 64 column names.
		assertEquals( 64, spots.get( 0 ).split( ", " ).length );
		assertEquals( 1, Files.readAllLines( new File( tmp.getRoot(), "tracks.csv" ).toPath() ).size() );
	}
}
