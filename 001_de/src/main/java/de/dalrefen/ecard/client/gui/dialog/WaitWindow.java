/*
 * Shows a small borderless window with an icon and an optional text line while work is in
 * progress. Both are looked up from keyName with the ".icon" and ".text" suffixes. showWindow
 * makes it visible and starts a thread that repaints it every 100 ms for as long as it stays
 * visible. closeWindow hides and disposes it, which also ends that loop.
 */
package de.dalrefen.ecard.client.gui.dialog;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.gui.IconScalingUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.border.LineBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class WaitWindow extends JWindow {
    
    protected static final Logger LOG = LogManager.getLogger(WaitWindow.class);
    
    private static final long serialVersionUID = -674134288341719479L;
    private Component owner = null;

    public WaitWindow(Component owner, String keyName) {

        getAccessibleContext().setAccessibleName("WaitWindow");

        this.owner = owner;

        init(keyName);
    }

    private void init(String keyName) {
        getContentPane().setLayout(new BorderLayout());

        ImageIcon icon = null;

        try {
            // Any failure while loading the icon is swallowed, so the window is still built with
            // an empty centre label.
            icon = IconScalingUtils.createMultiResIconFromImgSet(keyName + ".icon");
        } catch (Throwable e) {
            // without an icon the label stays empty
        }

        JPanel p = new JPanel(new BorderLayout());
        p.setBorder(new LineBorder(Color.black));

        JLabel l = new JLabel(icon);
        l.setOpaque(false);

        p.add(l, BorderLayout.CENTER);

        // The text label is added only when the resource exists; without it the window shows just
        // the icon.
        if (Messages.getResource(keyName + ".text") != null) {
            l = new JLabel(Messages.getResource(keyName + ".text"));
            l.setHorizontalAlignment(JLabel.CENTER);
            l.setVerticalAlignment(JLabel.CENTER);
            l.setOpaque(false);

            p.add(l, BorderLayout.SOUTH);
        }

        getContentPane().add(p, BorderLayout.CENTER);

        // Packing first gives the window its final size, so setLocationRelativeTo can centre it on
        // the owner, or on the screen if the owner is null.
        this.pack();
        this.setLocationRelativeTo(owner);
        this.setAlwaysOnTop(true);

    }

    public void closeWindow() {
        this.setVisible(false);
        this.dispose();
    }

    public void showWindow() {
        setVisible(true);

        Thread newWindowThread = new Thread() {
            @Override
            public void run() {
                // Polls the window's visibility, so the thread runs until closeWindow or another
                // caller hides the window.
                while (isVisible()) {
                    try {
                        update(getGraphics());
                        sleep(100);
                    } catch (InterruptedException e) {
                        LOG.error("Error: ", e);
                        // Restores the interrupt flag that catching the exception cleared.
                        currentThread().interrupt();
                    }
                }
            }
        };

        newWindowThread.start();
    }
}
