/*
 * Modal dialog for managing signature field templates. It copies the shared template registry into
 * its own list model and lets the user import a template file into the configuration folder,
 * export the selected template to a chosen folder, or delete it. It closes through the cancel
 * button, Escape or the window's close box. Import and export each open a file chooser whose start
 * folder is read from user preferences and written back after a choice. Every change is mirrored
 * into the dialog's list model by hand, because that model is a separate copy filled when the
 * dialog was built.
 */
package de.dalrefen.ecard.client.sign.template;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.Utils;
import de.dalrefen.ecard.client.gui.GUIUtils;
import de.dalrefen.ecard.client.gui.SignerTheme;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.buttons.IconButton;
import de.dalrefen.ecard.client.model.Document;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.DefaultListSelectionModel;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Becomes a registry listener when the center panel fetches the templates; its three callbacks
 * only log.
 */
public class SignatureFieldTemplateDialog extends JDialog implements SignatureFieldTemplateListener {

	private static final long serialVersionUID = 1L;

	private static final Logger LOG = LogManager.getLogger(SignatureFieldTemplateDialog.class);
	
	/**
	 * Preference key for the folder last used by import or export; getLastSelectedFolder reads it
	 * and storeSelecedFolder writes it.
	 */
	private static String lastSelectedFolder = "last_selected_folder";

	/**
	 * OK button
	 */
	private IconButton buttonOk = null;

	/**
	 * Cancel button
	 */
	private IconButton buttonCancel = null;
	
	/**
	 * Its model is a DefaultListModel filled once from the registry, and the delete and import
	 * actions cast to that type to edit rows, so another model type would break them.
	 */
	private JList<SignatureFieldTemplate> list;

	/**
	 * Enabled only while a row is selected; the constructor sets its state once and the list's
	 * selection listener updates it afterwards.
	 */
	private IconButton buttonDelete;

	private IconButton buttonExport;
	
	/**
	 * Owner of the confirmation, error and file chooser dialogs opened from the actions.
	 */
	private final JFrame frame;

	/**
	 * Dialog constructor.
	 * 
	 * @param parent the frame on which this dialog depends.
	 */
	public SignatureFieldTemplateDialog(JFrame parent) {
		// Modal, so the call that shows this dialog blocks until it is closed.
		super(parent, true);
		this.frame = parent;
		setIconImage(Document.getInstance().getFrame()
				.getIconImage());
		initComponents();
		// Set here because the preselection made while building the center panel happens before
		// these buttons exist, so the selection listener skips it. With an empty list no row is
		// selected and both buttons start disabled.
		boolean enabled = this.list.getSelectedIndex() != -1;
		this.buttonDelete.setEnabled(enabled);
		this.buttonExport.setEnabled(enabled);
		pack();
		// Minimum size is derived by GUIUtils from 350 by 200 after packing, so the resizable
		// dialog can't shrink below it.
		setMinimumSize(GUIUtils.toCurrentDimension(350, 200));
		setResizable(true);
		setLocationRelativeTo(getParent());
	}
	
