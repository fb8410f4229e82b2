package org.landarel.gravebound.actions;

/**
 * Callback invoked when an action is completed.
 *
 */
public abstract class OnActionCompleted {
	/**
	 * Run once an action finishes; subclasses supply the behaviour.
	 */
	public abstract void completed();		
}
