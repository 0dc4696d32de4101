/*
 * Receives sign, verify, encrypt and decrypt requests through the SingleInstanceHandler and
 * FrameworkInstanceHandler interfaces and turns each into a filled process form in the GUIClient
 * window. Each plain entry point (sign, verify, encrypt, decrypt) packs its arguments into a
 * request object and hands it to the matching xxxRequest method. That method locks the Document
 * instance, refuses work while the framework is processing, and may ask the user whether to switch
 * process or add or replace files. It then fills the form and applies configuration XML, licence
 * and process policy, and shows the window after leaving the lock. A background timer polls user
 * preferences every two seconds and replays stored argument lists through the same request
 * methods.
 */
package de.dalrefen.ecard.client.gui;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.control.process.ProcessFactory;
import de.dalrefen.ecard.client.control.process.ProcessI;
import de.dalrefen.ecard.client.control.process.ProcessName;
import de.dalrefen.ecard.client.control.process.RootProcessName;
import de.dalrefen.ecard.client.decrypt.control.process.impl.DecryptProcess;
import de.dalrefen.ecard.client.decrypt.gui.DecryptProcessHelper;
import de.dalrefen.ecard.client.decrypt.model.formular.process.DecryptProcessFormular;
import de.dalrefen.ecard.client.encrypt.control.process.impl.EncryptProcess;
import de.dalrefen.ecard.client.encrypt.gui.EncryptProcessHelper;
import de.dalrefen.ecard.client.encrypt.model.formular.process.EncryptProcessFormular;
import de.dalrefen.ecard.client.model.BooleanTriState;
import de.dalrefen.ecard.client.model.CardReader;
import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.FrameworkInstanceHandler;
import de.dalrefen.ecard.client.model.FrameworkStatus;
import de.dalrefen.ecard.client.model.FrameworkStatus.FrameworkState;
import de.dalrefen.ecard.client.model.PDFSignatureType;
import de.dalrefen.ecard.client.model.ProcessPolicy;
import de.dalrefen.ecard.client.model.SignatureType;
import de.dalrefen.ecard.client.model.TargetFolderType;
import de.dalrefen.ecard.client.model.formular.process.ProcessFormular;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;
import de.dalrefen.ecard.client.sign.control.process.impl.SignProcess;
import de.dalrefen.ecard.client.sign.gui.SignProcessHelper;
import de.dalrefen.ecard.client.sign.model.formular.process.SignProcessFormular;
import de.dalrefen.ecard.client.util.XMLProperties;
import de.dalrefen.ecard.client.verify.control.process.impl.VerifyProcess;
import de.dalrefen.ecard.client.verify.gui.VerifyProcessHelper;
import de.dalrefen.ecard.client.verify.model.formular.process.VerifyProcessFormular;
import de.dalrefen.ecard.client.webservice.SingleInstanceHandler;
import de.dalrefen.ecard.client.webservice.dynamic.DecryptRequest;
import de.dalrefen.ecard.client.webservice.dynamic.EncryptRequest;
import de.dalrefen.ecard.client.webservice.dynamic.SignRequest;
import de.dalrefen.ecard.client.webservice.dynamic.VerifyRequest;

import java.awt.HeadlessException;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Führt Signieren (Signieren, Entschlusseln) mittels eines WS vom Client aus.
 */
public class Signer implements SingleInstanceHandler, FrameworkInstanceHandler {

	/**
	 * Created once in the constructor and never replaced; nearly every entry point checks it and
	 * its client view for null before delegating, and returns false, an empty list, an empty
	 * string or a none status when they are missing.
	 */
	private final GUIClient signerFrame;

	private static final Logger LOG = LogManager.getLogger(Signer.class);

	/**
	 * Erstellt ein Fenster mit dem Signer.
	 */
	public Signer(final boolean hideAfterStart, final String helpPath) {
		// Only a non-null help path overrides the system property; it is set before GUIClient is
		// constructed, so anything read during that construction already sees the new value.
		if (helpPath != null) {
			System.setProperty("signer.helppath", helpPath);
		}
		signerFrame = new GUIClient();

		final Document documentInstance = Document.getInstance();
		// This object and the frame are registered with the Document before run() and before the
		// timer starts, so request methods that read Document.getFrame() can find the frame.
		documentInstance.setSingleInstanceHandler(this);
		documentInstance.setFrame(signerFrame);

		signerFrame.run();
		// The polling timer is started last, after the frame has been run.
		runProjectPreferencesTimer();
	}

