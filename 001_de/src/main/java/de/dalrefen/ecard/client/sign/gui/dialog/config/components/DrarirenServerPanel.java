/*
 * Builds a configuration page with text fields for an authentication service (URL, realm, client,
 * secret), a sign service URL, and a timestamp service URL and profile ID. It copies these values
 * between the fields and the process's SignConfig: load fills the fields from the config and save
 * writes them back. Each initGUI call creates new text field objects and stores them in the
 * fields, so the getters and setters always act on the most recently built controls.
 * propertyChange reads the current texts, rebuilds the panel with freshly looked-up labels, and
 * then puts the texts back into the new fields.
 */
package de.dalrefen.ecard.client.sign.gui.dialog.config.components;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.control.process.ProcessI;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.dialog.config.ProcessConfigComponent;
import de.dalrefen.ecard.client.gui.view.component.JComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.LocaleChanger;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;
import de.dalrefen.ecard.client.sign.control.process.impl.SignConfig;
import de.drariren.csl.server.AuthService;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.beans.PropertyChangeEvent;

import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DrarirenServerPanel extends ProcessConfigComponent {

  private final static Logger LOG = LogManager.getLogger(DrarirenServerPanel.class);
  
  /**
   * Process whose configuration load and save cast to SignConfig; a config of any other type makes
   * the cast throw ClassCastException.
   */
  private final ProcessI process;

  /**
   * Passed to JComponentUtils.setLookByLicence in initGUI. setLicenceTyp only changes this field,
   * so a new value is applied the next time initGUI runs, for example on propertyChange.
   */
  private LicenceTyp licenceTyp = null;
  
  /**
   * Panel returned by getView. initGUI reassigns it to whatever
   * ComponentUtils.setTitledFocusableBorder returns, so getView returns the reference held after
   * the latest initGUI call.
   */
  private JPanel content;
  /**
   * These seven fields are set by the private panel builders during initGUI, and they are null
   * until initGUI has run once.
   */
  private JTextField authServiceUrl;
  private JTextField authServiceClient;
  private JTextField authServiceRealm;
  private JTextField authServiceSecret;
  private JTextField signServiceUrl;
  private JTextField timestampServiceUrl;
  private JTextField timestampProfileID;

  public DrarirenServerPanel(ProcessI process, LicenceTyp licType) {
    super();
    this.licenceTyp = licType;
    this.process = process;
    // initContent must come first, because initGUI dereferences content when it adds the border
    // and the rows.
    initContent();
    initGUI();
    // Registers the panel with the LocaleChanger singleton; propertyChange is the override that
    // rebuilds the labels while keeping the entered values.
    LocaleChanger.getInstance().addObserver(this);
  }

  protected void initContent() {
    this.content = new JPanel(new BorderLayout());
  }

  protected void initGUI() {
    // Inner grid that stacks the description labels and the three service panels vertically; it is
    // placed at the top of content.
    JPanel p = new JPanel(new GridBagLayout());
    content = ComponentUtils.setTitledFocusableBorder(content,
            Messages.getString("config.dialog.drariren.title"));

    JLabel description = new JLabel(Messages.getString(
            "config.dialog.drariren.description"));
    description.addFocusListener(ComponentUtils.createFocusListenerFor(description));
    description.setFocusable(true);
    // gridy RELATIVE places each component added with these constraints in the row below the
    // previous one. gridwidth 3 and horizontal fill stretch each row across the panel.
    // GridBagLayout copies constraints when a component is added, so one object can be reused for
    // all five rows.
    GridBagConstraints wholeNextRow = new GridBagConstraints(0, GridBagConstraints.RELATIVE, 3, 1, 1.0, 1.0,
            GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL,
            new Insets(5, 20, 10, 5), 0, 0);
    p.add(description, wholeNextRow);

    // Building the auth panel also assigns the four auth text fields; the sign and timestamp
    // panels below do the same for their fields.
    JPanel authPanel = getAuthPanel();
    p.add(authPanel, wholeNextRow);
    
    JPanel signPanel = getSignServicePanel();
    p.add(signPanel, wholeNextRow);

    description = new JLabel(Messages.getString(
            "config.dialog.timestampserver.description"));
    description.addFocusListener(ComponentUtils.createFocusListenerFor(description));
    description.setFocusable(true);
    p.add(description, wholeNextRow);

    JPanel timePanel = getTimestampPanel();
    p.add(timePanel, wholeNextRow);

    JComponentUtils.setLookByLicence(content, licenceTyp);
    // NORTH keeps the rows at their preferred height at the top instead of stretching them over
    // the whole dialog.
    content.add(p, BorderLayout.NORTH);
  }

  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    LOG.trace("PropertyChange  : {}", getTitle());
    LOG.trace("event source  : {}", evt.getSource());

    // The texts must be read before removeAll and initGUI, because initGUI replaces every field
    // with a new, empty JTextField. Without this step the user's unsaved entries would be lost on
    // a rebuild.
    String authUrl = getAuthService(), realm = getAuthServiceRealm(), client = getAuthServiceClient(),
            secret = getAuthServiceSecret(), timestampUrl = getTimestampService(),
            profileID = getTimestampProfileID(), signUrl = getSignService();
    // Clears the old inner grid from content so that the rebuilt one is not added next to it.
    content.removeAll();
    initGUI();
    // The four auth fields are set one by one here because setAuthService expects an AuthService
    // object, not four strings.
    authServiceUrl.setText(authUrl);
    authServiceRealm.setText(realm);
    authServiceClient.setText(client);
    authServiceSecret.setText(secret);
    setTimestampService(timestampUrl);
    setTimestampProfileID(profileID);
    setSignService(signUrl);
    // Requests a new layout pass, since the component tree of content changed after it was shown.
    content.revalidate();
  }

  @Override
  public void save() {
    LOG.info("save View-{} -> SignConfig ...", getTitle());
    SignConfig signConfig = (SignConfig) process.getConfig();
    // The arguments are passed in the order URL, realm, client, secret, which matches the order in
    // which setAuthService fills the fields in load.
    signConfig.setAuthService(getAuthService(), getAuthServiceRealm(),
            getAuthServiceClient(), getAuthServiceSecret());
    signConfig.setTimestampService(getTimestampService(), getTimestampProfileID());
    signConfig.setSignService(getSignService());
  }

  @Override
  public void load() {
    LOG.trace("load SignConfig -> View-{} ...", getTitle());
    SignConfig signConfig = (SignConfig) process.getConfig();
    // getTimestampService and getSignService on the config are dereferenced directly, so load
    // assumes the config always holds both objects.
    setAuthService(signConfig.getAuthService());
    setTimestampService(signConfig.getTimestampService().getUrl());
    setTimestampProfileID(signConfig.getTimestampService().getProfileID());
    setSignService(signConfig.getSignService().getUrl());
  }

  @Override
  public String getTitle() {
    return Messages.getString("config.dialog.drariren");
  }

  @Override
  public String getHelpContext() {
    return Messages.getResource("config.dialog.drariren.helpcontext");
  }

  @Override
  public Icon getIcon() {
    return ComponentUtils.getIcon("config.dialog.drariren");
  }

  @Override
  public LicenceTyp getLicenceTyp() {
    return licenceTyp;
  }

  @Override
  public void setLicenceTyp(LicenceTyp licType) {
    this.licenceTyp = licType;
  }

  @Override
  public JComponent getView() {
    return content;
  }

  /**
   * Four label and field rows. Labels sit in column 0, aligned east with no fill. Fields sit in
   * column 1 with weightx 1 and horizontal fill, so they take up the extra width. y is incremented
   * after each field: host is row 0, realm 1, client 2, secret 3. The last field uses y without ++
   * because no row follows.
   */
  private JPanel getAuthPanel() {
    JPanel result = new JPanel(new GridBagLayout());
    result = ComponentUtils.setTitledFocusableBorder(result,
            Messages.getString("config.dialog.authenticationservice.title"));
    
    final Insets insetsLeft = new Insets(5, 20, 0, 5);
    final Insets insetsRight = new Insets(5, 5, 0, 20);

    int y = 0;
    JLabel l = new JLabel(Messages.getString("config.dialog.authenticationservice.host"));
    result.add(l, new GridBagConstraints(0, y, 1, 1, 0, 0,
            GridBagConstraints.EAST, GridBagConstraints.NONE, insetsLeft, 0, 0));

    authServiceUrl = new JTextField();
    // Links the label to the field so that accessibility support and label mnemonics refer to the
    // field.
    l.setLabelFor(authServiceUrl);
    authServiceUrl.addFocusListener(ComponentUtils.createFocusListenerFor(authServiceUrl));
    result.add(authServiceUrl, new GridBagConstraints(1, y++, 1, 1, 1, 0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insetsRight, 0, 0));
    
    l = new JLabel(Messages.getString("config.dialog.authenticationservice.realm"));
    result.add(l, new GridBagConstraints(0, y, 1, 1, 0, 0,
            GridBagConstraints.EAST, GridBagConstraints.NONE, insetsLeft, 0, 0));

    authServiceRealm = new JTextField();
    l.setLabelFor(authServiceRealm);
    authServiceRealm.addFocusListener(ComponentUtils.createFocusListenerFor(authServiceRealm));
    result.add(authServiceRealm, new GridBagConstraints(1, y++, 1, 1, 1, 0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insetsRight, 0, 0));
    
    l = new JLabel(Messages.getString("config.dialog.authenticationservice.client"));
    result.add(l, new GridBagConstraints(0, y, 1, 1, 0, 0,
            GridBagConstraints.EAST, GridBagConstraints.NONE, insetsLeft, 0, 0));

    authServiceClient = new JTextField();
    l.setLabelFor(authServiceClient);
    authServiceClient.addFocusListener(ComponentUtils.createFocusListenerFor(authServiceClient));
    result.add(authServiceClient, new GridBagConstraints(1, y++, 1, 1, 1, 0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insetsRight, 0, 0));

    l = new JLabel(Messages.getString("config.dialog.authenticationservice.secret"));
    result.add(l, new GridBagConstraints(0, y, 1, 1, 0, 0,
            GridBagConstraints.EAST, GridBagConstraints.NONE, insetsLeft, 0, 0));

    authServiceSecret = new JTextField();
    l.setLabelFor(authServiceSecret);
    authServiceSecret.addFocusListener(ComponentUtils.createFocusListenerFor(authServiceSecret));
    result.add(authServiceSecret, new GridBagConstraints(1, y, 1, 1, 1, 0,
            GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, insetsRight, 0, 0));
    
    return result;
    
  }
  
  /**
   * A single label and field row with the same insets as the auth panel rows.
   */
  private JPanel getSignServicePanel() {
    JPanel result = new JPanel(new GridBagLayout());
    result = ComponentUtils.setTitledFocusableBorder(result,
            Messages.getString("config.dialog.signservice.title"));

    int row = 0;
    JLabel l = new JLabel(Messages.getString("config.dialog.signservice.host"));
    result.add(l, new GridBagConstraints(0, row, 1, 1, 0, 0,
            GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(5, 20, 0, 5), 0, 0));

    signServiceUrl = new JTextField();
    l.setLabelFor(signServiceUrl);
    signServiceUrl.addFocusListener(ComponentUtils.createFocusListenerFor(signServiceUrl));
    result.add(signServiceUrl, new GridBagConstraints(1, row, 1, 1,
            1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            new Insets(5, 5, 0, 20), 0, 0));
    return result;
    
  }
  
  private JPanel getTimestampPanel() {
    JPanel result = new JPanel(new GridBagLayout());
    result = ComponentUtils.setTitledFocusableBorder(result,
            Messages.getString("config.dialog.timestampserver.title"));
    
    final Insets insetsLeft = new Insets(5, 20, 0, 5);
    final Insets insetsRight = new Insets(5, 5, 0, 20);
    final Insets insetsLeftBottom = new Insets(5, 20, 0, 5);
    final Insets insetsRightBottom = new Insets(5, 5, 0, 20);

    // Numbering starts at 1, but GridBagLayout only uses the relative order of rows, so host
    // appears directly above profile.
    int row = 1;
    JLabel l = new JLabel(Messages.getString("config.dialog.timestampserver.host"));
    result.add(l, new GridBagConstraints(0, row, 1, 1, 0, 0,
            GridBagConstraints.EAST, GridBagConstraints.NONE, insetsLeft, 0, 0));

    timestampServiceUrl = new JTextField();
    l.setLabelFor(timestampServiceUrl);
    timestampServiceUrl.addFocusListener(ComponentUtils.createFocusListenerFor(timestampServiceUrl));
    result.add(timestampServiceUrl, new GridBagConstraints(1, row, 1, 1,
            1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            insetsRight, 0, 0));
    
    row++;
    l = new JLabel(Messages.getString("config.dialog.timestampserver.profile"));
    result.add(l, new GridBagConstraints(0, row, 1, 1, 0, 0,
            GridBagConstraints.EAST, GridBagConstraints.NONE, insetsLeftBottom, 0, 0));

    timestampProfileID = new JTextField();
    l.setLabelFor(timestampProfileID);
    timestampProfileID.addFocusListener(ComponentUtils.createFocusListenerFor(timestampProfileID));
    result.add(timestampProfileID, new GridBagConstraints(1, row, 1, 1,
            1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
            insetsRightBottom, 0, 0));
    
    return result;
  }

  /**
   * Returns only the URL text. Realm, client and secret have their own getters, and save combines
   * all four.
   */
  public String getAuthService() {
    return authServiceUrl.getText();
  }

  /**
   * Copies the four parts of the AuthService into the four auth fields. A null argument throws
   * NullPointerException.
   */
  public void setAuthService(AuthService as) {
    this.authServiceUrl.setText(as.getUrl());
    this.authServiceRealm.setText(as.getRealm());
    this.authServiceClient.setText(as.getClient());
    this.authServiceSecret.setText(as.getSecret());
  }
  
  public String getAuthServiceRealm() {
    return authServiceRealm.getText();
  }
  
  public String getAuthServiceClient() {
    return authServiceClient.getText();
  }

  public String getAuthServiceSecret() {
    return authServiceSecret.getText();
  }

  public String getTimestampService() {
    return timestampServiceUrl.getText();
  }

  public void setTimestampService(String value) {
   timestampServiceUrl.setText(value);
  }

  public String getTimestampProfileID() {
    return timestampProfileID.getText();
  }

  public void setTimestampProfileID(String value) {
    timestampProfileID.setText(value);
  }

  public String getSignService() {
    return this.signServiceUrl.getText();
  }

  public void setSignService(String url) {
    this.signServiceUrl.setText(url);
  }
}
