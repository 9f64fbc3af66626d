/*
 * Member entry for CreateChat: a user id paired with a recId.
 */
package com.welnonex.communication.pojos;

public class ChatMember extends Pojo
{
	public int userId;
	public int recId;
}
