/*
 * Offers an editor action, enabled only while text is selected. It opens the internationalization
 * dialog for the selection and, if a key was saved, replaces the selection with a "$#" reference
 * to that key. Caret changes are coalesced: only one enabled-state refresh is queued on the event
 * thread at a time.
 */
package solvitix.editor.features.i18n;

import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

import solvitix.project.Session;
import solvitix.util.Language;

import palio.application.util.Messages;

import torn.omea.framework.errors.OmeaException;
import torn.util.ResourceManager;

public class InternationalizationUsingModuleLang
	extends AbstractAction
	implements Runnable, CaretListener
{
	private final JTextComponent		textComponent;
	private final Session				session;
	
	
	
	public InternationalizationUsingModuleLang(JTextComponent textComponent, Session session)
	{
		super(Language.getText("editor.lang-i18n"));
		this.session = session;
		putValue("MenuItemIcon", ResourceManager.getIcon("small/i18n.gif"));
		
		this.textComponent = textComponent;
		
		updateEnabled();
		textComponent.addCaretListener(this);
	}
	
	
	
	public void actionPerformed(ActionEvent e)
	{
		final int	from = textComponent.getSelectionStart();
		// An empty or missing selection does nothing, matching the rule in updateEnabled.
		if (from < 0) return;
		final int	to = textComponent.getSelectionEnd();
		if (to <= from) return;
		
		final String	text;
		try
		{
			text = textComponent.getText(from, to - from);
		}
		catch(BadLocationException e2)
		{
			return;
		}
		
		try
		{
			// Blocks until the modal dialog is closed, so getReplaceToKey below reads the result
			// of this dialog.
			InternationalizationFrame	frame = new InternationalizationFrame(
				(Frame)SwingUtilities.getWindowAncestor(textComponent),
				session,
				text
			);
			if (frame.getReplaceToKey() != null)
			{
				// replace the selected text with a "$#key" reference
				Document	doc = textComponent.getDocument();
				doc.remove(from, to - from);
				doc.insertString(from, "$#"+frame.getReplaceToKey(), null);
				// Puts the selection end just after the inserted "$#key" reference.
				textComponent.setSelectionEnd(from + 2 + frame.getReplaceToKey().length());
			}
		}
		catch (OmeaException e2)
		{
			Messages.showErrorMessage(e2);
		}
		catch (BadLocationException e2)
		{
			Messages.showErrorMessage(e2);
		}
	}
	
	
	private boolean		pending = false;
	public void caretUpdate(CaretEvent e)
	{
		// While a refresh is already queued, further caret events are dropped. run clears the flag
		// after recomputing, so a burst of caret moves costs one update.
		if (pending) return;
		SwingUtilities.invokeLater(this);
		pending = true;
	}
	
	public void run()
	{
		updateEnabled();
		pending = false;
	}
	
	private void updateEnabled()
	{
		boolean	enabled = false;
		// The finally block applies the state on every path, so an early return disables the
		// action.
		try
		{
			int	from = textComponent.getSelectionStart();
			if (from < 0) return;
			int	to = textComponent.getSelectionEnd();
			if (to <= from) return;
			enabled = true;
		}
		finally
		{
			setEnabled(enabled);
		}
	}
}
