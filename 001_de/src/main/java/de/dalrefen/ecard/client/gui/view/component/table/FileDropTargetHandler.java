/*
 * Accepts files dropped onto a component and passes them to a DropSelectedFileHandler, provided
 * that handler's licence type is editable. Only drop does any work; the other drag callbacks are
 * empty. It works in two stages. First it scans the offered data flavors and collects raw entries:
 * a Java file list, lines of text, or lines of a KDE URI list. Then it turns each entry into an
 * existing File, either directly or by reading a string as a path or a file URI. The getCharSet
 * helper picks the charset used to decode text flavors.
 */
package de.dalrefen.ecard.client.gui.view.component.table;

import de.dalrefen.ecard.client.action.DropSelectedFileHandler;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;
import java.util.StringTokenizer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileDropTargetHandler implements DropTargetListener {

    private static final Logger LOG = LogManager.getLogger(FileDropTargetHandler.class);
    /**
     * Serves both as the gate, through its licence type, and as the receiver of the resolved
     * files.
     */
    private DropSelectedFileHandler handler;

    public FileDropTargetHandler(DropSelectedFileHandler handler) {
        this.handler = handler;
    }

    @Override
    public void dragEnter(DropTargetDragEvent event) {
    }

    @Override
    public void dragExit(DropTargetEvent event) {
    }

    @Override
    public void dragOver(DropTargetDragEvent event) {
    }

    @Override
    public void drop(DropTargetDropEvent event) {
        LOG.info("drop entered");
        // check if license is editable
        if (!handler.getLicenceTyp().isEditable()) {
            return;
        }

        // The drop is accepted before any transfer data is read below.
        event.acceptDrop(DnDConstants.ACTION_LINK);

        Transferable t = event.getTransferable();
        // Starts empty so that text flavors can append lines to it; the file-list flavor replaces
        // it with the list it returns.
        List<Object> transferables = new ArrayList<>();

        DataFlavor[] flavors = t.getTransferDataFlavors();
        for (int i = 0; i < flavors.length; i++) {
            DataFlavor flavor = flavors[i];

            if (flavor.isFlavorJavaFileListType()) {
                //get data
                try {
                    // If this throws, the list stays the empty one created above, and the loop
                    // still stops at the break.
                    transferables = (List<Object>) t.getTransferData(flavor);
                } catch (Exception ex) {
                    LOG.error("", ex);
                }

                if (transferables == null) {
                    LOG.error("transferable == null");
                    event.dropComplete(false);
                    LOG.info("drop return");
                    return;
                }
                // Scanning ends at the first file-list flavor, so later flavors are never
                // examined.
                break;

            } else {
                LOG.info("{} isFlavorJavaFileListType() == false", flavor);
                LOG.info("Repre. class: {}", flavor.getDefaultRepresentationClass());
                LOG.info("Repre. class as String: {}", flavor.getDefaultRepresentationClassAsString());
                LOG.info("MIME-Type {}", flavor.getMimeType());
                LOG.info("PrimaryType {}", flavor.getPrimaryType());
                LOG.info("SubType {}", flavor.getSubType());
                LOG.info("isFlavorRemoteObjectType() {}", flavor.isFlavorRemoteObjectType());
                LOG.info("isFlavorSerializedObjectType() {}", flavor.isFlavorSerializedObjectType());
                // A text flavor may deliver an InputStream, a Reader, a ByteBuffer or a String.
                // Each line becomes one string entry, and the first of these representations that
                // is read ends the scan. Any other representation, or an exception, is logged and
                // the scan moves on to the next flavor.
                if (flavor.getPrimaryType().equalsIgnoreCase("text")) {
                    try {
                        Object obj = t.getTransferData(flavor);
                        if (obj instanceof InputStream) {
                            InputStream inS = (InputStream) obj;
                            Charset charSet = getCharSet(flavor);
                            try (InputStreamReader reader = new InputStreamReader(inS, charSet); BufferedReader buffer = new BufferedReader(reader);) {
                                String line = null;
                                while ((line = buffer.readLine()) != null) {
                                    transferables.add(line);
                                    LOG.info("added: {}", line);
                                }
                            }
                            break;
                        } else if (obj instanceof Reader) {

                            try (BufferedReader buffer = new BufferedReader((Reader) obj);) {
                                String line = null;
                                while ((line = buffer.readLine()) != null) {
                                    transferables.add(line);
                                    LOG.info("added: {}", line);
                                }
                            }
                            break;
                        } else if (obj instanceof ByteBuffer) {
                            ByteBuffer b = (ByteBuffer) obj;
                            // The remaining bytes are decoded with the flavor's charset and each
                            // line is kept.
                            for (String line : getCharSet(flavor).decode(b).toString().split("\\r?\\n|\\r")) {
                                transferables.add(line);
                                LOG.info("added ByteBuffer: {}", line);
                            }
                            break;
                        } else if (obj instanceof String) {
                            transferables.add(obj);
                            LOG.info("added String: {}", obj);
                            break;
                        } else {
                            LOG.info(obj.getClass());
                        }
                    } catch (Exception ex) {
                        LOG.error("", ex);

                    }
                } else if (flavor.getPrimaryType().equalsIgnoreCase("application") && flavor.getSubType().equalsIgnoreCase("x-kde-urilist")) {
                    try {
                        LOG.info("application/x-kde-urilist");
                        Object obj = t.getTransferData(flavor);
                        LOG.info(obj.getClass());
                        if (obj instanceof InputStream) {
                            InputStream inS = (InputStream) obj;
                            Charset charSet = getCharSet(flavor);
                            try (InputStreamReader reader = new InputStreamReader(inS, charSet); BufferedReader buffer = new BufferedReader(reader);) {
                                String line = null;
                                while ((line = buffer.readLine()) != null) {
                                    transferables.add(line);
                                    LOG.info("added {}", line);
                                }
                            }
                            break;
                        }
                    } catch (IOException | UnsupportedFlavorException ex) {
                        LOG.error(ex, ex);
                    }
                } else if (flavor.getPrimaryType().equalsIgnoreCase("application") && flavor.getSubType().equalsIgnoreCase("net-signer-client")) {
                    LOG.info("Es gibt kein DnD innerhalb eines Fensters");
                    event.dropComplete(false);
                    return;
                }

            }
        }

        // Stays false unless at least one entry resolves to a file, and it decides both the
        // handler call and the result reported by dropComplete.
        boolean complete = false;
        List<File> filePathList = new ArrayList<>();

        for (ListIterator<?> iter = transferables.listIterator(); iter.hasNext();) {
            Object o = iter.next();
            LOG.info("transferable: {}", o);
            // File objects from a Java file list are kept without an existence check.
            if (o instanceof File) {
                LOG.info("instanceof File");
                filePathList.add((File) o);
                complete = true;
            } else if (o instanceof String) {
                LOG.info("instanceof String");
                File fileToAdd = new File((String) o);
                if (fileToAdd == null || (!fileToAdd.exists())) {
                    LOG.info("fileToCopy.exists() {}", fileToAdd.exists());
                    // the string may be a file URI instead of a path
                    try {
                        URI uri = new URI((String) o);
                        fileToAdd = new File(uri);
                    } catch (URISyntaxException | IllegalArgumentException e) {
                        LOG.warn(e, e);
                    }
                }
                if (fileToAdd != null && fileToAdd.exists()) {
                    filePathList.add(fileToAdd);
                    complete = true;
                } else {
                    LOG.info("Konnte {} nicht als File oeffnen", o);
                }
            } else {
                LOG.info(o.getClass());
            }
        }

        // The handler receives only the resolved files, in drop order. When none resolved it is
        // not called at all.
        if (complete) {
            handler.setFilesToLoad(filePathList.toArray(new File[filePathList.size()]));
        }
        event.dropComplete(complete);
        LOG.info("drop return");
    }

    /**
     * Gets the charset from the MIME type of the flavor, or the default charset.
     */
    private Charset getCharSet(DataFlavor flavor) {
        // Splits the MIME type on ";" and returns whatever follows "charset=" in the first token
        // that contains it. For example, "text/plain; charset=UTF-8" gives the tokens "text/plain"
        // and " charset=UTF-8", which yields UTF-8. When no token contains "charset=", the
        // platform default charset is used.
        StringTokenizer stringToken = new StringTokenizer(flavor.getMimeType(), ";");
        String charsetStr = null;

        do {
            String token = stringToken.nextToken();

            if (token.toLowerCase().indexOf("charset=") != -1) {
                charsetStr = token.substring(token.toLowerCase().indexOf("charset=") + "charset=".length());
            }
        } while (charsetStr == null && stringToken.hasMoreTokens());

        if (charsetStr != null) {
            return Charset.forName(charsetStr);
        }

        return Charset.defaultCharset();
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent event) {

    }

}
