/*
 * Reads child drawing order details from a ViewGroup, reaching its protected methods through
 * reflection. Each Method is looked up at most once and cached statically, with a resolved flag so
 * a failed lookup is not retried; reflective failures fall back to defaults.
 */
package com.kakao.adfit.k;

import android.os.Build;
import android.view.ViewGroup;

import java.lang.reflect.Method;

final class c0 {
    private static Method childrenDrawingOrderMethod;
    private static boolean childrenDrawingOrderMethodResolved;
    private static Method getChildDrawingOrderMethod;
    private static boolean getChildDrawingOrderMethodResolved;

    public static boolean isChildrenDrawingOrderEnabled(ViewGroup view) {
        if (!childrenDrawingOrderMethodResolved) {
            try {
                childrenDrawingOrderMethod = ViewGroup.class.getDeclaredMethod("isChildrenDrawingOrderEnabled");
                childrenDrawingOrderMethod.setAccessible(true);
            } catch (NoSuchMethodException ignored) {
            }
            // Set even when the lookup failed, so later calls go straight to the null check and
            // return false.
            childrenDrawingOrderMethodResolved = true;
        }
        if (childrenDrawingOrderMethod != null) {
            try {
                return (Boolean) childrenDrawingOrderMethod.invoke(view);
            } catch (ReflectiveOperationException e) {
                return false;
            }
        }
        return false;
    }

    public static int getChildDrawingOrder(ViewGroup view, int i) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From Android Q the public getChildDrawingOrder(int) is used directly.
            return view.getChildDrawingOrder(i);
        }
        if (!getChildDrawingOrderMethodResolved) {
            try {
                getChildDrawingOrderMethod = ViewGroup.class.getDeclaredMethod("getChildDrawingOrder", int.class, int.class);
                getChildDrawingOrderMethod.setAccessible(true);
            } catch (NoSuchMethodException ignored) {
            }
            getChildDrawingOrderMethodResolved = true;
        }
        if (getChildDrawingOrderMethod != null) {
            try {
                // The older protected form takes the child count first, then the drawing position.
                return (Integer) getChildDrawingOrderMethod.invoke(view, view.getChildCount(), i);
            } catch (ReflectiveOperationException e) {
                // On failure the drawing position is returned unchanged, which is the default
                // order.
                return i;
            }
        }
        return i;
    }
}
