package de.dalrefen.ecard.client.decrypt.control.step;

import de.dalrefen.ecard.client.decrypt.gui.step.SelectFilesView;

/**
 * Step that keeps the list of files to decrypt; the same as the encrypt step but for its view.
 */
public class SelectFiles extends de.dalrefen.ecard.client.encrypt.control.step.SelectFiles {

   @Override
   public void setJComponent() {
      viewPanel = new SelectFilesView(this);
   }
}
