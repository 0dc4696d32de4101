// Stand-in for the maker's signature library (no registry serves it): text colour of a visible PDF signature.
package de.drariren.csl.pdf.sign;

import java.awt.Color;

public enum TextColor {
    Black(Color.BLACK), Gray(Color.GRAY), Blue(Color.BLUE), Green(new Color(0, 128, 0)), Red(Color.RED), Yellow(Color.YELLOW);

    private final Color color;

    TextColor(Color color) {
        this.color = color;
    }

    public Color getColor() {
        return color;
    }
}
