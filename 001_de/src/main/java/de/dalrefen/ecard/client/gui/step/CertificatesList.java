/*
 * Shows key providers as rows of a CertificatesTable inside a scroll pane. The panel keeps its own
 * list in row order, so selected row indices map straight back to providers. Each change rebuilds
 * the whole table data from that list.
 */
package de.dalrefen.ecard.client.gui.step;

import de.dalrefen.ecard.client.gui.SignerTheme;
import de.dalrefen.ecard.client.gui.view.component.label.CurvedLabel;
import de.dalrefen.ecard.client.gui.view.component.table.CertificatesTable;
import de.dalrefen.ecard.client.gui.view.component.table.ViewKeyProviderAction;
import de.dalrefen.ecard.client.model.keyprovider.KeyProvider;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionListener;

public class CertificatesList extends JPanel {

    private static final long serialVersionUID = 1L;
    private JScrollPane scrollPane;
    private CertificatesTable certTable;
    /**
     * Element i is the provider in table row i. Callers' lists are copied into it, so later
     * changes to those lists do not change the table.
     */
    private final ArrayList<KeyProvider> keyProviders = new ArrayList<>();
    private String columnHeaderText;

    public CertificatesList(final List<KeyProvider> keyProviders,
            final String columnHeaderText) {

        this.columnHeaderText = columnHeaderText;
        initGui();
        layoutGui();

        setKeyProviders(keyProviders);
    }

    private void initGui() {
        certTable = new CertificatesTable();
        certTable.setFocusable(true);

        final CurvedLabel columnHeaderLabel = new CurvedLabel(columnHeaderText,
                SwingConstants.CENTER);
        columnHeaderLabel.setOpaque(true);
        columnHeaderLabel.setBackground(SignerTheme.SIGNER_WHITE_2);

        scrollPane = new JScrollPane();
        scrollPane.setBorder(null);
        scrollPane.setViewportView(certTable);
        // The vertical scrollbar is always shown, even when every row fits.
        scrollPane.setVerticalScrollBarPolicy(
                ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    }

    private void layoutGui() {
        setLayout(new GridBagLayout());

        add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                GridBagConstraints.WEST,
                GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
    }

    /**
     * Builds one row per provider: column 0 holds the provider and column 1 holds a
     * ViewKeyProviderAction for it. An empty list gives a zero-row array.
     */
    private void updateList() {
        final Object[][] data = new Object[keyProviders.size()][2];

        for (int i = 0; i < keyProviders.size(); i++) {
            final KeyProvider keyProvider = keyProviders.get(i);

            data[i][0] = keyProvider;
            data[i][1] = new ViewKeyProviderAction(keyProvider);
        }

        certTable.setListData(data);
    }

    /**
     * A null list is treated as empty and clears the table.
     */
    public void setKeyProviders(final List<KeyProvider> keyProviders) {
        this.keyProviders.clear();
        if (keyProviders != null) {
            this.keyProviders.addAll(keyProviders);
        }

        updateList();
    }

    /**
     * A null provider is ignored, and the table is not rebuilt.
     */
    public void addKeyProvider(final KeyProvider keyProvider) {
        if (keyProvider != null) {
            keyProviders.add(keyProvider);
            updateList();
        }
    }

    public List<KeyProvider> getKeyProviders() {
        return new ArrayList<>(keyProviders);
    }

    /**
     * Maps each selected row index into the internal list, which assumes the table's row order
     * matches the list. For example, selected rows {0, 2} return the first and third providers.
     */
    public List<KeyProvider> getSelectedKeyProviders() {
        final int[] selectedIndices = certTable.getSelectedIndices();
        final ArrayList<KeyProvider> selectedKeyProviders =
                new ArrayList<>();

        for (int i = 0; i < selectedIndices.length; i++) {
            selectedKeyProviders.add(keyProviders.get(selectedIndices[i]));
        }

        return selectedKeyProviders;
    }

    public void addListSelectionListener(final ListSelectionListener lsl) {
        certTable.getSelectionModel().addListSelectionListener(lsl);
    }

    public void removeListSelectionListener(final ListSelectionListener lsl) {
        certTable.getSelectionModel().removeListSelectionListener(lsl);
    }

    /**
     * Compares by identity and returns false when either model is null.
     */
    public boolean isSelectionModelTheSame(ListSelectionModel lsm) {
        if (certTable != null && lsm != null) {
            return lsm == certTable.getSelectionModel();
        }

        return false;
    }

    public CertificatesTable getCertTable() {
        return certTable;
    }
}
