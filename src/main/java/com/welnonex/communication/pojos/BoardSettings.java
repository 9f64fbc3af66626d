/*
 * Notification settings for a board: three flags that all default to true. clone copies them into
 * a new instance.
 */
package com.welnonex.communication.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BoardSettings extends Pojo implements Cloneable
{
	/**
	 * Creates a new instance of BoardSettings.
	 */
	public BoardSettings()
	{

	}

	@Override
	public BoardSettings clone()
	{
		// Builds a fresh instance instead of calling super.clone. The three booleans are copied by
		// value, so the copy and the original change independently.
		BoardSettings settings = new BoardSettings();

		settings.sendByEmail = this.sendByEmail;
		settings.notifyUserOnNewMessages = this.notifyUserOnNewMessages;
		settings.playSoundOnNotification = this.playSoundOnNotification;

		return settings;
	}

	public boolean sendByEmail = true;
	public boolean notifyUserOnNewMessages = true;
	public boolean playSoundOnNotification = true;
}
