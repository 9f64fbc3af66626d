/*
 * A callback run when a flow ends; completedOk reports the outcome.
 */
package com.welnonex.utils;

public interface WhenDoneListener {
	
	public void whenDone(boolean completedOk);
	
}
