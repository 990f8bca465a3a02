/*
 * Process-wide flags shared by the check and submit service threads.
 */
package sdk.com.Joyreach.statistics.settings;

public final class StatsFlags
{	
	public static boolean statsPending = true;
	public static boolean submitPending = true;
	public static String startTime = null;
}
