/*
 * Sets the number on a badge layer inside a layered icon, reusing the BadgeDrawable already in the
 * ic_badge layer when there is one.
 */
package com.jalravik.isa.Utilities;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;

import com.jalravik.isa.R;

public class Utils2
{
    public static void setBadgeCount(Context context, LayerDrawable icon, int count)
    {
        Log.d("inside", "indireikljkjdkjdkd  " + count);

        BadgeDrawable badge;

        // Reuse drawable if possible
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge);
        // Any other drawable in that layer is replaced by a new BadgeDrawable.
        if (reuse != null && reuse instanceof BadgeDrawable)
        {
            Log.d("inside", "123456");

            badge = (BadgeDrawable) reuse;
        } else
        {
            badge = new BadgeDrawable(context);
            Log.d("inside", "090910901ns9ss");
        }
        badge.setCount(count);
        Log.d("akak", badge.toString() + "  akjsk" + badge.getCount());
        // mutate keeps the change from reaching other icons that share this drawable's state.
        icon.mutate();
        // If the icon has no layer with this id, setDrawableByLayerId returns false and nothing
        // changes.
        icon.setDrawableByLayerId(R.id.ic_badge, badge);
    }


}
