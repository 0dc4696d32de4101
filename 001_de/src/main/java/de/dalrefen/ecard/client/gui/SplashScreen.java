/*
 * Shows a borderless window holding only a multi-resolution splash image, sized to that image and
 * centred on the owner component. init builds and places the window once, from the constructor.
 * showWindow makes the window visible and queues a repaint; closeWindow hides it again.
 */
package de.dalrefen.ecard.client.gui;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;

/**
 * Das <code>SplashScreen</code> ist ein Fenster, welches das
 * Splashscreen-Bild anzeigt.
 *
 */
public class SplashScreen extends JWindow  {

    private static final long serialVersionUID = -674134288341719479L;
    private final Component owner;

    /**
     * Creates the splash screen.
     *
     */
    public SplashScreen(Component owner) {
        getAccessibleContext().setAccessibleName("SplashScreen");

        this.owner = owner;
        init();
    }

    private void init() {
        getContentPane().setLayout(new BorderLayout());
        Icon icon = IconScalingUtils.createMultiResIconFromImgSet("splashscreen.icon");
        JLabel iconLabel = new JLabel(icon);
        iconLabel.setOpaque(false);
        iconLabel.setDoubleBuffered(true);
        JPanel iconPanel = new JPanel(new BorderLayout());
        iconPanel.add(iconLabel, BorderLayout.CENTER);
        iconPanel.setDoubleBuffered(true);
        getContentPane().add(iconPanel, BorderLayout.CENTER);
        pack();

        // Placed after pack() because centring uses the packed size; a null owner centres the
        // window on the screen.
        setLocationRelativeTo(owner);
    }

    public void closeWindow() {
        setVisible(false);
    }

    /**
     * Sets the splashscreen visible.
     *
     */
    public void showWindow() {
        final JWindow instance = this;
        instance.setVisible(true);
        instance.requestFocus();

        // Used only as a Runnable: invokeLater runs its body on the event dispatch thread, and the
        // thread itself is never started.
        final Thread splashScreenRenderer = new Thread(() -> {
            instance.paintComponents(instance.getGraphics());
        });

        SwingUtilities.invokeLater(splashScreenRenderer);
    }
}
