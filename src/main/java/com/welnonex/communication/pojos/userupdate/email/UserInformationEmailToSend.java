/*
 * Empty common base, so add, update and delete email operations share one array type.
 */
package com.welnonex.communication.pojos.userupdate.email;

public abstract class UserInformationEmailToSend
{
}
