// Stand-in for the maker's library, which no registry serves: texts shared by dialogs, from commons.properties.
package palio.application.util;

import java.util.ResourceBundle;

public class CommonsLanguage
{
	public static String getText(String key)
	{
		return ResourceBundle.getBundle("palio.application.util.commons").getString(key);
	}
}
