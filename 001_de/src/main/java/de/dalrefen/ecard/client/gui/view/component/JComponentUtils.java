/*
 * Static Swing helpers for building and controlling views. Label and button factories take text,
 * icon and text position from one resource key. Recursive walkers enable, disable or attach key
 * listeners across a panel tree, and licence types decide whether a panel is shown or editable.
 * The rest shortens strings for display, estimates how many characters fit a component's width,
 * and triggers an action when a key event matches its configured keystroke. The walkers descend
 * only into JPanel children, and enabling and disabling also into a scroll pane's view.
 */
package de.dalrefen.ecard.client.gui.view.component;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.action.AbstractSignerAction;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.buttons.TitledCurvedBorder;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;

import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class JComponentUtils
{

    /* Specifies how a string should be cut, if it exceeds a given length */
    public static enum CutMode {MODE_START, MODE_END, MODE_MIDDLE};
    /* private logger */
    private static final Logger LOG = LogManager.getLogger(JComponentUtils.class);

    /**
     * Factory method for a JLabel component
     */
    public static JLabel createLabel(String componentKey, boolean isOpaque)
    {
        // The text position is read from the key with "text.position" appended directly, with no
        // separator, and defaults to Bottom. A value matching none of the four branches leaves
        // Swing's own text positions in place.
        JLabel label = new JLabel();
        label.setText(Messages.getString(componentKey));
        label.setIcon(ComponentUtils.getIcon(componentKey));
        String textPosition = Messages.getResource(componentKey + "text.position", "Bottom"); //$NON-NLS-1$
        if (textPosition.equalsIgnoreCase("Top"))
        {
            label.setVerticalTextPosition(SwingConstants.TOP);
            label.setHorizontalTextPosition(SwingConstants.CENTER);
        }
        if (textPosition.equalsIgnoreCase("Bottom"))
        {
            label.setVerticalTextPosition(SwingConstants.BOTTOM);
            label.setHorizontalTextPosition(SwingConstants.CENTER);
        }
        if (textPosition.equalsIgnoreCase("Right"))
        {
            label.setVerticalTextPosition(SwingConstants.CENTER);
            label.setHorizontalTextPosition(SwingConstants.RIGHT);
        }
        if (textPosition.equalsIgnoreCase("Left"))
        {
            label.setVerticalTextPosition(SwingConstants.CENTER);
            label.setHorizontalTextPosition(SwingConstants.LEFT);
        }
        // The caller chooses opacity; the one-argument overload passes false, so the label does
        // not paint its background.
        label.setOpaque(isOpaque);
        return label;
    }

    public static JLabel createLabel(String componentKey)
    {
        return createLabel(componentKey, false);
    }

    /**
     * Factory method for a JButton component
     */
    public static JButton createButton(String componentKey, boolean isOpaque)
    {
        // Uses the same key lookups and position rules as createLabel.
        JButton button = new JButton();
        button.setText(Messages.getString(componentKey));
        button.setIcon(ComponentUtils.getIcon(componentKey));
        String textPosition = Messages.getResource(componentKey + "text.position", "Bottom"); //$NON-NLS-1$
        if (textPosition.equalsIgnoreCase("Top"))
        {
            button.setVerticalTextPosition(SwingConstants.TOP);
            button.setHorizontalTextPosition(SwingConstants.CENTER);
        }
        if (textPosition.equalsIgnoreCase("Bottom"))
        {
            button.setVerticalTextPosition(SwingConstants.BOTTOM);
            button.setHorizontalTextPosition(SwingConstants.CENTER);
        }
        if (textPosition.equalsIgnoreCase("Right"))
        {
            button.setVerticalTextPosition(SwingConstants.CENTER);
            button.setHorizontalTextPosition(SwingConstants.RIGHT);
        }
        if (textPosition.equalsIgnoreCase("Left"))
        {
            button.setVerticalTextPosition(SwingConstants.CENTER);
            button.setHorizontalTextPosition(SwingConstants.LEFT);
        }
        button.setOpaque(isOpaque);
        return button;
    }

    public static JButton createButton(String componentKey)
    {
        return createButton(componentKey, false);
    }

    /**
     * For a given swing component all children components will be recursively disabled
     *
     * @param component
     */
    public static void disableAllComponents(JComponent component)
    {
        // A panel is descended into but is not itself disabled; only its non-panel descendants
        // are. Each child is cast to JComponent, so a plain AWT child throws ClassCastException.
        if (component instanceof JPanel)
        {
            Component[] comps = component.getComponents();
            for (Component comp : comps)
            {
                disableAllComponents((JComponent) comp);
            }

        }
        else
        {
            // The component is disabled before any type-specific step, so even unlisted types end
            // up disabled.
            component.setEnabled(false);
            if (component instanceof JTextField)
            {
                ((JTextField) component).setEditable(false);
            }
            else if (component instanceof JButton)
            {
                // Disabling the bound Action also greys out every other control that shares that
                // Action.
                if (((JButton) component).getAction() != null)
                {
                    ((JButton) component).getAction().setEnabled(false);
                }
            }
            else if (component instanceof JToggleButton)
            {
                if (((JToggleButton) component).getAction() != null)
                {
                    ((JToggleButton) component).getAction().setEnabled(false);
                }
                else
                {
                    ((JToggleButton) component).setEnabled(false);
                }
            }
            else if (component instanceof JLabel)
            {
                ((JLabel) component).setEnabled(false);
            }
            else if (component instanceof JRadioButton)
            {
                if (((JRadioButton) component).getAction() != null)
                {
                    ((JRadioButton) component).getAction().setEnabled(false);
                }
                else
                {
                    ((JRadioButton) component).setEnabled(false);
                }
            }
            else if (component instanceof JScrollPane)
            {

                // Scroll panes are not panels, so their content is reached through the viewport's
                // view.
                disableAllComponents((JComponent) ((JScrollPane) component).getViewport().getView());
            }
        }
    }

    /**
     * For a given swing component all children components will be recursively enabled
     *
     * @param component
     */
    public static void enableAllComponents(JComponent component)
    {
        // Null is ignored here, so an empty scroll pane, whose view is null, ends the recursion
        // without error.
        if (component != null)
        {
            if (component instanceof JPanel)
            {
                Component[] comps = component.getComponents();
                for (Component comp : comps)
                {
                    enableAllComponents((JComponent) comp);
                }
            }
            else
            {
                // Mirrors disableAllComponents: the component is enabled first, then editability
                // or the bound Action is restored.
                component.setEnabled(true);
                if (component instanceof JTextField)
                {
                    ((JTextField) component).setEditable(true);
                }
                else if (component instanceof JButton)
                {
                    if (((JButton) component).getAction() != null)
                    {
                        ((JButton) component).getAction().setEnabled(true);
                    }
                }
                else if (component instanceof JToggleButton)
                {
                    if (((JToggleButton) component).getAction() != null)
                    {
                        ((JToggleButton) component).getAction().setEnabled(true);
                    }
                    else
                    {
                        ((JToggleButton) component).setEnabled(true);
                    }
                }
                else if (component instanceof JLabel)
                {
                    ((JLabel) component).setEnabled(true);
                }
                else if (component instanceof JScrollPane)
                {
                    // Enables whatever the scroll pane displays, following the same panel
                    // recursion.
                    enableAllComponents((JComponent) ((JScrollPane) component).getViewport().getView());
                }
            }
        }
    }

    /**
     * Registers the key listener at the component; if it is a JPanel, also recursively at every child component
     *
     * @param component
     */
    public static void setKeyListenerToAllComponents(JComponent component, KeyListener keyListener)
    {
        // The listener goes on the panel itself and on every descendant reached through nested
        // JPanels, so key events are seen whichever child has focus.
        component.addKeyListener(keyListener);
        if (component instanceof JPanel)
        {
            Component[] comps = component.getComponents();
            for (Component comp : comps)
            {
                setKeyListenerToAllComponents((JComponent) comp, keyListener);
            }
        }
    }


    /**
     * Hides only the direct children; the panel itself stays visible. A TitledCurvedBorder is
     * hidden as well, so its title disappears too.
     */
    public static void hideAllComponents(JPanel container)
    {
        Component[] comps = container.getComponents();
        for (Component comp : comps)
        {
            comp.setVisible(false);
        }
        if (container.getBorder() instanceof TitledCurvedBorder)
        {
            TitledCurvedBorder tcb = (TitledCurvedBorder) container.getBorder();
            tcb.hide();
        }
    }
    /**
     * Hidden licence types add nothing to rootPanel; otherwise the panel is added with gc, after
     * being disabled if the licence is read-only.
     */
    public static void setLookByLicence(JComponent panelToAdd, LicenceTyp lt, JPanel rootPanel, GridBagConstraints gc)
    {
        if (lt.isVisible())
        {
            rootPanel.add(setLookByLicence(panelToAdd, lt), gc);
        }
    }

    /**
     * Never returns null: an invisible licence gets a fresh empty JPanel instead of the given one.
     * A read-only licence disables the given panel in place.
     */
    public static JComponent setLookByLicence(JComponent panel, LicenceTyp lt)
    {
        if (!lt.isVisible())
        {
            return new JPanel();
        }
        if (!lt.isEditable())
        {
            JComponentUtils.disableAllComponents(panel);
        }
        return panel;
    }

    /**
     * Returns "" when len is 0 or text is null.
     */
    public static String cutString(String text, int len, CutMode mode)
    {
        String temp = ""; //$NON-NLS-1$
        if (len == 0)
        {
            return temp;
        }
        else if (text != null)
        {
            // Only strictly shorter text is returned unchanged; text exactly len long is still
            // cut.
            if (text.length() < len)
            {
                return text;
            }
            else if (mode.equals(CutMode.MODE_START))
            {
                // Keeps the last len-2 characters. For example, "abcdefghij" with len 6 gives ".."
                // + substring(6), which is "..ghij", exactly 6 characters.
                temp = ".." + text.substring(text.length() - len + 2); //$NON-NLS-1$
            }
            else if (mode.equals(CutMode.MODE_END))
            {
                // Keeps len-3 leading characters, so "abcdefghij" with len 6 becomes "abc..", one
                // character shorter than len.
                temp = text.substring(0, len - 3) + ".."; //$NON-NLS-1$
            }
            else if (mode.equals(CutMode.MODE_MIDDLE))
            {
                try
                {
                    // Keeps len/2-3 characters at each end. For example, a 16-character
                    // "abcdefghijklmnop" with len 10 gives "ab" + " .. " + "op" = "ab .. op".
                    temp = text.substring(0, (len / 2) - 3) + " .. " + text.substring(text.length() - (len / 2) + 3); //$NON-NLS-1$
                }
                catch (StringIndexOutOfBoundsException sioobe)
                {
                    // When len/2 is below 3 the start index goes negative (len 4 gives -1), and
                    // the result is a single dot.
                    temp = ".";
                    return temp;
                }
            }
        }
        return temp;
    }

    /**
     * Diese Methode berechnet die durchschnittliche Zeichenbreite der
     * Schriftart der Komponente.
     *
     * @return int
     */
    static public int getFontWidth(Component component)
    {
        // The sample string has 63 characters and covers digits and both letter cases.
        final String testString = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHHIJKLMNOPQRSTUVWXYZ"; //$NON-NLS-1$
        try
        {
            FontMetrics fm = component.getFontMetrics(component.getFont());
            final int width = fm.stringWidth(testString);
            // Integer division truncates. For example, a total width of 630 pixels gives 10 pixels
            // per character.
            return width / testString.length();
        }
        catch (Exception e)
        {
            LOG.debug(e.getMessage());
            // Any exception while measuring is logged at debug level and replaced by a fallback of
            // 6 pixels.
            return 6;
        }
    }


    /**
     * For example, a 300-pixel-wide component with a 10-pixel average fits 30 characters. A
     * component not yet laid out has width 0 and yields 0, for which cutString returns "".
     */
    static public int calculateMaxChars(Component component)
    {
        int durchschnittsWidth = getFontWidth(component);
        final int componentWidth = component.getWidth();
        return componentWidth / durchschnittsWidth;
    }



    /**
     * The keystroke text comes from "<actionKeyName>.key". KeyStroke.getKeyStrokeForEvent
     * separates pressed, released and typed events, so the configured text must describe the same
     * kind of event that the listener receives.
     */
    public static void callAction(KeyEvent evt, AbstractSignerAction action)
    {
        String actionName = action.getActionKeyName();
        KeyStroke definedKey = KeyStroke.getKeyStroke(Messages.getResource(actionName + ".key")); //$NON-NLS-1$
        KeyStroke receivedKey = KeyStroke.getKeyStrokeForEvent(evt);
        if (definedKey.equals(receivedKey))
        {
            // The action is invoked with a null ActionEvent, so it must not depend on the event.
            action.actionPerformed(null);
        }
    }
}
