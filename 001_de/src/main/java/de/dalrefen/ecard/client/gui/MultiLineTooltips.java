package de.dalrefen.ecard.client.gui;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Fügt Tooltip-Texten bei Bedarf einen Zeilenumbruch ein.
 */
public class MultiLineTooltips {

  /**
   * Standard-Wert für die maximale Zeilenlänge in den Tooltips.
   */
  public static final int TOOLTIP_MAX_SIZE = 40;
  /**
   * Slack beyond the target width within which a break is searched. With the default of 40, a text
   * of up to 45 characters stays on one line.
   */
  private static final int SPACE_BUFFER = 5;

  private MultiLineTooltips() {
    super();
    // Throws so the class cannot be instantiated, even through reflection.
    throw new IllegalStateException("Utility class");
  }

  /**
   * Erzeugt einen Tooltip mit Zeilenumbrüchen mit ca. 40 Zeichen pro Zeile. Der
   * Umbruch erfolgt an in einem Umkreis von ein paar Zeichen vor und nach dieser Grenze an einem
   * Blank oder einem slash (/).
   *
   * @param tooltipText Der Text, der in Zeilen umgebrochen werden soll.
   * @return ToolTipText als String der in Zeilen umgebrochen wurde. Die Zeilen sind mit HTML und in
   * HTMLTags eingehüllt
   */
  public static String wrapToolTip(final String tooltipText) {
    return wrapToolTip(tooltipText, TOOLTIP_MAX_SIZE);
  }

  /**
   * Erzeugt einen Tooltip-String mit beliebiger Zeichenanzahl pro Zeile. Der Umbruch erfolgt an in
   * einem Umkreis von ein paar Zeichen vor und nach dieser Grenze an einem Blank oder einem slash
   * (/).
   *
   * @param tooltipText Original-Text der Tooltip-Meldung
   * @param tooltipWidth Zeichen pro Meldung-Zeile (eigentlich) bis zum Umbruch
   * @return ToolTipText als String der in Zeilen umgebrochen wurde. Die Zeilen sind mit HTML und in
   * HTMLTags eingehüllt
   */
  public static String wrapToolTip(final String tooltipText, final int tooltipWidth) {
    // zu kurzer oder leerer Text?
    if ((tooltipText == null) || tooltipText.isEmpty()) {
      // Null and empty text are returned as given, without HTML.
      return tooltipText;
    }
    // Short texts come back as plain text, not wrapped in html tags.
    if (tooltipText.length() <= tooltipWidth + SPACE_BUFFER) {
      return tooltipText;
    }

    final List<String> wrappedTooltip = breakLines(tooltipText, tooltipWidth);
    return tooltipToHtml(wrappedTooltip);
  }

  private static List<String> breakLines(final String tooltipText, final int tooltipWidth) {
    String tipNew = tooltipText;
    List<String> wrappedTooltip = new ArrayList<String>();
    // Each pass cuts one row from the first width + 5 characters. Whatever is shorter than that
    // becomes the last row.
    while (tipNew.length() >= tooltipWidth + SPACE_BUFFER) {
      final String overLong = tipNew.substring(0, tooltipWidth + SPACE_BUFFER);
      // Break positions lie after the character, so a space stays at the end of its row. A space
      // is preferred over a slash even when the slash comes later. For width 10, "aaaa bbbb
      // ccccccc" splits into "aaaa bbbb " and "ccccccc".
      int lastSpace = overLong.lastIndexOf(' ') + 1;
      int lastSlash = overLong.lastIndexOf('/') + 1;
      if (lastSpace == 0 && lastSlash == 0) {
        // With neither a space nor a slash, the text is cut at exactly tooltipWidth characters.
        lastSpace = tooltipWidth;
      } else if (lastSpace == 0 && lastSlash > 0) {
        lastSpace = lastSlash;
      }

      if (tipNew.length() >= tooltipWidth) {
        final String row = tipNew.substring(0, lastSpace);
        wrappedTooltip.add(row);
        tipNew = removePrefix(row, tipNew);
      }
    }
    // The remainder is always added, so the list is never empty.
    wrappedTooltip.add(tipNew);
    return wrappedTooltip;
  }
  /**
   * Same breaking as wrapToolTip, but rows are joined with newlines and no HTML. Every call goes
   * through breakLines, so a text shorter than width + 5 comes back as one unchanged row.
   */
  public static String wrappString(String text,int textWidth ) {
   List<String> list= breakLines(text,textWidth);
   StringBuilder sb=new StringBuilder("");
   for(int i=0; i<list.size()-1;i++) {
     sb.append(list.get(i)+"\n");
     System.err.println(list.get(i));
   };
   sb.append(list.get(list.size()-1));
   System.err.println("");
    return sb.toString();
  }

  /**
   * HTML form of a tooltip whose rows are separated by newlines, as wrappString gives them.
   */
  public static String stringToHtml(final String text) {
    return tooltipToHtml(Arrays.asList(text.split("\n")));
  }

  /**
   * Relies on a non-empty list. Rows are joined with <br> inside one html element so that Swing
   * renders the line breaks.
   */
  private static String tooltipToHtml(final List<String> wrappedTooltip) {
    final StringBuilder sb = new StringBuilder("<html>");
    for (int i = 0; i < wrappedTooltip.size() - 1; i++) {
      sb.append(wrappedTooltip.get(i) + "<br>");
    }
    sb.append(wrappedTooltip.get(wrappedTooltip.size() - 1));
    sb.append("</html>");
    return sb.toString();
  }


  /**
   * Entfernt eine prefix aus einem String. An fang eines Strings durch einen anderen String
   *
   * @param prefix   String der am Anfang von tooltip zu finden sein muss und
   *                 im Ergebnis entfernt wird.
   * @param tooltip  Der String aus dem das prefix enfernt wird. Falls tooltip nicht mit prefix
   *                 beginnt, kommt der tooltip unveraendert zurueck.
   */
  public static String removePrefix(String prefix, String tooltip) {
    // A null argument or a prefix that does not match leaves tooltip unchanged.
    if(tooltip!=null && prefix!=null && tooltip.startsWith(prefix)) {
      return tooltip.substring(prefix.length());
    }
    return tooltip;
  }

}
