/*
 * Builds one row of a process's step navigation: a StepNavigationLabel that shows the step number
 * and whether it is complete, and a toggle button that makes the step current in its parent
 * process. The button joins a StepButtonGroup passed in by ProcessPanel, and the arrow-key handler
 * uses that group to move focus between step buttons with wrap-around. The panel registers itself
 * as state listener and process listener when built, so a change from either source refreshes the
 * label. removeProcessListener and removeStateChangeListener detach it again.
 */
package de.dalrefen.ecard.client.gui;

import de.dalrefen.ecard.client.Utils;
import de.dalrefen.ecard.client.control.process.ProcessListener;
import de.dalrefen.ecard.client.control.step.Step;
import de.dalrefen.ecard.client.control.step.StepChangedListener;
import de.dalrefen.ecard.client.control.step.working.WorkingStep;
import de.dalrefen.ecard.client.gui.view.component.CurvedBorder;
import de.dalrefen.ecard.client.gui.view.component.buttons.CurvedToggleButton;
import de.dalrefen.ecard.client.gui.view.component.label.StepNavigationLabel;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.FrameworkStatus;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;

public class ButtonPanel extends JPanel implements StepChangedListener,
		ProcessListener {

	private static final long serialVersionUID = 1L;

	private StepNavigationLabel stepNumber;

	private JToggleButton button;

	private final transient Step step;
	private final int index;
	private final boolean firstElement;
	private final boolean lastElement;
	private final ProcessPanel.StepButtonGroup bg;

	/**
	 * Set through setActive; paint draws activeCurvedBorder only while this is true.
	 */
	boolean isActive = false;

	CurvedBorder activeCurvedBorder = CurvedBorder.ACTIVE_BORDER;

	public ButtonPanel(ProcessPanel parent, Step step, int index,
			boolean firstElement, boolean lastElement, ProcessPanel.StepButtonGroup bg) {
		// step is assigned first because both listener helpers call into it. initGui must run
		// before layoutGui, which adds the label and button that initGui creates.
		this.step = step;
		addStateChangeListener();
		addProcessListener();
		this.index = index;
		this.firstElement = firstElement;
		this.lastElement = lastElement;
		this.bg = bg;
		initGui();
		layoutGui();
	}

	private void initGui() {
		// For a WorkingStep the label follows whether the parent process's framework state is
		// finished, not the step's own completeness.
		if (step instanceof WorkingStep) {
			stepNumber = new StepNavigationLabel(
					index,
					firstElement,
					lastElement,
					(step.getParent().getState()
							.equals(FrameworkStatus.FrameworkState.finished) ? StepNavigationLabel.StepState.complete
							: StepNavigationLabel.StepState.uncomplete));
		} else {
			stepNumber = new StepNavigationLabel(index, firstElement, lastElement,
					step.isStateComplete() ? StepNavigationLabel.StepState.complete
							: StepNavigationLabel.StepState.uncomplete);
		}

		button = new CurvedToggleButton(step.getStepName().getButtonText());
		// The step name is the action command, which setCurrentStep receives to select this step
		// on a click or on Enter/Space.
		button.setActionCommand(step.getStepName().getName());
		button.setName("button_" + step.getStepName().getName());
		// With focus traversal keys disabled, Tab and Shift+Tab reach the key listener below
		// instead of being handled by the focus manager.
		button.setFocusTraversalKeysEnabled(false);
		button.addKeyListener(createKeyAdapter());

		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				step.getParent().setCurrentStep(actionEvent.getActionCommand());
			}
		});
		button.setSelected(false);
		int fontsize = Document.getInstance().getFontSize().getHeaderSize();
		// Width grows by the header font size and height is 3.4 times it, truncated: header size
		// 12 (NORMAL) adds 12 to the width and gives a height of 40 (from 40.8).
		button.setPreferredSize(new Dimension(button.getPreferredSize().width
				+ fontsize, (int) (fontsize * 3.4)));
		bg.add(button);
	}

	private void layoutGui() {
		setLayout(new GridBagLayout());
		final GridBagConstraints gbc = new GridBagConstraints();
		gbc.weighty = 1.0;
		gbc.insets = new Insets(0, 8, 0, 5);

		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.fill = GridBagConstraints.VERTICAL;
		add(stepNumber, gbc);

		gbc.weightx = 1.0;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(3, 3, 3, 5);
		this.add(button, gbc);
		button.setContentAreaFilled(false);
		this.setFocusable(false);
	}

	private KeyListener createKeyAdapter() {
		KeyAdapter keyAdapter = new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent keyEvent) {
				// Events that another listener has already handled are skipped.
				if (keyEvent.isConsumed()) {
					return;
				}

				switch (keyEvent.getKeyCode()) {

				case KeyEvent.VK_ENTER:
				case KeyEvent.VK_SPACE:
					step.getParent().setCurrentStep(
							button.getActionCommand());
					keyEvent.consume();
					break;
				// Rebuilds the group's list, then focuses the next button if it is enabled; at the
				// end, or on a disabled button, it wraps to the first button.
				case KeyEvent.VK_DOWN:
					bg.createListFromGroup();
					JToggleButton next = bg.getNextFrom(button);
					if (next != null && next.isEnabled()) {
						next.requestFocus();
					} else {
						bg.getFirst().requestFocus();
					}
					keyEvent.consume();
					break;
				// At the top it wraps to the last button, or to the one before it when the last is
				// disabled.
				case KeyEvent.VK_UP:
					bg.createListFromGroup();
					JToggleButton previous = bg.getPreviousFrom(button);
					if (previous == null) {
						if (bg.getLast().isEnabled()) {
							bg.getLast().requestFocus();
						} else {
							bg.getPreviousFrom(bg.getLast()).requestFocus();
						}

					} else {
						previous.requestFocus();
					}
					keyEvent.consume();
					break;
				// Shift+Tab moves focus backward from the button's grandparent container; Tab
				// moves it forward from the button itself.
				case KeyEvent.VK_TAB:
					if (keyEvent.isShiftDown()) {
						button.getParent().getParent().transferFocusBackward();
					} else {
						button.transferFocus();
					}
					keyEvent.consume();
					break;
				default:
					break;
				}
			}
		};
		return keyAdapter;
	}

	/**
	 * Refreshes the label state, then forces relayout and repaint so that paint adds or drops the
	 * active border.
	 */
	@Override
	public void setActive(boolean isActive) {
		this.isActive = isActive;
		stateChanged(null);
		revalidate();
		repaint();
	}

	@Override
	public void stateChanged(ChangeEvent ce) {
		if (step instanceof WorkingStep) {
			stepNumber.setStepState(step.getParent().getState()
					.equals(FrameworkStatus.FrameworkState.finished) ? StepNavigationLabel.StepState.complete
					: StepNavigationLabel.StepState.uncomplete);
		} else {
			stepNumber
					.setStepState(step.isStateComplete() ? StepNavigationLabel.StepState.complete
							: StepNavigationLabel.StepState.uncomplete);
		}
	}

	@Override
	public void paint(Graphics graphics) {
		super.paint(graphics);
		// The border is drawn after the children so it lies over them, inset 3 at top and bottom:
		// a 200x50 panel gets a 195x44 border at y 3.
		if (isActive) {
			activeCurvedBorder.paintBorder(this, graphics, 0, 3,
					this.getSize().width - 5, this.getSize().height - 6);
		}

		stepNumber.repaint();
	}

	public void setSelected(boolean b) {
		button.setSelected(b);

	}

	@Override
	public void setEnabled(boolean b) {
		// Propagates to the button, so the Down-key navigation passes over a disabled row.
		super.setEnabled(b);
		button.setEnabled(b);
	}

	/*
	 * Wraps long tooltip text into multiple lines.
	 */
	@Override
	public void setToolTipText(String text) {
		// HTML is turned into plain text, then wrapped; the panel and the button get the same
		// text, so hovering over either one shows it.
		String tmp = MultiLineTooltips.wrapToolTip(Utils.htmlToAscii(text));
		super.setToolTipText(tmp);
		button.setToolTipText(tmp);
	}

	@Override
	public void processChange() {
		// A process change recomputes the label exactly as a step state change does.
		stateChanged(null);
	}

	// Helper methods
	private void addProcessListener() {
		step.getParent().addProcessListener(this);
	}

	private void addStateChangeListener() {
		step.addStateChangeListener(this);
	}

	public void removeProcessListener() {
		step.getParent().removeProcessListener(this);
	}

	public void removeStateChangeListener() {
		step.removeStateChangeListener(this);
	}

}
