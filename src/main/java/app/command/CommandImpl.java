/*
 * A command that sends the host to one stored scene widget each time it is applied, and reports
 * itself as both undoable and repeatable.
 */
package app.command;

import app.host.AppletHost;
import vj.viewer.applet.ui.widget.Widget;

public class CommandImpl
    implements Command
{

    public CommandImpl(AppletHost navigator, Widget scene)
    {
        this.navigator = navigator;
        this.scene = scene;
    }

    public void apply()
    {
        // Applying it again goes to the same scene, which is why repeating it is harmless.
        navigator.goToScene(scene);
    }

    public boolean isUndoable()
    {
        return true;
    }

    public boolean isRepeatable()
    {
        return true;
    }

    public AppletHost navigator;
    public Widget scene;
}
