/*
 * Reads and writes translations kept as UTF-8 Properties files under one folder, which is the only
 * state an instance holds. Every public call reads languages.properties and the category files
 * afresh from disk, so changes made elsewhere show up at the next call. langSearch and
 * langReadTranslations use readLanguages, readCategories and file to find the files, then read to
 * load each one. langWriteTranslations reads and rewrites each file it touches in full. A missing
 * languages.properties and I/O failures both surface as OmeaException.
 */
package solvitix.project;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import torn.omea.framework.errors.OmeaException;

/**
 * The project's lang module, a folder of java.util.Properties files in UTF-8: languages.properties
 * holds one code=name line a language, and <code>/<category>.properties the key=translation lines
 * of that language and category.
 */
public class Session
{
	private final File		folder;
	
	
	
	public Session(File folder)
	{
		this.folder = folder;
	}
	
	
	
	/**
	 * Returns the languages (code to name) and the categories when all is true, and, when language
	 * is not null, the {category, key} rows whose translation in that language is the text.
	 */
	public Object[] langSearch(boolean all, String language, String text)
		throws OmeaException
	{
		// Throws when languages.properties is absent, even if all is false and language is null.
		final Map<String, String>	languages = readLanguages();
		// This is the sorted union over all language folders, so a category found under only one
		// language still appears.
		final Set<String>			categories = readCategories(languages);
		// Slots that were not asked for stay null: langSearch(true, null, x) leaves results[2]
		// null.
		final Object[]				results = new Object[3];
		if (all)
		{
			results[0] = languages;
			results[1] = categories;
		}
		if (language != null)
		{
			final List<Object[]>	rows = new ArrayList<Object[]>();
			for(String category : categories)
			{
				// A language without this category file reads as empty and adds no rows.
				final Properties	translations = read(file(language, category));
				// Keys are sorted, and categories already are, so the rows come out ordered by
				// category and then by key.
				for(String key : new TreeSet<String>(translations.stringPropertyNames()))
				{
					// The match is exact and case-sensitive, and a null text matches nothing.
					if (translations.getProperty(key).equals(text)) rows.add(new Object[] {category, key});
				}
			}
			results[2] = rows;
		}
		return results;
	}
	
	
	public Map<String, String> langReadTranslations(String category, String key)
		throws OmeaException
	{
		final Map<String, String>	translations = new TreeMap<String, String>();
		// Only codes listed in languages.properties are read, so other folders are ignored.
		for(String language : readLanguages().keySet())
		{
			final String	translation = read(file(language, category)).getProperty(key);
			// Languages lacking the key are left out: with hello present only in de, the result is
			// {de=Hallo}.
			if (translation != null) translations.put(language, translation);
		}
		return translations;
	}
	
	
	/**
	 * Stores each language's text under the category and key; a null or empty text removes it.
	 */
	public void langWriteTranslations(String category, String key, Map<String, String> translations)
		throws OmeaException
	{
		// This is checked before any file is touched; the key itself is not checked.
		if (category == null || category.length() == 0) throw new OmeaException("No category given for key " + key, null);
		for(Map.Entry<String, String> entry : translations.entrySet())
		{
			// Map keys are used as folder names as given, without being checked against
			// languages.properties.
			final File			file = file(entry.getKey(), category);
			final String		text = entry.getValue();
			final boolean		remove = (text == null || text.length() == 0);
			// Removing from a file that does not exist would only create an empty one, so that
			// case is skipped.
			if (remove && !file.exists()) continue;
			// The whole file is read, changed and stored again, so its other keys are kept.
			// Entries are handled in the map's iteration order, and a failure leaves earlier
			// languages already written.
			final Properties	properties = read(file);
			if (remove)
				properties.remove(key);
			else
				properties.setProperty(key, text);
			// Creates the language folder the first time that language gets a file.
			file.getParentFile().mkdirs();
			try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))
			{
				properties.store(writer, null);
			}
			catch (IOException e)
			{
				throw new OmeaException("Cannot write " + file + ": " + e.getMessage(), e);
			}
		}
	}
	
	
	private Map<String, String> readLanguages()
		throws OmeaException
	{
		final File		file = new File(folder, "languages.properties");
		// A directory with this name fails the check too.
		if (!file.isFile()) throw new OmeaException("No languages.properties in " + folder, null);
		final Map<String, String>	languages = new TreeMap<String, String>();
		final Properties			properties = read(file);
		for(String code : properties.stringPropertyNames())
			languages.put(code, properties.getProperty(code));
		return languages;
	}
	
	private Set<String> readCategories(Map<String, String> languages)
	{
		final Set<String>	categories = new TreeSet<String>();
		for(String language : languages.keySet())
		{
			// listFiles gives null for a missing folder, and the next line skips that case.
			final File[]	files = new File(folder, language).listFiles();
			if (files == null) continue;
			for(File file : files)
			{
				// Directories are not excluded, so a folder named menu.properties also yields the
				// category menu, just as general.properties yields general.
				if (file.getName().endsWith(".properties"))
					categories.add(file.getName().substring(0, file.getName().length() - ".properties".length()));
			}
		}
		return categories;
	}
	
	private File file(String language, String category)
	{
		// For de and general this gives folder/de/general.properties.
		return new File(new File(folder, language), category + ".properties");
	}
	
	/**
	 * An absent file reads as empty.
	 */
	private Properties read(File file)
		throws OmeaException
	{
		final Properties	properties = new Properties();
		if (!file.exists()) return properties;
		// A UTF-8 reader is used because Properties.load on a byte stream would read ISO-8859-1.
		try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))
		{
			properties.load(reader);
		}
		catch (IOException e)
		{
			throw new OmeaException("Cannot read " + file + ": " + e.getMessage(), e);
		}
		return properties;
	}
}
