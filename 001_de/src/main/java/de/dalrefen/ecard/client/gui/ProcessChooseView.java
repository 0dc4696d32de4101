/*
 * Builds the start panel that offers processes as big icon buttons or disabled labels, according
 * to each process's licence type, and switches the application between processes. The constructor
 * fills a 2x2 grid from the process factory and hands it to the detail view under the root process
 * name; a locale change rebuilds the grid. A button click, the optional keystroke and Enter or
 * Space all lead to showProcess. showProcess stops the previously active registered process, makes
 * the navigation and detail views show the new one, and starts it with its form. Only processes
 * registered through addProcess are stopped or started; the rest are only shown.
 */
package de.dalrefen.ecard.client.gui;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.action.HelpAction;
import de.dalrefen.ecard.client.control.process.ProcessI;
import de.dalrefen.ecard.client.control.process.ProcessName;
import de.dalrefen.ecard.client.control.process.RootProcessName;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.CurvedBorder;
import de.dalrefen.ecard.client.gui.view.component.LocaleChanger;
import de.dalrefen.ecard.client.gui.view.component.buttons.IconButton;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.formular.process.ProcessFormular;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProcessChooseView implements ActionListener, PropertyChangeListener {


  /**
   * Prefix of the per-process action resources (name, tooltip, keystroke)
   */
  private static final String ACTION = "action.";

  /**
   * Receives the chooser panel under the root process name and is switched to whichever process
   * becomes active.
   */
  private final DynamicView detailView;

  private JPanel processChoosePanel;

  private final NavigationView navigationView;

  /**
   * Processes registered through addProcess, keyed by name; showProcess stops and starts only
   * entries found here.
   */
  private final HashMap<ProcessName, ProcessI> processList = new HashMap<ProcessName, ProcessI>();

  /**
   * Null until the first showProcess; a HashMap lookup with a null key finds nothing, so the first
   * call stops no process.
   */
  private ProcessName activeProcess;

  private static final Logger LOG = LogManager.getLogger(ProcessChooseView.class);

  public ProcessChooseView(final NavigationView navView, final DynamicView detail) {
    detailView = detail;
    navigationView = navView;
    // The panel must exist before initButtons adds cells to it, and it is complete before initGUI
    // hands it to the detail view.
    initContent();
    initButtons();
    initGUI();
    // Registering here makes propertyChange rebuild the cells when the locale changes.
    LocaleChanger.getInstance().addObserver(this);
  }

  private void initContent() {
    processChoosePanel = new JPanel();
    // Four cells, matching the process index limit applied in initButtons.
    processChoosePanel.setLayout(new GridLayout(2, 2));
    processChoosePanel.setBackground(CurvedBorder.BOREUM_PETROL);
  }

  private void initButtons() {

    List<ProcessI> processes = Document.getInstance().getProcessFactory().getProcesses();
    if (processes != null) {
      for (ProcessI processI : processes) {
        // Only processes with index 0 to 3 get a cell; a process with index 4 is left out of the
        // chooser entirely.
        if (processI.getProcessName().getProcessIndex() < 4) {
          initButton(processI.getLicenceTyp(), processI.getProcessName());
        }
      }
    }

  }

  private void initButton(final LicenceTyp licenceTyp, ProcessName processName) {
    // Visible and editable gives a live button; visible but not editable gives a disabled icon
    // label without text; invisible gives a disabled root-process label with its display name, so
    // the cell is still filled.
    if (licenceTyp.isVisible()) {
      if (licenceTyp.isEditable()) {
        processChoosePanel.add(createProcessButton(processName, true));
      } else {
        processChoosePanel.add(createProcessLabel(processName, false));
      }
    } else {
      processChoosePanel.add(createProcessLabel(RootProcessName.getInstance(), true));
    }
  }

  private void initGUI() {
    detailView.setView(processChoosePanel, RootProcessName.getInstance());
  }

  private static JLabel createProcessLabel(final ProcessName process, boolean showProcessDisplayName) {
    Icon icon = ComponentUtils.getIcon("view.processchooser." + process.getName() + ".big");
    JLabel processIconLabel = new JLabel(icon);
    processIconLabel.setText(showProcessDisplayName?process.getDisplayName():null);
    processIconLabel.setOpaque(true);
    // Disabled, so the label only shows the icon and cannot start anything.
    processIconLabel.setEnabled(false);
    return processIconLabel;
  }

  private JButton createProcessButton(final ProcessName process, boolean useBigIcons) {

    IconButton processButton = null;

    if (useBigIcons) {
      processButton = new IconButton("view.processchooser." + process.getName() + ".big");
    } else {
      processButton = new IconButton("view.processchooser." + process.getName());
    }

    processButton.setBorder(CurvedBorder.BORDER_PROCESS_FOCUSLESS);
    // Swaps the border between the focusless and focused variants as the button gains and loses
    // focus.
    processButton.addFocusListener(ComponentUtils.createFocusListenerFor(processButton,
                                                                         processButton.getBorder(),
                                                                         CurvedBorder.BORDER_PROCESS_FOCUSED));
    processButton.addFocusListener(ComponentUtils.createFocusListenerForIcon(processButton));
    processButton.addMouseListener(ComponentUtils.createMouseAdapterForButton(processButton));
    processButton.setFocusPainted(false);

    makeReadable(processButton, process.getName());

    // actionPerformed resolves this command back to a process through the factory.
    processButton.setActionCommand(process.getName());

    processButton.addActionListener(this);
    // The optional keystroke comes from the resource "action.<name>.key"; being bound with
    // WHEN_IN_FOCUSED_WINDOW, it fires whenever the window has focus, not only when this button
    // does.
    String key = Messages.getResource(ACTION + process.getName() + ".key");
    if (key != null && !key.isEmpty()) {
      KeyStroke ks = KeyStroke.getKeyStroke(key);
      processButton.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(ks, ACTION
          + process.getName());
      processButton.getActionMap().put(ACTION + process.getName(), new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent actionEvent) {
          ProcessI processToShow = Document.getInstance().getProcessFactory()
              .getProcess(process.getName());
          if (processToShow != null) {
            showProcess(processToShow.getProcessName());
          }
        }
      });
    }
    // Enter and Space show the process and consume the event; an event already consumed by another
    // listener is ignored.
    processButton.addKeyListener(new KeyAdapter() {


      @Override
      public void keyPressed(KeyEvent keyEvent) {
        if (keyEvent.isConsumed()) {
          return;
        }
        switch (keyEvent.getKeyCode()) {
          case KeyEvent.VK_ENTER:
          case KeyEvent.VK_SPACE:
            ProcessI processToShow = Document.getInstance().getProcessFactory()
                .getProcess(process.getName());
            if (processToShow != null) {
              LOG.debug("show: {}", processToShow.getProcessName());
              showProcess(processToShow.getProcessName());
            }
            keyEvent.consume();
            break;
          default:
            break;
        }
      }
    });


    return processButton;
  }

  /**
   * Name and tooltip fall back to their own resource keys when no text is found; the tooltip is
   * wrapped for display but the raw text becomes the accessible description.
   */
  private void makeReadable(JComponent conponent, String processName) {
    String actionProcess = ACTION + processName;
    String name = Messages.getString(actionProcess, actionProcess);
    conponent.setName(name);
    conponent.getAccessibleContext().setAccessibleName(name);
    String actionTooltip = Messages.getString(actionProcess + ".tooltip", actionProcess + ".tooltip");
    conponent.setToolTipText(  MultiLineTooltips.wrapToolTip(actionTooltip));
    conponent.getAccessibleContext().setAccessibleDescription(actionTooltip);
  }

  
  /**
   * An unknown command is logged and falls back to the root view instead of leaving the old view
   * shown.
   */
  public void actionPerformed(final ActionEvent e) {
    ProcessI process = Document.getInstance().getProcessFactory().getProcess(e.getActionCommand());
    if (process == null) {
      LOG.error("Konnte keinen Process fuer {} finden", e.getActionCommand());
      showProcess(RootProcessName.getInstance());
    } else {
      showProcess(process.getProcessName());
    }
  }

  public void showProcess(final ProcessName processName) {

    LOG.info("show Process : {} ...", processName);


    // The old process is stopped only when switching to a different name; choosing the same
    // process again skips the stop but still starts it again below.
    final ProcessI oldprocess = processList.get(activeProcess);
    if (oldprocess != null && !oldprocess.getProcessName().equals(processName)) {
      LOG.info("stop Process : {}", oldprocess.getProcessName());
      oldprocess.stopProcess();
    }

    activeProcess = processName;  
    LOG.info("active Process : old -{}- : new -{}-", oldprocess, processName);
    LOG.info("****** {} ******", processName);

    navigationView.showView(processName);
    detailView.showView(processName);

    // Returning to the root view resets its help key.
    if (RootProcessName.getInstance().equals(activeProcess)) {
      HelpAction.enableHelpKey(detailView.getView(), "");
    }

    // Names not registered through addProcess, such as the root, end here after the views have
    // been switched, without any start.
    ProcessI process = processList.get(activeProcess);
    if (process == null) {
      return;
    }
    final ProcessFormular formular = Document.getInstance().getProcessFactory()
        .getProcessesFormular(process);

    process.startProcess(formular);

    LOG.debug("show Process {} : {}", processName, Document.getInstance().getCurrentFrameworkState());

  }

  public ProcessName getActiveProcess() {
    return activeProcess;
  }

  public void addProcess(final ProcessI process) {
    processList.put(process.getProcessName(), process);
  }

  public void propertyChange(final PropertyChangeEvent evt) {

    // Throws away the old cells with their listeners and builds new ones from the factory, so
    // texts and licence states are read afresh; revalidate relays out the grid.
    processChoosePanel.removeAll();

    initButtons();

    processChoosePanel.revalidate();

  }

  public void requestFocus() {

    detailView.requestFocus();

  }

}
