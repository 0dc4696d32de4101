package de.dalrefen.ecard.client.model;

/**
 * Document.setProcessPolicy stores useDefault like any other value rather than keeping the old
 * one.
 */
public enum ProcessPolicy
{
	skipCompletedStep, // wenn ein Prozess schon benutzt wurde, wird dieser übersprungen und es wird der Prozess begonnen, der noch nicht benutzt wurde
	firstStep, // es wird immer mit dem ersten Prozess begonnen
	lastStep, // es wird immer mit dem letzten Prozess begonnen
	runProcess,
	useDefault; // nimmt den bereits gesetzten Wert
}
