package de.dalrefen.ecard.client.control.step;

import de.dalrefen.ecard.client.Messages;

/**
 * Hält die Namen der Prozessschritte
 */
public final class StepFactory {

	private StepFactory() {
	}

	/**
	 * Namen der Schritte. Der Name ist zugleich Knoten in der Konfiguration und Teil der Lizenz- und
	 * Nachrichtenschlüssel (z.B. "step.selectfiles"), daher liefern getName() und toString() genau
	 * den Namen der Konstante.
	 */
	public enum StepName {
		selectfiles, selectkeys, selectcertificates, selecttargetfolder, options, addTrustedCertificate,
		sign, verify, encrypt, decrypt, workingStep;

		public String getName() {
			return name();
		}

		/**
		 * @return die Beschriftung der Schaltfläche des Schritts ("step.&lt;name&gt;.displayname")
		 */
		public String getButtonText() {
			return Messages.getString("step." + name() + ".displayname");
		}

		@Override
		public String toString() {
			return name();
		}
	}
}
