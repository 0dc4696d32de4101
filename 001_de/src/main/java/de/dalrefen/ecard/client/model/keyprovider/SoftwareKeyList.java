/*
 * Acts as a software key provider that holds no key itself: choosing a file creates a new
 * SoftwareKey for it and adds that key to the step once it loads. Its name, display name and key
 * resource are all null, so only its button and file handling do work.
 */
package de.dalrefen.ecard.client.model.keyprovider;

import de.dalrefen.ecard.client.control.step.KeyProviderStep;
import de.dalrefen.ecard.client.gui.view.component.buttons.IFDCurvedToggleIconButton;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.KeyUsage;
import de.drariren.csl.uom.res.impl.PrivateKeyResourceImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SoftwareKeyList extends AbstractKeyProvider {

    public SoftwareKeyList(KeyProviderStep step, KeyUsage keyUsage) {
        super(null, step, KeyProviderSource.SOFTWARE, keyUsage);
    }

    @Override
    public String getIFDName() {
        return null;
    }

    @Override
    public String getDisplayName(String alias) {
        return null;
    }

    @Override
    public PrivateKeyResourceImpl getPrivateKeyResourceImpl() {
        return null;
    }

    @Override
    public void setFileToLoad(File file) {
        if (file == null) {
            LOG.debug("No file chosen in the FileChooser.");
            return;
        }

        step.setApplicationProperty("last_folder", file.getParent());
        LOG.debug("Selected Keystore File: {}", file.getAbsolutePath());

        setKeyPath(file);
    }

    @Override
    public List<IFDCurvedToggleIconButton> getIFDCurvedToggleIconButton() {
        LOG.trace("");
        List<IFDCurvedToggleIconButton> result = new ArrayList<>();
        String buttonKey = AbstractKeyProvider.getButtonKeyForKeyProviders(this.keyProviderType);
        // getIFDName returns null here, so the button text and the button's name are built from a
        // null name.
        String buttonText = AbstractKeyProvider.getButtonText(buttonKey,getIFDName());
        LOG.trace("{} : {}",buttonKey,buttonText);
        LOG.trace("{} : {}", keyProviderType, keyUsage);

        KeyProviderEntry keyProviderEntry = new KeyProviderEntry(keyProviderType, keyUsage);

        IFDCurvedToggleIconButton button = new IFDCurvedToggleIconButton(buttonKey, buttonText, keyProviderEntry, getIFDName());
        button.setFocusable(true);
        button.setFocusPainted(true);
        // Uses the same load action as SoftwareKey, but bound to this list provider, so the chosen
        // file arrives at setFileToLoad below.
        button.addActionListener(Document.getInstance().getActionFactory().createLoadSoftwareKeyStore(this, true, keyUsage == KeyUsage.ENCRYPT));
        LOG.trace("SW Key List : add Button : {}",button.getText());
        result.add(button);
        return result;
    }

    private void setKeyPath(File keyPath) {
        if (keyPath == null) {
            return;
        }

        // Each loaded file gets its own SoftwareKey, created without an alias listener and without
        // validity checking. A failed or cancelled load adds nothing, and setKeyPath has already
        // reported any error.
        SoftwareKey softwareKey = new SoftwareKey(null, step, keyUsage, false);
        boolean result = softwareKey.setKeyPath(keyPath, false);
        if (!result) {
            return;
        }

        LOG.info("add softwareKey");
        addKeyProviderToStep(softwareKey);
    }
}
