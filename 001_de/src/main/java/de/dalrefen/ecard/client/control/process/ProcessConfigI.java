/*
 * An empty type that ProcessI.getConfig returns as per-process configuration.
 */
package de.dalrefen.ecard.client.control.process;

public interface ProcessConfigI {
}
