/*
 * Shows a row of 24-pixel image segments, one of them selected. The selected segment is drawn from
 * the active image array and the others from the inactive one. The pointer's x position maps to a
 * segment index. Hovering sends that segment's label to the ButtonPanel as status text, and a
 * press selects the segment and reports the index through onSegmentChanged. The labels and both
 * image arrays must each hold at least count entries.
 */
package app.toolbar;

import java.awt.Canvas;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;

public class SegmentBar extends Canvas
{
    private static final String DEFAULT_LABEL = "";
    private static final int    DEFAULT_SELECTION = 0;
    ButtonPanel listener;
    Image       activeImages[];
    Image       inactiveImages[];
    String      labels[];
    /**
     * This is the last label sent as status; it is null until the pointer first enters.
     */
    String      currentLabel;
    int         count;
    int         selected;

    SegmentBar(int cnt, String labels[], Image images[], Image alternateImages[], ButtonPanel btndlg)
    {
        selected = 0;
        count = cnt;
        this.labels = labels;
        activeImages = images;
        inactiveImages = alternateImages;
        listener = btndlg;
    }

    public void release()
    {
        listener = null;
    }

    @Override
    public void paint(Graphics g)
    {
        // Segment i is drawn at x = i * 24 with its image's natural size, so the images are
        // expected to be 24 pixels wide.
        for(int i = 0; i < count; i++)
            if(i == selected)
                g.drawImage(activeImages[i], i * 24, 0, this);
            else
                g.drawImage(inactiveImages[i], i * 24, 0, this);
        
    }

    @Override
    public void update(Graphics g)
    {
        paint(g);
    }

    public void setSelected(int i)
    {
        // Selecting a segment this way only repaints; the listener is not told.
        selected = i;
        repaint();
    }

    @Override
    public boolean handleEvent(Event evt)
    {
    	
    	 // Mouse down, enter, move and exit go to super, which calls the matching mouse method
    	 // below. Key events return false so they reach the parent, and all other events are
    	 // consumed.
    	 switch (evt.id) {
    	 case Event.MOUSE_DOWN: // 501
    	 case Event.MOUSE_ENTER: // 504
    	 case Event.MOUSE_MOVE: // 503
    	 case Event.MOUSE_EXIT: // 505
    		 return super.handleEvent(evt);
    	 case Event.KEY_ACTION: // 403
    	 case Event.KEY_PRESS: // 401
    		 return false;
    	 }
    	 return true;
    }

    @Override
    public boolean mouseMove(Event evt, int x, int y)
    {
        int i = indexAt(x);
        // The label is compared by reference, so moving within one segment does not re-send the
        // same status text. Positions past the last segment are ignored.
        if(i <= count - 1 && labels[i] != currentLabel) {
            currentLabel = labels[i];
            listener.showStatus(currentLabel);
        }
        return true;
    }

    private int indexAt(int x)
    {
        // x / 24 is integer division, so ceil has nothing left to round. For example, x = 50 gives
        // segment 2, and x = 23 gives segment 0.
        int i = (int)Math.ceil(x / 24);
        return i;
    }

    @Override
    public boolean mouseEnter(Event evt, int x, int y)
    {
        int i = indexAt(x);
        if(i <= count - 1) {
            currentLabel = labels[i];
            listener.showStatus(currentLabel);
        }
        return true;
    }

    @Override
    public boolean mouseExit(Event evt, int x, int y)
    {
        // Leaving the bar clears the status line.
        listener.showStatus("");
        return true;
    }

    @Override
    public boolean mouseDown(Event evt, int x, int y)
    {
        int i = indexAt(x);
        // A press past the last segment keeps the old selection, but the listener is still
        // notified with it below.
        if(i <= count - 1) {
            selected = i;
            repaint();
        }
        listener.onSegmentChanged(selected);
        return true;
    }

    public void reset()
    {
        // This repaints only when the selection actually moves back to segment 0, but the listener
        // is notified every time.
        if(selected != 0) {
            selected = 0;
            repaint();
        }
        listener.onSegmentChanged(selected);
    }
}
