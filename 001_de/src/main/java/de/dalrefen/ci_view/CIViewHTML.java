/*
 * Renders a parsed certificate as HTML, either as a fragment or as a complete page, and writes it
 * straight to a Writer the caller supplies. The static generate entry point builds a single-use
 * instance. Its constructor loads markup templates from a properties file that sits beside the
 * class, and localized labels from a resource bundle. The instance's generate then writes an
 * optional page head, the overview table, an optional details block and the closing markup, in
 * that order. The templates hold placeholders such as XXX, CSS_STATEMENT and TITLE, which are
 * filled through Hex.replace. With html4 the details slide open by script; otherwise they appear
 * inline or are reached through an anchor link.
 */
package de.dalrefen.ci_view;

import de.dalrefen.ci.BSource;
import de.dalrefen.ci.Flattable;
import de.dalrefen.ci.Hex;
import de.dalrefen.ci.asn1.ParseException;
import de.dalrefen.ci.asn1.x509.FlatCertificate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;

public class CIViewHTML {
	
    private Writer w;
    /**
     * Markup templates keyed by names such as "paragraph.certificate.row"; every output step reads
     * from here.
     */
    private Properties html;
    private FlatCertificate fc;
    private boolean onlyOverview;
    private String fingerprint;
    private ResourceBundle ciRes;
    /**
     * Prefix of the anchor name used for the details link when only the overview is written
     * inline.
     */
    private String ref;
    private boolean html4;
    private boolean shortDetails;
    private boolean standalone;
    private Locale locale;

    /**
     * Each call uses a fresh instance, so no state is shared between certificates or writers. The
     * caller keeps ownership of the Writer: it is neither flushed nor closed here.
     */
    public static void generate(FlatCertificate fc, Writer w, Locale locale, boolean onlyOverview,
                                boolean html4, boolean shortDetails, boolean standalone, String fingerprint, String ref) throws IOException {
        CIViewHTML x = new CIViewHTML(fc, w, locale, onlyOverview, html4, shortDetails, standalone, fingerprint, ref);
        x.generate();
    }

