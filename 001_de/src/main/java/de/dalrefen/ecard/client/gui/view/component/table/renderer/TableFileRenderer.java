package de.dalrefen.ecard.client.gui.view.component.table.renderer;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.Utils;
import de.dalrefen.ecard.client.gui.IconScalingUtils;
import de.dalrefen.ecard.client.gui.MultiLineTooltips;
import de.dalrefen.ecard.client.gui.SignerTheme;
import de.dalrefen.ecard.client.gui.view.component.JComponentUtils;
import de.dalrefen.ecard.client.model.HashedFile;
import de.dalrefen.ecard.client.model.PropertyHashedFile;
import de.dalrefen.ecard.client.model.error.ErrorCode;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.text.MessageFormat;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileSystemView;

/**
 * <p>::Renderer Class::</p>
 * Table Cell renderer for file lists.
 *
 */
public class TableFileRenderer extends DefaultTableCellRenderer {

    private static final long serialVersionUID = 1L;

    private ImageIcon warnIcon = null;
    private ImageIcon errorIcon = null;
    private ImageIcon errorRolloverIcon = null;
    private ImageIcon okIcon = null;
    private ImageIcon okRolloverIcon = null;

    /**
     * Holds the message type of the last rendered file cell. It is shared across all cells, not
     * kept per row.
     */
    private int paneOption = JOptionPane.INFORMATION_MESSAGE;

