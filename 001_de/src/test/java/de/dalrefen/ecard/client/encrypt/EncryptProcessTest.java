/*
 * Runs the encrypt job end to end through the ProcessTestSupport helpers and checks each outcome,
 * mostly by decrypting the results with the decrypt job and comparing their bytes with the
 * originals. Each test writes its own sources, key store and certificate into a fresh temporary
 * folder. Tests whose job opens dialogs go through runAnswering, where a Swing timer plays the
 * user by finding showing JDialogs and acting on them while run waits for the job. Assertions
 * cover result file names, whether sources are deleted or kept, and the final status of each
 * WorkingResult.
 */
package de.dalrefen.ecard.client.encrypt;

import static de.dalrefen.ecard.client.ProcessTestSupport.certificate;
import static de.dalrefen.ecard.client.ProcessTestSupport.components;
import static de.dalrefen.ecard.client.ProcessTestSupport.decryptJob;
import static de.dalrefen.ecard.client.ProcessTestSupport.encryptJob;
import static de.dalrefen.ecard.client.ProcessTestSupport.keyStore;
import static de.dalrefen.ecard.client.ProcessTestSupport.run;
import static de.dalrefen.ecard.client.ProcessTestSupport.step;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalrefen.ecard.client.GUIClientStarter;
import de.dalrefen.ecard.client.ProcessTestSupport;
import de.dalrefen.ecard.client.control.process.ProcessI;
import de.dalrefen.ecard.client.control.step.StepFactory.StepName;
import de.dalrefen.ecard.client.control.step.WorkingResult;
import de.dalrefen.ecard.client.encrypt.control.process.impl.EncryptProcess;
import de.dalrefen.ecard.client.encrypt.control.step.SelectTargetDir;
import de.dalrefen.ecard.client.gui.dialog.RenameFileDialog;
import de.dalrefen.ecard.client.model.Document;

import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.Timer;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/** The encrypt job through the process ProcessFactory loads, checked by the decrypt job. */
@ExtendWith(ProcessTestSupport.class)
class EncryptProcessTest {

	/**
	 * A fresh folder per test method holds every source, key store, certificate and result, so the
	 * fixed file names never clash between tests.
	 */
	@TempDir
	Path dir;

	/**
	 * Writes a text file and a four-byte binary file that includes a 0xFF byte; the name brief.txt
	 * is also what the file-exists test collides with.
	 */
	private List<File> twoFiles() throws Exception {
		return List.of(Files.writeString(dir.resolve("brief.txt"), "Sehr geehrte Damen und Herren").toFile(),
				Files.write(dir.resolve("bild.bin"), new byte[] { 0, 1, 2, (byte) 255 }).toFile());
	}

	/** Each result of the job is finished; returns their files. */
	private static List<File> finished(List<WorkingResult> results) {
		// Fails at the first result that is not FINISHED, before any result file is read.
		results.forEach(r -> assertEquals(WorkingResult.Status.FINISHED, r.getCurrentState()));
		// Takes only the first file of each result, one output per source; the order of results is
		// kept, and the tests match it by index against the sources.
		return results.stream().map(r -> r.getResult().get(0)).toList();
	}

	/** Runs the job while hand answers each dialog shown, as the person at the screen does. */
	private static List<WorkingResult> runAnswering(ProcessI process, Consumer<JDialog> hand) {
		// Fires every 100 ms on the Swing event thread; run returns only when the job is over, so
		// dialogs opened meanwhile can only be answered from here.
		Timer person = new Timer(100, e -> {
			for (Window window : Window.getWindows()) {
				// Only dialogs on screen are passed on; the hand may get the same dialog again at
				// each tick for as long as it stays open.
				if (window instanceof JDialog && window.isShowing()) {
					hand.accept((JDialog) window);
				}
			}
		});
		person.start();
		try {
			return run(process);
		} finally {
			// Stopped even when run throws, so the timer does not go on answering dialogs in later
			// tests.
			person.stop();
		}
	}

	@Test
	void encryptsTwoFilesToCertificateAndItsKeyDecryptsThem() throws Exception {
		// The key store file serves the decrypt job as its key, and the certificate taken from it,
		// written as .cer, serves the encrypt job as its recipient.
		File p12 = keyStore(dir.resolve("erika.p12").toFile(), "Erika Mustermann");
		File cer = Files.write(dir.resolve("erika.cer"), certificate(p12).getEncoded()).toFile();
		List<File> sources = twoFiles();
		// Read before encrypting because a successful job deletes the sources.
		List<byte[]> contents = List.of(Files.readAllBytes(sources.get(0).toPath()), Files.readAllBytes(sources.get(1).toPath()));

		// Certificate encryption appends .p7m, e.g. brief.txt becomes brief.txt.p7m, and the
		// source is gone afterwards.
		List<File> encrypted = finished(run(encryptJob(sources, cer)));
		for (int i = 0; i < sources.size(); i++) {
			assertEquals(new File(sources.get(i).getPath() + ".p7m"), encrypted.get(i));
			assertFalse(sources.get(i).exists());
		}

		// Decrypting writes back to the original paths and deletes the .p7m files.
		List<File> decrypted = finished(run(decryptJob(encrypted, p12)));
		assertEquals(sources, decrypted);
		for (int i = 0; i < sources.size(); i++) {
			assertArrayEquals(contents.get(i), Files.readAllBytes(decrypted.get(i).toPath()));
			assertFalse(encrypted.get(i).exists());
		}
	}

