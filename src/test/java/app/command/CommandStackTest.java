/*
 * Checks that undo and redo apply the commands held on their own stacks, that an empty undo stack
 * throws, and that clearRedo empties the redo stack.
 */
package app.command;

import static org.junit.jupiter.api.Assertions.*;

import java.util.EmptyStackException;
import org.junit.jupiter.api.Test;

class CommandStackTest {
    /**
     * Counts apply calls so the checks can see which command ran.
     */
    static class Step implements Command {
        int applied;

        public void apply() {
            applied++;
        }

        public boolean isUndoable() {
            return true;
        }

        public boolean isRepeatable() {
            return true;
        }
    }

    @Test
    void undoAndRedoApplyWhatTheirStacksHold() {
        CommandStack stack = new CommandStack();
        Step back = new Step();
        Step forward = new Step();
        // Undo on an empty stack throws rather than doing nothing.
        assertThrows(EmptyStackException.class, stack::undo);
        stack.push(back);
        stack.pushRedo(forward);
        assertTrue(stack.canUndo() && stack.canRedo());
        stack.undo();
        assertEquals(1, back.applied);
        assertFalse(stack.canUndo());
        stack.redo();
        assertEquals(1, forward.applied);
        // The redo stack is filled again before clearRedo so that the clearing is what gets
        // checked.
        stack.pushRedo(forward);
        stack.clearRedo();
        assertFalse(stack.canRedo());
    }
}
