/*
 * Holds the outcome of one processed input file: a detail message, the input file name, the
 * produced result files and a numeric return code. JAXB maps the fields directly in the listed
 * element order, so the accessors are not used when XML is read or written.
 */
package de.dalrefen.ecard.client.webservice.client;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "result", propOrder = {"detailMessage", "inputFileName", "resultFiles", "returnCode"})
public class Result {

    private String detailMessage;
    private String inputFileName;
    @XmlElement(nillable = true)
    protected List<String> resultFiles;
    private int returnCode;

    public String getDetailMessage() {
        return detailMessage;
    }

    public void setDetailMessage(String value) {
        this.detailMessage = value;
    }

    public String getInputFileName() {
        return inputFileName;
    }

    public void setInputFileName(String value) {
        this.inputFileName = value;
    }

    // The list is created lazily and handed out live, so callers add result files to it directly;
    // that is why there is no setter, and it never returns null even when the XML had no such
    // element.
    public List<String> getResultFiles() {
        if (resultFiles == null) {
            resultFiles = new ArrayList<String>();
        }
        return this.resultFiles;
    }

    public int getReturnCode() {
        return returnCode;
    }

    public void setReturnCode(int value) {
        this.returnCode = value;
    }
}
