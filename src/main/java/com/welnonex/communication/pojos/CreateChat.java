/*
 * Chat creation request: a numeric type plus its ChatMember list.
 */
package com.welnonex.communication.pojos;

import java.util.List;

public class CreateChat extends Pojo
{
	public int type;
	public List<ChatMember> members;
}
