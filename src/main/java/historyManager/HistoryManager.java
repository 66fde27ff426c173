package historyManager;

import java.util.Stack;

public class HistoryManager {
	private final Stack<Command> modifUndo = new Stack<>();
	private final Stack<Command> modifRedo = new Stack<>();
	
	/**
	 * Permet de nettoyer les deux stacks des commandes
	 */
	public void Clear() {
		modifUndo.clear();
		modifRedo.clear();
	}
	
	/**
	 * Permet d'ajouter une commande à la stack et donc de l'ajouter à l'historique.
	 * @param command la commande à ajouter à l'historique.
	 */
	public void AddCommand(Command command) {
		modifUndo.push(command);
		// A new command invalidates the undone ones, so they can no longer be redone.
		modifRedo.clear();
	}
	
	/**
	 * Renvoie si la Stack Undo contient au moins une commande.
	 * @return state de la stack
	 */
	public boolean CanUndo() {
		return !modifUndo.isEmpty();
	}
	
	/**
	 * Renvoie si la Stack Redo contient au moins une commande.
	 * @return state de la stack
	 */
	public boolean CanRedo() {
		return !modifRedo.isEmpty();
	}
	
	/**
	 * Permet de désempiler une action de la stack Undo, de l'annuler et de l'empiler dans la stack Redo.
	 */
	public void Undo() {
		// An empty stack is a silent no-op, so calling CanUndo first is optional.
		if(modifUndo.isEmpty()) return;
		
		Command lastModif = modifUndo.pop();
		
		// The command is popped before undo runs, so if undo throws it is lost from both stacks.
		lastModif.undo();
		
		modifRedo.push(lastModif);
	}
	
	/**
	 * Permet de désempiler une action de la stack Redo, de la refaire et de l'empiler dans la stack Undo.
	 */
	public void Redo() {
		if(modifRedo.isEmpty()) return;
		
		Command futureModif = modifRedo.pop();
		
		futureModif.redo();
		
		modifUndo.push(futureModif);
	}
}
