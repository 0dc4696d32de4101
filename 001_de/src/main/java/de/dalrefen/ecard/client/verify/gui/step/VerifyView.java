/*
 * Working step view for verification that places the step content panel in the center and, below
 * it, a row showing which certificate validation server is used. The server text comes from the
 * process's VerifyConfig: it shows the URL when one is set, and an offline message when it is null
 * or empty. It is refreshed on each config change and each setActive call. A locale change clears
 * and rebuilds the layout.
 */
package de.dalrefen.ecard.client.verify.gui.step;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.control.step.working.WorkingStep;
import de.dalrefen.ecard.client.gui.SignerTheme;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.step.WorkingStepView;
import de.dalrefen.ecard.client.gui.view.component.CurvedBorder;
import de.dalrefen.ecard.client.verify.control.process.impl.VerifyConfig;
import de.drariren.csl.server.CertificateValidationServer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VerifyView extends WorkingStepView {
	
	private static final Logger LOG = LogManager.getLogger(VerifyView.class);

	private static final long serialVersionUID = 1L;

	/**
	 * Static, so a single panel instance is handed to the superclass constructor by every
	 * VerifyView.
	 */
	private static final JPanel centerPanel = new JPanel();

	private JLabel verifyServerText;
	
	/**
	 * Creates the view for the given working step.
	 * @param workingstep
	 */
	public VerifyView(WorkingStep workingstep) {
		super(workingstep, centerPanel);
	}
	
	/**
	 * Adds the content panel and, below it, the verification server in use.
	 */
	@Override
	protected void initGUI(final JPanel contentPanel) {
		// After the superclass setup, the layout is replaced with BorderLayout so the content
		// panel can take the center and the server row the south edge.
		super.initGUI(contentPanel);
		setLayout(new BorderLayout());
		add(contentPanel, BorderLayout.CENTER);
		
		Font labelFont = UIManager.getFont("Label.font").deriveFont(Font.BOLD);
		Color labelColor = SignerTheme.GRAY_5;
		JPanel verifyServerPanel = new JPanel(new GridBagLayout());
		verifyServerPanel.setBorder(CurvedBorder.EMPTY_BORDER);
		
		JLabel verifyServerLabel = new JLabel(Messages.getString("verification.server.label"));
		verifyServerLabel.setFont(labelFont);
		verifyServerLabel.setForeground(labelColor);
		
		// Created before setVerifyServerLabelText runs, because that method writes into it. It is
		// made focusable so keyboard users can reach the URL, with a focus listener from
		// ComponentUtils registered for the panel.
		verifyServerText = new JLabel();
		setVerifyServerLabelText();
		verifyServerText.setFocusable(true);
		verifyServerText.addFocusListener(ComponentUtils.createFocusListenerFor(verifyServerPanel));
		verifyServerLabel.setLabelFor(verifyServerText);
		
		Insets insets = new Insets(10, 3, 10, 3);
		// The caption sits in column 0 and does not stretch; the text takes column 1 across two
		// rows and, with weightx 1, fills the spare width.
		verifyServerPanel.add(verifyServerLabel, new GridBagConstraints(0, 0, 1, 1, 0, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, insets, 0, 0));
		verifyServerPanel.add(verifyServerText, new GridBagConstraints(1, 0, 1, 2, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, insets, 0, 0));
		
		add(verifyServerPanel, BorderLayout.SOUTH);
	}

	private void setVerifyServerLabelText() {
		// Requires the parent process config to be a VerifyConfig. The tooltip is set only in the
		// URL branch.
		CertificateValidationServer cvs = (  (VerifyConfig) lastStep.getParent().getConfig()).getCertificateValidationServer();
		if (cvs.getUrl() != null && cvs.getUrl().length() > 0) {
			verifyServerText.setText(cvs.getUrl());
			verifyServerText.setToolTipText(cvs.getUrl());
		}
		else {
			verifyServerText.setText(Messages.getString("verification.server.offline"));
		}
	}

	public void configChanged() {
		// The superclass handles the change first, then the server text is read again from the
		// updated config.
		super.configChanged();
		setVerifyServerLabelText();
	}

	@Override
	public void setActive(boolean active) {
		// The server text is refreshed on both activation and deactivation, not only when active
		// is true.
		super.setActive(active);
		if (active) {
			LOG.debug("set active verify last step: {}",
				lastStep.getStepName()
			);
		}
		setVerifyServerLabelText();
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Both this view and the step content panel are emptied before initGUI adds their
		// components back, so nothing is added twice.
		removeAll();
		stepContentPanel.removeAll();
		initGUI(stepContentPanel);
		revalidate();
	}
}
