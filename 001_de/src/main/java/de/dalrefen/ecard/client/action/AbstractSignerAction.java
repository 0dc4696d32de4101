package de.dalrefen.ecard.client.action;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.gui.IconScalingUtils;
import de.dalrefen.ecard.client.gui.MultiLineTooltips;
import de.dalrefen.ecard.client.gui.view.component.buttons.IconButtonUtil;

import java.awt.Component;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Base class for the client actions. Name, accelerator, icon, mnemonic and tooltip are all read
 * from message resources under actionKeyName.
 */
public abstract class AbstractSignerAction extends AbstractAction {
    private static final long serialVersionUID = 1L;
    protected final String actionKeyName;
    protected final Component parent;
    /** ressource filename */
    private String iconName = null;
    /** icon */
    private ImageIcon icon = null;
    /** rollover icon */
    private ImageIcon rolloverIcon = null;
    /** disabled icon */
    private ImageIcon disabledIcon = null;

    /** Logger */
    protected static final Logger LOG = LogManager.getLogger(AbstractSignerAction.class);

    /**
     * Constructor of Signer Action
     * 
     * @param i18n_key
     *        the message key of this action
     * @param parentComponent
     *        the GUI parent
     */
    protected AbstractSignerAction(String i18n_key, Component parentComponent) {
        // The name is taken from the key itself, else from key + ".text", else left null.
        super(Messages.getResource(i18n_key) != null ? Messages.getString(i18n_key)
            : (Messages.getResource(i18n_key + ".text") != null ? Messages.getString(i18n_key + ".text") : null));
        this.actionKeyName = i18n_key;
        this.parent = parentComponent;
    }

    /**
     * extracts the {@link KeyStroke} and the icon to the mapped keys within each Signer Action
     * 
     * @param hasIcon
     *        whether the icon resource name should be read
     */
    protected void setKeyAndIcon(boolean hasIcon) {
    	
        // read the accelerator key per action
        final String key = getActionKey();
        // An accelerator is set only when "<key>.key" exists. KeyStroke.getKeyStroke returns null
        // for an unparsable string.
        if (key != null) {
            putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(key));
        }
        // reset the iconName
        iconName = null;
        // read the iconName if an icon should be shown
        if (hasIcon) {
        	 /* loads ressource filename via "action.[ActionNameKey].icon"
            e.g. "action.exit.icon" is used to get name of the Icon for exit action*/
            iconName = Messages.getResource(actionKeyName + ".icon");
        }
        
        // save the main & rollover icon if existen
        icon = IconButtonUtil.getPropertyIcon(actionKeyName);
        // Icons are loaded whether or not hasIcon is set. The flag only decides what hasIcon()
        // reports.
        rolloverIcon = IconButtonUtil.getRolloverIcon(actionKeyName);
        // create a dimmed disabled icon from the ImageIcon
        disabledIcon = IconScalingUtils.dimMultiResIcon(icon);
        
        // map the Icon to the Action
        putValue(SMALL_ICON, icon);

        // read mnemonic char
        final char mnemonic = getMnemonic();
        // '\0' means no mnemonic.
        if (mnemonic > '\0') {
            putValue(MNEMONIC_KEY, (int) mnemonic);
        }

        // read the tooltip string and wrap it
        final String tooltip = Messages.getString(actionKeyName + ".tooltip", "");
        final String wrappedTooltip = MultiLineTooltips.wrapToolTip(tooltip);
        // save the tooltip if existent
        if (!tooltip.isEmpty()) {
            putValue(SHORT_DESCRIPTION, wrappedTooltip);
        }
    }
    
    /**
     * Any lookup failure counts as having no accelerator.
     */
    private String getActionKey() {
        String actionKey = null;
        try {
            actionKey = Messages.getResource(actionKeyName + ".key");
        } catch (Exception ex) {
            actionKey = null;
        }
        return actionKey;
    }

    /**
     * Uses the first character of "<key>.mnemonic", so "Datei" gives 'D'. A missing or empty value
     * yields '\0'.
     */
    public char getMnemonic() {
        String mnemonicString = null;
        char mnemonic = '\0';
        try {
            mnemonicString = Messages.getString(actionKeyName + ".mnemonic");
            mnemonic = mnemonicString.charAt(0);
        } catch (Exception ex) {
            mnemonic = '\0';
        }
        return mnemonic;
    }

    public ImageIcon getRolloverIcon() {
        return rolloverIcon;
    }

    public ImageIcon getIcon() {
        return icon;
    }

    public ImageIcon getDisabledIcon() {
        return disabledIcon;
    }
    
    /**
     * Method to create a Swing change listener to change the appearing icons 
     * of the general menu entries based on the rollover property.
     * @return an instance of a ChangeListener
     */
    public ChangeListener createChangeListenerForMenuItem() {
    	
    	// Shows the rollover icon while the menu item is armed and the normal icon otherwise.
    	// Sources that are not a JMenuItem are ignored.
    	return (changeEvent) -> {
    		
    		// no rollover icons defined, so no need to change it
    		if(getRolloverIcon() == null) {
    			return;
    		}
    		
    		if (changeEvent.getSource() instanceof JMenuItem) {
    			final JMenuItem item = (JMenuItem) changeEvent.getSource();
    			if (item.isArmed()) {
					item.setIcon(getRolloverIcon());
				}
    			else {
    				item.setIcon(getIcon());
    			}
    		}
    		
    	};

    }

    // ****************************** GETTER ***************************************

    /**
     * Returns the action key name used for lookup in the message resource
     *
     * @return action key name
     */
    public String getActionKeyName() {
        return actionKeyName;
    }

    // ****************************** HELPER ***************************************

    /**
     * Returns whether this action has an icon attached to it.
     * 
     * @return true whether this action has an icon attached to it.
     */
    public boolean hasIcon() {
        // True only after setKeyAndIcon(true) found an "<key>.icon" resource.
        return iconName != null;
    }

}
