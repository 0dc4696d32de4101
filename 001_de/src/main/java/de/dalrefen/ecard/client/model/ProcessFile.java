/*
 * Wraps one file of a process as a HashedFile, which keeps a digest so the file can later be
 * checked for changes.
 */
package de.dalrefen.ecard.client.model;

import java.io.File;

/**
 * Deckt ein Prozess-File ab
 */
public class ProcessFile
{
	private HashedFile file;

	public ProcessFile() {}
	
	public ProcessFile(File f)
	{
		this(f, null);
	}
	
	public ProcessFile(File f, byte[] fileDigest)
	{
		// A HashedFile is kept as is and fileDigest is ignored; a null file leaves the field null.
		if (f instanceof HashedFile)
			this.file = (HashedFile) f;
		else
		if (f != null)
			this.file = new HashedFile(f, fileDigest);
	}
	
	public ProcessFile(HashedFile f)
	{
		this.file = f;
	}
	
	public HashedFile getFile()
	{
		return this.file;
	}
	
	/**
	 * A plain File is wrapped anew, which computes a SHA-256 digest of its current contents.
	 */
	public void setFile(File file)
	{
		if (file instanceof HashedFile)
			this.file = (HashedFile) file;
		else
			this.file = new HashedFile(file);
	}
	
	public void setFile(HashedFile file)
	{
		this.file = file;
	}
}
