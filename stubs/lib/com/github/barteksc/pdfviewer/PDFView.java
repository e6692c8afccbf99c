/*
 * Stand-in for the PDF viewer library's PDFView (its served fork renders through Android-only native
 * code): it opens the file given, counts its pages, reports the count to the load and render
 * listeners and shows a plain page placeholder.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Draws no pages, unlike the library; it only shows "Page 1 of 3" style text.
 */
public class PDFView extends TextView {
    private int currentPage;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
        setBackgroundColor(Color.WHITE);
        setGravity(Gravity.CENTER);
    }

    public Configurator fromUri(Uri uri) {
        return new Configurator(uri);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /**
     * Does nothing here; the library fits the page to the width.
     */
    public void fitToWidth(int page) {
    }

    public class Configurator {
        private final Uri uri;
        private int defaultPage;
        private OnLoadCompleteListener onLoad;
        private OnRenderListener onRender;
        private OnPageErrorListener onPageError;

        Configurator(Uri uri) {
            this.uri = uri;
        }

        public Configurator defaultPage(int page) { defaultPage = page; return this; }
        /**
         * This, scrollHandle, spacing, autoSpacing and pageFitPolicy ignore their arguments,
         * unlike the library.
         */
        public Configurator enableAnnotationRendering(boolean on) { return this; }
        public Configurator onLoad(OnLoadCompleteListener l) { onLoad = l; return this; }
        public Configurator scrollHandle(ScrollHandle handle) { return this; }
        public Configurator spacing(int dp) { return this; }
        public Configurator autoSpacing(boolean on) { return this; }
        public Configurator pageFitPolicy(FitPolicy policy) { return this; }
        public Configurator onRender(OnRenderListener l) { onRender = l; return this; }
        public Configurator onPageError(OnPageErrorListener l) { onPageError = l; return this; }

        public void load() {
            post(new Runnable() {
                @Override
                public void run() {
                    int pages = 0;
                    try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                        Matcher m = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])").matcher(out.toString("ISO-8859-1"));
                        while (m.find()) pages++;
                    } catch (Exception e) {
                        // Load failures reach the page error listener here; the library reports
                        // them to its load error listener.
                        if (onPageError != null) onPageError.onPageError(defaultPage, e);
                        return;
                    }
                    currentPage = defaultPage;
                    setText("Page " + (currentPage + 1) + " of " + pages);
                    if (onLoad != null) onLoad.loadComplete(pages);
                    if (onRender != null) onRender.onInitiallyRendered(pages);
                }
            });
        }
    }
}
