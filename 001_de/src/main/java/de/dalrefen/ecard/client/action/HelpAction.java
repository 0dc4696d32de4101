/*
 * Opens the help documentation in the system's default handler by writing a small temporary HTML
 * page that redirects at once to the help index. The index location is built from the system
 * properties signer.helppath and helpset.file. It is turned into a file URL when it is not one
 * already, then extended by an anchor from the statically shared help id. One background thread
 * opens the page while a second thread deletes it after thirty seconds.
 */
package de.dalrefen.ecard.client.action;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.model.Document;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class HelpAction extends AbstractSignerAction {

    private static final long serialVersionUID = 1L;

    /**
     * Static and therefore shared by every HelpAction: whichever caller sets it last decides the
     * anchor for the next help request, and the empty string means no anchor.
     */
    private static String HELP_ID = "";

    private static final String ACTION_NAME_KEY = "action.help";

    public HelpAction(Component parent) {
        super(ACTION_NAME_KEY, parent);
        setKeyAndIcon(true);
    }

    HelpAction(String keyname, Component parent) {
        super(keyname, parent);
        setKeyAndIcon(true);
    }

    public static void enableHelpKey(Component comp, String id) {
        HELP_ID = id;
    }

    public void setHelpId(String helpid) {
        enableHelpKey(parent, helpid);
    }

    public static String getHelpKey() {
        return HELP_ID;
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        Document documentInstance = Document.getInstance();

        LOG.debug("Try open Boreum help...");
        String helpDefault = System.getProperty("signer.helppath");

        if (helpDefault == null) {
            LOG.warn("signer.helppath is null. Erwartet -Dsigner.helppath=file:/[Path-to]/doc oder -Dsigner.helppath=/doc");
            return;
        }

        LOG.info("signer.helppath = {}", helpDefault);

        String helpset = System.getProperty("helpset.file");
        if (null == helpset) {
            LOG.warn("helpset.file is null. Expected helpset.file=/helpset_de/index.htm");
            return;
        } else {
            LOG.info("helpset.file = {}", helpset);
        }

        // Path and helpset file are joined without a separator, e.g. '/doc' +
        // '/helpset_de/index.htm' gives '/doc/helpset_de/index.htm'.
        helpDefault += helpset;
        LOG.debug("helpDefault : {}", helpDefault);

        String helpUrlDefault = helpDefault;
        LOG.debug("helpUrlDefault: {}", helpUrlDefault);

        // A value already containing 'file:/' is used as given; any other value is treated as a
        // path relative to the working directory.
        if (!helpUrlDefault.contains("file:/")) {
            helpUrlDefault = helpPathToUrl(helpDefault);
        }

        String osName = System.getProperty("os.name").toLowerCase();

        // Help opens only on Windows, macOS or Linux, and only for a file URL; a failed conversion
        // in helpPathToUrl yields an empty string, which fails this check and ends here.
        if (!((osName.contains(new StringBuffer("win"))) || osName.contains(new StringBuffer("mac"))
                || osName.contains(new StringBuffer("linux"))) || !helpUrlDefault.contains("file:/")) {
            LOG.error("{} : open failed {}", osName, helpDefault);
            return;
        }

        String htmlContent = createTempHtmlContent(helpUrlDefault);

        try {

            File tempHelpFile = File.createTempFile("DataBoreumHelp", ".htm");
            LOG.info("tempHelpFile = {}", tempHelpFile.getAbsolutePath());
            PrintWriter pw = new PrintWriter(tempHelpFile, StandardCharsets.UTF_8.name());
            pw.write(htmlContent);
            pw.close();
            // Opening runs on its own thread so the desktop call does not block the caller, and
            // the delete thread runs in parallel, giving the viewer thirty seconds to load the
            // page.
            createDesktopOpenThread(tempHelpFile).start();
            createDeleteThread(tempHelpFile).start();

        } catch (IOException e) {
            LOG.error("show error : help.error : {}", e.getMessage());
            documentInstance.displayErrorMessages(documentInstance.getFrame(), "help.error", null);
            LOG.error(e, e);
        }

    }

    private Thread createDesktopOpenThread(final File tempHelpFile) {
        return new Thread() {
            @Override
            public void run() {
                try {
                    LOG.debug("try Desktop open temp html...");
                    Desktop.getDesktop().open(tempHelpFile);
                    LOG.debug("Desktop open temp html : success");
                } catch (Exception e) {
                    LOG.debug("Desktop open temp html : failed : {}", e.getMessage());
                }
            }
        };
    }

    private String helpPathToUrl(String helpDefault) {
        LOG.debug("relativ path-string : {}", helpDefault);
        LOG.debug("user.dir = {}", System.getProperty("user.dir"));
        // Resolves the path against user.dir, so '/doc/helpset_de/index.htm' lands below the
        // working directory, then converts it to a file URL.
        File helpIndex = new File(System.getProperty("user.dir"), helpDefault);

        LOG.debug("Absolute path to the helpset: {}", helpIndex.getAbsolutePath());
        String helpUrlDefault = "";

        try {
            helpUrlDefault = Paths.get(helpIndex.getAbsolutePath()).toUri().toURL().toString();
        } catch (MalformedURLException e) {
            LOG.debug("Path to URL failed: {}", e.getMessage());
        }

        LOG.debug("URL-String to the helpset: {}", helpUrlDefault);

        return helpUrlDefault;
    }

    private String createTempHtmlContent(String helpUrlDefault) {
        String html = "<HTML><HEAD><META HTTP-EQUIV='Refresh' CONTENT='0; URL=HELP_URL'></HEAD><BODY><a href=\"HELP_URL\" target=\"_self\" rel=\"help\">HELPURL_TIP</a></BODY></HTML>";

        // With help id 'sign' the redirect target becomes the index URL followed by '#t=sign';
        // both placeholders in the template receive the same URL.
        String helpUrl = helpUrlDefault + (HELP_ID.isEmpty() ? "" : ("#t=" + HELP_ID));
        html = html.replace("HELP_URL", helpUrl);
        LOG.info("Refresh URL = {}", helpUrl);

        String helpUrlDescription = Messages.getString("help.url.tip");
        html = html.replace("HELPURL_TIP", helpUrlDescription);
        // Backslashes anywhere in the page, link text included, become forward slashes so Windows
        // paths form valid URLs.
        html = html.replace("\\", "/");
        return html;
    }

    private Thread createDeleteThread(final File tempHelpFile) {
        return new Thread() {
            @Override
            public void run() {

                try {
                    // Waits thirty seconds before deleting; if interrupted, the interrupt flag is
                    // restored and the delete is attempted at once.
                    sleep(30000);
                } catch (InterruptedException e) {
                    LOG.error("", e);
                    currentThread().interrupt();
                }

                try {
                    Files.delete(tempHelpFile.toPath());
                } catch (IOException ex) {
                    // If the file cannot be deleted now, deletion is deferred until the JVM exits.
                    tempHelpFile.deleteOnExit();
                }
            }
        };
    }

}
