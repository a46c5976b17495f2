/*
 * Receives payment results handed back through the opensdk IWXAPI. The launch intent and any later
 * intent both go to handleIntent, which calls onReq or onResp. onResp shows a toast for success,
 * cancel or failure and finishes the activity. On success it also posts a PaySuccessEvent on the
 * default EventBus.
 */
package com.jalmevel.magicbox.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.pelvanor.clog.LogFacade;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.event.PaySuccessEvent;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends SupportActivity implements IWXAPIEventHandler {

	private com.tencent.mm.opensdk.openapi.IWXAPI wxApi;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);
        
        // The API object is created once in onCreate and reused in onNewIntent.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        // setIntent makes later getIntent calls return this newer intent.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(com.tencent.mm.opensdk.modelbase.BaseReq req) {
    }

    @Override
    public void onResp(com.tencent.mm.opensdk.modelbase.BaseResp resp) {
    	// Logs every response, whatever its type.
    	LogFacade.debug("MicroMsg.SDKSample.WXPayEntryActivity", "onPayFinish, errCode = " + resp.errCode);
    	
    	// 5: 微信支付结果
    	if (resp.getType() == 5) {
			// errCode 0 is success, -2 takes the cancel branch, and any other code is reported as
			// failure. Responses of other types are ignored, and the activity stays open for them.
			if (resp.errCode == 0) {
				Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
                finish();
                EventBus.getDefault().post(new PaySuccessEvent());
			} else if(resp.errCode == -2) {
				Toast.makeText(this, "取消支付", Toast.LENGTH_LONG).show();
                finish();
			} else {
                Toast.makeText(this, "支付失败", Toast.LENGTH_LONG).show();
                finish();
            }
		}
    }
}
