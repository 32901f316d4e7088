package fntd;

/**
 * Signals a problem in the FNTD processing, e.g. an unknown option value.
 */
public class FNTDexception extends Exception
{
	/**
	 * A checked exception, so callers of process() must catch or declare it.
	 */
	public FNTDexception( String message )
	{
		super( message );
	}
}
