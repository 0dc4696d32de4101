package de.dalrefen.ecard.client.model;

import de.dalrefen.ecard.client.GUIClientStarter;
import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.action.ActionFactory;
import de.dalrefen.ecard.client.control.process.ProcessFactory;
import de.dalrefen.ecard.client.control.step.WorkingResult;
import de.dalrefen.ecard.client.gui.FontSize;
import de.dalrefen.ecard.client.gui.dialog.RedundantDialog;
import de.dalrefen.ecard.client.gui.view.component.LocaleChanger;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.error.ErrorHandler;
import de.dalrefen.ecard.client.model.error.ErrorObject;
import de.dalrefen.ecard.client.model.error.SignerErrorHandler;
import de.dalrefen.ecard.client.model.error.SignerException;
import de.dalrefen.ecard.client.model.licence.ProductFunctions;
import de.drariren.csl.ECardProgressListener;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.security.Provider;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Zentrale Klasse des Core-Frameworks. Verwaltet den Zugriff auf die Objekte
 * und den Zustand des Frameworks.
 */
public class Document implements PropertyChangeListener
{
	private static final Logger LOG = LogManager.getLogger(Document.class);
	private static Document instance;
	private boolean saveConfig = true;
	private ProductFunctions productFunctions;
	private ProcessFactory processFactory;
	private ActionFactory actionFactory;
	private Component parent;
	
	public static final String PARAM_HELP_PATH = "-helpPath";
	
	protected List<WorkingResult> workingResultList = new ArrayList<WorkingResult>();
	private ErrorHandler errorHandler;
	private ErrorObject errorObject;

	private FrameworkInstanceHandler singleInstanceHandler;
	private FrameworkStatus.FrameworkState currentFrameworkState = FrameworkStatus.FrameworkState.none;
	
	private GUIClientStarter frame;

	private ApplicationPolicy applicationPolicy = ApplicationPolicy.showBeyond;
	
	private ProcessPolicy processPolicy = ProcessPolicy.firstStep;

	private Map<String,Object> projectObjects;
	
	private FontSize fontSize = FontSize.SMALL;

	protected List<ECardProgressListener> progressListener;

	/**
	 * Lazily creates the single instance under the Document.class lock, so concurrent first calls
	 * build and init it only once.
	 */
	public static Document getInstance()
	{
		synchronized (Document.class)
		{
			if (instance == null)
			{
				// The instance is assigned before init() runs because init() calls getInstance()
				// again. The lock is reentrant and the field is already set, so that call returns
				// this half-initialised object instead of recursing.
				instance = new Document();
				instance.init();
			}
		}		
		return instance;
	}

	/**
	 * Moves the state from none to starting. It also creates a fresh ErrorObject and the progress
	 * listener list, which later methods use without null checks.
	 */
	private void init() 
	{
		// Logs the state before the change, which on first start is the field default none.
		LOG.info("FrameworkState : {} -> starting", Document.getInstance().getCurrentFrameworkState());
		setCurrentFrameworkState(FrameworkStatus.FrameworkState.starting);

		errorObject = new ErrorObject();

		processFactory = new ProcessFactory(null);
		// Any LocaleChanger notification ends in propertyChange, which rebuilds the ActionFactory.
		LocaleChanger.getInstance().addObserver(this);
		// addProgressListener relies on this list existing, so it only works after init().
		progressListener = new ArrayList<ECardProgressListener>();
	}
	
	public void setParent(Component parent)
	{
		this.parent = parent;
	}

	/**
	 * Zeigt einen Message-Dialog mit dem übergebenen dialogBaseKey an. Folgende key's werden verwendet: <br>
	 * dialog.<dialogBaseKey>.title <br>
	 * dialog.<dialogBaseKey>.message <br>
	 *
	 * @param parent Parent component
	 * @param key Base key
	 * @return Option value
	 */
	public int showMessageDialog(Component parent, String key)
	{
		LOG.trace(key);
		return displayRedundantMessages(parent, key, 1, true);
	}

	/**
	 * Zeigt einen Message-Dialog mit dem übergebenen messageText an. Der Text wird nicht übersetzt!<br>
	 * Als Titel wird dialog.message.standard.title verwendet.
	 *
	 * @param parent Parent component
	 * @param message Message itself
	 * @return Option value
	 */
	public int showMessageDialogText(Component parent, String message)
	{
		LOG.trace(message);

		String title = Messages.getString("dialog.message.standard.title");
		// Title and text are passed in directly. Only the key "message.standard" goes to
		// RedundantDialog, and DEFAULT_OPTION is the type, as in every overload without a messageType.
		return displayRedundantMessages(parent, "message.standard", title, message, 1, JOptionPane.DEFAULT_OPTION, true);
	}
	
