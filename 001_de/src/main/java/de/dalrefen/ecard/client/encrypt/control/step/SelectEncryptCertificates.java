/*
 * Runs the encryption step in which keys for KeyUsage.ENCRYPT are chosen through KeyProviderStep,
 * or a password is used instead. setProcessFormular binds an EncryptFormular and, if the form has
 * no password choice yet, fills one in from stepProperties. The usePassword methods keep the form
 * and the stored property in step. In password mode the key providers are removed and
 * isStateComplete reports completion without asking the superclass.
 */
package de.dalrefen.ecard.client.encrypt.control.step;

import de.dalrefen.ecard.client.control.step.KeyProviderStep;
import de.dalrefen.ecard.client.control.step.StepFactory;
import de.dalrefen.ecard.client.encrypt.gui.step.SelectCertificatesView;
import de.dalrefen.ecard.client.encrypt.model.formular.process.impl.EncryptFormular;
import de.dalrefen.ecard.client.model.KeyUsage;
import de.dalrefen.ecard.client.model.formular.steps.StepFormular;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;

import java.util.HashMap;

public class SelectEncryptCertificates extends KeyProviderStep {

   public SelectEncryptCertificates() {
      super(StepFactory.StepName.selectcertificates, KeyUsage.ENCRYPT);
   }

   public void setJComponent() {
      viewPanel = new SelectCertificatesView(this);
   }

   /**
    * Builds a new map on each call: the step's own licence key plus its sub-paths such as
    * "/certificate/software" and "/password", all set to enable.
    */
   public HashMap<String, LicenceTyp> getDefaultLicenceTypes() {
      HashMap<String, LicenceTyp> processLicenceTypes = new HashMap<String, LicenceTyp>();
      processLicenceTypes.put(getLicenceTypKey(), LicenceTyp.enable);
      processLicenceTypes.put(getLicenceTypKey() + "/software", LicenceTyp.enable);
      processLicenceTypes.put(getLicenceTypKey() + "/certificate", LicenceTyp.enable);
      processLicenceTypes.put(getLicenceTypKey() + "/certificate/software", LicenceTyp.enable);
      processLicenceTypes.put(getLicenceTypKey() + "/certificate/encryptmultiaddressee", LicenceTyp.enable);
      processLicenceTypes.put(getLicenceTypKey() + "/password", LicenceTyp.enable);
      return processLicenceTypes;
   }

   /**
    * Property name under which the last password choice is kept in stepProperties, so that it
    * becomes the default for a later form that has no choice.
    */
   private static final String USE_PASSWORD_KEY = "usePassword";

   @Override
   public boolean setProcessFormular(StepFormular form) {
      // Only an EncryptFormular is accepted, and it is checked before super, so the superclass is
      // never bound to another form type.
      if (!(form instanceof EncryptFormular)) {
         return false;
      }
      if (!super.setProcessFormular(form)) {
         return false;
      }
      this.form = form;
      Boolean usePassword = ((EncryptFormular) this.form).usePassword();
      // Null means the form has no decision yet. Boolean.valueOf(String) gives false for a missing
      // property or any text other than "true" (case ignored). The value is written back so later
      // usePassword() calls see it.
      if (usePassword == null) {
         usePassword = Boolean.valueOf(stepProperties.getProperty(USE_PASSWORD_KEY));
         ((EncryptFormular) this.form).usePassword(usePassword.booleanValue());
      }
      if (usePassword == null) {
         usePassword = false;
      }

      // With a password there is no key to choose, so every property provider of the key step is
      // dropped.
      if (usePassword) {
         removeAllPropertiesProvider();
      }
      return true;
   }

   /**
    * Gibt an, ob mit Passwort verschlüsselt wird.
    * 
    * @return true, wenn das Formular die Passwort-Verschlüsselung gewählt hat
    */
   public boolean usePassword() {
      // Returns false when no EncryptFormular is bound or the form's choice is still null.
      if (this.form instanceof EncryptFormular) {
         if (((EncryptFormular) form).usePassword() != null) {
            return ((EncryptFormular) form).usePassword();
         }
         return false;
      }
      return false;
   }

   /**
    * Setzt, ob mit Passwort verschlüsselt wird.
    * @param value
    */
   public void usePassword(boolean value) {
      // Does nothing unless an EncryptFormular is bound. Otherwise it also stores the value, so
      // the next setProcessFormular uses it as its default.
      if (this.form instanceof EncryptFormular) {
         ((EncryptFormular) this.form).usePassword(value);
         stepProperties.setProperty(USE_PASSWORD_KEY, Boolean.toString(value));
      }
   }

   @Override
   public boolean isStateComplete() {
      // Password mode counts as complete at once. Otherwise completeness comes from
      // KeyProviderStep, and an unbound step is never complete.
      if (this.form instanceof EncryptFormular) {
         if (((EncryptFormular) form).usePassword() != null && ((EncryptFormular)form).usePassword()) {
            return true;
         }
         return super.isStateComplete();
      }
      return false;
   }


   /**
    * Boolean.parseBoolean gives false when the property is absent.
    */
   public boolean isSaveAsStandard() {
      final String value = stepProperties.getProperty("isSaveAsStandardProperty");
      return Boolean.parseBoolean(value);
   }
}
