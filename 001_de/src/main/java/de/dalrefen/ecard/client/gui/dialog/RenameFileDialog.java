/*
 * Asks the user what to do about a file that already exists and turns the answer into a
 * WorkingStep.Repeat value. A constructor stores the file and the mode, then calls init, which
 * builds a text area naming the file and its parent folder above a radio group, an optional repeat
 * checkbox and an OK button, preselects a choice and makes the dialog modal. showDialog then
 * blocks on setVisible until OK or closing the window ends it, and maps okPressed, the selected
 * radio button, the checkbox and the mode to the result. In zip mode the overwrite choice and the
 * checkbox are never shown.
 */
package de.dalrefen.ecard.client.gui.dialog;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.control.step.working.WorkingStep;
import de.dalrefen.ecard.client.control.step.working.WorkingStep.Repeat;
import de.dalrefen.ecard.client.gui.MultiLineTooltips;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.buttons.AccessibleRadioButton;
import de.dalrefen.ecard.client.gui.view.component.label.AccessibleJLabel;
import de.dalrefen.ecard.client.model.Document;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Ein Dialogfenster, dass angezeigt wird wenn die Datei bereits existiert.
 * 
 */
public class RenameFileDialog extends JDialog {
	
	private static final long serialVersionUID = 1L;

	WorkingStep.Repeat returnValue = Repeat.CANCEL;
	
	/**
	 * Wird gesetzt, wenn der Dialog über OK geschlossen wird.
	 */
	private boolean okPressed = false;
	
	/**
	 * Enthält die Datei, die der Benutzer eventuell umbenennen soll.
	 * */
	private File file;
	
	/**
	 * Zip Archiv oder nicht;
	 * **/
	private boolean isZipArchiv=false;
	
	/**
	 * overwriteButton is created in both modes, but only plain mode adds it to the group and the
	 * panel; repeatCheckBox stays null in zip mode.
	 */
	private AccessibleRadioButton overwriteButton;
	private AccessibleRadioButton skipButton;
	private JCheckBox repeatCheckBox;

	
	/**
	 * Erzeugt einen RenameFileDialog.
	 * 
	 * @param inpFile Die zu überschreibende Datei
	 */
	public RenameFileDialog(File inpFile){
		super(Document.getInstance().getFrame());
		// The file must be set before init, which reads its name and calls
		// getParentFile().getAbsolutePath(), so the file needs a non-null parent.
		file=inpFile;
		setTitle(Messages.getString("dialog.file.exist.title"));
		
		init();
		setResizable(true);
	}
	
