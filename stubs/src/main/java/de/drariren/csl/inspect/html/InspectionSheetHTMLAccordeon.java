// Stand-in for the maker's signature library (no registry serves it): inspection sheet as one HTML file whose
// sections (document, signatures, certificates, timestamps) open and close.
package de.drariren.csl.inspect.html;

import de.drariren.csl.inspect.InspectionSheet;
import de.drariren.csl.uom.validate.ValidateResponse;
import de.drariren.csl.uom.validate.commons.MajorTotalResult;
import de.drariren.csl.validate.svp.ObjectValidationResult;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;

public class InspectionSheetHTMLAccordeon extends InspectionSheet {
    private static final String STYLE = "body{font-family:sans-serif;margin:2em}table{border-collapse:collapse}"
            + "th,td{text-align:left;padding:2px 8px;vertical-align:top}details{margin:6px 0 6px 1em}"
            + "summary{cursor:pointer;font-weight:bold}.total_passed{color:#070}.total_failed{color:#b00}"
            + ".indeterminate,.not_validated{color:#a60}";

    public InspectionSheetHTMLAccordeon(Locale locale) {
        super(locale);
    }

    @Override
    protected void write(ValidateResponse response, OutputStream out) throws IOException {
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html lang=\"").append(getLocale().getLanguage())
                .append("\"><head><meta charset=\"UTF-8\"><title>").append(escape(label("title")))
                .append("</title><style>").append(STYLE).append("</style></head><body>\n<h1>")
                .append(escape(label("title"))).append("</h1>\n");
        table(html, header(response));
        if (!summary().isEmpty()) {
            html.append("<h2>").append(escape(label("summary"))).append("</h2>\n");
            table(html, summary());
        }
        ObjectValidationResult document = response.getDocumentValidationResult();
        for (ObjectValidationResult child : document.getChildren()) {
            section(html, child);
        }
        if (!document.getChecks().isEmpty()) {
            table(html, rows(document));
        }
        out.write(html.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    private void section(StringBuilder html, ObjectValidationResult result) {
        html.append("<details open><summary class=\"").append(cssClass(result.getMajor())).append("\">")
                .append(escape(title(result))).append("</summary>\n");
        table(html, rows(result));
        for (ObjectValidationResult child : result.getChildren()) {
            section(html, child);
        }
        html.append("</details>\n");
    }

    private static String cssClass(MajorTotalResult result) {
        return result.name().toLowerCase(Locale.ROOT);
    }

    private static void table(StringBuilder html, List<String[]> rows) {
        html.append("<table>\n");
        for (String[] row : rows) {
            html.append("<tr><th>").append(escape(row[0])).append("</th><td>").append(escape(row[1])).append("</td></tr>\n");
        }
        html.append("</table>\n");
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
