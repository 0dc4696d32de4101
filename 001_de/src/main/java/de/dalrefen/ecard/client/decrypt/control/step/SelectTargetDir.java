/*
 * Decryption's target-folder step, extended by one choice: whether decrypted ZIP archives are
 * extracted. That choice is held in the SelectDecryptTargetFolderFormular and mirrored in the step
 * property extractZipAfterDecrypt, which pre-sets it for the next form. Everything about the
 * folder itself is handled by AbstractSelectTargetDir.
 */
package de.dalrefen.ecard.client.decrypt.control.step;

import de.dalrefen.ecard.client.control.step.AbstractSelectTargetDir;
import de.dalrefen.ecard.client.control.step.StepFactory;
import de.dalrefen.ecard.client.decrypt.gui.step.SelectTargetDirView;
import de.dalrefen.ecard.client.decrypt.model.formular.step.SelectDecryptTargetFolderFormular;
import de.dalrefen.ecard.client.model.formular.steps.StepFormular;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;

import java.util.HashMap;

/**
 * Target-folder step for decryption, adding the choice to unzip the decrypted archives.
 */
public class SelectTargetDir extends AbstractSelectTargetDir {

   private static final String EXTRACT_ZIP_AFTER_DECRYPT = "extractZipAfterDecrypt";

   public SelectTargetDir() {
      super(StepFactory.StepName.selecttargetfolder);
   }

   public void setJComponent() {
      viewPanel = new SelectTargetDirView(this);
   }

   /**
    * Reads the stored property, the default for the next run.
    */
   public boolean isExtractZipAfterDecrypt() {
      // A missing property parses as false, so with nothing stored the archives stay packed.
      return Boolean.parseBoolean(stepProperties.getProperty(EXTRACT_ZIP_AFTER_DECRYPT));
   }

   public void extractZipAfterDecrypt(boolean extract) {
      if (this.form instanceof SelectDecryptTargetFolderFormular) {
         ((SelectDecryptTargetFolderFormular) this.form).extractZipArchiv(extract);
      }
      stepProperties.setProperty(EXTRACT_ZIP_AFTER_DECRYPT, Boolean.toString(extract));
   }

   @Override
   public boolean setProcessFormular(StepFormular form) {
      // Unsuitable forms are refused before the base class sees them, so it never stores one.
      if (!(form instanceof SelectDecryptTargetFolderFormular)) {
         return false;
      }
      if (!super.setProcessFormular(form)) {
         return false;
      }
      this.form = form;
      final SelectDecryptTargetFolderFormular decryptFormular = (SelectDecryptTargetFolderFormular) this.form;
      // An open choice takes the stored default; a set choice becomes the new default.
      if (decryptFormular.extractZipArchiv() == null) {
         // Example: the previous run stored true, so a new form with no choice starts with
         // extraction on.
         decryptFormular.extractZipArchiv(isExtractZipAfterDecrypt());
      } else {
         // Writing back also sets the same value into the form again, which leaves the form
         // unchanged.
         extractZipAfterDecrypt(decryptFormular.extractZipArchiv());
      }
      return true;
   }

   public HashMap<String, LicenceTyp> getDefaultLicenceTypes() {
      HashMap<String, LicenceTyp> processLicenceTypes = new HashMap<String, LicenceTyp>();
      processLicenceTypes.put(getLicenceTypKey(), LicenceTyp.enable);
      processLicenceTypes.put(getLicenceTypKey() + "/unzip", LicenceTyp.enable);
      processLicenceTypes.put(getLicenceTypKey() + "/targetfolder", LicenceTyp.enable);
      // Unlike the other three entries, which are enabled, the local-copy folder is hidden and
      // disabled by default for decryption.
      processLicenceTypes.put(getLicenceTypKey() + "/localcopyfolder", LicenceTyp.hide_disable);
      return processLicenceTypes;
   }
}
