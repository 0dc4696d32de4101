/*
 * Builds a configuration panel with one combo box per process whose process index is below 4, each
 * listing the subsequent processes that may run after that process. The panel keeps these boxes in
 * step with a shared list of subsequent processes. The list comes from Config, is sorted with
 * SubsequentProcessComparator, and every box is filled from it. The handler methods change the
 * list, clear stale references on processes and refill all boxes. The boxes sit in a map keyed by
 * process name, which save, storeValues and restoreValues use to read and write selections. A
 * property change rebuilds the whole view and keeps the user's current selections.
 */
package de.dalrefen.ecard.client.gui.dialog.config;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.action.SubsequentProcessHandler;
import de.dalrefen.ecard.client.control.process.ProcessI;
import de.dalrefen.ecard.client.gui.MultiLineTooltips;
import de.dalrefen.ecard.client.gui.step.SubseqentProcessCellRenderer;
import de.dalrefen.ecard.client.gui.view.component.LocaleChanger;
import de.dalrefen.ecard.client.gui.view.component.buttons.IconButton;
import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.JDICSubsequentProcess;
import de.dalrefen.ecard.client.model.ProcessSubsequentProcess;
import de.dalrefen.ecard.client.model.SubsequentProcess;
import de.dalrefen.ecard.client.model.SubsequentProcessComparator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Lets the user choose a subsequent process to be called after a given
 * application process.
 */
