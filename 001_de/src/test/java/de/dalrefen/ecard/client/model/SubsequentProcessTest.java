/*
 * Sets up an external program as a subsequent process and checks that it runs on the files given
 * to it. The first test fills SubsequentProcessDialog on the event thread, stores the process in
 * the configuration file, reloads Config, then runs only the encrypt job's working step and waits
 * until the program's copy has the result's length. The second calls callSubsequentProcess
 * directly with a shell script that writes much standard output before copying, then waits for the
 * copy the same way. restore resets the subsequent processes and stores the default configuration.
 */
package de.dalrefen.ecard.client.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.ProcessTestSupport;
import de.dalrefen.ecard.client.control.step.WorkingResult;
import de.dalrefen.ecard.client.control.step.working.WorkingStep;
import de.dalrefen.ecard.client.encrypt.control.process.impl.EncryptProcess;
import de.dalrefen.ecard.client.gui.dialog.config.SubsequentProcessDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/** An external program set up as the subsequent process of encrypting runs on the results of a run. */
@ExtendWith(ProcessTestSupport.class)
class SubsequentProcessTest {

	@TempDir
	Path dir;

	@BeforeAll
	static void configFolder() {
		// Creates the configuration folder so that storeDefault can write the file.
		Config.getInstance().getConfigFile().getParentFile().mkdirs();
	}

	@AfterAll
	static void restore() {
		Document.getInstance().getProcessFactory().getProcesses().forEach(p -> p.setSubsequentProcessUID(null));
		Config.getInstance().setProcessProperties(Document.getInstance().getProcessFactory().getProperties());
		// Replaces the list with the defaults, dropping the cp entry that the first test added.
		Config.getInstance().setSubsequentProcessList(SubsequentProcessFactory.loadDefaultSubsequentProcess());
		Config.getInstance().storeDefault(false);
	}

	@Test
	void configuredProgramRunsOnTheResultsAfterARun() throws Exception {
		Path copies = Files.createDirectory(dir.resolve("copies"));
		JFrame frame = new JFrame();
		frame.setMinimumSize(new Dimension(800, 600));
		SubsequentProcessDialog[] dialog = new SubsequentProcessDialog[1];
		SwingUtilities.invokeAndWait(() -> dialog[0] = new SubsequentProcessDialog(frame, null,
				"COUNTER_" + SubsequentProcessFactory.getNextProcessCounter()));
		// Shown with invokeLater so setVisible does not hold the test thread, which polls every 50
		// ms until the dialog is on screen.
		SwingUtilities.invokeLater(() -> dialog[0].setVisible(true));
		while (!dialog[0].isShowing()) {
			Thread.sleep(50);
		}
		SwingUtilities.invokeAndWait(() -> {
			List<Component> all = ProcessTestSupport.components(dialog[0].getContentPane(), new ArrayList<>());
			List<JTextField> fields = all.stream().filter(JTextField.class::isInstance).map(JTextField.class::cast).toList();
			// Fields are taken by position: the first holds the program, the second its
			// parameters; cp's --target-directory option sends the copies into the copies folder.
			fields.get(0).setText("cp");
			fields.get(1).setText("--target-directory=" + copies);
			// The box for encrypt is matched by its resource text after trimming.
			String encrypt = Messages.getString("config.dialog.subsequentprocess.defaultsettings.encrypt");
			all.stream().filter(c -> c instanceof JCheckBox && ((JCheckBox) c).getText().trim().equals(encrypt)).findFirst()
					.map(JCheckBox.class::cast).orElseThrow().setSelected(true);
			// OK is matched by its literal text, unlike the checkbox.
			all.stream().filter(c -> c instanceof AbstractButton && "OK".equals(((AbstractButton) c).getText())).findFirst()
					.map(AbstractButton.class::cast).orElseThrow().doClick();
		});
		frame.dispose();
		// kept in the configuration file and read back from it
		Config.getInstance().addSubsequentProces(dialog[0].getProcess());
		// The process properties are written too, since the link from a job to its subsequent
		// process is kept there by unique id.
		Config.getInstance().setProcessProperties(Document.getInstance().getProcessFactory().getProperties());
		Config.getInstance().storeDefault(false);
		// Reloads from the file, so the run below uses the process as read back.
		Config.init(null, Config.BOREUM_XML);
		Config.getInstance().addSuppressedRedundantDialog("all");

		File p12 = ProcessTestSupport.keyStore(dir.resolve("erika.p12").toFile(), "Erika Mustermann");
		File cer = Files.write(dir.resolve("erika.cer"), ProcessTestSupport.certificate(p12).getEncoded()).toFile();
		File source = Files.writeString(dir.resolve("brief.txt"), "Sehr geehrte Damen und Herren").toFile();
		EncryptProcess process = ProcessTestSupport.encryptJob(List.of(source), cer);
		// The job's last step is its working step; only this step is run, with the current step
		// set to it first.
		WorkingStep working = (WorkingStep) process.getSteps().get(process.getStepsCount() - 1);
		process.setCurrentStep(working.getStepName().getName());
		// as the working step's view runs it: with the configured subsequent process
		working.run(working.getDefaultSubsequentProcess());

		// The first file of the first result, the encrypted letter.
		File result = working.getWorkingResults().get(0).getResult().get(0);
		assertEquals(WorkingResult.Status.FINISHED, working.getWorkingResults().get(0).getCurrentState());
		File copy = copies.resolve(result.getName()).toFile();
		// Polls up to 100 times at 100 ms, about ten seconds, until the copy is as long as the
		// result.
		for (int i = 0; i < 100 && copy.length() < result.length(); i++) {
			Thread.sleep(100);
		}
		// The extra check that the copy is not empty keeps the test from passing on two empty
		// files.
		assertTrue(copy.length() > 0 && copy.length() == result.length(), copy.toString());
	}

	@Test
	void programWritingMuchToStandardOutputFinishes() throws Exception {
		Path copies = Files.createDirectory(dir.resolve("copies"));
		File source = Files.writeString(dir.resolve("brief.txt"), "Sehr geehrte Damen und Herren").toFile();
		// prints about 200 KB to its standard output before it copies the file into the folder given as parameter
		Path program = Files.writeString(dir.resolve("kopie.sh"), "#!/bin/sh\nyes Zeile | head -c 200000\ncp \"$2\" \"$1\"\n");
		// Must be executable so it can be started directly by its path.
		program.toFile().setExecutable(true);

		// The copies folder is the parameter, and the one source file reaches the script after it,
		// as $2.
		new SubsequentProcess(program.toString(), copies.toString(), "COUNTER_1").callSubsequentProcess(List.of(source));

		File copy = copies.resolve(source.getName()).toFile();
		for (int i = 0; i < 100 && copy.length() < source.length(); i++) {
			Thread.sleep(100);
		}
		// Same length as the source means the copy finished after all the output was written.
		assertEquals(source.length(), copy.length(), copy.toString());
	}
}
