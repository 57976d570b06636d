package com.galnevo.snoozit.pro;

import java.io.Serializable;

// This class holds the details we cache when a notification is received
public class NotificationDetail implements Serializable
{
	/**
	 * ticker must hold a serializable CharSequence, or writing the notification cache fails.
	 */
	CharSequence ticker;
	Long time;
	String name;
	String message;
	String text;
	String BigText;
	
}
