/*
 * Contract for list rows exposing an id, name, status and display text.
 */
package com.renrevik.registry.eclipse.monitoring.preferences;

public interface ICheckedListElement 
{
	String toString();
	long getID();
	String getName();
	String getStatus();
}
