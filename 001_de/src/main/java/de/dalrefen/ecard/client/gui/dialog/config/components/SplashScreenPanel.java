/*
 * Offers one checkbox that decides whether the splash screen is shown. The panel uses a curved
 * titled border keyed by COMPONENT_KEY, with the checkbox wrapped by ComponentUtils in the
 * top-left cell. The two useSplashScreen methods read and set the checkbox. storeValues copies its
 * state into tmpUseSplashScreen, and restoreValues puts that copy back.
 */
package de.dalrefen.ecard.client.gui.dialog.config.components;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.dialog.config.ConfigComponent;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class SplashScreenPanel extends ConfigComponent {

    protected static final String COMPONENT_KEY = "showSplashScreen";
    private JPanel content;
    private JCheckBox showSplashScreen;
    /**
     * Snapshot of the checkbox state. It is false until storeValues has run, so restoreValues
     * before any store unchecks the box.
     */
    private boolean tmpUseSplashScreen;

    public SplashScreenPanel() {
        initContent();
        initGUI();
    }

    private void initContent() {
        content = new JPanel();
    }

    @Override
    protected void initGUI() {
        content.setLayout(new GridBagLayout());
        Border generalBorder = ComponentUtils.createTitledCurvedBorder(COMPONENT_KEY);
        content.setBorder(generalBorder);

        showSplashScreen = new JCheckBox();
        showSplashScreen.setIconTextGap(10);
        // The leading space adds to the icon-text gap set above.
        showSplashScreen.setText(" " + Messages.getString("config.dialog.showSplashScreen.useProxy"));

        // The checkbox is added through the wrapper panel that layoutCheckbox returns, not
        // directly.
        JPanel showSplashScreenPanel = ComponentUtils.layoutCheckbox(showSplashScreen);
        int column = 0;
        int row = 0;
        content.add(showSplashScreenPanel, new GridBagConstraints(column++, row++, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    }

    @Override
    public JComponent getView() {
        return content;
    }

    public boolean useSplashScreen() {
        return showSplashScreen.isSelected();
    }

    public void useSplashScreen(boolean useSplashScreen) {
        showSplashScreen.setSelected(useSplashScreen);
    }

    @Override
    protected JComponent getContentPane() {
        return content;
    }

    @Override
    protected void restoreValues() {
        showSplashScreen.setSelected(tmpUseSplashScreen);
    }

    @Override
    protected void storeValues() {
        tmpUseSplashScreen = showSplashScreen.isSelected();
    }

}
