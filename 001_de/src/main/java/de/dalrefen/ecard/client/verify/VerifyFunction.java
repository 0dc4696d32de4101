/*
 * Validates one selected signature or certificate file and writes a validation protocol for it.
 * verify shows a wait window, builds a request through getValidationRequest, validates it with the
 * shared SignerValidationProcessor instance and passes the response to createProtocolFile.
 * createProtocolFile writes the report as pdf, xml or html, hashes it and attaches an overall
 * result. relaySettingIsValid checks the same shared instance's server and relay settings and
 * marks every working result of the Document as failed when they are incomplete. getProtocolSuffix
 * and getProtocolType read the chosen report format from the step's configuration.
 */
package de.dalrefen.ecard.client.verify;

import de.dalrefen.ecard.client.Utils;
import de.dalrefen.ecard.client.control.step.WorkingResult;
import de.dalrefen.ecard.client.control.step.WorkingResult.Status;
import de.dalrefen.ecard.client.control.step.working.WorkingStep;
import de.dalrefen.ecard.client.gui.dialog.ConnectServerWaitWindow;
import de.dalrefen.ecard.client.gui.dialog.VerifyTimeDialog;
import de.dalrefen.ecard.client.gui.dialog.WaitWindow;
import de.dalrefen.ecard.client.gui.view.component.LocaleChanger;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.PropertyHashedFile;
import de.dalrefen.ecard.client.model.TargetFolderType;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.error.ErrorObject;
import de.dalrefen.ecard.client.verify.control.process.impl.VerifyConfig;
import de.dalrefen.ecard.client.verify.model.formular.process.VerifyProcessFormular;
import de.drariren.csl.SignerValidationProcessor;
import de.drariren.csl.VerifyProtocolType;
import de.drariren.csl.inspect.fo.InspectionSheetPDF;
import de.drariren.csl.inspect.html.InspectionSheetHTMLAccordeon;
import de.drariren.csl.request.ValidationOptions;
import de.drariren.csl.request.ValidationRequest;
import de.drariren.csl.server.CertificateValidationServer;
import de.drariren.csl.setup.validation.ValidationProcessorSetup;
import de.drariren.csl.sig_val_report.SignatureValidationReportOutput;
import de.drariren.csl.uom.CoreException;
import de.drariren.csl.uom.SignedData;
import de.drariren.csl.uom.core.impl.SimpleSignedData;
import de.drariren.csl.uom.impl.FileDocumentImpl;
import de.drariren.csl.uom.output.LayoutException;
import de.drariren.csl.uom.output.OutputPlugin;
import de.drariren.csl.uom.validate.ResultInterpreter;
import de.drariren.csl.uom.validate.ValidateProcessor;
import de.drariren.csl.uom.validate.ValidateResponse;
import de.drariren.csl.uom.validate.commons.CumulatedValidationResult;
import de.drariren.csl.uom.validate.commons.MajorTotalResult;
import de.drariren.csl.validate.svp.ObjectValidationResult;
import de.drariren.csl.validate.svp.PAdESDocumentValidationResult;
import de.drariren.gcf.csl.report.AllSignaturesCheck;
import de.drariren.gcf.csl.report.WholeDocumentSignedCheck;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JOptionPane;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VerifyFunction {

	private static final Logger LOG = LogManager
			.getLogger(VerifyFunction.class);

	/**
	 * Throws even when called through reflection, so no instance ever exists and every member is
	 * used statically.
	 */
	private VerifyFunction() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Calls the verification process and adds the result to the Working Result.
	 */
	public static void verify(VerifyProcessFormular verifyForm,
			WorkingResult workingResult, VerifyProtocolType protocolType)
			throws CoreException, IOException, LayoutException {
		// The finally block below runs on every exit, including the early return and any thrown
		// exception. It always closes the wait window and leaves the state at FINISHED, unless the
		// validation time dialog was cancelled (ABORTED).
		workingResult.setCurrentState(Status.WORKING);

		// The window is created and shown before the try, so the finally block below can always
		// close it; if the constructor throws, the state stays WORKING.
		ConnectServerWaitWindow waitWindow = null;
		waitWindow = new ConnectServerWaitWindow(null);
		waitWindow.showWindow();
		try {
			File signatureFile = workingResult.getSourceFile()
					.getAbsoluteFile();
			// A null content file means the signature is not detached, and the request then
			// carries only the signature file.
			File contentFile = workingResult.getSourceFile().getDetachedFile();
			LOG.info("signatureFile: {}", signatureFile);
			LOG.info("contentFile: {}", contentFile);

			ValidateProcessor validationProcessor = SignerValidationProcessor
					.getInstance().getValidateProcessor();
			ValidationRequest request = getValidationRequest(contentFile,
					signatureFile, waitWindow);
			// A null request means the user cancelled the validation time dialog.
			if (request == null) {

				// ABORTED keeps the finally block from overwriting the state with FINISHED.
				workingResult.setCurrentState(Status.ABORTED);
				return;
			}

			final ValidateResponse response = validationProcessor
					.validate(request);
			// If layout or hashing throws here, no result file or response is recorded, but the
			// finally block still sets FINISHED.
			final PropertyHashedFile propertyHashedFile = createProtocolFile(
					verifyForm, signatureFile, protocolType, response);

			workingResult.addResultFile(propertyHashedFile);
			workingResult.setValidateResponse(response);
		} finally {
			waitWindow.closeWindow();
			if (workingResult.getCurrentState() != Status.ABORTED) {
				workingResult.setCurrentState(Status.FINISHED);
			}
		}

	}

	/**
	 * Checks the relay settings and reports a connection error for all working
	 * results in case of missing relay settings.
	 */
	public static boolean relaySettingIsValid(VerifyProcessFormular verifyFormular) {

		ValidationProcessorSetup setup = SignerValidationProcessor
				.getInstance().getValidationProcessorSetup();
		CertificateValidationServer server = SignerValidationProcessor
				.getInstance().getServer();
		
		// The configuration is complete only when a server exists, reports itself complete, and at
		// least one relay signing certificate is set; an empty list counts as missing.
		boolean isConfigComplete = server!= null && server.isConfigComplete();
		isConfigComplete = isConfigComplete && setup.getRelaySigningCertificates() != null && !setup.getRelaySigningCertificates().isEmpty();

		// The error is reported once on the Document and then copied onto each of its working
		// results, which all move to ERROR.
		if (!isConfigComplete) {
			Document documentInstance = Document.getInstance();
			documentInstance.reportError(ErrorCode.CONNECTION_ERROR, false, "RelaySigningCertificate is null");
			List<WorkingResult> workingResultList = documentInstance.getWorkingResults();
			for (WorkingResult workingResult : workingResultList) {
				workingResult.setErrorObject(
						new ErrorObject(ErrorCode.CONNECTION_ERROR, "RelaySigningCertificate is null", false));
				workingResult.setCurrentState(Status.ERROR);
			}
			return false;
		}
		return true;
	}

	public static String getProtocolSuffix(WorkingStep workingStep) {
		String protocolSuffix;
		// The cast requires the parent's configuration to be a VerifyConfig; html is also the
		// fallback for any other value, matching createProtocolFile.
		switch (((VerifyConfig) workingStep.getParent().getConfig()).getVerifyProtocolType()) {
		case pdf:
			protocolSuffix = ".pdf";
			break;
		case xml:
			protocolSuffix = ".xml";
			break;
		case html:
		default:
			protocolSuffix = ".html";
		}
		return protocolSuffix;
	}

	public static VerifyProtocolType getProtocolType(WorkingStep workingStep) {
		final VerifyProtocolType result;
		// Returns the same type that createProtocolFile uses to pick its output, with html as the
		// fallback.
		switch (((VerifyConfig) workingStep.getParent().getConfig()).getVerifyProtocolType()) {
		case pdf:
			result = VerifyProtocolType.pdf;
			break;
		case xml:
			result = VerifyProtocolType.xml;
			break;
		case html:
		default:
			result = VerifyProtocolType.html;
		}
		return result;
	}

	private static ValidationRequest getValidationRequest(File contentFile, File signatureFile,
			ConnectServerWaitWindow waitWindow) {

		ValidationRequest request = new ValidationRequest();
		ValidationOptions options = new ValidationOptions();
		// Limits how deep files included in the signed data are validated recursively, here to two
		// steps.
		options.setMaxRecursiveValidationStepsForIncludedFiles(2);

		FileDocumentImpl signature = new FileDocumentImpl(signatureFile, signatureFile.getName());

		SimpleSignedData data;
		if (contentFile != null) {

			FileDocumentImpl content = new FileDocumentImpl(contentFile, contentFile.getName());

			data = new SimpleSignedData(content, signature);
		} else {
			data = new SimpleSignedData(signature);
		}
		request.setSignedData(data);

		// Signatures are validated at the current time unless the file is a certificate.
		Date validationDate = new Date();

		// Only certificate files ask the user for a time, and the suffix test is case-sensitive:
		// "root.cer" opens the dialog, "root.CER" is validated at the current time.
		if (signatureFile.getAbsolutePath().endsWith(".cer") || signatureFile.getAbsolutePath().endsWith(".crt")) {

			validationDate = getVerificationTime(waitWindow);
			if (validationDate == null) {
				return null;
			}
		}
		options.setValidationDate(validationDate);
		request.setOptions(options);
		return request;
	}

	/**
	 * Returns null when the dialog is not confirmed with OK.
	 */
	private static Date getVerificationTime(WaitWindow waitWindow) {
		Document documentInstance = Document.getInstance();

		Date certificateVerifyTime = new Date();
		boolean hideWaitWindow = false;
		// The wait window is closed while the dialog is open so it does not cover the dialog, and
		// it is shown again afterwards.
		if (waitWindow != null) {
			hideWaitWindow = true;
			waitWindow.closeWindow();
		}

		// The Date handed to the dialog is the same instance returned at the end when local time
		// is not chosen.
		int showDialog = VerifyTimeDialog.showDialog(documentInstance.getFrame(), certificateVerifyTime);
		if (hideWaitWindow) {
			waitWindow.showWindow();
		}

		if (showDialog != JOptionPane.OK_OPTION) {
			return null;
		}

		// For local time, a new Date is taken after the dialog closes, so it lies after the time
		// created above.
		if (VerifyTimeDialog.isLocalTime()) {
			return new Date();
		}
		return certificateVerifyTime;
	}

	private static PropertyHashedFile createProtocolFile(VerifyProcessFormular verifyFormular, File signatureFile,
			VerifyProtocolType protocolType, final ValidateResponse response) throws IOException, LayoutException {
		final Locale actualLocale = LocaleChanger.getInstance().getActualLocale();
		final OutputPlugin outputPlugin;
		String protocolSuffix;
		// pdf and xml get their own plugin and suffix; every other type falls through to the html
		// accordion sheet.
		if (protocolType == VerifyProtocolType.pdf) {
			outputPlugin = new InspectionSheetPDF(actualLocale);
			protocolSuffix = ".pdf";
		} else if (protocolType == VerifyProtocolType.xml) {
			outputPlugin = new SignatureValidationReportOutput();
			protocolSuffix = ".xml";
		} else {
			outputPlugin = new InspectionSheetHTMLAccordeon(actualLocale);
			protocolSuffix = ".html";
		}

		// set ResultInterpreter
		final List<ResultInterpreter> resultInterpreters = new ArrayList<ResultInterpreter>();
		// add a custom check whether at least one signature in the
		// verify request is not valid
		AllSignaturesCheck allSignaturesCheck = new AllSignaturesCheck();
		resultInterpreters.add(allSignaturesCheck);
		WholeDocumentSignedCheck wholeDocumentSignedCheck = new WholeDocumentSignedCheck();
		resultInterpreters.add(wholeDocumentSignedCheck);
		// The same two check instances are queried after layout for the overall result of pdf and
		// html protocols.
		outputPlugin.setResultInterpreter(resultInterpreters);

		Map<String, Object> additionalSettings = new HashMap<>();
		// Applied only to the plugin chosen above, so the xml branch below does not see this
		// setting.
		additionalSettings.put("summary_inspection", true);
		outputPlugin.setAdditionalSettings(additionalSettings);

		// The protocol keeps the full signature file name and appends the suffix, so
		// "contract.p7s" becomes "contract.p7s.html" in the source folder or in the configured
		// report folder.
		String targetFileName = signatureFile.getName();
		
		final String targetFileFolder;
		if (verifyFormular.getVerifyReportTargetFolderType().equals(TargetFolderType.sameAsSourceFolder)) {
			targetFileFolder = signatureFile.getParent();
		} else {
			targetFileFolder = verifyFormular.getVerifyReportTargetFolder();
		}

		File protocolFile = new File(targetFileFolder, targetFileName + protocolSuffix);

		// An existing file with the same name is overwritten.
		OutputStream out = new FileOutputStream(protocolFile);
		try {
			// The xml report is laid out by a new instance without the interpreters configured
			// above, which is why its overall result is computed from the response below.
			if (protocolType == VerifyProtocolType.xml) {
				SignatureValidationReportOutput sheet = new SignatureValidationReportOutput();
				sheet.layout(response, out);
			} else {
				outputPlugin.layout(response, out);
			}
		} finally {
			// Closed in finally so that a failed layout does not leave the file handle open.
			Utils.closeStream(out);
		}

		// Stays NOT_VALIDATED when the xml response has no overall result.
		MajorTotalResult majorTotalResult = MajorTotalResult.NOT_VALIDATED;
		if (protocolType == VerifyProtocolType.xml) {
			// determine the overall result of the validation
			CumulatedValidationResult cumulatedValidationResult = response.getOverallResult(true);
			majorTotalResult = cumulatedValidationResult == null ? MajorTotalResult.NOT_VALIDATED
					: cumulatedValidationResult.getMajor();

			ObjectValidationResult documentResult = response.getDocumentValidationResult();
			// For a PAdES document, the whole-document check is applied directly and combined with
			// the overall result through MajorTotalResult.max.
			if (documentResult instanceof PAdESDocumentValidationResult) {
				PAdESDocumentValidationResult pdfResult = (PAdESDocumentValidationResult) documentResult;
				MajorTotalResult pdfMajorTotalResult = wholeDocumentSignedCheck.getInterpretedResult(pdfResult)
						.getMajor();
				majorTotalResult = MajorTotalResult.max(majorTotalResult, pdfMajorTotalResult);
			}
		} else {
			// For pdf and html, the results come from the two checks that ran during layout,
			// combined through MajorTotalResult.max.
			majorTotalResult = allSignaturesCheck.getMajorTotalResult();
			majorTotalResult = MajorTotalResult.max(majorTotalResult, wholeDocumentSignedCheck.getMajorTotalResult());
		}

		byte[] hash;
		// The SHA-256 hash of the written file is stored with the file, its overall result and the
		// name of the protocol type.
		hash = Utils.createSHA256Hash(protocolFile);

		return new PropertyHashedFile(protocolFile, hash, majorTotalResult, protocolType.name());
	}

}
