/*
 * Runs the signing step for a batch of files held by the shared Document singleton. Each file is
 * signed as an embedded PDF signature, an inline XML signature or a CMS file, using the key from
 * the step's SignFormular. run() goes through fixed stages: it clears earlier dialog choices,
 * checks the viewing quota, the target folder and the certificate's validity, then opens a card
 * transaction. Inside that transaction it signs every file, shows the finish dialog, calls the
 * subsequent process and may delete the source files. Per-file state lives in each WorkingResult,
 * and the card-transaction flag is the only state this class keeps itself.
 */
package de.dalrefen.ecard.client.sign.control.step;

import de.dalrefen.algorithm_identifier.AlgorithmService;
import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.Utils;
import de.dalrefen.ecard.client.control.step.StepFactory;
import de.dalrefen.ecard.client.control.step.WorkingResult;
import de.dalrefen.ecard.client.control.step.working.ResultInput;
import de.dalrefen.ecard.client.control.step.working.WorkingStep;
import de.dalrefen.ecard.client.gui.dialog.ConnectServerWaitWindow;
import de.dalrefen.ecard.client.gui.dialog.ErrorDialog;
import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.model.DetachableFile;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.HashedFile;
import de.dalrefen.ecard.client.model.KeyUsage;
import de.dalrefen.ecard.client.model.PDFSignatureType;
import de.dalrefen.ecard.client.model.ProcessSignedFile;
import de.dalrefen.ecard.client.model.SignatureType;
import de.dalrefen.ecard.client.model.SubsequentProcess;
import de.dalrefen.ecard.client.model.TargetFolderType;
import de.dalrefen.ecard.client.model.XMLSignatureType;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.error.FileExistException;
import de.dalrefen.ecard.client.model.error.FileInUseException;
import de.dalrefen.ecard.client.model.error.SignerException;
import de.dalrefen.ecard.client.model.formular.FormularChangedEvent;
import de.dalrefen.ecard.client.model.keyprovider.KeyProvider;
import de.dalrefen.ecard.client.model.keyprovider.SignServiceInterface;
import de.dalrefen.ecard.client.model.keyprovider.SignServiceKey;
import de.dalrefen.ecard.client.model.licence.Licence;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;
import de.dalrefen.ecard.client.sign.SignFunction;
import de.dalrefen.ecard.client.sign.control.process.impl.SignConfig;
import de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdf.AdvancedPDFDialog;
import de.dalrefen.ecard.client.sign.gui.dialog.config.components.pdf.PdfUtils;
import de.dalrefen.ecard.client.sign.gui.step.SignView;
import de.dalrefen.ecard.client.sign.model.formular.process.SignProcessFormular;
import de.dalrefen.ecard.client.sign.model.formular.process.impl.SignFormular;
import de.dalrefen.ecard.client.sign.template.SignatureFieldTemplate;
import de.dalrefen.ecard.client.util.XMLProperties;
import de.dalrefen.gov2.jca_provider.OCFPrivateKey;
import de.dalrefen.gov2.jca_provider.SignatureNotYetInitializedException;
import de.dalrefen.gov2.jca_provider.SignaturePINInputCancelledException;
import de.dalrefen.gov2.jca_provider.SignaturePinRelatedException;
import de.dalrefen.gov2.jca_provider.SignatureRetryCounterExpiredException;
import de.dalrefen.gov2.jca_provider.SignatureWrongPINException;
import de.drariren.csc.authentication.keycloak.client.KeycloakAuthClient;
import de.drariren.csc.tsp.service.client.AuthenticatedTimestampServiceClient;
import de.drariren.csc.tsp.service.client.TSPResponseData;
import de.drariren.csl.ECardProgressListener;
import de.drariren.csl.SignerValidationProcessor;
import de.drariren.csl.pdf.sign.PDFSignMessageCode;
import de.drariren.csl.pdf.sign.PDFSigningPrepareException;
import de.drariren.csl.pdf.sign.PDFVisualSignatureDetails;
import de.drariren.csl.pdf.sign.impl.PDFSignOptionsImpl;
import de.drariren.csl.pdf.sign.impl.pdfbox.metadata.PDFMetaData;
import de.drariren.csl.pdf.sign.impl.pdfbox.metadata.Page;
import de.drariren.csl.server.AuthService;
import de.drariren.csl.server.TimestampService;
import de.drariren.csl.transport.HttpClient;
import de.drariren.csl.uom.CoreException;
import de.drariren.csl.uom.jcebase.XMLOIDJCEAlgorithmMapper;
import de.drariren.csl.uom.res.PrivateKeyResource;
import de.drariren.csl.uom.res.ResourceAreaType;
import de.drariren.csl.uom.res.TimestampServiceResource;
import de.drariren.csl.uom.res.TimestampServiceResourceReference;
import de.drariren.csl.uom.sign.ades.AdESSignCreationPolicy;
import de.drariren.csl.uom.sign.impl.SignOptionsBuilder;
import de.drariren.csl.uom.sign.impl.SignerInfoBuilder;
import de.drariren.csl.uom.sign.props.CertifiedRole;
import de.drariren.csl.uom.sign.props.SignatureTimestamp;
import de.drariren.csl.uom.sign.props.SignerRole;
import de.drariren.csl.uom.sign.props.SigningCertificate;
import de.drariren.csl.uom.sign.props.SigningTime;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.tsp.TimeStampToken;
import org.keycloak.adapters.KeycloakDeployment;
import org.keycloak.authorization.client.util.HttpResponseException;

/**
 * Workflow step that relies on fields inherited from WorkingStep (parent, form, viewPanel, state,
 * lastRepeat, fullRepeat); the only field declared here is the card-transaction flag.
 */
public class Sign extends WorkingStep {

    /** logger instance for this class */
    private static final Logger LOG = LogManager.getLogger(Sign.class);

    /**
     * Constructs an object for this step.
     */
    public Sign() {
        // Registers the step under the sign name so StepFactory and the parent process can find
        // it.
        super(StepFactory.StepName.sign);
    }

    /**
     * Builds the step's panel and hands it a reference to this step, so the view can call back
     * into it.
     */
    public void setJComponent() {
        viewPanel = new SignView(this);
    }

    @Override
    public void setDefaults(XMLProperties propertiesForNode) {
        // Lets the base class apply the stored defaults first, then tells every state-change
        // listener about the same properties, with null as the event source.
        super.setDefaults(propertiesForNode);
        notifyAllStateChangeListener(null, propertiesForNode);
    }

    /**
     * Holds the result of the card service's beginTransaction so that endTransaction can pass it
     * back. It is set to false again after every end attempt.
     */
    private boolean transactionStarted = false;

    /**
     * start transaction to the card, if the selected key is on card.
     * @param keyProvider the key provider.
     */
    private void beginTransaction(KeyProvider keyProvider) {
        // Only keys that live on a card (OCFPrivateKey) get a transaction; for a null provider or
        // any other key type the flag stays false.
        if (keyProvider != null && keyProvider.getKey() instanceof OCFPrivateKey) {
            transactionStarted = ((OCFPrivateKey) keyProvider.getKey()).getCardService().beginTransaction();
        }
    }

