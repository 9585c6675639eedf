/*
 * Keeps two independent last-in-first-out stacks of commands, one for undo and one for redo. push
 * only records a command and does not apply it. undo and redo pop the top command of their own
 * stack and apply it. Neither moves the popped command onto the other stack, so callers fill the
 * redo stack themselves through pushRedo.
 */
package app.command;

import java.util.Stack;

public class CommandStack
{

    public CommandStack()
    {
        undoStack = new Stack();
        redoStack = new Stack();
    }

    private void pushUndo(Command cmd)
    {
        undoStack.push(cmd);
    }

    private void execute(Command cmd)
    {
        cmd.apply();
    }

    public void push(Command cmd)
    {
        pushUndo(cmd);
    }

    public void pushRedo(Command cmd)
    {
        redoStack.push(cmd);
    }

    public void undo()
    {
        // Popping an empty java.util.Stack throws EmptyStackException, so callers are expected to
        // check canUndo first; the same holds for redo and canRedo.
        Command cmd = (Command)undoStack.pop();
        cmd.apply();
    }

    public void redo()
    {
        Command cmd = (Command)redoStack.pop();
        execute(cmd);
    }

    public void clearUndo()
    {
        undoStack.removeAllElements();
    }

    public void clearRedo()
    {
        redoStack.removeAllElements();
    }

    public boolean canUndo()
    {
        return !undoStack.empty();
    }

    public boolean canRedo()
    {
        return !redoStack.empty();
    }

    public Stack undoStack;
    public Stack redoStack;
}
