/*
 * Panel that frames one process's navigation area in a BorderLayout. Caller content goes to NORTH,
 * and an info button showing the configured logo goes to SOUTH. A root process, or none, gets a
 * plain curved border; other processes get a curved border titled with the display name, plus
 * accessible name and tooltip texts. The panel registers with LocaleChanger when constructed. On
 * each locale event it rebuilds the border and reconfigures the info button, so translated texts
 * refresh.
 */
package de.dalrefen.ecard.client.gui.view.component;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.action.AbstractSignerAction;
import de.dalrefen.ecard.client.control.process.ProcessName;
import de.dalrefen.ecard.client.gui.IconScalingUtils;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.buttons.IconButton;
import de.dalrefen.ecard.client.model.Document;

import java.awt.BorderLayout;
import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.MissingResourceException;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NavigationPanel extends JPanel implements PropertyChangeListener
{
    private static final Logger LOG = LogManager.getLogger(NavigationPanel.class);

    private static final long serialVersionUID = 9009465015024868306L;

    /**
     * Fixed at construction; null is treated the same as a root process.
     */
    private final transient ProcessName process;

    /**
     * Stays null if building the button throws MissingResourceException, and configureInfoButton
     * then does nothing.
     */
    private IconButton iconAboutButton;

    public NavigationPanel(ProcessName newProcess)
    {
        LOG.trace("");
        this.process = newProcess;
        initGUI(process);
        // Registered after initGUI, so the first locale event already finds the button built.
        LocaleChanger.getInstance().addObserver(this);
    }

    /**
     * BorderLayout lays out only the most recently added NORTH component, so a later call takes
     * over that region.
     */
    public void setContent(JPanel content)
    {
        add(content, BorderLayout.NORTH);
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        // The border is chosen by the same root test as in initGUI, and the title is re-read so it
        // appears in the new language.
        setBorder(process == null || process.isRootProcess() ?
                BorderFactory.createCompoundBorder(
                        BorderFactory.createEmptyBorder(8, 2, 2, 2),
                        CurvedBorder.DEFAULT_BORDER) : ComponentUtils.createTitledCurvedBorderForTitle(process.getDisplayName()));
        setFocusable(false);
        configureInfoButton();
        // Revalidating lets new border insets change the layout before the repaint shows them.
        revalidate();
        repaint();
    }

    private void initGUI(ProcessName process)
    {
        LOG.trace("");
        setLayout(new BorderLayout());
        // Root processes get only the plain border; the name, accessible texts and tooltip are set
        // for other processes only.
        if (process == null || process.isRootProcess())
        {
            setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createEmptyBorder(8, 2, 2, 2),
                    CurvedBorder.DEFAULT_BORDER));
        }
        else
        {
            setName(process.getDisplayName());
            getAccessibleContext().setAccessibleName(process.getDisplayName());
            setToolTipText(Messages.getResource("process.navigation.tooltip"));
            getAccessibleContext().setAccessibleDescription(Messages.getResource("process.navigation.tooltip"));

            setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createEmptyBorder(5, 0, 7, 0),
                    ComponentUtils.createTitledCurvedBorderForTitle(process.getDisplayName())));
        }

        // A missing message resource leaves the panel without an info button instead of failing
        // construction.
        try
        {
            iconAboutButton = new IconButton();
            configureInfoButton();
            add(iconAboutButton, BorderLayout.SOUTH);
        }
        catch (MissingResourceException ex)
        {
            LOG.debug("no icon to set");
        }
    }

    private void configureInfoButton()
    {
        if (iconAboutButton == null)
        {
            return;
        }
        iconAboutButton.getAccessibleContext().setAccessibleName(Messages.getResource("action.info"));
        // The logo file name, width and height come from the logo.icon system properties. A
        // missing width or height makes parseInt throw NumberFormatException, which the
        // MissingResourceException handler in initGUI does not catch.
        String signerIcon = System.getProperty("logo.icon");
        int width = Integer.parseInt(System.getProperty("logo.icon.width"));
        int height = Integer.parseInt(System.getProperty("logo.icon.height"));

        // The file is loaded from the classpath folder "/resources/" and scaled to the configured
        // size.
        Image image = IconScalingUtils.createMultiResImage(
                AbstractSignerAction.class .getResource("/resources/"+signerIcon),
                width, height);
        ImageIcon signerLogo = new ImageIcon(image);

        iconAboutButton.setBorder(CurvedBorder.EMPTY_BORDER);
        // setAction copies text, icon and enabled state from the Action, so the border, icon and
        // empty text are set afterwards to override them.
        iconAboutButton.setAction(Document.getInstance().getActionFactory().getInfoAction());

        iconAboutButton.setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
        iconAboutButton.setFocusPainted(false);
        iconAboutButton.setIcon(signerLogo);
        iconAboutButton.setRolloverEnabled(false);
        iconAboutButton.setPressedIcon(signerLogo);
        // With empty text, only the logo shows; the Action still supplies the click behaviour.
        iconAboutButton.setText(""); //$NON-NLS-1$
        iconAboutButton.setEnabled(true);
    }
}
