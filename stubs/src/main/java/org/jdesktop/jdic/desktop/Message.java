// Stand-in for the mail message of JDIC (not on Maven Central): only checks that the attachments can be read
// (the mail itself goes out through Utils.sendMail).
package org.jdesktop.jdic.desktop;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class Message {

	public void setAttachments(List<String> paths) throws IOException {
		for (String path : paths) {
			if (!new File(path).canRead()) {
				throw new IOException("attachment not readable: " + path);
			}
		}
	}
}
