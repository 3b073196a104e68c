/*
 * Each intent, whether it started the activity or arrived later, goes through the payment helper's
 * shared IWXAPI, which calls onResp back. Without an api, or when it can't handle the intent, the
 * activity finishes at once; after any response it finishes too, and only pay responses pass their
 * errCode on.
 */
package com.ixvidex.jrtt.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obterex.sdk.payment.wechat.ObterexWechatHelper;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * WeChat starts this activity with the result of a pay; the result goes to the payment helper.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	IWXAPI api = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handleIntent();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so that getIntent() in handleIntent reads it, not the one that
		// first started the activity.
		setIntent(intent);
		handleIntent();
	}

	private void handleIntent() {
		api = ObterexWechatHelper.getInstance().api;
		if (null == api || !api.handleIntent(getIntent(), this)) {
			finish();
		}
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			ObterexWechatHelper.getInstance().wechatRespons(resp.errCode);
		}
		finish();
	}
}