    /**
     * stop the transaction to the card, if the transaction was started, or on error. If the selected key is not on card,
     * the method does nothing.
     * @param keyProvider the key provider.
     */
    private void endTransaction(KeyProvider keyProvider) {
        // Mirrors the type check in beginTransaction, so a run with a software or service key
        // never touches a card service here.
        if (keyProvider != null && keyProvider.getKey() instanceof OCFPrivateKey) {
            try {
                ((OCFPrivateKey) keyProvider.getKey()).getCardService().endTransaction(transactionStarted);
            } finally {
                // Clearing the flag in finally means a failing endTransaction cannot leave a stale
                // true value for the next run.
                transactionStarted = false;
            }
        }
    }

    /**
     * Executes this step.
     * @param process the subsequent process
     */
    public void run(final SubsequentProcess process) {
        LOG.info("------- Start Signieren ... -------");
        // Start time in milliseconds, used only for the duration logged at the end.
        long start = System.currentTimeMillis();
        // errorCounter counts files that failed, were skipped or were refused and is shown in the
        // finish dialog. Once abort is true, every later file is marked ABORTED without being
        // signed.
        int errorCounter = 0;
        boolean abort = false;

        // Clears stored dialog choices and the last error object, so nothing from an earlier run
        // affects this batch.
        reset();

        buildWorkingResult();

        // If too few documents were viewed, the step reports itself unfinished and returns before
        // any file or card is touched.
        if (!checkedViewedFiles()) {
            parent.isFinished(false);
            return;
        }
        Document doc = Document.getInstance();

        SignFormular msf = (SignFormular) form;

        // If the special target folder is not writable, every file was already marked as an error,
        // so finished() receives the full file count as the error count.
        if (!canMoveToTargetFolder(msf)) {
            LOG.trace("ErrorCode.CANNOT_WRITE_TO_FOLDER");
            finished(process, doc.getWorkingResults().size());
            return;
        }

        List<KeyProvider> listOfKeyProviders = msf.getKeyProvider(KeyUsage.SIGN);
        // Only the first SIGN key provider is used for the whole batch; an empty list would throw
        // IndexOutOfBoundsException here.
        KeyProvider keyProvider = listOfKeyProviders.get(0);

        // This check runs before beginTransaction, so these early returns never need to end a card
        // transaction.
        if (isExpired(keyProvider)) {
            LOG.trace("KEY_EXPIRED oder KEY_NOT_YET_VALID");
            finished(process, doc.getWorkingResults().size());
            return;
        }

        // The card transaction covers the whole batch. The outer finally releases it even if the
        // loop or the finishing stage throws.
        beginTransaction(keyProvider);

        try {
            // notice for display Messages
            doc.notifyProgressListeners(ECardProgressListener.ProgressType.CALCULATE_HASH_FOR_SIGNATURE, -1);

            LOG.info("Stapel von Dokumenten signieren ...");

            List<WorkingResult> workingResult = doc.getWorkingResults();
            // for all files
            // individual length because the wrong pin inputs set back.
            msf.addBlockRequest();

            // A null working-result list skips the loop entirely and goes straight to the finish
            // dialog with zero errors.
            for (int i = 0; workingResult != null && i < workingResult.size(); i++) {
                // Clears the error object per file, so any abortError() read below refers to this
                // file's error and not to an earlier one.
                doc.resetLastErrorObject();
                final WorkingResult wr = workingResult.get(i);
                final String fileName = wr.getSourceFile().getName();

                LOG.info("");
                LOG.info("Datei {}. vom Stapel signieren : {}", i, fileName);

                // Files after an abort are reported as cancelled but are not added to
                // errorCounter.
                if (abort) {
                    LOG.info("FILE_CANCELLED");
                    doc.reportError(ErrorCode.FILE_CANCELLED, false, wr.getSourceFile());
                    wr.setCurrentState(WorkingResult.Status.ABORTED);
                    continue;
                }

                LOG.trace("checkSourceFileBeforeProcess ...");
                if (!checkSourceFileBeforeProcess(wr, msf.getTargetFolderType())) {
                    // Whether the rest of the batch stops depends on the error that
                    // checkSourceFileBeforeProcess reported for this file.
                    abort = doc.getLastReportedErrorObject().abortError();
                    // Errorcounter wird fuer die Abschlussmeldung benoetigt.
                    errorCounter++;
                    continue;
                }

                LOG.trace("checkSourceFileBeforeProcess : ok");

                // Uses the same index i on the selected files as on the working results, so both
                // lists must be in the same order and the selected list at least as long.
                HashedFile theFileForSigningProcess = msf.getSelectedFiles().get(i).getFile();

                // A password-protected PDF cannot be signed. The file is marked ERROR with its own
                // error object, and the batch stops only if that error is an abort error.
                if (theFileForSigningProcess.isPdfEncrypted()) {
                    LOG.error("pdf is encrypted : {}", theFileForSigningProcess.getName());
                    // das dokument ist durch das Passwort geschuetzt und kann nicht signiert werden
                    doc.reportError(ErrorCode.PDF_ENCRYPTED, true, wr.getSourceFile());
                    wr.setErrorObject(doc.getLastReportedErrorObject());
                    wr.setCurrentState(WorkingResult.Status.ERROR);
                    abort = doc.getLastReportedErrorObject().abortError();
                    errorCounter++;
                    LOG.info("Nutzerauswahl : cancelled");
                    continue;
                }
                LOG.trace("pdf is not encrypted : {}", theFileForSigningProcess.getName());

                wr.setCurrentState(WorkingResult.Status.WORKING);

                // The result name is computed first because the target-folder check below tests
                // whether that exact name can be written.
                String resultFileName = getResultFileName(msf, wr);

                // The helper already marks the file ABORTED and reports FILE_CANCELLED for a
                // cancel or skip answer.
                Repeat currentResult = canMoveToTargetFolder(msf, wr, resultFileName);

                // The cancel test reads the inherited lastRepeat field, which reset() cleared at
                // the start of the run. The skip tests read the value just returned.
                if (lastRepeat == Repeat.CANCEL) {
                    LOG.info("Nutzerauswahl : CANCEL");
                    abort = true;
                    errorCounter++;
                    continue;
                } else if (Repeat.SKIP.equals(currentResult) || Repeat.SKIP_ALL.equals(currentResult)) {
                    LOG.info("Nutzerauswahl : {}", currentResult);
                    errorCounter++;
                    continue;
                }

                try {
                    SignerRole signerRole = null;
                    List<CertifiedRole> certiRoles = new ArrayList<CertifiedRole>();
                    if (!certiRoles.isEmpty()) {
                        signerRole = new SignerRole(true, certiRoles.toArray(new CertifiedRole[0]));
                    }
                    LOG.trace("run sign...");
                    // Builds the signature options and dispatches to the PDF, XML or CMS path; the
                    // file's state is set by those paths.
                    sign(msf, wr, resultFileName, keyProvider, signerRole);
                    LOG.trace("run sign done");
                    // Counts the file if signing returned normally but still left it in ERROR
                    // state.
                    if (wr.getCurrentState().equals(WorkingResult.Status.ERROR)) {
                        errorCounter++;
                    }
                    notifyProgressListener(null, workingResult);
                } catch (IOException e) {
                    LOG.error(e, e);
                    // Clearing partial results matters later: deleteOriginalFiles skips any file
                    // whose result list is empty, so a failed file's source is never deleted.
                    wr.getResult().clear();
                    wr.setCurrentState(WorkingResult.Status.ERROR);
                    errorCounter++;
                } catch (CoreException e) {
                    LOG.error("", e);
                    // The user sees the mapped error message before the code decides whether to
                    // retry, abort or continue.
                    reportError(e);
                    wr.getResult().clear();
                    SignaturePinRelatedException spre = extractPinException(e);
                    if (spre != null) {
                        if (spre instanceof SignatureWrongPINException) {
                            // repeat the same file with a new pin input
                            i--;
                            continue;
                        }
                        // A cancelled PIN entry aborts the batch but is not added to errorCounter.
                        // An expired retry counter or an uninitialized card marks the file as an
                        // error, counts it and aborts the batch.
                        if (spre instanceof SignaturePINInputCancelledException) {
                            abort = true;
                            wr.setCurrentState(WorkingResult.Status.ABORTED);
                        } else if (spre instanceof SignatureRetryCounterExpiredException
                                || spre instanceof SignatureNotYetInitializedException) {
                            abort = true;
                            wr.setCurrentState(WorkingResult.Status.ERROR);
                            errorCounter++;
                        }
                    } else {
                        // A CoreException with no PIN-related cause, such as a PDF preparation
                        // error, aborts the remaining batch and counts this file.
                        abort = true;
                        wr.setCurrentState(WorkingResult.Status.ABORTED);
                        errorCounter++;
                    }
                } catch (FileInUseException | FileExistException e) {
                    // An existing or locked target marks only this file ABORTED and counts it; the
                    // batch goes on.
                    LOG.error(e, e);
                    wr.getResult().clear();
                    wr.setCurrentState(WorkingResult.Status.ABORTED);
                    errorCounter++;
                } catch (RuntimeException e) {
                    // Unexpected runtime failures are contained per file, so one broken document
                    // does not end the loop.
                    LOG.error("Unerwartete Fehler"); 
                    LOG.error(e, e);
                    wr.getResult().clear();
                    wr.setCurrentState(WorkingResult.Status.ERROR);
                    errorCounter++;
                } finally {
                    // Runs on every path, including the wrong-PIN retry, so listeners see each
                    // attempt and the next iteration starts with no error object.
                    notifyProgressListener(null, wr);
                    doc.resetLastErrorObject();
                }
            } // for workingResult

            // Pairs with the addBlockRequest call placed just before the loop.
            msf.removeBlockRequest();
            LOG.trace("");
            // The dialog receives the abort flag and the count gathered above, for example abort
            // false and 2 when two of ten files failed.
            displayFinishDialog(abort, errorCounter);
            // The state is CALLING_SUBSEQUENT_PROCESS while the follow-up runs and FINISHED only
            // afterwards, so listeners can tell the phases apart.
            state = WorkingState.CALLING_SUBSEQUENT_PROCESS;

            if (process != null) {
                super.callSubsequentProcess(process);
            }
            // Source deletion runs after the subsequent process and is passed the abort flag as
            // the cancelled argument.
            deleteOriginalFiles(workingResult, abort);

            state = WorkingState.FINISHED;
            notifyProgressListener(null, workingResult);
            notifyAllStateChangeListener(null, workingResult);
            parent.isFinished(true);
        } finally {
            // Ends the card transaction begun above, whatever happened inside the loop.
            endTransaction(keyProvider);
        }

        final long end = System.currentTimeMillis();
        // Converts the elapsed milliseconds to seconds, for example 2500 ms is logged as 2.5sec.
        LOG.info("Sign completed : {}sec", (double) (end - start) / 1000);
        LOG.info("------- Signieren abgeschlossen -------");
    }

