/*
 * Resets card-related state by briefly marking the framework as initializing behind a wait window
 * and clearing the sign, decrypt and encrypt key providers of the active process's key-selection
 * form. It then rebuilds the GUI by reapplying the configured locale. The prior framework state is
 * restored right after the wait window is shown, and the window closes once the locale has been
 * reapplied.
 */
package de.dalrefen.ecard.client.action;

import de.dalrefen.ecard.client.control.process.ProcessI;
import de.dalrefen.ecard.client.gui.dialog.ResetCardWaitWindow;
import de.dalrefen.ecard.client.gui.view.component.LocaleChanger;
import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.FrameworkStatus;
import de.dalrefen.ecard.client.model.KeyUsage;
import de.dalrefen.ecard.client.model.formular.steps.SelectKeysFormular;
import de.dalrefen.ecard.client.model.keyprovider.KeyProvider;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.List;

public class ResetCardAction extends AbstractSignerAction {
	private static final String ACTION_NAME_KEY = "action.reset.card";
	private static final long serialVersionUID = 3471982482712100475L;

	ResetCardAction(Component parent) {
		super(ACTION_NAME_KEY, parent);
		setKeyAndIcon(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		reset();
	}

	public boolean reset() {
		LOG.info("ResetCardAction:BEGIN");

		Document documentInstance = Document.getInstance();

		FrameworkStatus.FrameworkState currentState = documentInstance
				.getCurrentFrameworkState();

		LOG.info("FrameworkState : {} -> initializing ", currentState);
		documentInstance.setCurrentFrameworkState(FrameworkStatus.FrameworkState.initializing);

		ResetCardWaitWindow waitWindow = null;

		// The wait window is shown only when the main frame exists and is visible. Without a
		// visible frame the reset runs silently, and waitWindow stays null for the close check at
		// the end.
		if (Document.getInstance().getFrame() != null
				&& Document.getInstance().getFrame().isVisible()) {
			waitWindow = new ResetCardWaitWindow(documentInstance.getFrame());
			waitWindow.showWindow();

		}

		LOG.info("FrameworkState : {} -> {}",
				documentInstance.getCurrentFrameworkState(), currentState);

		documentInstance.setCurrentFrameworkState(currentState);

		ProcessI process = documentInstance
				.getProcessFactory()
				.getProcess(
						documentInstance.getProcessFactory()
								.getProcessChoose().getActiveProcess());
		// Key providers are cleared only when an active process exists and its form is a
		// SelectKeysFormular; any other form is left as it is.
		if (process != null
				&& process.getProcessFormular() instanceof SelectKeysFormular) {
			SelectKeysFormular formular = (SelectKeysFormular) process
					.getProcessFormular();
			/*
			 * Elemente entfernen.
			 */
			removeKeyProviderFromFormular(formular, KeyUsage.SIGN);
			removeKeyProviderFromFormular(formular, KeyUsage.DECRYPT);
			removeKeyProviderFromFormular(formular, KeyUsage.ENCRYPT);

		}
		LOG.debug("ResetCardAction:reInitGUI: BEGIN");
		// Setting the locale again with the true flag is the step this method logs as reInitGUI.
		LocaleChanger.getInstance().setLocale(
				Config.getInstance().getLocale(), true);
		LOG.debug("ResetCardAction:reInitGUI: END");

		if (waitWindow != null) {
			waitWindow.closeWindow();
		}
		// The result is always true, and actionPerformed ignores it.
		return true;
	}

	private void removeKeyProviderFromFormular(SelectKeysFormular formular,
			KeyUsage keyUsage) {
		LOG.trace("");
		List<KeyProvider> keyProvider = formular.getKeyProvider(keyUsage);
		// A null list for the given usage means there is nothing to remove.
		if (keyProvider != null) {
			for (KeyProvider provider : keyProvider) {
				formular.removeKeyProvider(provider, keyUsage);
			}
		}
	}
}
