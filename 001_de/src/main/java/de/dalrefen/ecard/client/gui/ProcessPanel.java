/*
 * Builds the two visual halves of one process: a west column with a toggle button for each visible
 * step, and a card-layout panel holding a StepPanel for every step, keyed by step name. It listens
 * to the process, so processChange flips the card and selects the matching button. It listens to
 * every step's state, so stateChanged refreshes button enabling and tooltips, and to locale
 * changes, which rebuild the buttons. StepButtonGroup keeps an ordered snapshot of its buttons for
 * next and previous lookups, and createListFromGroup must run before those lookups.
 */
package de.dalrefen.ecard.client.gui;

import de.dalrefen.ecard.client.Utils;
import de.dalrefen.ecard.client.control.process.ProcessI;
import de.dalrefen.ecard.client.control.process.ProcessListener;
import de.dalrefen.ecard.client.control.step.Step;
import de.dalrefen.ecard.client.control.step.StepChangedListener;
import de.dalrefen.ecard.client.control.step.working.WorkingStep;
import de.dalrefen.ecard.client.gui.view.component.LocaleChanger;
import de.dalrefen.ecard.client.gui.view.component.NavigationPanel;
import de.dalrefen.ecard.client.model.Document;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProcessPanel implements ProcessListener, StepChangedListener, PropertyChangeListener {

  /** Logging System */
  private static final Logger LOG = LogManager.getLogger(ProcessPanel.class);

  /** Process logic for this panel */
  private final ProcessI process;

  private JPanel processStepButtonsPanel;

  private final JPanel westPanel;

  private AllStepsPanel stepContentPanel;

  private CardLayout cardLayout;

  /** Button Map */
  private HashMap<String, ButtonPanel> processStepButtons;

  public ProcessPanel(final ProcessI nextProcess) {
    LOG.trace("====== View ======");
    LOG.info("init process: {} : {}", nextProcess, Document.getInstance().getCurrentFrameworkState());

    process = nextProcess;
    process.addProcessListener(this);

    initContent();

    initStepButtons();

    // Every step gets a card, hidden ones included, so cardLayout.show always finds the current
    // step's card even when it has no button.
    for (final Step step : process.getSteps()) {
      final StepPanel stepPanel = new StepPanel(step);

      stepContentPanel.add(stepPanel, step.getStepName().getName());

      // Each step state change reruns updateButton through stateChanged.
      step.addStateChangeListener(this);

    }

    westPanel = new JPanel();
    westPanel.setLayout(new BorderLayout());

    final NavigationPanel borderPanel = new NavigationPanel(process.getProcessName());
    borderPanel.setContent(processStepButtonsPanel);

    westPanel.add(borderPanel, BorderLayout.CENTER);

    LocaleChanger.getInstance().addObserver(this);
    LOG.trace("================");

  }

  private void initContent() {
    processStepButtonsPanel = new JPanel(new GridBagLayout());
    processStepButtons = new HashMap<String, ButtonPanel>();

    cardLayout = new CardLayout();
    stepContentPanel = new AllStepsPanel(cardLayout);

  }

  private void initStepButtons() {
    processStepButtonsPanel.setLayout(new GridBagLayout());

    GridBagConstraints gbc = new GridBagConstraints();
    gbc.anchor = GridBagConstraints.NORTHWEST;

    gbc.gridy = 0;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.weightx = 1;

    final StepButtonGroup bg = new StepButtonGroup();

    final List<Step> steps = process.getSteps();
    // stepCounter numbers only visible steps, while i runs over all of them. For steps A visible,
    // B hidden and C visible, the counters are 0 and 1 and the rows are 0 and 2. The last flag is
    // true only for C (i == 2), so if the final step is hidden, no button gets the last flag.
    int stepCounter = 0;
    boolean isFirstStep = true;
    for (int i = 0; i < steps.size(); i++) {
      final Step step = steps.get(i);

      if (step.getLicenceTyp().isVisible()) {
        final ButtonPanel stepButton = new ButtonPanel(this, step,
            stepCounter++, isFirstStep, i == steps.size() - 1, bg);
        isFirstStep = false;

        // The row comes from i, not stepCounter, so a hidden step leaves an empty row.
        gbc.gridy = i;
        processStepButtonsPanel.add(stepButton, gbc);

        processStepButtons.put(step.getStepName().getName(), stepButton);

      }
    }

    // Sets the fresh buttons' state right away instead of waiting for the next step change.
    updateButton();
  }

  public JComponent getNavigationView() {
    return westPanel;
  }

  public JComponent getDetailView() {
    return stepContentPanel;
  }

  public void processChange() {

    final Step step = process.getCurrentStep();
    // Cards were added under the step name, so the same key selects the card.
    cardLayout.show(stepContentPanel, step.getStepName().getName());

    // Hidden steps have no button, hence the null check.
    if (processStepButtons.get(step.getStepName().getName()) != null) {
      processStepButtons.get(step.getStepName().getName()).setSelected(true);
    }
  }

  public void stateChanged(final ChangeEvent event) {
    updateButton();
  }

  /**
   * Marks the current step's button active but never resets others here. A WorkingStep is
   * disabled, with the parent's reasons listed, when the process cannot run; it keeps its enabled
   * state with a missing-details tooltip when incomplete; otherwise it is enabled with no tooltip.
   * Other steps only ever get their tooltip changed.
   */
  private void updateButton() {

    for (Step step : process.getSteps()) {

      ButtonPanel panel = processStepButtons.get(step.getStepName().getName());
      
      if (panel != null) {
        if (process.getCurrentStep().equals(step)) {
          panel.setActive(true);
        }

        if (step instanceof WorkingStep) {

          if (!process.canProcess()) {

            panel.setEnabled(false);
            final StringBuilder tooltip = new StringBuilder("<html>");
            for (String reason : step.getParent().getCompleteDetails()) {
              tooltip.append(reason + "<br>");
            }
            tooltip.append("</html>");

            // Working-step tooltips go through htmlToAscii, whereas the non-working branch below
            // keeps the HTML markup.
            panel.setToolTipText(Utils.htmlToAscii(tooltip.toString()));
            continue;
          }

          if (!step.isStateComplete()) {

            panel.setToolTipText(Utils.htmlToAscii("<html>"
                    + step.getInCompleteDetails() + "</html>"));
            continue;
          }

          panel.setEnabled(true);
          panel.setToolTipText(null);

        } else {
          if (!step.isStateComplete()) {
            final StringBuilder tooltip = new StringBuilder(
                "<html>" + step.getInCompleteDetails() + "</html>");

            panel.setToolTipText(tooltip.toString());
            continue;
          }

          panel.setToolTipText(null);
        }
      }
    }
    
    // A visible process left on a hidden step is moved back one step so the user is not on a step
    // without a button.
    if (process.getLicenceTyp().isVisible() &&
        !process.getCurrentStep().getLicenceTyp().isVisible()) {
      
      process.previousStep();
    }

  }

  @Override
  public void propertyChange(final PropertyChangeEvent evt) {

    // Old buttons are detached from process and step events before the map is cleared, so
    // discarded buttons stop reacting.
    processStepButtonsPanel.removeAll();

    for (Iterator<ButtonPanel> iterator = processStepButtons.values().iterator();
        iterator.hasNext();) {
      ButtonPanel buttonPanel = iterator.next();
      buttonPanel.removeProcessListener();
      buttonPanel.removeStateChangeListener();
    }

    processStepButtons.clear();

    initStepButtons();

    processStepButtonsPanel.revalidate();

  }

  /**
   * Do nothing, we only are one visual part of a process
   */
  public void setActive(final boolean active) {}


  public void requestFocus() {
    final Step step = process.getCurrentStep();
    cardLayout.show(stepContentPanel, step.getStepName().getName());


    // After the card switch only the shown card is visible, so the first visible StepPanel is the
    // current step's panel and receives focus.
    Component[] components = stepContentPanel.getComponents();
    for (Component component : components) {
      if (component instanceof StepPanel && component.isVisible()) {
        component.requestFocus();
        break;
      }

    }

  }

  public class StepButtonGroup extends ButtonGroup {

    private static final long serialVersionUID = -7499109778321269525L;

    private List<JToggleButton> buttonListInGroup;

    public StepButtonGroup() {
      super();
    }

    /**
     * creates/refreshes the list
     */
    public void createListFromGroup() {
      // A snapshot in group order; buttons added later are missing until this runs again, and
      // before the first call the list is null.
      buttonListInGroup = new ArrayList<JToggleButton>(this.getButtonCount());
      final Enumeration<AbstractButton> elements = getElements();
      while (elements.hasMoreElements()) {
        buttonListInGroup.add((JToggleButton) elements.nextElement());
      }

    }

    /**
     * Matches by component name. With [a, b, c], b gives c and c gives null; with no match the
     * loop runs to the end and null is returned.
     */
    public JToggleButton getNextFrom(final JToggleButton focused) {

      final ListIterator<JToggleButton> listIterator = buttonListInGroup.listIterator();
      JToggleButton current;
      while (listIterator.hasNext()) {
        current = listIterator.next();
        if (focused.getName().equals(current.getName())) {
          break;
        }
      }

      if (listIterator.hasNext()) {
        return listIterator.next();
      } else {
        return null;
      }
    }

    /**
     * After the loop the cursor sits just past the match, so the first previous() returns the
     * match itself and a second one gives its predecessor. With [a, b, c], b gives a and a gives
     * null; with no match, previous() returns c, whose name differs, so null.
     */
    public JToggleButton getPreviousFrom(final JToggleButton focused) {

      final ListIterator<JToggleButton> listIterator = buttonListInGroup.listIterator();
      JToggleButton current;
      while (listIterator.hasNext()) {
        current = listIterator.next();
        if (focused.getName().equals(current.getName())) {
          break;
        }
      }
      if (listIterator.hasPrevious()) {
        final JToggleButton previous = listIterator.previous();
        if (focused.getName().equals(previous.getName()) && listIterator.hasPrevious()) {
          return listIterator.previous();
        }
      }
      return null;
    }

    /**
     * Both ends index the snapshot directly and throw on an empty list.
     */
    public JToggleButton getFirst() {
      return buttonListInGroup.get(0);
    }

    public JToggleButton getLast() {
      int size = buttonListInGroup.size();
      return buttonListInGroup.get(size - 1);
    }

  }

  /**
   * The container that holds the step-button column, not any container of this object.
   */
  public Container getParent() {
    return processStepButtonsPanel.getParent();
  }

}
