package app.host;

import app.command.Command;
import app.command.CommandStack;
import vj.viewer.applet.ui.widget.Pose;
import vj.viewer.applet.ui.widget.Widget;

/**
 * What the applet gives its viewers: the current scene, scene loading, the tour history and its
 * buttons, and the scene audio.
 */
public interface AppletHost {
   void ResetApplet();

   Widget getCurrentScene();

   void pushHistory(Command command);

   void setCanGoForward(boolean canGoForward);

   void setCanGoBack(boolean canGoBack);

   void loadScene(String sceneFile);

   void goToScene(Widget scene);

   void goForward();

   void goBack();

   void updateHistoryButtons();

   void playAudio();

   void stopAudio();

   void setEntryView(Pose pose);

   CommandStack getHistory();
}
