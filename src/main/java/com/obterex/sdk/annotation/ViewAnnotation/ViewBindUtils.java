package com.obterex.sdk.annotation.ViewAnnotation;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.ResourceUtils;

import java.lang.reflect.Field;

/**
 * 自定义ACTIVITY初始化注入工具。
 *
 */
public class ViewBindUtils {
    /**
     * 参数传入,用于 ACTIVITY的注入使用的
     *
     * @param act
     */
    public static void BindAnalyz(Activity act) {
        // Binds against the decor view, so ids anywhere in the activity's window can be found.
        View v = act.getWindow().getDecorView();
        BindAnalyz(act, v);
    }

    /**
     * 用于 DIALOG、PAD 或者 ACTIVITY 注入使用
     *
     * @param act 启动类
     * @param v   视图对象
     */
    public static void BindAnalyz(Object act, View v) {
        //获取对应的Class
        Class<?> clazz = act.getClass();
        //获取字段属性集合
        Field[] fields = clazz.getDeclaredFields();
        //注入控件对象
        bindId(fields, act, v);
    }

    /**
     * 注入控件对象
     *
     * @param act
     */
    private static void bindId(Field[] fields, Object act, View v) {
        // Only fields declared in the object's own class are scanned; fields inherited from
        // superclasses are never bound.
        for (Field field : fields) {
            //访问权限
            field.setAccessible(true);
            ViewBindId idAnno = field.getAnnotation(ViewBindId.class);
            if (idAnno != null) {
                try {
                    // The id name is resolved through the current activity, not through act. An id
                    // not found under v sets the field to null.
                    int resId = ResourceUtils.getId(ContextUtils.getCurrentActivity(), idAnno.id());
                    View valView = v.findViewById(resId);
                    field.set(act, valView);
                } catch (Exception e) {
                    // A failing field is logged and skipped; the remaining fields are still bound.
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 注入视图对象
     *
     * @param act
     */
    private static View bindLayout(Field[] fields, Activity act) {
        //视图对象
        View val = null;
        //转换工具
        LayoutInflater layoutInflater = (LayoutInflater) act
                .getBaseContext().getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE);
        // Returns the view of the first annotated field that inflates and sets; a failing field is
        // skipped and the next one tried. Returns null if none succeeds.
        for (Field field : fields) {
            //访问权限
            field.setAccessible(true);
            ViewBindInflater layoutAnno = field
                    .getAnnotation(ViewBindInflater.class);
            if (layoutAnno != null) {
                try {
                    int resId = ResourceUtils.getLayoutId(act,layoutAnno.layout());
                    View valView = layoutInflater.inflate(resId, null);
                    field.set(act, valView);
                    val = (View) field.get(act);
                    return val;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return val;
    }
}
