/*
 * Implements a toolbar image button that acts either as a momentary push button or as a two-state
 * toggle, and reports to its ButtonPanel through dispatchAction(buttonId, code). A push button
 * sends 0 on press and 2 on release. Each press of a toggle flips its state between 4 (up, normal
 * icon) and 3 (down, pressed icon) and sends the new state. Locking shows the disabled icon and
 * blocks clicks and setState until clearLocked restores the icon for the current state. Hovering
 * shows the command string as status.
 */
package app.toolbar;

import java.awt.Canvas;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;

public final class ToggleButton extends Canvas {
    ButtonPanel        listener;
    Image              icon;
    Image              pressedIcon;
    Image              normalIcon;
    Image              disabledIcon;
    int                buttonId;
    String             command;
    /**
     * pressed marks a push button that is held down, so mouseUp only answers a press it has seen.
     */
    boolean            pressed = false, locked = false, toggle = false;
    /**
     * Only toggles use this: 4 means up and 3 means down. It starts up.
     */
    int                state = 4;

    ToggleButton(String command, int buttonId, Image pressedIcon, Image normalIcon, Image disabledIcon, boolean isToggle, ButtonPanel listener) {
        this.command = command;
        this.buttonId = buttonId;
        this.pressedIcon = pressedIcon;
        this.icon = normalIcon;
        this.normalIcon = normalIcon;
        this.disabledIcon = disabledIcon;
        this.toggle = isToggle;
        this.listener = listener;
    }

    public void release() {
        listener = null;
    }

    public void paint(Graphics g) {
        g.drawImage(icon, 0, 0, this);
    }

    public void update(Graphics g) {
        paint(g);
    }

    public boolean handleEvent(Event evt) {
        // The mouse events listed go to super, which calls the matching handlers. Mouse move falls
        // into the default branch and is consumed, so mouseMove is not reached through this path.
        // Key events return false so they reach the parent.
        switch( evt.id ) {
        case Event.MOUSE_UP:
        case Event.MOUSE_DOWN:
        case Event.MOUSE_EXIT:
        case Event.MOUSE_ENTER:
                return super.handleEvent(evt);

        case Event.KEY_ACTION:
        case Event.KEY_PRESS:
            return false;
        }
        return true;
    }

    public boolean mouseEnter(Event evt, int x, int y) {
        listener.showStatus(command);
        return true;
    }

    public boolean mouseMove(Event evt, int x, int y) {
        listener.showStatus(command);
        return true;
    }

    public boolean mouseExit(Event evt, int x, int y) {
        listener.showStatus("");
        return true;
    }

    public boolean mouseDown(Event evt, int x, int y) {
        // When locked, a press does nothing at all, and no action is dispatched.
        if(!locked)
            if (!toggle) {
                pressed = true;
                icon = pressedIcon;
                repaint();
                listener.dispatchAction(buttonId, 0);
            } else if (state == 4) {
                state = 3;
                icon = pressedIcon;
                repaint();
                listener.dispatchAction(buttonId, 3);
            } else {
                state = 4;
                icon = normalIcon;
                repaint();
                listener.dispatchAction(buttonId, 4);
            }
        return true;
    }

    public boolean mouseUp(Event evt, int x, int y) {
        // A release on a push button sends action 2 only if this button saw the press and is not
        // locked.
        if(pressed && !locked && !toggle) {
            pressed = false;
            icon = normalIcon;
            repaint();
            listener.dispatchAction(buttonId, 2);
        }
        return true;
    }

    public void setState(int i) {
        // This sets a toggle's state from code without notifying the listener. Any value other
        // than 3 means up. It has no effect on push buttons or while locked.
        if(toggle)
            if (locked)
                return;
            else if (i == 3) {
                state = 3;
                icon = pressedIcon;
                repaint();
            } else {
                state = 4;
                icon = normalIcon;
                repaint();
            }
    }

    public void setLocked() {
        // Without a disabled icon the button cannot be locked, and it stays clickable.
        if (disabledIcon != null) {
            locked = true;
            icon = disabledIcon;
            repaint();
        }
    }

    public void clearLocked() {
        if(locked) {
            locked = false;
            // Restores the icon for the toggle state that was kept while locked. A push button
            // goes back to the normal icon, because its state stays at 4.
            icon = state == 3 ? pressedIcon : normalIcon;
            repaint();
        }
    }
}
