/*
 * Builds a configuration page with two sections: a view counter (a checkbox enabling a 0–100
 * percent spinner) and a delete-source checkbox. load and save copy these values to and from the
 * process's SignConfig. Each section is handed to JComponentUtils.setLookByLicence with its own
 * licence type, but getLicenceTyp and setLicenceTyp only cover the visualisation one. Because
 * initGUI creates new controls, propertyChange saves the current values in the temp fields,
 * rebuilds, and then restores them.
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.control.process.ProcessI;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.dialog.config.ProcessConfigComponent;
import de.dalrefen.ecard.client.gui.view.component.GridBagPanel;
import de.dalrefen.ecard.client.gui.view.component.JComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.LocaleChanger;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;
import de.dalrefen.ecard.client.sign.control.process.impl.SignConfig;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;
import java.text.ParseException;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerModel;
import javax.swing.SpinnerNumberModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VisualizationPanel extends ProcessConfigComponent {
  
  private static final Logger log = LoggerFactory.getLogger(VisualizationPanel.class);
  private JPanel content;
  /**
   * Key passed to ComponentUtils.createTitledCurvedBorder for the title of the delete-source
   * section.
   */
  private static final String DELETE_SOURCE_COMPONENT_KEY = "delete_source";
  private JCheckBox buttonUseCounter;
  private JSpinner spinner;
  
  private JCheckBox useDeleteSource;
  
  private final ProcessI process;
  
  /**
   * Set by the constructor and setLicenceTyp and read by initGUI. The enable default is always
   * overwritten by the constructor.
   */
  private LicenceTyp visualisationLicenceTyp = LicenceTyp.enable;
  /**
   * Assigned only here, so the delete-source section is always laid out with enable.
   */
  private LicenceTyp deleteSourceLicenceTyp = LicenceTyp.enable;
  /**
   * Hold the control values across a rebuild; they are only meaningful between storeValues and
   * restoreValues in propertyChange.
   */
  private int tempCounter;
  private boolean tempUseCounter;
  private boolean tempUseDeleteSource;
  
  public VisualizationPanel( ProcessI process, LicenceTyp licType ) {
    super();
    this.process = process;
    this.visualisationLicenceTyp = licType;
    initContent();
    initGUI();
    LocaleChanger.getInstance().addObserver(this);
  }
  
  private void initContent(){
    content = new JPanel(new GridBagLayout());
  }
  
  private void initGUI(){
    int gridy = 0;
    GridBagConstraints gridBagConstraints;
    JComponent component;
    
    // Visualisierung
    component = initVisualisationGUI();
    // gridy++ puts the visualisation section in row 0 and the delete-source section in row 1. Both
    // have weight 1.0 and fill BOTH, so they share any extra space.
    gridBagConstraints = new GridBagConstraints(0, gridy++, 1, 1, 1.0, 1.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 10, 5), 0, 0);
    // content and the constraints are passed along with the section; initGUI itself never adds
    // anything to content.
    JComponentUtils.setLookByLicence(component, visualisationLicenceTyp, content, gridBagConstraints);

    // Quelle löschen
    component = initDeleteSourceGUI();
    gridBagConstraints = new GridBagConstraints(0, gridy, 1, 1, 1.0, 1.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(5, 5, 10, 5), 0, 0);
    JComponentUtils.setLookByLicence(component, deleteSourceLicenceTyp, content, gridBagConstraints);
  }
  
  protected JComponent initVisualisationGUI(){
    JPanel visualisationPanel = new JPanel(new GridBagLayout());
    visualisationPanel = ComponentUtils.setTitledFocusableBorder( visualisationPanel,
            Messages.getString("config.dialog.visualization.title"));
    
    buttonUseCounter = new JCheckBox( Messages.getString("config.dialog.button.counter") );
    buttonUseCounter.setToolTipText(Messages.getString(
            "config.dialog.button.counter.tooltip"));
    // The lambda reads the spinner field when the event fires, so it always toggles the spinner
    // built by the latest initGUI call.
    buttonUseCounter.addActionListener(e -> spinner.setEnabled(buttonUseCounter.isSelected()));
    
    // Prozent
    JLabel labelPercent = new JLabel( Messages.getString("config.dialog.button.percent.label") );
    labelPercent.setFocusable(true);
    labelPercent.addFocusListener(ComponentUtils.createFocusListenerFor(labelPercent));
    // Starts at 50, with a range of 0 to 100 and a step of 1.
    SpinnerModel model = new SpinnerNumberModel(50, 0, 100, 1);
    spinner = new JSpinner(model);
    // Starts disabled to match the unselected checkbox. load and restoreValues set both through
    // setUseCounter.
    spinner.setEnabled(false);
    spinner.setToolTipText( Messages.getString("config.dialog.button.percent.tooltip") );
    // The pattern "##0" shows plain integers without grouping, for example 75.
    JComponent editor = new JSpinner.NumberEditor(spinner, "##0");
    spinner.setEditor(editor);
    
    
    GridBagConstraints gridBagConstraints;
    // Layout: the description spans row 0, the checkbox spans row 1, and the percent label and
    // spinner share row 2 in columns 0 and 1.
    gridBagConstraints = new GridBagConstraints(0, 0, 3, 1, 1.0, 1.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 20, 5, 5), 0, 0);
    JLabel description = new JLabel(Messages.getString("config.dialog.button.counter.text"));
    description.setFocusable(true);
    description.addFocusListener(ComponentUtils.createFocusListenerFor(description));
    visualisationPanel.add(description, gridBagConstraints);
    
    JPanel buttonUseCounterPanel = ComponentUtils.layoutCheckbox(buttonUseCounter);
    gridBagConstraints = new GridBagConstraints(0, 1, 3, 1, 1.0, 1.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 15, 5, 5), 0, 0);
    visualisationPanel.add(buttonUseCounterPanel, gridBagConstraints);
    
    gridBagConstraints = new GridBagConstraints(0, 2, 1, 1, 0.0, 1.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 20, 10, 5), 0, 0);
    visualisationPanel.add(labelPercent, gridBagConstraints);
    gridBagConstraints = new GridBagConstraints(1, 2, 1, 1, 0.0, 1.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 5, 10, 5), 0, 0);
    visualisationPanel.add(spinner, gridBagConstraints);
    
    return visualisationPanel;
  }

  /**
   * Initialize GUI for the delete source option
   * @return JComponent that implements the GUI
   */
  protected JComponent initDeleteSourceGUI() {
    final double[] colWeights = {1.0};
    GridBagPanel result = new GridBagPanel(colWeights);
    result.setBorder(ComponentUtils.createTitledCurvedBorder(DELETE_SOURCE_COMPONENT_KEY));

    // delete source
    JLabel description = new JLabel(Messages.getString("config.dialog.delete_source.label"));
    description.addFocusListener(ComponentUtils.createFocusListenerFor(description));
    description.setFocusable(true);
    // The leading space adds a gap between the box and its text.
    useDeleteSource = new JCheckBox(" " + Messages.getString("config.dialog.delete_source.title"));
    JPanel useDeleteSourceCheckBoxPanel = ComponentUtils.layoutCheckbox(useDeleteSource);

    //Gridbag fuer Komponenten erzeugen
    result.addComponent(result, description, new GridBagConstraints(0, 0, 1, 1, 0, 0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(5, 20, 10, 5), 0, 0));
    result.addComponent(result, useDeleteSourceCheckBoxPanel, new GridBagConstraints(0, 1, 1, 1, 0, 0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.NONE, new Insets(5, 15, 10, 5), 0, 0));

    return result;
  }
  
  @Override
  public JComponent getView() {
    JPanel result = new JPanel(new BorderLayout());
    result.add(content, BorderLayout.NORTH);
    return result;
  }

  public void setCounter( int count ) {
    spinner.setValue(count);
  }
  
  /**
   * commitEdit pushes typed text into the model before it is read. If the text does not parse, the
   * DefaultEditor branch puts the model's value back into the text field, so the model keeps its
   * last valid value. For example, typing "abc" while the model holds 50 returns 50. The else
   * branch sets the model to 0.
   */
  public int getCounter( ) {
    try {
      spinner.commitEdit();
    } catch (ParseException pe) {
      /* Edit is invalid: reset text value to current
       * value of spinner model.
       */
      JComponent editor = spinner.getEditor();
      // JSpinner.NumberEditor, installed in initVisualisationGUI, is a DefaultEditor, so this
      // branch is the one taken for that editor.
      if (editor instanceof JSpinner.DefaultEditor) {
        ((JSpinner.DefaultEditor) editor).getTextField().setValue(spinner.getValue());
      } else {
        spinner.setValue(0);
      }
    }
    // The cast holds because the SpinnerNumberModel was built with int values and is only set from
    // ints.
    return (Integer)spinner.getValue();
  }

  /**
   * Both controls are set here because a programmatic setSelected does not fire an ActionEvent, so
   * the checkbox listener would not enable the spinner.
   */
  public void setUseCounter(boolean useCounter) {
    spinner.setEnabled( useCounter );
    buttonUseCounter.setSelected( useCounter );
  }
  public boolean getUseCounter() {
    return buttonUseCounter.isSelected();
  }
  
  @Override
  public String getHelpContext() {
    return Messages.getResource("config.dialog.visualization.helpcontext");
  }
  
  @Override
  public Icon getIcon() {
    return ComponentUtils.getIcon("action.sign");
  }

  @Override
  public String getTitle() {
    return Messages.getString("config.dialog.visualization");
  }
  
  @Override
  public void load() {
    log.trace("load {} : SignConfig -> GUI ...", getTitle());
    SignConfig signConfig = (SignConfig) process.getConfig();
    
    setCounter( signConfig.getPercentOfViewed() );
    setUseCounter( signConfig.isUseViewFile() );
    setUseDeleteSource(signConfig.useDeleteSource());
  }

  /**
   * Save the changes in the GUI to the process configuration
   */
  @Override
  public void save() {
    log.trace("save {} : GUI -> SignConfig ...", getTitle());
    SignConfig signConfig = (SignConfig) process.getConfig();

    // getCounter commits any pending spinner text first, so a value typed but not yet confirmed is
    // still saved.
    signConfig.setPercentOfViewed( getCounter() );
    signConfig.setUseViewFile( getUseCounter() );
    signConfig.useDeleteSource(getUseDeleteSource());
  }
  

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    // Must run before initGUI, which replaces the controls with fresh defaults: spinner at 50 and
    // disabled, checkboxes unselected.
    storeValues();
    // initGUI does not reassign content here, so clearing it is enough to avoid stacking two sets
    // of sections.
    content.removeAll();
    initGUI();
    restoreValues();
    // Triggers a new layout pass, since the children of content were replaced after it was shown.
    content.revalidate();
  }
 
  protected void storeValues() {
    tempCounter = getCounter();
    tempUseCounter = getUseCounter();
    tempUseDeleteSource = getUseDeleteSource();
  }
  
  /**
   * Restore the stored values to the GUI
   */
  protected void restoreValues() {
    setCounter( tempCounter );
    setUseCounter( tempUseCounter );
    setUseDeleteSource( tempUseDeleteSource );
  }
  
  @Override
  public LicenceTyp getLicenceTyp() {
    return this.visualisationLicenceTyp;
  }
  
  @Override
  public void setLicenceTyp(LicenceTyp newVisualisationLicenceTyp) {
    // Changes only the visualisation licence, and the change takes effect at the next initGUI, for
    // example on propertyChange.
    this.visualisationLicenceTyp = newVisualisationLicenceTyp;
  }
  
  public void setUseDeleteSource(boolean useDeleteSource) {
    this.useDeleteSource.setSelected(useDeleteSource);
  }
  
  public boolean getUseDeleteSource() {
    return this.useDeleteSource.isSelected();
  }
}
