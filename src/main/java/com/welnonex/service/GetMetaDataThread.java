/*
 * Background task whose run step does nothing.
 */
package com.welnonex.service;

public class GetMetaDataThread extends WelnonexBackgroundTask {

	@Override
	public void doRun() {
	}
}
