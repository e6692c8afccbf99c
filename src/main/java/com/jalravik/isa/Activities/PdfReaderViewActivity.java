/*
 * Opens a PDF named by the launching intent from the Download folder of external storage and
 * renders it in a PDFView. onCreate builds the file path, chooses a file or content URI depending
 * on the Android version and configures the viewer. The activity also receives the viewer's load,
 * page-change and page-error callbacks, and of these only load completion logs anything.
 */
package com.jalravik.isa.Activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.jalravik.isa.R;

import java.io.File;

public class PdfReaderViewActivity extends AppCompatActivity implements OnPageChangeListener, OnLoadCompleteListener, OnPageErrorListener {
    private String filename;
    private PDFView pdfView;
    Toolbar toolbarPdfReader;
    TextView pdftextview;

    /**
     * Passed as defaultPage, so the document opens at index 0, the first page; nothing changes it
     * later.
     */
    Integer pageNumber = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_reader_view);
        pdfView = (PDFView)findViewById(R.id.pdfView);

        toolbarPdfReader = (Toolbar) findViewById(R.id.toolbarPdfReader);
        setSupportActionBar(toolbarPdfReader);

        pdftextview = (TextView)findViewById(R.id.pdftextview);

        toolbarPdfReader.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PdfReaderViewActivity.this.finish();
                // Closing the screen plays the left_to_right and right_to_left animations instead
                // of the default transition.
                PdfReaderViewActivity. this.overridePendingTransition(R.anim.left_to_right,R.anim.right_to_left);
            }
        });

        Intent intent = getIntent();
        if(intent!=null){
            // If the "filename" extra is missing, the path becomes ".../Download/null", which
            // normally does not exist, so the toast below is shown.
            filename = intent.getStringExtra("filename");
            pdftextview.setText(filename);

            toolbarPdfReader.setNavigationIcon(getResources().getDrawable(R.drawable.ic_back_nav));

            File file = new File(Environment.getExternalStorageDirectory() + "/Download/" + filename);
            if (file.exists()) {
                Uri path;
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    path = Uri.fromFile(file);
                } else {
                    path = FileProvider.getUriForFile(PdfReaderViewActivity.this,
                            "com.jalravik.isa.provider", file);
                }
                pdfView.fromUri(path)
                .defaultPage(pageNumber)
                        .enableAnnotationRendering(true)
                        .onLoad(this)
                        .scrollHandle(new DefaultScrollHandle(this))
                        .spacing(10)
                        .autoSpacing(false)
                        .pageFitPolicy(FitPolicy.WIDTH)
                        .onRender(new OnRenderListener() {
                            @Override
                            public void onInitiallyRendered(int pages) {
                                // Once pages are first drawn, the page being shown is fitted to
                                // the view width again.
                                pdfView.fitToWidth(pdfView.getCurrentPage());
                            }
                        })
                        .onPageError(this)
                .load();
            } else {
                Toast.makeText(PdfReaderViewActivity.this, "file doesn't exists,download again", Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(PdfReaderViewActivity.this, "file doesn't exists,download again", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Load Complete
     * called when document fully loaded
     */
    @Override
    public void loadComplete(int nbPages) {
        // nbPages, the page count the viewer reports, is not used.
        Log.d("Load complete","Load Complete  ===  ");
    }

    /**
     * Page Changed
     * called when page is changed
     */
    @Override
    public void onPageChanged(int page, int pageCount) {
    }

    /**
     * Page Error
     * called when pdf page error
     */
    @Override
    public void onPageError(int page, Throwable t) {
    }

}
