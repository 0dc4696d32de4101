/*
 * Base class for server configuration panels. It lays out a titled grid with a host field in row 0
 * and lets subclasses add more rows through addAdditionalContent. The constructor creates the
 * panel, then builds it. The hook runs inside that build, before the licence look is applied to
 * the whole panel. getServerHost and setServerHost read and write the host field directly and log
 * the value at trace level.
 */
package de.dalrefen.ecard.client.gui.dialog.config.components;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.JComponentUtils;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class ServerPanel {

    protected static final Logger LOG = LogManager.getLogger(ServerPanel.class);
    protected JPanel content;

    private JTextField serverHost;

    private final LicenceTyp licenceTyp;

    /**
     * initGUI, and with it addAdditionalContent, runs from this constructor. A subclass hook
     * therefore executes before the subclass's own field initializers and constructor body have
     * run.
     */
    protected ServerPanel(LicenceTyp licencetyp) {
        LOG.trace("");
        this.licenceTyp = licencetyp;
        initContent();
        initGUI();
    }

    private void initContent() {
        content = new JPanel();
        content.setLayout(new GridBagLayout());
    }

    protected void initGUI() {
        LOG.trace("");
        // content is replaced by the bordered panel the helper returns. getView returns that
        // replacement.
        content = ComponentUtils.setTitledFocusableBorder(content, Messages.getString("config.dialog.verificationserver.title"));
        Insets insetsLeft = new Insets(10, 20, 10, 5);
        Insets insetsRight = new Insets(10, 5, 10, 20);

        int row = 0;
        JLabel servername = new JLabel(Messages.getString("config.dialog.verificationserver.host"));
        content.add(servername, new GridBagConstraints(0, row, 1, 1, 0, 0,
                GridBagConstraints.EAST, GridBagConstraints.NONE, insetsLeft, 0, 0));
        serverHost = new JTextField();
        serverHost.addFocusListener(ComponentUtils.createFocusListenerFor(serverHost));
        servername.setLabelFor(serverHost);
        content.add(serverHost, new GridBagConstraints(1, row, 1, 1, 1, 0,
                GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insetsRight, 0, 0));
        // Subclass rows are added after the host row, so they should use grid rows from 1 upward
        // to avoid overlapping it.
        addAdditionalContent();
        // Applied after the hook, so components added by the subclass are already inside content.
        JComponentUtils.setLookByLicence(content, licenceTyp);
    }

    /**
     * Called once, from initGUI during construction, to add subclass-specific components to
     * content.
     */
    protected abstract void addAdditionalContent();

    public JPanel getView() {
        return content;
    }

    public String getServerHost() {
        LOG.trace("CVS-View Servername -> {}", serverHost.getText());
        return serverHost.getText();
    }

    public void setServerHost(String host) {
        LOG.trace("CVS-View Servername <- {}", host);
        serverHost.setText(host);
    }

}
