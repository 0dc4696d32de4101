/*
 * Creates the Swing actions of the client, each bound to the parent component held here. Eleven
 * shared actions are built once in the constructor, and their getters return that same instance on
 * every call. The create methods, and the getResetProcessSettingsAction methods, build a new
 * action on each call, carrying the handler, key or data passed in. setParent only affects actions
 * created after it is called, because each action keeps the parent it was constructed with.
 */
package de.dalrefen.ecard.client.action;

import de.dalrefen.ci.asn1.x509.FlatCertificate;
import de.dalrefen.ecard.client.control.process.ProcessName;
import de.dalrefen.ecard.client.gui.FontSize;
import de.dalrefen.ecard.client.gui.view.component.table.action.ViewFilesAction;

import java.awt.Component;

import javax.swing.Action;

public class ActionFactory {
	
	/**
	 * Shared actions, each created once in the constructor and returned unchanged by its getter.
	 */
	private final AbstractSignerAction exitAction;
	private final AbstractSignerAction configureAction;
	private final AbstractSignerAction  helpAction;
	private final AbstractSignerAction  contextSensitiveHelpAction;
	private final AbstractSignerAction  infoAction;
	private final AbstractSignerAction  licenceKeyDialogAction;
	private final AbstractSignerAction  redisplayDialogsAction;
	private AbstractSignerAction  importConfigFileAction;
	private AbstractSignerAction  exportConfigFileAction;
	private AbstractSignerAction  resetConfigFileAction;
	private final AbstractSignerAction  saveConfigFileAction;
	/**
	 * Read at creation time by every create method, so changing it redirects only later actions.
	 */
	private Component parent;

	/**
	 * The parent is assigned before the shared actions are built because each of their
	 * constructors captures it.
	 */
	public ActionFactory(Component parent) {
		this.parent = parent;
		
		this.exitAction = createExitAction();
		this.configureAction = createConfigureAction();
		this.helpAction = createHelpAction();
		this.contextSensitiveHelpAction = createContextSensitiveHelpAction();
		this.infoAction = createInfoAction();
		this.licenceKeyDialogAction = createLicenceKeyDialogAction();
		this.redisplayDialogsAction = createRedisplayDialogsAction();
		this.importConfigFileAction = createImportConfigFileAction();
		this.exportConfigFileAction = createExportConfigFileAction();
		this.resetConfigFileAction = createResetConfigFileAction();
		this.saveConfigFileAction = createSaveConfigFileAction();
	}

	public AbstractSignerAction getExitAction() {
		return exitAction;
	}
	
	public AbstractSignerAction getConfigureAction() {
		return configureAction;
	}
	
	public AbstractSignerAction  getHelpAction() {
		return helpAction;
	}
	
	public AbstractSignerAction  getContextSensitiveHelpAction() {
		return contextSensitiveHelpAction;
	}
	
	public AbstractSignerAction  getInfoAction() {
		return infoAction;
	}
	
	public AbstractSignerAction  getLicenceDialogAction() {
		return licenceKeyDialogAction;
	}
	
	public AbstractSignerAction  getRedisplayDialogsAction() {
		return redisplayDialogsAction;
	}
	
	public AbstractSignerAction  getImportConfigFileAction() {
		return importConfigFileAction;
	}

	public AbstractSignerAction  getExportConfigFileAction() {
		return exportConfigFileAction;
	}
	
	public AbstractSignerAction  getResetConfigFileAction() {
		return resetConfigFileAction;
	}
	
	public AbstractSignerAction  getSaveConfigFileAction() {
		return saveConfigFileAction;
	}
	
	/**
	 * Returns a fresh reset-card action on each call rather than a shared one.
	 */
	public ResetCardAction createResetCardAction() {
		return new ResetCardAction(parent);
	}
	
	private AbstractSignerAction createConfigureAction() {
		return new ConfigureAction(parent);
	}
	
	private AbstractSignerAction createExitAction() {
		return new ExitAction(parent);
	}
	
	private AbstractSignerAction createHelpAction() {
		return new HelpAction(parent);
	}
	
	private AbstractSignerAction createContextSensitiveHelpAction() {
		return new ContextSensitiveHelpAction(parent);
	}
	
	private AbstractSignerAction createInfoAction() {
		return new InfoAction(parent);
	}
	
	private AbstractSignerAction createLicenceKeyDialogAction() {
		return new LicenceKeyDialogAction(parent);
	}
	
	private AbstractSignerAction createRedisplayDialogsAction() {
		return new RedisplayDialogsAction(parent);
	}
	
	private AbstractSignerAction createImportConfigFileAction() {
		return new ImportConfigFileAction(parent);
	}
	
	private AbstractSignerAction createExportConfigFileAction() {
		return new ExportConfigFileAction(parent);
	}
	
	private SaveConfigFileAction createSaveConfigFileAction() {
		return new SaveConfigFileAction(parent);
	}
	
	private AbstractSignerAction createResetConfigFileAction() {
		return new ResetConfigFileAction(parent);
	}
	
