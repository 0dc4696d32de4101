/*
 * Unit-tests AbstractSelectTargetDir without a view or a real process. An anonymous subclass stubs
 * the view and licence hooks, and a dynamic proxy stands in for SelectTargetFolderFormular,
 * keeping every value set on it in a map. The tests check that the skip choice and the target
 * folder are saved by the step and copied into a fresh formular. They also check the completeness
 * rule for a special folder and how step and process names form the licence and message keys.
 */
package de.dalrefen.ecard.client.control.step;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalrefen.ecard.client.control.process.ProcessI;
import de.dalrefen.ecard.client.control.process.ProcessName;
import de.dalrefen.ecard.client.model.TargetFolderType;
import de.dalrefen.ecard.client.model.formular.steps.SelectTargetFolderFormular;
import de.dalrefen.ecard.client.model.licence.LicenceTyp;

import java.lang.reflect.Proxy;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SkippableStepTest {

	/** formular that keeps every set value, keyed by method name without "set" and by step for skipStep */
	private static SelectTargetFolderFormular formular() {
		// Each call to formular() gets its own map, so every new formular starts empty, as on a
		// fresh start of the process.
		Map<String, Object> values = new HashMap<>();
		return (SelectTargetFolderFormular) Proxy.newProxyInstance(SkippableStepTest.class.getClassLoader(),
				new Class<?>[] { SelectTargetFolderFormular.class }, (proxy, method, args) -> {
					String name = method.getName();
					if (name.equals("skipStep")) {
						// A two-argument skipStep(value, step) stores under "skip"+step; a
						// one-argument call reads that entry, defaulting to false, so
						// skipStep(true, X) followed by skipStep(X) yields true.
						return args.length == 2 ? values.put("skip" + args[1], args[0]) : values.getOrDefault("skip" + args[0], false);
					}
					if (name.startsWith("set")) {
						values.put(name.substring(3), args[0]);
						// Setters that return boolean report true, so callers see the value as
						// accepted.
						return method.getReturnType() == boolean.class ? true : null;
					}
					// Getters return what the matching setter stored, or null if it was never set;
					// all other methods return null.
					return name.startsWith("get") ? values.get(name.substring(3)) : null;
				});
	}

	private static AbstractSelectTargetDir step() {
		return new AbstractSelectTargetDir(StepFactory.StepName.selecttargetfolder) {
			@Override
			public void setJComponent() {
			}

			@Override
			public HashMap<String, LicenceTyp> getDefaultLicenceTypes() {
				return null;
			}
		};
	}

	@Test
	void skipStepWritesStandardPropertyAndFillsNextFormular() {
		AbstractSelectTargetDir step = step();
		step.setProcessFormular(formular());
		// A fresh formular holds no skip entry, so the step reports not skipped.
		assertFalse(step.skipStep());

		step.skipStep(true);
		assertTrue(step.skipStep());
		assertEquals("true", step.getStepProperty("isSaveAsStandardProperty"));

		// a new formular (next start) takes the saved choice over
		step.setProcessFormular(formular());
		// The new formular's map is empty, so true here shows the step copied its saved choice
		// into it in setProcessFormular.
		assertTrue(step.skipStep());
	}

	@Test
	void targetFolderRules(@TempDir Path dir) {
		AbstractSelectTargetDir step = step();
		SelectTargetFolderFormular form = formular();
		step.setProcessFormular(form);
		// Setting an empty formular on the step fills in sameAsSourceFolder as the target folder
		// type.
		assertEquals(TargetFolderType.sameAsSourceFolder, form.getTargetFolderType());

		step.setTargetFolderTyp(TargetFolderType.oneSpecial);
		step.setTargetFolder(dir.resolve("missing").toString());
		// With oneSpecial chosen, a folder that does not exist leaves the step incomplete; an
		// existing folder completes it.
		assertFalse(step.isStateComplete());
		step.setTargetFolder(dir.toString());
		assertTrue(step.isStateComplete());

		// without licence the view clears the type: the working steps still find one
		step.setTargetFolderTyp(null);
		// A null type is replaced by sameAsSourceFolder, so the formular never ends up without a
		// type.
		assertEquals(TargetFolderType.sameAsSourceFolder, form.getTargetFolderType());

		// a new formular is filled from what the step saved
		step.setTargetFolderTyp(TargetFolderType.oneSpecial);
		SelectTargetFolderFormular next = formular();
		step.setProcessFormular(next);
		assertEquals(TargetFolderType.oneSpecial, next.getTargetFolderType());
		assertEquals(dir.toString(), next.getTargetFolder());
	}

	@Test
	void stepNamesBuildLicenceAndMessageKeys() {
		ProcessI process = (ProcessI) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ProcessI.class },
				(proxy, method, args) -> method.getName().equals("getProcessName") ? new ProcessName("verify", 0) : null);
		Step step = step();
		step.setParent(process);
		// The key is built from the process name and targetfolder, not from the full step name
		// selecttargetfolder.
		assertEquals("process/verify/targetfolder", step.getLicenceTypKey());
		assertEquals("step.selecttargetfolder", "step." + step.getStepName());
		// For every StepName, getName and toString both give the constant's own name, so keys
		// built from either match.
		for (StepFactory.StepName name : StepFactory.StepName.values()) {
			assertEquals(name.name(), name.getName());
			assertEquals(name.name(), name.toString());
		}
	}
}
