// Stand-in for the maker's signature library (no registry serves it): a signature field of a PDF page.
package de.drariren.csl.pdf.sign.impl.pdfbox.metadata;

/**
 * Place of a signature field in PDF points on the unrotated page, origin at the top-left corner of the crop box,
 * y downwards. Equality is identity (callers key maps by the instance while changing its place).
 */
public class SignatureField {
    private float x;
    private float y;
    private float width;
    private float height;
    private int pageNo;
    private String fieldName;
    private boolean usableForSigning;

    public SignatureField(float x, float y, float width, float height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public float getX() { return x; }
    public void setX(float x) { this.x = x; }
    public float getY() { return y; }
    public void setY(float y) { this.y = y; }
    public float getWidth() { return width; }
    public void setWidth(float width) { this.width = width; }
    public float getHeight() { return height; }
    public void setHeight(float height) { this.height = height; }
    /** @return page number from 1 */
    public int getPageNo() { return pageNo; }
    public void setPageNo(int pageNo) { this.pageNo = pageNo; }
    public String getFieldName() { return fieldName; }
    public void setFieldName(String fieldName) { this.fieldName = fieldName; }
    /** @return false for a field that is already signed */
    public boolean isUsableForSigning() { return usableForSigning; }
    public void setUsableForSigning(boolean usableForSigning) { this.usableForSigning = usableForSigning; }
}