	public AbstractSignerAction createShowCertificateAction(SelectedCertificateHandler keyProviderHandler) {
		return new ShowCertificateAction(parent, keyProviderHandler);
	}
	
	public AbstractSignerAction createLoadSoftwareKeyStore(SelectedFileHandler handler, boolean loadPrivateKeys, boolean loadCertificates) {
		return new LoadKeyStoreAction(parent, handler, loadPrivateKeys, loadCertificates);
	}
	
	public AbstractSignerAction createIFDSelectionAction(IFDSelectionHandler handler, String terminalName) {
		return new IFDSelectionAction(parent, handler, terminalName);
	}
	
	public AbstractSignerAction createAliasSelectionAction(AliasSelectionHandler handler, String alias) {
		return new AliasSelectionAction(parent, handler, alias);
	}
	
	public Action createRemoveKeyProvidersAction(RemoveKeyProvidersHandler handler) {
		return new RemoveKeyProvidersAction(parent, handler);
	}
	
	public Action createSelectProcess(SelectedFileHandler handler) {
		return new SelectProcessAction(parent, handler);
	}
	
	/**
	 * The component key is handed to the action first; the selection mode, multi-selection flag
	 * and must-exist flag are passed through unchanged.
	 */
	public Action createSelectFile(SelectedFileHandler handler, String componentKey, int selectionMode, boolean enableMultiSelection, boolean mustExists) {
		return new SelectFileAction(componentKey, parent, handler, selectionMode, enableMultiSelection, mustExists);
	}
	
	public Action createSelectSignedFile(SelectedFileHandler handler, String key) {
		return new SelectSignedFileAction(key, parent, handler);
	}
	
	public Action createSelectTargetFolder(SelectTargetFolderHandler handler, String key) {
		return new SelectTargetFolderAction(key, parent, handler);
	}
	
	public Action createSelectLocalCopyFolder(SelectTargetFolderHandler handler, String key) {
		return new SelectLastCopyFolderAction(key, parent, handler);
	}
	
	public Action createSelectTargetFolderSameAsSource(SelectTargetFolderHandler handler,
			String key) {
		return new SelectTargetFolderSameAsSourceAction(key, parent, handler);
	}
	
	public Action createRemoveFile(RemoveFileHandler handler, String key) {
		return new RemoveFileAction(key, parent, handler);
	}
	
	public Action createManageSubsequentProcess(SubsequentProcessHandler subsequentProcessHandler) {
		return new ManageSubsequentProcessAction(parent, subsequentProcessHandler);
	}
	
	public Action createCertificateSaveAction(FlatCertificate cert) {
		return new CertificateSaveAction(parent, cert);
	}
	
	public Action createShowFileAction(ViewFilesAction viewFileAction) {
		return new ShowFileAction(parent, viewFileAction);
	}
	
	public Action createProcessAction(ProcessName processName, ProcessActionHandler handler) {
		return new ProcessAction(parent, processName, handler);
	}
	
	/**
	 * Despite the get prefix, this builds a new reset action for the given process on every call.
	 */
	public Action getResetProcessSettingsAction(ProcessName processName) {
		return new AbstractResetSettingsAction(parent, processName);
	}
	
	/**
	 * With verbose true, the created action resets without showing the information dialog
	 * afterwards.
	 */
	public Action getResetProcessSettingsAction(ProcessName processName, boolean verbose) {
		return new AbstractResetSettingsAction(parent, processName, verbose);
	}
	
	public Component getParent() {
		return parent;
	}
	
	/**
	 * Does not rebind the shared actions, which keep the parent given to the constructor.
	 */
	public void setParent(Component parent) {
		this.parent = parent;
	}
	
	public Action createLoadPDFSignatureImageAction(SelectedFileHandler handler) {
		return new LoadPDFSignatureImageAction(parent, handler);
	}
	
	/**
	 * The isForMenu flag is handed to the action, so menu and non-menu variants can be created
	 * separately.
	 */
	public AbstractSignerAction createShowProtocolAction(boolean isForMenu) {
		return new ShowProtocolAction(parent, isForMenu);
	}
	
	public AbstractSignerAction createSendProtocolAction(boolean isForMenu) {
		return new SendProtocolAction(parent, isForMenu);
	}
	
	/**
	 * A null or empty key falls back to the default key "action.contextsinsitivehelp". Otherwise
	 * the key becomes a prefix; for example, "sign" gives "sign.action.contextsinsitivehelp".
	 */
	public HelpAction createContextSensitiveHelpAction(String key) {
		if (key != null && key.length()>0) {
			return new ContextSensitiveHelpAction(parent, key);
		} else {
			return new ContextSensitiveHelpAction(parent);
		}
	}
	
	/**
	 * The font size is fixed in the action, so each size needs its own action instance.
	 */
	public ChangeFontAction createChangeFontAction(boolean isForMenu, FontSize fontSize) {
		return new ChangeFontAction(parent, isForMenu, fontSize);
	}
}
