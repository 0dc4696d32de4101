/*
 * Sorts subsequent processes by their process string with String.compareTo, so the order is
 * case-sensitive; if either argument is null the result is -1.
 */
package de.dalrefen.ecard.client.model;

import java.io.Serializable;
import java.util.Comparator;

public class SubsequentProcessComparator implements Comparator<SubsequentProcess>, Serializable {

  private static final long serialVersionUID = -3260209092258445104L;

  @Override
  public int compare(SubsequentProcess first, SubsequentProcess second) {
    if (first == null || second == null) {
      return -1;
    }

    return first.getProcess().compareTo(second.getProcess());
  }

}
