/*
 * Selects elements by exact equality. get3Indices collects, in ascending order, the positions
 * where three arrays all hold their given values. getSubArray, get2DSubArray and setSubColumn then
 * read or write the elements at such a list of positions.
 */
package Commons;

/**
 * Finds the indices of matching values and reads or writes the elements at such indices.
 */
public class ArrayIndexing
{
	public static int[] getIndices( double value, double[] array )
	{
		// Passing the same pair three times reduces the triple test to one equality; value 2 in
		// {2, 5, 2} gives {0, 2}, and a NaN value never matches.
		return get3Indices( value, array, value, array, value, array );
	}

	// indices where all three arrays hold their value
	public static int[] get3Indices( double v1, double[] a1, double v2, double[] a2, double v3, double[] a3 )
	{
		// Sized for the case where every position matches, then trimmed to the n matches; a1 sets
		// the length, so a2 and a3 must be at least as long.
		int[] indices = new int[a1.length];
		int n = 0;
		for( int i = 0; i < a1.length; i++ )
			if( a1[i] == v1 && a2[i] == v2 && a3[i] == v3 )
				indices[n++] = i;
		return java.util.Arrays.copyOf( indices, n );
	}

	public static double[] getSubArray( double[] array, int[] indices )
	{
		double[] sub = new double[indices.length];
		for( int i = 0; i < indices.length; i++ )
			sub[i] = array[indices[i]];
		return sub;
	}

	public static double[][] get2DSubArray( double[][] rows, int[] indices )
	{
		double[][] sub = new double[rows.length][];
		for( int i = 0; i < rows.length; i++ )
			sub[i] = getSubArray( rows[i], indices );
		return sub;
	}

	public static void setSubColumn( double[][] rows, int row, int[] indices, double[] values )
	{
		for( int i = 0; i < indices.length; i++ )
			rows[row][indices[i]] = values[i];
	}
}
