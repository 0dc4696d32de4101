/*
 * Parses command-line arguments into flags, one source path, an optional help path and the process
 * to run; getSource then expands that path into the list of input files. Arguments are read left
 * to right: a later source or process option replaces an earlier one, unknown options are ignored,
 * and -version and -help print to standard output at once while parsing continues.
 */
package de.dalrefen.ecard.client.webservice.client;

import de.dalrefen.ecard.client.control.process.ProcessName;
import de.dalrefen.ecard.client.control.process.RootProcessName;
import de.dalrefen.ecard.client.decrypt.control.process.impl.DecryptProcess;
import de.dalrefen.ecard.client.encrypt.control.process.impl.EncryptProcess;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.error.SignerException;
import de.dalrefen.ecard.client.sign.control.process.impl.SignProcess;
import de.dalrefen.ecard.client.verify.control.process.impl.VerifyProcess;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

public class ConsoleParams {

    public static final String PARAM_NAME_HIDE = "-hide";
    public static final String PARAM_NAME_STOP = "-stop";
    public static final String PARAM_NAME_REST = "-rest";
    public static final String PARAM_NAME_HELP = "-help";
    public static final String PARAM_NAME_VERSION = "-version";

    private String argSource = null;
    private boolean hide = false;
    private boolean stop = false;
    /**
     * Stays the root process name unless a sign, verify, encrypt or decrypt option appears.
     */
    private ProcessName processName = RootProcessName.getInstance();
    private String helpPath;

    public ConsoleParams(String[] args) throws SignerException {
	for (int i = 0; i < args.length; i++) {
	    // Any argument not starting with a dash becomes the source, so with "a b" the source is b.
	    if (!args[i].startsWith("-")) {
		argSource = args[i];
	    } else if (args[i].equals(PARAM_NAME_HIDE)) {
		hide = true;
	    } else if (args[i].equals(PARAM_NAME_STOP)) {
		stop = true;
	    } else if (args[i].equals("-helpPath")) {
		// Advances past the value so the loop does not also read it as the source.
		i++;
		helpPath = fetchNextParam(args, i);
	    } else if (args[i].equals(PARAM_NAME_VERSION)) {
		System.out.println("  Versionsnummer : 10.7.0");
	    } else if (args[i].equals(PARAM_NAME_HELP)) {
		System.out.println("");
		ErrorCode.printHelp(System.out);
	    } else if (args[i].equals("-" + SignProcess.PROCESS_NAME.getName())) {
		processName = SignProcess.PROCESS_NAME;
	    } else if (args[i].equals("-" + VerifyProcess.PROCESS_NAME.getName())) {
		processName = VerifyProcess.PROCESS_NAME;
	    } else if (args[i].equals("-" + EncryptProcess.PROCESS_NAME.getName())) {
		processName = EncryptProcess.PROCESS_NAME;
	    } else if (args[i].equals("-" + DecryptProcess.PROCESS_NAME.getName())) {
		processName = DecryptProcess.PROCESS_NAME;
	    }
	}
    }

    /**
     * Returns args[i] when it is not another option; otherwise throws MISSING_PARAM naming the
     * option before it, so "-helpPath -hide" fails with "-helpPath".
     */
    private String fetchNextParam(String[] args, int i) throws SignerException {
	if (args.length >= i + 1 && !args[i].startsWith("-")) {
	    return args[i];
	}
	throw new SignerException(ErrorCode.MISSING_PARAM, args[i - 1], new Exception(
		args[i - 1]));
    }

    /**
     * A path that does not exist, or a directory listing that returns null, gives an empty list; a
     * plain file is returned as given, not made absolute.
     */
    public List<String> getSource() {
	List<String> source = new ArrayList<String>();
	if (argSource != null) {
	    File sourceFile = new File(argSource);
	    if (sourceFile.exists()) {
		if (sourceFile.isDirectory()) {
		    File[] listFiles = sourceFile.listFiles(new FileFilter() {
			@Override
			public boolean accept(File pathname) {
			    // Keeps only regular files, so subdirectories are neither listed nor searched.
			    return pathname.exists() && pathname.isFile();
			}
		    });
		    if (listFiles != null) {
			// A directory with no regular files is returned itself as the single source, as an
			// absolute path.
			if (listFiles.length == 0) {
			    source.add(sourceFile.getAbsolutePath());
			} else {
			    for (int i = 0; i < listFiles.length; i++) {
				source.add(listFiles[i]
					.getAbsolutePath());
			    }
			}
		    }
		} else {
		    source.add(argSource);
		}
	    }
	}
	return source;
    }

    public boolean isHide() {
	return hide;
    }

    public boolean isStop() {
	return stop;
    }

    public void setProcess(ProcessName process) {
	this.processName = process;
    }

    public ProcessName getProcess() {
	return processName;
    }

    public String getHelpPath() {
	return helpPath;
    }

    public void setHelpPath(String helpPath) {
	this.helpPath = helpPath;
    }

}
