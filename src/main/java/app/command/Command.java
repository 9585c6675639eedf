/*
 * Contract for an action that can be applied and reports whether it is undoable or repeatable.
 */
package app.command;

public interface Command
{

    public abstract void apply();

    public abstract boolean isUndoable();

    public abstract boolean isRepeatable();
}