	/**
	 * Uses java.util.Timer.schedule with a delay and a period, which is fixed-delay scheduling:
	 * the first check runs after 2000 ms and each later one 2000 ms after the previous run. Each
	 * tick gives stored preference messages to runSignerWithPreferences, but only while the
	 * framework is online or cancelled. Because getUpdaterPreferences deletes the node it has
	 * read, each stored batch is replayed once.
	 */
	private void runProjectPreferencesTimer() {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				// When the frame or client view is missing, getStatus reports state none, which is
				// neither online nor cancelled, so nothing is replayed until a client view exists.
				final FrameworkState state = getStatus().getState();
				final boolean readyToWork = FrameworkState.online.equals(state)
					|| FrameworkState.cancelled.equals(state);
				if (readyToWork) {
					final List<String> updaterPreferences = getUpdaterPreferences();
					// getUpdaterPreferences returns null rather than an empty list when nothing is
					// stored; the empty check is kept as well.
					if (updaterPreferences != null && !updaterPreferences.isEmpty()) {
						runSignerWithPreferences(updaterPreferences);
					}
				}
			}
		}, 2000L, 2000L);
	}

	/**
	 * Turns a list of command-line-style arguments into one request. Arguments without a leading
	 * dash are collected as input files. A dash followed by a process name selects that process,
	 * and the last such flag wins. Example: ["a.pdf", "-" + sign name, "b.pdf"] yields a sign
	 * request with both files. Dash arguments that match no known flag are ignored. Without a
	 * process flag the root name is kept, and the dispatch below only sends a request for one of
	 * the four process names.
	 */
	private void runSignerWithPreferences(final List<String> args) {
		final List<String> argSource = new ArrayList<>();
		ProcessName processName = RootProcessName.getInstance();
		for (int i = 0; i < args.size(); i++) {
			if (!args.get(i).startsWith("-")) {
				argSource.add(args.get(i));
			} else if (args.get(i).equals("-stop")) {
				killInstance();
				break;
			} else if (args.get(i).equals("-" + SignProcess.PROCESS_NAME.getName())) {
				processName = SignProcess.PROCESS_NAME;
			} else if (args.get(i).equals("-" + VerifyProcess.PROCESS_NAME.getName())) {
				processName = VerifyProcess.PROCESS_NAME;
			} else if (args.get(i).equals("-" + EncryptProcess.PROCESS_NAME.getName())) {
				processName = EncryptProcess.PROCESS_NAME;
			} else if (args.get(i).equals("-" + DecryptProcess.PROCESS_NAME.getName())) {
				processName = DecryptProcess.PROCESS_NAME;
			}
		}

		// Hier werden die Argumente an den SignerClient gesendet
		final String[] sourceFiles = argSource.toArray(new String[argSource.size()]);
		// Only the input files are set on the request. Serial number, target folder, policy,
		// licence and configuration stay at whatever the request object holds after construction.
		if (processName.equals(SignProcess.PROCESS_NAME)) {
			final SignRequest request = new SignRequest();
			request.setInputFiles(sourceFiles);
			signRequest(request);
		} else if (processName.equals(VerifyProcess.PROCESS_NAME)) {
			final VerifyRequest request = new VerifyRequest();
			request.setInputFiles(sourceFiles);
			verifyRequest(request);
		} else if (processName.equals(EncryptProcess.PROCESS_NAME)) {
			final EncryptRequest request = new EncryptRequest();
			request.setInputFiles(sourceFiles);
			encryptRequest(request);
		} else if (processName.equals(DecryptProcess.PROCESS_NAME)) {
			final DecryptRequest request = new DecryptRequest();
			request.setInputFiles(sourceFiles);
			decryptRequest(request);
		}
	}

	/**
	 * Reads the preferences node de/drariren/<sub-node>/dynamic_message under the user root.
	 * Preferences.node creates any missing level, so the lookup itself does not fail on a missing
	 * path. Each key's value becomes one argument, in the order keys() returns the keys. The
	 * result is null when there are no keys or on a BackingStoreException, and never an empty
	 * list.
	 */
	private List<String> getUpdaterPreferences() {
		Preferences p = Preferences.userRoot().node("de");
		p = p.node("drariren");
		final LicenceTyp enableGeneralIntegratedWS = Document.getInstance().getProductFunctions()
			.enableGeneralIntegratedWS();
		String property;
		// The sub-node name depends only on whether enableGeneralIntegratedWS() reports an
		// editable entry: editable selects "boreum_ie", otherwise "boreum".
		if (enableGeneralIntegratedWS.isEditable()) {
			property = "boreum_ie";
		} else {
			property = "boreum";
		}
		p = p.node(property);
		final Preferences pref = p.node("dynamic_message");
		final List<String> arguments = new ArrayList<>();
		try {
			final String[] prefKeys = pref.keys();
			if (prefKeys.length > 0) {
				for (final String key : prefKeys) {
					// A missing value cannot occur for a key that keys() just listed, so the ""
					// default only matters if the entry disappears between the two calls.
					arguments.add(pref.get(key, ""));
				}
				// The node is removed only after all values are copied, and only when there were
				// keys. This empties the queue so the next timer tick does not replay the same
				// message.
				pref.removeNode();
			}
			if (arguments.isEmpty()) {
				return null;
			}
			return arguments;
		} catch (final BackingStoreException e) {
			LOG.error("BackingStoreException: ", e);
		}
		return null;
	}

	/**
	 * Gibt ein ClientFrame zurück.
	 *
	 * @return ClientFrame
	 */
	public JFrame getSignerFrame() {
		return signerFrame;
	}

	/**
	 * Signer beenden, nur wenn der Status nicht processing ist.
	 */
	@Override
	public void killInstance() {
		// Ends the JVM with exit status 0 unless the framework state is processing; in that state
		// the call returns without any effect. The "-stop" preference argument also goes through
		// here.
		if (!Document.getInstance().getCurrentFrameworkState().equals(FrameworkState.processing)) {
			System.exit(0);
		}
	}

	public boolean checkCard(final String cardnumber) {
		// Blocks the calling thread, polling every 500 ms, until the framework has left the
		// initializing and starting states. The interrupt flag is restored after the wait.
		boolean interrupted = false;
		while (Document.getInstance().getCurrentFrameworkState().equals(FrameworkState.initializing)
				|| Document.getInstance().getCurrentFrameworkState().equals(FrameworkState.starting)) {
			try {
				Thread.sleep(500L);
			} catch (final InterruptedException e1) {
				LOG.debug(e1, e1);
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}

		// The wait has no timeout. Once it ends, the answer comes from the client view; a missing
		// frame or view yields false.
		if (signerFrame != null && signerFrame.getClientView() != null) {
			return signerFrame.getClientView().checkCard(cardnumber);
		}

		return false;
	}

	/**
	 * Waits like checkCard, polling every 500 ms while the framework is initializing or starting.
	 * The caught InterruptedException clears the thread's interrupt flag, so the loop keeps
	 * sleeping normally. The flag is set again afterwards so callers still see the interrupt.
	 * Returns an immutable empty list when no client view exists.
	 */
	public List<CardReader> getAvailableCardReader() {
		boolean interrupted = false;
		while (Document.getInstance().getCurrentFrameworkState().equals(FrameworkState.initializing)
				|| Document.getInstance().getCurrentFrameworkState().equals(FrameworkState.starting)) {
			try {
				Thread.sleep(500L);
			} catch (final InterruptedException e1) {
				LOG.debug(e1, e1);
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}

		if (signerFrame != null && signerFrame.getClientView() != null) {
			return signerFrame.getClientView().getAvailableCardReader();
		}
		return Collections.emptyList();
	}

	/**
	 * Hides the splash screen and shows the frame. Switching always-on-top on and straight off
	 * raises the window above others without leaving it pinned there. The font size is then
	 * refreshed from the configuration. Returns false only when there is no frame.
	 */
	private boolean showSigner() {
		if (signerFrame != null) {
			signerFrame.setSplashScreenVisible(false);
			signerFrame.setVisible(true);
			signerFrame.setAlwaysOnTop(true);
			signerFrame.setAlwaysOnTop(false);
			GUIUtils.updateFontSizeFromConfig();

			return true;
		}
		return false;
	}

	/**
	 * Each call without a client view builds a new FrameworkStatus with state none rather than
	 * reusing one.
	 */
	public FrameworkStatus getStatus() {
		if (signerFrame != null && signerFrame.getClientView() != null) {
			return signerFrame.getClientView().getStatus();
		} else {
			LOG.debug("getStatus: {}", FrameworkState.none);
			return new FrameworkStatus(FrameworkState.none);
		}
	}

	/**
	 * Returns the client view's version string, or "" when the frame or view is missing; the log
	 * messages reuse the "showsigner" label.
	 */
	public String getVersion() {
		LOG.info("getVersion():BEGIN");
		if (signerFrame != null && signerFrame.getClientView() != null) {
			LOG.info("call getClientView().getVersion()");
			final String version = signerFrame.getClientView().getVersion();
			LOG.info("showsigner:return {}", version);
			return version;
		}
		LOG.info("showsigner:return ''");
		return "";
	}

	@Override
	public boolean decrypt(final String serialnumber, final String[] inputFile,
			final TargetFolderType targetFolderType, final String outputFolder, final BooleanTriState extractZipArchiv,
			final ProcessPolicy processPolicy, final String licenceXML, final String configurationXML) {
		final DecryptRequest request = new DecryptRequest();
		// The literal "USE_DEFAULT" becomes an empty serial number, and any other value, null
		// included, is passed on unchanged. Example: "USE_DEFAULT" gives "", and "1234" stays
		// "1234".
		request.setSerialnumber("USE_DEFAULT".equals(serialnumber) ? "" : serialnumber);
		// A null file array becomes an empty one, so the request never carries null input files.
		request.setInputFiles(inputFile != null ? inputFile : new String[0]);
		request.setTargetFolderType(targetFolderType);
		request.setOutputFolder(outputFolder);
		request.setExtractZipArchiv(extractZipArchiv);
		request.setProcessPolicy(processPolicy);
		request.setLicenceXML(licenceXML);
		request.setConfigurationXML(configurationXML);

		return decryptRequest(request);
	}

	@Override
	public boolean decryptRequest(final DecryptRequest request) {
		boolean fillFormular = false;
		boolean showSigner = false;
		boolean startOtherProzess = false;

		if (signerFrame != null && signerFrame.getClientView() != null) {
			Document documentInstance = Document.getInstance();
			// Every request method locks the same Document instance, so requests from the timer
			// thread and from callers run one at a time. The processing check and the form filling
			// cannot interleave with another request. Dialogs are shown while the lock is held, so
			// other requests wait until the user answers.
			synchronized (documentInstance) {
				if (documentInstance.getCurrentFrameworkState().equals(FrameworkState.processing)) {
					LOG.info("return false FrameworkState == processing");
					return fillFormular;
				}
				boolean filesExist = false;
				// filesExist is true only when the factory's formular for this process is a
				// DecryptProcessFormular with a non-null, non-empty file selection. It decides
				// whether the add-or-replace question is asked.
				ProcessI process = documentInstance.getProcessFactory().getProcess(
					DecryptProcess.PROCESS_NAME);
				if (process != null) {
					ProcessFormular processesFormular = documentInstance.getProcessFactory()
						.getNewProcessesFormularInstance(process);

					if (processesFormular instanceof DecryptProcessFormular
						&& ((DecryptProcessFormular) processesFormular).getSelectedFiles() != null
						&& !((DecryptProcessFormular) processesFormular).getSelectedFiles().isEmpty()) {
						filesExist = true;
					}
				}
				// Both questions below need a visible frame. For a hidden window the else branch
				// fills the form directly with true as the last argument, without asking.
				final boolean isVisible = documentInstance.getFrame() != null
					&& documentInstance.getFrame().isVisible();

				final ProcessChooseView processChooseView = documentInstance.getProcessFactory()
					.getProcessChoose();
				// Asks only when a process other than the root one and other than decrypt is
				// active. YES sets startOtherProzess, which skips the add-file question. NO or
				// closing the dialog returns false. Any other answer continues as if no switch
				// question had been asked.
				if (isVisible && processChooseView.getActiveProcess() != null
					&& !processChooseView.getActiveProcess().equals(RootProcessName.getInstance())
					&& !processChooseView.getActiveProcess().equals(DecryptProcess.PROCESS_NAME)) {
					final int option = documentInstance.displayRedundantMessages(documentInstance.getFrame(),
						"change.process",
						MessageFormat.format(Messages.getString("change.process.message"),
							DecryptProcess.PROCESS_NAME.getDisplayName(), processChooseView
								.getActiveProcess().getDisplayName()),
						2, JOptionPane.QUESTION_MESSAGE, false);

					switch (option) {
						case JOptionPane.YES_OPTION:
							startOtherProzess = true;
							break;
						case JOptionPane.NO_OPTION:
						case JOptionPane.CLOSED_OPTION:
							LOG.info("return false");
							return fillFormular;
						default:
							break;
					}
				}
				// The add-or-replace question needs the framework in the working state, existing
				// files and no accepted process switch. YES passes false and NO passes true as the
				// last argument, the pair signRequest logs as add file and replace file. Cancel or
				// close returns false. Any other answer leaves fillFormular false, so nothing is
				// applied or shown.
				if (isVisible && processChooseView.getActiveProcess() != null && !startOtherProzess
					&& filesExist
					&& documentInstance.getCurrentFrameworkState().equals(FrameworkState.working)) {
					final int option = documentInstance.displayRedundantMessages(documentInstance.getFrame(),
						"addfile", 3, JOptionPane.QUESTION_MESSAGE, false);

					switch (option) {
						case JOptionPane.YES_OPTION:
							// The form counts as filled only when the helper returns a non-null
							// result; a null result skips everything that follows and the method
							// returns false.
							fillFormular = new DecryptProcessHelper().fillDecryptFormular(request.getSerialnumber(),
								request.getInputFiles(), request.getTargetFolderType(), request.getOutputFolder(),
								request.getExtractZipArchiv(), getState(request.getDecryptionType()), false) != null;
							break;
						case JOptionPane.NO_OPTION:
							fillFormular = new DecryptProcessHelper().fillDecryptFormular(request.getSerialnumber(),
								request.getInputFiles(), request.getTargetFolderType(), request.getOutputFolder(),
								request.getExtractZipArchiv(), getState(request.getDecryptionType()), true) != null;
							break;
						case JOptionPane.CANCEL_OPTION:
						case JOptionPane.CLOSED_OPTION:
							LOG.info("return false");
							return fillFormular;
						default:
							break;
					}
				} else {
					fillFormular = new DecryptProcessHelper().fillDecryptFormular(request.getSerialnumber(),
						request.getInputFiles(), request.getTargetFolderType(), request.getOutputFolder(),
						request.getExtractZipArchiv(), getState(request.getDecryptionType()), true) != null;
				}

				// These steps run only after a successful fill and still inside the lock. The
				// configuration is applied first, then the decrypt process is selected, then the
				// dynamic licence and the process policy are applied.
				if (fillFormular) {
					setConfiguration(request.getConfigurationXML());

					// Prozess auswaehlen
					documentInstance.getProcessFactory().getProcessChoose()
						.showProcess(DecryptProcess.PROCESS_NAME);

					documentInstance.getProductFunctions().loadDynamicLicence(request.getLicenceXML());
					signerFrame.setupProcessPolicy(request.getProcessPolicy());
				}
			}

			// The window is shown after the lock is released, and the method returns the result of
			// showSigner.
			if (fillFormular) {
				showSigner = showSigner();
			}
			LOG.info("sign:return {}", showSigner);

			return showSigner;

		}
		return false;
	}

	/**
	 * A null type maps to useDefault, and a type whose name equals password maps to yes. Every
	 * other type maps to no. The comparison uses name(), so it matches the password constant by
	 * its name only.
	 */
	BooleanTriState getState(final DecryptRequest.DecryptionType dt) {
		if (dt == null) {
			return BooleanTriState.useDefault;
		}
		if (dt.name().equals(DecryptRequest.DecryptionType.password.name())) {
			return BooleanTriState.yes;
		} else {
			return BooleanTriState.no;
		}
	}

	/**
	 * Same mapping as the decrypt overload: null gives useDefault, password gives yes, anything
	 * else gives no.
	 */
	BooleanTriState getState(final EncryptRequest.EncryptionType et) {
		if (et == null) {
			return BooleanTriState.useDefault;
		}
		if (et.name().equals(EncryptRequest.EncryptionType.password.name())) {
			return BooleanTriState.yes;
		} else {
			return BooleanTriState.no;
		}
	}

	@Override
	public boolean encrypt(final String serialnumber, final String[] inputFile,
			final TargetFolderType targetFolderType, final String outputFolder,
			final BooleanTriState createZipArchiv, final ProcessPolicy processPolicy, final String licenceXML,
			final String configurationXML) {
		final EncryptRequest request = new EncryptRequest();
		// Same serial-number and input-file normalisation as decrypt; createZipArchiv is stored as
		// the create-zip-before-encrypt flag.
		request.setSerialnumber("USE_DEFAULT".equals(serialnumber) ? "" : serialnumber);
		request.setInputFiles(inputFile != null ? inputFile : new String[0]);
		request.setTargetFolderType(targetFolderType);
		request.setOutputFolder(outputFolder);
		request.setCreateZipArchivBeforeEncrypt(createZipArchiv);
		request.setProcessPolicy(processPolicy);
		request.setLicenceXML(licenceXML);
		request.setConfigurationXML(configurationXML);

		return encryptRequest(request);
	}

	@Override
	public boolean encryptRequest(final EncryptRequest request) {
		boolean fillFormular = false;
		boolean showSigner = false;
		boolean startOtherProzess = false;

		if (signerFrame != null && signerFrame.getClientView() != null) {
			Document documentInstance = Document.getInstance();
			synchronized (documentInstance) {
				if (documentInstance.getCurrentFrameworkState().equals(FrameworkState.processing)) {
					LOG.info("return false FrameworkState == processing");
					return fillFormular;
				}
				boolean filesExist = false;
				ProcessI process = documentInstance.getProcessFactory().getProcess(
					EncryptProcess.PROCESS_NAME);
				if (process != null) {
					ProcessFormular processesFormular = documentInstance.getProcessFactory()
						.getNewProcessesFormularInstance(process);

					if (processesFormular instanceof EncryptProcessFormular
						&& ((EncryptProcessFormular) processesFormular).getSelectedFiles() != null
						&& !((EncryptProcessFormular) processesFormular).getSelectedFiles().isEmpty()) {
						filesExist = true;
					}
				}
				final boolean isVisible = documentInstance.getFrame() != null
					&& documentInstance.getFrame().isVisible();

				final ProcessChooseView processChooseView = documentInstance.getProcessFactory()
					.getProcessChoose();
				if (isVisible && processChooseView.getActiveProcess() != null
					&& !processChooseView.getActiveProcess().equals(RootProcessName.getInstance())
					&& !processChooseView.getActiveProcess().equals(EncryptProcess.PROCESS_NAME)) {
					final int option = documentInstance.displayRedundantMessages(documentInstance.getFrame(),
						"change.process",
						MessageFormat.format(Messages.getString("change.process.message"),
							EncryptProcess.PROCESS_NAME.getDisplayName(), processChooseView
								.getActiveProcess().getDisplayName()),
						2, JOptionPane.QUESTION_MESSAGE, false);

					switch (option) {
						case JOptionPane.YES_OPTION:
							startOtherProzess = true;
							break;
						case JOptionPane.NO_OPTION:
						case JOptionPane.CLOSED_OPTION:
							LOG.info("return false");
							return fillFormular;
						default:
							break;
					}
				}

				if (isVisible && processChooseView.getActiveProcess() != null && !startOtherProzess
					&& filesExist
					&& documentInstance.getCurrentFrameworkState().equals(FrameworkState.working)) {
					final int option = documentInstance.displayRedundantMessages(documentInstance.getFrame(),
						"addfile", 3, JOptionPane.QUESTION_MESSAGE, false);

					switch (option) {
						case JOptionPane.YES_OPTION:
							fillFormular = new EncryptProcessHelper().fillEncryptFormular(request.getSerialnumber(),
								request.getInputFiles(), request.getTargetFolderType(), request.getOutputFolder(),
								request.getCreateZipArchivBeforeEncrypt(), getState(request.getEncryptionType()), false) != null;
							break;
						case JOptionPane.NO_OPTION:
							fillFormular = new EncryptProcessHelper().fillEncryptFormular(request.getSerialnumber(),
								request.getInputFiles(), request.getTargetFolderType(), request.getOutputFolder(),
								request.getCreateZipArchivBeforeEncrypt(), getState(request.getEncryptionType()), true) != null;
							break;
						case JOptionPane.CANCEL_OPTION:
						case JOptionPane.CLOSED_OPTION:
							LOG.info("return false");
							return fillFormular;
						default:
							break;
					}
				} else {
					fillFormular = new EncryptProcessHelper().fillEncryptFormular(request.getSerialnumber(),
						request.getInputFiles(), request.getTargetFolderType(), request.getOutputFolder(),
						request.getCreateZipArchivBeforeEncrypt(), getState(request.getEncryptionType()), true) != null;
				}

				if (fillFormular) {
					setConfiguration(request.getConfigurationXML());

					// Prozess auswaehlen
					documentInstance.getProcessFactory().getProcessChoose()
						.showProcess(EncryptProcess.PROCESS_NAME);

					documentInstance.getProductFunctions().loadDynamicLicence(request.getLicenceXML());
					signerFrame.setupProcessPolicy(request.getProcessPolicy());
				}
			}

			if (fillFormular) {
				showSigner = showSigner();
			}
			LOG.info("sign:return {}", showSigner);

			return showSigner;

		}
		return false;
	}

	@Override
	public boolean sign(final String serialnumber, final String[] inputFile,
			final TargetFolderType targetFolderType, final String outputFolder,
			final SignatureType signatureType, final PDFSignatureType pdfSignatureType, final String advancedPDFReason,
			final BooleanTriState createTimestamp, final ProcessPolicy processPolicy, final String licenceXML,
			final String configurationXML) {
		// The PDF location and XML signature type are not set here, so fillSignFormular receives
		// whatever the new request holds for them.
		final SignRequest request = new SignRequest();
		request.setSerialnumber("USE_DEFAULT".equals(serialnumber) ? "" : serialnumber);
		request.setInputFiles(inputFile != null ? inputFile : new String[0]);
		request.setTargetFolderType(targetFolderType);
		request.setOutputFolder(outputFolder);
		request.setSignatureType(signatureType);
		request.setPdfSignatureType(pdfSignatureType);
		request.setAdvancedPDFReason(advancedPDFReason);
		request.setCreateTimestamp(createTimestamp);
		request.setProcessPolicy(processPolicy);
		request.setLicenceXML(licenceXML);
		request.setConfigurationXML(configurationXML);

		return signRequest(request);
	}

	@Override
	public boolean signRequest(final SignRequest signRequest) {
		LOG.info("sign:BEGIN");

		boolean fillFormular = false;
		boolean startOtherProzess = false;

		if (signerFrame != null && signerFrame.getClientView() != null) {
			LOG.info("call getClientView().sign()");
			Document documentInstance = Document.getInstance();
			synchronized (documentInstance) {
				if (documentInstance.getCurrentFrameworkState().equals(FrameworkState.processing)) {
					LOG.info("return false FrameworkState == processing");
					return fillFormular;
				}
				boolean filesExist = false;
				ProcessI process = documentInstance.getProcessFactory().getProcess(SignProcess.PROCESS_NAME);
				if (process != null) {
					ProcessFormular processesFormular = documentInstance.getProcessFactory()
						.getNewProcessesFormularInstance(process);

					if (processesFormular instanceof SignProcessFormular
						&& ((SignProcessFormular) processesFormular).getSelectedFiles() != null
						&& !((SignProcessFormular) processesFormular).getSelectedFiles().isEmpty()) {
						filesExist = true;
					}
				}
				final boolean isVisible = documentInstance.getFrame() != null
					&& documentInstance.getFrame().isVisible();

				final ProcessChooseView processChooseView = documentInstance.getProcessFactory()
					.getProcessChoose();
				if (isVisible && processChooseView.getActiveProcess() != null
					&& !processChooseView.getActiveProcess().equals(RootProcessName.getInstance())
					&& !processChooseView.getActiveProcess().equals(SignProcess.PROCESS_NAME)) {
					final int option = documentInstance.displayRedundantMessages(documentInstance.getFrame(),
						"change.process",
						MessageFormat.format(Messages.getString("change.process.message"),
							SignProcess.PROCESS_NAME.getDisplayName(), processChooseView
								.getActiveProcess().getDisplayName()),
						2, JOptionPane.QUESTION_MESSAGE, false);

					switch (option) {
						case JOptionPane.YES_OPTION:
							startOtherProzess = true;
							break;
						case JOptionPane.NO_OPTION:
						case JOptionPane.CLOSED_OPTION:
							LOG.info("return false");
							return fillFormular;
						default:
							break;
					}
				}
				if (isVisible && processChooseView.getActiveProcess() != null && !startOtherProzess
					&& filesExist
					&& documentInstance.getCurrentFrameworkState().equals(FrameworkState.working)) {
					final int option = documentInstance.displayRedundantMessages(documentInstance.getFrame(),
						"addfile", 3, JOptionPane.QUESTION_MESSAGE, false);

					switch (option) {
						case JOptionPane.YES_OPTION:
							LOG.info("sign_: call fillFormular @ switchcase addfile");
							fillFormular = new SignProcessHelper().fillSignFormular(
								signRequest.getSerialnumber(), signRequest.getInputFiles(),
								signRequest.getTargetFolderType(), signRequest.getOutputFolder(),
								signRequest.getSignatureType(), signRequest.getPdfSignatureType(),
								signRequest.getAdvancedPDFReason(), signRequest.getAdvancedPDFLocation(),
								signRequest.getXmlSignatureType(), signRequest.getCreateTimestamp(), false) != null;
							LOG.info("sign_:fillFormular returned {}", fillFormular);
							break;
						case JOptionPane.NO_OPTION:
							LOG.info("sign_: call fillFormular @ switchcase replacefile");
							fillFormular = new SignProcessHelper().fillSignFormular(
								signRequest.getSerialnumber(), signRequest.getInputFiles(),
								signRequest.getTargetFolderType(), signRequest.getOutputFolder(),
								signRequest.getSignatureType(), signRequest.getPdfSignatureType(),
								signRequest.getAdvancedPDFReason(), signRequest.getAdvancedPDFLocation(),
								signRequest.getXmlSignatureType(), signRequest.getCreateTimestamp(), true) != null;
							LOG.info("sign_:fillFormular returned {}", fillFormular);
							break;
						case JOptionPane.CANCEL_OPTION:
						case JOptionPane.CLOSED_OPTION:
							LOG.info("return false");
							return fillFormular;
						default:
							break;
					}
				} else {
					LOG.info("sign_: call fillFormular @ default");
					fillFormular = new SignProcessHelper().fillSignFormular(signRequest.getSerialnumber(),
						signRequest.getInputFiles(), signRequest.getTargetFolderType(), signRequest
							.getOutputFolder(), signRequest.getSignatureType(), signRequest
							.getPdfSignatureType(), signRequest.getAdvancedPDFReason(), signRequest
							.getAdvancedPDFLocation(), signRequest.getXmlSignatureType(), signRequest
							.getCreateTimestamp(), true) != null;
					LOG.info("sign_:fillFormular returned {}", fillFormular);
				}
				if (fillFormular) {
					LOG.info("sign_:show Process sign");
					setConfiguration(signRequest.getConfigurationXML());

					// Prozess auswaehlen
					LOG.info("sign_: call showProcess(SignProcess)");
					documentInstance.getProcessFactory().getProcessChoose()
						.showProcess(SignProcess.PROCESS_NAME);

					// Dynamischen Lizenz setzen
					documentInstance.getProductFunctions().loadDynamicLicence(signRequest.getLicenceXML());
					signerFrame.setupProcessPolicy(signRequest.getProcessPolicy());
				}

				LOG.info("sign_:return {}", fillFormular);
			}
			// showSigner is declared after the lock is released, so the window is made visible
			// outside the synchronized block.
			boolean showSigner = false;
			if (fillFormular) {
				showSigner = showSigner();
			}

			LOG.info("sign:return {}", showSigner);

			return showSigner;
		}
		LOG.info("sign:return false");
		return false;
	}

	@Override
	public boolean start(final boolean setGUIVisible) {
		if (signerFrame != null && signerFrame.getClientView() != null) {
			if (!setGUIVisible) {
				signerFrame.setSplashScreenVisible(false);
				GUIUtils.updateFontSizeFromConfig();
				return true;
			}
			showSigner();
			return true;
		}
		return false;
	}

	@Override
	public boolean verify(final String[] inputFile, final TargetFolderType targetFolderType,
			final String outputFolder, final ProcessPolicy processPolicy, final String licenceXML,
			final String configurationXML) {
		// Verify takes no serial number; only null input files are normalised, to an empty array.
		final VerifyRequest request = new VerifyRequest();
		request.setInputFiles(inputFile != null ? inputFile : new String[0]);
		request.setTargetFolderType(targetFolderType);
		request.setOutputFolder(outputFolder);
		request.setProcessPolicy(processPolicy);
		request.setLicenceXML(licenceXML);
		request.setConfigurationXML(configurationXML);

		return verifyRequest(request);
	}

	@Override
	public boolean verifyRequest(final VerifyRequest request) {
		boolean fillFormular = false;
		boolean showSigner = false;
		boolean startOtherProzess = false;

		if (signerFrame != null && signerFrame.getClientView() != null) {
			Document documentInstance = Document.getInstance();
			synchronized (documentInstance) {
				if (documentInstance.getCurrentFrameworkState().equals(FrameworkState.processing)) {
					LOG.info("return false FrameworkState == processing");
					return fillFormular;
				}
				boolean filesExist = false;
				ProcessI process = documentInstance.getProcessFactory().getProcess(
					VerifyProcess.PROCESS_NAME);
				if (process != null) {
					ProcessFormular processesFormular = documentInstance.getProcessFactory()
						.getNewProcessesFormularInstance(process);

					if (processesFormular instanceof VerifyProcessFormular
						&& ((VerifyProcessFormular) processesFormular).getSelectedFiles() != null
						&& !((VerifyProcessFormular) processesFormular).getSelectedFiles().isEmpty()) {
						filesExist = true;
					}
				}
				final boolean isVisible = documentInstance.getFrame() != null
					&& documentInstance.getFrame().isVisible();

				final ProcessChooseView processChooseView = documentInstance.getProcessFactory()
					.getProcessChoose();
				if (isVisible && processChooseView.getActiveProcess() != null
					&& !processChooseView.getActiveProcess().equals(RootProcessName.getInstance())
					&& !processChooseView.getActiveProcess().equals(VerifyProcess.PROCESS_NAME)) {
					final int option = documentInstance.displayRedundantMessages(documentInstance.getFrame(),
						"change.process",
						MessageFormat.format(Messages.getString("change.process.message"),
							VerifyProcess.PROCESS_NAME.getDisplayName(), processChooseView
								.getActiveProcess().getDisplayName()),
						2, JOptionPane.QUESTION_MESSAGE, false);

					switch (option) {
						case JOptionPane.YES_OPTION:
							startOtherProzess = true;
							break;
						case JOptionPane.NO_OPTION:
						case JOptionPane.CLOSED_OPTION:
							LOG.info("return false");
							return fillFormular;
						default:
							break;
					}
				}
				if (isVisible && processChooseView.getActiveProcess() != null && !startOtherProzess
					&& filesExist
					&& documentInstance.getCurrentFrameworkState().equals(FrameworkState.working)) {
					final int option = documentInstance.displayRedundantMessages(documentInstance.getFrame(),
						"addfile", 3, JOptionPane.QUESTION_MESSAGE, false);

					switch (option) {
						case JOptionPane.YES_OPTION:
							fillFormular = VerifyProcessHelper.fillVerifyFormular(request.getInputFiles(),
								request.getTargetFolderType(), request.getOutputFolder(), false) != null;
							break;
						case JOptionPane.NO_OPTION:
							fillFormular = VerifyProcessHelper.fillVerifyFormular(request.getInputFiles(),
								request.getTargetFolderType(), request.getOutputFolder(), true) != null;
							break;
						case JOptionPane.CANCEL_OPTION:
						case JOptionPane.CLOSED_OPTION:
							LOG.info("return false");
							return fillFormular;
						default:
							break;
					}
				} else if (isVisible && processChooseView.getActiveProcess() != null && !startOtherProzess
					&& filesExist
					&& documentInstance.getCurrentFrameworkState().equals(FrameworkState.finished)) {
					final int option = documentInstance.displayRedundantMessages(documentInstance.getFrame(),
						"replaceverifyfile", 2, JOptionPane.QUESTION_MESSAGE, false);

					switch (option) {
						case JOptionPane.YES_OPTION:
							fillFormular = VerifyProcessHelper.fillVerifyFormular(request.getInputFiles(),
								request.getTargetFolderType(), request.getOutputFolder(), true) != null;
							break;
						case JOptionPane.NO_OPTION:
						case JOptionPane.CLOSED_OPTION:
							LOG.info("return false");
							return fillFormular;
						default:
							break;
					}
				} else {
					fillFormular = VerifyProcessHelper.fillVerifyFormular(request.getInputFiles(),
						request.getTargetFolderType(), request.getOutputFolder(), true) != null;
				}

				if (fillFormular) {
					setConfiguration(request.getConfigurationXML());

					// Prozess auswählen
					documentInstance.getProcessFactory().getProcessChoose()
						.showProcess(VerifyProcess.PROCESS_NAME);

					// Dynamischen Lizenz setzen
					documentInstance.getProductFunctions().loadDynamicLicence(request.getLicenceXML());
					signerFrame.setupProcessPolicy(request.getProcessPolicy());
				}
			}

			if (fillFormular) {
				showSigner = showSigner();
			}
			LOG.info("sign:return {}", showSigner);

			return showSigner;

		}
		return false;
	}

	@Override
	public void hide() {

		// The order matters: the factory's current process properties are copied into Config,
		// Config stores its defaults, and the factory is reloaded from Config before the frame is
		// hidden. This way the factory and Config hold the same properties afterwards.
		if (signerFrame != null) {
			final ProcessFactory processFactory = Document.getInstance().getProcessFactory();
			final XMLProperties properties = processFactory.getProperties();
			Config.getInstance().setProcessProperties(properties);
			Config.getInstance().storeDefault(false);
			processFactory.setProperties(Config.getInstance().getProcessProperties());
			signerFrame.setVisible(false);
		}
	}

	public boolean reinitCards() {
		return signerFrame.getClientView().reinitCards();
	}

	@SuppressWarnings("squid:S1148")
	private void setConfiguration(final String configurationXML) {
		if (Document.getInstance().getProductFunctions().enableGeneralIntegratedWS().useInProcess()) {
			Config.init(Document.getInstance().getFrame(), false);
		}

		final ProcessFactory processFactory = Document.getInstance().getProcessFactory();
		processFactory.setProperties(Config.getInstance().getProcessProperties());

		// Konfiguration aus XML-String uebernehmen
		if (configurationXML != null && !configurationXML.isEmpty()) {
			InputStream isConfig = null;
			try {
				isConfig = new ByteArrayInputStream(configurationXML.getBytes(StandardCharsets.UTF_8));
				final Config config = Config.getInstance();
				// checkConfigFile reads the first stream, so that stream is closed and load gets a
				// new stream over the same UTF-8 bytes.
				if (config.checkConfigFile(isConfig)) {
					isConfig.close();
					isConfig = new ByteArrayInputStream(configurationXML.getBytes(StandardCharsets.UTF_8));
					config.load(isConfig);
					processFactory.setProperties(config.getProcessProperties());

					final XMLProperties properties = processFactory.getProperties();
					// The factory's properties are copied back into Config before listeners are
					// notified, so both hold the same properties when the change event fires.
					config.setProcessProperties(properties);
					config.fireConfigChangedEvent();
				}
			} catch (final IOException | HeadlessException e) {
				// ignore
			} finally {
				// Closes whichever stream is current, the validation stream or the load stream;
				// close failures are ignored.
				if (isConfig != null) {
					try {
						isConfig.close();
					} catch (final IOException e) {
						// ignore
					}
				}
			}
		}

		// In-process mode syncs factory and Config once more and fires a second change event, even
		// when no XML was given.
		if (Document.getInstance().getProductFunctions().enableGeneralIntegratedWS().useInProcess()) {
			processFactory.setProperties(Config.getInstance().getProcessProperties());
			final XMLProperties properties = processFactory.getProperties();
			Config.getInstance().setProcessProperties(properties);
			Config.getInstance().fireConfigChangedEvent();
		}
	}

}
