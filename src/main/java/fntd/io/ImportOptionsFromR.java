package fntd.io;

import fntd.options.FNTDoptions;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

/**
 * Reads an options file written by the R package.
 */
public class ImportOptionsFromR
{
	public FNTDoptions fntdOptions;

	public ImportOptionsFromR( File optionsFile ) throws ParserConfigurationException, IOException
	{
		// Starts from the defaults, so options missing from the file keep them.
		fntdOptions = new FNTDoptions();
		fntdOptions.readXML( optionsFile );
	}
}
