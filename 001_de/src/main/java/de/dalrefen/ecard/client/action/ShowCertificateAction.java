/*
 * Shows a certificate in a CertificateDialog. An explicitly selected FlatCertificate is used
 * first; otherwise the X509Certificate of the selected KeyProvider is used, and with neither the
 * action returns silently. Because callers may pass a null event, actionPerformed never reads its
 * argument.
 */
package de.dalrefen.ecard.client.action;

import de.dalrefen.ci.asn1.ParseException;
import de.dalrefen.ci.asn1.x509.FlatCertificate;
import de.dalrefen.ecard.client.gui.dialog.CertificateDialog;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.keyprovider.KeyProvider;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import javax.swing.JFrame;

/**
 * Zeigt das gewählte Zertifikat, sonst das Zertifikat des gewählten KeyProviders, in einem Dialog.
 * Wird auch direkt mit einem null-Ereignis aufgerufen.
 */
public class ShowCertificateAction extends AbstractSignerAction {

	private static final long serialVersionUID = 1L;
	private static final String ACTION_NAME_KEY = "action.showcertificate";
	private transient SelectedCertificateHandler handler;

	public ShowCertificateAction(Component parent, SelectedCertificateHandler handler) {
		super(ACTION_NAME_KEY, parent);
		setKeyAndIcon(true);
		this.handler = handler;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// A JFrame parent owns the dialog; any other parent falls back to the application's frame
		// from Document.
		JFrame frame = parent instanceof JFrame ? (JFrame) parent : Document.getInstance().getFrame();
		FlatCertificate cert = handler.getSelectedCertificate();
		CertificateDialog dialog = null;
		if (cert != null) {
			dialog = new CertificateDialog(frame, cert, handler.getKeyUsage());
		} else {
			KeyProvider keyProvider = handler.getSelectedKeyProvider();
			X509Certificate x509 = keyProvider != null ? keyProvider.getCertificate() : null;
			if (x509 == null) {
				return;
			}
			try {
				// Building the dialog from an X509Certificate can fail on encoding or parsing; the
				// error is then logged and no dialog opens.
				dialog = new CertificateDialog(frame, x509, handler.getKeyUsage());
			} catch (CertificateEncodingException | ParseException ex) {
				LOG.error(ex, ex);
				return;
			}
		}
		dialog.setVisible(true);
	}
}
