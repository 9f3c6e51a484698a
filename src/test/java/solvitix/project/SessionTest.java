/*
 * Checks Session directly on a temporary folder. setUp lists en and de, then stores general/hello
 * in both languages and menu/hello in de only. The tests cover removing translations with null or
 * empty text, the OmeaException for a missing category or a missing languages.properties, and the
 * shape of langSearch's results.
 */
package solvitix.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import torn.omea.framework.errors.OmeaException;

class SessionTest
{
	@TempDir
	File				folder;
	private Session		session;
	
	
	
	@BeforeEach
	void setUp() throws Exception
	{
		Files.writeString(new File(folder, "languages.properties").toPath(), "en=English\nde=Deutsch\n");
		session = new Session(folder);
		session.langWriteTranslations("general", "hello", Map.of("en", "Hello", "de", "Hallo"));
		// These writes create de/general, en/general and de/menu through mkdirs.
		session.langWriteTranslations("menu", "hello", Map.of("de", "Hallo"));
	}
	
	
	
	@Test
	void nullOrEmptyTextRemovesATranslation() throws Exception
	{
		// A HashMap is used because Map.of rejects null values.
		final Map<String, String>	translations = new HashMap<String, String>();
		translations.put("en", null);
		translations.put("de", "");
		session.langWriteTranslations("general", "hello", translations);
		// Both languages are removed, while menu's copy of hello stays untouched.
		assertEquals(Map.of(), new Session(folder).langReadTranslations("general", "hello"));
		assertEquals(Map.of("de", "Hallo"), new Session(folder).langReadTranslations("menu", "hello"));
	}
	
	@Test
	void missingCategoryOrLanguagesGiveOmeaException() throws Exception
	{
		assertThrows(OmeaException.class, () -> session.langWriteTranslations(null, "hello", Map.of("en", "Hi")));
		assertThrows(OmeaException.class, () -> session.langWriteTranslations("", "hello", Map.of("en", "Hi")));
		// The en folder has no languages.properties, so the search throws.
		assertThrows(OmeaException.class, () -> new Session(new File(folder, "en")).langSearch(true, null, "Hello"));
	}
	
	@Test
	void searchListsLanguagesCategoriesAndFits() throws Exception
	{
		final Object[]	all = session.langSearch(true, null, "Hallo");
		// The TreeMap puts de before en, even though the file lists en first.
		assertEquals("{de=Deutsch, en=English}", all[0].toString());
		assertEquals(Set.of("general", "menu"), all[1]);
		// language is null, so no fits slot is filled.
		assertNull(all[2]);
		
		// Only de is searched, and its rows follow the category order general, then menu.
		final List<Object[]>	fits = (List<Object[]>)session.langSearch(false, "de", "Hallo")[2];
		assertEquals("[general, hello][menu, hello]", fits.stream().map(List::of).map(Object::toString).reduce("", String::concat));
	}
}
