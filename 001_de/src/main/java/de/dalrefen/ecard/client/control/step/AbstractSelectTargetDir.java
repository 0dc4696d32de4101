package de.dalrefen.ecard.client.control.step;

import de.dalrefen.ecard.client.model.TargetFolderType;
import de.dalrefen.ecard.client.model.formular.steps.SelectTargetFolderFormular;
import de.dalrefen.ecard.client.model.formular.steps.StepFormular;

import java.io.File;

import javax.swing.JComponent;

/**
 * Basisklasse der Schritte zur Wahl des Zielordners. Zielordner, Art des Zielordners und Ordner
 * der lokalen Kopie stehen im Formular und zugleich in den Properties des Schritts, aus denen ein
 * neues Formular vorbelegt wird.
 */
public abstract class AbstractSelectTargetDir extends SkippableStep {

	private static final String TARGETFOLDER_TYPE_KEY = "targetfolder.type";
	private static final String TARGETFOLDER_PATH_KEY = "targetfolder.path";
	private static final String LOCALCOPY_FOLDER_KEY = "last_localcopy_folder.path";

	/** zuletzt ausgewählte Komponente */
	private JComponent lastSelectedJComponent;

	protected AbstractSelectTargetDir(StepFactory.StepName name) {
		super(name);
	}

	/**
	 * @return die Art des Zielordners aus dem Formular, sonst aus den Properties (oder null)
	 */
	public TargetFolderType getTargetFolderTyp() {
		if (form instanceof SelectTargetFolderFormular && ((SelectTargetFolderFormular) form).getTargetFolderType() != null) {
			return ((SelectTargetFolderFormular) form).getTargetFolderType();
		}
		String type = getStepProperty(TARGETFOLDER_TYPE_KEY);
		return type != null ? TargetFolderType.valueOf(type) : null;
	}

	/**
	 * @param type die Art des Zielordners; null (Zielordner nicht lizenziert) gilt als "wie Quellordner",
	 *             damit die Arbeitsschritte immer eine Art vorfinden
	 */
	public void setTargetFolderTyp(TargetFolderType type) {
		TargetFolderType newType = type != null ? type : TargetFolderType.sameAsSourceFolder;
		if (form instanceof SelectTargetFolderFormular) {
			((SelectTargetFolderFormular) form).setTargetFolderType(newType);
		}
		setStepProperty(TARGETFOLDER_TYPE_KEY, newType.name());
	}

	public String getTargetFolder() {
		if (form instanceof SelectTargetFolderFormular) {
			return ((SelectTargetFolderFormular) form).getTargetFolder();
		}
		return getStepProperty(TARGETFOLDER_PATH_KEY);
	}

	public void setTargetFolder(String path) {
		if (form instanceof SelectTargetFolderFormular) {
			((SelectTargetFolderFormular) form).setTargetFolder(path);
		}
		if (path != null) {
			setStepProperty(TARGETFOLDER_PATH_KEY, path);
		}
	}

	public String getLocalCopyFolder() {
		return form instanceof SelectTargetFolderFormular ? ((SelectTargetFolderFormular) form).getLocalCopyFolder() : null;
	}

	/**
	 * @param path Ordner der lokalen Kopie, null löscht ihn
	 */
	public void setLocalCopyFolder(String path) {
		if (form instanceof SelectTargetFolderFormular) {
			((SelectTargetFolderFormular) form).setLocalCopyFolder(path);
		}
		setStepProperty(LOCALCOPY_FOLDER_KEY, path != null ? path : "");
	}

	public JComponent getLastSelectedJComponent() {
		return lastSelectedJComponent;
	}

	public void setLastSelectedJComponent(JComponent jcomponent) {
		this.lastSelectedJComponent = jcomponent;
	}

	/**
	 * nimmt nur ein {@link SelectTargetFolderFormular} an; hat es noch keine Art des Zielordners,
	 * wird es aus den Properties vorbelegt (ohne Angabe: wie Quellordner)
	 */
	@Override
	public boolean setProcessFormular(StepFormular formular) {
		if (!(formular instanceof SelectTargetFolderFormular) || !super.setProcessFormular(formular)) {
			return false;
		}
		SelectTargetFolderFormular targetFormular = (SelectTargetFolderFormular) formular;
		if (targetFormular.getTargetFolderType() == null) {
			String type = getStepProperty(TARGETFOLDER_TYPE_KEY);
			TargetFolderType savedType = type != null ? TargetFolderType.valueOf(type) : TargetFolderType.sameAsSourceFolder;
			targetFormular.setTargetFolderType(savedType);
			if (savedType == TargetFolderType.oneSpecial) {
				targetFormular.setTargetFolder(getStepProperty(TARGETFOLDER_PATH_KEY));
			}
			String localCopy = getStepProperty(LOCALCOPY_FOLDER_KEY);
			if (localCopy != null && !localCopy.isEmpty()) {
				targetFormular.setLocalCopyFolder(localCopy);
			}
		}
		return true;
	}

	/**
	 * Ein eigener Zielordner muss ein vorhandenes Verzeichnis oder eine URL sein.
	 */
	@Override
	public boolean isStateComplete() {
		if (getTargetFolderTyp() != TargetFolderType.oneSpecial) {
			return true;
		}
		String folder = getTargetFolder();
		return folder != null && (folder.contains("://") || new File(folder).isDirectory());
	}
}
