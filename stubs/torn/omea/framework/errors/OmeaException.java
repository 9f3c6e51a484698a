// Stand-in for the maker's library, which no registry serves: the checked exception of Session's calls.
package torn.omea.framework.errors;

public class OmeaException
	extends Exception
{
	public OmeaException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
