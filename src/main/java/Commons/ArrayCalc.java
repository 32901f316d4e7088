package Commons;

/**
 * Element-wise array operations; each writes into its last argument.
 */
public class ArrayCalc
{
	// copies rows fromRow to toRow (exclusive) of src into dst, starting at row dstRow
	public static void copy2DArray( double[][] src, int fromRow, int toRow, double[][] dst, int dstRow )
	{
		for( int i = fromRow; i < toRow; i++ )
			copyArray( src[i], dst[dstRow + i - fromRow] );
	}

	public static void copyArray( double[] src, double[] dst )
	{
		// Copies src.length elements, so dst must be at least as long as src. A longer dst keeps
		// its remaining elements.
		System.arraycopy( src, 0, dst, 0, src.length );
	}

	public static void addArrays( double[] a, double[] b, double[] dst )
	{
		// Runs over dst.length, so a and b must each be at least that long.
		for( int i = 0; i < dst.length; i++ )
			dst[i] = a[i] + b[i];
	}

	public static void avgArray( double[] a, double[] b, double[] dst )
	{
		for( int i = 0; i < dst.length; i++ )
			dst[i] = ( a[i] + b[i] ) / 2.;
	}

	public static void minArray( double[] a, double[] b, double[] dst )
	{
		for( int i = 0; i < dst.length; i++ )
			dst[i] = Math.min( a[i], b[i] );
	}
}