    private CIViewHTML(FlatCertificate fc, Writer w, Locale locale, boolean onlyOverview, boolean html4, boolean shortDetails,
            boolean standalone, String fingerprint, String ref) {
        this.fc = fc;
        this.w = w;
        // A null locale falls back to the JVM default, which is used both for the label bundle and
        // for the rest of the output.
        this.locale = locale != null ? locale : Locale.getDefault();
        this.html = new Properties();
        try {
            String s = CIViewHTML.class.getName();
            s = "/" + s.replace('.', '/');
            // The resource path is built from the class name, e.g.
            // "/de/dalrefen/ci_view/CIViewHTML.properties", so the file must stay beside the
            // class if it is renamed or moved.
            InputStream in = CIViewHTML.class.getResourceAsStream(s + ".properties");
            try {
                html.load(in);
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        } catch (IOException e) {
        }
        // Labels come from the bundle named after Flattable; ResourceBundle.getBundle throws
        // MissingResourceException if no bundle matches the locale or its fallbacks.
        this.ciRes = ResourceBundle.getBundle(Flattable.class.getName(), this.locale);
        this.onlyOverview = onlyOverview;
        this.html4 = html4;
        this.shortDetails = shortDetails;
        this.standalone = standalone;
        this.fingerprint = fingerprint;
        this.ref = ref;
    }
    
    private void generate() throws IOException {
        if (standalone) {
            writeIntro();
        }
        writeCertificateOverview();
        // In html4 mode the details are always written, even with onlyOverview, because the script
        // link in the overview toggles the elements with the vp_cert_ and v_cert_ ids that only
        // the details intro creates.
        if (html4 || !onlyOverview) {
            writeCertificateDetails();
        }
        // The certificate extro is written in every mode; the page extro only closes what
        // writeIntro opened, so both depend on the same standalone flag.
        w.write(html.getProperty("paragraph.certificate.extro"));
        if (standalone) {
            w.write(html.getProperty("extro"));
        }
    }
    
    private void writeIntro() throws IOException {
        // Chooses the template "doctype4" or "doctype3" by the html4 flag.
        w.write(html.getProperty("doctype" + (html4 ? "4" : "3")));
        String s = html.getProperty("intro");
        String cssContent = ".cv_left{vertical-align:top;text-align:right;font-weight:bold;color:#777777;padding:2px;}" +
                ".cv_left_sub{font-weight:normal;font-size:9px;}" +
                ".cv_right{vertical-align:top;text-align:left;padding:2px;width:auto;}" +
                ".cv_rightbold{vertical-align:top;font-weight:bold;white-space:nowrap;text-align:left;padding:2px;width:auto;}" +
                ".cv_rightexpired{vertical-align:top;white-space:nowrap;text-align:left;color:#772222;padding:2px;width:auto;}" +
                "div.section{text-align:right;font-weight:bold;color:#aaaaaa;}" +
                "td.line{color:#cccccc;}" +
                "div.slidedown{border-color:#cccccc;border-style:solid;border-width:1px;}" +
                "div.d_viewport{border:none;" + (html4 ? "overflow:hidden;height:1px;" : "") + "}" +
                "div.d_view{border:none;}"; 
        String css = html.getProperty("css");
        
        // The built-in rules are first wrapped in the "css" template, and the result is then put
        // into the intro at CSS_STATEMENT.
        css = Hex.replace(css, "CSS_CONTENT", cssContent);
        css = Hex.replace(css, "MEDIA", "all");
        cssContent = css;
        if (html4) {
            // This rewrites every "pt;" unit in the filled CSS template to "px;", only for html4
            // output.
            cssContent = cssContent.replaceAll("pt;", "px;");
        }
        s = Hex.replace(s, "CSS_STATEMENT", cssContent);
        String jsContent = "";
        if (html4) {
            String js = html.getProperty("js");
            // The script grows or shrinks a viewport in steps of 5% of the measured content
            // height, one step every 5 ms. For 200px of content each step moves 10px, so a full
            // slide takes 20 steps. At full height the style becomes "auto", so later content
            // changes are not clipped. The direction is chosen from whether the current height is
            // zero.
            js = Hex.replace(js, "JS_CONTENT", "var toggles=new Array();" +
                    "function Toggle(_detailer,_details){" +
                    "this.detailer=document.getElementById(_detailer);" +
                    "this.details=document.getElementById(_details);" +
                    "this.contentHeight=this.details.offsetHeight;" +
                    "this.animating=false;" +
                    "this.currentHeight=0;" +
                    "this.ddirection=1;" +
                    "this.prepare=function(){with(this){" +
                    "ddirection=currentHeight==0?+.05:-.05;" +
                    "animating=true;}};" +
                    "this.step=function(){with(this){" +
                    "if(!animating){return;}" +
                    "currentHeight=Math.round(Math.max(Math.min(contentHeight,currentHeight+contentHeight*ddirection),0));" +
                    "animating=currentHeight!=0&&currentHeight!=contentHeight;" +
                    "detailer.style.height=currentHeight==contentHeight?\"auto\":(currentHeight+\"px\");}}}" +
                    "function toggleDetails(_detailer,_details){" +
                    "var toggle=toggles[_detailer];if(!toggle){" +
                    "toggle=new Toggle(_detailer,_details);toggles[_detailer]=toggle;}toggle.prepare();animate(_detailer);}" +
                    "function animate(_detailer){" +
                    "var toggle=toggles[_detailer];if(!toggle||!toggle.animating){return;}" +
                    "toggle.step();setTimeout(\"animate('\"+_detailer+\"')\",5);}");
            jsContent = js;
        }
        s = Hex.replace(s, "JS_STATEMENT", jsContent);
        // The page title is the subject common name, escaped like all other shown text.
        s = Hex.replace(s, "TITLE", escapeHTML(fc.getSubjectCommonName()));
        w.write(s);
    }
    
    private void writeCertificateOverview() throws IOException {
        w.write(html.getProperty("paragraph.certificate.intro"));
        w.write(html.getProperty("paragraph.certificate.overview.intro"));
        // The first three pairs each get their own template: name, an ordinary row and a date row.
        // Any further pairs use the ordinary row template. A list with fewer pairs simply writes
        // fewer rows.
        List<Flattable.Pair> pairs = fc.getOverviewPairs(ciRes, shortDetails);
        Iterator<Flattable.Pair> it = pairs.iterator();
        if (it.hasNext()) {
            Flattable.Pair pair = it.next();
            String s = html.getProperty("paragraph.certificate.overview.name");
            s = Hex.replace(s, "XXX", escapeHTML(pair.label));
            s = Hex.replace(s, "XXX", escapeHTML(pair.value));
            w.write(s);
        }
        if (it.hasNext()) {
            Flattable.Pair pair = it.next();
            String s = html.getProperty("paragraph.certificate.overview.row");
            s = Hex.replace(s, "XXX", escapeHTML(pair.label));
            s = Hex.replace(s, "XXX", escapeHTML(pair.value));
            w.write(s);
        }
        if (it.hasNext()) {
            Flattable.Pair pair = it.next();
            String s = html.getProperty("paragraph.certificate.overview.date");
            // The date template receives three values in turn: the label, a class marker, and the
            // value.
            s = Hex.replace(s, "XXX", pair.label);
            Date notAfter = fc.getNotAfter();
            // The marker is "expired" when notAfter lies before the current time or is missing;
            // otherwise it is empty. For example, a certificate that ran out yesterday is marked,
            // and one valid until next year is not.
            if (notAfter != null) {
                s = Hex.replace(s, "XXX", fc.getNotAfter().before(new Date()) ? "expired" : "");
            } else {
                s = Hex.replace(s, "XXX", "expired");
            }
            s = Hex.replace(s, "XXX", escapeHTML(pair.value));
            w.write(s);
        }
        while (it.hasNext()) {
            Flattable.Pair pair = it.next();
            String s = html.getProperty("paragraph.certificate.overview.row");
            s = Hex.replace(s, "XXX", escapeHTML(pair.label));
            s = Hex.replace(s, "XXX", escapeHTML(pair.value));
            w.write(s);
        }
        String s;
        // The details link has three forms: a script call that toggles the inline block (html4),
        // an anchor into details written elsewhere (onlyOverview), or the fixed hreftag2 markup
        // when the details follow directly.
        if (html4) {
            s = html.getProperty("paragraph.certificate.javascript_href");
            s = Hex.replace(s, "XXX", "vp_cert_" + fingerprint);
            s = Hex.replace(s, "XXX", "v_cert_" + fingerprint);
            s = Hex.replace(html.getProperty("paragraph.certificate.hreftag"), "XXX", s);
            s = Hex.replace(s, "XXX", escapeHTML(ciRes.getString("details")));
            s = Hex.replace(html.getProperty("paragraph.certificate.overview.extro"), "XXX", s);
        } else if (onlyOverview) {
            // With ref "cert" and fingerprint "0123456789" the link target is
            // "#cert_details_0123456789", so whatever writes the details elsewhere must use the
            // same name.
            String refKey = ref + "_details_";
            s = Hex.replace(html.getProperty("paragraph.certificate.hreftag"), "XXX", "#" + refKey + fingerprint);
            s = Hex.replace(s, "XXX", escapeHTML(ciRes.getString("details")));
            s = Hex.replace(html.getProperty("paragraph.certificate.overview.extro"), "XXX", s);
        } else {
            s = Hex.replace(html.getProperty("paragraph.certificate.hreftag2"), "XXX", escapeHTML(ciRes.getString("details")));
            s = Hex.replace(html.getProperty("paragraph.certificate.overview.extro"), "XXX", s);
        }
        w.write(s);
    }

    private void writeCertificateDetails() throws IOException {
        String s = html.getProperty("paragraph.certificate.details.intro");
        // These ids must match the ones passed to the script link in writeCertificateOverview, or
        // the toggle finds no elements.
        s = Hex.replace(s, "XXX", "vp_cert_" + fingerprint);
        s = Hex.replace(s, "XXX", "v_cert_" + fingerprint);
        w.write(s);
        // Unlike the overview, every pair from flatten goes through the same four-way row choice
        // in buildRow.
        List<Flattable.Pair> result = fc.flatten(ciRes, shortDetails);
        for (Flattable.Pair pair: result) {
            buildRow(w, html, pair.label, pair.value);
        }
        w.write(html.getProperty("paragraph.certificate.details.extro"));
    }

    /**
     * The template is chosen by which parts are null: both null gives an empty separator row, a
     * value alone gives a value-only row, a label alone gives a title row, and both give a normal
     * two-column row.
     */
    public static void buildRow(Writer w, Properties html, String label, String value) throws IOException {
        if (label == null && value == null) {
            w.write(html.getProperty("paragraph.certificate.row.empty"));
        } else if (label == null && value != null) {
            String row = html.getProperty("paragraph.certificate.row.value");
            row = Hex.replace(row, "XXX", escapeHTML(value));
            w.write(row);
        } else if (label != null && value == null) {
            String row = html.getProperty("paragraph.certificate.row.title");
            row = Hex.replace(row, "XXX", escapeHTML(label));
            w.write(row);
        } else {
            String row = html.getProperty("paragraph.certificate.row");
            row = Hex.replace(row, "XXX", escapeHTML(label));
            row = Hex.replace(row, "XXX", escapeHTML(value));
            w.write(row);
        }
    }
    
    /**
     * Null input returns null rather than an empty string.
     */
    public static String escapeHTML(String s) {
        if (s == null) {
            return null;
        }
        // The ampersand is replaced first so the entities added for < and > are not escaped again.
        // For example, "a<b & c" becomes "a&lt;b &amp; c".
        s = s.replace("&", "&amp;");
        StringBuilder sb = new StringBuilder();
        for (char c: s.toCharArray()) {
            switch(c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                default: sb.append(c);
            }
        }
        // Line breaks become <br> only after < and > are escaped, so the tag stays markup.
        return Hex.replaceAll(sb.toString(), 10, "<br>");
    }
    
    public static void main(String[] args) throws ParseException, IOException {
        // This demo renders one sample certificate file as a standalone German page with full
        // details into output.html, using a fixed fingerprint and the ref "cert".
        File f = new File("test/testfiles/01e67dc5717fae4feb0752c4385a3d984c2bf8fa.atz");
        FlatCertificate c = FlatCertificate.Factory.generate(new BSource(f));
        File f2 = new File("output.html");
        Writer w = new OutputStreamWriter(new FileOutputStream(f2), "UTF-8");
        generate(c, w, Locale.GERMAN, false, false, false, true, "0123456789", "cert");
        // Closing the writer also flushes the buffered UTF-8 output to the file.
        w.close();
    }

}
