package com.jalmevel.magicbox.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import cn.pelvanor.clog.LogFacade;

import com.jalmevel.magicbox.R;
import com.jalmevel.magicbox.event.PaySuccessEvent;
import com.tencent.b.a.f.c;
import com.tencent.b.a.f.e;

import me.yokeyword.fragmentation.SupportActivity;

import org.greenrobot.eventbus.EventBus;

public class WXPayEntryActivity extends SupportActivity implements c {

	private com.tencent.b.a.f.b wxApi;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_entry);
        
        wxApi = e.a(this, "YOUR_WX_APP_ID");
        
        wxApi.a(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        
        setIntent(intent);
        wxApi.a(intent, this);
    }

    @Override
    public void a(com.tencent.b.a.b.a req) {
    }

    @Override
    public void a(com.tencent.b.a.b.b resp) {
    	LogFacade.debug("MicroMsg.SDKSample.WXPayEntryActivity", "onPayFinish, errCode = " + resp.a);
    	
    	// 5: 微信支付结果
    	if (resp.a() == 5) {
			if (resp.a == 0) {
				Toast.makeText(this, "支付成功", Toast.LENGTH_LONG).show();
                finish();
                EventBus.getDefault().c(new PaySuccessEvent());
			} else if(resp.a == -2) {
				Toast.makeText(this, "取消支付", Toast.LENGTH_LONG).show();
                finish();
			} else {
                Toast.makeText(this, "支付失败", Toast.LENGTH_LONG).show();
                finish();
            }
		}
    }
}
