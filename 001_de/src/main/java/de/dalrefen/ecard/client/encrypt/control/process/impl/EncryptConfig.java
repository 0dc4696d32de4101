/*
 * Holds the encryption process's one persisted option, whether source files are deleted, and moves
 * it to and from XML properties through load and store.
 */
package de.dalrefen.ecard.client.encrypt.control.process.impl;

import de.dalrefen.ecard.client.control.process.ProcessConfigI;
import de.dalrefen.ecard.client.util.XMLProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncryptConfig implements ProcessConfigI {
	private static final Logger log = LoggerFactory.getLogger(EncryptConfig.class);

	private boolean deleteSource = false;

	/**
	 * A null props returns false and keeps the current value. Otherwise a missing key reads as
	 * false, and only a case-insensitive "true" gives true.
	 */
	public boolean load(XMLProperties props) {
		log.info("load XML root/process/encrypt : {}", props);
		if (props == null) {
			return false;
		}
		boolean returnValue = true;
		deleteSource = Boolean.valueOf(props.getProperty("deleteSource", "false"));
		return returnValue;
	}

	public void store(XMLProperties props) {
		log.info("store XML root/process/encrypt");
		props.setProperty("deleteSource", Boolean.toString(deleteSource));
	}

	public boolean useDeleteSource() {
		return deleteSource;
	}

	public void useDeleteSource(boolean deleteSource) {
		this.deleteSource = deleteSource;
	}
}
