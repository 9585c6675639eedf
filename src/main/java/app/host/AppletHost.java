package app.host;

import app.command.Command;
import app.command.CommandStack;
import vj.viewer.applet.ui.widget.Pose;
import vj.viewer.applet.ui.widget.Widget;

/**
 * Operations a host gives an applet: window state, the viewport widget, lifecycle calls, settings
 * and the command session.
 */
public interface AppletHost {
   void ResetApplet();

   Widget getViewport();

   void setSettings( Command command );

   void setPlaying(boolean playing);

   void setRecording(boolean recording);

   void setTitle(java.lang.String title);

   void setViewport(Widget viewport);

   void startNew();

   void start2();

   void pause();

   void refresh();

   void dispose();

   void setCommand(Pose pose);

   CommandStack getSession();
}
