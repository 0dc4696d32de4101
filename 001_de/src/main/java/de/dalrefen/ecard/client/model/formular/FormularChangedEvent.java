/*
 * Collects the step names whose forms changed and answers whether a given step counts as changed.
 * A step counts either because it is listed or because a listed sign, verify, decrypt or encrypt
 * step depends on it. AbstractProcessFormular hands this event, taken from its Block, to each
 * registered listener.
 */
package de.dalrefen.ecard.client.model.formular;

import de.dalrefen.ecard.client.control.step.StepFactory.StepName;

import java.util.ArrayList;
import java.util.List;

/**
 * Liste aller Formularklassen, die sich ändern.
 * 
 */
public class FormularChangedEvent implements Cloneable {

	/**
	 * Public and mutable; addChangedFormular does not check for duplicates, so the same step can
	 * appear more than once.
	 */
	public List<StepName> allChangedFormularClasses = new ArrayList<StepName>();

	public FormularChangedEvent() {
		super();
	}

	public FormularChangedEvent(List<StepName> allChangedFormularClasses) {
		this();
		// The list is copied, so later additions do not reach the caller's list; a null list makes
		// the ArrayList constructor throw.
		this.allChangedFormularClasses = new ArrayList<StepName>(allChangedFormularClasses);
	}

	/**
	 * Formular hinzufügen
	 * 
	 * @param stepname
	 */
	public void addChangedFormular(StepName stepname) {
		this.allChangedFormularClasses.add(stepname);
	}

	/**
	 * Ist das Formular enthalten.
	 * 
	 * @param stepname
	 * @return true, wenn das Formular geändert wurde
	 */
	public boolean changedFormular(StepName stepname) {
		// A direct match wins at once. Otherwise each listed process step marks its input steps as
		// changed: sign marks selectfiles, options, selectkeys and selecttargetfolder; verify
		// marks selectfiles and options; decrypt marks selectfiles, selectcertificates and
		// selecttargetfolder; encrypt marks selectfiles, selectkeys and selecttargetfolder. For
		// example, with [verify], options gives true and selectkeys gives false.
		boolean changed = this.allChangedFormularClasses.contains(stepname);
		if (!changed) {// wenn sich nicht das Formular geändert hat, ist es
			// trotzdem möglich, dass sich abhängige Daten
			// geändert haben
			for (StepName step : this.allChangedFormularClasses) {
				if (step.equals(StepName.sign)) {
					changed = stepname.equals(StepName.selectfiles) ? true : false;
					if (!changed) {
						changed = stepname.equals(StepName.options) ? true : false;
					}

					if (!changed) {
						changed = stepname.equals(StepName.selectkeys) ? true : false;
					}
					if (!changed) {
						changed = stepname.equals(StepName.selecttargetfolder) ? true : false;
					}
				} else if (step.equals(StepName.verify)) {
					changed = stepname.equals(StepName.selectfiles) ? true : false;
					if (!changed) {
						changed = stepname.equals(StepName.options) ? true : false;
					}
				} else if (step.equals(StepName.decrypt)) {
					changed = stepname.equals(StepName.selectfiles) ? true : false;

					if (!changed) {
						changed = stepname.equals(StepName.selectcertificates) ? true : false;
					}

					if (!changed) {
						changed = stepname.equals(StepName.selecttargetfolder) ? true : false;
					}
				} else if (step.equals(StepName.encrypt)) {
					changed = stepname.equals(StepName.selectfiles) ? true : false;
					if (!changed) {
						changed = stepname.equals(StepName.selectkeys) ? true : false;
					}

					if (!changed) {
						changed = stepname.equals(StepName.selecttargetfolder) ? true : false;
					}
				}
				// The loop must stop at the first hit, because a later process step would assign
				// changed again and could reset it to false.
				if (changed) {
					break;
				}
			}
		}

		return changed;
	}

	@Override
	public String toString() {
		StringBuilder result = new StringBuilder();
		// Each name is followed by a space, so the result keeps a trailing blank; an empty list
		// gives an empty string.
		for (StepName stepName : this.allChangedFormularClasses) {
			result.append(stepName.getName()).append(" ");
		}
		return result.toString();
	}
}
