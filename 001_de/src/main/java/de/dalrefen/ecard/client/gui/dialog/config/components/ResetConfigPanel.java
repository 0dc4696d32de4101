/*
 * Builds a configuration row whose only control is a button that runs a caller-supplied Action.
 * The key passed in selects the message texts, and the withBorder flag chooses between two
 * layouts. With a border, the panel gets a curved titled border, a label and the button placed by
 * ComponentUtils. Without one, a title label and the button sit side by side with fixed insets. No
 * editable value is held, so storing and restoring do nothing.
 */
package de.dalrefen.ecard.client.gui.dialog.config.components;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.dialog.config.ConfigComponent;
import de.dalrefen.ecard.client.gui.view.component.buttons.IconButton;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class ResetConfigPanel extends ConfigComponent {

    /**
     * With a border, this key is used as the border title key and as the prefix of the
     * "<key>.label" message. Without a border, it fills "config.dialog.<key>.title".
     */
    protected final String componentKey;
    protected JPanel content;
    private Action action;
    private boolean border;

    public ResetConfigPanel(String key, Action resetAction, boolean withBorder) {
        componentKey = key;
        action = resetAction;
        border = withBorder;
        initContent();
        initGUI();
    }

    private void initContent() {
        content = new JPanel();
        content.setLayout(new GridBagLayout());
    }

    @Override
    protected void initGUI() {
        if (border) {
            Border generalBorder = ComponentUtils.createTitledCurvedBorder(componentKey);
            content.setBorder(generalBorder);
        }
        // The button gets its text, icon and handler from the Action set below, not from its own
        // constructor.
        JButton resetButton = new IconButton();
        if (border) {
            ComponentUtils.createComponent(content, new JLabel(Messages.getString(componentKey + ".label")), null);
        }
        resetButton.setAction(action);
        resetButton.setFocusable(true);
        resetButton.setFocusPainted(true);
        if (!border) {
            JLabel functionLabel = new JLabel(Messages.getString("config.dialog." + componentKey + ".title"));
            functionLabel.setHorizontalAlignment(JLabel.LEFT);
            // Fixed insets push the label 133 pixels from the left and the button 222 pixels from
            // the right. Changing them moves the row out of line with whatever the dialog aligns
            // it to.
            content.add(functionLabel, new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(3, 7 * 19, 3, 3), 0, 0));
            content.add(resetButton, new GridBagConstraints(1, GridBagConstraints.RELATIVE, 1, 1, 1, 1, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(3, 3, 3, 2 * 111), 0, 0));
        } else {
            // In the bordered layout the button goes through the ComponentUtils helper instead of
            // explicit GridBagConstraints.
            ComponentUtils.createComponent(content, resetButton, null, 0, 10, 10, 0);
        }
    }

    @Override
    public JComponent getView() {
        return content;
    }

    @Override
    protected JComponent getContentPane() {
        return content;
    }

    @Override
    protected void restoreValues() {
    }

    @Override
    protected void storeValues() {
    }
}
