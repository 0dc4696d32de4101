package de.dalrefen.ecard.client.decrypt.control.step;

import de.dalrefen.ecard.client.control.step.KeyProviderStep;
import de.dalrefen.ecard.client.control.step.StepFactory;
import de.dalrefen.ecard.client.decrypt.gui.step.SelectKeysView;
import de.dalrefen.ecard.client.decrypt.model.formular.process.DecryptProcessFormular;
import de.dalrefen.ecard.client.model.KeyUsage;
import de.dalrefen.ecard.client.model.formular.steps.StepFormular;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;

import java.util.HashMap;

/**
 * Decryption step for choosing the private key, with the option to decrypt by password instead.
 */
public class SelectKeys extends KeyProviderStep {

   private static final String USE_PASSWORD_KEY = "usePassword";

   public SelectKeys() {
      super(StepFactory.StepName.selectkeys, KeyUsage.DECRYPT);
   }

   public void setJComponent() {
      viewPanel = new SelectKeysView(this);
   }

   public HashMap<String, LicenceTyp> getDefaultLicenceTypes() {
      HashMap<String, LicenceTyp> processLicenceTypes = new HashMap<String, LicenceTyp>();
      processLicenceTypes.put(getLicenceTypKey(), LicenceTyp.enable);
      processLicenceTypes.put(getLicenceTypKey() + "/software", LicenceTyp.enable);
      processLicenceTypes.put(getLicenceTypKey() + "/certificate", LicenceTyp.enable);
      processLicenceTypes.put(getLicenceTypKey() + "/certificate/software", LicenceTyp.enable);
      processLicenceTypes.put(getLicenceTypKey() + "/password", LicenceTyp.enable);
      return processLicenceTypes;
   }

   @Override
   public boolean setProcessFormular(StepFormular form) {
      if (!(form instanceof DecryptProcessFormular)) {
         return false;
      }
      if (!super.setProcessFormular(form)) {
         return false;
      }
      this.form = form;
      // When the form leaves the choice open, the stored step property decides.
      if (((DecryptProcessFormular) this.form).usePassword() == null) {
         ((DecryptProcessFormular) this.form).usePassword(Boolean.parseBoolean(stepProperties.getProperty(USE_PASSWORD_KEY)));
      }
      return true;
   }

   /**
    * Gibt an, ob mit Passwort entschlüsselt wird.
    */
   public boolean usePassword() {
      return this.form instanceof DecryptProcessFormular
            && Boolean.TRUE.equals(((DecryptProcessFormular) this.form).usePassword());
   }

   /**
    * Setzt, ob mit Passwort entschlüsselt wird; die Wahl wird auch als Vorgabe gespeichert.
    */
   public void usePassword(boolean value) {
      if (this.form instanceof DecryptProcessFormular) {
         ((DecryptProcessFormular) this.form).usePassword(value);
         stepProperties.setProperty(USE_PASSWORD_KEY, Boolean.toString(value));
      }
   }

   @Override
   public boolean isStateComplete() {
      // Password decryption completes the step without any key.
      if (!(this.form instanceof DecryptProcessFormular)) {
         return false;
      }
      return usePassword() || super.isStateComplete();
   }
}
