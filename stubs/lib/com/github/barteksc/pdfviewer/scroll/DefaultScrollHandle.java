/* Stand-in for the PDF viewer library's default scroll handle (the placeholder page does not scroll). */
package com.github.barteksc.pdfviewer.scroll;

import android.content.Context;

public class DefaultScrollHandle implements ScrollHandle {
    public DefaultScrollHandle(Context context) {
    }
}
