/*
 * Drawing goes through startPage, which returns a Page whose canvas records text while painting a
 * white, page-sized Bitmap; writeTo later turns every recorded page into a PDFBox page. Reading
 * runs the other way: the shadowed renderer constructor loads the file into a PDDocument, and each
 * opened page reaches that document through Shadow.extract on its renderer.
 */
package phone;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.state.RenderingMode;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/**
 * STAND-IN for the phone's PDF engine, which Robolectric lacks (the framework's PdfDocument and
 * PdfRenderer call native code that it does not have): shadows, named in robolectric.properties.
 * A page's canvas is a plain Canvas on a page-sized Bitmap, so the app's drawing is done by
 * Robolectric's own graphics; the text drawn on it is noted with its place. Apache PDFBox does the
 * rest: writing keeps each page as its picture with the noted text laid invisibly over it (as in
 * a scanned, searchable PDF), and the renderer draws a page of any PDF into the app's Bitmap.
 */
public final class PdfEngine {

    private PdfEngine() {
    }

    /** A page being drawn: its picture, and each piece of text drawn on it (text, x, y, size). */
    static final class PageCanvas extends Canvas {
        final Bitmap picture;
        final List<Object[]> texts = new ArrayList<>();

        PageCanvas(Bitmap picture) {
            super(picture);
            this.picture = picture;
        }

        private void note(CharSequence text, float x, float y, Paint paint) {
            float[] at = {x, y};
            Matrix matrix = new Matrix();
            getMatrix(matrix);
            matrix.mapPoints(at);
            texts.add(new Object[]{text.toString(), at[0], at[1], paint.getTextSize() * matrix.mapRadius(1)});
        }

        @Override
        public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
            note(new String(text, index, count), x, y, paint);
            super.drawText(text, index, count, x, y, paint);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            note(text, x, y, paint);
            super.drawText(text, x, y, paint);
        }

        @Override
        public void drawText(String text, int start, int end, float x, float y, Paint paint) {
            note(text.substring(start, end), x, y, paint);
            super.drawText(text, start, end, x, y, paint);
        }

        @Override
        public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            note(text.subSequence(start, end), x, y, paint);
            super.drawText(text, start, end, x, y, paint);
        }

        @Override
        public void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount, float x, float y,
                                boolean isRtl, Paint paint) {
            note(new String(text, index, count), x, y, paint);
            super.drawTextRun(text, index, count, contextIndex, contextCount, x, y, isRtl, paint);
        }

        @Override
        public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd, float x, float y,
                                boolean isRtl, Paint paint) {
            note(text.subSequence(start, end), x, y, paint);
            super.drawTextRun(text, start, end, contextStart, contextEnd, x, y, isRtl, paint);
        }
    }

    @Implements(PdfDocument.class)
    public static class Document {
        static {
            System.setProperty("java.awt.headless", "true");
        }

        private final List<PageCanvas> pages = new ArrayList<>();

        @Implementation
        public PdfDocument.Page startPage(PdfDocument.PageInfo info) {
            PageCanvas canvas = new PageCanvas(Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888));
            canvas.drawColor(0xFFFFFFFF);
            pages.add(canvas);
            return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                    ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, info));
        }

        @Implementation
        public void finishPage(PdfDocument.Page page) {
        }

        @Implementation
        public void writeTo(OutputStream out) throws IOException {
            try (PDDocument document = new PDDocument()) {
                PDType1Font font = new PDType1Font(Standard14Fonts.FontName.HELVETICA);
                for (PageCanvas page : pages) {
                    int width = page.picture.getWidth();
                    int height = page.picture.getHeight();
                    PDPage pdfPage = new PDPage(new PDRectangle(width, height));
                    document.addPage(pdfPage);
                    BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                    int[] pixels = new int[width * height];
                    page.picture.getPixels(pixels, 0, width, 0, 0, width, height);
                    picture.setRGB(0, 0, width, height, pixels, 0, width);
                    try (PDPageContentStream content = new PDPageContentStream(document, pdfPage)) {
                        content.drawImage(LosslessFactory.createFromImage(document, picture), 0, 0, width, height);
                        content.setRenderingMode(RenderingMode.NEITHER);
                        for (Object[] text : page.texts) {
                            content.beginText();
                            content.setFont(font, (float) text[3]);
                            content.newLineAtOffset((float) text[1], height - (float) text[2]);
                            content.showText(encodable(font, (String) text[0]));
                            content.endText();
                        }
                    }
                }
                document.save(out);
            }
        }

        /** The text, each character that the font has no code for shown as '?'. */
        private static String encodable(PDType1Font font, String text) {
            StringBuilder shown = new StringBuilder();
            for (char c : text.toCharArray()) {
                try {
                    font.encode(String.valueOf(c));
                    shown.append(c);
                } catch (IllegalArgumentException | IOException e) {
                    shown.append('?');
                }
            }
            return shown.toString();
        }
    }

    @Implements(PdfRenderer.class)
    public static class Renderer {
        static {
            System.setProperty("java.awt.headless", "true");
        }

        @RealObject
        PdfRenderer real;
        PDDocument document;

        /** Reads the whole PDF; the descriptor is the renderer's, closed once read. */
        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) throws IOException {
            try (InputStream in = new ParcelFileDescriptor.AutoCloseInputStream(input)) {
                document = Loader.loadPDF(in.readAllBytes());
            }
        }

        @Implementation
        public int getPageCount() {
            return document.getNumberOfPages();
        }

        @Implementation
        public PdfRenderer.Page openPage(int index) {
            return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                    ClassParameter.from(PdfRenderer.class, real), ClassParameter.from(int.class, index));
        }

        @Implementation
        public void close() throws IOException {
            document.close();
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class RendererPage {
        private PDDocument document;
        private int index;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.document = ((Renderer) Shadow.extract(renderer)).document;
            this.index = index;
        }

        @Implementation
        public int getWidth() {
            return (int) document.getPage(index).getMediaBox().getWidth();
        }

        @Implementation
        public int getHeight() {
            return (int) document.getPage(index).getMediaBox().getHeight();
        }

        /** Draws the page, scaled to the Bitmap's width, into it. */
        @Implementation
        public void render(Bitmap destination, Rect clip, Matrix transform, int renderMode) {
            try {
                BufferedImage image = new PDFRenderer(document).renderImage(index, destination.getWidth() / (float) getWidth(), ImageType.ARGB);
                int width = Math.min(image.getWidth(), destination.getWidth());
                int height = Math.min(image.getHeight(), destination.getHeight());
                destination.setPixels(image.getRGB(0, 0, width, height, null, 0, width), 0, width, 0, 0, width, height);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Implementation
        public void close() {
        }
    }
}
