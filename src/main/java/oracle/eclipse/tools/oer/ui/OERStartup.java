package oracle.eclipse.tools.oer.ui;

import org.eclipse.ui.IStartup;

/**
 * Loaded by the workbench when it starts (org.eclipse.ui.startup). Loading it starts the plug-in,
 * so the Activator adds the project creation listener before any project is created or imported.
 */
public class OERStartup implements IStartup
{
  public void earlyStartup()
  {
  }
}