    /**
     * the original file can be delete.
     * @param workingResult the working result.
     * @param cancelled whether the process was cancelled.
     */
    private void deleteOriginalFiles(List<WorkingResult> workingResult, boolean cancelled) {
        LOG.trace("----");
        // Combined with the useDeleteSource check below, sources are deleted only when deletion is
        // configured, whether or not the run was cancelled.
        if (checkDeleteConditions(cancelled)) {
            return;
        }
        SignConfig config = (SignConfig) parent.getConfig();
        if (!config.useDeleteSource()) {
            return;
        }

        LOG.trace("");

        // Works per file, so a failure on one file does not stop deletion for the others.
        for (WorkingResult wr : workingResult) {
            DetachableFile sourceFile = wr.getSourceFile();
            LOG.debug("source file to delete : {}", sourceFile);
            List<File> result = wr.getResult();
            // Files that failed, or whose results were cleared, have no result and keep their
            // source.
            if (result == null || result.isEmpty()) {
                continue;
            }
            // Only the first result is compared; in the sign paths this is the moved signed file,
            // not the copied original.
            File targetFile = result.get(0);
            if (sourceFile == null || targetFile == null) {
                continue;
            }
            // When source and target share a folder, the source is kept and only logged.
            if (targetFile.getParent().equals(sourceFile.getParent())) {
                LOG.info("Quel- und Zielverzeichnis sind gleich : {}", targetFile.getParent());
                LOG.info("... Queldateien werden nicht gel\u00f6scht.");
                continue;
            }

            LOG.debug("target file: {}", targetFile);
            // A failed delete is only logged at debug level; the step still completes normally.
            if (sourceFile.delete()) {
                LOG.info("source file deleted : {}", sourceFile);
                LOG.info("");
            } else {
                LOG.debug("could not delete file: {}", sourceFile);
            }
        }
    }

    /**
     * Returns true only when the run was cancelled and source deletion is switched off; in every
     * other case the caller goes on to check the configuration itself.
     */
    private boolean checkDeleteConditions(boolean cancelled) {
        final SignConfig config = (SignConfig) parent.getConfig();
        return cancelled && !config.useDeleteSource();
    }
    
