/*
 * Builds the main login chooser: the constructor inflates a fresh layout, binds fields, reads
 * ObterexAccount's module config and ObterexSdk's social type list, and then picks one of two
 * button layouts. When huge_ui_config.enable_huge_ui is true, the huge row is shown and wired by
 * initHugeUI; otherwise the small row is shown and wired by initSmallUI. Both rows wire the same
 * actions, and quick login opens a confirm dialog before logging in as Express.
 * setButtonsVisibility then hides the buttons for types absent from the list and reads mIsHugeUi,
 * so the config must be parsed first. reLoadHugeUIRecommendIcon shows the badges named in
 * login_recommend_list.
 */
package com.obterex.sdk.account.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obterex.sdk.ObterexSdk;
import com.obterex.sdk.account.ObterexAccount;
import com.obterex.sdk.account.ObterexAccountType;
import com.obterex.sdk.annotation.ViewAnnotation.ViewBindId;
import com.obterex.sdk.annotation.ViewAnnotation.ViewBindUtils;
import com.obterex.sdk.utils.ContextUtils;
import com.obterex.sdk.utils.ResourceUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainLoginWindow extends BaseWindow {

    /**
     * Opens MobileLogin; it is wired in the constructor in either layout mode, and its visibility
     * depends only on the mobile type.
     */
    @ViewBindId(id = "fp__account_sms_large_login_button")
    private Button smsSmallLoginBtn;

    @ViewBindId(id = "fp__account_wc_large_login_button")
    private TextView wcSmallLoginBtn;

    @ViewBindId(id = "fp__account_quick_login_button")
    private TextView expressSmallLoginBtn;

    @ViewBindId(id = "fp__account_qq_large_login_button")
    private TextView qqSmallLoginBtn;

    @ViewBindId(id = "fp__account_email_large_login_button")
    private TextView emailSmallLoginBtn;

    @ViewBindId(id = "app_logo")
    private ImageView logo;

    @ViewBindId(id = "dd__account_other_login_small_ly")
    private LinearLayout loginSmallLy;


    /**
     * Made INVISIBLE when the mobile type is missing; nothing in this class sets it back to
     * visible.
     */
    @ViewBindId(id = "dd_login_other_ly")
    private RelativeLayout otherLoginLy;

    @ViewBindId(id = "dd__account_other_login_huge_ly")
    private LinearLayout loginHugeLy;

    @ViewBindId(id = "fp__account_quick_huge_login_button")
    private RelativeLayout expressHugeBtn;

    @ViewBindId(id = "fp__account_wc_huge_login_button")
    private RelativeLayout wchugeLoginBtn;

    @ViewBindId(id = "fp__account_qq_huge_login_button")
    private RelativeLayout qqhugeLoginBtn;

    @ViewBindId(id = "fp__account_email_huge_login_button")
    private RelativeLayout emailhugeLoginBtn;



    @ViewBindId(id = "dd_wc_huge_recommend")
    private ImageView wcRecomIcon;

    @ViewBindId(id = "dd_qq_huge_recommend")
    private ImageView qqRecomIcon;

    @ViewBindId(id = "dd__account_title")
    private TextView title;

    /**
     * Stays false unless huge_ui_config.enable_huge_ui is read as true; it decides which button
     * set is wired and shown.
     */
    private boolean mIsHugeUi = false;

    /**
     * Kept as a field because the quick-login click handlers read quick_login_warning_tx from it
     * at click time, not at construction.
     */
    private JSONObject moduleConfig;

    /**
     * Static because it runs as the argument to super(...), before the instance exists; the layout
     * is inflated with a null parent.
     */
    private static View inflateView() {
        // This runs for each new window and needs a current activity. Each window gets its own
        // view, inflated from the activity current when it is built.
        Activity context = ContextUtils.getCurrentActivity();
        LayoutInflater layoutInflater = (LayoutInflater) context.getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return layoutInflater.inflate(ResourceUtils.getLayoutId(context, "dd_account_main_login"), null);
    }

    public MainLoginWindow() {
        super(inflateView(), WindowId.MainLogin, true);

        // Read before binding, and like inflateView it needs a current activity.
        final Context applicationContext = ContextUtils.getCurrentActivity().getApplicationContext();

        ViewBindUtils.BindAnalyz(this, view);


        // When the logo is disabled, the logo is removed and the text title is shown in its place;
        // otherwise the title is removed and the logo keeps its layout visibility.
        if (!ObterexAccount.enableShowLogo) {
            logo.setVisibility(View.GONE);
            title.setVisibility(View.VISIBLE);
        } else {
            title.setVisibility(View.GONE);
        }
        moduleConfig = ObterexAccount.getInstance().getModuleConfig();
        JSONArray recommend = null;
        // A missing huge_ui_config keeps the small layout and leaves no recommend list. If
        // enable_huge_ui is absent or cannot be read as a boolean, the exception is caught, so
        // mIsHugeUi stays false and recommend stays null.
        if (moduleConfig.has("huge_ui_config")) {
            try {
                JSONObject config = moduleConfig.getJSONObject("huge_ui_config");
                mIsHugeUi = config.getBoolean("enable_huge_ui");
                if (config.has("login_recommend_list")) {
                    // Read only after enable_huge_ui has parsed, and applied after the layout is
                    // chosen, whichever layout is in use.
                    recommend = config.getJSONArray("login_recommend_list");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        smsSmallLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WindowManager.getInstance().showWindow(WindowId.MobileLogin);
            }
        });

        // Collects the types the SDK enables; as a set, a type listed twice counts once.
        Set<ObterexAccountType> availableAccountTypes = new HashSet<>();
        List<String> typelist = ObterexSdk.getSocialTypeList();


        // A null or empty list leaves the set empty, which makes setButtonsVisibility hide every
        // type's button.
        if (typelist != null && typelist.size() > 0) {
            for (String type : typelist) {
                // Strings other than these four are ignored; the qq case is last, so it needs no
                // break.
                switch (type) {
                    case "mobile":
                        availableAccountTypes.add(ObterexAccountType.Mobile);
                        break;
                    case "email":
                        availableAccountTypes.add(ObterexAccountType.Email);
                        break;
                    case "wechat":
                        availableAccountTypes.add(ObterexAccountType.WeChat);
                        break;
                    case "qq":
                        availableAccountTypes.add(ObterexAccountType.QQ);
                }
            }
        }

        // Only the chosen row gets click listeners, so the buttons of the other row stay unwired.
        if(!mIsHugeUi){
            loginSmallLy.setVisibility(View.VISIBLE);
            loginHugeLy.setVisibility(View.GONE);
            initSmallUI(applicationContext);
        }else{
            loginSmallLy.setVisibility(View.GONE);
            loginHugeLy.setVisibility(View.VISIBLE);
            initHugeUI(applicationContext);
        }
        // Visibility is applied after wiring and depends on the mIsHugeUi value set above.
        setButtonsVisibility(availableAccountTypes);
        reLoadHugeUIRecommendIcon(recommend);
    }


    /**
     * Wires the small row. WeChat and QQ show the loading dialog and call login with no
     * parameters; email calls login(Email) with neither the dialog nor parameters; quick login
     * first asks for confirmation in a dialog.
     */
    private void initSmallUI(Context applicationContext){
        wcSmallLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseWindow.showLoadingDialog(applicationContext);
                ObterexAccount.getInstance().login(ObterexAccountType.WeChat);
            }
        });

        expressSmallLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Inflated at click time from whichever activity is current then, which may not be
                // the one that built the window; the dialog below uses the same activity.
                LayoutInflater inflater = LayoutInflater.from(ContextUtils.getCurrentActivity());
                View quickview = inflater.inflate(ResourceUtils.getLayoutId(applicationContext, "dd_quick_login_dialog")
                        , null);
                final Button cancel = (Button) quickview.findViewById(ResourceUtils.getId(applicationContext, "cancel"));
                final Button quickLogin = (Button) quickview.findViewById(ResourceUtils.getId(applicationContext, "quick_login"));
                final TextView warningTx = (TextView) quickview.findViewById(ResourceUtils.getId(applicationContext, "warning_tx"));
                // Without the key, the layout's own warning text is kept; if is_html or data
                // cannot be read, the exception is caught and the text is left unchanged.
                if (moduleConfig.has("quick_login_warning_tx")) {
                    try {
                        JSONObject object = moduleConfig.getJSONObject("quick_login_warning_tx");
                        boolean isHtml = object.getBoolean("is_html");
                        String tx = object.getString("data");
                        // With is_html true, data is rendered through Html.fromHtml; with false,
                        // it is set as plain text.
                        if (isHtml) {
                            warningTx.setText(Html.fromHtml(tx));
                        } else {
                            warningTx.setText(tx);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                AlertDialog.Builder quickLoginBuilder = new AlertDialog.Builder(ContextUtils.getCurrentActivity())
                        .setView(quickview);
                final AlertDialog dialog = quickLoginBuilder.create();
                // Touches outside do not dismiss the dialog; cancel and quick login dismiss it
                // explicitly.
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                // Shows the loading dialog, starts the Express login, then dismisses the confirm
                // dialog, in that order.
                quickLogin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseWindow.showLoadingDialog(applicationContext);
                        ObterexAccount.getInstance().login(ObterexAccountType.Express);
                        dialog.dismiss();
                    }
                });
            }
        });
        qqSmallLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseWindow.showLoadingDialog(applicationContext);
                ObterexAccount.getInstance().login(ObterexAccountType.QQ);
            }
        });

        // Calls login with the Email type and no parameter map, unlike the form in
        // EmailLoginWindow.
        emailSmallLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().login(ObterexAccountType.Email);
            }
        });
    }

    /**
     * Same wiring as initSmallUI applied to the huge buttons, including an identical quick-login
     * confirm dialog and warning-text handling, so a change to one mode's behavior must be
     * repeated in the other.
     */
    private void initHugeUI(Context applicationContext){
        wchugeLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseWindow.showLoadingDialog(applicationContext);
                ObterexAccount.getInstance().login(ObterexAccountType.WeChat);
            }
        });

        expressHugeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = LayoutInflater.from(ContextUtils.getCurrentActivity());
                View quickview = inflater.inflate(ResourceUtils.getLayoutId(applicationContext, "dd_quick_login_dialog")
                        , null);
                final Button cancel = (Button) quickview.findViewById(ResourceUtils.getId(applicationContext, "cancel"));
                final Button quickLogin = (Button) quickview.findViewById(ResourceUtils.getId(applicationContext, "quick_login"));
                final TextView warningTx = (TextView) quickview.findViewById(ResourceUtils.getId(applicationContext, "warning_tx"));
                if (moduleConfig.has("quick_login_warning_tx")) {
                    try {
                        JSONObject object = moduleConfig.getJSONObject("quick_login_warning_tx");
                        boolean isHtml = object.getBoolean("is_html");
                        String tx = object.getString("data");
                        if (isHtml) {
                            warningTx.setText(Html.fromHtml(tx));
                        } else {
                            warningTx.setText(tx);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                AlertDialog.Builder quickLoginBuilder = new AlertDialog.Builder(ContextUtils.getCurrentActivity())
                        .setView(quickview);
                final AlertDialog dialog = quickLoginBuilder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                quickLogin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BaseWindow.showLoadingDialog(applicationContext);
                        ObterexAccount.getInstance().login(ObterexAccountType.Express);
                        dialog.dismiss();
                    }
                });
            }
        });


        qqhugeLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseWindow.showLoadingDialog(applicationContext);
                ObterexAccount.getInstance().login(ObterexAccountType.QQ);
            }
        });

        emailhugeLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ObterexAccount.getInstance().login(ObterexAccountType.Email);
            }
        });
    }

    /**
     * Shows a badge for each "wechat" or "qq" entry; other and empty entries are skipped, and a
     * null array does nothing. Badges are only made visible here and never hidden. For example,
     * ["qq","email"] shows only the QQ badge.
     */
    private void reLoadHugeUIRecommendIcon(JSONArray recommend){
        if(recommend != null){
            for(int i = 0 ; i < recommend.length() ; i++){
                try {
                    String recommendTyp = recommend.getString(i);
                    if(!TextUtils.isEmpty(recommendTyp )){
                        switch (recommendTyp) {
                            case "wechat":
                                wcRecomIcon.setVisibility(View.VISIBLE);
                                break;
                            case "qq":
                                qqRecomIcon.setVisibility(View.VISIBLE);
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * For each type that is present, only the active mode's button is made visible; for an absent
     * type, both the small and huge buttons are removed. For example, {WeChat} in huge mode shows
     * wchugeLoginBtn, hides the QQ, email and SMS buttons, and leaves the small WeChat button at
     * its layout default.
     */
    private void setButtonsVisibility(Set<ObterexAccountType> availableAccountTypes) {

        if (availableAccountTypes.contains(ObterexAccountType.WeChat)) {
            if (!mIsHugeUi) {
                wcSmallLoginBtn.setVisibility(View.VISIBLE);
            }else{
                wchugeLoginBtn.setVisibility(View.VISIBLE);
            }
        } else {
            wcSmallLoginBtn.setVisibility(View.GONE);
            wchugeLoginBtn.setVisibility(View.GONE);
        }

        // The mobile type has a single button; when it is missing, otherLoginLy is made INVISIBLE,
        // keeping its space, while the SMS button is removed with GONE.
        if (availableAccountTypes.contains(ObterexAccountType.Mobile)) {
            smsSmallLoginBtn.setVisibility(View.VISIBLE);
        }else{
            otherLoginLy.setVisibility(View.INVISIBLE);
            smsSmallLoginBtn.setVisibility(View.GONE);
        }

        if (availableAccountTypes.contains(ObterexAccountType.QQ)) {
            if (!mIsHugeUi) {
                qqSmallLoginBtn.setVisibility(View.VISIBLE);
            }else{
                qqhugeLoginBtn.setVisibility(View.VISIBLE);
            }
        } else {
            qqSmallLoginBtn.setVisibility(View.GONE);
            qqhugeLoginBtn.setVisibility(View.GONE);
        }

        if (availableAccountTypes.contains(ObterexAccountType.Email)) {
            if (!mIsHugeUi) {
                emailSmallLoginBtn.setVisibility(View.VISIBLE);
            }else{
                emailhugeLoginBtn.setVisibility(View.VISIBLE);
            }
        } else {
            emailSmallLoginBtn.setVisibility(View.GONE);
            emailhugeLoginBtn.setVisibility(View.GONE);
        }

    }

    @Override
    public void windowFinish() {
    }

    @Override
    public String getWindowType() {
        // Returns "MainLoginWindow".
        return MainLoginWindow.class.getSimpleName();
    }
}
