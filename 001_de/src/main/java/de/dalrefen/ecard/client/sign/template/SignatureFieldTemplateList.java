/*
 * Holds the one shared list of signature field templates, filled on first use with every template
 * file found in the configuration folder, and notifies registered listeners of template events.
 * getTemplates registers its caller as a listener and returns the live list. addTemplate removes
 * any entry with the same name, firing deleted, before appending a new one.
 */
package de.dalrefen.ecard.client.sign.template;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.event.EventListenerList;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 
 * unsynchronized registry of signature field templates
 *
 */
public class SignatureFieldTemplateList {

	private static final Logger LOG = LogManager.getLogger(SignatureFieldTemplateList.class);

	private static SignatureFieldTemplateList instance;
	
	private final List<SignatureFieldTemplate> templates;
	
	private final EventListenerList listeners;

	private SignatureFieldTemplateList() {
		this.templates = new ArrayList<>();
		this.listeners = new EventListenerList();
		init();
	}
	
	/**
	 * Created on the first call, which also scans the configuration folder.
	 */
	public static SignatureFieldTemplateList getInstance() {
		if (instance == null) {
			instance = new SignatureFieldTemplateList();
		}
		return instance;
	}
	
	/**
	 * Returns the internal list itself, so callers see later additions and removals.
	 */
	public List<SignatureFieldTemplate> getTemplates(SignatureFieldTemplateListener listener) {
		addTemplateListener(listener);
		return this.templates;
	}
	
	public SignatureFieldTemplate addTemplate(File dir, String name) {
		// Only the first template with that name is removed and reported.
		for (SignatureFieldTemplate template : SignatureFieldTemplateList.this.templates) {
			if (template.getName().equals(name)) {
				fireDeleted(template);
				break;
			}
		}
		SignatureFieldTemplate template = new SignatureFieldTemplate(dir, name);
		this.templates.add(template);
		return template;
	}
	
	private void addTemplateListener(SignatureFieldTemplateListener listener) {
		this.listeners.add(SignatureFieldTemplateListener.class, listener);
	}
	
	public void removeTemplateListener(SignatureFieldTemplateListener listener) {
		this.listeners.remove(SignatureFieldTemplateListener.class, listener);
	}
	
	protected void fireLoaded(SignatureFieldTemplate template) {
		for (SignatureFieldTemplateListener listener : this.listeners.getListeners(SignatureFieldTemplateListener.class)) {
			listener.loaded(template);
		}
	}
	
	protected void fireStored(SignatureFieldTemplate template) {
		for (SignatureFieldTemplateListener listener : this.listeners.getListeners(SignatureFieldTemplateListener.class)) {
			listener.stored(template);
		}
	}
	
	/**
	 * Templates not in the list are ignored, so listeners hear of each removal once.
	 */
	protected void fireDeleted(SignatureFieldTemplate template) {
		if (!this.templates.contains(template)) {
			return;
		}
		this.templates.remove(template);
		for (SignatureFieldTemplateListener listener : this.listeners.getListeners(SignatureFieldTemplateListener.class)) {
			listener.deleted(template);
		}
	}

	private void init() {
	    // Same folder that the dialog's import copies files into.
	    String path = System.getProperty("BoreumConfigFolder", System.getProperty("user.home"));
		File file = new File(path);
		if (!file.exists()) {
			boolean success = file.mkdirs();
			if (!success) {
				LOG.warn("could not create temp folder: {}", file.getAbsolutePath());
				return;
			}
		}
		// listFiles returns null if the folder can't be read, which leaves the list empty.
		File[] files = file.listFiles(f -> f.isFile() && SignatureFieldTemplate.fileFilter.accept(f));
		if (files == null) {
			return;
		}
		for (int i = 0; i < files.length; i++) {
			SignatureFieldTemplate template = new SignatureFieldTemplate(file, files[i].getName());
			this.templates.add(template);
		}
	}
	
}
