package backend;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the backend's document conversion ("pdfs/convert"): turns an uploaded document into
 * a PDF of its text. Word and PowerPoint files of today (docx, pptx) give the text of their
 * paragraphs; older and other files (doc, ppt, ai) the readable runs of their bytes.
 */
final class DocumentConverter {
    private static final int LINES_PER_PAGE = 50;

    private DocumentConverter() {
    }

    static byte[] toPdf(String fileName, byte[] content) throws IOException {
        String name = fileName.toLowerCase();
        List<String> lines = name.endsWith(".docx") || name.endsWith(".pptx") ? officeText(content) : readableRuns(content);
        if (lines.isEmpty()) lines.add(fileName);
        return pdfOf(lines);
    }

    /** The paragraphs of a docx's body, or of a pptx's slides in their order. */
    private static List<String> officeText(byte[] content) throws IOException {
        TreeMap<String, String> parts = new TreeMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(content))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry())
                if (entry.getName().equals("word/document.xml") || entry.getName().matches("ppt/slides/slide\\d+\\.xml"))
                    parts.put(String.format("%08d", entry.getName().replaceAll("\\D", "").isEmpty() ? 0
                        : Integer.parseInt(entry.getName().replaceAll("\\D", ""))), new String(zip.readAllBytes(), StandardCharsets.UTF_8));
        }
        List<String> lines = new ArrayList<>();
        Pattern text = Pattern.compile("<(?:w|a):t(?:\\s[^>]*)?>([^<]*)</(?:w|a):t>");
        for (String xml : parts.values())
            for (String paragraph : xml.split("</(?:w|a):p>")) {
                StringBuilder line = new StringBuilder();
                Matcher m = text.matcher(paragraph);
                while (m.find()) line.append(m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&"));
                if (line.length() > 0) lines.add(line.toString());
            }
        return lines;
    }

    /** The runs of four or more printable characters in [content]. */
    private static List<String> readableRuns(byte[] content) {
        List<String> lines = new ArrayList<>();
        Matcher m = Pattern.compile("[\\x20-\\x7e]{4,}").matcher(new String(content, StandardCharsets.ISO_8859_1));
        while (m.find()) lines.add(m.group().trim());
        return lines;
    }

    /** A PDF with [lines] in Helvetica, fifty to a page. */
    private static byte[] pdfOf(List<String> lines) {
        List<String> objects = new ArrayList<>();
        int pages = (lines.size() + LINES_PER_PAGE - 1) / LINES_PER_PAGE;
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < pages; p++) kids.append(4 + 2 * p).append(" 0 R ");
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        for (int p = 0; p < pages; p++) {
            StringBuilder stream = new StringBuilder("BT /F1 11 Tf 14 TL 50 800 Td\n");
            for (String line : lines.subList(p * LINES_PER_PAGE, Math.min(lines.size(), (p + 1) * LINES_PER_PAGE)))
                stream.append('(').append(line.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") Tj T*\n");
            stream.append("ET");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                + (5 + 2 * p) + " 0 R >>");
            objects.add("<< /Length " + stream.toString().getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + stream + "\nendstream");
        }
        return pdfOfObjects(objects);
    }

    /** The PDF file of [objects], numbered from 1, the first being the catalog. */
    private static byte[] pdfOfObjects(List<String> objects) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.size(); i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n");
        return out.toByteArray();
    }

    /** [value] in [unit] ("px" at 96 to the inch, "in", "cm", "mm", else points) as PDF points. */
    static double points(double value, String unit) {
        switch (unit) {
            case "px": return value * 72 / 96;
            case "in": return value * 72;
            case "cm": return value * 72 / 2.54;
            case "mm": return value * 72 / 25.4;
            default: return value;
        }
    }

    /**
     * A print proof: a page for each box {width, height, left, top, right, bottom} in points, as
     * large as the page with its bleed, its trim line drawn where the bleed ends.
     */
    static byte[] proofPdf(List<double[]> boxes) {
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int p = 0; p < boxes.size(); p++) kids.append(4 + 2 * p).append(" 0 R ");
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + boxes.size() + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        for (int p = 0; p < boxes.size(); p++) {
            double[] b = boxes.get(p);
            double width = b[0] + b[2] + b[4], height = b[1] + b[3] + b[5];
            String stream = String.format(java.util.Locale.ROOT, "0.5 w %.2f %.2f %.2f %.2f re S\nBT /F1 11 Tf %.2f %.2f Td (Page %d) Tj ET",
                b[2], b[5], b[0], b[1], b[2] + 8, b[5] + 8, p + 1);
            objects.add(String.format(java.util.Locale.ROOT, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 %.2f %.2f] /TrimBox [%.2f %.2f %.2f %.2f]"
                + " /Resources << /Font << /F1 3 0 R >> >> /Contents %d 0 R >>", width, height, b[2], b[5], b[2] + b[0], b[5] + b[1], 5 + 2 * p));
            objects.add("<< /Length " + stream.getBytes(StandardCharsets.ISO_8859_1).length + " >>\nstream\n" + stream + "\nendstream");
        }
        return pdfOfObjects(objects);
    }

    private static void write(ByteArrayOutputStream out, String text) {
        out.writeBytes(text.getBytes(StandardCharsets.ISO_8859_1));
    }
}
