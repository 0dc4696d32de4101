package de.dalrefen.ecard.client.sign.gui.step;

import de.dalrefen.ecard.client.gui.step.AbstractSelectTargetDirView;
import de.dalrefen.ecard.client.gui.view.component.LocaleChanger;
import de.dalrefen.ecard.client.sign.control.step.SelectTargetDir;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/** gui for select a target dir to store the signed files.
 */
public class SelectTargetDirView extends AbstractSelectTargetDirView implements PropertyChangeListener
	{
	private static final long serialVersionUID = 1L;

    
    /** Konstruktur
     * 
     * @param selectTargetDirStep
     */
	public SelectTargetDirView( SelectTargetDir selectTargetDirStep )
		{
		super( selectTargetDirStep );
		// Registers for locale changes; propertyChange then rebuilds the view.
		LocaleChanger.getInstance().addObserver(this);
		}

	/**
	 * Baut die Oberfläche nach einem Sprachwechsel neu auf.
	 * 
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	@Override
	public void propertyChange(final PropertyChangeEvent evt)
		{
		// removeAll drops every child. createComponents runs before initGUI to recreate them, and
		// revalidate then lays out the new tree.
		removeAll();
		
		createComponents();
		initGUI();
		revalidate();
		}
	
	}
