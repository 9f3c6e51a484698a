/*
 * Shows a modal dialog that turns a piece of selected text into a translation entry, stored by
 * category and key. The constructor asks the session for the languages, the categories and the
 * entries matching the text. It builds the form and then shows itself, blocking until the dialog
 * is disposed. Picking a language reruns the search and moves the text into that language's row.
 * Double-clicking a match loads its translations, category and key. OK writes every row and stores
 * the key in static replaceToKey, which the caller reads through getReplaceToKey once the
 * constructor returns.
 */
package solvitix.editor.features.i18n;

import com.jgoodies.forms.builder.DefaultFormBuilder;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.ButtonBarFactory;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.util.CommonsLanguage;
import palio.application.util.Messages;

import torn.omea.framework.errors.OmeaException;

public class InternationalizationFrame
	extends JDialog
{
	private final JComboBox		languageField;
	private final JTextField	textField;
	private final JTable		fitsTable;
	private final JComboBox		categoryField;
	private final JTextField	keyField;
	private final JTable		translationTable;
	private final JButton		okButton = new JButton(CommonsLanguage.getText("generics.ok"));
	private final JButton		cancelButton = new JButton(CommonsLanguage.getText("generics.cancel"));
	
	// shared between dialog instances, so the last chosen language is remembered
	private static String		currentLanguage;
	/**
	 * Static, so it is shared by every instance. The constructor resets it to null before showing
	 * the dialog, and only a successful onOK sets it. It therefore stays null after Cancel,
	 * Escape, closing the window, an empty key or a failed write.
	 */
	private static String		replaceToKey;
	
	
	
	
	
	/**
	 * Combo item that displays the language name but carries the language code. The language
	 * listener reads the code back through getCode.
	 */
	private class LanguageEntry
	{
		private final String	code;
		@SuppressWarnings("hiding")
		private final String	name;
		
		private LanguageEntry(String code, String name)
		{
			this.code = code;
			this.name = name;
		}
		
		
		public String toString()
		{
			return name;
		}
		
		
		public String getCode()
		{
			return code;
		}
	}
	
	
	
	
	
	
	
	
	/**
	 * The results of langSearch are read by index: [0] is a Map from language code to name, [1] is
	 * the Set of known categories, and [2] is a List of Object[] category/key rows, which may be
	 * null.
	 */
	public InternationalizationFrame(Frame parent, final Session session, final String text)
		throws OmeaException
	{
		// The third argument makes the dialog modal, so setVisible at the end of the constructor
		// does not return until dispose is called.
		super(parent, Language.getText("editor.lang-i18n"), true);
		
		final Object[]	results = session.langSearch(true, currentLanguage, text);
		Map				languages = (Map)results[0];
		languageField = createLanguageField(languages);
		textField = new JTextField(text);textField.setEditable(false);
		
		fitsTable = createFitsTable(session);
		
		// The combo is editable, so the user may also type a new category instead of picking one.
		categoryField = new JComboBox(new DefaultComboBoxModel(((Set)results[1]).toArray()));
		categoryField.setEditable(true);
		keyField = new JTextField();
		
		translationTable = createTranslationTable(languages, text);
		
		FormLayout		formLayout = new FormLayout(
			"right:p, 4dlu, max(p;20dlu):grow, 8dlu, right:p, 4dlu, max(p;20dlu):grow",
			""
		);
		DefaultFormBuilder	formBuilder = new DefaultFormBuilder(formLayout);
		formBuilder.appendSeparator(Language.getText("editor.lang-i18n.current-language-text"));
		formBuilder.append(Language.getText("editor.lang-i18n.current-language"), languageField, 5);formBuilder.nextLine();
		formBuilder.append(Language.getText("editor.lang-i18n.current-text"), textField, 5);formBuilder.nextLine();
		
		formBuilder.appendSeparator(Language.getText("editor.lang-i18n.fits"));
		formBuilder.append(createScrollPane(fitsTable), 7);
		
		formBuilder.appendSeparator(Language.getText("editor.lang-i18n.translations"));
		formBuilder.append(Language.getText("editor.lang-i18n.category"), categoryField);
		formBuilder.append(Language.getText("editor.lang-i18n.key"), keyField);formBuilder.nextLine();
		
		formBuilder.append(createScrollPane(translationTable), 7);
		
		formBuilder.appendSeparator();formBuilder.appendUnrelatedComponentsGapRow();
		
		if (results[2] != null) updateFitsTable((List)results[2]);
		// With lastLanguage null, this only puts the text into the remembered language's row; no
		// other row is cleared.
		if (currentLanguage != null) updateTranslationTable(null, currentLanguage, text);
		languageField.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				final String	last = currentLanguage;
				// createLanguageField leaves the combo with no selection, so nothing is done until
				// the user actually picks a language.
				if (languageField.getSelectedItem() == null) return;
				currentLanguage = ((LanguageEntry)languageField.getSelectedItem()).getCode();
				// Picking the language that is already current does nothing, so a user's edits are
				// not overwritten.
				if (currentLanguage.equals(last)) return;
				try
				{
					// If the search fails, the error is shown and the fits table keeps its old
					// rows. The translation table below is still updated.
					final Object[]	results = session.langSearch(false, currentLanguage, text);
					if (results[2] != null) updateFitsTable((List)results[2]);
				}
				catch(OmeaException e2)
				{
					Messages.showErrorMessage(e2);
				}
				
				// Example: with last "en" and a new choice of "de", the "de" row receives the text
				// and the "en" row is set to null.
				updateTranslationTable(last, currentLanguage, text);
			}
		});
		
		
		
		
		// A single handler serves closing the window, the OK and Cancel buttons, and Escape. Every
		// path except a successful OK ends in dispose without setting replaceToKey.
		class Listener extends WindowAdapter
			implements ActionListener
		{
			public void windowClosing(WindowEvent e)
			{
				dispose();
			}
	
	
			public void actionPerformed(ActionEvent e)
			{
				if (e.getSource() == okButton)
					onOK(session);
				else
					dispose();
			}
		}
		Listener	listener = new Listener();
		okButton.addActionListener(listener);
		cancelButton.addActionListener(listener);
	
		JPanel	container = new JPanel(new BorderLayout());
		container.add(formBuilder.getPanel(), BorderLayout.NORTH);
		container.add(ButtonBarFactory.buildOKCancelBar(okButton, cancelButton), BorderLayout.SOUTH);
		container.registerKeyboardAction(listener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
			JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		setContentPane(container);
		container.setBorder(Borders.DIALOG_BORDER);
		
		getRootPane().setDefaultButton(okButton);
	
		// Closing the window goes through Listener.windowClosing. Escape reaches actionPerformed
		// with a source other than okButton, so it acts as Cancel.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(listener);
		// Reset before the modal show, so a key left by an earlier dialog is never returned for
		// this one.
		replaceToKey = null;
		pack();
		setResizable(false);
		setLocationRelativeTo(null);
		setVisible(true);	
	}

	
	/**
	 * An empty key returns without disposing, so the dialog stays open. A failed write shows the
	 * error, keeps the dialog open and leaves replaceToKey null.
	 */
	private void onOK(Session session)
	{
		String			category = (String)categoryField.getSelectedItem();
		String			key = keyField.getText();
	
		if (key == null || key.length() == 0) return;
	
		// Cells may be null, when moved away from or absent in a double-clicked entry, or "", when
		// never filled. Both are passed on as they are. A cell still being edited is committed first.
		if (translationTable.isEditing()) translationTable.getCellEditor().stopCellEditing();
		// Keyed by the language code in column 0. These codes come from the languages map keys, so
		// each row gives its own entry.
		Map<String, String>	translations = new TreeMap<String, String>();
		for(int i=0; i<translationTable.getModel().getRowCount(); ++i)
		{
			translations.put(
				(String)translationTable.getModel().getValueAt(i, 0),
				(String)translationTable.getModel().getValueAt(i, 1)
			);
		}
		
		try
		{
			session.langWriteTranslations(category, key, translations);
		}
		catch (OmeaException e)
		{
			Messages.showErrorMessage(e);
			return;
		}
		
		replaceToKey = keyField.getText();
		
		dispose();
	}
	
	
	public String getReplaceToKey()
	{
		return replaceToKey;
	}
	
	
	/**
	 * Builds the read-only category/key table of matches. A double-click on a row replaces the
	 * translation column, the category and the key with that entry's stored values.
	 */
	private JTable createFitsTable(final Session session)
	{
		final JTable	table = new JTable(new DefaultTableModel(new Object[] {Language.getText("editor.lang-i18n.category"), Language.getText("editor.lang-i18n.key")}, 0)
		{
			public boolean isCellEditable(int row, int column)
			{
				return false;
			}
		});
		TableColumn		column0 = table.getColumnModel().getColumn(0);
		// Column 0 holds the category and is kept between 50 and 75 pixels wide, so the key column
		// takes the rest of the width.
		column0.setPreferredWidth(50);
		column0.setMinWidth(50);
		column0.setMaxWidth(75);
		table.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() != 2) return;
				int	rowIndex = table.rowAtPoint(e.getPoint());
				// rowAtPoint gives -1 for a click below the last row, which is ignored.
				if (rowIndex == -1) return;
				
				final String	category = (String)table.getModel().getValueAt(rowIndex, 0);
				final String	key = (String)table.getModel().getValueAt(rowIndex, 1);
				
				try
				{
					final Map<String, String>	translations = session.langReadTranslations(category, key);
					for(int i=0; i<translationTable.getModel().getRowCount(); ++i)
					{
						final String	lang = (String)translationTable.getModel().getValueAt(i, 0);
						// A language missing from the loaded map gets null here, clearing any text
						// the user typed in that row.
						translationTable.getModel().setValueAt(translations.get(lang), i, 1);
					}
					categoryField.setSelectedItem(category);
					keyField.setText(key);
				}
				catch(OmeaException e3)
				{
					Messages.showErrorMessage(e3);
				}
			}
		});
		return table;
	}
	
	
	/**
	 * Changes the model's data vector directly, without firing table events, which is why repaint
	 * is called at the end. The text goes into the currentLanguage row, and the lastLanguage row
	 * is set to null. Each loop stops at its first matching row.
	 */
	private void updateTranslationTable(String lastLanguage, String currentLanguage, String text)
	{
		for(Iterator i=((DefaultTableModel)translationTable.getModel()).getDataVector().iterator(); i.hasNext();)
		{
			Object	row = i.next();
			if (((Vector)row).elementAt(0).equals(currentLanguage))
			{
				((Vector)row).setElementAt(text, 1);
				break;
			}
		}
		
		if (lastLanguage != null)
		{
			for(Iterator i=((DefaultTableModel)translationTable.getModel()).getDataVector().iterator(); i.hasNext();)
			{
				Object	row = i.next();
				if (((Vector)row).elementAt(0).equals(lastLanguage))
				{
					((Vector)row).setElementAt(null, 1);
					break;
				}
			}
		}
		
		translationTable.repaint();
	}
	
	/**
	 * Adds one row per language in the map's iteration order; only the translation column can be
	 * edited. The row of a language remembered from an earlier dialog gets the text, and every
	 * other row gets "".
	 */
	private JTable createTranslationTable(Map<String, String> languages, String text)
	{
		final JTable	table = new JTable(new DefaultTableModel(new Object[] {Language.getText("editor.lang-i18n.language"), Language.getText("editor.lang-i18n.translation")}, 0)
		{
			public boolean isCellEditable(int row, int column)
			{
				return (column == 1);
			}
		});
		TableColumn		column0 = table.getColumnModel().getColumn(0);
		column0.setPreferredWidth(50);
		column0.setMinWidth(50);
		column0.setMaxWidth(75);
		column0.setCellEditor(null);
		for(Iterator i=languages.entrySet().iterator(); i.hasNext();)
		{
			Map.Entry	entry = (Map.Entry)i.next();
			String		translation = (currentLanguage == null || !currentLanguage.equals(entry.getKey())) ? "" : text;
			((DefaultTableModel)table.getModel()).addRow(new Object[] {entry.getKey(), translation});
		}
		return table;
	}
	
	private JScrollPane createScrollPane(Component inner)
	{
		JScrollPane	scrollPane = new JScrollPane(inner);
		scrollPane.setPreferredSize(new Dimension(600, 150));
		return scrollPane;
	}
	
	/**
	 * Replaces all rows: it empties the model from the end first, then appends each Object[] as a
	 * category/key row.
	 */
	private void updateFitsTable(List<Object[]> rows)
	{
		final DefaultTableModel	model = (DefaultTableModel)fitsTable.getModel();
		while(model.getRowCount() > 0)
			model.removeRow(model.getRowCount()-1);
		for(Iterator i=rows.iterator(); i.hasNext();)
		{
			Object[]	row = (Object[])i.next();
			model.addRow(row);
		}
		fitsTable.repaint();
	}
	
	private JComboBox createLanguageField(Map<String, String> languages)
	{
		DefaultComboBoxModel	model = new DefaultComboBoxModel();
		JComboBox				field;
		for(Iterator i=languages.entrySet().iterator(); i.hasNext();)
		{
			Map.Entry	entry = (Map.Entry)i.next();
			model.addElement(new LanguageEntry((String)entry.getKey(), (String)entry.getValue()));
		}
		field = new JComboBox(model);
		// No initial selection, so even a remembered language must be picked again to fire the
		// listener.
		field.setSelectedItem(null);
		return field;
	}
}
