/*
 * Base popup for the SDK's windows: it wraps an inflated view, wires an optional back button, and
 * calls reload() each time it is shown through showAtLocation. hide() records a Hide operation
 * before it dismisses.
 */
package com.obterex.sdk.payment.view;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.obterex.sdk.account.views.WindowManager;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.ResourceUtils;

/**
 * Popup sized to its content view. It takes touches but no focus unless a subclass turns focus on,
 * and touches outside it do not dismiss it.
 */
public abstract class BaseWindow extends PopupWindow {

    protected View view;
    private Operation operation;

    public BaseWindow(View view) {
        super(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.view = view;
        operation = Operation.None;
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        setFocusable(false);
        setOutsideTouchable(false);

        // The back button is looked up by resource name in the current activity. A layout without
        // it gets null and skips this block.
        ImageButton backBtn = (ImageButton) view.findViewById(ResourceUtils.getId(ContextUtils.getCurrentActivity(), "com_obterex_sdk_account_back_button"));
        if (backBtn != null) {
            // With no window on the WindowManager stack there is nothing to go back to, so the
            // button is hidden. INVISIBLE keeps its space in the layout.
            if (WindowManager.getInstance().getStackSize() < 1) {
                backBtn.setVisibility(View.INVISIBLE);
            } else {
                backBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                });
            }
        }
    }

    public void reload() {
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // reload() runs after the popup is on screen, so subclasses refresh their content on every
        // show.
        super.showAtLocation(parent, gravity, x, y);
        reload();
    }

    protected void hide() {
        setOperation(Operation.Hide);
        dismiss();
    }

    protected boolean canBeClosedByUser() {
        return false;
    }

    synchronized private void setOperation(Operation operation) {
        this.operation = operation;
    }


    private enum Operation {
        None,

        Back,

        /**
         * Window should be hidden.
         */
        Hide;
    }
}
