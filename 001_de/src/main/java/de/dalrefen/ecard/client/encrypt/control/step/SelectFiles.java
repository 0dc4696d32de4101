/*
 * Encryption step that keeps the files the user chose in a bound SelectFilesFormular rather than
 * in the step itself. setProcessFormular binds the form and announces any files already in it to
 * the state-change listeners. The add and remove methods change the form's list, and
 * isStateComplete is true once that list is non-empty. addFile, addFiles and removeFile use the
 * form without a null check, so setProcessFormular must have succeeded first.
 */
package de.dalrefen.ecard.client.encrypt.control.step;

import de.dalrefen.ecard.client.control.step.Step;
import de.dalrefen.ecard.client.control.step.StepFactory;
import de.dalrefen.ecard.client.encrypt.gui.step.SelectFilesView;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.ProcessFileSeen;
import de.dalrefen.ecard.client.model.error.SignerException;
import de.dalrefen.ecard.client.model.formular.steps.SelectFilesFormular;
import de.dalrefen.ecard.client.model.formular.steps.StepFormular;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectFiles extends Step {

   protected SelectFilesFormular formular;

   public SelectFiles() {
      super(StepFactory.StepName.selectfiles);
   }

   public void setJComponent() {
      viewPanel = new SelectFilesView(this);
   }

   /**
    * Never returns null. An unbound form or a null list yields a new empty list, which is not
    * attached to the form, so adding to it changes nothing.
    */
   public List<ProcessFileSeen> getFiles() {
      List<ProcessFileSeen> files = null;
      if (formular != null) {
         files = formular.getSelectedFiles();
      }
      if (files == null) {
         files = new ArrayList<ProcessFileSeen>();
      }
      return files;
   }

   /**
    * A null file is ignored. Listeners get the added file as the second argument and null as the
    * first.
    */
   public void addFile(ProcessFileSeen file) {
      if (file == null) {
         return;
      }
      formular.addSelectedFile(file);
      notifyAllStateChangeListener(null, file);
   }

   /**
    * Unlike addFile, this sends no state-change notification for the added files.
    */
   public void addFiles(ProcessFileSeen[] files) {
      if (files == null || files.length == 0) {
         return;
      }
      for (ProcessFileSeen processSignedFile : files) {
         formular.addSelectedFile(processSignedFile);
      }
   }

   public boolean removeFile(ProcessFileSeen fileToRemove) {
      return formular.removeSelectedFile(fileToRemove);
   }

   /**
    * Returns false only when there is no form or no list; an empty list still gives true.
    */
   public boolean removeAllFiles() {
      if (formular == null || formular.getSelectedFiles() == null) {
         return false;
      }
      // Removes the files from a copy, so the loop does not iterate a list that removeSelectedFile
      // may be changing.
      List<ProcessFileSeen> filesToRemove = new ArrayList<ProcessFileSeen>();
      for (ProcessFileSeen pfs : formular.getSelectedFiles()) {
         filesToRemove.add(pfs);
      }
      for (ProcessFileSeen file : filesToRemove) {
         formular.removeSelectedFile(file);
      }
      return true;
   }

   public StepFormular getForm() {
      return formular;
   }

   @Override
   public boolean setProcessFormular(StepFormular f) {
      // Same order as the other steps: type check, then the superclass, and only then is the field
      // assigned.
      if (!(f instanceof SelectFilesFormular)) {
         return false;
      }
      if (!super.setProcessFormular(f)) {
         return false;
      }
      formular = (SelectFilesFormular) f;
      // Listeners get the existing list as the first argument, so the view can show files the form
      // already held.
      if (formular.getSelectedFiles() != null) {
         notifyAllStateChangeListener(formular.getSelectedFiles(), null);
      }
      return true;
   }

   public boolean isStateComplete() {
      return !getFiles().isEmpty();
   }

   /**
    * A SignerException from setSeen is passed to Document's error reporting with false, not thrown
    * to the caller.
    */
   public void setFileAsSeen(ProcessFileSeen file) {
      try {
         file.setSeen(true);
      } catch (SignerException e) {
         Document.getInstance().reportError(e, false);
      }
   }

   public HashMap<String, LicenceTyp> getDefaultLicenceTypes() {
      HashMap<String, LicenceTyp> processLicenceTypes = new HashMap<String, LicenceTyp>();
      processLicenceTypes.put(getLicenceTypKey(), LicenceTyp.enable);
      processLicenceTypes.put(getLicenceTypKey() + "/addfiles", LicenceTyp.enable);
      processLicenceTypes.put(getLicenceTypKey() + "/removefiles", LicenceTyp.enable);
      return processLicenceTypes;
   }
}
