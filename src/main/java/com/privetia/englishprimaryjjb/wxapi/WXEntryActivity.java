/*
 * Receives WeChat SDK callbacks: onCreate builds the API client with the app id and passes the
 * launching intent to it, which hands the request or response to onReq or onResp; responses are
 * logged and the activity then closes.
 */
package com.privetia.englishprimaryjjb.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信的回调类
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;
    private String appId;
    private String secret;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appId = "YOUR_WX_APP_ID";
        api = WXAPIFactory.createWXAPI(this, appId, false);
        // Without this call the SDK never dispatches the intent, so onReq and onResp would not
        // run.
        api.handleIntent(getIntent(), this); // 必须调用此句话
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onReq(BaseReq req) {
        Log.e("msg", "resp:" + req);
    }

    @Override
    public void onResp(BaseResp resp) {
        //返回状态，成功为0
        Log.e("msg", "resp:" + resp.errCode);
        // Both branches finish the activity, whatever errCode arrives.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish();
        }else{
            finish();
        }
    }
}
