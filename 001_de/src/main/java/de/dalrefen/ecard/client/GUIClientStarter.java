/*
 * Main window of the signing client. The constructor shows the splash screen, sets the window icon
 * and theme, and registers the frame as parent in the shared Document singleton.
 * startInvisibleClient then loads Config, builds the ClientView and menu bar, and hides the
 * splash. Locale changes (propertyChange) rebuild the menu and actions, and config changes
 * (configChanged) adjust the protocol actions. fillClientView hands a new process form to the
 * view, deciding under the Document lock whether to install, merge or reject it, and
 * setupProcessPolicy then moves the active process to a step or runs it.
 */
package de.dalrefen.ecard.client;

import de.dalrefen.debug_mode.DebugLevel;
import de.dalrefen.ecard.client.action.ActionFactory;
import de.dalrefen.ecard.client.action.ProcessActionHandler;
import de.dalrefen.ecard.client.control.process.ProcessI;
import de.dalrefen.ecard.client.control.process.ProcessName;
import de.dalrefen.ecard.client.control.step.Step;
import de.dalrefen.ecard.client.control.step.working.WorkingStep;
import de.dalrefen.ecard.client.gui.ClientView;
import de.dalrefen.ecard.client.gui.GUIUtils;
import de.dalrefen.ecard.client.gui.IconScalingUtils;
import de.dalrefen.ecard.client.gui.SplashScreen;
import de.dalrefen.ecard.client.gui.dialog.config.ComponentUtils;
import de.dalrefen.ecard.client.gui.view.component.LocaleChanger;
import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.model.ConfigListener;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.FrameworkStatus;
import de.dalrefen.ecard.client.model.ProcessPolicy;
import de.dalrefen.ecard.client.model.ProcessSignedFile;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.error.SignerErrorHandler;
import de.dalrefen.ecard.client.model.formular.process.ProcessFormular;
import de.dalrefen.ecard.client.model.formular.steps.SelectSignedFilesFormular;
import de.dalrefen.ecard.client.model.licence.ProductFunctions;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class GUIClientStarter extends JFrame
		implements ProcessActionHandler, PropertyChangeListener,
		ConfigListener {

	private static final long serialVersionUID = -6766402540978133035L;
	private static final Logger LOG = LogManager
			.getLogger(GUIClientStarter.class);

	/**
	 * Built in initGUI and null until startInvisibleClient has run, so startProcess, the menu bar
	 * and fillClientView all depend on that call having happened first.
	 */
	private ClientView clientView;
	private SignerMenuBar menubar;
	/**
	 * Created lazily by setSplashScreenVisible(true) and reset to null when hidden, so
	 * isSplashScreenVisible is false both before creation and after closing.
	 */
	private SplashScreen splashScreen;

	// start point
	public GUIClientStarter() {
		super(Messages.getString("application.name"));

		// The splash is shown before any other set-up so it covers the time until
		// checkSecurityPolicies hides it again.
		setSplashScreenVisible(true);
		createTrayIcon();

		// Registers this frame as the parent window in the shared Document before any GUI content
		// is built.
		Document.getInstance().setParent(this);

		setLookAndFeel();
		// Closing is not automatic; the close request is handled by the listener that initGUI
		// adds.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
	}

	/**
	 * Uses the multi-resolution icon set only when the system property tray.icon holds a non-empty
	 * value; an unset property, or any exception while building the icons, falls back to the
	 * single application image.
	 */
	private void createTrayIcon() {
		String trayIcon = null;
		try {
			trayIcon = System.getProperty("tray.icon");
		} catch (MissingResourceException ex) {
			LOG.debug("no tray.icon ist set in system properties");
		}
		if (trayIcon != null && !trayIcon.isEmpty()) {
			/* Create Trayicon */
			try {
				super.setIconImage(IconScalingUtils
						.createMultiResIconFromImgSet("tray.icon").getImage());
			} catch (Exception e) {
				super.setIconImage(ComponentUtils.getImage("application"));
			}
		} else {
			super.setIconImage(ComponentUtils.getImage("application"));
		}

	}

	private void setLookAndFeel() {
		GUIUtils.setSignerThemeInUIManager();
	}

	/**
	 * Must run after Config.init, because it reads the configured locale; it also creates
	 * clientView, which the menu bar built here and in initMenuBar receives.
	 */
	private void initGUI() {
		// Keeps an error handler that is already set and installs one bound to this frame only
		// when none exists yet.
		if (Document.getInstance().getErrorHandler() == null) {
			Document.getInstance()
					.setErrorHandler(new SignerErrorHandler(this));
		}
		LocaleChanger.getInstance().setLocale(Config.getInstance().getLocale(),
				false);
		// Also sets the JVM default locale, so locale-sensitive formatting elsewhere follows the
		// configured language.
		Locale.setDefault(Config.getInstance().getLocale());

		this.setTitle(this.getSignerTitle());
		clientView = new ClientView();
		getContentPane().add(clientView);
		addWindowListener(getClientWindowListenerAction());

		ProductFunctions productFunctions = Document.getInstance()
				.getProductFunctions();
		this.setJMenuBar(new SignerMenuBar(this.getRootPane(), clientView,
				productFunctions, this));

		LOG.trace("************** Boreum-Gr\u00f6\u00DFe ****************");
		LOG.trace("ScreenResolution : {}",
				Toolkit.getDefaultToolkit().getScreenResolution());
		LOG.trace("ScreenSize = maxSize : {}",
				Toolkit.getDefaultToolkit().getScreenSize());

		// The main dialog size serves as both minimum and initial size, so the window cannot be
		// shrunk below its start size.
		Dimension size = GUIUtils.createMainDialogDimension();
		setMinimumSize(size);
		setSize(size);

		Dimension maxSize = GUIUtils.createMainMaxDimension();
		setMaximumSize(maxSize);

		LOG.trace("Size min : {}", getMinimumSize());
		LOG.trace("Size --- : {}", getSize());
		LOG.trace("Size max : {}", getMaximumSize());
		LOG.trace("********************************************");

		// Passing null centres the window on the screen.
		setLocationRelativeTo(null);
	}

	public WindowListener getClientWindowListenerAction() {
		return new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				// Temporary step files are removed before the result is reported.
				Utils.deleteRecursive(Step.getTempFolder(), true);

				// Any framework state other than finished is reported as an abort; a finished run
				// reports OK with an empty message.
				if (!FrameworkStatus.FrameworkState.finished
						.equals(Document.getInstance().getCurrentFrameworkState())) {
					Document.getInstance().reportError(ErrorCode.ABORTED,
							false);
				} else {
					Document.getInstance().reportError(ErrorCode.OK, false,
							"");
				}
			}

			@Override
			public void windowActivated(WindowEvent e) {
				// Re-lays out and redraws the root pane each time the window regains focus.
				if (GUIClientStarter.this.getRootPane() != null) {
					GUIClientStarter.this.getRootPane().revalidate();
					GUIClientStarter.this.getRootPane().repaint();
				}
			}
		};
	}

	/**
	 * Loads Config and builds the GUI and menu, but does not make the frame visible; saveConfig is
	 * only stored in Document. The order matters: Config.init must come before initGUI, and
	 * initGUI before initMenuBar, which passes clientView to the new menu bar.
	 */
	public void startInvisibleClient(boolean saveConfig) {
		LOG.trace("Start ... save config : {}", saveConfig);
		long startTime = System.currentTimeMillis();
		Document documentInstance = Document.getInstance();
		Config.init(this, false);
		documentInstance.setSaveConfig(saveConfig);

		Utils.logInformation(LOG);
		this.initGUI();

		// From here on, every locale change calls propertyChange.
		LocaleChanger.getInstance().addObserver(this);

		// Any Throwable thrown in this block is only logged, so startup continues; the calls after
		// the one that failed are skipped.
		try {
			checkSecurityPolicies();
			setLookAndFeel();
			initMenuBar();
			Config.getInstance().addListener(this);
		} catch (Throwable t) {
			LOG.error("Error installing unlimited strength crypto files", t);
		}

		LOG.trace("Start IE : {} ms seit Boreum start", System.currentTimeMillis()
				- startTime);
	}

	/**
	 * Rebuilds the parts that depend on the locale: a fresh ActionFactory in Document, the title,
	 * and a new menu bar that replaces the one from initGUI.
	 */
	private void initMenuBar() {
		Locale locale = LocaleChanger.getInstance().getActualLocale();

		this.setLocale(locale);
		Document.getInstance().setActionFactory(new ActionFactory(this));
		this.setTitle(this.getSignerTitle());

		ProductFunctions productFunctions = Document.getInstance()
				.getProductFunctions();
		this.setJMenuBar(new SignerMenuBar(this.getRootPane(), clientView,
				productFunctions, this));

		this.getJMenuBar().revalidate();

		this.repaint();
	}

	/**
	 * Apart from logging, its only effect is to close the splash screen.
	 */
	protected void checkSecurityPolicies() {
		LOG.info("");
		setSplashScreenVisible(false);
	}

	@Override
	public void startProcess(final ProcessName process) {
		clientView.getProcessChooseView().showProcess(process);
	}

	public ClientView getClientView() {
		return clientView;
	}

	public boolean isSplashScreenVisible() {
		return (splashScreen != null && splashScreen.isVisible());
	}

	/**
	 * Showing reuses the current splash or creates one. Hiding closes it and drops the reference,
	 * so the next show builds a new window. Hiding when no splash exists does nothing.
	 */
	public void setSplashScreenVisible(boolean visible) {
		if (visible) {
			if (splashScreen == null) {
				splashScreen = new SplashScreen(this);
			}
			splashScreen.showWindow();
		} else if (splashScreen == null) {
			return;
		} else {
			splashScreen.closeWindow();
			splashScreen = null;
		}
	}

	/**
	 * Recreates the actions for the current locale
	 * 
	 * @param evt PropertyChangeEvent
	 */
	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Does the same rebuild as initMenuBar, triggered by LocaleChanger once
		// startInvisibleClient has registered this frame as an observer.
		this.setLocale(LocaleChanger.getInstance().getActualLocale());
		Document.getInstance().setActionFactory(new ActionFactory(this));
		this.setTitle(this.getSignerTitle());
		ProductFunctions productFunctions = Document.getInstance().getProductFunctions();
		this.setJMenuBar(new SignerMenuBar(this.getRootPane(), clientView,
				productFunctions, this));
		this.getJMenuBar().revalidate();

		this.repaint();
	}

	/**
	 * Appends the trial text only when the period flag is TRUE and the period is at most 40. For
	 * example, TRUE with 14 gives the application name, a space and the trial title formatted with
	 * 14, while 41 gives the plain name.
	 */
	private String getSignerTitle() {
		Boolean usePeriod = Config.getInstance().isUsePeriod();
		Long period = Config.getInstance().getPeriod();

		if (!usePeriod.equals(Boolean.TRUE) || period > 40) {
			return Messages.getString("application.name");
		}

		return Messages.getString("application.name")
				+ " "
				+ MessageFormat.format(
						Messages.getString("dialog.licencekey.trial.title"),
						period);
	}

	/**
	 * Returns true only when the form is installed as a new one, in which case the process is
	 * shown, the licence XML is loaded and processPolicy is applied. It returns false when the
	 * user refuses to switch process, while the framework is processing, or when the add-file
	 * question is cancelled or closed.
	 */
	public boolean fillClientView(ProcessFormular processFormular,
			ProcessName processName, String licenceXML,
			ProcessPolicy processPolicy) {
		boolean fillFormular = false;
		boolean filesExist = false;
		List<ProcessSignedFile> selectedFiles = null;

		Document documentInstance = Document.getInstance();
		// Locking the Document singleton serialises calls to this method, so two forms are not
		// applied at the same time.
		synchronized (documentInstance) {
			// list exist selectedfiles?
			ProcessI process = documentInstance.getProcessFactory().getProcess(
					processName);
			// Keeps the file list of the existing form so the combine choice below can add it to
			// the new form; a null or empty list counts as no files.
			if (process != null) {
				ProcessFormular oldProcessesFormular = documentInstance
						.getProcessFactory().getProcessesFormular(process);
				if (oldProcessesFormular instanceof SelectSignedFilesFormular
						&& ((SelectSignedFilesFormular) oldProcessesFormular)
								.getSelectedFiles() != null
						&& ((SelectSignedFilesFormular) oldProcessesFormular)
								.getSelectedFiles().size() > 0) {
					selectedFiles = ((SelectSignedFilesFormular) oldProcessesFormular)
							.getSelectedFiles();
					filesExist = true;
				}
			}

			// ist showprocess noch offen?

			boolean isVisible = documentInstance.getFrame() != null
					&& documentInstance.getFrame().isVisible();
			boolean startOtherProzess = false;

			// If a different process is active in the visible frame, the user is asked whether to
			// switch. No or closing returns false, yes marks the switch, and any other answer
			// continues without switching.
			if (isVisible
					&& clientView.getProcessChooseView().getActiveProcess() != null
					&& !clientView.getProcessChooseView().getActiveProcess()
							.equals(processName)) {

				String messageOtherProzessMitBezeichnung = MessageFormat.format(
						Messages.getString("change.process.message"),
						new Object[] {
								processName.getDisplayName(),
								clientView.getProcessChooseView()
										.getActiveProcess().getDisplayName() });

				int answere = documentInstance.displayRedundantMessages(this,
						"change.process", messageOtherProzessMitBezeichnung,
						2, JOptionPane.QUESTION_MESSAGE, false);

				switch (answere) {
				case JOptionPane.YES_OPTION:
					startOtherProzess = true;
					break;
				case JOptionPane.CLOSED_OPTION:
				case JOptionPane.NO_OPTION:
					LOG.info("return false");
					return fillFormular;
				}
			}

			// While the framework is processing, no form is accepted.
			if (documentInstance.getCurrentFrameworkState().equals(
					FrameworkStatus.FrameworkState.processing)) {
				LOG.info("return false");
				return fillFormular;
			} else if (isVisible
					&& clientView.getProcessChooseView().getActiveProcess() != null
					&& !startOtherProzess
					&& filesExist
					&& documentInstance.getCurrentFrameworkState().equals(
							FrameworkStatus.FrameworkState.working)) {
				// Reached only when the same process stays active in the visible frame, old files
				// exist and the state is working; the user then chooses to combine, replace or
				// cancel.
				int answere = documentInstance.displayRedundantMessages(this,
						"addfile", 3, JOptionPane.QUESTION_MESSAGE, false);

				switch (answere) {
				case JOptionPane.CLOSED_OPTION:
				case JOptionPane.CANCEL_OPTION:
					LOG.info("return false");
					return fillFormular;

				case JOptionPane.YES_OPTION:
					// kombinieren
					LOG.info("sign_: call fillFormular");

					// Combining appends the old selection to the new form's list; a form of
					// another type is installed unchanged.
					if (processFormular instanceof SelectSignedFilesFormular) {
						((SelectSignedFilesFormular) processFormular)
								.getSelectedFiles().addAll(selectedFiles);
					}
					documentInstance.getProcessFactory()
							.setProcessesFormularInstance(process,
									processFormular);

					LOG.info("sign_:fillFormular returned {}", fillFormular);
					break;

				// Answer 1, the value of JOptionPane.NO_OPTION, replaces the old form with the new
				// one without merging any files.
				case 1:
					// ersetzen
					LOG.info("sign_: call fillFormular");

					documentInstance.getProcessFactory()
							.setProcessesFormularInstance(process,
									processFormular);

					LOG.info("sign_:fillFormular returned {}", fillFormular);
					break;

				default:
				}
			} else {
				// neu anlegen
				LOG.info("sign_: call fillFormular");

				// In every other case the form is installed as a new one.
				documentInstance.getProcessFactory()
						.setProcessesFormularInstance(process, processFormular);
				fillFormular = true;

				LOG.info("sign_:fillFormular returned {}", fillFormular);
			}

			// Only a form installed as new leads to showing the process, loading the licence and
			// applying the policy.
			if (fillFormular) {
				LOG.info("sign_:show Process sign");
				documentInstance.getProcessFactory().getProcessChoose()
						.showProcess(processName);

				documentInstance.getProductFunctions().loadDynamicLicence(
						licenceXML);

				setupProcessPolicy(processPolicy);
			}

			LOG.info("sign_: formular filled : {}", fillFormular);

			return fillFormular;
		}
	}

	/**
	 * Stores the policy in Document and then positions the active process to match it; with no
	 * active process, only the policy is stored.
	 */
	public void setupProcessPolicy(ProcessPolicy processPolicy) {
		Document documentInstance = Document.getInstance();
		documentInstance.setProcessPolicy(processPolicy);
		ProcessName aktivProcess = documentInstance.getProcessFactory()
				.getProcessChoose().getActiveProcess();

		if (aktivProcess == null) {
			return;
		}

		ProcessI process = documentInstance.getProcessFactory().getProcess(
				aktivProcess);

		// firstStep rewinds to the first step and re-selects it by its name.
		if (processPolicy.equals(ProcessPolicy.firstStep)) {
			while (process.hasPreviousStep()) { // reset
				process.previousStep();
			}

			process.setCurrentStep(process.getCurrentStep().getStepName()
					.getName());
		} else if (processPolicy.equals(ProcessPolicy.skipCompletedStep)
				|| processPolicy.equals(ProcessPolicy.lastStep)) {

			while (process.hasNextStep()) { // letzten Schritt finden
				process.nextStep();
			}

			// From the last step, if it is incomplete, steps back while the step reached is
			// complete. For steps A complete, B incomplete and C incomplete, this moves from C to
			// B and stops there. Because the test follows each move, a run of complete steps is
			// passed until an incomplete step or the first step is reached.
			if (!process.getCurrentStep().isStateComplete()
					&& process.hasPreviousStep()) { // letzten Schritt mit
													// vorhandenen Daten finden
				do {
					process.previousStep();
				} while (process.getCurrentStep().isStateComplete()
						&& process.hasPreviousStep());
			}

			process.setCurrentStep(process.getCurrentStep().getStepName()
					.getName());// reset
		} else if (processPolicy.equals(ProcessPolicy.runProcess)
				&& process.canProcess() && process.canRunProcess()) { // runProcess

			// runProcess acts only when the process reports both canProcess and canRunProcess; the
			// form's change listeners are notified before moving to the last step.
			process.getProcessFormular().notifyAllChangeListener();

			while (process.hasNextStep()) { // letzten Schritt finden
				process.nextStep();
			}

			process.setCurrentStep(process.getCurrentStep().getStepName()
					.getName());// reset

			// Shows the frame and briefly sets it always-on-top, which brings it to the front.
			if (documentInstance.getFrame() != null) {
				documentInstance.getFrame().setVisible(true);
				GUIUtils.updateFontSizeFromConfig();
				documentInstance.getFrame().setAlwaysOnTop(true);
				documentInstance.getFrame().setAlwaysOnTop(false);
			}

			// The last step is started later on the event dispatch thread; it must be a
			// WorkingStep, or the cast throws.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					((WorkingStep) process.getCurrentStep()).run();
				}
			});
		}
	}

	/**
	 * Disables the protocol send and show actions when the protocol level is none and enables them
	 * for any other level; it does nothing while menubar is null.
	 */
	@Override
	public void configChanged() {
		if (menubar != null) {
			DebugLevel dl = Config.getInstance().getProtocolLevel();

			if (dl.equals(DebugLevel.none)) {
				menubar.getSendProtocolAction().setEnabled(false);
				menubar.getShowProtocolAction().setEnabled(false);
			} else {
				menubar.getSendProtocolAction().setEnabled(true);
				menubar.getShowProtocolAction().setEnabled(true);
			}
		}

	}
}
