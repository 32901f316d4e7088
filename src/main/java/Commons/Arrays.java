/*
 * Finds the largest, smallest and mean value of an array with plain loops.
 */
package Commons;

/**
 * Extreme and mean values of arrays; NaN for an empty array.
 */
public class Arrays
{
	public static double getMaxValue( double[] values )
	{
		// Once max is NaN, no comparison with it is true, so a NaN first entry stays the result.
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

	public static double getMeanValue( double[] values )
	{
		double sum = 0;
		for( int i = 0; i < values.length; i++ )
			sum += values[i];
		// An empty array gives 0/0, which is NaN, like the other two methods.
		return sum / values.length;
	}
}
