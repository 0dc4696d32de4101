package de.dalrefen.ecard.client.control.step;

import java.util.EventListener;

/**
 * Interessiert sich für den Fortschritt eines Arbeitsschritts
 */
public interface ProgressListener extends EventListener {

	void handleProgressEvent(ProgressEvent event);
}
