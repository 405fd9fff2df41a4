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
                Method declaredMethod = ViewGroup.class.getDeclaredMethod("isChildrenDrawingOrderEnabled", new Class[0]);
                childrenDrawingOrderMethod = declaredMethod;
                declaredMethod.setAccessible(true);
            } catch (NoSuchMethodException unused) {
            }
            childrenDrawingOrderMethodResolved = true;
        }
        if (childrenDrawingOrderMethod != null) {
            try {
                return (Boolean) childrenDrawingOrderMethod.invoke(view, new Object[0]);
            } catch (ReflectiveOperationException unused2) {
                return false;
            }
        }
        return false;
    }

    public static int getChildDrawingOrder(ViewGroup view, int i) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return view.getChildDrawingOrder(i);
        }
        if (!getChildDrawingOrderMethodResolved) {
            try {
                Method declaredMethod = ViewGroup.class.getDeclaredMethod("getChildDrawingOrder", Integer.TYPE, Integer.TYPE);
                getChildDrawingOrderMethod = declaredMethod;
                declaredMethod.setAccessible(true);
            } catch (NoSuchMethodException unused) {
            }
            getChildDrawingOrderMethodResolved = true;
        }
        if (getChildDrawingOrderMethod != null) {
            try {
                return ((Integer) getChildDrawingOrderMethod.invoke(view, Integer.valueOf(view.getChildCount()), Integer.valueOf(i))).intValue();
            } catch (ReflectiveOperationException unused2) {
                return i;
            }
        }
        return i;
    }
}