	/**
	 * Zeigt einen Optionen-Dialog mit dem übergebenen dialogBaseKey an. Folgende key's werden verwendet: <br>
	 * dialog.<dialogBaseKey>.title <br>
	 * dialog.<dialogBaseKey>.message <br>
	 *
	 * @param parent Parent component
	 * @param key Base key
	 * @return Option dialog
	 */
	public int showOptionDialog(Component parent, String key, int numOptions, int messageType)
	{
		LOG.trace(key);
		return displayRedundantMessages(parent, key, numOptions, messageType, true);
	}
	
	/**
	 * Zeigt einen Dialog mit key und numOptions an, ohne ihn zu erzwingen.
	 * @param parent Parent component
	 * @param key Base key
	 * @return Redundant messages
	 */
	public int displayRedundantMessages(Component parent, String key, int numOptions)
	{
		LOG.trace(key);
		return displayRedundantMessages(parent, key, numOptions, false);
	}
	
	/**
	 * Zeigt einen Dialog mit key und numOptions an.
	 * @param parent Parent component
	 * @param key Base message key
	 * @param numOptions Options
	 * @param force Dialog erzwingen
	 * @return Redundant options
	 */
	public int displayRedundantMessages(Component parent, String key, int numOptions, boolean force)
	{
		LOG.trace("");
		// For key "x" this reads "dialog.x.message" and "dialog.x.title"; force is taken from the
		// caller.
		String message = Messages.getString("dialog."+key+".message");
		LOG.trace(message);
			
		String title = Messages.getString("dialog."+key+".title");
			
		return displayRedundantMessages(parent, key, title, message, numOptions, JOptionPane.DEFAULT_OPTION, force);
	}
	
	/**
	 * Zeigt einen Dialog mit key, numOptions und messageType an.
	 * 
	 * @param parent Parent component
	 * @param key Message type key
	 * @param numOptions OK button only, OK/Cancel buttons, Yes/No buttons, Yes/No/Cancel buttons. JOptionPane.DEFAULT_OPTION
	 * @param messageType Message type
	 * @param force Dialog erzwingen
	 * @return Redundant options
	 */
	public int displayRedundantMessages(Component parent, String key, int numOptions, int messageType, boolean force)
	{
		LOG.trace("");
		String title = Messages.getString("dialog."+key+".title");
		String message = Messages.getString("dialog."+key+".message");		
		return displayRedundantMessages(parent, key, title, message, numOptions, messageType, force);
	}
	
	/**
	 * Zeigt einen Dialog mit key, message, numOptions und messageType an.
	 * 
	 * @param parent Parent component
	 * @param key Message type key
	 * @param message Message
	 * @param numOptions Options
	 * @param messageType Message type
	 * @param force Dialog erzwingen
	 * @return Redundant options
	 */
	public int displayRedundantMessages(Component parent, String key, String message, int numOptions, int messageType,
			boolean force)
	{
		LOG.trace("");
		String title = Messages.getString("dialog."+key+".title");		
		return displayRedundantMessages(parent, key, title, message, numOptions, messageType, force);
	}
	
	/**
	 * Zeigt einen Dialog an.
	 * @param parent Parent component
	 * @param key Base message key
	 * @param title Title
	 * @param message Message
	 * @param numOptions Options
	 * @param type Message type
	 * @param force Dialog erzwingen
	 * @return Redundant options
	 */
	public int displayRedundantMessages(Component parent, String key, String title, String message, int numOptions,
			int type, boolean force)
	{
		LOG.trace("");
		// A null parent falls back to the frame, which itself stays null until setFrame is called.
		if (parent == null)
			parent = this.getFrame();

		// Every dialog overload ends here, and each passes the current saveConfig flag.
		return RedundantDialog.showDialog(parent, key, title, message, numOptions, type, force, isSaveConfig());
	}
	
	/**
	 * Zeigt einen Error-Dialog an.
	 */
	public void displayErrorMessages(Component parent, String dialogKey, String errorMessage, String detailMessage)
	{
		LOG.trace("");

		// Without an ErrorHandler the call returns quietly and no dialog is shown.
		if (this.errorHandler == null)
			return;

		if (parent == null)
			parent = this.getFrame();

		this.errorHandler.displayErrorMessages(parent, dialogKey, errorMessage, detailMessage);
	}
	
	/**
	 * Zeigt einen Error-Dialog an ohne Details.
	 */
	public void displayErrorMessages(Component parent, String dialogKey, String detailMessage)
	{
		LOG.trace("");
		
		if (this.errorHandler == null)
			return;

		if (parent == null)
			parent = this.getFrame();

		this.errorHandler.displayErrorMessages(parent, dialogKey,detailMessage);
	}

