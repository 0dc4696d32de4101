// Stand-in for the maker's signature library (no registry serves it): one document to sign.
package de.drariren.csl.uom.core.impl;

import java.util.ArrayList;
import java.util.List;

import de.drariren.csl.uom.DataToBeSigned;
import de.drariren.csl.uom.Document;

public class DataToBeSignedImpl implements DataToBeSigned {
    private final Document document;

    public DataToBeSignedImpl(Document document) {
        this.document = document;
    }

    @Override
    public Document getDocument() {
        return document;
    }

    public static List<DataToBeSigned> getList(Document... documents) {
        List<DataToBeSigned> list = new ArrayList<>();
        for (Document d : documents) {
            list.add(new DataToBeSignedImpl(d));
        }
        return list;
    }
}
