/*
 * Runs the key-selection step of signing: a KeyProviderStep for KeyUsage.SIGN that accepts only
 * SelectKeysFormular forms. For the view it supplies preselection values: the last software key
 * store, if that file still exists, and the card serial number from the formular or from the
 * configuration.
 */
package de.dalrefen.ecard.client.sign.control.step;

import de.dalrefen.ecard.client.control.step.KeyProviderStep;
import de.dalrefen.ecard.client.control.step.StepFactory;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.KeyUsage;
import de.dalrefen.ecard.client.model.ProcessPolicy;
import de.dalrefen.ecard.client.model.formular.steps.SelectKeysFormular;
import de.dalrefen.ecard.client.model.formular.steps.StepFormular;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;
import de.dalrefen.ecard.client.sign.gui.step.SelectKeysView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;

/**
 * Signing step for choosing the key: software key, card key, sign service key or BNotK key.
 */
public class SelectKeys extends KeyProviderStep {

   public SelectKeys() {
      super(StepFactory.StepName.selectkeys, KeyUsage.SIGN);
   }

   public void setJComponent() {
      viewPanel = new SelectKeysView(this);
   }

   /**
    * Der zuletzt verwendete Software-Schlüsselspeicher, null wenn keiner gespeichert ist oder die
    * Datei fehlt.
    */
   public Path getSWkeyStore() {
      String keyStore = getFromConfigSWProvider();
      // Checked against the file system on each call, so a key store removed since its last use
      // gives null instead of a path that no longer exists.
      if (keyStore == null || !Files.exists(Paths.get(keyStore))) {
         return null;
      }
      return Paths.get(keyStore);
   }

   /**
    * Die Seriennummer der vorzuwählenden Karte: aus dem Formular, sonst die zuletzt verwendete,
    * sonst "".
    */
   public String getSerialnumber() {
      // A blank serial number such as "  " counts as missing, and the configured one is used
      // instead. A non-blank formular value is returned untrimmed.
      if (form instanceof SelectKeysFormular) {
         String serialnumber = ((SelectKeysFormular) form).getSerialnumber();
         if (serialnumber != null && !serialnumber.trim().isEmpty()) {
            return serialnumber;
         }
      }
      return getFromConfigCardProvider();
   }

   public ProcessPolicy getProcessPolicy() {
      // The policy comes from the Document singleton, not from the formular.
      return Document.getInstance().getProcessPolicy();
   }

   @Override
   public boolean setProcessFormular(StepFormular form) {
      // The type check runs before the base call; the form is kept only after both succeed.
      if (!(form instanceof SelectKeysFormular)) {
         return false;
      }
      if (!super.setProcessFormular(form)) {
         return false;
      }
      this.form = form;
      return true;
   }

   public HashMap<String, LicenceTyp> getDefaultLicenceTypes() {
      // Five licence switches, all enable by default: the step key and its "/software",
      // "/signservice", "/BNotK" and "/signaturelevel" entries.
      HashMap<String, LicenceTyp> processLicenceTypes = new HashMap<String, LicenceTyp>();
      processLicenceTypes.put(getLicenceTypKey(), LicenceTyp.enable);
      processLicenceTypes.put(getLicenceTypKey() + "/software", LicenceTyp.enable);
      processLicenceTypes.put(getLicenceTypKey() + "/signservice", LicenceTyp.enable);
      processLicenceTypes.put(getLicenceTypKey() + "/BNotK", LicenceTyp.enable);
      processLicenceTypes.put(getLicenceTypKey() + "/signaturelevel", LicenceTyp.enable);
      return processLicenceTypes;
   }
}
