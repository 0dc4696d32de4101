/*
 * Defines five combinations of three flags (editable, used in process, visible) and maps any flag
 * triple back to one of them, so that two settings can be intersected with mask.
 */
package de.dalrefen.ecard.client.model.licence;

public enum LicenceTyp {
    enable(true, true, true),
    hide(false, true, false),
    hide_disable(false, false, false),
    disable(false, false, true),

    notEditable(false, true, true);

    private final boolean show;
    private final boolean edit;
    private final boolean use;

    private LicenceTyp(boolean editable, boolean useInProcess, boolean isVisible) {
        this.edit = editable;
        this.use = useInProcess;
        this.show = isVisible;
    }

    public boolean isEditable() {
        return edit;
    }

    public boolean useInProcess() {
        return use;
    }

    public boolean isVisible() {
        return show;
    }

    /**
     * Tests the constants in a fixed order and falls back to hide_disable for every triple that
     * none of them matches, e.g. (true, false, true).
     */
    public static LicenceTyp valueOf(boolean editable, boolean useInProcess, boolean isVisible) {
        if (enable.edit == editable && enable.use == useInProcess && enable.show == isVisible) {
            return enable;
        }
        if (disable.edit == editable && disable.use == useInProcess && disable.show == isVisible) {
            return disable;
        }
        if (hide.edit == editable && hide.use == useInProcess && hide.show == isVisible) {
            return hide;
        }
        if (notEditable.edit == editable && notEditable.use == useInProcess && notEditable.show == isVisible) {
            return notEditable;
        }
        return hide_disable;
    }

    /**
     * ANDs each flag and maps the result back, e.g. enable.mask(hide) gives (false, true, false),
     * which is hide; a null argument throws NullPointerException.
     */
    LicenceTyp mask( LicenceTyp licenceTyp ) {
        return valueOf( this.edit && licenceTyp.edit, use && licenceTyp.use, show && licenceTyp.show );
    }
}
