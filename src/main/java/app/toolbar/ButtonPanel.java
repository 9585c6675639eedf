package app.toolbar;

import app.viewer.ViewerMessages;
import java.awt.Image;
import java.awt.Panel;

/**
 * The cells beside the logo: the segment bar of cursor modes, then the buttons Reset, Hotspots,
 * Previous and Next, and the Magnifier when embedded. It hands their events on to the Toolbar.
 */
public class ButtonPanel extends Panel
{
    private static final int BUTTON_ORDER[] = { 1, 2, 3, 4, 0 };

    Toolbar         toolbar;
    SegmentBar      segments;
    /**
     * Indexed by the button ids that Toolbar.dispatchAction handles.
     */
    ToggleButton    buttons[] = new ToggleButton[5];
    boolean         wide;
    boolean         embedded;

    ButtonPanel(Toolbar toolbar, boolean wide, boolean tall, boolean embedded)
    {
        this.toolbar = toolbar;
        this.wide = wide;
        this.embedded = embedded;
    }

    /**
     * The Hotspots button starts locked until setBarIndex says the scene has hotspots.
     */
    public void initButtons()
    {
        String labels[] = { ViewerMessages.zoomInTip, ViewerMessages.zoomOutTip, ViewerMessages.panTip, ViewerMessages.rotateTip };
        String tips[] = { ViewerMessages.magnifierTip, ViewerMessages.resetTip, ViewerMessages.hotspotsTip, ViewerMessages.previousTip, ViewerMessages.nextTip };
        int count = wide ? 4 : 3;
        Image on[] = new Image[count];
        Image off[] = new Image[count];
        for(int i = 0; i < count; i++) {
            on[i] = Initializer.loadImage(Initializer.SEGMENTS[i] + "_on");
            off[i] = Initializer.loadImage(Initializer.SEGMENTS[i] + "_off");
        }
        segments = new SegmentBar(count, labels, on, off, this);
        add(segments);
        segments.reshape(0, 0, 24 * count, 24);
        for(int i = 0; i < (embedded ? 5 : 4); i++) {
            int id = BUTTON_ORDER[i];
            String key = Initializer.BUTTONS[id];
            buttons[id] = new ToggleButton(tips[id], id, Initializer.loadImage(key + "_down"), Initializer.loadImage(key),
                    Initializer.loadImage(key + "_locked"), id == 0 || id == 2, this);
            add(buttons[id]);
            buttons[id].reshape(24 * (count + i), 0, 24, 24);
        }
        buttons[2].setLocked();
    }

    void showStatus(String msg)
    {
        toolbar.showStatus(msg);
    }

    void onSegmentChanged(int i)
    {
        toolbar.setIndex(i);
    }

    void dispatchAction(int id, int action)
    {
        toolbar.dispatchAction(id, action);
    }

    public void selectButton(int i)
    {
        segments.setSelected(i);
    }

    public void reset()
    {
        segments.reset();
    }

    public void setButtonState(int i)
    {
        buttons[i].setLocked();
    }

    public void setStyle(int i, int state)
    {
        buttons[i].setState(state);
    }

    /**
     * 1 says the scene has hotspots, which unlocks the Hotspots button.
     */
    public void setBarIndex(int i)
    {
        if(i == 1)
            buttons[2].clearLocked();
    }

    public void dispose()
    {
        segments.release();
        for(int i = 0; i < buttons.length; i++)
            if(buttons[i] != null)
                buttons[i].release();
    }
}
