package com.jalravik.isa.Utilities;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;

import java.util.ArrayList;

/**
 * The floor map: an image view that draws the pins it is given, each with its label, at their
 * points on the image.
 */
public class PinView extends SubsamplingScaleImageView {

    /** Pins of the last list given, with their labels. */
    private ArrayList<PointF> sPins = new ArrayList<>();
    private ArrayList<String> labels = new ArrayList<>();
    /** The single pin the view was last centred on, with its label (may be null). */
    private PointF sPin;
    private String pinLabel;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PinView(Context context) {
        this(context, null);
    }

    public PinView(Context context, AttributeSet attr) {
        super(context, attr);
        paint.setTextSize(14 * getResources().getDisplayMetrics().density);
    }

    /**
     * Pins every point of the list: the first is labelled with exhibitorName, the other with
     * myLocation (the list is the exhibitor's point, then the user's position).
     */
    public void setPin(ArrayList<PointF> pins, String myLocation, String exhibitorName) {
        sPins = new ArrayList<>(pins);
        labels = new ArrayList<>();
        for (int i = 0; i < sPins.size(); i++) {
            labels.add(i == 0 ? exhibitorName : myLocation);
        }
        invalidate();
    }

    public void setPin(PointF pin) {
        setPin(pin, null);
    }

    public void setPin(PointF pin, String label) {
        sPin = pin;
        pinLabel = label;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until the image is ready, as the view does for the image itself.
        if (!isReady()) {
            return;
        }
        for (int i = 0; i < sPins.size(); i++) {
            drawPin(canvas, sPins.get(i), labels.get(i));
        }
        if (sPin != null) {
            drawPin(canvas, sPin, pinLabel);
        }
    }

    private void drawPin(Canvas canvas, PointF source, String label) {
        PointF point = sourceToViewCoord(source);
        float radius = 8 * getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.RED);
        canvas.drawCircle(point.x, point.y, radius, paint);
        if (label != null) {
            paint.setColor(Color.BLACK);
            canvas.drawText(label, point.x + radius, point.y - radius, paint);
        }
    }
}