    /**
     * error messages depending on the signer exception.
     * @param e the signer exception
     */
    private void reportError(CoreException e) {
        // UNKNOWN stays the result for any cause not matched below, and it decides which of the
        // two reporting paths is used at the end.
        ErrorCode ec = ErrorCode.UNKNOWN;
        SignaturePinRelatedException spre = extractPinException(e);
        // The checks run in a fixed order: a PIN-related cause anywhere in the chain wins first,
        // then a PDF preparation failure, then the detached-content mismatch.
        if (spre != null) {
            if (spre instanceof SignaturePINInputCancelledException) {
                ec = ErrorCode.PIN_INPUT_CANCEL;
            } else if (spre instanceof SignatureWrongPINException) {
                ec = ErrorCode.INVALID_PIN;
            } else if (spre instanceof SignatureRetryCounterExpiredException) {
                ec = ErrorCode.TOO_MANY_WRONG_PINS;
            } else if (spre instanceof SignatureNotYetInitializedException) {
                ec = ErrorCode.CARD_NOT_YET_INITIALIZED;
            }
        } else if (e instanceof PDFSigningPrepareException) {
            LOG.error("PDFSigningPrepareException : {}",e.getMessage());
            // Only the not-enough-space code gets its own error; every other PDF preparation
            // failure is reported as UNKNOWN.
            if (((PDFSigningPrepareException) e).getMessageCode() == PDFSignMessageCode.PDF_NOT_ENOUGH_SPACE_FOR_VIS_SIG) {
                LOG.trace("ErrorCode.PDF_SIGNATURE_VISUALISATION_TOO_BIG");
                
                ec = ErrorCode.PDF_SIGNATURE_VISUALISATION_TOO_BIG;
            } else {
                LOG.trace("Unerwartete PDFSigningPrepareException : {}",e.getMessage());
                LOG.trace("ErrorCode.UNKNOWN");
                ec = ErrorCode.UNKNOWN;
            }
        } else if (e.getCause() instanceof IllegalArgumentException
                && "illegal content document not matching to detached signature document"
                        .equals(e.getCause().getMessage())) {
            // Matches only when the direct cause is an IllegalArgumentException carrying exactly
            // this message text; any other wording falls through to UNKNOWN.
            LOG.error("ErrorCode.CMS_MULTIPLE_DETACHED_CONTENT_SIGNATURE_MISMATCH");
            ec = ErrorCode.CMS_MULTIPLE_DETACHED_CONTENT_SIGNATURE_MISMATCH;
        } else {
            LOG.error("Unerwarteter Fehler : {}",e.getMessage());
            ec = ErrorCode.UNKNOWN;
        }
        
        LOG.error("ErrorCode : {} : {}"
                ,ec
                ,ec.getDescription());
        // UNKNOWN errors open a dialog with the exception message, or the no-details text when the
        // message is null. Mapped errors go through reportError with a single empty argument.
        if (ec == ErrorCode.UNKNOWN) {
            LOG.error("Details: {}",e.getMessage());
            String msg = e.getMessage() == null ? Messages.getString("dialog.optionPane.error.nodetails") : e.getMessage();
            Document.getInstance().displayErrorMessages(null, 
                    "optionPane.error"
                    , ec.getDescription()
                    , msg
            );
        } else {
            Document.getInstance().reportError(ec, false, new String[]{""});
        }
    }
    
    /**
     * get SignaturePinRelatedException from cause.
     * @param ce the signerexception
     * @return the extracted exception.
     */
    private SignaturePinRelatedException extractPinException(CoreException ce) {
        // Walks the cause chain starting with ce's direct cause, so ce itself is never tested. It
        // returns the nearest PIN-related cause, or null once the chain ends.
        Throwable e = ce;
        while ((e = e.getCause()) != null) {
            if (e instanceof SignaturePinRelatedException) {
                return (SignaturePinRelatedException) e;
            }
        }
        return null;
    }

    /**
     * check certificate - is expired / is not valid yet.
     * @param keyProvider the keyProvider
     * @return if expired true else false
     */
    private boolean isExpired(KeyProvider keyProvider) {
        Document doc = Document.getInstance();
        try {
            // Checks the certificate against the current date. A certificate valid until yesterday
            // raises CertificateExpiredException, and one valid only from tomorrow raises
            // CertificateNotYetValidException.
            keyProvider.getCertificate().checkValidity();
            return false;
        } catch (CertificateExpiredException ex) {
            // The message names the key by its display name; the raw alias is logged at debug
            // level only.
            String aliasName = keyProvider.getDisplayName(keyProvider.getSelectedAlias());
            LOG.debug("{} {}: {}", ErrorCode.KEY_EXPIRED, ErrorCode.KEY_EXPIRED.getReturnCode(),
                    keyProvider.getSelectedAlias());
            doc.reportError(ErrorCode.KEY_EXPIRED, false, new String[] { aliasName });
            return true;
        } catch (CertificateNotYetValidException ex) {
            String aliasName = keyProvider.getDisplayName(keyProvider.getSelectedAlias());
            LOG.debug("{} {}: {}", ErrorCode.KEY_NOT_YET_VALID, ErrorCode.KEY_NOT_YET_VALID.getReturnCode(),
                    keyProvider.getSelectedAlias());
            doc.reportError(ErrorCode.KEY_NOT_YET_VALID, false, new String[] { aliasName });
            return true;
        }
    }
    
    /**
     * sign method to sign as xml inline doc.
     * @param signFormular the {@link SignFormular}
     * @param wr the working result
     * @param resultFileName the result file name
     * @param sob the {@link SignOptionsBuilder} as signate options
     * @throws FileExistException by writing result to targetfolder
     * @throws IOException if error occur.
     * @throws FileInUseException if file in use
     * @throws CoreException  if signing failed.
     */
    private void signXML(SignFormular signFormular, WorkingResult wr, String resultFileName, SignOptionsBuilder sob)
            throws FileExistException, IOException, FileInUseException, CoreException {
        LOG.trace("");
        DetachableFile sourceFile = wr.getSourceFile();
        
        LOG.info(resultFileName);
        // SignFunction writes the signed XML into the temp folder first. It reaches the target
        // only through the move below, which can throw FileExistException or FileInUseException.
        File signedFile = SignFunction.getInstance().signXML(getTempFolder(), sourceFile, resultFileName, sob);
        
        File resultFile = moveResultDocumentToTargetFolder(signFormular, sourceFile, signedFile, true, false, false);
        wr.addResultFile(resultFile);
        // The copied original is added as a second result file when the copy step returns one.
        File copyOriginalDocument = copyOriginalDocument(signFormular, wr.getSourceFile());
        if (copyOriginalDocument != null) {
            wr.addResultFile(copyOriginalDocument);
        }
        wr.setCurrentState(WorkingResult.Status.FINISHED);        
    }

    /**
     * get the signature field name to fill.
     * @param signedFile the pdf file to signature
     * @return the signature field, if <code>null</code> then not chosen.
     */
    private String getSelectedSignatureField(File signedFile){
        LOG.trace("");
        // Collects the names of fields that carry no signature yet; fields that are already signed
        // are listed in the log but never offered.
        ArrayList<String> signatureFields = new ArrayList<String>();

        // try-with-resources closes the loaded PDDocument before any dialog is shown.
        try (PDDocument pd = PDDocument.load(signedFile)) {
            for (PDSignatureField sf : pd.getSignatureFields()) {
                LOG.info("signature field: {} ({})", sf.getPartialName(), (sf.getSignature() != null));
                if (sf.getSignature() == null) {
                    signatureFields.add(sf.getPartialName());
                }
            }
        } catch (IOException ex) {
            // A load failure leaves the list empty, so the caller treats the PDF as having no free
            // fields and may create a new one.
            LOG.error("", ex);
        }
        if (signatureFields.isEmpty()) {
            LOG.trace("keine signaturfelder in pdf gefunden - neu anlegen.");
            return null;
        }
        LOG.info("signature field found");
        // With exactly one free field, that field is used without asking; two or more open the
        // selection dialog.
        if (signatureFields.size() == 1) {
            LOG.info("one signature field found");
            return signatureFields.get(0);
        }
        return selectSignatureField(signedFile);
    }

