/*
 * Checks that ExitAction under the hideAfterProcess policy only hides the window. A proxy instance
 * handler counts calls to hide, the exit confirmation is suppressed, and a file in the step temp
 * folder must still exist afterwards. The finally block restores the policy, the suppression and
 * the handler on the shared Document and Config.
 */
package de.dalrefen.ecard.client.action;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalrefen.ecard.client.ProcessTestSupport;
import de.dalrefen.ecard.client.control.step.Step;
import de.dalrefen.ecard.client.model.ApplicationPolicy;
import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.ecard.client.model.FrameworkInstanceHandler;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(ProcessTestSupport.class)
class ExitActionTest {

	/** Under hideAfterProcess, exit only hides the window; the application and its temp files stay. */
	@Test
	void exitUnderHideAfterProcessHidesAndKeepsTheTempFiles() throws Exception {
		Document document = Document.getInstance();
		ApplicationPolicy policy = document.getApplicationPolicy();
		AtomicInteger hidden = new AtomicInteger();
		// The proxy returns null for every method, which suits void calls; only calls to hide are
		// counted.
		document.setSingleInstanceHandler((FrameworkInstanceHandler) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { FrameworkInstanceHandler.class }, (proxy, method, args) -> {
					if (method.getName().equals("hide")) {
						hidden.incrementAndGet();
					}
					return null;
				}));
		document.setApplicationPolicy(ApplicationPolicy.hideAfterProcess);
		// Suppressing the exit dialog lets actionPerformed run straight through without waiting
		// for an answer.
		Config.getInstance().addSuppressedRedundantDialog("exit");
		File tempFile = new File(Step.getTempFolder(), "exit-test.txt");
		try {
			Files.writeString(tempFile.toPath(), "in use");
			new ExitAction(null).actionPerformed(null);
			// Exactly one hide call: the exit neither skipped hiding nor hid twice.
			assertEquals(1, hidden.get());
			assertTrue(tempFile.exists());
		} finally {
			tempFile.delete();
			Config.getInstance().removeSuppressedElement("exit");
			document.setApplicationPolicy(policy);
			document.setSingleInstanceHandler(null);
		}
	}
}
