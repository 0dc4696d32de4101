/*
 * Both constructors configure the chooser the same way. They remove the accept-all option so
 * SignedFileFilter is the only choice, and they size the dialog relative to the application
 * frame's minimum size. That size lookup requires Document's frame to exist when the chooser is
 * built. Icons come from the platform file system view, with the look-and-feel icon as fallback.
 */
package de.dalrefen.ecard.client.gui.view.component;

import de.dalrefen.ecard.client.gui.GUIUtils;
import de.dalrefen.ecard.client.model.Document;

import java.io.File;

import javax.swing.Icon;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileSystemView;

/**
 * File chooser that only shows folders and the files accepted by
 * {@link SignedFileFilter}.
 */

public class SignedFileChooser extends JFileChooser
{
	private static final long serialVersionUID = 1L;

    public SignedFileChooser(File currentDirectory)
    {
        super(currentDirectory);

        // Without this, users could switch to "All Files" and bypass the signed-file filter.
        this.setAcceptAllFileFilterUsed(false);
        this.addChoosableFileFilter(new SignedFileFilter());
        // Reads the main frame at construction time, so the chooser cannot be created before that
        // frame exists.
        this.setPreferredSize(GUIUtils.createRelativeToParent(Document.getInstance().getFrame().getMinimumSize()));
    }

    /**
	 * Default Constructor
	 */
	public SignedFileChooser()
	{
		super();
		 this.setAcceptAllFileFilterUsed(false);
		 this.addChoosableFileFilter(new SignedFileFilter());
		 this.setPreferredSize(GUIUtils.createRelativeToParent(Document.getInstance().getFrame().getMinimumSize()));
	}

	
	@Override
	public Icon getIcon(File f)
	{
		// The platform icon is preferred; the chooser's default icon is used only when none is
		// returned.
		Icon fileIcon = FileSystemView.getFileSystemView().getSystemIcon(f);
		if (fileIcon == null)
		{
			fileIcon = super.getIcon(f);			
		}
		return fileIcon;
	}

	

}