    /**
     * synchronize the current thread, which sign the file, with display select signature
     * field dialog, to sign the file in given signature field.
     * @param file the pdf file to sign
     * @return the signature field, if <code>null</code> then not chosen
     */
    private synchronized String selectSignatureField(File file) {
        // The method is synchronized because wait() needs this object's monitor; wait releases
        // that monitor while the dialog is open.
        LOG.info("show select signature field dialog");
        final AdvancedPDFDialog advancedPDFDialog = new AdvancedPDFDialog(getParent().getProcessName(), file);

        boolean interrupted = false;
        // Polls the dialog's visibility every 500 ms until it is closed; the loop does not end
        // early on interruption.
        while (advancedPDFDialog.isVisible()) {
            try {
                wait(500);
            } catch (Exception e) { // wait for dialog closed
                if (e.getMessage() != null) {
                    LOG.debug(e.getMessage());
                }
                // An interruption is only remembered here, so polling continues until the dialog
                // is really closed.
                interrupted = true;
            }
        }
        if (interrupted) {
            // Restores the interrupt status that the caught InterruptedException cleared, so
            // callers higher up can still see it.
            Thread.currentThread().interrupt();
        }
        SignConfig signConfig = (SignConfig) parent.getConfig();
        // The chosen field is read from the step's SignConfig after the dialog closes, not from
        // the dialog itself; no selection there means null.
        if (signConfig != null && signConfig.getSelectedSignatureField() != null) {
            LOG.trace("Signaturfeld ausgewählt.");
            return signConfig.getSelectedSignatureField().getFieldName();
        }
        LOG.info("Signaturfeld-Auswahl abgebrochen.");
        return null;
    }

    /**
     * sign the file.
     * @param signFormular the {@link SignFormular}
     * @param wr the working result
     * @param resultFileName the result file name
     * @param keyProvider the selected key provider
     * @param signerRole the signer roles to note, if not <code>null</code>
     * @throws FileExistException if targetfile already exist and cannot overwrite.
     * @throws IOException if on working failed
     * @throws FileInUseException if file in use
     * @throws CoreException if signating failed
     */
    private void sign(SignFormular signFormular, WorkingResult wr, String resultFileName, KeyProvider keyProvider,
            SignerRole signerRole) throws FileExistException, IOException, FileInUseException, CoreException {
        LOG.trace("");
        XMLSignatureType xmlSignatureType = signFormular.getXMLSignatureType();
        // Inline XML needs both the form setting and a name ending in .xml, ignoring case, so
        // DATA.XML qualifies and data.txt does not.
        boolean createXMLInline = XMLSignatureType.xmlInline.equals(xmlSignatureType)
                && wr.getSourceFile().getName().toLowerCase().endsWith(".xml");
        PrivateKeyResource key = keyProvider.getPrivateKeyResourceImpl();
        // A missing private key becomes an IOException, which run() handles by marking the file
        // ERROR and moving on.
        if (key == null) {
            LOG.error("Schluessel ist null : {} ", keyProvider.getSelectedAlias());
            throw new IOException("Schluessel ist null : " + keyProvider.getSelectedAlias());
        }
        AuthService authService = SignerValidationProcessor.getInstance().getAuthService();
        String algoIdSignature = keyProvider.getSignatureAlgorithm();

        // For sign-service keys the provider's string is used as it is and later passed to
        // mapXMLAlgorithmJCE, so it must already be an XML algorithm identifier.
        if (!(keyProvider instanceof SignServiceInterface)) {
            // map the JCA algorithm name to its XML URI
            algoIdSignature = XMLOIDJCEAlgorithmMapper.getMapper()
                    .mapJCEAlgorithmXML(getSignatureAlgorithm(createXMLInline, keyProvider.getSignatureAlgorithm()));
        }
        // The digest URI is derived from the chosen signature algorithm, so the certificate
        // reference uses the same hash as the signature.
        String algoIdDigest = AlgorithmService.getSignatureForJCAName(
                XMLOIDJCEAlgorithmMapper.getMapper().mapXMLAlgorithmJCE(algoIdSignature)).getDigestAlgorithm().getURI();

        SignerInfoBuilder sib = new SignerInfoBuilder();
        sib.setSignatureAlgorithmURI(algoIdSignature);
        sib.setKey(key);
        // only to add the party designation to the signer info
        if (signerRole != null) {
            sib.addSignedProperty(signerRole);
        }
        // add the certificate to the signature
        if (key.getCertificate().certificate() != null) {
            final SigningCertificate signingCertificate = new SigningCertificate();
            signingCertificate.setDigestAlgorithmURI(algoIdDigest);
            signingCertificate.addCertificate(key.getCertificate().certificate());
            sib.addSignedProperty(signingCertificate);
        }
        // Every signature gets a signing-time property, whether or not a timestamp is requested.
        sib.addSignedProperty(new SigningTime());
        SignOptionsBuilder sob = new SignOptionsBuilder();
        // Sets the AdES baseline B-B creation policy for all three output formats.
        sob.setPolicy(AdESSignCreationPolicy.AdES_EN_B_B);

        // if you want to add the timestamp, then this can do now
        if (Boolean.TRUE.equals(signFormular.createTimestamp()) && authService != null) {
            KeycloakDeployment keycloakDeployment = authService.getKeycloakDeployment();
            // Gives the Keycloak deployment a fresh client built on the processor's HTTP client
            // before any token request is made.
            SignServiceKey.KeycloakHttpClient kac = new SignServiceKey.KeycloakHttpClient(
                    SignerValidationProcessor.getInstance().getNewHttpClient());
            keycloakDeployment.setClient(kac);

            // The user is asked for credentials only when no username is stored. requestTSP clears
            // the username after a failed request, so the next file asks again.
            if (authService.getUsername() == null) {
                // really here we requesting the auth server user and password.
                authService.requestUsernamePassword();
            }
            KeycloakAuthClient keycloakAuthClient = new KeycloakAuthClient(keycloakDeployment, authService.getUsername(),
                    authService.getPassword());
            setTimestamp(sob, sib, keycloakAuthClient);
        }
        // built only now, so that it holds the timestamp property setTimestamp adds
        sob.addSignerInfo(sib.build());

        PDFSignatureType pdfSignatureType = signFormular.getPDFSignatureType();
        boolean createPDFInline = PDFSignatureType.pdfInline.equals(pdfSignatureType)
                && wr.getSourceFile().getName().toLowerCase().endsWith(".pdf");

        // PDF inline takes precedence; since a name cannot end in both .pdf and .xml, at most one
        // inline case applies.
        if (createPDFInline) {
            LOG.trace("signPDF...");
            signPDF(signFormular, wr, resultFileName, sob);
        } else if (createXMLInline) {
            LOG.trace("signXML...");
            signXML(signFormular, wr, resultFileName, sob);
        } else {
            LOG.trace("signCMS...");
            // Everything else becomes CMS, including PDFs and XML files when their inline option
            // is off.
            signCMS(signFormular, wr, sob);            
        }
    }

