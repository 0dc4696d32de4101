/*
 * Shows a modal dialog that lists the removable subsequent processes of a SubsequentProcessHandler
 * in a single-selection table. Its buttons add, change or remove entries, or close the dialog. Add
 * and change open a SubsequentProcessDialog and pass any returned process to the handler's
 * addSubsequentProcess. Remove passes the selected entries to removeSubsequentProcess and drops
 * the row from the table model. Every button reports to actionPerformed, which dispatches on the
 * event source; keyboard shortcuts either call the same helpers directly or simulate a click
 * through DeleteAction and EscapeAction.
 */
package de.dalrefen.ecard.client.gui.dialog.config;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.action.SubsequentProcessHandler;
import de.dalrefen.ecard.client.gui.GUIUtils;
import de.dalrefen.ecard.client.gui.SignerTheme;
import de.dalrefen.ecard.client.gui.view.component.CurvedBorder;
import de.dalrefen.ecard.client.gui.view.component.buttons.IconButton;
import de.dalrefen.ecard.client.gui.view.component.table.SubsequentProcessTable;
import de.dalrefen.ecard.client.gui.view.component.table.SubsequentProcessTableModel;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.SubsequentProcess;
import de.dalrefen.ecard.client.model.SubsequentProcessFactory;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;

/**
 * Manager for SubsequentProcesses. Lets user add, change, remove
 * SubsequentProcesses. {@link SubsequentProcessHandler} manages the
 * SubsequentProcesses.
 */