public class JPanelSubsequentProcess
		implements ConfigPanel, SubsequentProcessHandler, ItemListener, PropertyChangeListener {

	private JPanel content;
	/**
	 * Shared sorted list returned by getSubsequentProcesses; the handler methods change it in
	 * place and then refill every combo box from it.
	 */
	private List<SubsequentProcess> subsequentProcessList;
	/**
	 * Keyed by process name and filled only for processes with index below 4; it is rebuilt on
	 * each call of createSubsequentPanel.
	 */
	private final HashMap<String, JComboBox> subsequentComboBoxes = new HashMap<>();
	/**
	 * Holds the selections that storeValues captures before a rebuild, keyed by process;
	 * restoreValues reads them back and empties the map.
	 */
	private final HashMap<ProcessI, SubsequentProcess> storedSubsequentProcesses = new HashMap<>();

	public JPanelSubsequentProcess() {
		initContent();
		// initContent has to run first, because initGUI adds its panel to content.
		initGUI();
		LocaleChanger.getInstance().addObserver(this);
	}

	private void initContent() {
		content = new JPanel();
		content.setLayout(new BorderLayout());
	}

	protected void initGUI() {
		JPanel p = new JPanel();
		p.setLayout(new GridBagLayout());
		// Both sections share these insets and stack in rows 0 and 1, anchored to the top and
		// filled horizontally.
		Insets insets = new Insets(5, 5, 10, 5);
		p.add(createSubsequentPanel(),
				new GridBagConstraints(0, 0, 1, 1, 1, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
						insets, 0, 0));
		p.add(createButtonPanel(),
				new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL,
						insets, 0, 0));
		// Placing the grid in NORTH keeps it at the top of content instead of stretching it over
		// the full height.
		content.add(p, BorderLayout.NORTH);
	}

	private Component createSubsequentPanel() {
		// Process - Subsequent Process
		subsequentProcessList = Config.getInstance().getSubsequentProcessList();
		// The first fill of each box follows this comparator order, while later refills through
		// setSubsequentProcesses use sortForDropDownMenu.
		Collections.sort(subsequentProcessList, new SubsequentProcessComparator());
		SubseqentProcessCellRenderer tooltipListRenderer = new SubseqentProcessCellRenderer();

		// Panel
		JPanel processPanel = new JPanel(new GridBagLayout());
		processPanel = ComponentUtils.setTitledFocusableBorder(processPanel,
				Messages.getString("config.dialog.subsequentprocess2.title"));
		Insets insetsLabel = new Insets(5, 15, 5, 5);
		Insets insetsCombo = new Insets(5, 5, 5, 5);

		// Description
		JLabel description = new JLabel(Messages.getString("config.dialog.subsequentprocess2.text"));
		description.setFocusable(true);
		description.addFocusListener(ComponentUtils.createFocusListenerFor(description));
		processPanel.add(description, new GridBagConstraints(0, 0, 3, 1, 3, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.HORIZONTAL, insetsLabel, 0, 0));

		// Labels & Combo Boxes for all Processes with index below 4
		subsequentComboBoxes.clear();
		List<ProcessI> allProcesses = Document.getInstance().getProcessFactory().getProcesses();
		for (int i = 0; i < allProcesses.size(); i++) {
			ProcessI p = allProcesses.get(i);
			// The grid row is i + 1, taken from the position in the full process list, with row 0
			// holding the description. Skipped processes leave empty rows, which GridBagLayout
			// gives no height.
			if (p.getProcessName().getProcessIndex() < 4) {
				JLabel processLabel = new JLabel(Messages.getString(
						"config.dialog.subsequentprocess2." + p.getProcessName().getName() + ".label.text"));
				processLabel.setVerticalAlignment(SwingConstants.BOTTOM);
				processPanel.add(processLabel, new GridBagConstraints(1, i + 1, 1, 1, 0, 0, GridBagConstraints.EAST,
						GridBagConstraints.NONE, insetsLabel, 0, 0));

				JComboBox subsequentComboBox = new JComboBox();
				processLabel.setLabelFor(subsequentComboBox);
				// The key must match the process name used for lookups in setSubsequentProcesses,
				// save, storeValues and restoreValues.
				subsequentComboBoxes.put(p.getProcessName().getName(), subsequentComboBox);
				subsequentComboBox.setRenderer(tooltipListRenderer);
				processPanel.add(subsequentComboBox, new GridBagConstraints(2, i + 1, 1, 1, 1, 1,
						GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insetsCombo, 0, 0));
				// The box is filled before the listener is attached, so the first selection does
				// not go through itemStateChanged; populateCombobox sets the tooltip itself.
				populateCombobox(p, subsequentComboBox, subsequentProcessList);
				subsequentComboBox.addItemListener(this);
			}
		}
		return processPanel;
	}

	private Component createButtonPanel() {
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		buttonPanel = ComponentUtils.setTitledFocusableBorder(buttonPanel,
				Messages.getString("config.dialog.subsequentprocess2.more.title"));
		IconButton manageProcessButton = new IconButton();
		// The action is handed this panel as its SubsequentProcessHandler.
		manageProcessButton.setAction(Document.getInstance().getActionFactory().createManageSubsequentProcess(this));
		manageProcessButton.setVerticalTextPosition(SwingConstants.CENTER);
		manageProcessButton.setHorizontalTextPosition(SwingConstants.TRAILING);
		manageProcessButton.setToolTipText(MultiLineTooltips.wrapToolTip(manageProcessButton.getToolTipText()));

		JLabel description = new JLabel(Messages.getString("action.subsequentprocess.manage.label"));
		description.setHorizontalAlignment(SwingConstants.TRAILING);
		description.setFocusable(true);
		description.addFocusListener(ComponentUtils.createFocusListenerFor(description));
		buttonPanel.add(description, new GridBagConstraints(0, 0, 1, 1, 3, 0, GridBagConstraints.NORTHWEST,
				GridBagConstraints.NONE, new Insets(5, 15, 10, 5), 0, 0));
		// Label and button share cell (0,0); the larger top inset of 60 places the button lower in
		// that cell than the label.
		buttonPanel.add(manageProcessButton, new GridBagConstraints(0, 0, 1, 1, 3, 0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(60, 5, 10, 5), 0, 0));

		return buttonPanel;
	}

	/**
	 * This method sets data to the comboboxes
	 * 
	 * @param subProcesses - Subsequent processes for the combo boxes
	 */
	public void setSubsequentProcesses(List<SubsequentProcess> subProcesses) {
		// Any "none" entries are moved to the front in a new list. Each box is looked up by name,
		// so this relies on createSubsequentPanel having built a box for every process with index
		// below 4.
		List<SubsequentProcess> subProcessesSorted = sortForDropDownMenu(subProcesses);
		List<ProcessI> signerProcesses = Document.getInstance().getProcessFactory().getProcesses();
		for (ProcessI p : signerProcesses) {
			if (p.getProcessName().getProcessIndex() < 4) {
				JComboBox cb = subsequentComboBoxes.get(p.getProcessName().getName());
				populateCombobox(p, cb, subProcessesSorted);
			}
		}
	}

	@Override
	public JPanel getView() {
		return content;
	}

	private void populateCombobox(ProcessI p, JComboBox subsequentComboBox,
			List<SubsequentProcess> subsequentProcessList) {
		// removeAllItems drops the old entries and selection before the box is refilled.
		subsequentComboBox.removeAllItems();
		for (SubsequentProcess sp : subsequentProcessList) {
			// A ProcessSubsequentProcess that names p itself is skipped, so no process is offered
			// as its own successor.
			if (sp instanceof ProcessSubsequentProcess && ((ProcessSubsequentProcess) sp).getProcessName().equals(p.getProcessName())) {
				continue;
			}
			subsequentComboBox.addItem(sp);
			// The entry whose unique id equals the UID stored on p gets selected along with its
			// tooltip. A null UID matches nothing, and without a match the box keeps whatever item
			// its model picked while filling, which for a default model is the first one added.
			if (sp.getUniqueId().equals(p.getSubsequentProcessUID())) {
				subsequentComboBox.setSelectedItem(sp);
				subsequentComboBox.setToolTipText(getTooltiptext(sp));
			}
		}
	}

	@Override
	public void addSubsequentProcess(SubsequentProcess subsequentProcess) {
		// contains uses equals, so a process that is already present, such as one just edited, is
		// not added twice but still causes a resort and a refill.
		if (!subsequentProcessList.contains(subsequentProcess)) {
			subsequentProcessList.add(subsequentProcess);
		}
		Collections.sort(subsequentProcessList, new SubsequentProcessComparator());
		setSubsequentProcesses(subsequentProcessList);
	}

	/**
	 * Puts the "none" process at the top of the list, keeping the order of
	 * all other entries.
	 *
	 * @param subsequentProcessList the processes to order
	 * @return the ordered list
	 */
	private List<SubsequentProcess> sortForDropDownMenu(List<SubsequentProcess> subsequentProcessList) {
		List<SubsequentProcess> resultList = new ArrayList<>();
		// Trace for [A, none, B]: A goes to index 0 and i becomes 1, then none goes to 0 and i
		// becomes 2, then B goes to 2, giving [none, A, B]. Since i always equals the result size,
		// other entries are appended in order, and several "none" entries end up at the front in
		// reverse order.
		int i = 0;
		for (SubsequentProcess tmpSubsequentProcess : subsequentProcessList) {
			if ((tmpSubsequentProcess instanceof ProcessSubsequentProcess)
					&& ("none".equals(((ProcessSubsequentProcess) tmpSubsequentProcess).getProcessName().getName()))) {
				resultList.add(0,tmpSubsequentProcess);
				i++;
			} else {
				resultList.add(i, tmpSubsequentProcess);
				i++;
			}
		}
		return resultList;
	}

	@Override
	public void removeSubsequentProcess(SubsequentProcess subsequentProcess) {
		// Processes whose stored UID matches the removed entry get that UID cleared before the
		// boxes are refilled, so none of them points at an entry that is no longer offered.
		subsequentProcessList.remove(subsequentProcess);
		// check if subsequent process uid is in process factory
		// if yes, set it to null
		List<ProcessI> processes = Document.getInstance().getProcessFactory().getProcesses();
		for (ProcessI processI : processes) {
			if (subsequentProcess.getUniqueId().equals(processI.getSubsequentProcessUID())) {
				processI.setSubsequentProcessUID(null);
			}
		}
		setSubsequentProcesses(subsequentProcessList);
	}

	@Override
	public List<SubsequentProcess> getSubsequentProcesses() {
		return subsequentProcessList;
	}

	@Override
	public List<SubsequentProcess> getRemoveableSubsequentProcesses() {
		// Entries of type JDICSubsequentProcess or ProcessSubsequentProcess are left out. The
		// result is a new list, empty when no entry qualifies.
		List<SubsequentProcess> removeable = new ArrayList<>();
		for (SubsequentProcess sp : getSubsequentProcesses()) {
			if (!(sp instanceof JDICSubsequentProcess)
					&& !(sp instanceof ProcessSubsequentProcess)) {
				removeable.add(sp);
			}
		}
		return removeable;
	}

	@Override
	public void itemStateChanged(ItemEvent evt) {
		if (evt != null) {
			JComboBox cb = (JComboBox) evt.getSource();
			if (cb != null) {
				SubsequentProcess sp = (SubsequentProcess) cb.getSelectedItem();
				if (sp != null) {
					// Keeps the tooltip showing the command and parameter of the current choice; a
					// null selection leaves the tooltip unchanged.
					cb.setToolTipText(getTooltiptext(sp));
				}
			}
		}
	}

	private String getTooltiptext(SubsequentProcess sp) {
		if (sp == null) {
			return null;
		}
		// For example, process "run" with parameter "-x" gives "run -x", and a null parameter
		// gives "run " with a trailing space.
		return sp.getProcess() + " " + (sp.getDefaultProcessParam() == null ? "" : sp.getDefaultProcessParam());
	}

	public void reinit() {
		// Replaces the shared list with the one from Config and refills every box from it in
		// sortForDropDownMenu order.
		subsequentProcessList = Config.getInstance().getSubsequentProcessList();
		Collections.sort(subsequentProcessList, new SubsequentProcessComparator());
		setSubsequentProcesses(subsequentProcessList);
	}

	/**
	 * Remember the current combobox selections
	 */
	protected void storeValues() {
		// This must run while the old combo boxes are still in the map, that is, before initGUI
		// replaces them.
		storedSubsequentProcesses.clear();
		List<ProcessI> allProcesses = Document.getInstance().getProcessFactory().getProcesses();
		for (ProcessI p : allProcesses) {
			if (p.getProcessName().getProcessIndex() < 4) {
				JComboBox cb = subsequentComboBoxes.get(p.getProcessName().getName());
				SubsequentProcess sp = (SubsequentProcess) cb.getSelectedItem();
				storedSubsequentProcesses.put(p, sp);
			}
		}
	}

	/**
	 * Save the selected subsequent processes to their processes
	 */
	public void save() {
		List<ProcessI> allProcesses = Document.getInstance().getProcessFactory().getProcesses();
		for (ProcessI p : allProcesses) {
			if (p.getProcessName().getProcessIndex() < 4) {
				JComboBox cb = subsequentComboBoxes.get(p.getProcessName().getName());
				SubsequentProcess sp = (SubsequentProcess) cb.getSelectedItem();
				// A null selection leaves the process's stored UID unchanged.
				if (sp != null) {
					p.setSubsequentProcessUID(sp.getUniqueId());
				}
			}
		}
	}

	/**
	 * Restore values on change
	 */
	protected void restoreValues() {
		// reinit refills the boxes, which resets their selections, so the stored selections are
		// applied after it. Clearing the map afterwards keeps a later restore from reusing old
		// values.
		reinit();
		List<ProcessI> allProcesses = Document.getInstance().getProcessFactory().getProcesses();
		for (ProcessI p : allProcesses) {
			if (p.getProcessName().getProcessIndex() < 4) {
				JComboBox cb = subsequentComboBoxes.get(p.getProcessName().getName());
				SubsequentProcess sp = storedSubsequentProcesses.get(p);
				cb.setSelectedItem(sp);
			}
		}
		storedSubsequentProcesses.clear();
	}


	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Order matters: selections are captured from the old boxes, content is emptied and
		// rebuilt with fresh boxes and texts, then the captured selections are put back and the
		// layout is revalidated.
		storeValues();
		content.removeAll();
		initGUI();
		restoreValues();
		content.revalidate();
	}
}
