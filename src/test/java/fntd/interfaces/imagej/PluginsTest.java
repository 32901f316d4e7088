/*
 * Runs each plugin as a user would: a test makes a small float stack, shows it or saves and
 * reopens it, sets macro options that answer the plugin's dialog, calls run, then finds the output
 * by window title or file name and checks a few pixel values. The setup before each test is what
 * lets those options reach the dialogs.
 */
package fntd.interfaces.imagej;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import fntd.TestImages;
import fntd.io.FXR700Importer;
import fntd.options.FNTDoptions;

import ij.IJ;
import ij.ImagePlus;
import ij.ImageStack;
import ij.Macro;
import ij.WindowManager;
import ij.io.FileSaver;
import ij.macro.Interpreter;
import ij.process.FloatProcessor;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the plugins as ImageJ does, their dialogs answered by macro options (needs a display, e.g. Xvfb).
 */
public class PluginsTest
{
	/**
	 * JUnit makes a fresh folder for each test and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void batchMode()
	{
		// GenericDialog reads macro options only in threads named like ImageJ's macro threads
		Thread.currentThread().setName( "Run$_test" );
		Interpreter.batchMode = true;
	}

	// a shown stack whose slice k (from 0) holds values[k] everywhere
	private static ImagePlus current( float... values )
	{
		ImageStack stack = new ImageStack( 4, 4 );
		for( float v : values ) {
			FloatProcessor ip = new FloatProcessor( 4, 4 );
			ip.set( v );
			stack.addSlice( ip );
		}
		ImagePlus imp = new ImagePlus( "made", stack );
		// Showing it makes it the current image, which the plugins run on.
		imp.show();
		return imp;
	}

	// two slices of 2 x 2 tiles of 2 x 2 pixels; tile i (row by row) holds 10 * slice + i, slices from 0
	private static ImagePlus tiles()
	{
		ImageStack stack = new ImageStack( 4, 4 );
		for( int k = 0; k < 2; k++ ) {
			FloatProcessor ip = new FloatProcessor( 4, 4 );
			// Worked example: pixel (3, 1) of the second slice gets 10 * 1 + 2 * 0 + 3 / 2 = 11,
			// the value of tile 1, the top right tile.
			for( int x = 0; x < 4; x++ )
				for( int y = 0; y < 4; y++ )
					ip.setf( x, y, 10 * k + 2 * ( y / 2 ) + x / 2 );
			stack.addSlice( ip );
		}
		return new ImagePlus( "tiles", stack );
	}

	/**
	 * The slice number is 1-based, as ImageStack.getProcessor expects; for a current() stack any
	 * pixel would do, since its slices are uniform.
	 */
	private static float pixel( String title, int slice )
	{
		return WindowManager.getImage( title ).getStack().getProcessor( slice ).getf( 1, 1 );
	}

	@Test
	public void normalizations()
	{
		// Slices hold 2 and 4; with reference 1 both end at 2, which is each slice scaled to the
		// mean of slice 1 (4 * 2 / 4 = 2).
		current( 2, 4 );
		Macro.setOptions( "reference=1" );
		new NormalizeStacks_().run( "" );
		assertEquals( 2, pixel( "Normalized made", 1 ), 1e-6 );
		assertEquals( 2, pixel( "Normalized made", 2 ), 1e-6 );
		WindowManager.getImage( "Normalized made" ).close();

		current( 2, 4 );
		Macro.setOptions( "reference=0" );
		new NormalizeStacks_().run( "" );
		// With reference 0 both slices end at 3, the mean of 2 and 4 over the whole stack.
		assertEquals( 3, pixel( "Normalized made", 1 ), 1e-6 );
		assertEquals( 3, pixel( "Normalized made", 2 ), 1e-6 );

		current( 2, 4 );
		new SliceWiseNormalize().run( "" );
		// The expected 1 in both slices matches each slice divided by its own mean: 2 / 2 and 4 /
		// 4.
		assertEquals( 1, pixel( "Slice-wise normalized made", 1 ), 1e-6 );
		assertEquals( 1, pixel( "Slice-wise normalized made", 2 ), 1e-6 );
	}

	@Test
	public void subtractBackground()
	{
		ImagePlus imp = TestImages.spots( 40, 40, new double[][] { { 10, 10 }, { 20, 20 } } );
		imp.show();
		Macro.setOptions( "sliding=10 show" );
		new SubtractBackground_().run( "" );
		float[] org = (float[]) imp.getStack().getPixels( 2 );
		float[] res = (float[]) WindowManager.getImage( "Background subtracted made" ).getStack().getPixels( 2 );
		float[] bkg = (float[]) WindowManager.getImage( "Background of made" ).getStack().getPixels( 2 );
		for( int i = 0; i < org.length; i++ )
			assertEquals( org[i], res[i] + bkg[i], 1e-3 );
		// At corner (0, 0) the spot at (20, 20) adds almost nothing, so the background there
		// should sit near the flat level of 100.
		assertEquals( 100, bkg[0], 10 );
	}

