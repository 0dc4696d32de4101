package de.dalrefen.ecard.client.encrypt;

import static de.dalrefen.ecard.client.ProcessTestSupport.certificate;
import static de.dalrefen.ecard.client.ProcessTestSupport.decryptJob;
import static de.dalrefen.ecard.client.ProcessTestSupport.encryptJob;
import static de.dalrefen.ecard.client.ProcessTestSupport.keyStore;
import static de.dalrefen.ecard.client.ProcessTestSupport.run;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalrefen.ecard.client.ProcessTestSupport;
import de.dalrefen.ecard.client.control.step.WorkingResult;
import de.dalrefen.ecard.client.encrypt.control.process.impl.EncryptProcess;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.junit.jupiter.api.io.TempDir;

/** The encrypt job through the process ProcessFactory loads, checked by the decrypt job. */
@ExtendWith(ProcessTestSupport.class)
class EncryptProcessTest {

	@TempDir
	Path dir;

	private List<File> twoFiles() throws Exception {
		return List.of(Files.writeString(dir.resolve("brief.txt"), "Sehr geehrte Damen und Herren").toFile(),
				Files.write(dir.resolve("bild.bin"), new byte[] { 0, 1, 2, (byte) 255 }).toFile());
	}

	/** Each result of the job is finished; returns their files. */
	private static List<File> finished(List<WorkingResult> results) {
		results.forEach(r -> assertEquals(WorkingResult.Status.FINISHED, r.getCurrentState()));
		return results.stream().map(r -> r.getResult().get(0)).toList();
	}

	@Test
	void encryptsTwoFilesToCertificateAndItsKeyDecryptsThem() throws Exception {
		File p12 = keyStore(dir.resolve("erika.p12").toFile(), "Erika Mustermann");
		File cer = Files.write(dir.resolve("erika.cer"), certificate(p12).getEncoded()).toFile();
		List<File> sources = twoFiles();
		List<byte[]> contents = List.of(Files.readAllBytes(sources.get(0).toPath()), Files.readAllBytes(sources.get(1).toPath()));

		List<File> encrypted = finished(run(encryptJob(sources, cer)));
		for (int i = 0; i < sources.size(); i++) {
			assertEquals(new File(sources.get(i).getPath() + ".p7m"), encrypted.get(i));
			assertFalse(sources.get(i).exists());
		}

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
		File encrypted = finished(run(encrypt, "Kennwort-2024")).get(0);
		assertEquals(new File(source.getPath() + ".enz"), encrypted);
		assertFalse(source.exists());

		File decrypted = finished(run(decryptJob(List.of(encrypted), null), "Kennwort-2024")).get(0);
		assertEquals(source, decrypted);
		assertArrayEquals(content, Files.readAllBytes(decrypted.toPath()));
	}

	@Test
	void emptyFileListLeavesRunDisabled() {
		assertFalse(encryptJob(List.of(), null).canProcess());
	}
}
