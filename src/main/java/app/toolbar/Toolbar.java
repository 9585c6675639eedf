/*
 * Builds and owns the toolbar strip along the bottom of a SplashPanel: a logo, a ButtonPanel of
 * 24-pixel buttons, and a Filler covering the rest of the width. Public calls are passed to the
 * ButtonPanel, each guarded for the case where no children were built. Button events come back
 * through dispatchAction, which maps a button id and an action code to a host operation.
 * showStatus routes hover text to the applet context.
 */
package app.toolbar;

import app.ui.splash.SplashPanel;
import java.applet.AppletContext;
import java.net.URL;

/**
 * The toolbar of a SplashPanel.
 */
@SuppressWarnings("deprecation")

public class Toolbar
{
    public static final int   ACTION_NONE = 0;
    public static final int   ACTION_PLAY = 1;
    public static final int   ACTION_STOP = 3;
    public static final int   ACTION_PAUSE = 2;
    public static final int   MODE_NONE = 0;
    public static final int   MODE_SINGLE = 1;
    public static final int   MODE_DOUBLE = 2;
    public static final int   MODE_TRIPLE = 3;
    public static final int   MODE_QUAD = 4;
    /**
     * The buttons area is 24 * buttonUnits pixels wide, and both the filler's position and its
     * width are derived from it.
     */
    public int  buttonUnits = 8;

    public static final int STATE_IDLE = 0;
    public static final int STATE_BUSY = 1;
    public static final int STATE_DONE = 2;
    private         AppletContext appletContext;
    private         SplashPanel   host;
    private         LogoCanvas    logo = null;
    private         ButtonPanel   buttons = null;
    private         Filler        filler = null;
    private         int           currentIndex = 0;
    private         boolean       embedded;

    public Toolbar(SplashPanel host, int height, AppletContext appletContext, URL codeBase, String align, boolean wide, boolean tall, boolean embedded) {
        this.embedded = embedded; 

        if(wide) buttonUnits = 8;
        else if(tall) buttonUnits = 8;
        else if(embedded) buttonUnits = 8;
        else buttonUnits = 8;
        this.host = host;
        this.appletContext = appletContext;
        // An align value of "none", in any case, leaves the logo, buttons and filler null, so no
        // toolbar is shown.
        if(align == null ? false : align.equalsIgnoreCase("none")) return;
        buttons = new ButtonPanel(this, wide, tall, embedded);
        logo = new LogoCanvas(this.host);
        host.add(logo);
        // The logo sits at the bottom-left corner. For example, a height of 300 gives y = 276.
        logo.reshape(0, height - logo.height, logo.width, logo.height);
        buttons.setLayout(null);
        host.add(buttons);
        buttons.reshape(logo.width, height - 24, 24 * buttonUnits, 24);
        // initButtons runs only after the panel has its null layout and its bounds.
        buttons.initButtons();
        // The filler takes whatever width is left. For example, a host 400 wide, a 50-pixel logo
        // and 8 units give 400 - 50 - 192 = 158, placed at x = 242.
        int i = (host.size()).width - logo.width - 24 * buttonUnits;
        filler = new Filler(i);
        host.add(filler);
        filler.reshape(logo.width + 24 * buttonUnits, height - 24, i, 24);
    }

    public void dispose()
    {
        appletContext = null;
        // Each child is released only if it was built, so dispose also works after an align of
        // "none".
        if(buttons != null) {
            buttons.dispose();
            buttons = null;
        }
        if(logo != null) {
            logo.release();
            logo = null;
        }
        host = null;
    }

    public void selectButton(int index) {
        if(buttons != null)
            buttons.selectButton(index);
    }

    public boolean isHidden()
    {
        if(buttons != null)
            return !(buttons.isShowing());
        return false;
    }

    public boolean isLogoActive()
    {
        if(logo != null)
            return logo.isActive();
        return false;
    }

    public int  getIndex()
    {
        return currentIndex;
    }

    public void resetIndex()
    {
        currentIndex = 0;
        if(buttons != null)
            buttons.reset();
    }

    public void show()
    {
        if(buttons != null)
            buttons.show();
    }

    public void setButtonState(int i)
    {
        if(buttons != null)
            buttons.setButtonState(i);
    }

    public void enableButton(int i)
    {
        // Unlocks one button directly by index in the panel's button array, restoring its normal
        // or pressed icon.
        if(buttons != null)
            buttons.buttons[i].clearLocked();
    }

    public void disableButton(int i)
    {
        if(buttons != null)
            buttons.setButtonState(i);
    }

    public void setButtonStyle(int indx, int state)
    {
        if(buttons != null)
            buttons.setStyle(indx, state);
    }

    public void setBarIndex(int indx)
    {
        if(buttons != null)
            buttons.setBarIndex(indx);
    }

    public void setIndex(int i)
    {
        currentIndex = i;
        // The index is kept here and also pushed to the host as its cursor mode; resetIndex sets
        // it to 0 without telling the host.
        host.setCursorMode(currentIndex);
    }

    void dispatchAction(int buttonSelected, int action)
    {
        // Push buttons (ids 1, 3 and 4) act on action 2, which is sent on mouse release. Toggles
        // (ids 0 and 2) act on 3 for down and 4 for up. Any other id or action is ignored.
        switch(buttonSelected) {
        default:
            break;

        case 1:
            if(action == 2)
                host.resetView();
            break;

        case 0:
            // The show and hide toggle affects the host only when the toolbar is embedded.
            if(embedded && action == 3)
                host.onShow();
            else
            if(embedded && action == 4)
                host.onHide();
            break;

        case 3:
            if(action == 2)
                host.getViewer().goBack();
            break;

        case 4:
            if(action == 2)
                host.getViewer().goForward();
            break;

        case 2:
            if(action == 3)
                host.showHotspots();
            else
            if(action == 4)
                host.hideHotspots();
            break;
        }
    }

    void showStatus(String msg)
    {
        // Sends hover text from buttons and segments to the applet's status line.
        appletContext.showStatus(msg);
    }
}