	/**
	 * Erzeugt einen RenameFileDialog.
	 * 
	 * @param inpFile Die zu überschreibende Datei
	 * @param isZipArchiv Auf true setzen, wenn RenameFileDialog fuer ein Zip erzeugt wird
	 */
	public RenameFileDialog(File inpFile, boolean isZipArchiv){
		file=inpFile;
		// The flag is assigned before init because init decides from it which controls exist and
		// which texts are loaded.
		this.isZipArchiv=isZipArchiv;
		setTitle(Messages.getString("dialog.file.exist.zip.title"));
		
		init();
		setResizable(true);
	}
	
	
	private void init(){
		ButtonGroup buttonGroup = new ButtonGroup();
		JPanel buttonPanel = new JPanel();
		GridBagLayout buttonLayout = new GridBagLayout();
		// Minimum sizes for the first row and columns. The panel holds the radio group at row 0,
		// the repeat checkbox at row 1 in plain mode, and OK at row 2.
		buttonLayout.rowHeights = new int[] { 7};
		buttonLayout.columnWidths = new int[] { 0,7};
		buttonPanel.setLayout(buttonLayout);
		buttonPanel.setBorder(BorderFactory.createEmptyBorder(0, 20, 20, 20));
		getContentPane().add(buttonPanel, BorderLayout.CENTER);
		
		if (!isZipArchiv){
			{
				this.repeatCheckBox = new JCheckBox(Messages.getString("dialog.file.exist.repeat"));
				repeatCheckBox.setToolTipText(MultiLineTooltips.wrapToolTip(Messages.getString("dialog.file.exist.repeat.tooltip"),80));
				JPanel repeatPanel = ComponentUtils.layoutCheckbox(repeatCheckBox);
				GridBagConstraints gbc_repeatCheckBox = new GridBagConstraints();
				gbc_repeatCheckBox.anchor = GridBagConstraints.WEST;
				gbc_repeatCheckBox.gridx = 0;
				gbc_repeatCheckBox.gridy = 1;
				buttonPanel.add(repeatPanel, gbc_repeatCheckBox);
			}
		}
		{
			JPanel buttonButtonsPanel = new JPanel();
			// Three fixed rows; in zip mode only two buttons are added, so the last row stays
			// empty.
			buttonButtonsPanel.setLayout(new GridLayout(3,1));					
			GridBagConstraints con = new GridBagConstraints();
			con.fill=GridBagConstraints.HORIZONTAL;
			con.insets=new Insets(5, 15, 5, 5);
			con.weightx=1;
			con.gridy=0;
			con.gridx=0;
			buttonPanel.add(buttonButtonsPanel, con);
			{
				
				overwriteButton = new AccessibleRadioButton(Messages.getString("dialog.file.exist.button0"),Messages.getString("dialog.file.exist.button0.tooltip"));
				overwriteButton.setName("overwriteButton");
				if (!isZipArchiv){
					buttonGroup.add(overwriteButton); // Nur Aktiv, bei gewoehnlichen Dateien.
					buttonButtonsPanel.add(overwriteButton);							
				}
			}										
			{
				// In zip mode this choice yields ZIP_ENTRY_RENAME; in plain mode it yields SKIP,
				// or SKIP_ALL with the checkbox ticked.
				skipButton = new AccessibleRadioButton();
				skipButton.setName("renameButton");
				if (isZipArchiv){
					skipButton.setText(Messages.getString("dialog.file.exist.zip.button1"));
					skipButton.setToolTipText(Messages.getString("dialog.file.exist.zip.button1.tooltip"));
				} else {
					skipButton.setText(Messages.getString("dialog.file.exist.button1"));
					skipButton.setToolTipText(Messages.getString("dialog.file.exist.button1.tooltip"));
				}					
				buttonGroup.add(skipButton);	
				buttonButtonsPanel.add(skipButton);
			}
			{
				// Kept only locally: showDialog sees this choice only as neither skip nor
				// overwrite being selected, which returns CANCEL.
				AccessibleRadioButton cancelProcessButton = new AccessibleRadioButton();
				cancelProcessButton.setName("cancelButton");
				if (isZipArchiv){
					cancelProcessButton.setText(Messages.getString("dialog.file.exist.zip.button2"));
					cancelProcessButton.setToolTipText(Messages.getString("dialog.file.exist.zip.button2.tooltip"));
				} else {
					cancelProcessButton.setText(Messages.getString("dialog.file.exist.button2"));
					cancelProcessButton.setToolTipText(Messages.getString("dialog.file.exist.button2.tooltip"));
				}
		
				buttonGroup.add(cancelProcessButton);	
				buttonButtonsPanel.add(cancelProcessButton);
			}
			
		}						
		{
			JPanel textPanel= new JPanel();
			textPanel.setBorder(BorderFactory.createEmptyBorder(20,20,0,20));
			// Rows of textPanel: 0 the message, 1 the file name caption and value, 2 the folder
			// caption and path, 3 the subtitle spanning both columns.
			GridBagLayout textPanelLayout = new GridBagLayout();
			textPanelLayout.columnWidths = new int[]{3,10};
			textPanelLayout.rowHeights = new int[]{1,1,1};
			textPanel.setLayout(textPanelLayout);
			JLabel messageLabel= new JLabel();
			messageLabel.setOpaque(false);
			getContentPane().add(textPanel, BorderLayout.NORTH);
			
			if (isZipArchiv){
				messageLabel.setText(Messages.getString("dialog.file.exist.zip.message"));
			} else {
				messageLabel.setText(Messages.getString("dialog.file.exist.message"));
			}			
			GridBagConstraints gbc_messageLabel = new GridBagConstraints();
			gbc_messageLabel.insets= new Insets(0,5,0,0);
			gbc_messageLabel.gridy=0;
			gbc_messageLabel.gridx=0;
			gbc_messageLabel.gridwidth=2;		
			gbc_messageLabel.fill=GridBagConstraints.HORIZONTAL;						
			gbc_messageLabel.anchor=GridBagConstraints.NORTHWEST;
			gbc_messageLabel.weighty=1;
			gbc_messageLabel.weightx=1;
			
			textPanel.add(messageLabel,gbc_messageLabel);
			
			JLabel dateiLabel = new JLabel(Messages.getString("dialog.file.exist.file.name"));
			GridBagConstraints gbc_dateiLabel = new GridBagConstraints();
			gbc_dateiLabel.insets= new Insets(5,15,0,0);
			gbc_dateiLabel.gridy=1;
			gbc_dateiLabel.gridx=0;
			textPanel.add(dateiLabel,gbc_dateiLabel);
			
			AccessibleJLabel dateiNameLabel = new AccessibleJLabel(file.getName());
			// The accessible name is the caption text and the description is the file name, so
			// assistive tools read caption and value as a pair.
			dateiNameLabel.getAccessibleContext().setAccessibleName(dateiLabel.getText());
			dateiNameLabel.getAccessibleContext().setAccessibleDescription(dateiNameLabel.getText());
			
			
			GridBagConstraints gbc_dateiNameLabel = new GridBagConstraints();
			gbc_dateiNameLabel.insets= new Insets(5,5,0,0);
			gbc_dateiNameLabel.ipadx=0;
			
			gbc_dateiNameLabel.fill=GridBagConstraints.HORIZONTAL;
			gbc_dateiNameLabel.anchor=GridBagConstraints.WEST;
			gbc_dateiNameLabel.weightx=1;
			gbc_dateiNameLabel.gridy=1;	
			gbc_dateiNameLabel.gridx=1;
			gbc_dateiNameLabel.fill=GridBagConstraints.HORIZONTAL;
			textPanel.add(dateiNameLabel,gbc_dateiNameLabel);
			
			JLabel dateiPath = new JLabel(Messages.getString("dialog.file.exist.file.path"));
			GridBagConstraints gbc_dateiPath = new GridBagConstraints();
			gbc_dateiPath.insets= new Insets(0,15,0,0);
			
			gbc_dateiPath.gridy=2;
			gbc_dateiPath.gridx=0;

			textPanel.add(dateiPath,gbc_dateiPath);
			String pathString = file.getParentFile().getAbsolutePath();
			// The displayed text and tooltip use the path wrapped at 80 characters, while the
			// accessible description keeps the unwrapped path.
			pathString = MultiLineTooltips.wrapToolTip(pathString, 80);
			
			AccessibleJLabel dateitxtpathLabel = new AccessibleJLabel(pathString);
			dateitxtpathLabel.getAccessibleContext().setAccessibleName(dateiPath.getText());
			dateitxtpathLabel.getAccessibleContext().setAccessibleDescription(file.getParentFile().getAbsolutePath());
			dateitxtpathLabel.setToolTipText(pathString);

			GridBagConstraints gbc_dateitxtpathLabel = new GridBagConstraints();
			gbc_dateitxtpathLabel.insets= new Insets(0,5,0,0);
			gbc_dateitxtpathLabel.ipadx=0;
			gbc_dateitxtpathLabel.ipady=10;
			gbc_dateitxtpathLabel.fill=GridBagConstraints.HORIZONTAL;						
			gbc_dateitxtpathLabel.anchor=GridBagConstraints.WEST;
			gbc_dateitxtpathLabel.weightx=1;
			gbc_dateitxtpathLabel.gridy=2;	
			gbc_dateitxtpathLabel.gridx=1;
			gbc_dateitxtpathLabel.fill=GridBagConstraints.HORIZONTAL;	
			textPanel.add(dateitxtpathLabel,gbc_dateitxtpathLabel);
			
			AccessibleJLabel subTitle=new AccessibleJLabel(Messages.getString("dialog.file.exist.subtitle"));
			GridBagConstraints gbc_subTitle = new GridBagConstraints();
			gbc_subTitle.insets= new Insets(5,5,0,0);
			
			gbc_subTitle.gridy=3;	
			gbc_subTitle.gridx=0;
			gbc_subTitle.gridwidth=2;
			gbc_subTitle.weighty=1;
			gbc_subTitle.fill=GridBagConstraints.BOTH;
			gbc_subTitle.anchor=GridBagConstraints.WEST;
			textPanel.add(subTitle,gbc_subTitle);
			
		}
		JButton okButton = new JButton();
		okButton.setName("OK");
		if (isZipArchiv){										
			okButton.setText(Messages.getString("dialog.file.exist.zip.button3"));
			okButton.setToolTipText(Messages.getString("dialog.file.exist.zip.button3.tooltip"));
		} else {										
			okButton.setText(Messages.getString("dialog.file.exist.button3"));
			okButton.setToolTipText(Messages.getString("dialog.file.exist.button3.tooltip"));
		}
		GridBagConstraints gbc_okButton = new GridBagConstraints(); 
		gbc_okButton.fill = GridBagConstraints.NONE;
		gbc_okButton.weightx = 1;
		gbc_okButton.gridy = 2;
		gbc_okButton.gridx = 0;
		gbc_okButton.insets = new Insets(5, 5, 5, 5);
		buttonPanel.add(okButton, gbc_okButton);
		// okPressed is set before dispose; dispose ends the modal wait in showDialog, which uses
		// the flag to tell OK apart from closing the window.
		okButton.addActionListener(e -> { okPressed = true; dispose(); });
		okButton.addKeyListener(new KeyListener() {
			
			@Override
			public void keyTyped(KeyEvent e) {					
			}
			
			@Override
			public void keyReleased(KeyEvent e) {					
			}
			
			@Override
			public void keyPressed(KeyEvent e) {
				// Enter or space on the focused OK button runs doClick, which fires the same
				// action listener as a mouse click.
				if (e.getKeyChar() == '\n' || e.getKeyChar() == ' ') {
					((JButton)e.getSource()).doClick();
				}
			}
		});

		// pack gives the dialog its size before positioning; a new Frame that is never shown as
		// reference makes Swing center the dialog on the screen.
		pack();
		setLocationRelativeTo(new Frame());
		setResizable(true);
		// Must be set before showDialog calls setVisible, since only a modal dialog blocks there
		// until it is disposed.
		setModal(true);
		
		// Preselection keeps one radio button selected from the start; in zip mode overwrite is
		// not shown, so skip is chosen. Example: in zip mode, closing the window without touching
		// anything returns ZIP_ENTRY_RENAME.
		if (isZipArchiv){
			skipButton.setSelected(true);
			okButton.requestFocus();
		} else {
			overwriteButton.setSelected(true);
			okButton.requestFocus();
		}
		
		
	}
	