    /**
     * Creates and returns the cell of this table if the object is of type File or a label
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, final int row, final int column) {

        // reset what the previous cell left behind
        setText(null); // set the text default to null
        setIcon(null); // set the icon default to null

        // row and column both outside the table
        if (row >= table.getRowCount() && column >= table.getColumnCount()) {
            // A fresh label is returned here, so the state of this renderer is not touched.
            return new JLabel(value == null ? "" : value.toString()); // in this case return default label, there is nothing to do at this point
        }

        // All icons are rebuilt on every call to match the current row height, e.g. a row height
        // of 22 gives 20-pixel icons.
        createAllIcons(table.getRowHeight() - 2); // icons scaled to the current row height

        // Getting the String length for the maximum width.
        int columnWidth = table.getColumnModel().getColumn(column).getWidth();
        // TODO actually only first font is used - if a row has differen fonts this cell is too broad (or the other too small)
        int fontWidth = JComponentUtils.getFontWidth(this);
        // For example, a 200-pixel column with an 8-pixel font width gives 25 characters. A font
        // width of 0 would throw ArithmeticException.
        int maxChars = columnWidth / fontWidth;

        // This stays null unless a file cell ends in the error state. Only then are the colors
        // overridden below.
        Color tableForeground = null;
        if (value instanceof File) {

            tableForeground = renderFileCell(value, column, maxChars, tableForeground, isSelected, hasFocus);

        } else if (value instanceof List<?>) {

            renderListCell(value, maxChars, isSelected, hasFocus);

        }

        Component tableCellRendererComponent = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        // These colors are set after the call to super, so they are the last ones applied.
        if (tableForeground != null) {
            // A selected and focused error cell shows white text on red. Otherwise the text is red
            // and the background is kept.
            setForeground(isSelected && hasFocus ? Color.WHITE
                    : tableForeground);
            setBackground(isSelected && hasFocus ? tableForeground
                    : getBackground());
        }
        return tableCellRendererComponent;
    }

    private void renderListCell(Object value, int maxChars, boolean isSelected,
            boolean hasFocus) {

        StringBuilder result = new StringBuilder();
        StringBuilder tooltiptext = new StringBuilder();
        ImageIcon icon = null;
        ImageIcon rolloverIcon = null;
        @SuppressWarnings("unchecked")
        List<File> fileList = (List<File>) value;

        // The list is walked from the end, so [a, b] shows as "b | a". No separator follows the
        // last entry.
        for (int i = fileList.size() - 1; i >= 0; i--) {
            String absolutePath = fileList.get(i).getAbsolutePath();

            if (fileList.get(i) instanceof PropertyHashedFile) {
                PropertyHashedFile file = (PropertyHashedFile) fileList.get(i);
                // Each element with a status replaces the icon, so the first element in the list
                // decides the final icon. An unmatched status keeps the icon of the element
                // processed before it.
                switch (file.getHashedFileStatus()) {
                case RED:
                    icon = errorIcon;
                    rolloverIcon = errorRolloverIcon;
                    break;
                case YELLOW:
                    icon = warnIcon;
                    // The warning state has no rollover variant.
                    rolloverIcon = warnIcon;
                    break;
                case GREEN:
                    icon = okIcon;
                    rolloverIcon = okRolloverIcon;
                    break;
                default:
                    break;
                }
                setIcon(isSelected && hasFocus ? rolloverIcon : icon);
            }

            // Directories are marked with a trailing separator.
            if (fileList.get(i).isDirectory()) {
                absolutePath += File.separator;
            }
            result.append(absolutePath);
            tooltiptext.append(absolutePath);
            if (i != 0) {
                result.append(" | ");
                tooltiptext.append("\n");
            }
        }
        // if the list is empty an empty row can be hard to understand
        if (fileList.isEmpty()) {
            result.append(" -- ");
            tooltiptext.append(Messages.getString("table.file.nofile.tooltip"));

        }
        // set the tooltiptext to the full content of the list
        setToolTipText(MultiLineTooltips.wrapToolTip(tooltiptext.toString(), 80));
        // cut the content to fit our spcae, center the cutted text.
        setText(JComponentUtils.cutString(result.toString(), maxChars, JComponentUtils.CutMode.MODE_MIDDLE));
        //set Accessible Description to the full content as screenreaders do not respect the place in the screen
        //the text is read every time the cursor reaches this cell.
        getAccessibleContext().setAccessibleDescription(tooltiptext.toString());
    }

    private Color renderFileCell(Object value, int column, int maxChars,
            Color tableForeground, boolean isSelected, boolean hasFocus) {
        File file = (File) value;

        // Cleared first so the column 0 branch below can tell whether an error tooltip was set.
        setToolTipText(null);

        boolean isEncryptedInSignProcess = false;
        boolean isEncryptedInValidateProcess = false;
        if (value instanceof HashedFile) {
            HashedFile hashedFile = (HashedFile) value;
            // Encryption only counts for a HashedFile, and only in the matching active process. A
            // plain File is never treated as encrypted.
            isEncryptedInSignProcess = isEncryptedInSignProcess(hashedFile.isPdfEncrypted());
            isEncryptedInValidateProcess = isEncryptedInValidateProcess(hashedFile.isPdfEncrypted());
        }

        // The system icon is used only for an existing, non-empty regular file that is not
        // encrypted in either process.
        if (mySetSystemIcon(file, isEncryptedInSignProcess, isEncryptedInValidateProcess)) {
            setSystemIcon(file);
        } else {
            tableForeground = SignerTheme.COLOR_RED;
            setIcon(isSelected && hasFocus ? errorRolloverIcon
                    : errorIcon);
            // Error is the default. The two encrypted cases below lower it to a warning and drop
            // the red foreground.
            paneOption = JOptionPane.ERROR_MESSAGE;

            String errorMessage;

            //  check file status
            if (!file.exists()) {
                errorMessage = ErrorCode.FILE_NOT_FOUND.getDescription();
            } else if (file.isFile() && file.length() == 0) {
                errorMessage = ErrorCode.FILE_IS_EMPTY.getDescription();
            } else if (isEncryptedInSignProcess) {
                errorMessage = ErrorCode.PDF_ENCRYPTED.getDescription();
                // The warning icon is used whether or not the cell is selected.
                setIcon(warnIcon);
                paneOption = JOptionPane.WARNING_MESSAGE;
                tableForeground = null;
            } else if (isEncryptedInValidateProcess) {
                errorMessage = Messages.getString("table.file.validate.pdf.encrypted");
                setIcon(warnIcon);
                paneOption = JOptionPane.WARNING_MESSAGE;
                tableForeground = null;
            } else {
                errorMessage = ErrorCode.SOURCE_DIR_EMPTY.getDescription();
            }

            // The error description is the pattern, and the path wrapped at 80 characters fills
            // its {0}.
            String toolTipText = MessageFormat.format(
                    errorMessage,
                    MultiLineTooltips.wrappString(file.getAbsolutePath(), 80));
            // The tooltip gets the HTML form, while the accessible description keeps the plain
            // text.
            setToolTipText(MultiLineTooltips.stringToHtml(toolTipText));
            getAccessibleContext().setAccessibleDescription(toolTipText);
            // string is not HTML Formatting!
        }

        // Only column 0 sets the shortened file name and the alignment.
        if (column == 0) {
            setHorizontalAlignment(SwingConstants.LEADING);
            setText(JComponentUtils.cutString(file.getName(), maxChars, JComponentUtils.CutMode.MODE_MIDDLE));

            // set the text only, if toolTip Text is not already set.
            if (getToolTipText() == null) {
                setToolTipText(MultiLineTooltips.wrapToolTip(file.getAbsolutePath(), 80));
                getAccessibleContext().setAccessibleDescription(file.getAbsolutePath());
            }

        }
        return tableForeground;
    }

    /**
     * True only when the file is fine and not encrypted in either process.
     */
    private boolean mySetSystemIcon(File file, boolean isEncryptedInSignProcess, boolean isEncryptedInValidateProcess) {
        return isFileOk(file) && !(isEncryptedInSignProcess) && !isEncryptedInValidateProcess;
    }

