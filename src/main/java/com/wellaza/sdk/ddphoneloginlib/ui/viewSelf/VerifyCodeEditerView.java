/*
 * Shows a typed verification code as six separate boxes that mirror the text of a hidden edit
 * field inside an inflated layout. Each change to the field comes back through this view's
 * TextWatcher callbacks, which redraw the boxes from the current text. A tap on the box row is
 * intercepted here and turned into focus plus a soft-keyboard request for the field, the same
 * steps setForcuse runs on demand. Callers read the text with getVerifyCode and reset the field
 * and boxes with clearUi.
 */
package com.wellaza.sdk.ddphoneloginlib.ui.viewSelf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellaza.sdk.core.util.ResourceLoader;

/**
 * Both constructors run init, and touch and text handling use the fields it fills without null
 * checks.
 */
public class VerifyCodeEditerView extends RelativeLayout implements TextWatcher {
    private EditText innerEditText;
    private LinearLayout showVerifyCode;

    /**
     * Box N shows character N-1 of the field's text and is hidden when the text is shorter than N.
     */
    private TextView code1;
    private TextView code2;
    private TextView code3;
    private TextView code4;
    private TextView code5;
    private TextView code6;
    private Context mContext;

    public VerifyCodeEditerView(Context context) {
        this(context, null);
    }

    public VerifyCodeEditerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root the inflated layout's own layout_* attributes are not applied, and
        // addView later gives it default parameters; getIdentifier finds the layout by name at run
        // time, so it must exist under that name in the app package.
        View view = inflater.inflate(context.getResources().getIdentifier("verify_code_editer_layout",
                "layout", context.getPackageName()), null);

        innerEditText = view.findViewById(ResourceLoader.getResViewId(context, "inner_editer_v"));
        // Registering this view as watcher is what keeps the boxes in step with the field.
        innerEditText.addTextChangedListener(this);

        showVerifyCode = view.findViewById(ResourceLoader.getResViewId(context, "verify_code_ly"));
        code1 = view.findViewById(ResourceLoader.getResViewId(context, "ver_code_1"));
        code2 = view.findViewById(ResourceLoader.getResViewId(context, "ver_code_2"));
        code3 = view.findViewById(ResourceLoader.getResViewId(context, "ver_code_3"));
        code4 = view.findViewById(ResourceLoader.getResViewId(context, "ver_code_4"));
        code5 = view.findViewById(ResourceLoader.getResViewId(context, "ver_code_5"));
        code6 = view.findViewById(ResourceLoader.getResViewId(context, "ver_code_6"));

        addView(view);

    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.e("VerifyCode", "onInterceptTouchEvent");
        Rect hitRect = new Rect();
        showVerifyCode.getHitRect(hitRect);
        // getHitRect gives the row's bounds in its parent's coordinates, checked against the touch
        // point in this view's coordinates; touches outside get normal handling.
        if (!hitRect.contains((int) ev.getX(), (int) ev.getY())) {
            return super.onInterceptTouchEvent(ev);
        }

        Log.e("VerifyCode", "onInterceptTouchEvent contains");
        innerEditText.setFocusable(true);
        innerEditText.setFocusableInTouchMode(true);
        innerEditText.requestFocus();

        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(innerEditText, 0);

        // Returning true takes over the gesture, so children no longer see it and its remaining
        // events go to onTouchEvent.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Log.e("VerifyCode", "onTouchEvent ");
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        Log.e("VerifyCode", "beforeTextChanged count:" + count);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        Log.e("VerifyCode", "count:" + count);
        // Runs on every change, deletions and the empty text after clearUi included, so the boxes
        // are rebuilt each time.
        if (s.length() >= 0) {
            changeUiWhenTextChange(s);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    /**
     * 监听输入的验证码变化要做的ui变化
     *
     * @param s
     */

    private void changeUiWhenTextChange(CharSequence s) {
        // Hiding every box first makes positions past the new length disappear, e.g. going from
        // "1234" to "123" hides box four.
        code1.setVisibility(INVISIBLE);
        code2.setVisibility(INVISIBLE);
        code3.setVisibility(INVISIBLE);
        code4.setVisibility(INVISIBLE);
        code5.setVisibility(INVISIBLE);
        code6.setVisibility(INVISIBLE);
        if (!TextUtils.isEmpty(s.toString())) {
            int count = s.length();
            Log.e("VerifyCode", "count:" + count);
            // With "12345678" boxes one to six show "1" to "6", while the seventh and eighth
            // characters reach default and are not shown.
            for (int i = 1; i <= count; i++) {
                switch (i) {
                    case 1:
                        code1.setText(String.valueOf(s.charAt(i - 1)));
                        code1.setVisibility(VISIBLE);
                        break;
                    case 2:
                        code2.setText(String.valueOf(s.charAt(i - 1)));
                        code2.setVisibility(VISIBLE);
                        break;
                    case 3:
                        code3.setText(String.valueOf(s.charAt(i - 1)));
                        code3.setVisibility(VISIBLE);
                        break;
                    case 4:
                        code4.setText(String.valueOf(s.charAt(i - 1)));
                        code4.setVisibility(VISIBLE);
                        break;
                    case 5:
                        code5.setText(String.valueOf(s.charAt(i - 1)));
                        code5.setVisibility(VISIBLE);
                        break;
                    case 6:
                        code6.setText(String.valueOf(s.charAt(i - 1)));
                        code6.setVisibility(VISIBLE);
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * Returns null, not an empty string, when nothing has been typed.
     */
    public String getVerifyCode() {
        if (innerEditText != null && !TextUtils.isEmpty(innerEditText.getText())) {
            return innerEditText.getText().toString();
        } else {
            return null;
        }
    }


    public void clearUi() {
        innerEditText.setText("");
        changeUiWhenTextChange("");
    }

    /**
     * The field is made focusable and focused before the keyboard is requested for it.
     */
    public void setForcuse() {
        if (innerEditText != null) {
            innerEditText.setFocusable(true);
            innerEditText.setFocusableInTouchMode(true);
            innerEditText.requestFocus();

            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(innerEditText, 0);
        }
    }
}
