// Stand-in for the maker's library, which no registry serves: loads the named image from the class path.
package torn.util;

import java.net.URL;

import javax.swing.ImageIcon;

public class ResourceManager
{
	public static ImageIcon getIcon(String name)
	{
		URL	url = ResourceManager.class.getClassLoader().getResource(name);
		return (url == null) ? null : new ImageIcon(url);
	}
}
