package com.qualelio.amole;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.qualelio.amole.a4399.wbapi.SinaWeiboActivity;
import com.qualelio.amole.a4399.wbapi.TencentWeiboActivity;

import java.io.File;

public class WeiboControl {
    private static Activity activity;

    public static void setActivity(Activity theActivity) {
        activity = theActivity;
    }
    
    public static Activity getActivity(){
    	    	
    	return activity;
    }

    /**
     * setActivity must be called first. A missing picture shows a toast with the path (through
     * AndroidControl, since the game calls from its GL thread) and stops before any activity starts.
     */
    public static void shareWeibo(int shareType, String picturePath, String textContent) {
        Intent intent;
        
        File file = new File(picturePath);
        if (!file.exists()) {
            AndroidControl.showToast("图片不存在 path = " + picturePath);
        	return;
        }        
        
        // 2: Sina Weibo, otherwise Tencent Weibo
        if(2 == shareType){
        	intent = new Intent(activity,SinaWeiboActivity.class);
        }else{
        	intent = new Intent(activity,TencentWeiboActivity.class);
        }

        // The picture path and text travel as extras under "picpath" and "content".
        Bundle bundle = new Bundle();
        bundle.putString("picpath", picturePath);
        bundle.putString("content",textContent);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
