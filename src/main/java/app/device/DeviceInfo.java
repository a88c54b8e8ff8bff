package app.device;

import android.os.Build;

/**
 * Collects information about the device.
 */
public class DeviceInfo
{

	/**
	 * Built once when the class loads and never rebuilt.
	 */
	private static final String deviceSummary;





	/**
	 * Builds "DM=<model>;DP=<product>;...;MF=<manufacturer>" with keys in this fixed order. Values
	 * are inserted without escaping.
	 */
	static
	{
		final StringBuilder sb;

		sb = new StringBuilder ();

		sb.append ( "DM" )
		  .append ( '=' )
		  .append ( getModel () )
		  .append ( ';' );

		sb.append ( "DP" )
		  .append ( '=' )
		  .append ( getProduct () )
		  .append ( ';' );

		sb.append ( "DN" )
		  .append ( '=' )
		  .append ( getHardware () )
		  .append ( ';' );

		sb.append ( "DT" )
		  .append ( '=' )
		  .append ( getDevice () )
		  .append ( ';' );

		sb.append ( "SN" )
		  .append ( '=' )
		  .append ( getBrand () )
		  .append ( ';' );

		sb.append ( "SV" )
		  .append ( '=' )
		  .append ( getOsVersion () )
		  .append ( ';' );

		// The last pair has no trailing ';'.
		sb.append ( "MF" )
		  .append ( '=' )
		  .append ( getManufacturer () );

		deviceSummary = sb.toString ();
	}





	/**
	 * Gets model number
	 *
	 * @return the model
	 */
	public static String getModel ()
	{
		return ( Build.MODEL );
	}





	/**
	 * Gets hardware
	 *
	 * @return the hardware
	 */
	public static String getHardware ()
	{
		return ( Build.HARDWARE );
	}





	/**
	 * Gets product name
	 *
	 * @return the product name
	 */
	public static String getProduct ()
	{
		return ( Build.PRODUCT );
	}





	/**
	 * Gets manufacturer name
	 *
	 * @return the manufacturer
	 */
	public static String getManufacturer ()
	{
		return ( Build.MANUFACTURER );
	}





	/**
	 * Gets device name
	 *
	 * @return the device name
	 */
	public static String getDevice ()
	{
		return ( Build.DEVICE );
	}





	/**
	 * Gets brand
	 *
	 * @return the brand
	 */
	public static String getBrand ()
	{
		return ( Build.BRAND );
	}





	/**
	 * Returns the Android OS release and SDK level, such as "x (y)".
	 *
	 * @return the os version
	 */
	public static String getOsVersion ()
	{
		// For example, release "13" with SDK 33 gives "13 (33)".
		return ( Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT + ")" );
	}





	/**
	 * Gets the device summary string.
	 *
	 * @return the device summary
	 */
	public static String getDeviceSummary ()
	{
		return ( deviceSummary );
	}


}