	/**
	 *
	 * Setz eine zentrale ErrorHandling Komponente. Dieser wird dann verwendet um Exceptions
	 * damit abzuarbeiten(anzuzeigen, loggen etc.). Die Komponente überschreibt
	 * die Exceptions. D.h. wenn z.b ein eigener Exceptionhandler gesetzt wird
	 * über diesen über diese methode, werden die normalen SignerExceptions
	 * verworfen.
	 *
	 * @param inErrorHandler
	 *            ErrorHandler dieser wird dann zum Exception dbehandlung
	 *            verwendet.
	 */
	public void setErrorHandler(ErrorHandler inErrorHandler)
	{
		// A handler is set only while none is present. Passing null clears it, and a second
		// non-null handler is ignored until then.
		if (this.errorHandler == null)
			this.errorHandler = inErrorHandler;
		else
		if (inErrorHandler == null)
		{
			this.errorHandler = null;
			LOG.info("ErrorHandler wurde zurueck gesetzt. ");
		}
		else
			LOG.info("ErrorHandler war schon gesetzt. ");
	}
	
	/**
	 * Clears ErrorObject for initializations
	 */
	public void resetLastErrorObject()
	{
		this.errorObject = new ErrorObject();
	}
	
	/**
	 * 
	 * @return letztes aufgetretenes Objekt
	 */
	public ErrorObject getLastReportedErrorObject() 
	{
		return this.errorObject;
	}
	
	/**
	 * Meldet einen Exception und arbeited diese ab.
	 *
	 * @param signerException
	 *            SignerException
	 */
	public void reportError(SignerException signerException, boolean showRedundant, Object...inObjects)
	{
		// A null exception is recorded as ErrorCode.UNKNOWN.
		if (getFrame()!= null && getFrame().isSplashScreenVisible())
			getFrame().setSplashScreenVisible(false);
		this.errorObject.setErrorCode(signerException != null ? signerException.getErrorCode() : ErrorCode.UNKNOWN);
		
		// With a handler, errorObject is replaced synchronously by its result. Without one, the
		// SignerErrorHandler result replaces it later on the Swing event thread, so a caller
		// reading it right away sees only the error code set above.
		if (this.errorHandler != null)
			this.errorObject = this.errorHandler.reportError(signerException, showRedundant, inObjects);
		else
		{
			Runnable runnable = () -> 
			{
				this.errorObject = new SignerErrorHandler(getFrame()).reportError(signerException, showRedundant, inObjects);
			};
			SwingUtilities.invokeLater(runnable);
		}
		
		if (getFrame()!= null && !getFrame().isSplashScreenVisible())
			getFrame().setSplashScreenVisible(false);
	}
	
	/**
	 * Meldet einen Errorcode und arbeited diesen ab.
	 *
	 * @param errorCode
	 *            Enum der eine Errormeldung codiert
	 */
	public void reportError(ErrorCode errorCode, boolean showRedundant, Object...inObjects)
	{
		LOG.trace("");
		
		if (getFrame()!= null)
			getFrame().setSplashScreenVisible(false);
		this.errorObject.setErrorCode(errorCode);

		if (this.errorHandler != null)
			this.errorObject = this.errorHandler.reportError(errorCode, showRedundant, inObjects);
		else
		{
			Runnable runnable = () -> 
			{
				this.errorObject = new SignerErrorHandler(getFrame()).reportError(errorCode, showRedundant, inObjects);
			};
			SwingUtilities.invokeLater(runnable);
			
		}
		
		if (getFrame()!= null)
			getFrame().setSplashScreenVisible(false);
	}
	
	/**
	 * Meldet einen Errorcode und arbeited diesen ab.
	 *
	 * @param errorCode
	 *            Integer Wert der eine Errormeldung codiert
	 */
	public void reportError(int errorCode, boolean showRedundant, Object...inObjects)
	{
		LOG.trace("");
		
		if (getFrame()!= null)
			getFrame().setSplashScreenVisible(false);
		// Only the locally stored object gets the ErrorCode looked up by ID; the handlers still
		// receive the raw int.
		this.errorObject.setErrorCode(ErrorCode.getErrorCodeByID(errorCode));
		
		if (this.errorHandler != null)
			this.errorObject = this.errorHandler.reportError(errorCode, showRedundant, inObjects);
		else
		{
			Runnable runnable = () -> 
			{
				this.errorObject = new SignerErrorHandler(getFrame()).reportError(errorCode, showRedundant, inObjects);
			};
			SwingUtilities.invokeLater(runnable);
			
		}
		
		if (getFrame()!= null)
			getFrame().setSplashScreenVisible(false);
	}
	
