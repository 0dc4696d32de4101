/*
 * Provides the target-folder step of the signing flow. It registers under the selecttargetfolder
 * step name, builds its Swing view on request, and declares default licence types for the step and
 * its sub-controls.
 */
package de.dalrefen.ecard.client.sign.control.step;

import de.dalrefen.ecard.client.control.step.AbstractSelectTargetDir;
import de.dalrefen.ecard.client.control.step.StepFactory;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;
import de.dalrefen.ecard.client.sign.gui.step.SelectTargetDirView;

import java.util.HashMap;

/**
 * Target-folder step for the signed files.
 */
public class SelectTargetDir extends AbstractSelectTargetDir {

   public SelectTargetDir() {
      super(StepFactory.StepName.selecttargetfolder);
   }

   public void setJComponent() {
      viewPanel = new SelectTargetDirView(this);
   }

   /**
    * Each key is the step's licence key, alone or followed by a slash and a sub-control name. The
    * step itself and its target-folder control start enabled.
    */
   public HashMap<String, LicenceTyp> getDefaultLicenceTypes() {
      HashMap<String, LicenceTyp> processLicenceTypes = new HashMap<String, LicenceTyp>();
      processLicenceTypes.put(getLicenceTypKey(), LicenceTyp.enable);
      processLicenceTypes.put(getLicenceTypKey() + "/targetfolder", LicenceTyp.enable);
      // The local copy folder is hidden and disabled by default.
      processLicenceTypes.put(getLicenceTypKey() + "/localcopyfolder", LicenceTyp.hide_disable);
      return processLicenceTypes;
   }
}
