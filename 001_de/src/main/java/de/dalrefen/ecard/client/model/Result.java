package de.dalrefen.ecard.client.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Das ist die Ergebnis-Klasse. Hier werden alle Informationen hinterlegt, die
 * spaeter zurueckgegeben werden sollen
 * 
 */

public class Result {
  /**
   * Stays -1 until setReturnCode is called.
   */
  int rc = -1;
  List<String> resultFiles;
  String inputFile;
  private String rcDetailMessage;

  public Result() {
  }

  /**
   * Konstruktor der Ergebnisklasse
   * 
   * Hier werden der Eingabedatename und die Ergebnisdateien gesetzt
   * 
   * @param input
   * @param result
   */
  public Result(String input, List<String> result) {
    // The list is kept as passed, not copied, so later changes by the caller show up here.
    this.inputFile = input;
    this.resultFiles = result;
  }

  /**
   * Gebe Name der Eingabedatei zurueck
   * 
   * @return
   */
  public String getInputFileName() {
    return inputFile;
  }

  /**
   * setzt Name der Eingabedatei
   * 
   * @param inputFileName
   */
  public void setInputFileName(String inputFileName) {
    inputFile = inputFileName;
  }

  /**
   * setzt Namen der Ergebnisdateien, der Ergebnisdateien werden aus einer Liste
   * von Strings aufgebaut
   * 
   * @param inResults
   */
  public void setResultFiles(String[] inResults) {
    // Copies the array elements into a new list, so later changes to the array are not seen; a
    // null array throws NullPointerException.
    resultFiles = new ArrayList<String>();
    resultFiles.addAll(Arrays.asList(inResults));
  }

  /**
   * gebe Ergebnisdateirn zurueck
   * 
   * @return
   */
  public String[] getResultFiles() {
    // Never returns null: without result files an empty array comes back, otherwise a fresh copy.
    if (resultFiles != null)
      return resultFiles.toArray(new String[resultFiles.size()]);
    else
      return new String[0];
  }

  /**
   * Rueckgabe des Rueckgabewertes
   * 
   */
  public int getReturnCode() {
    return rc;
  }

  public void setReturnCode(int rc) {
    this.rc = rc;
  }

  public String getDetailMessage() {
    return this.rcDetailMessage;
  }

  public void setDetailMessage(String detailMessage) {
    this.rcDetailMessage = detailMessage;
  }
}; // end class Result