	/**
	 * Meldet einen Errorcode und arbeited diesen ab.
	 *
	 * @param errorObj
	 *            Object der eine Errormeldung codiert
	 */
	public void reportError(ErrorObject errorObj, boolean showRedundant) 
	{
		LOG.trace("");
		// The given object becomes the last error at once, and the handler result replaces it
		// afterwards.
		this.errorObject = errorObj;
		if (getFrame()!= null)
			getFrame().setSplashScreenVisible(false);
		if (this.errorHandler != null)
			this.errorObject = this.errorHandler.reportError(errorObj, showRedundant);
		else
		{
			Runnable runnable = () -> 
			{
				this.errorObject = new SignerErrorHandler(getFrame()).reportError(errorObj, showRedundant);
			};
			SwingUtilities.invokeLater(runnable);
			
		}
		if (getFrame()!= null)
			getFrame().setSplashScreenVisible(false);
	}
	
	public void setSingleInstanceHandler(FrameworkInstanceHandler singleInstanceHandler) 
	{
		this.singleInstanceHandler = singleInstanceHandler;
	}
	
	public FrameworkInstanceHandler getSingleInstanceHandler()
	{
		return this.singleInstanceHandler;
	}

	public void setCurrentFrameworkState(FrameworkStatus.FrameworkState state)
	{
		this.currentFrameworkState = state;
	}

	public FrameworkStatus.FrameworkState getCurrentFrameworkState()
	{
		return this.currentFrameworkState;
	}

	public ErrorHandler getErrorHandler()
	{
		return this.errorHandler;
	}
	
	public GUIClientStarter getFrame() 
	{
		return this.frame;
	}
	
	public void setFrame(GUIClientStarter signerFrame) {
		this.frame = signerFrame;
	}

	public List<WorkingResult> getWorkingResults()
	{
		return this.workingResultList;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show up here.
	 */
	public void setWorkingResults(List<WorkingResult> workingResults)
	{
		this.workingResultList = workingResults;
	}
	
	public void setApplicationPolicy(ApplicationPolicy applicationPolicy)
	{
		// useDefault keeps the current policy; every other value, including null, replaces it.
		if (!ApplicationPolicy.useDefault.equals(applicationPolicy))
			this.applicationPolicy = applicationPolicy;
		else
			LOG.debug("Es bleibt weiterhin {} gesetzt", this.applicationPolicy);
	}

	public ApplicationPolicy getApplicationPolicy() 
	{
		return this.applicationPolicy;
	}

	public void setSaveConfig(boolean saveConfig)
	{
		this.saveConfig = saveConfig;
	}

	public boolean isSaveConfig()
	{
		return saveConfig;
	}

	public ProductFunctions getProductFunctions()
	{
		return this.productFunctions;
	}

	public void setProductFunctions(ProductFunctions productFunctions)
	{
		this.productFunctions = productFunctions;
	}

	public ProcessFactory getProcessFactory()
	{
		return this.processFactory;
	}

	public void setProcessFactory(ProcessFactory processFactory)
	{
		this.processFactory = processFactory;
	}

	public ActionFactory getActionFactory()
	{
		// Created on first use with the parent set at that moment. A later setParent only takes
		// effect once propertyChange rebuilds the factory.
		if (actionFactory == null)
			this.actionFactory = new ActionFactory(parent);

		return this.actionFactory;
	}

	public void setActionFactory(ActionFactory actionFactory)
	{
		this.actionFactory = actionFactory;
	}
	
	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Rebuilt on every LocaleChanger notification regardless of the event contents, dropping
		// any factory set via setActionFactory.
		this.actionFactory = new ActionFactory(parent);
	}

	/**
	 * holds project objects in a map
	 * @return the projectObjects
	 */
	public Map<String, Object> getProjectObjects() {
		// Created on first access and never synchronised, so access from several threads must be
		// coordinated by callers.
		if (projectObjects == null)
			projectObjects = new HashMap<>();
		return projectObjects;
	}

	public ProcessPolicy getProcessPolicy()
	{
		return this.processPolicy;
	}

	public void setProcessPolicy(ProcessPolicy processPolicy)
	{
		this.processPolicy = processPolicy;
	}

	public void setFontSize(FontSize fontSize)
	{
		this.fontSize = fontSize;
	}

	public FontSize getFontSize()
	{
		return this.fontSize;
	}

	public Provider getSecurityProvider()
	{
		return Config.getSecurityProvider();
	}

	/**
	 * Entries are called without a null check in notifyProgressListeners, so a null listener would
	 * throw there.
	 */
	public void addProgressListener(ECardProgressListener processListener)
	{
		this.progressListener.add(processListener);
	}

	public void notifyProgressListeners(ECardProgressListener.ProgressType progressType, int value)
	{
		// Listeners are called in the order added, on the caller's thread.
		if (progressListener != null)
			for (ECardProgressListener listener : progressListener)
				listener.notifyProgress(progressType, value);
	}

	public void notifyProgressListeners(ECardProgressListener.ProgressType progressType, double value)
	{
		if (progressListener != null)
			for (ECardProgressListener listener : progressListener)
				listener.notifyProgress(progressType, value);
	}
}
