/*
 * Holds a notification Type and prints it as NotificationContent{type=...}.
 */
package com.soltevio.eventapp.service.gcm;

public class NotificationContent {
	
	Type type;
	
	
	@Override
	public String toString()
	{
		return "NotificationContent{" + "type=" + type.toString() + '}';
	}
}
