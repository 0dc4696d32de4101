/*
 * Status bar that shows progress reported through the progress listener interface: a fixed-width
 * progress bar beside a label with the localized step text. The constructor builds the components
 * before registering with the Document singleton, so notifications never reach unset fields.
 * notifyProgress turns a fraction into the bar's percent value, and a negative value into
 * indeterminate mode.
 */
package de.dalrefen.ecard.client.gui.view.component;

import de.dalrefen.ecard.client.model.Document;
import de.drariren.csl.ECardProgressListener;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class StatusLine extends JPanel implements ECardProgressListener
{
  private static final long serialVersionUID = 1L;

  private JProgressBar progressBar;
  private StatusLabel statusLabel;


  public StatusLine()
  {
    initGUI();
    Document.getInstance().addProgressListener(this);
  }


  private void initGUI() {
    setLayout(new GridBagLayout());

    progressBar = new JProgressBar();
    add(progressBar, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.NONE,
        new Insets(14, 3, 3, 3), 0, 0));
    // The bar keeps the look-and-feel height but is pinned to 150 pixels wide for all three size
    // hints.
    int nettoHeigth = progressBar.getPreferredSize().height;
    progressBar.setPreferredSize(new Dimension(150, nettoHeigth));
    progressBar.setMaximumSize(new Dimension(150, nettoHeigth));
    progressBar.setMinimumSize(new Dimension(150, nettoHeigth));
    setPreferredSize(new Dimension(2, 6 + nettoHeigth));

    statusLabel = new StatusLabel();
    add(statusLabel, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH,
        new Insets(3, 3, 3, 3), 0, 0));
  }


  @Override
  public void notifyProgress(ProgressType progressType, double progress)
  {
    // Infinite, NaN or null-typed reports become 0, so they show an empty determinate bar; with a
    // null type the label is also cleared.
    if (Double.isInfinite(progress) || Double.isNaN(progress) || progressType == null)
      {
        progress = 0;
      }

      // Negative progress, e.g. -1, switches the bar to indeterminate mode and clears the text.
      if (progress < 0)
      {
        statusLabel.setStatus(null);
        progressBar.setIndeterminate(true);
      }
      else
      {
        progressBar.setIndeterminate(false);
        statusLabel.setStatus(progressType);
        // Fraction scaled to percent: 0.42 becomes 42; the cast truncates, so 0.999 shows 99.
        progressBar.setValue((int) (progress * 100));
      }
  }

  @Override
  public void setVisible(boolean flag)
  {
    // Only the children are hidden; super is not called, so the panel itself stays visible and
    // keeps its place in the layout.
    progressBar.setVisible(flag);
    statusLabel.setVisible(flag);
  }


}