public class ManageSubsequentProcessDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;
	protected static final String COMPONENT_KEY = "subsequentprocess";
	/**
	 * Parent window, used for sizing and as the owner of the SubsequentProcessDialog that add and
	 * change open.
	 */
	private final JFrame frame;
	private JPanel content;

	private IconButton addButton;
	private IconButton changeButton;
	private IconButton cancelButton;
	private IconButton removeButton;
	private SubsequentProcessTable subsequentProcessTable;
	/**
	 * Set by the last remove click to the selected entries; it is null before any removal and is
	 * returned by getProcessesToRemove.
	 */
	private transient List<SubsequentProcess> subprocessesToRemove;
	/**
	 * Receives every add, change and remove. Like the list above it is transient, so neither field
	 * is written when the dialog is serialized.
	 */
	private final transient SubsequentProcessHandler handler;

	/**
	 * Creates the modal dialog
	 * 
	 * @param parentFrame - The JFrame parent of this modal dialog
	 * @param processHandler - Handling changes
	 */
	public ManageSubsequentProcessDialog(JFrame parentFrame, SubsequentProcessHandler processHandler) {
		// Passing true makes the dialog modal, so setVisible(true) blocks the caller until the
		// dialog is closed.
		super(parentFrame, true);
		handler = processHandler;
		frame = parentFrame;
		setTitle(Messages.getString("config.dialog.subsequentprocess.description.header"));
		initComponents();
		// Sizing starts from the parent's minimum size and falls back to its current size when
		// that is null. The same size, scaled by 0.95 and 0.4, serves as both the minimum and the
		// initial size.
		final Dimension parentDimension = frame.getMinimumSize() == null ? frame.getSize() : frame.getMinimumSize();
		setMinimumSize(GUIUtils.createRelativeToParent(parentDimension, 0.95, 0.4));
		setSize(GUIUtils.createRelativeToParent(parentDimension, 0.95, 0.4));
		setResizable(true);
		setLocationRelativeTo(frame);
	}

	private void initComponents() {
		content = new JPanel();
		getContentPane().add(content);
		BorderLayout layout = new BorderLayout();
		content.setLayout(layout);
		content.add(createSubsequentProcessPanel(), BorderLayout.CENTER);
		content.add(createButtonPanel(), BorderLayout.SOUTH);
		// pack runs before the table is filled. The rows are then loaded from the handler, which
		// needs the table created in createSubsequentProcessPanel.
		this.pack();
		setSubsequentProcesses(handler.getRemoveableSubsequentProcesses());
	}

	/**
	 * Table with a list of subsequent process
	 *
	 * @return The processes as scrollable panel
	 */
	private JPanel createSubsequentProcessPanel() {
		JPanel subsequentProcessPanel = new JPanel(new BorderLayout());
		subsequentProcessPanel = ComponentUtils.setTitledFocusableBorder(subsequentProcessPanel,
				Messages.getString("config.dialog.subsequentprocess.processes.title"));
		subsequentProcessTable = new SubsequentProcessTable();
		// With single selection at most one row is selected, so changeAction and the remove branch
		// work on one entry.
		subsequentProcessTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scrollPane = new JScrollPane(subsequentProcessTable);
		subsequentProcessPanel.add(scrollPane);
		return subsequentProcessPanel;

	}

	/**
	 * Buttons at the bottom of the dialog
	 *
	 * @return The panel with 4 buttons
	 */
	private JPanel createButtonPanel() {
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(CurvedBorder.createDefault());
		buttonPanel.setBackground(SignerTheme.BOREUM_PETROL_MENU);
		buttonPanel.setOpaque(true);

		addButton = new IconButton("config.dialog.subsequentprocess.add");
		configureButton(addButton);
		// Enter or Space on the focused add button runs addAction directly. The event is then
		// consumed, and the isConsumed check skips events that were already handled.
		addButton.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent keyEvent) {
				if (keyEvent.isConsumed()) {
					return;
				}
				switch (keyEvent.getKeyCode()) {
				case KeyEvent.VK_ENTER:
				case KeyEvent.VK_SPACE:
					addAction();
					keyEvent.consume();
					break;
				default:
					break;
				}
			}
		});

		changeButton = new IconButton("config.dialog.subsequentprocess.change");
		configureButton(changeButton);
		changeButton.addKeyListener(new KeyAdapter() {

			@Override
			public void keyPressed(KeyEvent keyEvent) {
				if (keyEvent.isConsumed()) {
					return;
				}
				switch (keyEvent.getKeyCode()) {
				case KeyEvent.VK_ENTER:
				case KeyEvent.VK_SPACE:
					changeAction();
					keyEvent.consume();
					break;
				default:
					break;
				}
			}
		});

		removeButton = new IconButton("config.dialog.subsequentprocess.remove");
		configureButton(removeButton);
		// Register keyEvent
		InputMap keyMap = removeButton.getInputMap(JButton.WHEN_IN_FOCUSED_WINDOW);
		keyMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0), "deleteAction");
		keyMap = removeButton.getInputMap(JButton.WHEN_FOCUSED);
		keyMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "deleteAction");
		ActionMap actionMap = removeButton.getActionMap();
		actionMap.put("deleteAction", new DeleteAction());

		cancelButton = new IconButton("config.dialog.subsequentprocess.cancel");
		configureButton(cancelButton);
		// Escape closes the dialog from anywhere in the window, while Enter does so only when
		// cancel has focus. Both keys go through EscapeAction, which clicks the button.
		keyMap = cancelButton.getInputMap(JButton.WHEN_IN_FOCUSED_WINDOW);
		keyMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escapeAction");
		keyMap = cancelButton.getInputMap(JButton.WHEN_FOCUSED);
		keyMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "escapeAction");
		actionMap = cancelButton.getActionMap();
		actionMap.put("escapeAction", new EscapeAction());

		buttonPanel.add(addButton);
		buttonPanel.add(changeButton);
		buttonPanel.add(removeButton);
		// The blank label only adds horizontal space before the cancel button.
		buttonPanel.add(new JLabel("             "));
		buttonPanel.add(cancelButton);
		return buttonPanel;
	}

	/**
	 * This method returns subsequent processes to be removed
	 *
	 * @return The list of processes to remove
	 */
	public List<SubsequentProcess> getProcessesToRemove() {
		return subprocessesToRemove;
	}

	/**
	 * This method sets the processes shown in the table
	 * 
	 * @param subsequentProcesses - The process list
	 */
	public void setSubsequentProcesses(final List<SubsequentProcess> subsequentProcesses) {
		// The list goes straight to the table, and revalidate lets the layout adjust to the new
		// rows.
		subsequentProcessTable.setData(subsequentProcesses);
		content.revalidate();
	}

	/**
	 * Show a message to user, that there was no selection
	 */
	public void showNoSelectionMessage() {
		Document.getInstance().showMessageDialogText(this, Messages.getString("config.dialog.subsequentprocess.selection"));
	}

	@Override
	public void actionPerformed(final ActionEvent evt) {
		if (evt != null) {
			// Cancel hides and disposes the dialog, then returns before the other branches are
			// checked.
			if (evt.getSource().equals(cancelButton)) {
				setVisible(false);
				dispose();
				return;
			}

			if (evt.getSource().equals(removeButton)) {
				// -1 means no row is selected; in that case a message is shown instead of removing
				// anything.
				if (subsequentProcessTable.getSelectedRow() == -1) {
					showNoSelectionMessage();
				} else {
					subprocessesToRemove = subsequentProcessTable.getSelectedData();
					if (subprocessesToRemove != null && handler != null) {
						// Each entry goes to the handler first, then the selected row is removed
						// from the model so the table stays in step with the handler.
						for (SubsequentProcess process : subprocessesToRemove) {
							handler.removeSubsequentProcess(process);
							((SubsequentProcessTableModel) subsequentProcessTable.getModel()).removeRow(subsequentProcessTable.getSelectedRow());
						}
					}
				}
				return;
			}

			if (evt.getSource().equals(addButton)) {
				addAction();
				return;
			}

			if (evt.getSource().equals(changeButton)) {
				changeAction();
			}
		}
	}

	/**
	 * Changes an existing SubsequentProcess by opening {@link SubsequentProcessDialog}
	 */
	private void changeAction() {
		if (subsequentProcessTable.getSelectedRow() == -1) {
			showNoSelectionMessage();
		} else {
			// The row is read straight from the model's data vector using the selected index. Its
			// first cell holds the SubsequentProcess, which is where addAction stores it.
			Vector row = ((SubsequentProcessTableModel) subsequentProcessTable.getModel()).getDataVector().get(subsequentProcessTable.getSelectedRow());
			SubsequentProcess selectedProcess = (SubsequentProcess) row.get(0); //the first column holds the process
			// The dialog is handed the selected process and its existing unique id.
			SubsequentProcessDialog continueProcessDialog = new SubsequentProcessDialog(frame, selectedProcess, selectedProcess.getUniqueId());
			continueProcessDialog.setVisible(true);
			SubsequentProcess process = continueProcessDialog.getProcess();
			// A null result means the dialog returned no process, and nothing is passed to the
			// handler.
			if (process != null) {
				handler.addSubsequentProcess(process);
			}
		}
	}

	/**
	 * Adds a new SubsequentProcess by opening {@link SubsequentProcessDialog}
	 */
	private void addAction() {
		// A new id is built from the next counter; for example, counter 7 gives "COUNTER_7". No
		// existing process is passed to the dialog.
		int newSize = SubsequentProcessFactory.getNextProcessCounter();
		SubsequentProcessDialog continueProcessDialog = new SubsequentProcessDialog(frame, null, "COUNTER_" + newSize);
		continueProcessDialog.setVisible(true);
		SubsequentProcess process = continueProcessDialog.getProcess();
		if (process != null) {
			handler.addSubsequentProcess(process);
			// The new row is written into the data vector directly, with the process in its first
			// two cells, so fireTableDataChanged is needed for the table to show it.
			Vector<SubsequentProcess> temp = new Vector<>();
			temp.add(process);
			temp.add(process);
			((SubsequentProcessTableModel) subsequentProcessTable.getModel()).getDataVector().add(temp);
			((SubsequentProcessTableModel) subsequentProcessTable.getModel()).fireTableDataChanged();
		}
	}

	private void configureButton(JButton button) {
		// Registering this dialog as the listener makes clicks and doClick calls reach
		// actionPerformed. The focus listener switches between the empty and the focused curved
		// border.
		button.addActionListener(this);
		button.addFocusListener(ComponentUtils.createFocusListenerFor(button, CurvedBorder.EMPTY_BORDER, CurvedBorder.FOCUSED_BORDER));
	}

	/**
	 * Bound to Delete and to Enter on the remove button; clicking the button routes the key
	 * through actionPerformed just like a mouse click.
	 */
	private class DeleteAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent event) {
			removeButton.doClick();
		}
	}

	/**
	 * Bound to Escape and to Enter on the cancel button; the click goes through actionPerformed,
	 * which closes the dialog.
	 */
	private class EscapeAction extends AbstractAction {

		private static final long serialVersionUID = 1L;

		@Override
		public void actionPerformed(ActionEvent event) {
			cancelButton.doClick();
		}
	}
}
