package fntd;

/**
 * Name, version and purpose of the package, as the About plugin shows them.
 */
public class About
{
	public static String getMessageTitle()
	{
		return "About FNTD";
	}

	public static String getMessageBody()
	{
		// Plain text; the line break separates the name and version from the purpose.
		return "FNTD package, version 1.0\n"
				+ "Finds and links track spots in confocal images of fluorescent nuclear track detectors.";
	}
}
