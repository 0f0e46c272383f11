package backend;

import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * Stand-in for the backend's PDF tools, which run on a PDF uploaded to "pdfs/upload" (or one that
 * the backend made) and are served at its address followed by the tool's name, for the pages asked
 * ("pages", 0-based, all when none): "splitpdfs" a PDF of those pages, "pdftojpg" and "pdftopng" a
 * picture of each page (a zip of them for several pages), "pdftoword" an RTF document of their text
 * page by page, "makepdfsmaller" the PDF saved smaller (its pictures stored again as JPEG of lower
 * quality; "shrink=1" does the same for a split). Made with Apache PDFBox.
 */
final class PdfTools {
    private PdfTools() {
    }

    /** Answers [exchange] with what the [tool] makes of [pdf] for the [query]'s pages. */
    static void serve(HttpExchange exchange, byte[] pdf, String tool, String query) throws IOException {
        List<Integer> pages = new ArrayList<>();
        boolean shrink = tool.equals("makepdfsmaller");
        if (query != null) for (String pair : URLDecoder.decode(query, StandardCharsets.UTF_8).split("&")) {
            if (pair.startsWith("pages=")) for (String page : pair.substring(6).split(",")) pages.add(Integer.parseInt(page.trim()));
            if (pair.equals("shrink=1")) shrink = true;
        }
        ByteArrayOutputStream made = new ByteArrayOutputStream();
        String type;
        try (PDDocument source = Loader.loadPDF(pdf); PDDocument picked = new PDDocument()) {
            if (pages.isEmpty()) for (int i = 0; i < source.getNumberOfPages(); i++) pages.add(i);
            for (int page : pages) picked.importPage(source.getPage(page));
            if (tool.equals("pdftojpg") || tool.equals("pdftopng")) {
                String format = tool.substring(5);
                type = pages.size() > 1 ? "application/zip" : "image/" + (format.equals("jpg") ? "jpeg" : format);
                PDFRenderer renderer = new PDFRenderer(picked);
                if (pages.size() == 1) ImageIO.write(renderer.renderImageWithDPI(0, 144, ImageType.RGB), format, made);
                else try (ZipOutputStream zip = new ZipOutputStream(made)) {
                    for (int i = 0; i < pages.size(); i++) {
                        zip.putNextEntry(new ZipEntry("page_" + (pages.get(i) + 1) + "." + format));
                        ImageIO.write(renderer.renderImageWithDPI(i, 144, ImageType.RGB), format, zip);
                        zip.closeEntry();
                    }
                }
            } else if (tool.equals("pdftoword")) {
                type = "application/rtf";
                made.writeBytes(rtf(picked).getBytes(StandardCharsets.US_ASCII));
            } else {
                type = "application/pdf";
                if (shrink) for (PDPage page : picked.getPages()) storeAsJpeg(picked, page.getResources());
                picked.save(made);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, made.size());
        try (OutputStream out = exchange.getResponseBody()) {
            made.writeTo(out);
        }
    }

    /** Stores each picture of [resources] (and of its forms) again as a JPEG of lower quality. */
    private static void storeAsJpeg(PDDocument document, PDResources resources) throws IOException {
        if (resources == null) return;
        for (COSName name : resources.getXObjectNames()) {
            PDXObject object = resources.getXObject(name);
            if (object instanceof PDImageXObject image) resources.put(name, JPEGFactory.createFromImage(document, image.getImage(), 0.5f));
            else if (object instanceof PDFormXObject form) storeAsJpeg(document, form.getResources());
        }
    }

    /** An RTF document of the text of [document]'s pages, a page break between pages. */
    private static String rtf(PDDocument document) throws IOException {
        StringBuilder rtf = new StringBuilder("{\\rtf1\\ansi\\deff0{\\fonttbl{\\f0 Times New Roman;}}\n");
        PDFTextStripper stripper = new PDFTextStripper();
        for (int page = 1; page <= document.getNumberOfPages(); page++) {
            stripper.setStartPage(page);
            stripper.setEndPage(page);
            if (page > 1) rtf.append("\\page\n");
            for (String line : stripper.getText(document).split("\\R")) {
                for (char c : line.toCharArray())
                    rtf.append(c == '\\' || c == '{' || c == '}' ? "\\" + c : c < 128 ? String.valueOf(c) : "\\u" + (int) (short) c + "?");
                rtf.append("\\par\n");
            }
        }
        return rtf.append("}").toString();
    }
}
