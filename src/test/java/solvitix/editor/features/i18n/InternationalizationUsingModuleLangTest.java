/*
 * Exercises the action against a real lang module in a temporary folder, reaching the dialog's
 * private fields through reflection. setUp writes two languages and a general category, clears the
 * dialog's remembered language, and shows a frame holding the text area. tearDown disposes every
 * window left open. All Swing work runs on the event thread: edt posts a step, probe fetches a
 * value, and waitFor polls until a condition holds. The dialog is modal, so the step that opens it
 * does not return, and edt instead waits only until the dialog's own event loop is running.
 */
package solvitix.editor.features.i18n;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import solvitix.project.Session;

/**
 * Drives the action as an editor joins it: a text area in a frame, the modal dialog opened on the
 * event thread and worked from the test thread.
 */
class InternationalizationUsingModuleLangTest
{
	/**
	 * JUnit supplies a fresh folder for each test, so stored files never carry over between tests.
	 */
	@TempDir
	File											folder;
	private JTextArea								textArea;
	private InternationalizationUsingModuleLang		action;
	
	
	
	@BeforeEach
	void setUp() throws Exception
	{
		// In en, "Hello" is the text of both greeting and hello, so searching en yields two fits,
		// while de has only hello=Hallo.
		write("languages.properties", "de=Deutsch\nen=English\n");
		write("en/general.properties", "greeting=Hello\nhello=Hello\nbye=Bye\n");
		write("de/general.properties", "hello=Hallo\n");
		// the dialog remembers the last chosen language across dialogs
		Field	currentLanguage = InternationalizationFrame.class.getDeclaredField("currentLanguage");
		currentLanguage.setAccessible(true);
		// The field is static, so the receiver passed to set is null.
		currentLanguage.set(null, null);
		// invokeAndWait makes textArea and action assigned before the test body reads them.
		SwingUtilities.invokeAndWait(() ->
		{
			JFrame	frame = new JFrame("editor");
			textArea = new JTextArea("say Hello now");
			frame.add(textArea);
			action = new InternationalizationUsingModuleLang(textArea, new Session(folder));
			frame.pack();
			frame.setVisible(true);
		});
	}
	
	@AfterEach
	void tearDown() throws Exception
	{
		// This also closes any dialog or error pane that a failed test left showing.
		SwingUtilities.invokeAndWait(() -> Stream.of(Window.getWindows()).forEach(Window::dispose));
	}
	
	
	
	@Test
	void enabledOnlyWhileTextIsSelected() throws Exception
	{
		// A fresh text area has only a caret, so the action starts disabled.
		assertFalse(probe(action::isEnabled));
		// Offsets 4 to 9 of "say Hello now" select "Hello".
		edt(() -> textArea.select(4, 9));
		waitFor(action::isEnabled);
		edt(() -> textArea.setCaretPosition(0));
		waitFor(() -> !action.isEnabled());
	}
	
	@Test
	void okStoresTranslationsAndPutsKeyInPlaceOfSelection() throws Exception
	{
		InternationalizationFrame	dialog = open();
		// The dialog opens with the selected text, the first category general, empty cells for de
		// and en, and two languages in the combo box.
		assertEquals("Hello general [[de, ], [en, ]] 2", probe(() -> this.<JTextField>field(dialog, "textField").getText() + " "
			+ this.<JComboBox>field(dialog, "categoryField").getItemAt(0) + " " + rows(field(dialog, "translationTable")) + " "
			+ this.<JComboBox>field(dialog, "languageField").getItemCount()));
		fill(dialog, "menu", "title", "Hi", "");
		// the de cell is still being edited when OK is clicked
		edt(() ->
		{
			final JTable	translations = field(dialog, "translationTable");
			// Leaves the de cell in editing, so the stored "Hallo" shows that OK commits a pending
			// edit.
			translations.editCellAt(0, 1);
			((JTextField)translations.getEditorComponent()).setText("Hallo");
		});
		edt(() -> this.<JButton>field(dialog, "okButton").doClick());
		waitFor(() -> dialog() == null);
		// The selection is replaced by "$#" followed by the key.
		assertEquals("say $#title now", textArea.getText());
		// A new Session rereads the disk, so this checks what was actually stored.
		assertEquals(Map.of("de", "Hallo", "en", "Hi"), new Session(folder).langReadTranslations("menu", "title"));
	}
	
