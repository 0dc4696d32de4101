/*
 * Runs a desktop action on a list of files once a process has produced them: mailing them, opening
 * each one or printing each one, chosen by the function fixed at construction. The name shown for
 * this follow-up process is looked up from message keys built from the function's lower-cased
 * constant name.
 */
package de.dalrefen.ecard.client.model;

import de.dalrefen.ecard.client.Messages;
import de.dalrefen.ecard.client.Utils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.mail.MessagingException;

import org.jdesktop.jdic.desktop.Message;

public class JDICSubsequentProcess extends SubsequentProcess 
{
	public enum JDICFunction
	{
		EMAIL, OPEN, PRINT;

		public String getDisplayName() {
			// For PRINT the key is jdic.function.print.displayname.
			return Messages.getString("jdic.function."
					+ toString().toLowerCase() + ".displayname");
		}

		public String getName() 
		{
			return toString();
		}

	}
	
	private final JDICFunction jdicFunction;

	public JDICSubsequentProcess(JDICFunction function, String uID) 
	{
		super(uID);
		jdicFunction = function;
	}


	public JDICFunction getJDICFunction() {
		return jdicFunction;
	}


	@Override
	public void callSubsequentProcess(List<File> files) 
	{
		switch (jdicFunction) 
		{
			case EMAIL:
				try
				{
					Message message = new Message();
					List<String> fileNames = new ArrayList<String>();
					for (File file : files) {
						fileNames.add(file.getAbsolutePath());
					}
					message.setAttachments(fileNames);
					// Utils.sendMail gets an empty recipient list, the subject from
					// jdic.function.email.subject, an empty body and the File objects themselves.
					Utils.sendMail(new ArrayList<>(), Messages.getString("jdic.function.email.subject"), "", files);
				} 
				catch (IOException | MessagingException e)
				{
					LOG.error(e, e);
				}
				break;
			case OPEN:
				// Each file has its own try block, so an IOException on one file is logged and the
				// loop goes on with the next.
				for (File file : files) 
				{
					try {
						Utils.openFile(file);
					} catch (IOException e) {
						LOG.error(e, e);
					}
				}
				break;
			case PRINT:
				for (File file : files) {
					try {
						Utils.printFile(file);
					} catch (IOException e) {
						LOG.error(e, e);
					}
				}
				break;
			default:
				break;
		}
	}

	@Override
	public String getProcess() 
	{
		return jdicFunction.getDisplayName();
	}

}
