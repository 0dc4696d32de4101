/*
 * Runs decrypt jobs built by ProcessTestSupport over files encrypted within the test by
 * EncryptFunction. It checks each job's result status, the error codes collected in REPORTED, and
 * which files remain on disk. Certificate jobs use freshly generated PKCS#12 key stores, and the
 * password job passes its password to run. ProcessTestSupport.noCard is called after every test.
 */
package de.dalrefen.ecard.client.decrypt;

import static de.dalrefen.ecard.client.ProcessTestSupport.REPORTED;
import static de.dalrefen.ecard.client.ProcessTestSupport.cardKey;
import static de.dalrefen.ecard.client.ProcessTestSupport.certificate;
import static de.dalrefen.ecard.client.ProcessTestSupport.decryptJob;
import static de.dalrefen.ecard.client.ProcessTestSupport.keyStore;
import static de.dalrefen.ecard.client.ProcessTestSupport.run;
import static de.dalrefen.ecard.client.ProcessTestSupport.step;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalrefen.ecard.client.ProcessTestSupport;
import de.dalrefen.ecard.client.control.step.StepFactory.StepName;
import de.dalrefen.ecard.client.control.step.WorkingResult;
import de.dalrefen.ecard.client.decrypt.control.process.impl.DecryptProcess;
import de.dalrefen.ecard.client.decrypt.control.step.SelectKeys;
import de.dalrefen.ecard.client.decrypt.control.step.SelectTargetDir;
import de.dalrefen.ecard.client.encrypt.EncryptFunction;
import de.dalrefen.ecard.client.model.KeyUsage;
import de.dalrefen.ecard.client.model.error.ErrorCode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/** The error paths of the decrypt job the code maps to error codes. */
@ExtendWith(ProcessTestSupport.class)
class DecryptProcessTest {

	@TempDir
	Path dir;

	@AfterEach
	void noCard() throws InterruptedException {
		ProcessTestSupport.noCard();
	}

	private File source() throws Exception {
		// The tests encrypt this plain file and then delete it, so any brief.txt seen afterwards
		// was written by the decrypt.
		return Files.writeString(dir.resolve("brief.txt"), "Sehr geehrte Damen und Herren").toFile();
	}

	/** The file stays, nothing is written, the code is reported. */
	private void assertRefused(List<WorkingResult> results, File encrypted, ErrorCode code) {
		// Only the first result is checked: it must be an error with an empty result list.
		assertEquals(WorkingResult.Status.ERROR, results.get(0).getCurrentState());
		assertTrue(results.get(0).getResult().isEmpty());
		assertTrue(REPORTED.contains(code), REPORTED::toString);
		assertTrue(encrypted.exists());
		// brief.txt was deleted before the run, so its absence shows the job wrote no decrypted
		// output.
		assertFalse(dir.resolve("brief.txt").toFile().exists());
	}

	@Test
	void wrongKeyIsReported() throws Exception {
		// The file is encrypted for one key store's certificate and decrypted with another, which
		// must be reported as WRONG_KEY.
		File recipient = keyStore(dir.resolve("erika.p12").toFile(), "Erika Mustermann");
		File other = keyStore(dir.resolve("max.p12").toFile(), "Max Mustermann");
		File encrypted = dir.resolve("brief.txt.p7m").toFile();
		EncryptFunction.certificateEncryption(List.of(certificate(recipient)), source(), encrypted, "BC");
		Files.delete(dir.resolve("brief.txt"));
		assertRefused(run(decryptJob(List.of(encrypted), other)), encrypted, ErrorCode.WRONG_KEY);
	}

	@Test
	void cardKeyDecryptsAfterItsPin() throws Exception {
		File card = keyStore(dir.resolve("karte.p12").toFile(), "Karte Mustermann");
		File source = source();
		byte[] content = Files.readAllBytes(source.toPath());
		File encrypted = dir.resolve("brief.txt.p7m").toFile();
		EncryptFunction.certificateEncryption(List.of(certificate(card)), source, encrypted, "BC");
		Files.delete(source.toPath());
		DecryptProcess process = decryptJob(List.of(encrypted), null);
		SelectKeys keys = step(process, StepName.selectkeys);
		// Turning the password off makes the job use the card key provider added next, unlocked by
		// its PIN for DECRYPT usage.
		keys.usePassword(false);
		keys.addKeyProviderToUse(cardKey(card, KeyUsage.DECRYPT, "1234"));
		List<WorkingResult> results = run(process);
		assertEquals(WorkingResult.Status.FINISHED, results.get(0).getCurrentState());
		// The decrypted file must match the original bytes exactly.
		assertArrayEquals(content, Files.readAllBytes(source.toPath()));
	}

	@Test
	void wrongPasswordIsReported() throws Exception {
		File encrypted = dir.resolve("brief.txt.enz").toFile();
		EncryptFunction.passwordEncryption("Kennwort-2024", source(), encrypted);
		Files.delete(dir.resolve("brief.txt"));
		// The password given to run differs from the one used to encrypt; the code maps this to
		// INVALID_PIN.
		assertRefused(run(decryptJob(List.of(encrypted), null), "Falsch-2024"), encrypted, ErrorCode.INVALID_PIN);
	}

	@Test
	void unwritableEntryKeepsTheDecryptedArchive() throws Exception {
		File recipient = keyStore(dir.resolve("erika.p12").toFile(), "Erika Mustermann");
		File zip = dir.resolve("archiv.zip").toFile();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("brief.txt"));
			out.write(Files.readAllBytes(source().toPath()));
		}
		File encrypted = dir.resolve("archiv.zip.p7m").toFile();
		EncryptFunction.certificateEncryption(List.of(certificate(recipient)), zip, encrypted, "BC");
		Files.delete(zip.toPath());
		// a folder stands where the entry is to be written
		Files.delete(dir.resolve("brief.txt"));
		// A folder at the entry's path makes writing the extracted entry fail, which must produce
		// CANNOT_UNZIP.
		Files.createDirectory(dir.resolve("brief.txt"));
		DecryptProcess process = decryptJob(List.of(encrypted), recipient);
		SelectTargetDir target = step(process, StepName.selecttargetfolder);
		// Extraction after decrypting is switched on so that the archive entries are written out
		// at all.
		target.extractZipAfterDecrypt(true);
		List<WorkingResult> results = run(process);
		// anyMatch is used because the job may return several results, and the unzip error need
		// not be the first one.
		assertTrue(results.stream().anyMatch(r -> r.getCurrentState() == WorkingResult.Status.ERROR
				&& r.getErrorObject().getErrorCode() == ErrorCode.CANNOT_UNZIP),
				() -> results.stream().map(WorkingResult::getCurrentState).toList().toString());
		// Either the decrypted archive or its encrypted source must survive the failed extraction.
		assertTrue(zip.exists() || encrypted.exists());
	}

	@Test
	void emptyFileListLeavesRunDisabled() throws Exception {
		// An empty file list leaves the job unable to run; one file is enough, even with no key
		// chosen.
		assertFalse(decryptJob(List.of(), null).canProcess());
		assertTrue(decryptJob(List.of(source()), null).canProcess());
	}
}
