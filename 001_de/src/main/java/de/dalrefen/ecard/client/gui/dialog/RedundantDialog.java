/*
 * Builds and shows modal option dialogs entirely through static methods. showDialog and
 * showSimpleOneOptionDialog each build a message label, create an owned JDialog through
 * createDialogFrom, and let initGUI lay out the content, an icon and one button per option. Each
 * button carries its index as its component name. A shared InnerActionListener reads that name
 * back, hides the dialog and keeps the index, which the caller returns once the modal setVisible
 * call comes back. Suppression state lives in Config: showDialog checks it before building
 * anything and records the key afterwards if the user ticked the checkbox.
 */
package de.dalrefen.ecard.client.gui.dialog;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.label.AccessibleJLabel;
import de.dalrefen.ecard.client.model.Config;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/**
 * A dialog whose display can be suppressed per message key. <br>
 * If the key was suppressed before, 0 is returned without showing anything;
 * otherwise the index of the chosen option is returned, or -1 if none was chosen.
 * 
 */
public class RedundantDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * Adds a panel with the option buttons at south, an icon label at west and
	 * the given content at center to the content root.
	 */
	private static void initGUI(Container contentRoot, final JComponent content, int numOptions,
			int defaultOptions, String key, int messageType, ActionListener actionListener) {
		// The same actionListener goes to every option button, so whichever button is pressed sets
		// the single answer the caller reads.
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());
		panel.add(content, BorderLayout.CENTER);
		panel.add(buildIconPanel(messageType, numOptions), BorderLayout.WEST);
		panel.add(buildButtonPanel(numOptions, defaultOptions, key, actionListener),
				BorderLayout.SOUTH);
		contentRoot.add(panel);
	}

	/**
	 * Button labels come from message keys of the form dialog.<key>.option<i>; for example, key
	 * about and i 0 give dialog.about.option0. The buttons sit in the middle cell of a 1x3 grid,
	 * and the empty outer cells keep them centred.
	 */
	protected static JComponent buildButtonPanel(int numOptions, int defaultOptions, String key, ActionListener actionListener) {
		JPanel buttonPanel = new JPanel();
		JPanel leftPanel = new JPanel(new FlowLayout(FlowLayout.LEADING));
		JPanel centerPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		JPanel rightPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		buttonPanel.setLayout(new GridLayout(1, 3));
		for (int i = 0; i < numOptions; i++) {
			JButton aButton = new JButton(Messages.getString("dialog." + key + ".option" + i));
			aButton.addActionListener(actionListener);
			// InnerActionListener parses this index back into the answer, so the names must stay
			// plain integers.
			aButton.setName(String.valueOf(i));
			centerPanel.add(aButton);
			// the default option requests the focus
			if (i == defaultOptions) {
				// Focus can only be requested once the button is in a showing hierarchy. The
				// listener waits for that moment and then removes itself, so focus is set only the
				// first time.
				aButton.addAncestorListener(new AncestorListener() {
					public void ancestorAdded(AncestorEvent event) {
						JComponent c = event.getComponent();
						c.requestFocusInWindow();
						c.removeAncestorListener(this);
					}
					public void ancestorRemoved(AncestorEvent event) {
					}
					public void ancestorMoved(AncestorEvent event) {
					}
				});
			}
		}
		buttonPanel.add(leftPanel);
		buttonPanel.add(centerPanel);
		buttonPanel.add(rightPanel);

		return buttonPanel;
	}

	/**
	 * @param messageType
	 *            MessageType of the dialog
	 * @return a label with the matching option pane icon
	 */
	protected static JComponent buildIconPanel(int messageType, int numOptions) {
		// DEFAULT_OPTION picks the icon from the option count: one option shows the information
		// icon, and more than one shows the question icon.
		if (messageType == JOptionPane.DEFAULT_OPTION) {
			messageType = (numOptions == 1) ? JOptionPane.INFORMATION_MESSAGE
					: JOptionPane.QUESTION_MESSAGE;
		}

		if (messageType == JOptionPane.PLAIN_MESSAGE) {
			return null;
		}

		AccessibleJLabel iconLabel = new AccessibleJLabel();
		iconLabel.setFocusable(true);
		switch (messageType) {
		case JOptionPane.INFORMATION_MESSAGE:
			iconLabel.setIcon(UIManager.getIcon("OptionPane.informationIcon"));
			iconLabel.getAccessibleContext().setAccessibleName(
					Messages.getString("dialog.optionPane.information"));
			break;
		case JOptionPane.QUESTION_MESSAGE:
			iconLabel.setIcon(UIManager.getIcon("OptionPane.questionIcon"));
			iconLabel.getAccessibleContext().setAccessibleName(
					Messages.getString("dialog.optionPane.question"));
			break;
		case JOptionPane.WARNING_MESSAGE:
			iconLabel.setIcon(UIManager.getIcon("OptionPane.warningIcon"));
			iconLabel.getAccessibleContext().setAccessibleName(
					Messages.getString("dialog.optionPane.warning"));
			break;
		case JOptionPane.ERROR_MESSAGE:
		// Any message type not listed above falls through to the error icon.
		default:
			iconLabel.setIcon(UIManager.getIcon("OptionPane.errorIcon"));
			iconLabel.getAccessibleContext().setAccessibleName(
					Messages.getString("dialog.optionPane.error"));
		}
		iconLabel.setBorder(new EmptyBorder(10, 10, 10, 10));
		iconLabel.setOpaque(true);
		return iconLabel;
	}

	public static synchronized int showDialog(Component parent, String key, String title,
			final String message, int numOptions, int paneOption, boolean force, boolean saveConfig) {
		// A suppressed key skips the dialog entirely and reports 0, the first option, unless force
		// demands showing it anyway.
		if (!force && Config.getInstance().isSuppressed(key)) {
			return 0;
		}

		JPanel panel = new JPanel(new GridBagLayout());
		// A gridy of RELATIVE puts each added component on the next row. Weights of 1 and BOTH
		// fill let it stretch across the panel.
		GridBagConstraints wholeNextRow = new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1, 1, 
			    GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(3,3,3,3), 0, 0);

		JLabel messageLabel = createLabelWithHtml(message);
		panel.add(messageLabel, wholeNextRow);

		JCheckBox box = null;
		if (saveConfig) {
			box = new JCheckBox(Messages.getString("dialog.doNotShowAnymore"));
			JPanel boxPanel = ComponentUtils.layoutCheckbox(box);
			// With force set, the checkbox is created but never added, so it stays unselected and
			// the suppression step below does not run.
			if (!force) {
				panel.add(boxPanel, wholeNextRow);
			}
		}

		int messageType = paneOption;
		if (messageType == JOptionPane.DEFAULT_OPTION) {
			messageType = (numOptions == 1) ? JOptionPane.INFORMATION_MESSAGE
					: JOptionPane.QUESTION_MESSAGE;
		}
		JDialog aDialog = createDialogFrom(parent);
		aDialog.setTitle(title);

		InnerActionListener actionListener = new InnerActionListener(aDialog);
		// YES_OPTION is 0, which makes the first button the one that takes the initial focus.
		initGUI(aDialog.getContentPane(), panel, numOptions, JOptionPane.YES_OPTION, key,
				messageType, actionListener);
		aDialog.setModal(true);
		aDialog.pack();
		aDialog.setLocationRelativeTo(parent);
		aDialog.setAlwaysOnTop(true);
		aDialog.setAlwaysOnTop(false);
		// Because the dialog is modal, this call blocks until a button or a window close hides it.
		aDialog.setVisible(true);
		aDialog.dispose();
		// box is non-null only when saveConfig is true, and the && short-circuit keeps it from
		// being read otherwise.
		if (saveConfig && box.isSelected()) {
			Config.getInstance().addSuppressedRedundantDialog(key);
		}
		return actionListener.getAnswer();
	}

    public static synchronized int showSimpleOneOptionDialog(Component parent, String title,
            final String message, int paneOption) {

      // Unlike showDialog, this ignores suppression and always shows exactly one button, labelled
      // from the about message keys.
      JPanel panel = new JPanel(new GridBagLayout());
      GridBagConstraints wholeNextRow =
          new GridBagConstraints(0, GridBagConstraints.RELATIVE, 1, 1, 1,
              1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(3, 3, 3, 3), 0, 0);
      JLabel messageLabel = createLabelWithHtml(message);
      panel.add(messageLabel, wholeNextRow);

      JDialog aDialog = createDialogFrom(parent);
      aDialog.setTitle(title);

      InnerActionListener actionListener = new InnerActionListener(aDialog);
      initGUI(aDialog.getContentPane(), panel, 1,
          JOptionPane.YES_OPTION, "about", paneOption,
          actionListener);
      aDialog.setModal(true);
      aDialog.pack();
      aDialog.setLocationRelativeTo(parent);
      aDialog.setAlwaysOnTop(false);
      aDialog.setVisible(true);
      aDialog.dispose();
      return actionListener.getAnswer();
    }

    static class InnerActionListener implements ActionListener {
        private JDialog dialog;

        /**
         * The answer stays CLOSED_OPTION (-1) when the dialog is closed without pressing a button,
         * so callers get -1 in that case.
         */
        int answer = JOptionPane.CLOSED_OPTION;

        public InnerActionListener(JDialog dialog) {
            this.dialog = dialog;
        }

        public int getAnswer() {
            return answer;
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (!(e.getSource() instanceof JButton)) {
                return;
            }
            ((JButton) e.getSource()).getRootPane().setVisible(false);
            dialog.setVisible(false);

            JButton bt = (JButton) e.getSource();
            answer = Integer.parseInt(bt.getName());
        }
    }

	/**
	 * A static method that creates a JLabel which text is a html
	 * 
	 * @param message
	 *            the text of the JLabel as html
	 * @return a focusable JLabel which text is a html
	 */
	private static JLabel createLabelWithHtml(final String message) {
		JLabel messageLabel = new JLabel();
		ComponentUtils.makeFocusable(messageLabel);
		if (message == null) {
			messageLabel.setText("<html></html>");
			return messageLabel;
		}
		// Text that already contains <html is used as given, and anything else is wrapped so the
		// label renders it as HTML. The check is case-sensitive and matches anywhere in the
		// message.
		boolean isHtml = (message.indexOf("<html") != -1);
		if (isHtml) {
			messageLabel.setText(message);
		} else {
			messageLabel.setText("<html>" + message + "</html>");
		}
		return messageLabel;
	}
	
	private static JDialog createDialogFrom(final Component parent) {
		JDialog aDialog;
		// The owner constructor matches the parent's type. A parent that is neither a Frame nor a
		// Dialog, or a null parent, gives an ownerless dialog.
		if (parent instanceof Frame) {
			aDialog = new JDialog((Frame) parent);
		} else if (parent instanceof Dialog) {
			aDialog = new JDialog((Dialog) parent);
		} else {
			aDialog = new JDialog();
		}

		// The title icon is read from the look-and-feel defaults under Dialog.TitleIcon, and the
		// cast requires it to be an ImageIcon.
		ImageIcon titleIcon = (ImageIcon) UIManager.get("Dialog.TitleIcon");
		aDialog.setIconImage(titleIcon.getImage());

		return aDialog;
	}

}
