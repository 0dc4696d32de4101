/*
 * Keeps a timestamped message log and a copy of everything written to standard output and error.
 * Constructing it swaps System.out and System.err for UTF-8 print streams that pass each byte to
 * an inner stream, which records the byte in the console buffer and forwards it to the stream that
 * was installed before. getMessages and getConsole return snapshots of the two buffers.
 */
package de.dalrefen.ecard.client.webservice.client;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceMessageHandler {

    private static final Logger LOG = LogManager.getLogger(ServiceMessageHandler.class);
    private StringBuilder messages;
    private StringBuilder console;

    /**
     * Redirection happens here, so it takes effect for the whole process from construction on; the
     * previous streams are kept inside the wrappers and still receive all output.
     */
    public ServiceMessageHandler() {
        messages = new StringBuilder();
        console = new StringBuilder();
        ConsoleOutStream out = new ConsoleOutStream(System.out);
        ConsoleOutStream err = new ConsoleOutStream(System.err);
        try {
            System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8.name()));
            System.setErr(new PrintStream(err, true, StandardCharsets.UTF_8.name()));
        } catch (UnsupportedEncodingException e1) {
            LOG.error("", e1);
        }
    }

    /**
     * Each entry is prefixed with the current time as day.month.two-digit-year hours:minutes and "
     * : "; no separator is added between entries.
     */
    public void appendMessage(String append) {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yy HH:mm");
        messages.append(format.format(new Date()) + " : ");
        messages.append(append);
    }

    public void clearMessages() {
        messages.delete(0, messages.length());
    }

    public String getMessages() {
        return messages.toString();
    }

    public String getConsole() {
        return console.toString();
    }

    class ConsoleOutStream extends OutputStream {

        PrintStream printStream;

        public ConsoleOutStream(PrintStream out) {
            printStream = out;
        }

        /**
         * Each byte is appended as one char to the shared console buffer of the enclosing instance
         * before it goes on to the wrapped stream.
         */
        @Override
        public void write(int b) throws IOException {
            console.append((char) b);
            printStream.write(b);
        }
    }
}
