/*
 * Runs the R entry point, the fntd.Test main class and the demo against the sample image and
 * options. The tests check where the CSV tables and images are written and which options the
 * bundled XML resource holds. Temporary folders, and deletes in finally, keep outputs out of the
 * working folder.
 */
package fntd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import Commons.Misc;

import fntd.interfaces.R;
import fntd.io.ImportOptionsFromR;
import fntd.options.FNTDoptions;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RTest
{
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void processWritesTheTablesBesideTheImage() throws Exception
	{
		// Both files are copied under new names, so the table names must follow sampleID S1 and
		// the image's folder, not the source names.
		File image = new File( tmp.getRoot(), "Test05.zip" ), options = new File( tmp.getRoot(), "Test05.xml" );
		FileUtils.copyFile( new File( TestImages.SAMPLE_IMAGE ), image );
		FileUtils.copyFile( new File( TestImages.SAMPLE_OPTIONS ), options );
		R.Process( "S1", image.getPath(), options.getPath() );
		// 101 lines is a header plus 100 trackspots; both trackspot tables share that count
		// because the scaling changes only amplitudes.
		assertEquals( 101, Files.readAllLines( new File( tmp.getRoot(), "S1_dfTrackspots_Raw.csv" ).toPath() ).size() );
		assertEquals( 101, Files.readAllLines( new File( tmp.getRoot(), "S1_dfTrackspots.csv" ).toPath() ).size() );
		// A header plus 10 tracks.
		assertEquals( 11, Files.readAllLines( new File( tmp.getRoot(), "S1_dfTracks.csv" ).toPath() ).size() );
	}

	@Test
	public void processTakesAnImageInTheWorkingFolder() throws Exception
	{
		// A bare file name has no folder part, so the tables go to the working folder; the finally
		// block removes them even when an assertion fails.
		File image = new File( "RTest_image.zip" ), table = new File( "S2_dfTracks.csv" );
		try {
			FileUtils.copyFile( new File( TestImages.SAMPLE_IMAGE ), image );
			R.Process( "S2", image.getName(), TestImages.SAMPLE_OPTIONS );
			assertEquals( 11, Files.readAllLines( table.toPath() ).size() );
		} finally {
			for( String name : new String[] { image.getName(), "S2_dfTrackspots_Raw.csv", "S2_dfTrackspots.csv", table.getName() } )
				new File( name ).delete();
		}
	}

	@Test
	public void testMainWritesImagesAndTablesInTheWorkingFolder() throws Exception
	{
		FileUtils.copyDirectory( new File( "src/main/resources/TestImages" ), new File( tmp.getRoot(), "src/main/resources/TestImages" ) );
		// A separate JVM started in the temporary folder makes relative paths resolve there, which
		// is why the resources are first copied to the same relative path.
		Process p = new ProcessBuilder( System.getProperty( "java.home" ) + "/bin/java", "-cp", System.getProperty( "java.class.path" ), "fntd.Test" )
				.directory( tmp.getRoot() ).inheritIO().start();
		// Exit code 0 means the child's main ran without an uncaught exception.
		assertEquals( 0, p.waitFor() );
		String[] names = { "Original.tiff", "Background.tiff", "Processed.tiff", "TrackspotsRaw.csv", "Trackspots.csv", "Tracks.csv" };
		for( String name : names )
			assertTrue( name, new File( tmp.getRoot(), "Test05_" + name ).length() > 0 );
		// The outputs must appear in the child's folder and not in this JVM's working folder.
		assertFalse( new File( "Test05_Tracks.csv" ).exists() );
	}

	@Test
	public void demoReadsTheOptionsResource() throws Exception
	{
		fntd.Test.demo();
		// Works whether the resource lies in a folder or in a jar, where it is copied to a
		// temporary file.
		FNTDoptions options = new ImportOptionsFromR( Misc.getFileFromRessources( "TestImages/IBCT.Options.TestImages.xml" ) ).fntdOptions;
		assertEquals( "IBCT0025", options.sampleOptions.sampleID );
		// dimensions follow the ImagePlus.getDimensions order, so index 3 is the slice count.
		assertEquals( 10, options.sampleOptions.dimensions[3] );
		assertFalse( options.runOptions.useTrackingResults );
		assertEquals( "none", options.correctionOptions.correctionBackground );
		assertEquals( 4, options.processingOptions.minNoTrackspots );
		assertEquals( 250, options.processingOptions.prominence, 0 );
		assertEquals( "Gauss.amplitude", options.processingOptions.amplitudeMethod );
	}
}
