/*
 * Base for configuration dialog sections laid out with GridBagLayout. Each instance registers with
 * LocaleChanger on construction and, on any property change it receives, rebuilds its view while
 * keeping the entered values.
 */
package de.dalrefen.ecard.client.gui.dialog.config;

import de.dalrefen.ecard.client.gui.view.component.LocaleChanger;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/**
 * Basisklasse für alle Komponenten im ConfigDialog (GridBagLayout)
 */
public abstract class ConfigComponent implements PropertyChangeListener {


    /**
     * Shared constraints that place a component alone in the next row, across all three columns.
     */
    protected static final GridBagConstraints wholeNextRow = new GridBagConstraints(0,
            GridBagConstraints.RELATIVE,
            3, 1, 1.0, 1.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            new Insets(3, 3, 3, 3), 0, 0);


    protected ConfigComponent() {
        LocaleChanger.getInstance().addObserver(this);
    }


    public abstract JComponent getView();

    protected abstract void initGUI();

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Values are saved before the content is cleared and restored after initGUI rebuilds it,
        // so the new widgets show them.
        storeValues();
        getContentPane().removeAll();
        initGUI();
        restoreValues();
        getContentPane().revalidate();
    }

    protected abstract JComponent getContentPane();

    protected abstract void storeValues();

    protected abstract void restoreValues();

}
