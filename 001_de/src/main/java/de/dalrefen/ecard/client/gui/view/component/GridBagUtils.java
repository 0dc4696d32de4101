/*
 * Builds two-column GridBagLayout forms. Each row holds a caption label in column 0 and an input
 * component in column 1. Both go to the next free row through GridBagConstraints.RELATIVE for
 * gridy. Both label constraints and component constraints use the same shared 3-pixel insets.
 */
package de.dalrefen.ecard.client.gui.view.component;

import de.dalrefen.ecard.client.Messages;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class GridBagUtils
{
    private GridBagUtils()
    {
        // Throws so that even reflective instantiation fails; the class is used only through its
        // static members.
        throw new IllegalStateException("Utility class");
    }


    /**
     * A 3-pixel gap on every side, used by both constants and by createComponent.
     */
    private static Insets stdInsets = new Insets(3, 3, 3, 3);

    /**
     * Column 0, one cell wide, with no weight and no fill, so a caption keeps its preferred size
     * and sits at the top-left of its cell.
     */
    public static final GridBagConstraints NEXT_LINE__FIRST_COLUMN_FIXED__GBC =
            createGridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 0, 0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE, stdInsets, 0, 0);

    /**
     * gridwidth 0 equals GridBagConstraints.REMAINDER, so this cell spans from column 1 to the end
     * of its row.
     */
    public static final GridBagConstraints NEXT_LINE__SECOND_COLUMN_EXPAND__GBC =
            createGridBagConstraints(1, GridBagConstraints.RELATIVE, 0, 1, 0, 0, GridBagConstraints.NORTHWEST,
                    GridBagConstraints.NONE, stdInsets, 0, 0);

    /**
     * Creates GridBagConstraints from the given values.
     *
     * @return GridBagConstraints
     */
    private static GridBagConstraints createGridBagConstraints(int gridx, int gridy, int gridwidth, int gridheight,
            double weightx, double weighty, int anchor, int fill, Insets insets, int ipadx, int ipady)
    {
        return new GridBagConstraints(gridx, gridy, gridwidth, gridheight, weightx, weighty, anchor, fill, insets,
                ipadx, ipady);
    }

    /**
     * Does nothing unless the panel already uses GridBagLayout. With a key, it adds the translated
     * caption and takes the tooltip from "<key>.tooltip". The component then spans two cells from
     * column 1 with weightx 1, so it absorbs extra width according to the given anchor and fill.
     */
    public static void createComponent(JPanel jpanel, JComponent component, String componentKey, int anchor, int fill)
    {
        if (jpanel.getLayout() instanceof GridBagLayout)
        {
            if (componentKey != null)
            {
                JLabel label = new JLabel(Messages.getString(componentKey));
                jpanel.add(label, NEXT_LINE__FIRST_COLUMN_FIXED__GBC);
            }
            if (component != null)
            {
                if (componentKey != null)
                {
                    component.setToolTipText(Messages.getResource(componentKey + ".tooltip")); //$NON-NLS-1$
                }

                jpanel.add(component, new GridBagConstraints(1, GridBagConstraints.RELATIVE, 2, 1, 1, 0, anchor, fill,
                        stdInsets, 0, 0));
            }
        }
    }
}