    /**
     * set the timestamp resource in {@link SignOptionsBuilder}, which stored in {@link SignerValidationProcessor}. Not
     * set thetimestamp if the AuthService or TimestampService are <code>null</code>.
     * @param sob the {@link SignOptionsBuilder} as signature options
     * @param sib the {@link SignerInfoBuilder} to add the timestamp property for signing
     * @param keycloakAuthClient the Client to make the timestamp request
     */
    private void setTimestamp(SignOptionsBuilder sob, SignerInfoBuilder sib, KeycloakAuthClient keycloakAuthClient) {

        // Both services are read again from the processor here, so the timestamp resource is set
        // only when both are present.
        AuthService authService = SignerValidationProcessor.getInstance().getAuthService();
        if (authService == null) {
            LOG.warn("AuthService is null");
            return;
        }
        TimestampService timestampService = SignerValidationProcessor.getInstance().getTimestampService();
        if (timestampService == null) {
            LOG.warn("TimestampService is null");
            return;
        }
        LOG.info("TimestampService is required");
        // The timestamp property uses a fixed SHA-256 algorithm URI, whatever digest the signature
        // itself uses.
        SignatureTimestamp signatureTimestamp = new SignatureTimestamp("http://www.w3.org/2001/04/xmlenc#sha256");
        sib.addUnsignedProperty(signatureTimestamp);

        TimestampServiceResourceReference tsrr = new TimestampServiceResourceReference(//
                "RemoteTimestampService", // ID
                ResourceAreaType.REMOTE, // Area
                TimestampServiceResource.class); // Class-Type

        // Overrides getTimeStamp so each token is fetched through requestTSP with the given digest
        // bytes; the digestAlgorithmURI argument is not passed on.
        TimestampServiceResource tsr = new TimestampServiceResource(tsrr) {
            public TimeStampToken getTimeStamp(String digestAlgorithmURI, byte[] digestValue) {

                // A wait window is shown for the time of the request and is closed in finally on
                // every path.
                ConnectServerWaitWindow waitWindow = new ConnectServerWaitWindow(null);
                waitWindow.showWindow();

                try {
                    TSPResponseData tsp = requestTSP(timestampService, keycloakAuthClient, digestValue);
                    // The TSP response bytes are parsed as CMS signed data and wrapped as a
                    // BouncyCastle TimeStampToken.
                    return new TimeStampToken(new CMSSignedData(tsp.getTimestampedData()));

                } catch (Exception e) {
                    // Any failure, including the SignerException from requestTSP, opens an error
                    // dialog, and the method then returns null.
                    LOG.error("show error : error.timestamp", e);
                    ErrorDialog.showDialog(viewPanel // parent
                            , "error.timestamp" // helpcontext
                            , Messages.getString("dialog.error.timestamp.message") // message
                            , null); // Optional
                } finally {
                    waitWindow.closeWindow();
                }
                return null;
            }
        };
        // Installs the resource as the default timestamp service for this set of sign options.
        sob.setDefaultTimestampService(tsr);
    }

    /**
     * For inline XML only, an algorithm name ending in ECDSA, but not already in CVC-ECDSA, has
     * ECDSA replaced by CVC-ECDSA, for example SHA256withECDSA becomes SHA256withCVC-ECDSA. In
     * every other case the name is returned unchanged.
     */
    private String getSignatureAlgorithm(boolean createXMLInline, String signatureAlgorithm) {
        String xmlSigAlgoId = signatureAlgorithm;
        if (createXMLInline && signatureAlgorithm.endsWith("ECDSA") && !signatureAlgorithm.endsWith("CVC-ECDSA")) {
            xmlSigAlgoId = signatureAlgorithm.replace("ECDSA", "CVC-ECDSA");
        }
        return xmlSigAlgoId;
    }

    /**
     * sign as pdf inline doc.
     * @param signFormular the {@link SignFormular}
     * @param wr the working result object
     * @param resultFileName the result filename
     * @param sob the {@link SignOptionsBuilder} as signature options
     * @throws FileExistException if file cannot be exists.
     * @throws IOException if on writing result document failed.
     * @throws FileInUseException  if writing in cache dir failed.
     * @throws CoreException if signing failed.
     */
    private void signPDF(SignFormular signFormular, WorkingResult wr, String resultFileName, SignOptionsBuilder sob) throws FileExistException, IOException, FileInUseException, CoreException {
        LOG.trace("");
        SignConfig signConfig = (SignConfig)parent.getConfig();

        // The template is never null here; a missing template is replaced by a placeholder that
        // may be filled from SignConfig.
        SignatureFieldTemplate template = getPdfSignatureFieldTemplate(signFormular, signConfig);
        PDFSignOptionsImpl pdfOptions = null;
        PDFMetaData pdfMetaData = null;
        DetachableFile sourceFile = wr.getSourceFile();
 
        // There are three outcomes: use a free field, create a visible field from the template, or
        // sign without any visual appearance.
        if (template.useSignatureField()) {
            LOG.info("signature field is enabled");
            pdfOptions = new PDFSignOptionsImpl();
            pdfOptions.setVisualSignatureDetails(template.getPDFOptions());
            setSignatureReason(pdfOptions, signFormular.getPDFSignatureReason());
            setSignatureLocation(pdfOptions, signFormular.getPDFSignatureLocation());

            // The field lookup reads the source file itself and may block on the selection dialog
            // when several free fields exist.
            String signatureField = getSelectedSignatureField(wr.getSourceFile());
            LOG.info("signatureField: {}", signatureField);
            if (signatureField != null) {
                LOG.info("signatureField: {}", signatureField);
                pdfOptions.setSignatureFieldName(signatureField);
            } else {
                LOG.trace("Keine leere Signaturfelder gefunden bzw. Signaturfeld-Auswahl wurde abgebrochen.");
                // With no field found or chosen and no permission to create one, fresh options
                // drop the visual details and keep only reason and location.
                if (!template.createSignatureField()) {
                    LOG.trace("... soll angelegt werden : false");
                    pdfOptions = new PDFSignOptionsImpl();
                    pdfOptions.setVisualSignatureDetails(null);
                    setSignatureReason(pdfOptions, signFormular.getPDFSignatureReason());
                    setSignatureLocation(pdfOptions, signFormular.getPDFSignatureLocation());
                } else {
                    LOG.trace("... soll angelegt werden : true");
                    // These are the template's details set above, which will place the new visible
                    // field.
                    PDFVisualSignatureDetails vsd = pdfOptions.getVisualSignatureDetails();
                    LOG.trace("Signaturfeld in config - X:Y - {}:{}", vsd.getPositionX(), vsd.getPositionY());
                    LOG.trace("Signaturfeld in config - h:w - {}:{}", vsd.getSignatureWidth(), vsd.getSignatureHeight());
                    try (FileInputStream fileInputStream = new FileInputStream(sourceFile.getAbsoluteFile());) {
                        pdfMetaData = new PDFMetaData(fileInputStream);
                        LOG.trace("PDF hat kein Passwortschutz, d.h. kann signiert werden : {}"
                                , pdfMetaData != null);
                        // find first or last page
                        int templatePage = template.getPDFOptions().getPage();
                        // A template page of 1 means the first page (index 0); any other value
                        // means the last page. For example, a 5-page PDF with template page 2 uses
                        // index 4.
                        int pdfPageNumber = templatePage == 1 ? 0 : pdfMetaData.getPages().size() - 1;
                        Page page = pdfMetaData.getPages().get(pdfPageNumber);
                        // Converts the configured position onto the chosen page, using that page's
                        // metadata.
                        pdfOptions = PdfUtils.transform(pdfOptions, page);
                        Utils.closeStream(pdfMetaData);
                    } catch (IOException e) {
                        LOG.error("get PDFMetaData failed : {}", e.getMessage());
                        LOG.error("", e);
                    }
                }
            }
        } else {
            LOG.trace("Keine Sichtbare Signaturfeld anlegen.");
            pdfOptions = new PDFSignOptionsImpl();
            pdfOptions.setVisualSignatureDetails(null);
            setSignatureReason(pdfOptions, signFormular.getPDFSignatureReason());
            setSignatureLocation(pdfOptions, signFormular.getPDFSignatureLocation());
        }

        LOG.info(resultFileName);

        // The signed PDF is written to the temp folder under the result name, then moved like the
        // XML result.
        File signedFile = SignFunction.getInstance().signPDF(getTempFolder(), sourceFile, resultFileName, pdfOptions, sob);

        File resultFile = moveResultDocumentToTargetFolder(signFormular, sourceFile, signedFile, true, false, false);
        wr.addResultFile(resultFile);
        wr.setCurrentState(WorkingResult.Status.FINISHED);
    }

