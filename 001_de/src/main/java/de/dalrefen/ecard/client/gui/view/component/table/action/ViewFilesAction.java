/*
 * Carries a request to show one or more process files from the table to the show-file action,
 * together with a success flag the action sets once the files were shown and a validation
 * response. Both constructors start with the flag set to false.
 */
package de.dalrefen.ecard.client.gui.view.component.table.action;

import de.dalrefen.ecard.client.model.ViewableProcessFile;
import de.drariren.csl.uom.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Action, um die Dateien anzuzeigen
 */
public class ViewFilesAction {


  private List<ViewableProcessFile> fileToView;

  private boolean showSuccess;

  private Response<?> response;



  public void setValidateResponse(final Response<?> aResponse) {
    response = aResponse;
  }

  public Response<?> getValidateResponse() {
    return response;
  }

  /**
   * Keeps the passed list itself rather than a copy, so later changes to that list show through
   * getFiles.
   */
  public ViewFilesAction(final List<ViewableProcessFile> result) {
    fileToView = result;
    showSuccess = false;
  }

  public ViewFilesAction(final ViewableProcessFile result) {
    fileToView = new ArrayList<ViewableProcessFile>();
    fileToView.add(result);
    showSuccess = false;
  }



  public List<ViewableProcessFile> getFiles() {
    return fileToView;
  }



  public boolean isShowSuccess() {
    return showSuccess;
  }

  public void setShowSuccess(final boolean aShowSuccess) {
    showSuccess = aShowSuccess;

  }


}
