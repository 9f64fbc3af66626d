/*
 * Callbacks told when a given thread starts and when it finishes running.
 */
package com.welnonex.service;

public interface IWelnonexTaskListener
{
	void threadStartedRunning(Thread thread);

	void threadFinishedRunning(Thread thread);
}
