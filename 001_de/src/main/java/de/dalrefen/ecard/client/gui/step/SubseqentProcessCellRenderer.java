package de.dalrefen.ecard.client.gui.step;

import de.dalrefen.ecard.client.model.SubsequentProcess;

import java.awt.Component;

import javax.swing.JList;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

/**
 * Renderer für Auswahllisten von Folgeprozessen: der Tooltip zeigt die Befehlszeile jedes Eintrags
 * der geöffneten Liste, nicht nur des gewählten.
 */
public class SubseqentProcessCellRenderer extends BasicComboBoxRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getListCellRendererComponent(@SuppressWarnings("rawtypes") JList list, Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		if (value instanceof SubsequentProcess) {
			SubsequentProcess process = (SubsequentProcess) value;
			setToolTipText(process.getProcess() + " "
					+ (process.getDefaultProcessParam() == null ? "" : process.getDefaultProcessParam()));
		} else {
			setToolTipText(null);
		}
		return this;
	}
}
