package Commons;

/**
 * Extreme values of arrays; NaN for an empty array.
 */
public class Arrays
{
	public static double getMaxValue( double[] values )
	{
		double max = values.length > 0 ? values[0] : Double.NaN;
		for( int i = 1; i < values.length; i++ )
			if( values[i] > max ) max = values[i];
		return max;
	}

	public static double getMinValue( double[] values )
	{
		double min = values.length > 0 ? values[0] : Double.NaN;
		for( int i = 1; i < values.length; i++ )
			if( values[i] < min ) min = values[i];
		return min;
	}
}
