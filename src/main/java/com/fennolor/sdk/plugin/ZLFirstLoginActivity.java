/*
 * Shows the first login screen and sends each button to its next step: account login,
 * registration, quick guest login, or one of two third-party logins. onCreate loads a layout
 * variant, registers the activity with FennoLorSDK and wires one click handler per button. Quick
 * login waits for FennoLorSDK.checkSignature to call back, then shows a loading dialog and posts
 * device details to the guestlogin endpoint, and GuestLoginResponse handles the reply. The
 * lifecycle overrides forward activity results and new intents to ZLThirdParty, and close SDK
 * dialogs on pause and destroy.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLGetHttpInfoCallbackListener;
import com.fennolor.sdk.util.DeviceUtil;
import com.fennolor.sdk.util.JSONUtil;
import com.fennolor.sdk.util.LogUtil;
import com.fennolor.sdk.util.StringUtil;
import com.fennolor.sharesdk.ZLThirdParty;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class ZLFirstLoginActivity extends Activity {
	
	private static int totalLength = 300;
	private List<RelativeLayout> thirdLoginList = new ArrayList<RelativeLayout>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layout name gets a postfix from FennoLorSDK, so one screen can have several layout
		// variants; a non-positive id means none exists, and the activity closes before touching
		// any view.
		int layoutID = FennoLorSDK.getResourceId("sdk_activity_first_login" + FennoLorSDK.getLayoutPostfix(), "layout");
		if(layoutID <= 0){
			this.finish();
			return;
		}
		super.setContentView(layoutID);
		
		// Registered with FennoLorSDK so finishActivity can later close it by instance or by class.
		FennoLorSDK.addActivity(ZLFirstLoginActivity.this);
		FennoLorSDK.setActivityScreenOrientation(this);
		
		// The buttons are used below without null checks, so every layout variant must contain
		// each of these six ids.
		Button loginButton = (Button) this.findViewById(FennoLorSDK.getResourceId("button_login"));
		Button quickButton = (Button) this.findViewById(FennoLorSDK.getResourceId("button_quick"));
		Button closeButton = (Button) this.findViewById(FennoLorSDK.getResourceId("button_close"));
		Button registButton = (Button) this.findViewById(FennoLorSDK.getResourceId("button_regist"));
		
		Button facebook_login = (Button) this.findViewById(FennoLorSDK.getResourceId("button_facebook_login"));
		Button googleplay_login = (Button) this.findViewById(FennoLorSDK.getResourceId("button_google_login"));




		// The label is looked up only when its resource id is nonzero, since a layout variant may
		// not have it. It is shown when the server URL contains "oa". Otherwise it is set
		// INVISIBLE, so it keeps its space in the layout.
		if(FennoLorSDK.getResourceId("txt_version_type") != 0) {
			TextView version_type = (TextView) this.findViewById(FennoLorSDK.getResourceId("txt_version_type"));
			if (version_type != null) {
				if (HttpConstant.getZlSvrUrl().indexOf("oa") != -1) {
					version_type.setVisibility(View.VISIBLE);
				} else {
					version_type.setVisibility(View.INVISIBLE);
				}
			}
		}
		
		facebook_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				
				// Each handler bails out when FennoLorSDK.checkCurContext() fails, before any
				// network check or navigation.
				if(!FennoLorSDK.checkCurContext()) {
					return;
				}
				
				// 网络检测
				if(!DeviceUtil.isNetworkAvailable(ZLFirstLoginActivity.this)){
					LogUtil.LogE(" register isNetworkAvailable error !");
					FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
					return;
				}
				
				// This screen stays open here, unlike the register and login paths, so it is still
				// the activity whose onActivityResult and onNewIntent forward to ZLThirdParty.
				ThirdSDKUtils.thirdLogin(ZLFirstLoginActivity.this, ThirdSDKUtils.PLATFORM_FB);
				
			}
		});
		
		googleplay_login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (!FennoLorSDK.checkCurContext()) {
					return;
				}
				
				// 网络检测
				if (!DeviceUtil.isNetworkAvailable(ZLFirstLoginActivity.this)){
					LogUtil.LogE(" register isNetworkAvailable error !");
					FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
					return;
				}
				
				// Same flow as the other third-party button; only the platform constant differs.
				ThirdSDKUtils.thirdLogin(ZLFirstLoginActivity.this, ThirdSDKUtils.PLATFORM_GP);
				
			}
		});
		
		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				 if(!FennoLorSDK.checkCurContext()) {
					 return;
				 }
			
				 // The close path goes through FennoLorSDK.finishActivity, the same route the
				 // login and register paths use, and not finish().
				 FennoLorSDK.finishActivity(ZLFirstLoginActivity.this);
			}
		});
		
		registButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				
				if (!FennoLorSDK.checkCurContext()) {
					return;
				}
				
				Intent intent = new Intent();
				intent.setClass(ZLFirstLoginActivity.this, ZLRegisterActivity.class);
				// The register screen is started before this one is finished, so it replaces this
				// screen. Back from register does not return here.
				ZLFirstLoginActivity.this.startActivity(intent);
				FennoLorSDK.finishActivity(ZLFirstLoginActivity.this);
				
				
			}
		});
		
		loginButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!FennoLorSDK.checkCurContext()) {
					return;
				}

				Intent intent = new Intent();
				intent.setClass(ZLFirstLoginActivity.this, ZLLoginActivity.class);
				ZLFirstLoginActivity.this.startActivity(intent);
				// Account login needs no network check at this point, unlike quick and third-party
				// login; it only opens ZLLoginActivity.
				FennoLorSDK.finishActivity(ZLFirstLoginActivity.this);
					
			}
		});
		
		quickButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				 if(!FennoLorSDK.checkCurContext()) {
					 return;
				 }
				
				// 网络检测
				if(!DeviceUtil.isNetworkAvailable(ZLFirstLoginActivity.this)){
					LogUtil.LogE(" register isNetworkAvailable error !");
					FennoLorSDK.showShortToast(FennoLorSDK.getResourceString("info_msg_has_no_network"));
					return;
				}

				// Nothing below runs until checkSignature calls onResponse, so the loading dialog
				// and the request both depend on that callback.
				FennoLorSDK.checkSignature(new ZLGetHttpInfoCallbackListener() {
					@Override
					public void onResponse() {
						FennoLorSDK.showDailogLoading(ZLFirstLoginActivity.this,FennoLorSDK.getResourceMsg("info_msg_loading"));

						// Memory, network access and ad id are packed into one JSON string and
						// sent as the single extend_info parameter.
						Hashtable<String,String> extend_infoTable = StringUtil.ofTable(
								"memory",DeviceUtil.getSystemMemory(FennoLorSDK.mContext),
								"network_access",DeviceUtil.getNetworkAccess(FennoLorSDK.mContext),
								"idfa",DeviceUtil.getGoogleAdId(FennoLorSDK.mContext)
						);

						String extend_infoStr = JSONUtil.toJsonString(extend_infoTable);

						// A null JSON result is replaced with an empty string, so every value in
						// the table is non-null.
						Hashtable<String,String> paramTable = StringUtil.ofTable(
								"appid" , HttpConstant.getZlAppId(),
								"token" , "",  // "" 游客登录 也使用 token http 请求标准
								"device_uuid" , FennoLorSDK.getDeviceId(), 
								"device_type" , DeviceUtil.getDeviceType(ZLFirstLoginActivity.this), 
								"device_model" , DeviceUtil.getDeviceModel(), 
								"device_sys" , DeviceUtil.getAndroidSysVersion(), 
								"device_carrier" , DeviceUtil.getDeviceCarrier(FennoLorSDK.mContext), 
								"extend_info" , extend_infoStr == null ? "" : extend_infoStr, 
								"sig" , FennoLorSDK.getLocalSignature() );

						GuestLoginResponse guestLoginResponse = new GuestLoginResponse(ZLFirstLoginActivity.this);
						// GuestLoginResponse gets this activity, so the reply is handled against
						// the screen that sent the request.
						HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() + "/api/guestlogin" , paramTable, guestLoginResponse);

					}
				});

			}
		});

		LogUtil.LogE("ZLFirstLoginActivity start!");

		// ZLThirdParty is initialised only after every handler is wired; an early return for a
		// missing layout skips it.
		ZLThirdParty.getInstance().onCreate(this, savedInstanceState);
		
	}
	

	@Override
    public void onDestroy() {
        super.onDestroy();  
        // FennoLorSDK.dismiss runs after the framework teardown, whether the screen was closed by
        // a button, by back, or by the system.
        FennoLorSDK.dismiss();
    }

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
		boolean result;
        if(keyCode == KeyEvent.KEYCODE_BACK) {
        	// Back closes every instance of this class through FennoLorSDK and consumes the key.
        	FennoLorSDK.finishActivity(ZLFirstLoginActivity.class);
        	result = true;
        }else{
        	result = super.onKeyDown(keyCode, event);
        }
        
        return result;
    }  

	@Override
    public boolean onTouchEvent(MotionEvent event) {
		boolean result;
        // An ACTION_DOWN outside the window is consumed here. The default Activity handling, which
        // can finish a dialog-styled activity on an outside touch, never sees it, so only the
        // buttons and back close this screen.
        if (event.getAction() == MotionEvent.ACTION_DOWN && FennoLorSDK.isOutOfBounds(this, event)) {
        	result = true;
        }else{
        	result = super.onTouchEvent(event);
        }
        
        return result;
    } 
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ZLThirdParty.getInstance().onActivityResult(this, requestCode, resultCode, data);
	};

	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		ZLThirdParty.getInstance().onNewIntent(this, intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Any SDK dialog, such as the quick-login loading dialog, is closed as soon as the screen
		// is paused, so it does not outlive the visible screen.
		FennoLorSDK.closeDailog();
	}
	
}