	@Test
	public void processStoresItsOptions() throws Exception
	{
		ImagePlus made = TestImages.spots( 30, 30, new double[][] { { 10, 10 }, { 10, 10 }, { 11, 10 } } );
		// Saved and reopened so the image has a file location; the CSV tables are then expected
		// next to it, named after the file.
		new FileSaver( made ).saveAsTiff( tmp.getRoot() + "/made.tif" );
		IJ.openImage( tmp.getRoot() + "/made.tif" ).show();
		Macro.setOptions( "sampleid= usetrackingresults correctionbackground=none prominence=200 maxdisplacement=2 minnotrackspots=3 minnoslices=3 "
				+ "evaluationradius=2 criticaldistance=4 amplitudemethod=Sum widthmethod=x" );
		new Process_().run( "" );
		assertTrue( new File( tmp.getRoot(), "made_dfTrackspots_Raw.csv" ).exists() );
		assertTrue( new File( tmp.getRoot(), "made_dfTrackspots.csv" ).exists() );
		assertTrue( new File( tmp.getRoot(), "made_dfTracks.csv" ).exists() );

		// Built with true, FNTDoptions reads back the options the run stored, so the macro values
		// must show up here.
		FNTDoptions stored = new FNTDoptions( true );
		assertEquals( "none", stored.correctionOptions.correctionBackground );
		assertEquals( 200, stored.processingOptions.prominence, 0 );
		assertEquals( "Sum", stored.processingOptions.amplitudeMethod );
		assertEquals( "x", stored.processingOptions.widthMethod );
		// The order is ImageJ's width, height, channels, slices, frames: the three saved planes
		// count as slices.
		assertArrayEquals( new int[] { 30, 30, 1, 3, 1 }, stored.sampleOptions.dimensions );
	}

	@Test
	public void fxr700ImporterOpensTheFolderSortedByName() throws Exception
	{
		// b.tif is written before a.tif, so getting 5 then 7 shows the order comes from the names;
		// the text file is skipped, leaving two images.
		new FileSaver( current( 7 ) ).saveAsTiff( tmp.getRoot() + "/b.tif" );
		new FileSaver( current( 5 ) ).saveAsTiff( tmp.getRoot() + "/a.tif" );
		tmp.newFile( "notes.txt" );
		Macro.setOptions( "choose=[" + tmp.getRoot() + "]" );
		ImagePlus[] images = FXR700Importer.run();
		assertEquals( 2, images.length );
		assertEquals( 5, images[0].getProcessor().getf( 0, 0 ), 0 );
		assertEquals( 7, images[1].getProcessor().getf( 0, 0 ), 0 );
	}

	@Test
	public void processFlatCubeProjectsTheTiles()
	{
		tiles().show();
		Macro.setOptions( "number=2 number_0=2 operation=[Max Intensity]" );
		new ProcessFlatCube().run( "" );
		ImagePlus cube = WindowManager.getImage( "FlatCube 1" );
		assertEquals( 2, cube.getWidth() );
		// The cube is one tile wide, and since every tile is uniform, the maximum over the four
		// tiles at any pixel is tile 3's value: 3 in slice 1 and 10 + 3 = 13 in slice 2.
		assertEquals( 3, cube.getStack().getProcessor( 1 ).getf( 0, 0 ), 0 );
		assertEquals( 13, cube.getStack().getProcessor( 2 ).getf( 1, 1 ), 0 );
	}

	@Test
	public void splitTiledStackSavesATifPerTile() throws Exception
	{
		new FileSaver( tiles() ).saveAsTiff( tmp.getRoot() + "/tiled.tif" );
		IJ.openImage( tmp.getRoot() + "/tiled.tif" ).show();
		Macro.setOptions( "hello.=2 how=2 save=tile substack-maker=1-2" );
		new SplitTiledStack_().run( "" );
		String[] tiles = { "A", "B", "C", "D" };
		for( int i = 0; i < 4; i++ ) {
			ImagePlus tile = IJ.openImage( tmp.getRoot() + "/tile_" + tiles[i] + ".tif" );
			assertEquals( 2, tile.getWidth() );
			assertEquals( 2, tile.getStackSize() );
			// Tiles are lettered A to D row by row, so tile C, the bottom left one, holds 10 + 2 =
			// 12 in slice 2.
			assertEquals( 10 + i, tile.getStack().getProcessor( 2 ).getf( 1, 1 ), 0 );
		}
	}
}
