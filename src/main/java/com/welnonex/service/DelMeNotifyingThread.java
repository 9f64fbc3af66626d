/*
 * Abstract background-task type that adds no members to its base class.
 */
package com.welnonex.service;

public abstract class DelMeNotifyingThread extends WelnonexBackgroundTask
{
}
