/*
 * Encryption target-folder step that also holds the choice to zip the sources before encrypting.
 * The choice lives in SelectEncryptTargetFolderFormular and is copied into stepProperties under
 * zipSourceBeforeEncrypt. packSourceBeforeEncrypt() reads the form, while
 * isPackSourceBeforeEncrypt() reads the stored property. setProcessFormular reconciles the two
 * when a form is bound.
 */
package de.dalrefen.ecard.client.encrypt.control.step;

import de.dalrefen.ecard.client.control.step.AbstractSelectTargetDir;
import de.dalrefen.ecard.client.control.step.StepFactory;
import de.dalrefen.ecard.client.encrypt.gui.step.SelectTargetDirView;
import de.dalrefen.ecard.client.encrypt.model.formular.step.SelectEncryptTargetFolderFormular;
import de.dalrefen.ecard.client.model.formular.steps.StepFormular;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;

import java.util.HashMap;

public class SelectTargetDir extends AbstractSelectTargetDir {

   public SelectTargetDir() {
      super(StepFactory.StepName.selecttargetfolder);
   }

   public void setJComponent() {
      viewPanel = new SelectTargetDirView(this);
   }

   /**
    * Returns false when no such form is bound or its choice is still null.
    */
   public boolean packSourceBeforeEncrypt() {
      if (this.form instanceof SelectEncryptTargetFolderFormular) {
         final Boolean createZipArchiv = ((SelectEncryptTargetFolderFormular) this.form).createZipArchiv();
         return createZipArchiv != null && createZipArchiv;
      }
      return false;
   }
   
   private static final String ZIP_SOURCE_BEFORE_ENCRYPT = "zipSourceBeforeEncrypt";

   public boolean isPackSourceBeforeEncrypt() {
      // Boolean.valueOf(null) is false, so an unset property means no zip.
      String zip = stepProperties.getProperty(ZIP_SOURCE_BEFORE_ENCRYPT);
      return Boolean.valueOf(zip);
   }

   /**
    * The property is written even when no form is bound, so the stored default always follows the
    * last call.
    */
   public void packSourceBeforeEncrypt(boolean zipSourceBeforeEncrypt) {
      if (this.form instanceof SelectEncryptTargetFolderFormular) {
         ((SelectEncryptTargetFolderFormular) this.form).createZipArchiv(zipSourceBeforeEncrypt);
      }
      stepProperties.setProperty(ZIP_SOURCE_BEFORE_ENCRYPT, Boolean.toString(zipSourceBeforeEncrypt));
   }

   @Override
   public boolean setProcessFormular(StepFormular form) {
      if (!(form instanceof SelectEncryptTargetFolderFormular)) {
         return false;
      }
      if (!super.setProcessFormular(form)) {
         return false;
      }
      this.form = form;
      final SelectEncryptTargetFolderFormular encryptFormular = ((SelectEncryptTargetFolderFormular) this.form);
      // An undecided form gets the stored default, "false" if none is stored. A decided form wins
      // and its value is stored; for example, form true and property "false" leaves the property
      // "true".
      if (encryptFormular.createZipArchiv() == null) {
         encryptFormular.createZipArchiv(Boolean.parseBoolean(stepProperties.getProperty(ZIP_SOURCE_BEFORE_ENCRYPT, Boolean.FALSE.toString())));
      } else {
         packSourceBeforeEncrypt(encryptFormular.createZipArchiv());
      }
      return true;
   }

   public HashMap<String, LicenceTyp> getDefaultLicenceTypes() {
      HashMap<String, LicenceTyp> processLicenceTypes = new HashMap<String, LicenceTyp>();
      processLicenceTypes.put(getLicenceTypKey(), LicenceTyp.enable);
      processLicenceTypes.put(getLicenceTypKey() + "/createzip", LicenceTyp.enable);
      processLicenceTypes.put(getLicenceTypKey() + "/targetfolder", LicenceTyp.enable);
      // All entries are enabled except the local copy folder, which is hidden and disabled.
      processLicenceTypes.put(getLicenceTypKey() + "/localcopyfolder", LicenceTyp.hide_disable);
      return processLicenceTypes;
   }

}
