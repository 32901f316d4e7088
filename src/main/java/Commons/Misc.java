package Commons;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.apache.commons.io.FilenameUtils;

/**
 * Miscellaneous helpers.
 */
public class Misc
{
	/**
	 * A File for a class-path resource: the file itself when the resource lies in a folder, a
	 * temporary copy when it lies inside a jar.
	 */
	public static File getFileFromRessources( String resource ) throws IOException
	{
		URL url = Misc.class.getClassLoader().getResource( resource );
		if( url == null )
			throw new IOException( "Resource not found: " + resource );
		// A file: URL means the resource lies in a folder. The File then points at the resource
		// itself, not at a copy.
		if( url.getProtocol().equals( "file" ) ) {
			try {
				return new File( url.toURI() );
			} catch( URISyntaxException e ) {
				throw new IOException( e );
			}
		}
		// Keeps the resource's base name and extension, so the copy's type can still be told from
		// its extension.
		File file = File.createTempFile( FilenameUtils.getBaseName( resource ) + "_", "." + FilenameUtils.getExtension( resource ) );
		// The copy is removed when the JVM exits normally.
		file.deleteOnExit();
		try( InputStream in = url.openStream() ) {
			Files.copy( in, file.toPath(), StandardCopyOption.REPLACE_EXISTING );
		}
		return file;
	}
}
