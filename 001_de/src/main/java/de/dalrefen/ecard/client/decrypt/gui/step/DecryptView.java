/*
 * Working-step view that puts a content panel in the centre of a BorderLayout and rebuilds it when
 * a property changes. The public constructor gives each instance the same static panel, while
 * subclasses pass their own.
 */
package de.dalrefen.ecard.client.decrypt.gui.step;

import de.dalrefen.ecard.client.control.step.working.WorkingStep;
import de.dalrefen.ecard.client.gui.step.WorkingStepView;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;

import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class DecryptView extends WorkingStepView
{
	private static final long	serialVersionUID	= 1L;
	protected static final Logger	LOG	= LogManager.getLogger(DecryptView.class);
	/**
	 * Static, so one panel object is shared by every DecryptView made through the public
	 * constructor.
	 */
	private static final JPanel centerPanel = new JPanel();
	
	public DecryptView(WorkingStep workingstep)
	{
		this(workingstep, centerPanel);
	}

	/**
	 * For views of other processes, each with its own content panel.
	 */
	protected DecryptView(WorkingStep workingstep, JPanel contentPanel)
	{
		super(workingstep, contentPanel);
	}
	
	@Override
	protected void initGUI(JPanel contentPanel)
	{
		super.initGUI(contentPanel);
		this.setLayout(new BorderLayout());
		this.add(contentPanel, BorderLayout.CENTER);
	}

	/**
	 * {@inheritDoc}
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		// Both this view and the inherited stepContentPanel are emptied before initGUI re-adds the
		// content panel, so nothing appears twice after a rebuild.
		this.removeAll();
		stepContentPanel.removeAll();
		this.initGUI(stepContentPanel);
		this.revalidate();
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setActive(boolean active)
	{
		super.setActive(active);
		if (active)
		{
			// lastStep is dereferenced here, so it must be set before the view is activated.
			DecryptView.LOG.debug("set active decrypt last step : {}", lastStep.getStepName());
		}
	}

}
