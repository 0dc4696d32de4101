/*
 * Supplies the configuration page for the verify process's certificate validation server,
 * combining a protocol-type panel and a server panel in one view. Construction creates the content
 * panel first and then the grid that fills it. Both subpanel fields are created while that grid is
 * built, so every getter and setter here delegates to them and relies on construction having
 * finished. load copies the CertificateValidationServer held by the process's VerifyConfig into
 * the subpanels, and save builds a fresh one from them and hands it back to that config.
 */
package de.dalrefen.ecard.client.verify.gui.dialog.config.components;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.control.process.ProcessI;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.dialog.config.ProcessConfigComponent;
import de.dalrefen.ecard.client.gui.view.component.JComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.LocaleChanger;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;
import de.dalrefen.ecard.client.verify.control.process.impl.VerifyConfig;
import de.drariren.csl.VerifyProtocolType;
import de.drariren.csl.server.CertificateValidationServer;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;

import javax.swing.Icon;
import javax.swing.JPanel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertificateValidationServerConfig extends ProcessConfigComponent {

    private static final Logger log = LoggerFactory.getLogger(CertificateValidationServerConfig.class);
    private JPanel content;
    /**
     * Source of the VerifyConfig that load reads and save writes; getConfig is cast to
     * VerifyConfig, so any other config type raises a ClassCastException.
     */
    private final ProcessI process;
    /**
     * Licence reported through getLicenceTyp; unlike the two below, it is not applied to any
     * component here.
     */
    private LicenceTyp licenceTyp = null;
    private LicenceTyp serverLicenceTyp = null;
    private LicenceTyp protocolTypeLicenceTyp = null;
    /**
     * Reassigned each time initGUI runs, so the accessors always reach the instance currently on
     * screen.
     */
    private VerifyServerPanel verifyServerPanel;
    private VerifyProtocolPanel verifyProtocolPanel;

    public CertificateValidationServerConfig(final ProcessI process,
	    LicenceTyp licenceTyp,
	    LicenceTyp serverLicenceTyp,
	    LicenceTyp protocolTypeLicenceTyp) {
	super();

	log.trace("");
	this.process = process;
	this.licenceTyp = licenceTyp;
	this.serverLicenceTyp = serverLicenceTyp;
	this.protocolTypeLicenceTyp = protocolTypeLicenceTyp;

	// initContent must run first, because initGUI adds its grid to content and would hit a null
	// field otherwise.
	initContent();
	initGUI();
	LocaleChanger.getInstance().addObserver(this);
    }

    protected void initContent() {

	content = new JPanel();
	content.setLayout(new BorderLayout());
    }

    private void initGUI() {

	log.trace("init {} ...", getTitle());

	JPanel p = new JPanel();
	p.setLayout(new GridBagLayout());

	// Shared by both rows: 5px at the top, left and right, and 10px at the bottom.
	Insets insets = new Insets(5, 5, 10, 5);

	// Row 0 holds the protocol-type panel and row 1 the server panel; both stretch horizontally
	// (weightx 1.0), take no extra height (weighty 0.0) and are anchored to the top.
	JComponentUtils.setLookByLicence(createProtocolTypePanel(), 
		protocolTypeLicenceTyp, 
		p, 
		new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0,
		GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
		insets, 0, 0));

	JComponentUtils.setLookByLicence(createVerifyServerPanel(), 
		serverLicenceTyp, 
		p, 
		new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0,
		GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
		insets, 0, 0));

	// Placing the grid at NORTH keeps it at its preferred height when the dialog is taller.
	content.add(p, BorderLayout.NORTH);

    }

    private JPanel createVerifyServerPanel() {

	JPanel panel = new JPanel(new BorderLayout());
	// The server view is wrapped in a BorderLayout panel, and it is this wrapper that receives the
	// licence look in initGUI.
	verifyServerPanel = new VerifyServerPanel(serverLicenceTyp);
	panel.add(verifyServerPanel.getView());

	return panel;
    }

    private JPanel createProtocolTypePanel() {
	JPanel panel = new JPanel(new BorderLayout());
	verifyProtocolPanel = new VerifyProtocolPanel();
	panel.add(verifyProtocolPanel);
	return panel;
    }

    @Override
    public JPanel getView() {
	return content;
    }

    public VerifyProtocolType getVerifyProtocolType() {
	return verifyProtocolPanel.getVerifyProtocolType();
    }

    public void setVerifyProtocolType(VerifyProtocolType verifyProtocolType) {
	verifyProtocolPanel.setVerifyProtocolType(verifyProtocolType);
    }

    public String getVerifyServerHost() {
	return verifyServerPanel.getServerHost();
    }

    public void setVerifyServerHost(String host) {
	verifyServerPanel.setServerHost(host);
    }

    public String getVerifyServerDefaultCertificate() {
	return verifyServerPanel.getDefaultCertificate();
    }
    
    public String getVerifyServerAlternativeCertificate() {
	return verifyServerPanel.getAlternativeCertificate();
    }

    public void setVerifyServerDefaultCertificate(String certBase64) {
	verifyServerPanel.setDefaultCertificate(certBase64);
    }

    /**
     * Sets the alternative certificate, the counterpart of getVerifyServerAlternativeCertificate.
     */
    public void setVerifyServerCertificate(String certBase64) {
	verifyServerPanel.setAlternativeCertificate(certBase64);
    }

    @Override
    public String getHelpContext() {
	return Messages.getResource("config.dialog.verificationserver.helpcontext");
    }

    @Override
    public Icon getIcon() {
	return ComponentUtils.getIcon("config.dialog.server");
    }

    @Override
    public String getTitle() {
	return Messages.getString("config.dialog.verificationserver");
    }

    @Override
    public void load() {
	log.trace("load VerifyConfig -> CVS-View {} ...", getTitle());
	VerifyConfig verifyConfig = (VerifyConfig) process.getConfig();
	setValidationServiceInView(verifyConfig.getCertificateValidationServer());
    }

    @Override
    public void save() {
	log.trace("save CVS-View {} -> VerifyConfig ...", getTitle());
	VerifyConfig verifyConfig = (VerifyConfig) process.getConfig();
	// A new object is built on every save, so later edits in the view do not reach the config
	// until save runs again.
	verifyConfig.setValidationService(getValidationServiceFromView());
    }

    @Override
    public LicenceTyp getLicenceTyp() {
	return licenceTyp;
    }

    @Override
    public void setLicenceTyp(LicenceTyp licenceTyp) {
	this.licenceTyp = licenceTyp;
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
	log.trace("event source : {}", evt.getSource());
	// The values must be read before removeAll, because initGUI replaces both subpanels with fresh
	// instances; restoring them afterwards keeps the user's unsaved input across the rebuild.
	CertificateValidationServer cvs = getValidationServiceFromView();
	content.removeAll();
	initGUI();
	setValidationServiceInView(cvs);
	// revalidate makes the layout manager lay out the replaced children.
	content.revalidate();
    }

    /**
     * Copies the URL, both Base64 certificates and the protocol type into the subpanels; a blank
     * certificate string clears that slot.
     */
    private void setValidationServiceInView(CertificateValidationServer cvs) {

	log.trace("CVS-View {} <- CVS-Model", getTitle());
	verifyServerPanel.setServerHost(cvs.getUrl());
	verifyServerPanel.setDefaultCertificate(cvs.getDefaultCertificateBase64());
	verifyServerPanel.setAlternativeCertificate(cvs.getCertificateBase64());
	verifyProtocolPanel.setVerifyProtocolType(cvs.getVerifyProtocolType());

    }

    /**
     * Certificates come back as Base64 text or null when none is loaded, and the protocol type
     * falls back to HTML when nothing else is selected.
     */
    private CertificateValidationServer getValidationServiceFromView() {

	log.trace("CVS-View {} -> CVS-Model", getTitle());
	CertificateValidationServer service = new CertificateValidationServer();
	service.setUrl(verifyServerPanel.getServerHost());
	service.setDefaultCertificateBase64(verifyServerPanel.getDefaultCertificate());
	service.setCertificateBase64(verifyServerPanel.getAlternativeCertificate());
	service.setVerifyProtocolType(verifyProtocolPanel.getVerifyProtocolType());

	return service;

    }

}
