/*
 * Builds and decorates the Swing pieces of the configuration dialog. It adds localized label and
 * component pairs to GridBagLayout panels, loads icons named in the message resources, and creates
 * mouse, focus and key listeners that swap borders, colors or icons. Labels, tooltips and titles
 * are looked up as "config.dialog." plus a key, while icon and mnemonic lookups use the key as
 * given. Most listener factories capture the component's current border or icon when called and
 * restore it later, so call them once the resting appearance is set. Methods named
 * create...Listener or create...Adapter only return the listener, while layoutCheckbox,
 * makeFocusable, addFocusListenerFor and setTitledFocusableBorder attach it themselves.
 */
package de.dalrefen.ecard.client.gui.dialog.config;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.action.AbstractSignerAction;
import de.dalrefen.ecard.client.gui.GUIUtils;
import de.dalrefen.ecard.client.gui.IconScalingUtils;
import de.dalrefen.ecard.client.gui.SignerTheme;
import de.dalrefen.ecard.client.gui.view.component.CurvedBorder;
import de.dalrefen.ecard.client.gui.view.component.LeftSideBorder;
import de.dalrefen.ecard.client.gui.view.component.buttons.CurvedToggleIconButton;
import de.dalrefen.ecard.client.gui.view.component.buttons.IconButton;
import de.dalrefen.ecard.client.gui.view.component.buttons.LinkButton;
import de.dalrefen.ecard.client.gui.view.component.buttons.TitledCurvedBorder;

import java.awt.AWTKeyStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.Image;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Util-Klasse für Erzeugung von Komponenten und Einstellung von Schlüssen im ConfigDialog
 */
public class ComponentUtils {

    /**
     * Classpath root for image resources; getImage resolves icon file names against it, relative
     * to AbstractSignerAction.
     */
    private static final String RESOURCES = "/resources/";
    private static final Logger LOG = LogManager.getLogger(ComponentUtils.class);

    /**
     * Default row: the label is anchored top-left in column 0 and the component fills horizontally
     * across columns 1 and 2.
     */
    public static void createComponent(JPanel jpanel, JComponent component, String componentKey) {
        createComponent(jpanel, component, componentKey, 0, GridBagConstraints.NORTHWEST, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL);
    }

    /**
     * The label at column x is anchored top-right so it sits against its component, which fills
     * columns x+1 and x+2.
     */
    public static void createComponentRightLabel(JPanel jpanel, JComponent component, String componentKey, int x) {
        createComponent(jpanel, component, componentKey, x, GridBagConstraints.NORTHEAST, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL);
    }

    /**
     * Like the default row, but the label is anchored top-right and the component keeps its
     * preferred width instead of stretching.
     */
    public static void createComponentNofill(JPanel jpanel, JComponent component, String componentKey) {
        createComponent(jpanel, component, componentKey, 0, GridBagConstraints.NORTHEAST, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE);
    }

    /**
     * Uses a 3-pixel inset on every side.
     */
    public static void createComponent(JPanel jpanel, JComponent component, String componentKey, int x, int labelAnchor, int anchor, int fill) {
        createComponent(jpanel, component, componentKey, x, labelAnchor, anchor, fill, new Insets(3, 3, 3, 3));
    }

    /**
     * With a fixed gridx and a RELATIVE gridy, the label and the component each go to the next
     * free row of their own columns, so the pair lines up as one row when earlier rows filled all
     * columns. The component gets weightx 1.0 and so takes the spare width. A null key adds only
     * the component, with no label or tooltip; a null component adds only the label.
     */
    public static void createComponent(JPanel jpanel, JComponent component, String componentKey, int x, int labelAnchor, int anchor, int fill, Insets insets) {
        if (componentKey != null) {
            JLabel label = new JLabel(Messages.getString("config.dialog." + componentKey));
            jpanel.add(label, new GridBagConstraints(x, GridBagConstraints.RELATIVE, 1, 1, 0.0, 0.1, labelAnchor, GridBagConstraints.NONE, insets, 0, 0));
        }
        if (component != null) {
            if (componentKey != null) {
                // Tooltip text is read from the key plus ".tooltip", e.g. key "proxy" reads
                // "config.dialog.proxy.tooltip".
                component.setToolTipText(Messages.getResource("config.dialog." + componentKey + ".tooltip"));
            }
            jpanel.add(component, new GridBagConstraints(x + 1, GridBagConstraints.RELATIVE, 2, 1, 1.0, 0.0, anchor, fill, insets, 0, 0));
        }
    }

