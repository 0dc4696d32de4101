package de.dalrefen.ecard.client.gui.view.component;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.control.step.StepChangedListener;
import de.dalrefen.ecard.client.model.Document;

import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;

/**
 * Panel with a checkbox, that allows to skip a configured step on next calling Signer.<BR/>
 */
public class SkipStepPanel extends JPanel implements StepChangedListener
{
  private static final long serialVersionUID = 1L;

  private transient SkipStepHandler skipStepHandler;

  private JCheckBox skipStep;

  /**
   * Constructs an instance of the {@link SkipStepPanel}.
   *
   * @param skipstepHandler An instance implementing the {@link SkipStepHandler} interface, which allows to set/get skipStep state.
   */
  public SkipStepPanel(SkipStepHandler skipstepHandler)
  {
    this.skipStepHandler = skipstepHandler;

    String checkBoxLabel = Messages.getString("button.step.skip.text");
    setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    setBorder(CurvedBorder.EMPTY_BORDER);

    skipStep = new JCheckBox(checkBoxLabel);
    skipStep.setMargin(new Insets(0, 0, 0, 0));
    skipStep.setFocusPainted(false);
    // The checkbox starts from the handler's stored state, so a panel built later still shows the
    // earlier choice.
    skipStep.setSelected(skipStepHandler.getSkipStep());

    skipStep.addFocusListener(createFocusListenerFor(skipStep));
    // The handler owns the skip state. The checkbox only mirrors it and writes it back on each
    // user toggle.
    skipStep.addActionListener((ActionEvent e) -> {
      skipStepHandler.setSkipStep(skipStep.isSelected());
    });
    add(skipStep);

    JComponentUtils.setLookByLicence(skipStep, skipStepHandler.getSkippableStep().getLicenceTyp());

    // Only visible if the configuration can be saved.
    setVisible(Document.getInstance().isSaveConfig());
  }

  @Override
  public void stateChanged(ChangeEvent e)
  {
    // Both selection and enabled state are read again from the handler. The checkbox stays
    // disabled until the step reports itself complete.
    skipStep.setSelected(skipStepHandler.getSkipStep());
    skipStep.setEnabled(skipStepHandler.isStepComplete());

    JComponentUtils.setLookByLicence(skipStep, skipStepHandler.getSkippableStep().getLicenceTyp());
  }

  @Override
  public void setActive(boolean active)
  {
    // Nothing to do.
  }

  @Override
  public boolean requestFocusInWindow()
  {
    // This panel itself can't be focused.
    return false;
  }

  /**
   * Gets one of the components' enable state.
   *
   * @return <code>true</code> if step can be skipped, <code>false</code> otherwise.
   */
  public boolean isSkipStepEnabled()
  {
    return skipStep.isEnabled();
  }

  /**
   * Focus is shown on the panel's border, because the checkbox's own focus painting is turned off.
   */
  private FocusListener createFocusListenerFor(JCheckBox skipStep)
  {
    return new FocusListener()
    {
      @Override
      public void focusGained(FocusEvent focusEvent)
      {
        // The cast holds only while the checkbox remains a direct child of a SkipStepPanel.
        SkipStepPanel parent = (SkipStepPanel) skipStep.getParent();
        parent.setBorder(CurvedBorder.FOCUSED_BORDER);
      }

      @Override
      public void focusLost(FocusEvent focusEvent)
      {
        SkipStepPanel parent = (SkipStepPanel) skipStep.getParent();
        parent.setBorder(CurvedBorder.EMPTY_BORDER);
      }
    };
  }

  /**
   * Gets the checkBox which allows to skip the step.
   *
   * @return An instance of {@link JCheckBox}
   */
  public JCheckBox getSkipStep()
  {
    return skipStep;
  }

}
