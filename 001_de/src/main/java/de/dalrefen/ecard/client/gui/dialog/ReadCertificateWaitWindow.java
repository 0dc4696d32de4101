/*
 * Wait window that only hands its owner and the fixed message key dialog.wait.read.card to
 * WaitWindow.
 */
package de.dalrefen.ecard.client.gui.dialog;

import java.awt.Component;

public class ReadCertificateWaitWindow extends WaitWindow {

  private static final long serialVersionUID = 1L;

  public ReadCertificateWaitWindow(Component owner) {
    super(owner, "dialog.wait.read.card");
  }

}
