package de.dalrefen.ecard.client.sign.control.step;

import de.dalrefen.ecard.client.sign.gui.step.SelectFilesView;

/**
 * Step that keeps the files to sign; the same as the verify step but for its view.
 */
public class SelectFiles extends de.dalrefen.ecard.client.verify.control.step.SelectFiles {

    @Override
    public void setJComponent() {
        viewPanel = new SelectFilesView(this);
    }
}