    /**
     * set the signature reason to {@link PDFSignOptionsImpl}.
     * @param pdfOptions the pdf signature options
     * @param reason the reason for sinature as reason of responsibility: <br>
     *  ("I am the author of this document")
     */
    private void setSignatureReason(PDFSignOptionsImpl pdfOptions, String reason) {
        // An empty reason is passed on as null, so an empty string is never written as the reason.
        if (reason == null || reason.isEmpty()) {
            pdfOptions.setSignerReason(null);
        } else {
            pdfOptions.setSignerReason(reason);
        }
    }
    
    /**
     * set the signature location to {@link PDFSignOptionsImpl}.
     * @param pdfOptions the {@link PDFSignOptionsImpl}
     * @param location the signing location
     */
    private void setSignatureLocation(PDFSignOptionsImpl pdfOptions, String location) {
        // As with the reason, an empty location string becomes null.
        if (location == null || location.isEmpty()) {
            pdfOptions.setSignerLocation(null);
        } else {
            pdfOptions.setSignerLocation(location);
        }
    }
    
    /**
     * sign as CMS doc.
     * @param signFormular the {@link SignFormular}
     * @param wr the working result object
     * @param sob the {@link SignOptionsBuilder} as signature options
     * @throws FileExistException if file cannot be exists.
     * @throws IOException if on writing result document failed.
     * @throws FileInUseException  if writing in cache dir failed.
     * @throws CoreException if signing failed.
     */ 
    private void signCMS(SignFormular signFormular, WorkingResult wr, SignOptionsBuilder sob) throws FileExistException, IOException, FileInUseException, CoreException {
        // Enveloped means the content is embedded in the PKCS7 structure; any other signature type
        // produces a detached signature.
        boolean enveloped = signFormular.getSignatureType() == SignatureType.envelopedPKCS7;
        LOG.info("enveloped? {}", enveloped);
        DetachableFile currentFile = wr.getSourceFile();
        File contentFile = null;
        // Files that are already signed may carry a separate detached content file, which is then
        // passed as the content to sign.
        if (wr.getProcessFile() instanceof ProcessSignedFile) {
            contentFile = ((ProcessSignedFile) wr.getProcessFile()).getDetachedFile();
        }
        LOG.info("SignFunction signCMS ...");
        File signedFile = SignFunction.getInstance().signCMS(getTempFolder(), currentFile, contentFile, enveloped, sob);
        LOG.info("SignFunction signCMS done ");
        // Unlike the PDF and XML paths, this move also receives whether a separate content file
        // exists.
        File resultFile = moveResultDocumentToTargetFolder(signFormular, currentFile, signedFile, true, false, false,
                true, contentFile == null);
        wr.addResultFile(resultFile);
  

        // when the content should by separate then the original files
        // should move to chosen targetfolder, .
        if (!enveloped) {
            // For detached signatures the content file is copied when one exists; otherwise the
            // source itself is copied next to the signature.
            File copyOriginalDocument = copyOriginalDocument(signFormular, contentFile == null ? wr.getSourceFile() : contentFile);
            if (copyOriginalDocument != null) {
                wr.addResultFile(copyOriginalDocument);
            }
        }
        wr.setCurrentState(WorkingResult.Status.FINISHED);
    }
    
    /**
     * get the result file name by signature type.
     * @param signFormular the signFormular
     * @param wr the working result
     * @return result file name
     */
    private String getResultFileName(SignProcessFormular signFormular, WorkingResult wr) {
        PDFSignatureType pdfSignatureType = signFormular.getPDFSignatureType();
        boolean createPDFInline = PDFSignatureType.pdfInline.equals(pdfSignatureType)
                && wr.getSourceFile().getName().toLowerCase().endsWith(".pdf");
        XMLSignatureType xmlSignatureType = signFormular.getXMLSignatureType();
        boolean createXMLInline = XMLSignatureType.xmlInline.equals(xmlSignatureType)
                && wr.getSourceFile().getName().toLowerCase().endsWith(".xml");
        // For example report.pdf gives report_signed.pdf (PDF inline), data.xml gives
        // data_signed.xml (XML inline), and letter.txt gives letter.txt.p7s.
        String resultFileName = wr.getSourceFile().getName();
        if (createPDFInline) {
            // lastIndexOf always finds a dot here, because the name is known to end in .pdf.
            resultFileName = resultFileName.substring(0, resultFileName.lastIndexOf(".")) + "_signed.pdf";
        } else if (createXMLInline) {
            resultFileName = resultFileName.substring(0, resultFileName.lastIndexOf(".")) + "_signed.xml";

        } else if (!(wr.getProcessFile() instanceof ProcessSignedFile) // if ONE signed file not signed detached.
                || ((ProcessSignedFile) wr.getProcessFile()).getDetachedFile() == null) {// if a single signed file not signed detached.
            // A signed file with a detached content file keeps its name unchanged; every other CMS
            // case appends .p7s.
            resultFileName += ".p7s";
        }
        return resultFileName;
    }

    /**
     * get the default subsequent process by the subsequent process UID of the parent.
     * @return the default subsequent process
     */
    public SubsequentProcess getDefaultSubsequentProcess() {
        // Looks up the process in the Config singleton by the UID stored on the parent.
        return Config.getInstance().getSubsequentProcess(parent.getSubsequentProcessUID());
    }

    /**
     * after formular changed, then get the changed formular and only this event is fired.
     */
    @Override
    public void formularChanged(FormularChangedEvent arg) {
        // Copies the event's changed classes and adds this step's name, so listeners know the
        // change came from the signing step.
        FormularChangedEvent fce = new FormularChangedEvent(arg.allChangedFormularClasses);
        fce.addChangedFormular(this.stepName);
        super.formularChanged(fce);
    }

    public HashMap<String, LicenceTyp> getDefaultLicenceTypes() {
        // Enables the step's own licence key, the subsequent-process settings and a timestamp key
        // formed from the step key plus /timestamp.
        HashMap<String, LicenceTyp> processLicenceTypes = new HashMap<String, LicenceTyp>();
        processLicenceTypes.put(getLicenceTypKey(), LicenceTyp.enable);
        processLicenceTypes.put(Licence.Keys.general_actions_settings_subsequentprocess.toString(), LicenceTyp.enable);
        processLicenceTypes.put(getLicenceTypKey() + "/timestamp", LicenceTyp.enable);
        return processLicenceTypes;
    }

