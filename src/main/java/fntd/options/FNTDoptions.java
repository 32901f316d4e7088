package fntd.options;

import ij.Prefs;
import ij.gui.GenericDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * All options of the FNTD processing, in four groups. An options file holds an element per
 * group, inside it an element per option, named like the fields below.
 */
public class FNTDoptions
{
	/**
	 * Options are found by reflection. Every public field of a group becomes a preference key, a
	 * dialog entry and an XML element. Its type must be one that set handles: int, double,
	 * boolean, int[] or String.
	 */
	public static class SampleOptions {
		public String sampleID = "";
		// as ImagePlus.getDimensions gives it: width, height, channels, slices, frames; null if not set
		public int[] dimensions = null;
	}

	public static class RunOptions {
		public boolean useTrackingResults = true;
	}

	public static class CorrectionOptions {
		// "none", "mosaic" or "gauss"
		public String correctionBackground = "mosaic";
		public int slidingWindowLength = 50;
	}

	public static class ProcessingOptions {
		// how far a spot must stand out from its surroundings to be found
		public double prominence = 100;
		// largest shift of a track from one slice to the next, in pixels
		public double maxDisplacement = 3;
		public int minNoTrackspots = 3;
		public int minNoSlices = 3;
		public double evaluationRadius = 3;
		public double criticalDistance = 5;
		// "Maximum", "Sum", "Gauss.amplitude" or "Gauss.volume"
		public String amplitudeMethod = "Maximum";
		// "average", "x", "y" or "min"
		public String widthMethod = "average";
	}

	public SampleOptions sampleOptions = new SampleOptions();
	public RunOptions runOptions = new RunOptions();
	public CorrectionOptions correctionOptions = new CorrectionOptions();
	public ProcessingOptions processingOptions = new ProcessingOptions();

	public FNTDoptions() {}

	// fromPrefs: start from the options that toPrefs stored in ImageJ's preferences
	public FNTDoptions( boolean fromPrefs )
	{
		if( !fromPrefs ) return;
		for( Field g : getClass().getFields() ) {
			Object group = group( g );
			for( Field f : group.getClass().getFields() )
				set( f, group, Prefs.get( "fntd." + g.getName() + "." + f.getName(), get( f, group ) ) );
		}
	}

	public FNTDoptions( String optionsFile, String sampleID ) throws ParserConfigurationException, IOException
	{
		readXML( new File( optionsFile ) );
		sampleOptions.sampleID = sampleID;
	}

	// options missing from the file keep their values
	public void readXML( File optionsFile ) throws ParserConfigurationException, IOException
	{
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( optionsFile );
		} catch( SAXException e ) {
			// Parse errors become an IOException that names the file.
			throw new IOException( "Malformed options file " + optionsFile + ": " + e.getMessage(), e );
		}
		for( Field g : getClass().getFields() ) {
			// Searches the whole document, so a group element may sit at any depth. Only the first
			// one is used.
			NodeList groupNodes = doc.getElementsByTagName( g.getName() );
			if( groupNodes.getLength() == 0 ) continue;
			Object group = group( g );
			for( Field f : group.getClass().getFields() ) {
				// The first element of that name at any depth below the group element wins.
				NodeList nodes = ( (Element) groupNodes.item( 0 ) ).getElementsByTagName( f.getName() );
				if( nodes.getLength() > 0 )
					set( f, group, nodes.item( 0 ).getTextContent().trim() );
			}
		}
	}

	public void toPrefs()
	{
		for( Field g : getClass().getFields() ) {
			Object group = group( g );
			for( Field f : group.getClass().getFields() )
				Prefs.set( "fntd." + g.getName() + "." + f.getName(), get( f, group ) );
		}
	}

	// shows every option but the dimensions, which come from the image; false when cancelled
	public boolean showDialog( String title )
	{
		GenericDialog gd = new GenericDialog( title );
		for( Field g : getClass().getFields() ) {
			Object group = group( g );
			for( Field f : group.getClass().getFields() ) {
				switch( f.getType().getSimpleName() ) {
					// int[] fields are skipped in both passes, so each getNext call meets the
					// field that was added in that position.
					case "int[]":
						break;
					case "boolean":
						gd.addCheckbox( f.getName(), Boolean.parseBoolean( get( f, group ) ) );
						break;
					case "int":
						// Zero decimals for int fields.
						gd.addNumericField( f.getName(), Double.parseDouble( get( f, group ) ), 0 );
						break;
					case "double":
						gd.addNumericField( f.getName(), Double.parseDouble( get( f, group ) ), 2 );
						break;
					default:
						gd.addStringField( f.getName(), get( f, group ) );
				}
			}
		}
		gd.showDialog();
		if( gd.wasCanceled() ) return false;
		for( Field g : getClass().getFields() ) {
			Object group = group( g );
			for( Field f : group.getClass().getFields() ) {
				switch( f.getType().getSimpleName() ) {
					case "int[]":
						break;
					case "boolean":
						set( f, group, String.valueOf( gd.getNextBoolean() ) );
						break;
					case "int":
					case "double":
						set( f, group, String.valueOf( gd.getNextNumber() ) );
						break;
					default:
						set( f, group, gd.getNextString() );
				}
			}
		}
		return true;
	}

	private Object group( Field g )
	{
		try {
			return g.get( this );
		} catch( IllegalAccessException e ) {
			// getFields returns only public fields, so access is not expected to fail; the
			// exception is rethrown unchecked.
			throw new IllegalStateException( e );
		}
	}

	// the value of a field as text; int arrays as comma-separated values, null as ""
	private static String get( Field f, Object group )
	{
		try {
			Object value = f.get( group );
			if( value instanceof int[] ) {
				String s = "";
				for( int v : (int[]) value )
					s = s.isEmpty() ? String.valueOf( v ) : s + "," + v;
				return s;
			}
			return value == null ? "" : value.toString();
		} catch( IllegalAccessException e ) {
			throw new IllegalStateException( e );
		}
	}

	private static void set( Field f, Object group, String value )
	{
		try {
			switch( f.getType().getSimpleName() ) {
				case "int":
					// Parsed as a double first, so "50.0" from the dialog is accepted, then
					// truncated toward zero. Non-numeric text throws NumberFormatException to the
					// caller.
					f.setInt( group, (int) Double.parseDouble( value ) );
					break;
				case "double":
					f.setDouble( group, Double.parseDouble( value ) );
					break;
				case "boolean":
					// Anything but "true", in any case, reads as false.
					f.setBoolean( group, Boolean.parseBoolean( value ) );
					break;
				case "int[]":
					int[] values = null;
					// Empty text gives null, the reverse of get, where null gives "".
					if( !value.isEmpty() ) {
						String[] parts = value.split( "," );
						values = new int[parts.length];
						for( int i = 0; i < parts.length; i++ )
							values[i] = Integer.parseInt( parts[i].trim() );
					}
					f.set( group, values );
					break;
				default:
					f.set( group, value );
			}
		} catch( IllegalAccessException e ) {
			throw new IllegalStateException( e );
		}
	}
}
