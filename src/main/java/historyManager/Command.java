/*
 * Defines a reversible action whose undo and redo HistoryManager invokes.
 */
package historyManager;

public abstract class Command {

	public abstract void execute();
	public abstract void undo();
	public abstract void redo();
	
}
