// Stand-in for the Getui push SDK (com.igexin.push.b.d): the base of its database tasks.
package com.igexin.push.b;

/**
 * A task that writes through the SDK's database; c is the database handle the SDK gives the task
 * (this stand-in's config store keeps its rows in memory and does not use it).
 */
public abstract class d {
	protected Object c;

	/** Runs the task. */
	public abstract void a();
}
