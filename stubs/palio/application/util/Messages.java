// Stand-in for the maker's library, which no registry serves: shows an error's message in an error dialog.
package palio.application.util;

import java.awt.KeyboardFocusManager;

import javax.swing.JOptionPane;

public class Messages
{
	public static void showErrorMessage(Exception e)
	{
		JOptionPane.showMessageDialog(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
			e.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
	}
}