	private void initComponents() {
		JComponent content = (JComponent) getContentPane();
		content.setLayout(new BorderLayout(10, 10));
		try {
			// A failing title lookup is only logged at debug level and leaves the dialog without a
			// title.
			setTitle(Messages.getString("config.dialog.visualpdf.visualisation.template.admin.dialog.title")); //$NON-NLS-1$
		} catch (Exception ex) {
			LOG.debug(ex.getMessage());
		}
		// The close box does nothing by itself, so closing runs through the listener below and
		// takes the same path as the cancel button.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				if (SignatureFieldTemplateDialog.this.buttonCancel != null) {
					// Shows a 200 ms press of the cancel button, whose listener then closes the
					// dialog; closeDialog is called directly only when no cancel button exists.
					SignatureFieldTemplateDialog.this.buttonCancel.doClick(1000 / 5);
					return;
				}
				closeDialog();
			}
		});

		// The center panel is built before the control panel, and a null panel is simply left out
		// of the layout.
		JComponent c = buildCenterPanel();
		if (c != null) {
			content.add(c, BorderLayout.CENTER);
		}
		c = buildControlPanel();
		if (c != null) {
			content.add(c, BorderLayout.SOUTH);
		}
		pack();
		// Enter triggers the default button when buttonOk is set.
		getRootPane().setDefaultButton(this.buttonOk);
		// Escape anywhere in the window runs cancelAction, the same closing path as a click on
		// cancel.
		getRootPane().registerKeyboardAction(this.cancelAction, "Cancel Command", //$NON-NLS-1$
				KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0, false), JComponent.WHEN_IN_FOCUSED_WINDOW);
	}

	protected JComponent buildControlPanel() {
		String resourceKey = "config.dialog.visualpdf.visualisation.template.admin.dialog.button.cancel";
		// cancelAction is a field initializer, so it is already set when the constructor runs
		// initComponents. The button is stored in buttonCancel, which windowClosing checks.
		this.buttonCancel = createCancelButton(resourceKey, this.cancelAction, false);
		IconButton[] miscellaneousButtons = createMiscellaneousButtons();		
		JPanel p = new JPanel(new GridBagLayout());
		p.setBackground(SignerTheme.BOREUM_PETROL_MENU);
		p.setOpaque(true);
		int count = 0;
		int gridx = 0;
		// Import, export and delete take columns 0, 1 and 2 with no extra width. The first gets a
		// left inset of 10 and the others 5.
		for (IconButton b : miscellaneousButtons) {
			p.add(b, 
					new GridBagConstraints(gridx, 0, 1, 1, 0.0D, 0.0D, 
					GridBagConstraints.CENTER, 
					GridBagConstraints.NONE, 
					new Insets(10, gridx == 0 ? 10 : 5, 10, (gridx + 1 == count) ? 10 : 5), 
					0, 0));
			++gridx;			
		}
		// OK and cancel take the next columns with weight 1.0, so they share the leftover width.
		// Each anchors toward the other when both exist and centers when alone.
		if (this.buttonOk != null) {
			p.add(this.buttonOk, 
					new GridBagConstraints(gridx++, 0, 
					1, 1, 1.0D, 0.0D, 
					this.buttonCancel != null ? GridBagConstraints.EAST : GridBagConstraints.CENTER, 
					GridBagConstraints.NONE, 
					new Insets(10, 10, 10, 10), 0, 0));
		}
		// The left inset of 60 keeps cancel visibly apart from the buttons before it.
		if (this.buttonCancel != null) {
			p.add(this.buttonCancel, 
					new GridBagConstraints(gridx, 0, 
					1, 1, 1.0D, 0.0D, 
					this.buttonOk != null ? GridBagConstraints.WEST : GridBagConstraints.CENTER,
					GridBagConstraints.NONE, 
					new Insets(10, 60, 10, 10), 0, 0));
		}
		return p;
	}
	
	protected JComponent buildCenterPanel() {
		JPanel result = new JPanel(new BorderLayout());
		result.setBorder(new EmptyBorder(5, 15, 5, 5));
		DefaultListModel<SignatureFieldTemplate> model = new DefaultListModel<SignatureFieldTemplate>();
		// Fetching also registers this dialog as a registry listener. The returned list is the
		// registry's own, so its elements are copied into a separate model here.
		List<SignatureFieldTemplate> templates = SignatureFieldTemplateList.getInstance().getTemplates(this);
		for (SignatureFieldTemplate template : templates) {
			model.addElement(template);
		}
		this.list = new JList<SignatureFieldTemplate>();
		this.list.setModel(model);
		this.list.setCellRenderer(new TemplateListCellRenderer());		
		this.list.setSelectionModel(new DefaultListSelectionModel());
		this.list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane sp = new JScrollPane(this.list, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		sp.setBorder(new EmptyBorder(5, 5, 5, 5));
		// Keeps delete and export enabled only while a row is selected; it returns early while
		// those buttons are not yet built.
		this.list.addListSelectionListener(e -> {
			if (this.buttonDelete == null || this.buttonExport == null) {
				return;
			}
			boolean enabled = this.list.getSelectedIndex() != -1;
			this.buttonDelete.setEnabled(enabled);
			this.buttonExport.setEnabled(enabled);
			SignatureFieldTemplate t = this.list.getSelectedValue();
			if (t == null) {
				return;
			}
		});
		// Preselects the first row; JList ignores the index when the model is empty.
		this.list.setSelectedIndex(0);
		result.add(sp, BorderLayout.CENTER);
		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		result.add(p, BorderLayout.SOUTH);
		return result;
	}
	
	private IconButton[] createMiscellaneousButtons()  {
		// Delete answers the Delete key anywhere in the window and Enter while it has focus. The
		// click listener and the key binding each run their own DeleteAction instance, and these
		// instances hold no state.
		this.buttonDelete = new IconButton("config.dialog.visualpdf.visualisation.template.delete");
		this.buttonDelete.addActionListener(new DeleteAction());
	    InputMap inputMap = this.buttonDelete.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
	    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "deleteAction");
	    inputMap = this.buttonDelete.getInputMap(JComponent.WHEN_FOCUSED);
	    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "deleteAction");
	    ActionMap actionMap = this.buttonDelete.getActionMap();
	    actionMap.put("deleteAction", new DeleteAction());
		// Import and export bind only Enter while focused, in addition to the click.
		IconButton buttonImport = new IconButton("config.dialog.visualpdf.visualisation.template.import");
		buttonImport.addActionListener(new ImportAction());		
	    inputMap = buttonImport.getInputMap(JComponent.WHEN_FOCUSED);
	    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "importAction");
	    actionMap = buttonImport.getActionMap();
	    actionMap.put("importAction", new ImportAction());
		this.buttonExport = new IconButton("config.dialog.visualpdf.visualisation.template.export");
		this.buttonExport.addActionListener(new ExportAction());		
	    inputMap = this.buttonExport.getInputMap(JComponent.WHEN_FOCUSED);
	    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "exportAction");
	    actionMap = this.buttonExport.getActionMap();
	    actionMap.put("exportAction", new ExportAction());
		// The array order import, export, delete is the left-to-right order in the control panel.
		return new IconButton[] { buttonImport, buttonExport, buttonDelete };
	}
	
	/**
	 * Start folder for both file choosers: the stored preference, or the user's home directory
	 * when nothing has been stored yet.
	 */
	private String getLastSelectedFolder() {
		String result = getPreferences().get(lastSelectedFolder, null);
		if (result != null) {
			return result;
		}
		return System.getProperty("user.home");
	}
	
	/**
	 * Import passes the parent folder of the chosen file; export passes the chosen folder itself.
	 */
	private void storeSelecedFolder(String folder) {
		getPreferences().put(lastSelectedFolder, folder);
	}

	/**
	 * Linear search by template name over the dialog's model that returns the first matching row,
	 * or -1 if none; name must not be null.
	 */
	private int indexOfTemplate(String name) {
		ListModel<SignatureFieldTemplate> model = this.list.getModel();
		for (int i = 0; i < model.getSize(); i++) {
			if (name.equals(model.getElementAt(i).getName())) {
				return i;
			}
		}
		return -1;
	}
	
	private Preferences getPreferences() {
		// Stored under the user node path de/drariren/boreum/template.
		Preferences prefs = Preferences.userRoot().node("de");
		prefs = prefs.node("drariren");
		prefs = prefs.node("boreum");
		prefs = prefs.node("template");
		return prefs;
	}
	
	/**
	 * Action listener for the cancel button.
	 */
	private transient ActionListener cancelAction = e -> closeDialog();
	
	/**
	 * Create cancel button.
	 * 
	 * @param key resource key of button name
	 * @param action action listener to perform
	 * @param defaultCapable true to draw button as default button.
	 * @return the new button
	 */
	private IconButton createCancelButton(String key, ActionListener action, boolean defaultCapable) {
		// Escape in the window and Enter while focused run a CancelAction, which closes the dialog
		// just as the click listener does.
		this.buttonCancel = new IconButton(key);
		this.buttonCancel.addActionListener(action);
	    InputMap inputMap = this.buttonCancel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
	    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancelAction");
	    inputMap = this.buttonCancel.getInputMap(JComponent.WHEN_FOCUSED);
	    inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "cancelAction");
	    ActionMap actionMap = this.buttonCancel.getActionMap();
	    actionMap.put("cancelAction", new CancelAction());	    
		this.buttonCancel.setDefaultCapable(defaultCapable);
		return this.buttonCancel;
	}

	private class CancelAction extends AbstractAction implements ActionListener {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent e) {
			closeDialog();
		}
	}
	
	/**
	 * Close dialog windows.
	 */
	private void closeDialog() {
		// only close the dialog if the root pane is enabled
		if (!getRootPane().isEnabled()) {
			return;
		}
		setVisible(false);
		dispose();
	}
	
	private class DeleteAction extends AbstractAction implements ActionListener {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent actionEvent) {
			// Without a selected row there is nothing to delete.
			int index = SignatureFieldTemplateDialog.this.list.getSelectedIndex();
			if (index == -1) {
				return;
			}
			SignatureFieldTemplate template = SignatureFieldTemplateDialog.this.list.getSelectedValue();
			String templateName = template.toString();
			String message = Messages.getString("config.dialog.visualpdf.visualisation.template.delete.dialog.message");
			// Each occurrence of the placeholder NAME in the localized text is replaced by the
			// template's display string.
			message = message.replace("NAME", templateName);
			JLabel messageLabel = new JLabel(message);
			// The label is made focusable and given ComponentUtils' focus listener so it can take
			// keyboard focus inside the option pane.
			messageLabel.setFocusable(true);
			messageLabel.addFocusListener(ComponentUtils.createFocusListenerFor(messageLabel));

			String title = Messages.getString("config.dialog.visualpdf.visualisation.template.question.dialog.title");
			int reply = JOptionPane.showConfirmDialog(SignatureFieldTemplateDialog.this.frame, messageLabel, title, JOptionPane.YES_NO_OPTION);

			if (reply != JOptionPane.YES_OPTION) {
				return;
			}
			// The template is deleted first and the row removed only afterwards, unless the file
			// stays.
			template.delete();
			if (template.asFile().exists()) {
				return;
			}
			ListModel<SignatureFieldTemplate> model = SignatureFieldTemplateDialog.this.list.getModel();
			((DefaultListModel) model).remove(index);
		}
	}
	
	private class ImportAction extends AbstractAction implements ActionListener {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent event) {
			LOG.info("import");
		    File file = getImportFile();
			if (file == null) {
				return;
			}
		    // Imports go to the folder named by the BoreumConfigFolder system property, or else
		    // the user's home. This is the same folder the registry scans when it is first
		    // created.
		    String path = System.getProperty("BoreumConfigFolder", System.getProperty("user.home"));
			File projectBox = new File(path);
			File target = new File(projectBox, file.getName());
			// Kept so that a replaced file later updates its existing row instead of adding
			// another one.
			boolean exists = target.exists();
			if (exists) {
				String message = Messages.getString("config.dialog.visualpdf.visualisation.template.replace.dialog.message");
				message = message.replace("NAME", target.getName());
				String title = Messages.getString("config.dialog.visualpdf.visualisation.template.error.dialog.title");
				int reply = JOptionPane.showConfirmDialog(SignatureFieldTemplateDialog.this.frame, message, title, JOptionPane.YES_NO_OPTION);
				if (reply != JOptionPane.YES_OPTION) {
					return;
				}
			}
			// The boolean result decides between showing an error and registering the copied file.
			boolean success = Utils.copyFile(file, target, true);
			if (!success) {
				String message = Messages.getString("config.dialog.visualpdf.visualisation.template.error.dialog.import");
				String templateName = file.getName();
				// Example: a file Sig.signpdf_tmpl is reported as Sig; the replace removes the
				// suffix wherever it occurs in the name.
				templateName = templateName.replace(".signpdf_tmpl", "");
				message = message.replace("NAME", templateName);
				JLabel messageLabel = (JLabel) ComponentUtils.makeFocusable(new JLabel(message));
				String title = Messages.getString("config.dialog.visualpdf.visualisation.template.error.dialog.title");
				JOptionPane.showMessageDialog(SignatureFieldTemplateDialog.this.frame, messageLabel, title, JOptionPane.ERROR_MESSAGE);
				return;
			}
			// The registry drops any template with the same name, notifying listeners, and appends
			// a new entry for the copied file.
			SignatureFieldTemplate t = SignatureFieldTemplateList.getInstance().addTemplate(projectBox, file.getName());
			try {
				// If loading fails, an error is shown, the new template is deleted and any row
				// with that file name is removed from the model.
				t.load();
			} catch (IOException ex) {
				LOG.error("", ex);
				String message = Messages.getString("config.dialog.visualpdf.visualisation.template.error.dialog.import");
				String templateName = file.getName();
				templateName = templateName.replace(".signpdf_tmpl", "");
				message = message.replace("NAME", templateName);
				JLabel messageLabel = (JLabel) ComponentUtils.makeFocusable(new JLabel(message));
				String title = Messages.getString("config.dialog.visualpdf.visualisation.template.error.dialog.title");
				JOptionPane.showMessageDialog(SignatureFieldTemplateDialog.this.frame, messageLabel, title, JOptionPane.ERROR_MESSAGE);
				t.delete();
				// When the import replaced an existing file, the row found here is the old one
				// with the same name.
				int row = indexOfTemplate(file.getName());
				if (row != -1) {
					((DefaultListModel<SignatureFieldTemplate>) SignatureFieldTemplateDialog.this.list.getModel()).remove(row);
				}
				return;
			}
			// A replaced file already has a row with that name, so that row takes the new
			// template instead of adding a second row.
			if (exists) {
				int row = indexOfTemplate(file.getName());
				if (row != -1) {
					((DefaultListModel<SignatureFieldTemplate>) SignatureFieldTemplateDialog.this.list.getModel()).set(row, t);
				}
				return;
			}
			// A new name is appended at the end of the model, the same place the registry appended
			// it.
			ListModel model = SignatureFieldTemplateDialog.this.list.getModel();
			((DefaultListModel) model).addElement(t);
		}

		/**
		 * Returns null when the chooser is cancelled, yields no file or picks an unreadable file.
		 * Otherwise it remembers the file's folder for the next chooser.
		 */
		private File getImportFile() {
			JFileChooser fileChooser = new JFileChooser();
			fileChooser.setPreferredSize(GUIUtils.createRelativeToParent(Document.getInstance().getFrame()
				.getMinimumSize()));
			fileChooser.setDialogTitle(Messages.getString("config.dialog.visualpdf.visualisation.template.fileChooser.import.title"));
			fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
			fileChooser.setCurrentDirectory(new File(SignatureFieldTemplateDialog.this.getLastSelectedFolder()));
			fileChooser.setMultiSelectionEnabled(false);		
			// Lists only files accepted by the same template filter the registry uses to scan the
			// configuration folder.
			fileChooser.setFileFilter(SignatureFieldTemplate.fileFilter);
			int status = fileChooser.showOpenDialog(SignatureFieldTemplateDialog.this.frame);
			if (status != JFileChooser.APPROVE_OPTION) {
				return null;
			}
			File file = fileChooser.getSelectedFile();
			if (file == null) {
				LOG.info("File null");
			} else {
				LOG.info("File : {}", file.getAbsolutePath());
			}
			if (file == null) {
				return null;
			}
			if (!file.canRead()) {
				LOG.error("FILE_WRITE_PERMISSION_DENIED");			
				return null;
			}
			SignatureFieldTemplateDialog.this.storeSelecedFolder(file.getParent());
			return file;
		}
	}
	
	private class ExportAction extends AbstractAction implements ActionListener {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent event) {
			LOG.info("export");
			// The folder chooser opens only when a row is selected.
			int index = SignatureFieldTemplateDialog.this.list.getSelectedIndex();
			if (index == -1) {
				return;
			}
		    File saveFolder = getExportFolder();
			if (saveFolder == null) {
				return;
			}
			SignatureFieldTemplate template = SignatureFieldTemplateDialog.this.list.getSelectedValue();
			// The exported file keeps the template's name, so a second export to the same folder
			// asks before overwriting.
			File file = new File(saveFolder, template.getName());
			if (file.exists()) {
				String message = Messages.getString("config.dialog.visualpdf.visualisation.template.replace.dialog.message");
				message = message.replace("NAME", file.getName());
				String title = Messages.getString("config.dialog.visualpdf.visualisation.template.error.dialog.title");
				int reply = JOptionPane.showConfirmDialog(SignatureFieldTemplateDialog.this.frame, message, title, JOptionPane.YES_NO_OPTION);
				if (reply != JOptionPane.YES_OPTION) {
					return;
				}
			}
			// Copies the template's file; success ends the action without a message, and failure
			// shows an error that names the template without its suffix.
			boolean success = Utils.copyFile(template.asFile(), file, true);
			if (success) {
				return;
			}
			String message = Messages.getString("config.dialog.visualpdf.visualisation.template.error.dialog.export");
			String templateName = template.toString();
			templateName = templateName.replace(".signpdf_tmpl", "");
			message = message.replace("NAME", templateName);
			JLabel messageLabel = (JLabel) ComponentUtils.makeFocusable(new JLabel(message));
			String title = Messages.getString("config.dialog.visualpdf.visualisation.template.error.dialog.title");
			JOptionPane.showMessageDialog(SignatureFieldTemplateDialog.this.frame, messageLabel, title, JOptionPane.ERROR_MESSAGE);
		}

		private File getExportFolder() {
			JFileChooser fileChooser = new JFileChooser();
			fileChooser.setPreferredSize(GUIUtils.createRelativeToParent(Document.getInstance().getFrame()
				.getMinimumSize()));
			fileChooser.setDialogTitle(Messages.getString("config.dialog.visualpdf.visualisation.template.fileChooser.export.title"));
			// The selection is the target folder itself.
			fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			fileChooser.setCurrentDirectory(new File(SignatureFieldTemplateDialog.this.getLastSelectedFolder()));
			fileChooser.setMultiSelectionEnabled(false);		
			// With directories only, the save dialog accepts a folder that may not exist yet.
			int status = fileChooser.showSaveDialog(SignatureFieldTemplateDialog.this.frame);
			if (status != JFileChooser.APPROVE_OPTION) {
				return null;
			}
			File folder = fileChooser.getSelectedFile();
			if (folder == null) {
				LOG.info("Directory null");
			} else {
				LOG.info("Directory : {}", folder.getAbsolutePath());
			}
			if (folder == null) {
				return null;
			}
			// A missing folder is created along with its parents; if that fails, export stops as
			// if the chooser had been cancelled.
			if (!folder.exists()) {
				boolean success = folder.mkdirs();
				if (!success) {
					LOG.error("FILE_WRITE_PERMISSION_DENIED");			
					return null;
				}
			}
			SignatureFieldTemplateDialog.this.storeSelecedFolder(folder.getAbsolutePath());
			return folder;
		}
	}
	
	/**
	 * Cuts each template's display string at the first .signpdf_tmpl, so Sig.signpdf_tmpl is shown
	 * as Sig, and wraps the text in html tags so Swing renders it as HTML. Values that are not
	 * templates keep the default text.
	 */
	public static class TemplateListCellRenderer extends DefaultListCellRenderer {

		private static final long serialVersionUID = 1L;
		
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			// The superclass call sets colors, font and border for the selection and focus state;
			// only the text is replaced afterwards.
			super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
			if (value instanceof SignatureFieldTemplate) {
				SignatureFieldTemplate template = (SignatureFieldTemplate) value;
				String result = template.toString();
				int endIndex = result.indexOf(".signpdf_tmpl");
				if (endIndex != -1) {
					result = result.substring(0, endIndex);
				}
				setText("<html>" + result + "</html>");
			}
			return this;
		}
	}

	/**
	 * Registry callbacks: each one only logs an empty message and leaves the dialog's list model
	 * unchanged.
	 */
	@Override
	public void loaded(SignatureFieldTemplate template) {
		LOG.info("");
	}

	@Override
	public void stored(SignatureFieldTemplate template) {
		LOG.info("");
	}

	@Override
	public void deleted(SignatureFieldTemplate template) {
		LOG.info("");
	}

}
