/*
 * Receives the replies that the WeChat open SDK delivers to this activity and turns them into
 * share results and login outcomes. onCreate and onNewIntent take the api from the
 * ObterexWechatHelper singleton and pass it the current intent, which calls back onReq or onResp.
 * onResp first reports message-send replies to DDSdk.shareResultCallBack, then treats SendAuth
 * replies as logins. On success, the auth code goes to the helper. Each failure goes to the
 * helper's loginCallback as an ObterexError. Every path through onResp ends in finish().
 */
package com.ixvidex.jrtt.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.wellaza.sdk.core.openApi.DDSdk;
import com.wellaza.sdk.core.openApi.SDKInterface;
import com.obterex.sdk.ObterexError;
import com.obterex.sdk.social.wechat.ObterexWechatHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

	private static final int TIMELINE_SUPPORTED_VERSION = 553779201;

	// IWXAPI 是第三方app和微信通信的openapi接口
	IWXAPI api = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		api = ObterexWechatHelper.getInstance().api;
		// A null api means the incoming intent is not handled at all.
		if (null != api) {
			ObterexWechatHelper.getInstance().api.handleIntent(getIntent(), this);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent() return the new intent; without it, handleIntent would parse
		// the intent that first started the activity.
		setIntent(intent);
		api = ObterexWechatHelper.getInstance().api;
		if (null != api) {
			ObterexWechatHelper.getInstance().api.handleIntent(getIntent(), this);
		}
	}

	/**
	 * Requests coming from WeChat are ignored.
	 */
	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
        switch (resp.getType()) {
	        case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                Log.d("ObterexSDK","resp1111:"+resp.errCode);
                // ERR_USER_CANCEL maps to CANNEL and ERR_OK to SUCCESS. ERR_SENT_FAILED and any
                // other code both map to FAIL, so ERR_AUTH_DENIED on a share reply also reports
                // FAIL.
                if(BaseResp.ErrCode.ERR_SENT_FAILED==resp.errCode){
                    DDSdk.shareResultCallBack(SDKInterface.SharePlatform.WECHART, SDKInterface.ShareRespType.FAIL);
                }else if(BaseResp.ErrCode.ERR_USER_CANCEL==resp.errCode){
                    DDSdk.shareResultCallBack(SDKInterface.SharePlatform.WECHART, SDKInterface.ShareRespType.CANNEL);
                }else if( resp.errCode == BaseResp.ErrCode.ERR_OK){
                    DDSdk.shareResultCallBack(SDKInterface.SharePlatform.WECHART, SDKInterface.ShareRespType.SUCCESS);
                }else{
                    DDSdk.shareResultCallBack(SDKInterface.SharePlatform.WECHART, SDKInterface.ShareRespType.FAIL);
                }
		        finish();
                break;
            default:
            	break;
        }
        // Only SendAuth replies are logins; any other reply ends here.
        if (!(resp instanceof SendAuth.Resp)) {
            finish();
            return;
        }
        // The error starts as 2004 and is overwritten in place below.
        ObterexError wechat_error = ObterexError.getInstance().setErrorInfo(2004, ObterexError.WechatLoginFailed);
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // Login succeeds only when the reply's state equals "fp_wechat_sdk" and its code
                // is non-empty. Either check failing sends the 2004 WechatLoginFailed error to
                // loginCallback.
                if (null != resp && resp instanceof SendAuth.Resp && ((SendAuth.Resp)resp).state.equals("fp_wechat_sdk")) {
                    if (!TextUtils.isEmpty(((SendAuth.Resp)resp).code)) {
                        ObterexWechatHelper.getInstance().onReceivedWechatAuthCode(((SendAuth.Resp)resp).code);
                    } else {
                        ObterexWechatHelper.getInstance().loginCallback.onError(wechat_error);
                    }
                } else {
                    ObterexWechatHelper.getInstance().loginCallback.onError(wechat_error);
                }
                finish();
                break;
            // ERR_UNSUPPORT and ERR_AUTH_DENIED share this branch and report code 2000.
            case BaseResp.ErrCode.ERR_UNSUPPORT:
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                wechat_error.setErrorInfo(2000, ObterexError.WechatClientIssue);
                ObterexWechatHelper.getInstance().loginCallback.onError(wechat_error);
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                wechat_error.setErrorInfo(2001, ObterexError.WechatUserCancel);
                ObterexWechatHelper.getInstance().loginCallback.onError(wechat_error);
                finish();
                break;
            // Other codes, such as ERR_COMM or ERR_SENT_FAILED, close the activity without calling
            // loginCallback.
            default:
                finish();
                break;
        }
    }

}
