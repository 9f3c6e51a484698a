package solvitix.util;

import java.util.ResourceBundle;

/**
 * The editor's texts, from the bundle solvitix/util/language.properties.
 */
public class Language
{
	public static String getText(String key)
	{
		return ResourceBundle.getBundle("solvitix.util.language").getString(key);
	}
}
