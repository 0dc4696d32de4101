/*
 * Shows key providers in a table whose first column holds the KeyProvider and whose last column is
 * an action cell for viewing a certificate. A click in that action column, or Enter or Space while
 * the table is enabled, runs the show-certificate action from the document's action factory with
 * this table as its SelectedCertificateHandler. getSelectedKeyProvider answers from column 0 of
 * the first selected row. Rows arrive through setListData, which replaces all data and then
 * narrows every column after the first.
 */
package de.dalrefen.ecard.client.gui.view.component.table;

import de.dalrefen.ci.asn1.x509.Certificate;
import de.dalrefen.ecard.client.action.SelectedCertificateHandler;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.table.renderer.DefaultTableCellRenderer;
import de.dalrefen.ecard.client.gui.view.component.table.renderer.KeyProviderCellRenderer;
import de.dalrefen.ecard.client.gui.view.component.table.renderer.ShowCertificateActionCellRenderer;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.KeyUsage;
import de.dalrefen.ecard.client.model.keyprovider.KeyProvider;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class CertificatesTable extends JTableWithFTKeys implements SelectedCertificateHandler {

	private static final long serialVersionUID = 1L;

	private CertificatesTableModel model = new CertificatesTableModel();

	public CertificatesTable() {
		super();
		this.setModel(model);

		// These renderers are matched through the column classes that CertificatesTableModel
		// reports: KeyProvider for column 0 and ViewKeyProviderAction for the last column.
		this.setDefaultRenderer(KeyProvider.class, new KeyProviderCellRenderer());
		this.setDefaultRenderer(ViewKeyProviderAction.class, new ShowCertificateActionCellRenderer());

		JTableHeader header = getTableHeader();
		header.setDefaultRenderer(new ProcessFileTableHeaderRenderer());
		header.setReorderingAllowed(false);
		header.setResizingAllowed(false);

		setShowGrid(false);

		this.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Acts only on clicks in the ViewKeyProviderAction column, and only while the
				// table is enabled.
				if (e != null && e.getSource() instanceof JTable && ((JTable)e.getSource()).getModel() instanceof DefaultTableModel) {

					final JTable table = (JTable) e.getSource();
					int column = table.columnAtPoint(e.getPoint());
					if (table.getColumnClass(column).equals(ViewKeyProviderAction.class) && table.isEnabled()) {
						viewCertificate();
					}
				}
			}
		});

		// Enter and Space do the same thing, each guarded by isEnabled.
		addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				JTable table = (JTable) evt.getSource();

				if (evt.getKeyCode() == KeyEvent.VK_ENTER && table.isEnabled()) {
					viewCertificate();
				}

				if (evt.getKeyCode() == KeyEvent.VK_SPACE && table.isEnabled()) {
					viewCertificate();
				}
			}
		});
	}

	/**
	 * Builds a new show-certificate action on each call and fires it with a null event.
	 */
	public void viewCertificate() {
		Document.getInstance().getActionFactory().createShowCertificateAction(this).actionPerformed(null);
	}

	public TableModel getModel() {
		return model;
	}

	/**
	 * Returns view row indices, not cell values; getSelectedIndices passes the same array through.
	 */
	public int[] getSelectedValues() {
		return getSelectedRows();
	}
	

	public int[] getSelectedIndices() {
		return getSelectedValues();
	}

	/**
	 * setDataVector fires a structure change, and with JTable's automatic column creation the
	 * columns are rebuilt. That is why the widths have to be applied again afterwards.
	 */
	public void setListData(Object[][] data) {
		model.setDataVector(data);
		setColumnWidth();
	}

	private void setColumnWidth() {
		// Starts at 1 so the first column takes the remaining width, while each later column is
		// held between 20 and 28 pixels.
		for (int i = 1; i < this.getColumnCount(); i++) {

			TableColumn tc = this.getColumnModel().getColumn(i);

			tc.setMaxWidth(28);
			tc.setMinWidth(20);
		}
	}

	/**
	 * A String header value becomes a new borderless, centered JButton with the mnemonic for the
	 * header key. Other values use the label renderer, showing empty text for null.
	 */
	private static class ProcessFileTableHeaderRenderer extends DefaultTableCellRenderer {

		private static final long serialVersionUID = 1L;

		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

			if (value instanceof String) {
				setText((String) value);
				setHorizontalAlignment(CENTER);

				JButton btn = new JButton((String) value);
				btn.setBorder(null);
				btn.setHorizontalAlignment(CENTER);
				btn.setMnemonic(ComponentUtils.getMnemonic("view.step.selectfiles.list.header"));
				return btn;
			} else {

				if (value == null) {
					setText("");
				} else {
					setText(value.toString());
				}
				return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			}
		}
	}

	/**
	 * Provides no certificate; only the key provider is exposed by this table.
	 */
	@Override
	public Certificate getSelectedCertificate() {
		return null;
	}

	@Override
	public KeyProvider getSelectedKeyProvider() {

		// With no selection the array is empty, so index 0 throws ArrayIndexOutOfBoundsException,
		// which is caught as its superclass and yields null.
		int[] selectedRows = this.getSelectedIndices();

		try {
			int i = selectedRows[0];
			return (KeyProvider) model.getValueAt(i, 0);
		} catch (IndexOutOfBoundsException e) {
			return null;
		}

	}

	@Override
	public KeyUsage getKeyUsage() {
		return KeyUsage.ENCRYPT;
	}
}
