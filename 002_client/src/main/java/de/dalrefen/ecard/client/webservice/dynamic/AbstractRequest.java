/*
 * Holds the settings shared by every request that JsonRequest can wrap: input files, where output
 * goes, the process policy and the licence and configuration XML. Each field may stay null, and
 * each getter replaces null with a fallback (an empty string, an empty array or a useDefault
 * constant), so callers that read through the getters never see null. toString, by contrast,
 * prints the raw fields, so an unset field shows up as null there.
 */
package de.dalrefen.ecard.client.webservice.dynamic;

import de.dalrefen.ecard.client.model.ProcessPolicy;
import de.dalrefen.ecard.client.model.TargetFolderType;

public class AbstractRequest {

	protected String[] inputFiles;
	protected TargetFolderType targetFolderType;
	protected String outputFolder;
	protected ProcessPolicy processPolicy;
	protected String licenceXML;
	protected String configurationXML;

	public ProcessPolicy getProcessPolicy() {
		// Null is reported as useDefault, so a caller cannot tell an unset policy from one that
		// was set to useDefault.
		return processPolicy != null ? processPolicy : ProcessPolicy.useDefault;
	}

	public void setProcessPolicy(ProcessPolicy processPolicy) {
		this.processPolicy = processPolicy;
	}

	public String getLicenceXML() {
		return licenceXML != null ? licenceXML : "";
	}

	public void setLicenceXML(String licenceXML) {
		this.licenceXML = licenceXML;
	}

	public String getConfigurationXML() {
		return configurationXML != null ? configurationXML : "";
	}

	public void setConfigurationXML(String configurationXML) {
		this.configurationXML = configurationXML;
	}

	public String[] getInputFiles() {
		// On null a new empty array is returned, so loops over the result run zero times.
		// Otherwise the stored array itself is returned, and changes made through it reach this
		// request.
		return inputFiles != null ? inputFiles : new String[0];
	}

	public void setInputFiles(String[] inputFiles) {
		this.inputFiles = inputFiles;
	}

	public TargetFolderType getTargetFolderType() {
		return targetFolderType != null ? targetFolderType : TargetFolderType.useDefault;
	}

	public void setTargetFolderType(TargetFolderType targetFolderType) {
		this.targetFolderType = targetFolderType;
	}

	public String getOutputFolder() {
		return outputFolder != null ? outputFolder : "";
	}

	public void setOutputFolder(String outputFolder) {
		this.outputFolder = outputFolder;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("AbstractRequest: ");
		builder.append("\n");

		// Concatenating the array prints its type and identity hash, not its contents. The loop
		// below lists each entry, and it is skipped when the array is null.
		builder.append("inputFiles: " + inputFiles);
		builder.append("\n");
		if (inputFiles != null) {
			for (String file : inputFiles) {
				builder.append("inputFile: " + file);
				builder.append("\n");
			}
		}

		builder.append("targetFolderType: " + targetFolderType);
		builder.append("\n");

		builder.append("outputFolder: " + outputFolder);
		builder.append("\n");

		builder.append("processPolicy: " + processPolicy);
		builder.append("\n");

		builder.append("licenceXML: " + licenceXML);
		builder.append("\n");

		builder.append("configurationXML: " + configurationXML);
		builder.append("\n");
		return builder.toString();

	}

}