    /**
     * check whether the documents in the chosen percentage are viewed or do not need to be viewed.
     * @return return false if abort, else true
     */
    private boolean checkedViewedFiles() {
        // The quota applies only when the visualization licence is in use and viewing is enabled
        // in SignConfig; otherwise the check passes.
        LicenceTyp visualizationLicence = Document.getInstance().getProductFunctions()
                .getLicence("process/sign/options/visualization");
        if (visualizationLicence != null && visualizationLicence.useInProcess() && ((SignConfig) parent.getConfig()).isUseViewFile()) {
            int percent = ((SignConfig) parent.getConfig()).getPercentOfViewed();
            int seenFiles = 0;
            for (WorkingResult workingResult : Document.getInstance().getWorkingResults()) {
                if (workingResult.getProcessFile().hasSeen()) {
                    seenFiles++;
                }
            }
            if (!Document.getInstance().getWorkingResults().isEmpty()) {
                // Integer percentage, truncated. For example 3 of 4 viewed gives 75, which fails a
                // quota of 80; 2 of 3 gives 66.
                seenFiles = (seenFiles * 100) / (Document.getInstance().getWorkingResults().size());
                if (seenFiles < percent) {
                    Document.getInstance().showMessageDialogText(Document.getInstance().getFrame(), Messages.getString("config.dialog.visualization.message1") + percent
                            + Messages.getString("config.dialog.visualization.message2"));
                    return false;
                }
            }
        }
        return true;
    }

    protected boolean checkResult(ResultInput in) {
        return false;
    }

    /**
     * if the target folder type is {@link TargetFolderType#oneSpecial} then check whether can write into this folder or
     * not.
     * @param msf the {@link SignFormular}
     * @return true, if type is not {@link TargetFolderType#oneSpecial}, or can write, or false if cannot write.
     */
    private boolean canMoveToTargetFolder(SignFormular msf) {
        // Only the single-special-folder type is checked up front; per-file targets are checked
        // later for each file.
        if (msf.getTargetFolderType() != TargetFolderType.oneSpecial) {
            return true;
        }
        if (Utils.canWrite(msf.getTargetFolder())) {
            return true;
        }
        Document doc = Document.getInstance();
        // The same reported error object is attached to every working result, and each is marked
        // ERROR.
        doc.reportError(ErrorCode.CANNOT_WRITE_TO_FOLDER, false, msf.getTargetFolder());
        List<WorkingResult> workingResult = doc.getWorkingResults();
        for (final WorkingResult wr : workingResult) {
            wr.setErrorObject(doc.getLastReportedErrorObject());
            wr.setCurrentState(WorkingResult.Status.ERROR);
        }
        return false;
    }

    /**
     * For multiple CMS signatures the detached file is checked instead of the source. A CANCEL,
     * SKIP or SKIP_ALL answer marks the file ABORTED and reports it as cancelled.
     */
    private Repeat canMoveToTargetFolder(SignFormular msf, WorkingResult wr, String resultFileName) {
        Document doc = Document.getInstance();
        boolean createDetached = SignatureType.detachedPKCS7.equals(msf.getSignatureType());
        boolean multipleCmsSignatures = (wr.getProcessFile() instanceof ProcessSignedFile
                && ((ProcessSignedFile) wr.getProcessFile()).multipleCmsSignatures);
        File sourceFile = wr.getSourceFile();
        if (multipleCmsSignatures) {
            sourceFile = ((ProcessSignedFile) wr.getProcessFile()).getDetachedFile();
        }
        Repeat currentResult = canMoveDocumentsToTargetFolder(msf.getTargetFolderType()
                , msf.getTargetFolder()
                , msf.getLocalCopyFolder()
                , sourceFile
                , resultFileName
                , createDetached
                , multipleCmsSignatures);
        if (Repeat.CANCEL == currentResult || Repeat.SKIP == currentResult || Repeat.SKIP_ALL == currentResult) {
            wr.setCurrentState(WorkingResult.Status.ABORTED);
            doc.reportError(ErrorCode.FILE_CANCELLED, false, wr.getSourceFile());
        }
        return currentResult;
    }
    
    /**
     * Ends a run that was refused before signing: it shows the finish dialog as aborted, still
     * calls the subsequent process, and moves through the same states as a full run, but deletes
     * nothing and opens no transaction.
     */
    private void finished(SubsequentProcess process, int errorCounter) {
        final Document doc = Document.getInstance();
        List<WorkingResult> workingResult = doc.getWorkingResults();
        doc.notifyProgressListeners(ECardProgressListener.ProgressType.CALCULATE_HASH_FOR_SIGNATURE, 1);
        displayFinishDialog(true, errorCounter);
        state = WorkingState.CALLING_SUBSEQUENT_PROCESS;
        if (process != null) {
            super.callSubsequentProcess(process);
        }
        state = WorkingState.FINISHED;
        notifyProgressListener(null, workingResult);
        notifyAllStateChangeListener(null, workingResult);
        parent.isFinished(true);
    }

    /**
     * Clears the inherited repeat choices and the document's last error, so dialog answers and
     * errors from an earlier run have no effect.
     */
    private void reset() {
        lastRepeat = null;
        fullRepeat = null;
        Document.getInstance().resetLastErrorObject();
    }

    /**
     * Uses the form's selected template or a placeholder named with the none text. A load failure
     * is only logged, and a dummy template is filled from SignConfig before it is returned.
     */
    private SignatureFieldTemplate getPdfSignatureFieldTemplate(SignFormular signFormular, SignConfig signConfig) {
        SignatureFieldTemplate template = signFormular.getSelectedPdfTemplate();
        if (template == null) {
            template = new SignatureFieldTemplate(null, Messages.getString("config.dialog.visualpdf.visualisation.template.none"));
        }
        LOG.info("Signaturfeld Template : {}", template.getName());
        try {
            template.load();
        } catch (IOException ex) {
            LOG.error("", ex);
        }
        if (template.isDummy()) {
            template.fillTemplateFromSignConfig(signConfig);
        }
        return template;
    }
    
    /**
     * send a Timestamp Request to the server. If the connection failed, then must request a new credential (username
     * and password).
     * @param timestampService the service to timestamp
     * @param keycloak the client to make the request
     * @param hashed the hashed data, that should be timestamped.
     * @return the TSPResponseData
     * @throws SignerException if any Error Occur.
     */
    public TSPResponseData requestTSP(TimestampService timestampService, KeycloakAuthClient keycloak, byte[] hashed)
            throws SignerException {
        // A fresh HTTP client is created for every request; the timestamp service's URL is parsed
        // into a URI, so a malformed URL ends up in the catch below.
        try {
            HttpClient httpClientTimestampService = SignerValidationProcessor.getInstance().getNewHttpClient();
            AuthenticatedTimestampServiceClient c = new AuthenticatedTimestampServiceClient(
                    new URI(timestampService.getUrl()), // the service URL
                    httpClientTimestampService,
                    keycloak // Keycloak
            );
            // Sends the hashed data with the service's profile ID; the response data is returned
            // to getTimeStamp.
            return c.timestamp(hashed, timestampService.getProfileID(), true);
        } catch (HttpResponseException | URISyntaxException | CoreException ex) {
            AuthService authService = SignerValidationProcessor.getInstance().getAuthService();
            // Clearing the username forces sign() to ask for credentials again on the next file
            // that needs a timestamp.
            authService.setUsername(null);
            LOG.error("error while requestTSP : {}", ex.getMessage());
            // All three failure types are wrapped in one SignerException carrying
            // AUTH_SERVICE_ERROR.
            throw new SignerException(ErrorCode.AUTH_SERVICE_ERROR, ex);
        }
    }
    
}
