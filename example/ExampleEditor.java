import java.io.File;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import solvitix.editor.features.i18n.InternationalizationUsingModuleLang;
import solvitix.project.Session;

/**
 * Does the host editor's part: a window with a text area, and the action in its menu, on the lang
 * module in the folder given as the first argument.
 */
public class ExampleEditor
{
	public static void main(final String[] args)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				JFrame		frame = new JFrame("Example editor");
				JTextArea	textArea = new JTextArea("<h1>Hello</h1>\n<p>Welcome to our shop</p>\n", 15, 50);
				Action		action = new InternationalizationUsingModuleLang(textArea, new Session(new File(args[0])));
				JMenuItem	item = new JMenuItem(action);
				item.setIcon((Icon)action.getValue("MenuItemIcon"));
				JMenu		menu = new JMenu("Edit");
				menu.add(item);
				JMenuBar	menuBar = new JMenuBar();
				menuBar.add(menu);
				frame.setJMenuBar(menuBar);
				frame.add(new JScrollPane(textArea));
				frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
				frame.pack();
				frame.setVisible(true);
			}
		});
	}
}
