// Stand-in for the maker's signature library (no registry serves it): writer of a validation report.
package de.drariren.csl.uom.output;

import de.drariren.csl.uom.validate.ResultInterpreter;
import de.drariren.csl.uom.validate.ValidateResponse;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public interface OutputPlugin {
    /** Interpreters that layout runs over the validated document; their results go into the report. */
    void setResultInterpreter(List<ResultInterpreter> interpreters);

    /** Known key: "summary_inspection" (Boolean) adds a summary section. */
    void setAdditionalSettings(Map<String, Object> settings);

    /** Writes the report; does not close out. */
    void layout(ValidateResponse response, OutputStream out) throws IOException, LayoutException;
}