	@Test
	void failedWriteShowsTheErrorAndKeepsTheDialogOpen() throws Exception
	{
		// A directory standing where en's menu file belongs makes reading that file throw, so OK
		// meets an OmeaException.
		new File(folder, "en/menu.properties").mkdirs();
		InternationalizationFrame	dialog = open();
		fill(dialog, "menu", "title", "Hi", "");
		edt(() -> this.<JButton>field(dialog, "okButton").doClick());
		JOptionPane	error = waitFor(() -> errorPane());
		assertTrue(((String)error.getMessage()).contains("menu.properties"));
		// The error dialog has to be closed before the test can check the state that remains.
		edt(() -> SwingUtilities.getWindowAncestor(error).dispose());
		waitFor(() -> errorPane() == null);
		assertTrue(probe(dialog::isShowing));
		// A null key means nothing is put into the text area.
		assertNull(dialog.getReplaceToKey());
	}
	
	@Test
	void emptyKeyKeepsTheDialogOpenAndCancelEscapeOrClosingChangesNothing() throws Exception
	{
		// Storing under menu would add menu.properties files, so an unchanged listing proves
		// nothing was written.
		final List<Path>	before = stored();
		// The three ways are the Cancel button, the Escape binding on the content pane, and a
		// window-closing event.
		final List<Consumer<InternationalizationFrame>>	ways = List.of(
			dialog -> this.<JButton>field(dialog, "cancelButton").doClick(),
			dialog ->
			{
				final JComponent	pane = (JComponent)dialog.getContentPane();
				pane.getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0))
					.actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, null));
			},
			dialog -> dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING))
		);
		for(Consumer<InternationalizationFrame> way : ways)
		{
			InternationalizationFrame	dialog = open();
			// The key is empty, so the OK click that follows must leave the dialog open.
			fill(dialog, "menu", "", "Hi", "Hallo");
			edt(() -> this.<JButton>field(dialog, "okButton").doClick());
			assertTrue(probe(dialog::isShowing));
			// A valid key is set first, so each way below discards a dialog that OK would have
			// accepted.
			edt(() -> this.<JTextField>field(dialog, "keyField").setText("title"));
			edt(() -> way.accept(dialog));
			waitFor(() -> dialog() == null);
			assertEquals("say Hello now", textArea.getText());
			assertEquals(before, stored());
		}
	}
	
	@Test
	void choosingALanguageListsItsFitsAndFillsItsRow() throws Exception
	{
		InternationalizationFrame	dialog = open();
		// Index 1 is en, since de sorts first. Both en keys holding "Hello" are listed, and the en
		// row receives the selected text.
		edt(() -> this.<JComboBox>field(dialog, "languageField").setSelectedIndex(1));
		assertEquals("[[general, greeting], [general, hello]]", probe(() -> rows(field(dialog, "fitsTable"))));
		assertEquals("[[de, ], [en, Hello]]", probe(() -> rows(field(dialog, "translationTable"))));
		
		// No de translation equals "Hello", so no fits are listed; the selected text moves to the
		// de row and the en cell becomes null.
		edt(() -> this.<JComboBox>field(dialog, "languageField").setSelectedIndex(0));
		assertEquals("[]", probe(() -> rows(field(dialog, "fitsTable"))));
		assertEquals("[[de, Hello], [en, null]]", probe(() -> rows(field(dialog, "translationTable"))));
	}
	
	@Test
	void doubleClickOnAFitLoadsIt() throws Exception
	{
		InternationalizationFrame	dialog = open();
		edt(() -> this.<JComboBox>field(dialog, "languageField").setSelectedIndex(1));
		edt(() ->
		{
			final JTable		fits = field(dialog, "fitsTable");
			// Row 1 holds general/hello, and the 2 passed below is the click count that makes this
			// a double click.
			final Rectangle		cell = fits.getCellRect(1, 1, true);
			fits.dispatchEvent(new MouseEvent(fits, MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 2, cell.y + 2, 2, false));
		});
		// The stored translations of general/hello are loaded: Hallo for de and Hello for en.
		assertEquals("[[de, Hallo], [en, Hello]]", probe(() -> rows(field(dialog, "translationTable"))));
		assertEquals("general", probe(() -> this.<JComboBox>field(dialog, "categoryField").getSelectedItem()));
		assertEquals("hello", probe(() -> this.<JTextField>field(dialog, "keyField").getText()));
	}
	
	
	
	/** Selects "Hello", runs the action, and returns the dialog it opened. */
	private InternationalizationFrame open() throws Exception
	{
		edt(() -> textArea.select(4, 9));
		waitFor(action::isEnabled);
		// Run through edt because the modal dialog keeps actionPerformed from returning.
		edt(() -> action.actionPerformed(new ActionEvent(textArea, ActionEvent.ACTION_PERFORMED, null)));
		return waitFor(() -> dialog());
	}
	
	private void fill(InternationalizationFrame dialog, String category, String key, String en, String de) throws Exception
	{
		edt(() ->
		{
			this.<JComboBox>field(dialog, "categoryField").setSelectedItem(category);
			this.<JTextField>field(dialog, "keyField").setText(key);
			final JTable	translations = field(dialog, "translationTable");
			// Row 0 is de and row 1 is en, following the sorted language codes.
			translations.setValueAt(de, 0, 1);
			translations.setValueAt(en, 1, 1);
		});
	}
	
	private static InternationalizationFrame dialog()
	{
		// Returns null once no such dialog is showing, which the tests poll for after closing it.
		return (InternationalizationFrame)Stream.of(Window.getWindows())
			.filter(w -> w instanceof InternationalizationFrame && w.isShowing()).findFirst().orElse(null);
	}
	
	private static JOptionPane errorPane()
	{
		return (JOptionPane)Stream.of(Window.getWindows())
			.filter(w -> w instanceof JDialog && w.isShowing() && ((JDialog)w).getContentPane().getComponent(0) instanceof JOptionPane)
			.map(w -> ((JDialog)w).getContentPane().getComponent(0)).findFirst().orElse(null);
	}
	
	@SuppressWarnings("unchecked")
	private <T> T field(InternationalizationFrame dialog, String name)
	{
		try
		{
			// Only fields declared on InternationalizationFrame itself are found, not those of its
			// superclasses.
			final Field	field = InternationalizationFrame.class.getDeclaredField(name);
			field.setAccessible(true);
			return (T)field.get(dialog);
		}
		catch (ReflectiveOperationException e)
		{
			// A renamed field then fails the test instead of returning null.
			throw new AssertionError(e);
		}
	}
	
	private static String rows(JTable table)
	{
		// The nested vectors print as, for example, [[de, ], [en, Hello]].
		return ((javax.swing.table.DefaultTableModel)table.getModel()).getDataVector().toString();
	}
	
	/** The folder's files: a write under menu/title makes a new one. */
	private List<Path> stored() throws Exception
	{
		try (Stream<Path> paths = Files.walk(folder.toPath()))
		{
			// Sorting makes two listings of the same files compare equal.
			return paths.sorted().collect(Collectors.toList());
		}
	}
	
	private void write(String name, String content) throws Exception
	{
		final File	file = new File(folder, name);
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), content);
	}
	
	/** Runs on the event thread; returns once it ran or opened a modal dialog. */
	private static void edt(Runnable runnable) throws Exception
	{
		SwingUtilities.invokeLater(runnable);
		// The empty task is queued behind the runnable, so this returns when the runnable ends, or
		// when a modal dialog's nested loop dispatches the empty task.
		SwingUtilities.invokeAndWait(() -> {});
	}
	
	private static <T> T probe(Callable<T> callable) throws Exception
	{
		final FutureTask<T>	task = new FutureTask<T>(callable);
		SwingUtilities.invokeAndWait(task);
		// get rethrows a failure of the callable wrapped in an ExecutionException.
		return task.get();
	}
	
	/** Polls on the event thread until the probe gives something other than null or false. */
	private static <T> T waitFor(Callable<T> callable) throws Exception
	{
		// 200 polls 50 ms apart give up after about 10 seconds.
		for(int i=0; i<200; ++i)
		{
			final T	value = probe(callable);
			if (value != null && !Boolean.FALSE.equals(value)) return value;
			Thread.sleep(50);
		}
		fail("timed out");
		// fail throws, so this line is only there to satisfy the compiler.
		return null;
	}
}
