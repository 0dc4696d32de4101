// Stand-in for the mail message of JDIC (not on Maven Central): keeps the attachment paths, refusing unreadable files.
package org.jdesktop.jdic.desktop;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Message {

	private final List<String> attachments = new ArrayList<>();

	public void setAttachments(List<String> paths) throws IOException {
		for (String path : paths) {
			if (!new File(path).canRead()) {
				throw new IOException("attachment not readable: " + path);
			}
		}
		attachments.clear();
		attachments.addAll(paths);
	}
}
