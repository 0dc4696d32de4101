/*
 * Builds and runs a popup menu for signature field templates. init rebuilds the menu on each call:
 * one load entry per known template, then a save entry and a manage entry. Each entry is an
 * AbstractTemplateAction that takes its label, tooltip and icon from message resources. Loading
 * calls the template and then the owning VisualPDFPanel, saving writes the panel's current state
 * to a file in the config folder, and the listener callbacks copy a loaded template into the
 * shared SignConfig.
 */
package de.dalrefen.ecard.client.sign.template;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.buttons.IconButtonUtil;
import de.dalrefen.ecard.client.sign.control.process.impl.SignConfig;
import de.dalrefen.ecard.client.sign.gui.dialog.config.components.VisualPDFPanel;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SignatureFieldTemplatePopupMenu extends PopupMenu implements SignatureFieldTemplateListener {

	private final static Logger LOG = LogManager
			.getLogger(SignatureFieldTemplatePopupMenu.class);
    /**
     * SignConfig that a loaded template is written into by the loaded callback.
     */
    private final SignConfig config;
    private final VisualPDFPanel parent;

	/**
	 * Keys for the PopupAction actions
	 */
	private enum ActionKey {
		LOAD, SAVE, ADMIN; 
	};

	public SignatureFieldTemplatePopupMenu(VisualPDFPanel parent, JComponent invoker, SignConfig config) {
		super(invoker);
		this.parent = parent;
        this.config = config;
    }

	/**
	 * load Templates into Menu
	 */
	public void init() {
		// Clears all entries first, so calling init again does not duplicate them.
		pMenu.removeAll();

		// create Loading actions for every Template
		SignatureFieldTemplateList list = SignatureFieldTemplateList.getInstance();
		// Passes this menu along with the request.
		List<SignatureFieldTemplate> templates = list.getTemplates(this);
		for (SignatureFieldTemplate t : templates) {
			LoadAction load = new LoadAction(t);
			JMenuItem menuItem = load.createJMenuItem();
			pMenu.add(menuItem);
		}
		// The separator is only added when at least one load entry is above it, so the menu never
		// starts with a bare separator.
		if (! templates.isEmpty()) {
			pMenu.addSeparator();
		}
		// add saving entry
		SaveAction save = new SaveAction();
		JMenuItem menuItem = save.createJMenuItem();
		// Swaps between the normal icon and the rollover icon as the item is armed; load entries
		// get no such listener.
		menuItem.addChangeListener(save.createChangeListenerForMenuItem());
		pMenu.add(menuItem);

		// add display admin dialog entry
		AdministrateAction administrate = new AdministrateAction();
		menuItem = administrate.createJMenuItem();
		menuItem.addChangeListener(administrate.createChangeListenerForMenuItem());
		pMenu.add(menuItem);

	}

	/**
	 * loading Signature Template entry
	 */
	private class LoadAction extends AbstractTemplateAction {
		private static final long serialVersionUID = 1L;
		private final transient SignatureFieldTemplate t;

		/**
		 * The template file name becomes the label with the template extension removed, so
		 * "A4.signpdf_tmpl" shows as "A4"; this replaces the localized label set by the
		 * superclass.
		 */
		public LoadAction(SignatureFieldTemplate t) {
			super(ActionKey.LOAD);
			this.t = t;
			String name = t.toString();
			name = name.replace(".signpdf_tmpl", "");
			putValue(NAME, name);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			try {
				// The template is loaded before the panel is told to reload; if load throws, the
				// panel is not reloaded.
				t.load();
				parent.load();
			} catch(IOException ex) {
				LOG.error("", ex);
				String key = "config.dialog.visualpdf.visualisation.template.error.dialog.load";
				String s = Messages.getString(key);
				String n = t.toString();
				n = n.replace(".signpdf_tmpl","");
				// The NAME placeholder in the localized message is filled with the same stripped
				// display name used for the menu label.
				s = s.replace("NAME", n);
				JLabel label = new JLabel(s);
				label = (JLabel) ComponentUtils.makeFocusable(label);
				key = "config.dialog.visualpdf.visualisation.template.error.dialog.title";
				String title = Messages.getString(key);
				JOptionPane.showMessageDialog(
					parent.getView(),
					label,
					title,				      
					JOptionPane.ERROR_MESSAGE);
			}			
		}
	}

	/**
	 * administrate templates entry
	 */
	private class AdministrateAction extends AbstractTemplateAction {
		private static final long serialVersionUID = 1L;

		public AdministrateAction() {	            
			super(ActionKey.ADMIN);
			// The icon and rolloverIcon fields set here are the ones read by the change listener;
			// the load action leaves them null.
			icon = IconButtonUtil.getPropertyIcon(resourceKey);
			rolloverIcon = IconButtonUtil.getRolloverIcon(resourceKey);
		}

		/**
		 * display admnistrate templates dialog
		 */
		public void actionPerformed(ActionEvent e) {
			SignatureFieldTemplateDialog dialog = new SignatureFieldTemplateDialog(parent.getJFrame());
			dialog.setVisible(true);
		}
	}

	/**
	 * saving Templates entry
	 */
	private class SaveAction extends AbstractTemplateAction {
		private static final long serialVersionUID = 1L;

		public SaveAction() {			
			super(ActionKey.SAVE);
			icon = IconButtonUtil.getPropertyIcon(resourceKey);
			rolloverIcon = IconButtonUtil.getRolloverIcon(resourceKey);
		}

		/**
		 * display input dialog
		 */
		public void actionPerformed(ActionEvent e) {
			
			LOG.info("");
            String key = "config.dialog.visualpdf.visualisation.template.input.dialog.message";
            String message = Messages.getString(key);
            key = "config.dialog.visualpdf.visualisation.template.input.dialog.title";
            String title = Messages.getString(key);
            String newTemplateName = JOptionPane.showInputDialog(parent.getJFrame(), message, title, JOptionPane.QUESTION_MESSAGE);
            // A null result means the input dialog was cancelled; both null and an empty name
            // abort without writing anything.
            if ( (newTemplateName == null) ||
            		(newTemplateName.isEmpty()) )  
            	return;
            // Appends the extension only when it is missing, so "A4" and "A4.signpdf_tmpl" both
            // give "A4.signpdf_tmpl".
            if (!newTemplateName.endsWith(".signpdf_tmpl")) {
            	newTemplateName += ".signpdf_tmpl";
            }
            // Each '/' becomes '_', so "a/b" is saved as "a_b.signpdf_tmpl" directly in the folder
            // and not in a subfolder "a".
            newTemplateName = newTemplateName.replaceAll("/", "_");
            
            // get templates directory
            String path = System.getProperty(
            		"BoreumConfigFolder",
            		System.getProperty("user.home"));            
            // The folder comes from the BoreumConfigFolder system property and falls back to the
            // user's home directory when that property is not set.
            File projectDir = new File(path);
            File templateFile = new File(projectDir, newTemplateName);
            if (templateFile.exists()) {
            	key = "config.dialog.visualpdf.visualisation.template.replace.dialog.message";
            	message = Messages.getString(key);
            	message = message.replace("NAME", newTemplateName);
            	key = "config.dialog.visualpdf.visualisation.template.replace.dialog.title";
            	title = Messages.getString(key);
                int reply = JOptionPane.showConfirmDialog(
                	parent.getView(),                				
				message,
				title,
				JOptionPane.YES_NO_OPTION);
                // Any reply other than Yes aborts the save, including closing the confirmation
                // dialog.
                if (reply != JOptionPane.YES_OPTION) {
      		      return;
                }
            }
            SignatureFieldTemplateList tl = SignatureFieldTemplateList.getInstance();            
            // The template is registered and filled from the panel before it is stored; a failing
            // store is only logged and reported to the user.
            SignatureFieldTemplate t = tl.addTemplate(projectDir, newTemplateName);
            t.fillTemplateFromDialog(parent);            
            try {
                // store file
				t.store();
			} catch (Exception ex) {
				LOG.error("", ex);
				message = Messages.getString("config.dialog.visualpdf.visualisation.template.error.dialog.save");
				message = message.replace("NAME", newTemplateName);
				JLabel label = new JLabel(message);
                label = (JLabel) ComponentUtils.makeFocusable(label);
				JOptionPane.showMessageDialog(
					parent.getView(),
					label,
					Messages.getString("config.dialog.visualpdf.visualisation.template.error.dialog.title"),			      
				    JOptionPane.ERROR_MESSAGE);
			}
		}
	}

	/**
	 * Abstract TemplateAction: provides Menu-Entry helper creation methods
	 */
	private abstract class AbstractTemplateAction extends AbstractAction {
		private static final long serialVersionUID = 1L;

		/**
		 * key is the enum value this action was built with.
		 */
		private final ActionKey key;
		protected String resourceKey;
		protected ImageIcon icon;
		protected ImageIcon rolloverIcon;

		public AbstractTemplateAction(ActionKey key) {
			super();
			this.key = key;
			// The enum name in lower case picks the resource, e.g. SAVE gives
			// "config.dialog.visualpdf.visualisation.template.save", and the tooltip key adds
			// ".tooltip" to it.
			resourceKey = "config.dialog.visualpdf.visualisation.template."+ key.name().toLowerCase();
			String name = Messages.getString(resourceKey);
			String tooltipKey = resourceKey + ".tooltip";
			String tooltip = Messages.getString(tooltipKey);
			putValue(NAME, name);
			putValue(SHORT_DESCRIPTION, tooltip);
			Icon i = ComponentUtils.getIcon(resourceKey);
			putValue(SMALL_ICON, i);			
		}

		public JMenuItem createJMenuItem() {
			JMenuItem result = new JMenuItem(this);            
			// disabled icon
			Icon i = (Icon)this.getValue(SMALL_ICON);
			// A dimmed disabled icon is only made when SMALL_ICON is an ImageIcon; otherwise
			// Swing's default disabled look is used.
			if (i instanceof ImageIcon) {
				ImageIcon disabledIcon = TransparencyFilter.createDimmedImage((ImageIcon)i);
				result.setDisabledIcon(disabledIcon);
			}
			return result;
		}

		public ChangeListener createChangeListenerForMenuItem() {
			return new ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					// Actions without a rollover icon leave the item's icon alone.
					if (rolloverIcon == null)
						return;
					if (e.getSource() instanceof JMenuItem) {
						JMenuItem item = (JMenuItem) e.getSource();
						// While the item is armed it shows the rollover icon, and otherwise it
						// shows the action's icon.
						if (item.isArmed()) {
							item.setIcon(rolloverIcon);
						} else {
							item.setIcon(icon);
						}
					}
				}				
			};
			}
		}

    @Override
    public void deleted(SignatureFieldTemplate template) {
        LOG.info("{}", template);
    }

	@Override
	public void loaded(SignatureFieldTemplate template) {
		// A null template is ignored; otherwise its values overwrite the shared SignConfig.
		if (template == null)
			return;
		LOG.info("template loaded: {}", template);
		template.fillSignConfigFromTemplate(config);
	}

    @Override
    public void stored(SignatureFieldTemplate template) {
        LOG.info("{}", template);
    }
}
