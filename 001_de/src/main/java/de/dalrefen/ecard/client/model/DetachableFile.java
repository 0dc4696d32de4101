package de.dalrefen.ecard.client.model;

import java.io.File;

/**
 * Quelldatei eines Arbeitsergebnisses; bei einer abgesetzten (detached) Signatur trägt sie die
 * zugehörige Inhaltsdatei mit.
 */
public class DetachableFile extends File {

	private static final long serialVersionUID = 1L;

	/** Inhaltsdatei der abgesetzten Signatur, sonst null */
	private File detachedFile;

	/**
	 * @param file die Datei, deren Pfad übernommen wird
	 */
	public DetachableFile(File file) {
		super(file.getPath());
	}

	public File getDetachedFile() {
		return detachedFile;
	}

	public void setDetachedFile(File detachedFile) {
		this.detachedFile = detachedFile;
	}
}