    /**
     * Adds a centered heading label. Gridwidth 0 equals GridBagConstraints.REMAINDER, so the label
     * spans the rest of its row. A null key adds nothing.
     */
    public static void createComponent(JPanel jpanel, String componentKey) {
        if (componentKey != null) {
            JLabel label = new JLabel(Messages.getString("config.dialog." + componentKey));
            jpanel.add(label, new GridBagConstraints(
                    0, GridBagConstraints.RELATIVE, 0, 1, 0.0, 0.0,
                    GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(3, 3, 3, 3),
                    0, 0));
        }
    }

    /**
     * Wraps getImage and returns null when no image was found.
     */
    public static Icon getIcon(String key) {
        Image image = getImage(key);
        if (image != null) {
            return new ImageIcon(image);
        }
        return null;
    }

    /**
     * Reads the icon file name from "<key>.icon" and whether to scale from "<key>.icon.scale",
     * which counts as false when unset. An image is produced only when the named file exists under
     * RESOURCES; otherwise null is returned, with an info log only if a name was configured.
     */
    public static Image getImage(String key) {
        String iconName = Messages.getResource(key + ".icon");
        boolean scaleIcon = Boolean.parseBoolean(Messages.getResource(key + ".icon.scale", Boolean.FALSE.toString()));
        Image image = null;
        if (iconName != null && AbstractSignerAction.class.getResource(RESOURCES + iconName) != null) {
            ImageIcon imageIcon = IconScalingUtils.createMultiResIcon(key + ".icon");
            image = imageIcon.getImage();
            // Names already ending in "_24.png" are used as loaded; other images are replaced only
            // when scaling is requested.
            if (!iconName.endsWith("_24.png")) {
                if (scaleIcon) {
                    InputStream is = null;
                    try {
                        // Drops the last four characters and appends "_24.png", e.g. "sign.png"
                        // becomes "/resources/sign_24.png". The stream only tests whether that
                        // file exists and is closed in the finally block.
                        String path = RESOURCES + iconName.substring(0, iconName.length() - 4) + "_24.png";
                        is = AbstractSignerAction.class.getResourceAsStream(path);
                        if (is != null) {
                            imageIcon = new ImageIcon(AbstractSignerAction.class.getResource(path));
                            image = imageIcon.getImage();
                        } else {
                            // Without a _24 variant, the loaded image is scaled smoothly to a
                            // square of 16 logical pixels converted by GUIUtils.toCurrentPx.
                            int imagePx = GUIUtils.toCurrentPx(16);
                            image = image.getScaledInstance(imagePx, imagePx, Image.SCALE_SMOOTH);
                        }
                    } catch (Exception t) {
                        // Any failure is logged at debug level, and the image loaded before this
                        // block is kept.
                        LOG.debug(t.getMessage());
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException ex) {
                                LOG.debug("");
                            }
                        }
                    }
                }
            }
        } else if (iconName != null) {
            LOG.info("Konnte kein Icon finden fuer Key: {}", key);
        }
        return image;
    }

    /**
     * A blank 16 by 16 icon that paints nothing, usable to reserve space where no icon is shown.
     * Its size is fixed and not converted by GUIUtils.toCurrentPx.
     */
    public static Icon getEmptyIcon() {
        return new Icon() {
            @Override
            public int getIconHeight() {
                return 16;
            }

            @Override
            public int getIconWidth() {
                return 16;
            }

            @Override
            public void paintIcon(Component c, Graphics g, int x, int y) {
            }
        };
    }

    /**
     * Title text comes from "config.dialog.<key>.title".
     */
    public static TitledBorder createTitledBorder(String componentKey) {
        return BorderFactory.createTitledBorder(Messages.getString("config.dialog." + componentKey + ".title"));
    }

    public static TitledCurvedBorder createTitledCurvedBorder(String componentKey) {
        return new TitledCurvedBorder(Messages.getString("config.dialog." + componentKey + ".title"));
    }

    public static TitledCurvedBorder createTitledCurvedBorderForTitle(String title) {
        return new TitledCurvedBorder(title);
    }

    /**
     * Uses two separate borders with the same title, the second given CurvedBorder.FOCUSED_BORDER
     * as its outline, and swaps them through a focus listener attached here. The panel is made
     * focusable so it can receive those events.
     */
    public static JPanel setTitledFocusableBorder(JPanel panel, String title) {
        TitledCurvedBorder titledBorderFocusless = createTitledCurvedBorderForTitle(title);
        panel.setBorder(titledBorderFocusless);
        TitledCurvedBorder titledBorderFocused = createTitledCurvedBorderForTitle(title);
        titledBorderFocused.setBorder(CurvedBorder.FOCUSED_BORDER);
        panel.setFocusable(true);
        panel.addFocusListener(createFocusListenerForTitled(panel, titledBorderFocusless, titledBorderFocused));
        return panel;
    }

    public static Border createLeftSideBorder() {
        return new LeftSideBorder();
    }

    /**
     * Reads "<key>.mnemonic" without the config.dialog prefix and returns its first character. Any
     * exception, from the lookup or from charAt on an empty string, yields 0, meaning no mnemonic.
     */
    public static char getMnemonic(String componentKey) {
        String mnemonicString = null;
        char mnemonic = 0x0;
        try {
            mnemonicString = Messages.getString(componentKey + ".mnemonic");
            mnemonic = mnemonicString.charAt(0);
        } catch (Exception ex) {
            mnemonic = 0x0;
        }
        return mnemonic;
    }

    // Listeners

    public static MouseAdapter createMouseAdapterFor(final JComponent component) {
        // The border present now becomes the resting border restored on exit, so create the
        // adapter only after that border is set.
        final Border ownBorder = component.getBorder();
        return new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent e) {
                // First shows the focus outline if the component still has focus and is focusable
                // and enabled. For the two button types, the following step overrides this with
                // their selection state.
                component.setBorder(component.hasFocus() && component.isFocusable() && component.isEnabled() ? CurvedBorder.FOCUSED_BORDER : ownBorder);
                if (component instanceof CurvedToggleIconButton) {
                    final CurvedToggleIconButton toggleButton = (CurvedToggleIconButton) component;
                    // A selected, enabled, focusable toggle button keeps the active border;
                    // otherwise the captured border returns, even while the component has focus.
                    component.setBorder(toggleButton.isSelected() && toggleButton.isEnabled() && toggleButton.isFocusable() ? CurvedBorder.ACTIVE_BORDER : ownBorder);
                } else if (component instanceof IconButton) {
                    final IconButton iconButtonSelectable = (IconButton) component;
                    // A selected IconButton keeps the thin active border regardless of its enabled
                    // or focus state.
                    iconButtonSelectable.setBorder(iconButtonSelectable.isSelected() ? CurvedBorder.ACTIVE_BORDER_THIN : ownBorder);
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                // The hover outline appears only on focusable, enabled components.
                component.setBorder(component.isFocusable() && component.isEnabled() ? CurvedBorder.FOCUSED_BORDER : ownBorder);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                // A click always shows the focus outline. A toggle button then switches to the
                // active border when focusable and enabled, or back to its captured border.
                component.setBorder(CurvedBorder.FOCUSED_BORDER);
                if (component instanceof CurvedToggleIconButton) {
                    component.setBorder(component.isFocusable() && component.isEnabled() ? CurvedBorder.ACTIVE_BORDER : ownBorder);
                }
            }
        };
    }

    /**
     * Hover and click show the process-button focus border; leaving restores the border captured
     * here, regardless of focus.
     */
    public static MouseAdapter createMouseAdapterForButton(final IconButton processButton) {
        final Border ownBorder = processButton.getBorder();
        return new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent e) {
                processButton.setBorder(ownBorder);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                processButton.setBorder(CurvedBorder.BORDER_PROCESS_FOCUSED);
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                processButton.setBorder(CurvedBorder.BORDER_PROCESS_FOCUSED);
            }
        };
    }

    /**
     * Inverts the link colors on hover; setOpaque(true) lets the background color be painted.
     */
    public static MouseAdapter createMouseAdapterForLink(final LinkButton linkButton) {
        return new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent e) {
                linkButton.setForeground(SignerTheme.COLOR_GREEN);
                linkButton.setBackground(Color.WHITE);
                linkButton.setOpaque(true);
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                linkButton.setForeground(Color.WHITE);
                linkButton.setBackground(SignerTheme.SIGNER_BLUE);
                linkButton.setOpaque(true);
            }
        };
    }

    /**
     * Uses the component's current border as the resting one and CurvedBorder.FOCUSED_BORDER while
     * focused.
     */
    public static FocusListener createFocusListenerFor(final JComponent component) {
        final Border ownBorder = component.getBorder();
        return createFocusListenerFor(component, ownBorder, CurvedBorder.FOCUSED_BORDER);
    }

    /**
     * Makes the component focusable and applies the focusless border immediately; the caller must
     * still add the returned listener. On focus loss, selected toggle and icon buttons keep their
     * active borders, as in createMouseAdapterFor.
     */
    public static FocusListener createFocusListenerFor(final JComponent component, final Border focusless, final Border focused) {
        component.setFocusable(true);
        component.setBorder(focusless);
        return new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                if (component instanceof CurvedToggleIconButton) {
                    final CurvedToggleIconButton toggleButton = (CurvedToggleIconButton) component;
                    component.setBorder(toggleButton.isSelected() && toggleButton.isEnabled() && toggleButton.isFocusable() ? CurvedBorder.ACTIVE_BORDER : focusless);
                } else if (component instanceof IconButton) {
                    final IconButton iconButtonSelectable = (IconButton) component;
                    iconButtonSelectable.setBorder(iconButtonSelectable.isSelected() ? CurvedBorder.ACTIVE_BORDER_THIN : focusless);
                } else {
                    component.setBorder(focusless);
                }
            }

            @Override
            public void focusGained(FocusEvent e) {
                component.setBorder(focused);
            }
        };
    }

    /**
     * Captures the current and rollover icons now. Focus shows the rollover icon if one exists,
     * and focus loss restores the captured icon.
     */
    public static FocusListener createFocusListenerForIcon(final IconButton iconButton) {
        final Icon icon = iconButton.getIcon();
        final Icon rolloverIcon = iconButton.getRolloverIcon();
        return new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                iconButton.setIcon(icon);
            }

            @Override
            public void focusGained(FocusEvent e) {
                if (rolloverIcon == null) return;
                iconButton.setIcon(rolloverIcon);
            }
        };
    }

    /**
     * Only swaps the two given borders; it neither sets the initial border nor makes the panel
     * focusable.
     */
    public static FocusListener createFocusListenerForTitled(final JPanel panel, final TitledCurvedBorder focusless, final TitledCurvedBorder focused) {
        return new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                panel.setBorder(focusless);
            }

            @Override
            public void focusGained(FocusEvent e) {
                panel.setBorder(focused);
            }
        };
    }

    /**
     * A JLabel with two Borders selects the JLabel overload below, which sets no border and leaves
     * focusability unchanged, so the resting border is set here.
     */
    public static FocusListener createFocusListenerFor(final JLabel label) {
        label.setBorder(CurvedBorder.EMPTY_BORDER);
        return createFocusListenerFor(label, CurvedBorder.EMPTY_BORDER, CurvedBorder.FOCUSED_BORDER);
    }

    /**
     * Only swaps borders. Unlike the JComponent overload, it does not change the label's border or
     * focusability when created.
     */
    public static FocusListener createFocusListenerFor(final JLabel label, final Border focusless, final Border focused) {
        return new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                label.setBorder(focusless);
            }

            @Override
            public void focusGained(FocusEvent e) {
                label.setBorder(focused);
            }
        };
    }

    /**
     * Background-color variant: it makes the component focusable but leaves the current background
     * until the first focus event.
     */
    public static FocusListener createFocusListenerFor(final JComponent component, final Color focusless, final Color focused) {
        component.setFocusable(true);
        return new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                component.setBackground(focusless);
            }

            @Override
            public void focusGained(FocusEvent e) {
                component.setBackground(focused);
            }
        };
    }

    /**
     * Chosen over the JComponent overload for radio buttons because its type is more specific. It
     * does not change focusability, and it calls updateUI after each color change, which
     * reinstalls the look-and-feel delegate.
     */
    public static FocusListener createFocusListenerFor(final JRadioButton component, final Color focusless, final Color focused) {
        return new FocusListener() {
            @Override
            public void focusLost(FocusEvent e) {
                component.setBackground(focusless);
                component.updateUI();
            }

            @Override
            public void focusGained(FocusEvent e) {
                component.setBackground(focused);
                component.updateUI();
            }
        };
    }

    /**
     * The panel gets an empty border both now and at rest, and the focus outline while focused.
     */
    public static FocusListener createFocusListenerFor(final JPanel parent) {
        parent.setBorder(CurvedBorder.EMPTY_BORDER);
        return new FocusListener() {
            @Override
            public void focusLost(FocusEvent focusEvent) {
                parent.setBorder(CurvedBorder.EMPTY_BORDER);
            }

            @Override
            public void focusGained(FocusEvent focusEvent) {
                parent.setBorder(CurvedBorder.FOCUSED_BORDER);
            }
        };
    }

    /**
     * A JTextField selects the JComponent overload, which also makes the field focusable and
     * applies the focusless theme border at once.
     */
    public static FocusListener createFocusListenerFor(final JTextField textField) {
        final Border focusless = SignerTheme.TEXTFIELD_FOCUSLESS;
        final Border focused = SignerTheme.TEXTFIELD_FOCUSED;
        return createFocusListenerFor(textField, focusless, focused);
    }

    /**
     * Moves focus on Tab or Shift+Tab and consumes the event. Events already consumed are skipped
     * so focus moves only once, and other keys pass through untouched.
     */
    public static KeyAdapter createKeyListenerFor(final JComponent component) {
        return new KeyAdapter() {
            @Override
            public void keyPressed(final KeyEvent keyEvent) {
                if (keyEvent.isConsumed())
                    return;

                switch (keyEvent.getKeyCode()) {
                    case KeyEvent.VK_TAB:
                        if (keyEvent.isShiftDown()) {
                            component.transferFocusBackward();
                            keyEvent.consume();
                        } else {
                            component.transferFocus();
                            keyEvent.consume();
                        }
                        break;
                }
            }
        };
    }

    /**
     * Wraps the checkbox in a left-aligned FlowLayout panel without gaps. The checkbox's own focus
     * painting is off, and its focus events show the outline on the wrapping panel instead. Add
     * the returned panel, not the checkbox, to the layout.
     */
    public static JPanel layoutCheckbox(final JCheckBox checkBox) {
        checkBox.setMargin(new Insets(0, 0, 0, 0));
        checkBox.setFocusPainted(false);
        final JPanel focusablePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        focusablePanel.add(checkBox);
        checkBox.addFocusListener(createFocusListenerFor(focusablePanel));
        return focusablePanel;
    }


    /**
     * Gives the component an empty resting border and the focus outline while focused, attaching
     * the listener itself.
     */
    public static JComponent makeFocusable(final JComponent component) {
        component.setFocusable(true);
        final Border focuslessB = CurvedBorder.EMPTY_BORDER;
        component.setBorder(focuslessB);
        component.addFocusListener(createFocusListenerFor(component, focuslessB, CurvedBorder.FOCUSED_BORDER));
        return component;
    }


    /**
     * Keeps the current border as the resting one and shows CurvedBorder.FOCUSED_FIELD_BORDER
     * while focused. The called factory also makes the component focusable.
     */
    public static JComponent addFocusListenerFor(final JComponent component) {
        final Border focuslessB = component.getBorder();
        component.addFocusListener(createFocusListenerFor(component, focuslessB, CurvedBorder.FOCUSED_FIELD_BORDER));
        return component;
    }


    public static void makeFocusable(final JComponent component, String title, final Color focusless, final Color focused) {
    }


    /**
     * Delegates to TitledCurvedBorder with the given title and border colors.
     */
    public static Border createTestTitledBorder(String title, Color focuslessBorder, Color focusedBorder) {
        return TitledCurvedBorder.createTestTitledBorder(title, focuslessBorder, focusedBorder);
    }

    public static void printChildren(Component component) {
        printChildren(component, "\t");
    }

    /**
     * Walks the tree depth-first and logs each child at trace level after its own descendants. The
     * indent doubles per level and is printed twice, so direct children get two tabs and their
     * children four.
     */
    private static void printChildren(Component component, String indent) {
        if (component instanceof Container) {
            final Container container = (Container) component;
            for (int i = 0; i < container.getComponentCount(); i++) {
                final Component child = container.getComponent(i);
                printChildren(child, indent + indent);
                LOG.trace("{}{}{} {}", indent, indent, child.getClass().getSimpleName(), child.getName());
            }
        }
    }

    /**
     * Limits forward focus traversal on each listed component to plain Tab and backward traversal
     * to Shift+Tab, replacing any other traversal keys those components had.
     */
    public void setOrder(Vector<Component> order) {
        for (final Component comp : order) {
            comp.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS,
                    new HashSet<AWTKeyStroke>(Arrays.asList(new AWTKeyStroke[]{
                            AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, 0)
                    }))
            );

            //set the backward traversal keys
            comp.setFocusTraversalKeys(KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS,
                    new HashSet<AWTKeyStroke>(Arrays.asList(new AWTKeyStroke[]{
                            AWTKeyStroke.getAWTKeyStroke(KeyEvent.VK_TAB, KeyEvent.SHIFT_DOWN_MASK)
                    }))
            );
        }
    }

}
