/*
 * Gathers static helpers for the desktop client: file and folder checks, copying, moving and
 * deleting files, and handing files, links and help pages to the operating system. It also covers
 * SHA-256 hashing, CMS and PDF checks, building a draft e-mail and logging the installed
 * components and security providers. Platform choices all go through OS_NAME, which is read once
 * when the class loads and matched by substring, so the order of the if-branches decides which
 * branch wins. Stream helpers share BUFFER_SIZE; toOutputStream always closes its input stream, so
 * callers must not reuse it.
 */
package de.dalrefen.ecard.client;

import de.dalrefen.ci.Hex;
import de.dalrefen.ci.asn1.ParseException;
import de.dalrefen.ci.asn1.cms.CMSSignedData;
import de.dalrefen.ci_view.CIViewSwing;
import de.dalrefen.ecard.client.control.process.ProcessName;
import de.dalrefen.ecard.client.gui.ProcessChooseView;
import de.dalrefen.ecard.client.gui.dialog.ErrorDialog;
import de.dalrefen.ecard.client.model.Config;
import de.dalrefen.ecard.client.model.Document;
import de.dalrefen.gov2.jca_provider.OCFProvider;
import de.drariren.csl.pdf.sign.impl.pdfbox.metadata.PDFMetaData;

import java.awt.Desktop;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class Utils {

	private static final String MAC = "mac";

	private static final String WINDOWS = "windows";

	private static final String LINUX = "linux";
	private static final Logger LOG = LogManager.getLogger(Utils.class);

	/**
	 * Lower-cased once at class load; every platform branch below tests it with contains, so a
	 * name like "mac os x" matches MAC and "windows 10" matches WINDOWS.
	 */
	private static final String OS_NAME = System.getProperties().getProperty("os.name").toLowerCase();

	/**
	 * Suffixes compared after lower-casing in isCMSFile, so "DOC.P7S" counts as a CMS file.
	 */
	private static final String[] FILE_EXTENSION_PKCS7 = { "p7", "p7s", "pkcs7" };
	/**
	 * Shared chunk size for copyFile, createSHA256Hash and toOutputStream; only the working buffer
	 * size, so files of any length are handled in chunks.
	 */
	public static final int BUFFER_SIZE = 8192;

	/**
	 * Blocks instantiation, including by reflection, since every member is static.
	 */
	private Utils() {
		throw new IllegalStateException("Utility class");
	}

	public static boolean notEmpty(String value) {
		return value != null && !"".equals(value);
	}

	/**
	 * Answers whether a folder path can take new files; a path that parses as a URI with a scheme
	 * starting with "http" is accepted at once without any check. Null, missing paths and paths
	 * that are not directories give false, and any unexpected exception also gives false.
	 */
	public static boolean canWrite(String path) {
		if (path == null) {
			return false;
		}

		try {
			File file;

			// A plain file path has no scheme, so getScheme returns null and the call throws; the
			// catch swallows that and falls through to the file check.
			try {
				URI uri = new URI(path);

				if (uri.getScheme().startsWith("http")) {
					return true;
				}
			} catch (Exception e) {
				// ignore
			}

			file = new File(path);

			if (!file.exists()) {
				return false;
			}

			if (!file.isDirectory()) {
				return false;
			}

			// A real write test: creating a temp file in the folder proves the folder accepts new
			// entries, which File.canWrite alone does not reliably show.
			file = File.createTempFile("CanDelete", "txt", file);

			boolean result = isFileWriteable(file);

			// The temp file is removed whatever the write test said; if deletion fails it is left
			// for JVM exit, and the result is returned either way.
			if (file.exists()) {
				try {
					Files.delete(file.toPath());
					return result;
				} catch (IOException ex) {
					LOG.debug("{} konnte nicht geloescht werden", file.getAbsolutePath());
					file.deleteOnExit();
					return result;
				}
			} else {
				return result;
			}

		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * Opens in append mode so an existing file's content is untouched; a missing file is created.
	 * Any IOException, such as a read-only file or a missing parent, gives false.
	 */
	public static boolean isFileWriteable(File file) {

		try {
			FileOutputStream fos = new FileOutputStream(file, true);
			fos.close();
			return true;

		} catch (IOException ex) {

			return false;
		}

	}

	/**
	 * True only when the file parses as CMS signed data without enveloped content; a file that
	 * fails to parse is reported as not detached.
	 */
	public static boolean isDetachedSignature(File source) {

		try {
			return !new CMSSignedData(source).hasEnvelopedContent();
		} catch (ParseException e) {
			LOG.trace("{} - is detached signature ? -> false", source);
			LOG.trace(e.getMessage());

			return false;
		}

	}

	/**
	 * Opens a link in the browser: the desktop API is tried first, otherwise a platform command is
	 * started. I/O and URI errors are only logged, so callers get no sign of failure.
	 */
	public static void openURL(URL url) {
		if (url == null) {
			LOG.debug("url is null");
			return;
		}

		try {
			// Linux is tested before Windows, so on an OS name containing both words the Linux
			// branch wins.
			if (OS_NAME.contains(Utils.LINUX)) {
				if (Desktop.isDesktopSupported()) {
					LOG.debug("try Desktop.browse {}", url);
					java.awt.Desktop.getDesktop().browse(url.toURI());
				} else {
					LOG.debug("call konqueror on Linux: {}", url);
					Runtime.getRuntime().exec(new String[] { "konqueror", url.toString() });
				}
			} else if (OS_NAME.contains(Utils.WINDOWS)) {
				if (Desktop.isDesktopSupported()) {
					java.awt.Desktop.getDesktop().browse(url.toURI());
				} else {
					Runtime.getRuntime().exec(new String[] { "explorer", url.toString() });
				}
			} else {
				if (Desktop.isDesktopSupported()) {
					LOG.debug("try Desktop.browse to {}", url);
					java.awt.Desktop.getDesktop().browse(url.toURI());
				} else {
					LOG.error("Konnte kein System finden fuer os.name = {}", OS_NAME);
				}
			}

		} catch (IOException | URISyntaxException io) {
			LOG.error(io, io);

		}
	}

	/**
	 * Browsing runs on a new thread so a slow or blocking desktop call cannot stall the calling
	 * thread; errors there are only logged.
	 */
	public static void openHelpUri(final URI uri) {
		if (Desktop.isDesktopSupported()) {
			// When the desktop API is missing the URI goes to the platform open command instead,
			// on the calling thread.
			new Thread() {
				@Override
				public void run() {
					try {
						LOG.debug("try Desktop.browse uri {}", uri);
						java.awt.Desktop.getDesktop().browse(uri);
						LOG.debug("Desktop.browse uri : success");
					} catch (Exception e) {
						LOG.debug("Desktop.browse uri failed : {}", e.getMessage());
					}
				}
			}.start();
		} else {
			LOG.debug("Desktop not supported: {}", OS_NAME);
			openUriInTerminal(uri);
		}
	}

	/**
	 * The argument is treated as a local file path, not a URL: Paths.get turns it into a file URI,
	 * and an invalid path throws InvalidPathException to the caller.
	 */
	public static void openHelpUrl(String helpUrlDefault) {

		URI uri = Paths.get(helpUrlDefault).toUri();
		if (uri == null) {
			LOG.debug("uri is null from string {}", helpUrlDefault);
			return;
		}
		openHelpUri(uri);
	}

	/**
	 * Picks the platform's own open command (xdg-open, open or explorer); exec only starts the
	 * process and does not wait, so "success" in the logs means the command was started.
	 */
	private static void openUriInTerminal(URI uri) {
		if (uri == null) {
			LOG.debug("uri ist null. Erwartet uri z. B. file:///[Path-to-doc]/doc/helpset_de/index.htm");
			return;
		}
		try {
			if (OS_NAME.contains(Utils.LINUX)) {
				LOG.debug("Linux try: xdg-open {}", uri);

				Runtime.getRuntime().exec(new String[] { "xdg-open", uri.toString() });
				LOG.debug("Linux: xdg-open uri : success");
			} else if (OS_NAME.contains(Utils.MAC)) {
				LOG.debug("mac try: open {}", uri);
				Runtime.getRuntime().exec(new String[] { "open", uri.toString() });
				LOG.debug("mac: open uri : success");
			} else if (OS_NAME.contains(Utils.WINDOWS)) {
				LOG.debug("windows try: explorer {}", uri);
				Runtime.getRuntime().exec(new String[] { "explorer", uri.toString() });
				LOG.debug("windows: explorer file-uri : success");
			} else {
				LOG.debug("In {} open uri failed : {}", OS_NAME, uri);

			}
		} catch (IOException e) {
			LOG.debug("open uri failed : {}", uri);
			LOG.debug(e, e);
		}
	}

	/**
	 * Opens a local file with its associated program; on Linux and Windows a command-line fallback
	 * is used when the desktop API fails, elsewhere failure ends in an IOException.
	 */
	public static void openFile(File sourceFile) throws IOException {
		// Removes "/./" or "\.\" segments before the path goes to the desktop API or an external
		// command.
		sourceFile = cleanAbsolutePath(sourceFile);
		if (OS_NAME.contains(LINUX)) {
			openInLinux(sourceFile);
		} else if (OS_NAME.contains(WINDOWS)) {
			openInWindows(sourceFile);
		} else { // e.g. MAC
			// Neither Linux nor Windows: the desktop API is the only way, so if it is missing or
			// throws the caller gets an IOException.
			boolean shown = false;
			if (Desktop.isDesktopSupported()) {
				try {
					LOG.debug("try Desktop.browse(..)");
					java.awt.Desktop.getDesktop().open(sourceFile);
					shown = true;
				} catch (IOException ex) {
					LOG.info(ex, ex);
				}
			}
			if (!shown) {
				LOG.error("Konnte kein System finden fuer os.name= {}", OS_NAME);
				throw new IOException("Konnte kein System finden fuer os.name = " + OS_NAME);
			}
		}
	}

	/**
	 * Desktop.open is tried first; an IOException from it is logged and the shell32 fallback is
	 * used instead.
	 */
	private static void openInWindows(File sourceFile) throws IOException {
		boolean shown = false;
		if (Desktop.isDesktopSupported()) {
			try {
				java.awt.Desktop.getDesktop().open(sourceFile);
				shown = true;
			} catch (IOException ex) {
				LOG.info(ex, ex);
			}
		}

		if (!shown) {
			String filePath = sourceFile.getAbsolutePath();

			// Passes the absolute path as a single argument array element, so spaces in the path
			// need no quoting.
			Runtime.getRuntime().exec(new String[] { "RunDll32", "SHELL32.DLL,ShellExec_RunDLL", filePath });
		}
	}

	/**
	 * Same pattern as openInWindows, with a fixed Linux program as the fallback when the desktop
	 * API fails or is missing.
	 */
	private static void openInLinux(File sourceFile) throws IOException {
		boolean shown = false;
		if (Desktop.isDesktopSupported()) {
			try {
				LOG.debug("try Desktop.open(..)");
				java.awt.Desktop.getDesktop().open(sourceFile);
				shown = true;
			} catch (IOException ex) {
				LOG.info(ex, ex);
			}
		}

		if (!shown) {
			LOG.debug("call konqueror on Linux ");

			String filePath = sourceFile.getAbsolutePath();

			Runtime.getRuntime().exec(new String[] { "konqueror", filePath });
		}
	}

	/**
	 * Prints through the desktop API only; without it the request is just logged, while an
	 * IOException from print reaches the caller.
	 */
	public static void printFile(File sourceFile) throws IOException {
		if (Desktop.isDesktopSupported()) {
			LOG.debug("try Desktop.print(..)");
			java.awt.Desktop.getDesktop().print(sourceFile);
		} else {
			LOG.error("Konnte kein System finden zum Durcken fuer os.name= {}", OS_NAME);
		}
	}

	/**
	 * Copies bytes in BUFFER_SIZE chunks. With ignoreExists false an existing target stops the
	 * copy and gives false; with true the target is overwritten. Null arguments and any I/O error
	 * give false, and a failed copy may leave a partial target.
	 */
	public static boolean copyFile(File source, File target, boolean ignoreExists) {
		if (source == null || target == null) {
			return false;
		}
		if (!ignoreExists) {
			if (target.exists()) {
				return false;
			}
		}
		// Try-with-resources closes both streams even when a read or write fails.
		try (FileInputStream fis = new FileInputStream(source); FileOutputStream fos = new FileOutputStream(target)) {
			byte[] buffer = new byte[BUFFER_SIZE];
			int readBytes = fis.read(buffer);
			while (readBytes != -1) {
				fos.write(buffer, 0, readBytes);
				readBytes = fis.read(buffer);
			}
			return true;
		} catch (IOException ex) {
			return false;
		}
	}

	/**
	 * Convenience form that overwrites an existing target.
	 */
	public static boolean copyFile(File source, File target) {
		return copyFile(source, target, true);
	}

	/**
	 * A file is replaced by its parent folder; a folder passed in is tested directly. Writability
	 * is shown by creating "test.lock", which is deleted again in the finally block whatever
	 * happened.
	 */
	public static boolean isFolderWriteable(File storeFile) {

		if (storeFile.isFile()) {
			storeFile = storeFile.getParentFile();
		}

		File testFolderFile = new File(storeFile, "test.lock");
		try {
			FileOutputStream ostr = new FileOutputStream(testFolderFile);
			boolean result = true;
			ostr.close();
			return result;
		} catch (Exception ex) {
			LOG.error("", ex);
			return false;
		} finally {
			// Runs also after a failed create, where nothing exists to delete; a lock file that
			// cannot be deleted is simply left in place.
			deleteRecursive(testFolderFile, false);
		}
	}

	public static String toURL(String host, String port, String path) {
		if (!host.startsWith("http")) {
			host = "http://" + host;
		}

		if (host.endsWith("/")) {
			host = host.substring(0, host.lastIndexOf("/"));
		}

		if (!path.startsWith("/")) {
			path = "/" + path;
		}

		return host + ":" + port + path;
	}

	/**
	 * Returns null for a null, missing or non-regular file and also when reading or digest
	 * creation fails; callers must treat null as "no hash".
	 */
	public static byte[] createSHA256Hash(File file) {
		LOG.info("");
		byte[] aSHA256Bytes = null;
		if (file == null) {
			return aSHA256Bytes;
		}
		if (!file.exists()) {
			return aSHA256Bytes;
		}
		if (!file.isFile()) {
			return aSHA256Bytes;
		}

		try (FileInputStream fileInputStream = new FileInputStream(file)) {
			// The digest comes from the provider held by Document, so hashing depends on that
			// provider being set up.
			MessageDigest aMessageDigest = MessageDigest.getInstance("SHA-256", Document.getInstance().getSecurityProvider());
			byte[] buffer = new byte[BUFFER_SIZE];
			int readBytes = 0;
			while ((readBytes = fileInputStream.read(buffer)) > 0) {
				aMessageDigest.update(buffer, 0, readBytes);
			}
			aSHA256Bytes = aMessageDigest.digest();

		} catch (IOException ex) {
			LOG.error(ex, ex);
		} catch (NoSuchAlgorithmException ex) {
			LOG.error("Es konnte kein Algorithmus zur Erstellung eines SHA-1 Wertes gefunden werden");
		}
		return aSHA256Bytes;
	}

	/**
	 * True when there is no current hash to compare against; otherwise both arrays must be present
	 * and equal. MessageDigest.isEqual compares them in time independent of where they differ.
	 */
	public static boolean checkSHA(byte[] inReadSHA256, byte[] inCurrentSHA256) {
		return inCurrentSHA256 == null || ((inReadSHA256 != null) && MessageDigest.isEqual(inReadSHA256, inCurrentSHA256));
	}

	/**
	 * Single-recipient, single-attachment form of the list version below.
	 */
	public static void sendMail(String recipient, String subject, String body, File attachment)
			throws IOException, MessagingException {
		List<String> recipients = new ArrayList<>();
		recipients.add(recipient);
		List<File> attachments = new ArrayList<>();
		attachments.add(attachment);

		sendMail(recipients, subject, body, attachments);
	}

	/**
	 * Does not send anything itself: the message is written as an .eml temp file and handed to the
	 * system's default program so the user can review and send it. The method returns before that
	 * program has started.
	 */
	public static void sendMail(List<String> to, String subject, String body, List<File> attachments)
			throws IOException, MessagingException {
		// Sets a JVM-wide system property, so it affects all later MIME parameter encoding in this
		// process.
		System.setProperty("mail.mime.encodeparameters", "false");

		MimeMessage msg = createMimeMessage(to, subject, body, attachments);
		// Marks the message as a draft so that mail programs that honor this header open it for
		// sending instead of as received mail.
		msg.addHeader("X-Unsent", "1");
		final File eml = File.createTempFile("mail", ".eml");
		eml.deleteOnExit();
		try (FileOutputStream fos = new FileOutputStream(eml)) {
			msg.writeTo(fos);
		}

		// Waits for the launcher on a background thread; a non-zero exit code or any exception
		// shows an error dialog. On an OS matching none of the three names nothing happens and no
		// error is shown.
		new Thread() {
			@Override
			public void run() {
				try {
					if (Utils.OS_NAME.contains(Utils.WINDOWS)) {
						Process process = Runtime.getRuntime().exec(new String[] { "cmd", "/c", "start", eml.getAbsolutePath() });
						if (process.waitFor() != 0) {
							throw new MessagingException("Call of Outlook on '" + eml.getAbsolutePath() + "' failed.");
						}
					} else if (Utils.OS_NAME.contains(Utils.LINUX)) {
						Process process = Runtime.getRuntime().exec(new String[] { "xdg-open", eml.getAbsolutePath() });
						if (process.waitFor() != 0) {
							throw new MessagingException("Call of " + "'" + "xdg-open " + eml.getAbsolutePath()
									+ "'" + "failed.");
						}
					} else if (Utils.OS_NAME.contains(Utils.MAC)) {
						Process process = Runtime.getRuntime().exec(new String[] { "open", eml.getAbsolutePath() });
						if (process.waitFor() != 0) {
							throw new MessagingException("Call of " + "'" + "open " + eml.getAbsolutePath()
									+ "'" + "failed.");
						}
					}
				} catch (Exception e) {
					ErrorDialog.showDialog(null, null, "Mail Error", "Error sending mail.", e.getLocalizedMessage());
					Thread.currentThread().interrupt();
				}
			}
		}.start();
	}

	/**
	 * A MIME message with a null session is enough here because it is only written to a file,
	 * never sent through a transport.
	 */
	private static MimeMessage createMimeMessage(List<String> toList, String subject, String body,
			List<File> attachments) throws MessagingException {
		MimeMessage mail = new MimeMessage((Session) null);
		Address add;
		for (String to : toList) {
			// Recipients may carry an "SMTP:" prefix, which is stripped before parsing; an invalid
			// address throws AddressException and aborts the whole message.
			if (to.startsWith("SMTP:")) {
				to = to.substring("SMTP:".length());
			}
			add = new InternetAddress(to);
			LOG.debug("to: {}", to);
			mail.addRecipient(Message.RecipientType.TO, add);
		}
		mail.setSubject(subject, "utf-8");
		LOG.debug("subject: {}", subject);
		mail.setSentDate(new Date());
		MimeMultipart mp = new MimeMultipart();

		LOG.debug("text: {}", body);
		// A null body leaves out the text part, so the message may consist of attachments only.
		if (body != null) {
			MimeBodyPart textPart = new MimeBodyPart();
			textPart.setContent(body, "text/plain; charset=utf-8");
			mp.addBodyPart(textPart);
		}

		LOG.debug("attachment count: {}", attachments.size());

		for (File f : attachments) {

			MimeBodyPart attachmentPart = new MimeBodyPart();
			attachmentPart.setDataHandler(new DataHandler(new FileDataSource(f)));
			// If encoding fails the part keeps no file name; the attachment is still added.
			try {
				attachmentPart.setFileName(MimeUtility.encodeText(f.getName(), "utf-8", null));
			} catch (UnsupportedEncodingException e) {
				// ignore
			}
			mp.addBodyPart(attachmentPart);
			LOG.debug(f.getAbsolutePath());
		}

		mail.setContent(mp);
		return mail;
	}

	/**
	 * Only exact "/./" and "\.\" segments are collapsed; ".." segments and a trailing "." are left
	 * unchanged.
	 */
	private static File cleanAbsolutePath(File sourceFile) {
		if (sourceFile.getAbsolutePath().contains("/./")) {
			sourceFile = new File(sourceFile.getAbsolutePath().replace(new StringBuilder("/./"), new StringBuilder("/")));
		}
		if (sourceFile.getAbsolutePath().contains("\\.\\")) {
			sourceFile = new File(sourceFile.getAbsolutePath().replace(new StringBuilder("\\.\\"), new StringBuilder("\\")));
		}
		return sourceFile;
	}

	/**
	 * All isSamePath overloads return false when either argument is null and end in the File, File
	 * version.
	 */
	public static boolean isSamePath(String targetFolderStr, String parentFolderStr) {
		if (targetFolderStr == null || parentFolderStr == null) {
			return false;
		}
		return isSamePath(new File(targetFolderStr), new File(parentFolderStr));
	}

	public static boolean isSamePath(File targetFolder, String parentFolderStr) {
		if (targetFolder == null || parentFolderStr == null) {
			return false;
		}
		File parentFolder = new File(parentFolderStr);
		return isSamePath(targetFolder, parentFolder);
	}

	public static boolean isSamePath(String targetFolderStr, File parentFolder) {
		if (targetFolderStr == null || parentFolder == null) {
			return false;
		}
		File targetFolder = new File(targetFolderStr);
		return isSamePath(targetFolder, parentFolder);
	}

	/**
	 * Canonical paths resolve "." , ".." and links before comparing; the comparison ignores case
	 * on every OS. An IOException during resolution gives false.
	 */
	public static boolean isSamePath(File targetFolder, File parentFolder) {
		if (targetFolder == null || parentFolder == null) {
			return false;
		}
		try {
			return targetFolder.getCanonicalPath().equalsIgnoreCase(parentFolder.getCanonicalPath());
		} catch (IOException ex) {
			return false;
		}

	}

	/**
	 * Strips a fixed set of simple tags without attributes, replaces some entities and turns
	 * "<br>" and "<br/>" into newlines. Tags with attributes or other tags stay as they are; null
	 * input gives an empty string.
	 */
	public static String htmlToAscii(String textHtml) {
		if (textHtml != null) {
			textHtml = parse(textHtml);

			textHtml = removeHTMLTAG(textHtml, "html");
			textHtml = removeHTMLTAG(textHtml, "body");
			textHtml = removeHTMLTAG(textHtml, "b");
			textHtml = removeHTMLTAG(textHtml, "i");
			textHtml = removeHTMLTAG(textHtml, "hr");
			textHtml = removeHTMLTAG(textHtml, "h1");
			textHtml = removeHTMLTAG(textHtml, "h2");
			textHtml = removeHTMLTAG(textHtml, "h3");

			textHtml = textHtml.replace(new StringBuilder("&uuml;"), new StringBuilder("\ufffd"));
			textHtml = textHtml.replace(new StringBuilder("&Uuml;"), new StringBuilder("\ufffd"));

			textHtml = textHtml.replace(new StringBuilder("&auml;"), new StringBuilder("\ufffd"));
			textHtml = textHtml.replace(new StringBuilder("&Auml;"), new StringBuilder("\ufffd"));

			textHtml = textHtml.replace(new StringBuilder("&ouml;"), new StringBuilder("\ufffd"));
			textHtml = textHtml.replace(new StringBuilder("&Ouml;"), new StringBuilder("\ufffd"));

			textHtml = textHtml.replace(new StringBuilder("&suml;"), new StringBuilder("\ufffd"));

			textHtml = textHtml.replace(new StringBuilder("<br>"), new StringBuilder("\n"));
			textHtml = textHtml.replace(new StringBuilder("<br/>"), new StringBuilder("\n"));

			return textHtml;
		} else {
			return "";
		}
	}

	/**
	 * Removes opening, closing and self-closing forms of the tag, e.g. "<b>", "</b>" and "<b/>",
	 * by exact text match.
	 */
	private static String removeHTMLTAG(String textHtml, String tag) {
		textHtml = textHtml.replace(new StringBuilder("<" + tag + ">"), new StringBuilder(""));
		textHtml = textHtml.replace(new StringBuilder("</" + tag + ">"), new StringBuilder(""));
		textHtml = textHtml.replace(new StringBuilder("<" + tag + "/>"), new StringBuilder(""));
		return textHtml;
	}

	private static String parse(String textHtml) {
		StringBuilder builder = new StringBuilder();
		char[] charArray = textHtml.toCharArray();
		for (char c : charArray) {
			builder.append(c);
		}

		return builder.toString();
	}

	/**
	 * Builds "<java.home>/lib/security" without checking that it exists; only a missing java.home
	 * property raises a SecurityException.
	 */
	public static File getSecurityInstallDir() {
		String javaHome = System.getProperty("java.home");
		if (javaHome == null) {

			throw new SecurityException("error.installation.dir.not.found");
		}

		File f = new File(javaHome, "lib");
		f = new File(f, "security");
		return f;
	}

	/**
	 * Depth-first: children are deleted before their folder, since a folder must be empty before
	 * it can be removed. A failing delete is ignored, or left for JVM exit when deleteOnExit is
	 * true.
	 */
	public static void deleteRecursive(File dir, boolean deleteOnExit) {
		if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			if (files != null) {
				for (File file : files) {
					deleteRecursive(file, deleteOnExit);
				}
			}
		}
		try {
			Files.delete(dir.toPath());
		} catch (IOException e) {
			if (deleteOnExit) {
				dir.deleteOnExit();
			}
		}
	}

	/**
	 * Falls back to 80 for null or non-numeric input, e.g. "abc" gives 80 and "3128" gives 3128.
	 */
	public static int getProxyPortAsInt(String value) {
		int result = 80;
		try {
			result = Integer.parseInt(value);
		} catch (Exception ex) {

			LOG.debug(ex.getMessage());

		}
		return result;
	}

	/**
	 * Tries a rename first; when that fails, such as across file systems, the file is copied,
	 * overwriting dest, and the source is deleted. Failure to delete the source still counts as
	 * success and leaves the source for JVM exit.
	 */
	public static boolean moveFile(File src, File dest) {
		if (src == null || dest == null) {
			return false;
		}

		if (src.renameTo(dest)) {
			return true;
		} else {
			if (copyFile(src, dest)) {
				try {
					Files.delete(src.toPath());
				} catch (IOException e) {
					src.deleteOnExit();
				}
				return true;
			}
			return false;
		}
	}

	/**
	 * Reads the whole stream into memory; the input stream is closed by toOutputStream.
	 */
	public static byte[] toByteArray(InputStream is) throws IOException {
		try (ByteArrayOutputStream os = new ByteArrayOutputStream()) {
			toOutputStream(is, os);
			return os.toByteArray();
		}
	}

	public static void toOutputStream(InputStream is, OutputStream os) throws IOException {
		toOutputStream(is, os, BUFFER_SIZE);
	}

	/**
	 * Copies until end of stream and flushes the output; the input is always closed, even on
	 * failure, but the output stays open for the caller.
	 */
	public static void toOutputStream(InputStream is, OutputStream os, int bufferSize) throws IOException {
		try {
			byte[] buffer = new byte[bufferSize];
			int bytesReaded;
			while ((bytesReaded = is.read(buffer)) != -1) {
				os.write(buffer, 0, bytesReaded);
			}
			os.flush();
		} finally {
			closeStream(is);
		}
	}

	public static void closeStream(Closeable stream) {
		if (stream == null) {
			return;
		}
		try {
			stream.close();
		} catch (IOException e) {
			LOG.error("can not close a stream", e);
		}
	}

	/**
	 * Checks only the extension after the last dot. A name without a dot is compared whole, so
	 * "p7s" itself returns true.
	 */
	public static boolean isCMSFile(String value) {
		if (value == null || "".equals(value)) {
			return false;
		}
		value = value.toLowerCase();
		int index = value.lastIndexOf('.') + 1;
		CharSequence suffix = value.subSequence(index, value.length());
		for (String s : FILE_EXTENSION_PKCS7) {
			if (s.contentEquals(suffix)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Logs the configured security provider, application and component versions, and then every
	 * installed JCA provider in registration order.
	 */
	public static void logInformation(Logger l) {

		l.info("Security provider: {}", Config.getSecurityProvider().getName());
		l.info("----------------------------");
		Provider ocf = Security.getProvider("OCF");
		Provider bc = Security.getProvider("BC");
		l.info("");
		l.info("+++++++++++++++++++++++++ Information +++++++++++++++++++++++++");
		l.info("+++");
		l.info("+++ Application: {}", Config.getComponentName());
		l.info("+++ Tag/Version: {}", Config.getComponentVersion());
		l.info("+++");
		l.info("");
		if (ocf != null) {
			l.info("+++ MCARD: {}", ocf.getName());
			// The cast assumes that whatever is registered as "OCF" is an OCFProvider; any other
			// type would throw ClassCastException.
			l.info("+++ Tag/Version: {}", ((OCFProvider) ocf).getComponentVersion());
			l.info("+++");
		}
		if (bc != null) {
			l.info("+++ Drariren Crypto Provider: {}", bc.getName());
			l.info("+++ SecurityProvider Info: {}", bc.getInfo());
			l.info("+++");
		}
		l.info("+++ {}", Hex.getComponentName());
		l.info("+++ Tag/Version: {}", Hex.getComponentVersion());
		l.info("+++");
		l.info("+++ {}", CIViewSwing.getComponentName());
		l.info("+++ Tag/Version: {}", CIViewSwing.getComponentVersion());
		l.info("+++");
		l.info("+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++");
		l.info("");
		l.info("----------------------------");
		for (Provider provider : Security.getProviders()) {
			l.info("Provider: {}", provider.getName());

		}
		l.info("----------------------------");
	}

	/**
	 * Only non-empty files whose name ends with "pdf" are checked; all others give false.
	 * Encryption is detected from the message of the IOException raised while reading the
	 * metadata, so a readable PDF gives false.
	 */
	public static boolean isEncrypted(File selectedPdfFile) {
		if (selectedPdfFile == null) {
			return false;
		}
		if (selectedPdfFile.length() == 0) {
			return false;
		}
		if (!selectedPdfFile.getName().toLowerCase().endsWith("pdf")) {
			return false;
		}

		PDFMetaData pdfMetaData = null;

		try (FileInputStream fileInputStream = new FileInputStream(selectedPdfFile)) {
			pdfMetaData = new PDFMetaData(fileInputStream);
			closeStream(pdfMetaData);
		} catch (IOException e) {
			// Also true for the "Not pdf?" message, so a damaged or non-PDF file named .pdf is
			// reported as encrypted.
			return e.getMessage().contains("Cannot decrypt PDF") || e.getMessage().contains("document encrypted") || e.getMessage().contains("document is encrypted") || e.getMessage().contains("document can not be read. Not pdf?");
		} finally {
			closeStream(pdfMetaData);
		}
		return false;
	}

	/**
	 * Reads the current process from the process choice view held by the Document singleton;
	 * assumes the process factory and view are already set up.
	 */
	public static ProcessName getActiveProcess() {
		Document documentInstance = Document.getInstance();
		ProcessChooseView processChooseView = documentInstance.getProcessFactory().getProcessChoose();
		return processChooseView.getActiveProcess();
	}

}
