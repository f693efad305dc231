/*
 * Tells whether a name ends with ".FC", case-sensitively; a null name gives false.
 */
package norvetro;

public class FcExtensions
{
	public static final String fcExt = ".FC";

	public static boolean isNorveTro(String name)
	{
		if (name == null)
			return false;

		return name.endsWith(fcExt);
	}
}
