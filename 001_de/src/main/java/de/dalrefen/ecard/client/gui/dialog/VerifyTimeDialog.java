/*
 * Asks the user for the time at which a verification should be checked, either the local time or a
 * date and time entered in a spinner. A static showDialog builds a dialog, presets the result to
 * cancel, shows it and returns the status once setVisible returns. getMainPanel lays out the
 * checkbox and spinner, and the OK action reads them. The OK action then writes the entered time
 * into the caller's Date, sets the status to OK and hides the dialog.
 */
package de.dalrefen.ecard.client.gui.dialog;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.action.AbstractSignerAction;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.DateTimeSpinner;
import de.dalrefen.ecard.client.gui.view.component.GridBagPanel;
import de.dalrefen.ecard.client.gui.view.component.label.AccessibleJLabel;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSpinner;

public class VerifyTimeDialog extends AbstractDialog {
    
    public static final int OK_OPTION = 0;
    public static final int CANCEL_OPTION = -1;
    public static final int LOCAL_SERVERTIME_OPTION = 1;
    
    /**
     * Holds OK_OPTION only after the OK action ran; otherwise it keeps CANCEL_OPTION as set by
     * showDialog.
     */
    private int status = -1;
    private static final String COMPONENT_KEY = "dialog.verifytime";
    
    /**
     * Refers to the caller's Date, which the OK action overwrites in place; choosing local time
     * only nulls this reference and leaves the caller's object unchanged.
     */
    private Date date;
    
    private DateTimeSpinner spinner;
    /**
     * Static, so it is shared by all instances and reflects the checkbox of the dialog whose main
     * panel was built last.
     */
    private static JCheckBox useLocalTime;
    
    private OKAction okAction;
    
    private VerifyTimeDialog(Dialog owner, Date date) {
        super(owner, true, COMPONENT_KEY);
        this.date = date;
        // Whichever of this constructor or getActions runs first creates the action; the null
        // check keeps a single instance.
        if (this.okAction == null) {
            this.okAction = new OKAction("dialog.verifytime.action.ok", this);
        }
    }
    
    private VerifyTimeDialog(Frame owner, Date date) {
        super(owner, true, COMPONENT_KEY);
        this.date = date;
        if (this.okAction == null) {
            this.okAction = new OKAction("dialog.verifytime.action.ok", this);
        }
    }
    
    public static synchronized int showDialog(Dialog owner, Date date) {
        VerifyTimeDialog vtd = new VerifyTimeDialog(owner, date);
        vtd.status = CANCEL_OPTION;
        vtd.setVisible(true);
        return vtd.getState();
    }
    
    public static synchronized int showDialog(Frame owner, Date date) {
        VerifyTimeDialog vtd = new VerifyTimeDialog(owner, date);
        vtd.status = CANCEL_OPTION;
        vtd.setVisible(true);
        return vtd.getState();
    }
    
    /**
     * Valid only after getMainPanel has created the checkbox; until then the static field is null.
     */
    public static boolean isLocalTime() {
        return useLocalTime.isSelected();
    }
    
    public int getState() {
        return this.status;
    }
    
    public void setState(int s) {
        this.status = s;
    }

    @Override
    JComponent getMainPanel() {
        // Three columns, with the middle one taking most of the spare width; the label and spinner
        // sit there, centred between the narrow outer columns.
        double[] colWeights = { 0.1, 0.8, 0.1 };
        GridBagPanel panel = new GridBagPanel(colWeights);
        AccessibleJLabel headLabel = new AccessibleJLabel(
                Messages.getString("dialog.verifytime.head_label"));
        headLabel.setFocusable(true);
        panel.addComponent(panel, headLabel,
                new GridBagConstraints(1, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
                        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        // The local time CheckBox
        useLocalTime = new JCheckBox(Messages.getString("dialog.verifytime.useexplicittime.label"));
        
        // Ticking the checkbox disables the spinner and unticking enables it, so only one source
        // of time is editable.
        useLocalTime.addActionListener(e -> spinner.setEnabled(!useLocalTime.isSelected()));
        
        JPanel checkBoxPanel = ComponentUtils.layoutCheckbox(useLocalTime);

        // The Date - Spinner
        this.spinner = new DateTimeSpinner();

        // Starts with local time selected and the spinner disabled; the listener is not fired by
        // this programmatic selection, so the spinner state is set directly.
        enableSpinner();

        // Spans columns 0 and 1 on row 1, so the checkbox starts further left than the label and
        // spinner.
        panel.addComponent(panel, checkBoxPanel,
                new GridBagConstraints(0, 1, 2, 1, 0, 0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

        panel.addComponent(panel, spinner,
                new GridBagConstraints(1, 2, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                        GridBagConstraints.HORIZONTAL, new Insets(5, 20, 5, 20), 0, 0));

        return panel;
    }

    @Override
    String getContextHelp() {
        return Messages.getString("dialog.verifytime.helpcontext");
    }

    @Override
    List<AbstractSignerAction> getActions() {
        List<AbstractSignerAction> actions = new ArrayList<>();
        if (this.okAction == null) {
            this.okAction = new OKAction("dialog.verifytime.action.ok", this);
        }
        actions.add(this.okAction);
        return actions;
    }

    private class OKAction extends AbstractSignerAction {
        
        private final Component component;

        protected OKAction(String key, Component parent) {
            super(key, parent);
            this.component = parent;
            setKeyAndIcon(true);
        }
        
        @Override
        public void actionPerformed(ActionEvent e) {
            // Defaults to the current time, which stays in effect if the spinner text cannot be
            // parsed.
            Date parseDate = new Date();

            if (!useLocalTime.isSelected()) {
                String dateTextField = ((JSpinner.DateEditor) spinner.getEditor()).getTextField().getText();

                try {
                    // Parses the editor's visible text with the editor's own format, so
                    // unsubmitted edits in the text field are included.
                    parseDate = ((JSpinner.DateEditor) spinner.getEditor()).getFormat().parse(dateTextField);
                } catch (ParseException pe) {
                    LOG.error(pe, pe);
                }

                date.setTime(parseDate.getTime());

            } else {
                date = null;
            }

            status = OK_OPTION;
            // Hides the dialog the action was built with, which lets showDialog continue and
            // return the status.
            this.component.setVisible(false);
        }
    }

    private void enableSpinner() {
        useLocalTime.setSelected(true);
        this.spinner.setEnabled(false);
    }
}
