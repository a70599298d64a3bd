/*
 * Stand-in for androidx.databinding:databinding-adapters' ViewBindingAdapter (not served): the
 * padding setters. int arguments widen to float; pixels are rounded.
 */
package androidx.databinding.adapters;

import android.view.View;

/**
 * Math.round makes a nonzero padding under half a pixel 0 here, while the library makes it one
 * pixel.
 */
public class ViewBindingAdapter {
    public static void setPaddingStart(View view, float padding) {
        view.setPaddingRelative(Math.round(padding), view.getPaddingTop(), view.getPaddingEnd(), view.getPaddingBottom());
    }

    public static void setPaddingTop(View view, float padding) {
        view.setPaddingRelative(view.getPaddingStart(), Math.round(padding), view.getPaddingEnd(), view.getPaddingBottom());
    }

    public static void setPaddingEnd(View view, float padding) {
        view.setPaddingRelative(view.getPaddingStart(), view.getPaddingTop(), Math.round(padding), view.getPaddingBottom());
    }

    public static void setPaddingBottom(View view, float padding) {
        view.setPaddingRelative(view.getPaddingStart(), view.getPaddingTop(), view.getPaddingEnd(), Math.round(padding));
    }
}