	@Test
	void encryptsWithPasswordAndItDecrypts() throws Exception {
		File source = twoFiles().get(0);
		byte[] content = Files.readAllBytes(source.toPath());
		EncryptProcess encrypt = encryptJob(List.of(source), null);
		// with the password option no certificate is needed
		assertTrue(encrypt.canProcess());
		// The extra argument to run is the password the job asks for; password encryption uses the
		// .enz suffix instead of .p7m.
		File encrypted = finished(run(encrypt, "Kennwort-2024")).get(0);
		assertEquals(new File(source.getPath() + ".enz"), encrypted);
		assertFalse(source.exists());

		// The same password must be given to decrypt, and the result lands on the original path.
		File decrypted = finished(run(decryptJob(List.of(encrypted), null), "Kennwort-2024")).get(0);
		assertEquals(source, decrypted);
		assertArrayEquals(content, Files.readAllBytes(decrypted.toPath()));
	}

	@Test
	void archiveThatCannotBeEncryptedKeepsTheSources() throws Exception {
		// an Ed25519 key only signs: nothing can be encrypted to this certificate, though it claims key encipherment
		KeyPair pair = KeyPairGenerator.getInstance("Ed25519").generateKeyPair();
		X500Name name = new X500Name("CN=Max Mustermann");
		// Self-signed, valid from a minute ago until a day ahead, with the key usage extension
		// marked critical.
		X509Certificate signOnly = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.ONE,
				new Date(System.currentTimeMillis() - 60_000), new Date(System.currentTimeMillis() + 86_400_000L), name, pair.getPublic())
				.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyEncipherment))
				.build(new JcaContentSignerBuilder("Ed25519").build(pair.getPrivate())));
		File cer = Files.write(dir.resolve("max.cer"), signOnly.getEncoded()).toFile();
		List<File> sources = twoFiles();
		EncryptProcess encrypt = encryptJob(sources, cer);
		((SelectTargetDir) step(encrypt, StepName.selecttargetfolder)).packSourceBeforeEncrypt(true);
		// The name the person picks in the chooser; the final assertions check that neither this
		// path nor its .p7m form is left.
		File zip = dir.resolve("archiv.zip").toFile();

		// the archive's file chooser is sized after the main window
		GUIClientStarter frame = new GUIClientStarter();
		frame.setSplashScreenVisible(false);
		Document.getInstance().setFrame(frame);
		try {
			// the person names the archive in the file chooser
			runAnswering(encrypt, dialog -> components(dialog.getContentPane(), new ArrayList<>()).stream()
					.filter(JFileChooser.class::isInstance).map(JFileChooser.class::cast).findFirst().ifPresent(chooser -> {
						chooser.setSelectedFile(zip);
						chooser.approveSelection();
					}));
		} finally {
			// Both shared references on the Document singleton are cleared before the window is
			// disposed, so no later test reaches this frame through Document.
			Document.getInstance().setFrame(null);
			Document.getInstance().setParent(null);
			frame.dispose();
		}
		// The file name is the failure message, showing which source went missing.
		sources.forEach(f -> assertTrue(f.exists(), f.getName()));
		assertFalse(zip.exists());
		assertFalse(new File(zip.getPath() + ".p7m").exists());
	}

	@Test
	void closingTheFileExistsDialogKeepsTheExistingFile() throws Exception {
		File p12 = keyStore(dir.resolve("erika.p12").toFile(), "Erika Mustermann");
		File cer = Files.write(dir.resolve("erika.cer"), certificate(p12).getEncoded()).toFile();
		File source = twoFiles().get(0);
		// Occupies brief.txt.p7m, the name the result would take, so the job brings up
		// RenameFileDialog.
		File existing = Files.writeString(dir.resolve("brief.txt.p7m"), "schon verschluesselt").toFile();
		byte[] content = Files.readAllBytes(existing.toPath());

		// the person closes the "file exists" dialog with the window's close button
		List<WorkingResult> results = runAnswering(encryptJob(List.of(source), cer), dialog -> {
			if (dialog instanceof RenameFileDialog) {
				// Closing through WINDOW_CLOSING rather than a button is the case under test; the
				// job must treat it as an abort.
				dialog.dispatchEvent(new WindowEvent(dialog, WindowEvent.WINDOW_CLOSING));
			}
		});
		// The existing file keeps its bytes, the job ends ABORTED and the source is not deleted.
		assertArrayEquals(content, Files.readAllBytes(existing.toPath()));
		assertEquals(WorkingResult.Status.ABORTED, results.get(0).getCurrentState());
		assertTrue(source.exists());
	}

	@Test
	void emptyFileListLeavesRunDisabled() {
		// An empty file list on its own is enough for canProcess to be false.
		assertFalse(encryptJob(List.of(), null).canProcess());
	}
}
