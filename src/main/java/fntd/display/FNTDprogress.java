package fntd.display;

import ij.IJ;

/**
 * Reports progress and errors: to ImageJ when its window is up, else to the console.
 */
public class FNTDprogress
{
	public static void error( String message )
	{
		// IJ.getInstance() is null when no ImageJ window runs, e.g. in tests. Messages then go to
		// the console.
		if( IJ.getInstance() != null )
			IJ.error( "FNTD", message );
		else
			System.err.println( "Error: " + message );
	}

	public static void startMessage( String message )
	{
		// Each status text replaces the one before it.
		if( IJ.getInstance() != null )
			IJ.showStatus( message );
		else
			System.out.println( message );
	}

	// isError reports the message as an error
	public static void finishMessage( String message, boolean isError )
	{
		if( isError )
			error( message );
		else
			startMessage( message );
	}
}
