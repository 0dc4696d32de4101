package de.dalrefen.ecard.client.model;

import de.dalrefen.ecard.client.Utils;
import de.dalrefen.ecard.client.model.error.ErrorCode;
import de.dalrefen.ecard.client.model.error.SignerException;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * To diff observed files with save calls (except signer).
 */
public class ProcessFileSeen extends ProcessFile implements ViewableProcessFile
{
	private static final Logger LOG = LogManager.getLogger(ProcessFileSeen.class);
	
	private boolean seen = false;
	
	protected ProcessFileSeen() { super(); }

	public ProcessFileSeen(File f)
	{
		this(f, null);
	}
	
	public ProcessFileSeen(File f, byte[] digest)
	{
		super(f, digest);
	}

	@Override
	public boolean hasSeen()
	{
		return seen;
	}

	@Override
	public void setSeen(boolean seen)
		throws SignerException
	{
		// The flag is set before the check, so it stays true even when the exception is thrown.
		this.seen = seen;
		if (seen)
		{
			// Check the changed file bit
			if (!getFile().isUnchanged())
			{
				// digest is regenerated, the user gets informed
				LOG.info("FileDigest wird neu erzeugt, da die Datei im Dateisystem veraendert wurde. " +
						"Benutzer wird informiert.");
				// The digest is refreshed before throwing, so the next setSeen(true) on the same
				// content passes without an error.
				getFile().setDigest(Utils.createSHA256Hash(getFile()));
				throw new SignerException(ErrorCode.SHOWNFILE_CHANGED, getFile().getName(), null);
			}
		}
		else
			getFile().setDigest(null);
		
	}

	/**
	 * Gibt das File-Digest zurueck
	 */
	@Override
	public byte[] getDigest()
	{
		return getFile().getDigest();
	}
	
	/**
	 * @return true, wenn die Datei unveraendert ist
	 */
	@Override
	public boolean isUnchanged()
	{
		return getFile().isUnchanged();
	}
}
