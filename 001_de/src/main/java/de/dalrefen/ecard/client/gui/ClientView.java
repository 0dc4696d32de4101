/*
 * Root panel of the client. It places the process navigation on the west and a card view of
 * process details in the center, with one ProcessPanel for each process the factory builds from
 * the configured process properties. Building it moves the shared framework state from starting to
 * online around the GUI setup. As a FrameworkInstanceHandler it answers outside queries: card
 * checks and reader lists go to the signing key provider listener, card resets go to a reset
 * action, and status is built by converting Document's working results into Result objects with
 * return codes.
 */
package de.dalrefen.ecard.client.gui;

import de.dalrefen.ecard.client.control.process.ProcessI;
import de.dalrefen.ecard.client.control.step.WorkingResult;
import de.dalrefen.ecard.client.model.CardReader;
import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.FrameworkInstanceHandler;
import de.dalrefen.ecard.client.model.FrameworkStatus;
import de.dalrefen.ecard.client.model.KeyUsage;
import de.dalrefen.ecard.client.model.Result;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.keyprovider.KeyProviderListener;
import de.dalrefen.ecard.client.model.keyprovider.KeyProviderUtils;
import de.dalrefen.ecard.client.util.XMLProperties;

import java.awt.BorderLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ClientView extends JPanel implements FrameworkInstanceHandler {

	private static final long serialVersionUID = 4117528492952071688L;

	private static final Logger LOG = LogManager.getLogger(ClientView.class);

	private final transient ProcessChooseView processChooseView;

	private final XMLProperties properties;

	private final transient NavigationView navigationView;

	private final transient DynamicView dynamicView = new DynamicView();

	private JPanel centerPanel;

	public ClientView() {
		navigationView = new NavigationView();
		// The chooser is registered with the process factory before initGUI asks that factory for
		// its processes.
		processChooseView = new ProcessChooseView(navigationView, dynamicView);
		Document.getInstance().getProcessFactory()
				.setProcessChooseView(processChooseView);

		// Each transition logs the previous state before setting the new one.
		LOG.info("FrameworkState : {} -> starting", Document.getInstance()
				.getCurrentFrameworkState());
		Document.getInstance().setCurrentFrameworkState(
				FrameworkStatus.FrameworkState.starting);
		properties = Config.getInstance().getProcessProperties();
		initGUI();
		LOG.info("FrameworkState : {} -> online", Document.getInstance()
				.getCurrentFrameworkState());
		Document.getInstance().setCurrentFrameworkState(FrameworkStatus.FrameworkState.online);
		// The returned instance is discarded, so the call only serves to create or initialize it.
		KeyProviderUtils.getInstance();
	}

	private void initGUI() {
		setLayout(new BorderLayout());
		centerPanel = new JPanel(new BorderLayout());
		centerPanel.add(dynamicView.getView(), BorderLayout.CENTER);
		add(navigationView.getView(), BorderLayout.WEST);
		add(centerPanel, BorderLayout.CENTER);
		List<ProcessI> processes = Document.getInstance().getProcessFactory()
				.getProcesses(properties);
		for (ProcessI process : processes) {
			// Navigation and detail views are registered under the same process name, which
			// DynamicView.showView later uses to switch cards.
			ProcessPanel processPanel = new ProcessPanel(process);
			navigationView.setView(processPanel.getNavigationView(),
					process.getProcessName());
			dynamicView.setView(processPanel.getDetailView(),
					process.getProcessName());
			processChooseView.addProcess(process);
		}
		// The config flag means invisible: true hides the navigation.
		setNavigationVisible(Config.getInstance().isNavigationInvisible());
	}

	public ProcessChooseView getProcessChooseView() {
		return processChooseView;
	}

	/**
	 * Speichert die in der Anwendung eingestellten Prozess-Einstellungen als Defaultwerte.
	 */
	public boolean saveDefaultProperties() {
		// Copies the factory's current properties into Config and stores them; returns true
		// whenever storeDefault returns normally.
		Config.getInstance().setProcessProperties(
				Document.getInstance().getProcessFactory().getProperties());
		Config.getInstance().storeDefault();
		return true;
	}

	/**
	 * (non-Javadoc)
	 *
	 * @see de.dalrefen.ecard.client.model.FrameworkInstanceHandler#getVersion()
	 */
	@Override
	public String getVersion() {
		return Config.getComponentVersion();
	}

	/**
	 * Expands paths into existing files, appending to inOutFileList and returning it; null input
	 * leaves the list unchanged. A directory is expanded one level, and only when openDirectory is
	 * true: its entries are passed back in with recursion off, so subdirectories are logged and
	 * skipped. An empty directory is added itself, and an unreadable one (listFiles returns null)
	 * is only logged. For [a.txt, dir] with dir holding b.txt and sub, the list gains a.txt and
	 * b.txt. Missing paths are logged and left out.
	 */
	protected List<File> getInputfiles(String[] inputFile,
			List<File> inOutFileList, boolean openDirectory) {
		for (int i = 0; (inputFile != null) && (i < inputFile.length); i++) {
			File file = new File(inputFile[i]);

			// Prüfe, ob das File ein Verzeichnis ist
			if (file.isDirectory()) {
				// Wenn ja, prüfe, ob Rekursion zugelassen ist
				if (openDirectory) {
					LOG.error(
							"Das Verzeichnis {} wird ausgelesen und allen Inhaltsdateien der Liste hinzugefuegt",
							file.getAbsolutePath());
					final File[] dirFiles = file.listFiles();
					if (dirFiles != null) {
						String[] dirFileNames = new String[dirFiles.length];
						if (dirFileNames.length == 0) {
							inOutFileList.add(file);
						} else {
							for (int j = 0; j < dirFiles.length; j++) {
								dirFileNames[j] = dirFiles[j].getAbsolutePath();
							}
							// keine Rekursion
							getInputfiles(dirFileNames, inOutFileList, false);
						}
					} else {
						LOG.error(
								"Das Verzeichnis {} hat keine Leseberechtigung",
								file.getAbsolutePath());
					}

				} else {
					LOG.error(
							"Das Verzeichnis {} wird nicht eingebunden, da keine Rekursion unterstuetzt wird.",
							file.getAbsolutePath());
				}
			} else {
				// Wenn das File kein Verzeichnis ist, wird direkt eingebunden
				if (file.exists()) {
					inOutFileList.add(file);
				}
			}
			// Prüfe, ob die Datei existiert
			if (!file.exists()) {
				LOG.error(
						"Die Datei {} existiert nicht und kann daher nicht mit in die Liste uebernommen werden",
						file.getAbsolutePath());
			}
		}
		return inOutFileList;
	}

	/**
	 * (non-Javadoc)
	 *
	 * @see de.dalrefen.ecard.client.model.FrameworkInstanceHandler#checkCard(java.lang.String)
	 */
	@Override
	public boolean checkCard(String cardnumber) {
		// Card checks and reader lists both go through the listener registered for signing key
		// usage.
		KeyProviderListener listener = KeyProviderUtils.getInstance()
				.getKeyProviderListener(KeyUsage.SIGN);
		return listener.checkCard(cardnumber);
	}

	/**
	 * (non-Javadoc)
	 *
	 * @see de.dalrefen.ecard.client.model.FrameworkInstanceHandler#getAvailableCardReader()
	 */
	@Override
	public List<CardReader> getAvailableCardReader() {
		KeyProviderListener listener = KeyProviderUtils.getInstance()
				.getKeyProviderListener(KeyUsage.SIGN);
		return listener.getAvailableCardList();
	}

	/**
	 * (non-Javadoc)
	 *
	 * @see de.dalrefen.ecard.client.model.FrameworkInstanceHandler#getStatus()
	 */
	@Override
	public FrameworkStatus getStatus() {
		// Builds one Result per working result, in Document's order, and attaches them to a status
		// that carries the current framework state.
		FrameworkStatus signerStatus = new FrameworkStatus(
				Document.getInstance().getCurrentFrameworkState());

		List<WorkingResult> workingResults = Document.getInstance()
				.getWorkingResults();
		List<Result> results = new ArrayList<Result>();
		if (workingResults != null) {
			List<String> lastResultFilenames = null;
			for (WorkingResult workingResult : workingResults) {
				List<String> resultFileName = new ArrayList<String>();
				if (workingResult.getResult() != null) {
					for (File file : workingResult.getResult()) {
						resultFileName.add(file.getAbsolutePath());
					}
				}
				// The source name comes from the result's own source file, else from the first
				// result file of the immediately preceding working result, else it is empty. If
				// the first result had in.xml and produced out.sig, and the second has no source,
				// the second gets out.sig (as absolute paths).
				String sourceFilename = "";
				if (workingResult.getSourceFile() != null) {
					sourceFilename = workingResult.getSourceFile().getAbsolutePath();
				} else if (lastResultFilenames != null && !lastResultFilenames.isEmpty()) {
					// initialize sourceFilename from previous working step
					// result files
					sourceFilename = lastResultFilenames.get(0);
				} else {
					sourceFilename = "";
				}
				Result result = new Result(sourceFilename, resultFileName);
				// Replaced on every round, even with an empty list, so this chaining reaches back
				// only one result.
				lastResultFilenames = new ArrayList<String>(resultFileName);
				// An error object with a message takes precedence over the state: its code's
				// return code is used, or UNKNOWN when it carries no code.
				if (workingResult.getErrorObject() != null && workingResult.getErrorObject().getErrorMessage() != null) {
					result.setDetailMessage(workingResult.getErrorObject().getErrorMessage());
					if (workingResult.getErrorObject().getErrorCode() != null){
						result.setReturnCode(workingResult.getErrorObject().getErrorCode().getReturnCode());
					} else {
						result.setReturnCode(ErrorCode.UNKNOWN.getReturnCode());
					}
				} else {
					result.setDetailMessage("");
					// Without such an error the state decides: FINISHED maps to OK, ABORTED to
					// ABORTED, ERROR to UNKNOWN, and NONE, WORKING, ZIPPED and UNZIPPED to -1.
					switch (workingResult.getCurrentState()) {
						case NONE:
							result.setReturnCode(-1);
							break;
						case FINISHED:
							result.setReturnCode(ErrorCode.OK.getReturnCode());
							break;
						case ABORTED:
							result.setReturnCode(ErrorCode.ABORTED.getReturnCode());
							break;
						case ERROR:
							result.setReturnCode(ErrorCode.UNKNOWN.getReturnCode());
							break;
						default:
							result.setReturnCode(-1);
							break;
					}
				}
				results.add(result);
			}
		}
		signerStatus.setResults(results.toArray(new Result[results.size()]));
		return signerStatus;
	}

	/**
	 * Allows to switch off the navigation panel.
	 *
	 * @param invisible
	 *            If true, navigation is switched off, thus user cannot switch
	 *            between processes manually.
	 */
	public void setNavigationVisible(boolean invisible) {
		// This method only hides: false leaves visibility unchanged, and the null checks turn a
		// call made before setup into a no-op.
		if ((invisible) && (navigationView != null)
				&& (navigationView.getView() != null) && (centerPanel != null)) {
			navigationView.getView().setVisible(false);
			centerPanel.setBorder(null);
		}
	}

	/**
	 * (non-Javadoc)
	 *
	 * @see de.dalrefen.ecard.client.model.FrameworkInstanceHandler#reinitCards()
	 */
	@Override
	public boolean reinitCards() {
		// Creates a new reset card action and returns the result of its reset.
		return Document.getInstance().getActionFactory()
				.createResetCardAction().reset();
	}

	/**
	 * Sets the focus on the ProcessChooseView.
	 */
	@Override
	public void requestFocus() {
		processChooseView.requestFocus();
	}

}
