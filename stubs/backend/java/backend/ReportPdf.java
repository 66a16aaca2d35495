// Stand-in replacement of the app's REST backend, for the tests and the start command: renders the report PDF
// that the "report" endpoint returns. Textual reports list the counts as lines; graphical reports
// draw one bar per count with the same "Label: N" text beside it.
package backend;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

final class ReportPdf {

    private static final float MARGIN = 50, LINE = 18, BAR_X = 220, BAR_MAX_WIDTH = 300, BAR_HEIGHT = 11;

    private final PDDocument document = new PDDocument();
    private final PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
    private final PDType1Font bold = new PDType1Font(Standard14Fonts.FontName.HELVETICA_BOLD);
    private PDPageContentStream content;
    private float y;

    private ReportPdf() {}

    /** A PDF with a title, the header lines and one line (or bar) per count, in map order. */
    static byte[] render(String title, List<String> header, Map<String, Integer> counts, boolean graphical)
            throws IOException {
        ReportPdf pdf = new ReportPdf();
        try (PDDocument document = pdf.document) {
            pdf.newPage();
            pdf.text(title, pdf.bold, 18, MARGIN);
            pdf.y -= 6;
            for (String line : header) pdf.text(line, pdf.font, 12, MARGIN);
            pdf.y -= LINE;
            int max = counts.values().stream().mapToInt(Integer::intValue).max().orElse(0);
            for (Map.Entry<String, Integer> count : counts.entrySet()) {
                if (pdf.y < MARGIN) pdf.newPage();
                if (graphical && count.getValue() > 0) {
                    pdf.content.setNonStrokingColor(0.2f, 0.4f, 0.7f);
                    pdf.content.addRect(BAR_X, pdf.y - 2, BAR_MAX_WIDTH * count.getValue() / max, BAR_HEIGHT);
                    pdf.content.fill();
                    pdf.content.setNonStrokingColor(0f, 0f, 0f);
                }
                pdf.text(count.getKey() + ": " + count.getValue(), pdf.font, 12, MARGIN);
            }
            pdf.content.close();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            document.save(out);
            return out.toByteArray();
        }
    }

    private void newPage() throws IOException {
        if (content != null) content.close();
        PDPage page = new PDPage(PDRectangle.A4);
        document.addPage(page);
        content = new PDPageContentStream(document, page);
        y = page.getMediaBox().getHeight() - MARGIN;
    }

    private void text(String line, PDType1Font textFont, float size, float x) throws IOException {
        content.beginText();
        content.setFont(textFont, size);
        content.newLineAtOffset(x, y);
        content.showText(printable(line));
        content.endText();
        y -= LINE;
    }

    /** The standard Helvetica font only encodes WinAnsi; anything else becomes '?'. */
    private static String printable(String s) {
        StringBuilder out = new StringBuilder();
        for (char c : s.toCharArray()) {
            out.append(c >= 0x20 && c <= 0x7E || c >= 0xA0 && c <= 0xFF ? c : Character.isWhitespace(c) ? ' ' : '?');
        }
        return out.toString();
    }
}
