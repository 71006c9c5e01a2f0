/*
 * Stand-in for the host's PDF renderer: Robolectric's PdfDocument does not work on these machines
 * ("document is closed!"). This shadow, registered for every Robolectric run in
 * robolectric.properties, gives each page a canvas that keeps the text drawn on it, and writeTo
 * writes that text, page by page, one line per drawText.
 */
package com.ixnevan.movil.stub;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    static class Pagina extends Canvas {
        final StringBuilder texto = new StringBuilder();

        Pagina(int ancho, int alto) {
            super(Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            super.drawText(text, x, y, paint);
            texto.append(text).append('\n');
        }
    }

    private final List<Pagina> paginas = new ArrayList<>();

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        Pagina pagina = new Pagina(pageInfo.getPageWidth(), pageInfo.getPageHeight());
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, pagina), ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        paginas.add((Pagina) page.getCanvas());
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        for (Pagina pagina : paginas) {
            out.write(pagina.texto.toString().getBytes(StandardCharsets.UTF_8));
        }
        out.flush();
    }

    @Implementation
    protected void close() {
    }
}
