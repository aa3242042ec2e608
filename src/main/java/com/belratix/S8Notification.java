package com.belratix;

/**
 * One presented notification as the backlog keeps it.
 */
public class S8Notification
{
	public String title;
	public String message;
	public int category;
}