	/**
	 * Zeigt diesen Dialog an und wartet bis der Dialog geschlossen wird.
	 * 
	 * @return Gibt den Rückgabewert als Repeat Objekt zurück.
	 */
	public WorkingStep.Repeat showDialog(){
		// Blocks until the dialog is disposed. Closing the window also returns here; for plain
		// files that gives CANCEL, otherwise the result follows the selected radio button.
		setVisible(true);
		requestFocus();
		// In plain mode, leaving without OK gives CANCEL whatever is selected; zip mode falls
		// through to the radio state.
		if (!okPressed && !isZipArchiv){
			return Repeat.CANCEL;
		}
		
		if (skipButton.isSelected()){
			if (!isZipArchiv){
				// Example in plain mode: skip selected with the checkbox ticked gives SKIP_ALL,
				// unticked gives SKIP.
				if (repeatCheckBox != null && repeatCheckBox.isSelected()) {
					return Repeat.SKIP_ALL;
				} else {
					return  Repeat.SKIP;
				}
			} else {
				return Repeat.ZIP_ENTRY_RENAME;				
			}			
		} else if (overwriteButton != null && overwriteButton.isSelected()){ 
			if (repeatCheckBox != null && repeatCheckBox.isSelected()) {
				return Repeat.OVERWRITE_ALL;
			} else {
				return  Repeat.OVERWRITE;
			}
		} else{
			// Selecting the cancel radio button is the remaining way to get here.
			return Repeat.CANCEL;
		}
	}
	
}