    private void setSystemIcon(File file) {
        // A system icon that is null or not an ImageIcon ends up in the catch block, with no icon
        // and paneOption left unchanged.
        try {
            ImageIcon systemIcon = (ImageIcon) FileSystemView.getFileSystemView()
                    .getSystemIcon(file);
            systemIcon.getAccessibleContext().setAccessibleName("systemIcon");
            setIcon(systemIcon);
            paneOption = JOptionPane.INFORMATION_MESSAGE;
        } catch (Exception e) {
            setIcon(null);
        }
    }

    private void createAllIcons(int tableRowHeight) {
        this.errorIcon = IconScalingUtils.createMultiResIcon("table.cell.red.icon", tableRowHeight, tableRowHeight);
        this.errorRolloverIcon = IconScalingUtils.createMultiResIcon("table.cell.red.rollover.icon", tableRowHeight, tableRowHeight);
        this.errorIcon.getAccessibleContext().setAccessibleName("errorIcon");
        this.errorRolloverIcon.getAccessibleContext().setAccessibleName("errorIcon");

        this.warnIcon = IconScalingUtils.createMultiResIcon("table.verify.yellow.icon", tableRowHeight, tableRowHeight);
        this.warnIcon.getAccessibleContext().setAccessibleName("warnIcon");

        this.okIcon = IconScalingUtils.createMultiResIcon("table.cell.green.icon", tableRowHeight, tableRowHeight);
        this.okRolloverIcon = IconScalingUtils.createMultiResIcon("table.cell.green.rollover.icon", tableRowHeight, tableRowHeight);
        this.okIcon.getAccessibleContext().setAccessibleName("okIcon");
        this.okRolloverIcon.getAccessibleContext().setAccessibleName("okIcon");
    }

    /**
     * Missing files, directories and zero-length files are never ok.
     */
    boolean isFileOk(File file) {
        return (file.exists() && !file.isDirectory() && file.length() > 0);
    }

    boolean isEncryptedInSignProcess(boolean isEncrypted) {
        return "sign".equals(Utils.getActiveProcess().getName()) && isEncrypted;
    }
    
    boolean isEncryptedInValidateProcess(boolean isEncrypted) {
        return "verify".equals(Utils.getActiveProcess().getName()) && isEncrypted;
    }

    /**
     * Returns the option pane message type matching the state of the last rendered file
     * @return paneOption
     */
    public int getPaneOption() {
        return paneOption;
    }
}
