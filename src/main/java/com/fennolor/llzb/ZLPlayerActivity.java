/*
 * Hosts the Unity player and sets up services around it. onCreate reads an asset config as JSON
 * and uses its packageType to choose region-dependent setup: crash reporting, push, voice, the OBB
 * helper, BI logging, head images, immersive mode and, if enabled, the unified SDK, whose
 * lifecycle calls each callback then forwards. All key, touch and motion input is swallowed until
 * InitFinish sets bEnableInput. Static helpers reach the activity and image manager through fields
 * set in onCreate, so they must not be called before it.
 */
package com.fennolor.llzb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.loong.warship.R;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.gcloud.voice.GCloudVoiceEngine;
import com.unity3d.player.UnityPlayerActivity;
import com.fennolor.nx.bilogutil.NXBiLogUtil;
import com.fennolor.obb.OBB;
import com.fennolor.sdk.CInterface.CInterface;
import com.fennolor.sdk.core.open.SDKBase;
import com.fennolor.sdk.core.open.SDKInterface;
import com.fennolor.sdk.core.util.LogUtil;
import com.fennolor.ZLUtility.ZLUtility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class ZLPlayerActivity extends UnityPlayerActivity {
    /**
     * Set in onCreate and never cleared; exitfunc and dialogs reach the activity through it.
     */
    public static ZLPlayerActivity mActivity;
    private static final String TAG = "ZLPlayerActivity";
    public static HeadImgManage ImgManage = null;
    protected OBB obb;
    public static final int NONE = 0; // 拍照后，未截剪照片时候，取消时在onActivityResult需要使用到的值
    public static final int PHOTOHRAPH = 1;// 拍照
    /**
     * Results with this code carry the picked image URI in data, which onActivityResult sends to
     * cropping.
     */
    public static final int PHOTOZOOM = 2; // 缩放
    public static final int PHOTORESOULT = 3;// 结果

    /**
     * Size passed to startPhotoZoom for both camera and album images.
     */
    private final int HeadImgSize = 300;

    /**
     * False until InitFinish; every input override below checks it.
     */
    protected boolean bEnableInput = false;
    protected boolean bUseUnisdk = false;
    protected String packageType;//母包名称

    protected boolean bUseImmersiveMode = true;

    protected CInterface uniInterface = null;


    /**
     * Expected packageType values. An unknown value gets the mainland log endpoints, but since it
     * is not MAINLAND it gets no push registration and does get an OBB helper.
     */
    public static final String MAINLAND = "mainland";
    public static final String OVERSEAS = "overseas";
    public static final String OVERSEAS_HW = "overseas_hw";
    public static final String OVERSEAS_TW = "overseas_tw";

    static {
        // Loads the native libraries when the class is first loaded, before onCreate starts the
        // voice engine.
        System.loadLibrary("GCloudVoice");
        System.loadLibrary("AngelicaMobile");
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1 and decodes it with the platform
     * default charset. Any failure returns null. The stream is closed only when reading succeeds.
     */
    private static String readContent(InputStream inputStream) {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int length;
            while ((length = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, length);
            }
            inputStream.close();
            System.out.println("config:" + outputStream.toString());
            return outputStream.toString();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            System.out.println("failed to read config file");
        }

        return null;
    }

    /**
     * Reads an asset file whole; a missing asset returns null.
     */
    public static String readFile(Context context, String fileName) {
        String sRet = null;
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            sRet = readContent(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return sRet;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mActivity = this;
        Log.i(TAG,"ZL ONCREATE");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // An empty VM policy replaces the default, which also drops the check that rejects
            // file URIs passed in intents; onActivityResult builds such a URI for the captured
            // photo.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
        }

        // 加载配置文件逻辑start
        JSONObject configJson = new JSONObject();
        // configJson stays an empty object when the file is missing or not valid JSON, so the opt
        // lookups below fall back to their defaults.
        String uniconfig = readFile(getApplicationContext(), "unisdk.ini");
        if (uniconfig != null) {
            JSONObject json = null;
            try {
                json = new JSONObject(uniconfig);
                configJson=json;
                // getString throws when the key is absent, but configJson has already been
                // replaced by then, so the other keys are still read.
                packageType=json.getString("packageType");
                System.out.println("packageType :"+packageType);
            } catch (JSONException e) {
                e.printStackTrace();
                System.out.println("uniconfig error :" + uniconfig);
            }
        }

        //上报BUGLY
        if (!packageType.equals(OVERSEAS_TW)) {
            // Crash reporting is skipped only for OVERSEAS_TW.
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        }



        //初始化Xinge
        if (packageType.equals(MAINLAND)) {
            // Push registration runs only for MAINLAND, and its result is only logged.
            XGPushManager.registerPush(getApplicationContext(), new XGIOperateCallback() {
                @Override
                public void onSuccess(Object data, int i) {
                    Log.w(TAG, "registerXG Success" + data);
                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                    Log.w(TAG, "registerXG Failed " + errCode + " " + msg);
                }
            });
        }

        // 初始化输入控制
        bEnableInput = false;
        // Config, crash reporting and push are set up before the base onCreate; everything else
        // runs after it.
        super.onCreate(savedInstanceState);

        // Replaces the default handler for all threads; uncaught exceptions are printed, then passed
        // to the handler that was set before (the crash reporter or the system's).
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler(this));

        // 初始化语音
        if(!packageType.equals(OVERSEAS_TW)) {
            // Voice is skipped only for OVERSEAS_TW.
            GCloudVoiceEngine.getInstance().init(getApplicationContext(), this);
        }

        if(!packageType.equals(MAINLAND))
        {
            // Created for every package type except MAINLAND, unknown ones included.
            obb=new OBB(this);
        }


        // 初始化bilog
        String hostType;
        String backHostType;
        String gameId = "YOUR_GAME_ID";
        String channelId = "YOUR_APP_ID";
        // OVERSEAS and OVERSEAS_HW share one endpoint pair, and unmatched types fall back to the
        // mainland pair.
        if(packageType.equals(MAINLAND)) {
            hostType = "http://log.mainland.example/clientBiLog";
            backHostType = "http://203.0.113.10/clientBiLog";
        }else if(packageType.equals(OVERSEAS)){
            hostType = "http://log.overseas.example/clientBiLog";
            backHostType = "http://203.0.113.20/clientBiLog";
        }else if(packageType.equals(OVERSEAS_HW)) {
            hostType = "http://log.overseas.example/clientBiLog";
            backHostType = "http://203.0.113.20/clientBiLog";
        }else if(packageType.equals(OVERSEAS_TW)){
            hostType = "http://log.tw.example/clientBiLog";
            backHostType = "http://203.0.113.30/clientBiLog";
        }else{
            //default mainland
            hostType = "http://log.mainland.example/clientBiLog";
            backHostType = "http://203.0.113.10/clientBiLog";
        }
        // The config keys bilogUrl and bilogBackUrl override the chosen pair when present.
        hostType = configJson.optString("bilogUrl", hostType);
        backHostType = configJson.optString("bilogBackUrl", backHostType);
        NXBiLogUtil.bilogInit(this.getApplicationContext(), hostType, backHostType, gameId, channelId);

        // 初始化HeadImg
        ImgManage = new HeadImgManage(this);

        //沉浸模式
        if (bUseImmersiveMode) {
            ImmersiveModeUtil.start(this);
        }

        //unisdk
        if(configJson.optBoolean("unisdk")==true)
        {
            // optBoolean gives false when the key is missing, so the SDK stays off by default.
            bUseUnisdk=true;
        }

        if (bUseUnisdk) {
            uniInterface = new CInterface(this);

            // 为用户提供SDK是否打印日志的接口,默认为false
            CInterface.SetDebug(false);

            // init runs before the create event is forwarded below.
            CInterface.init(0, "");
        }

        // Each lifecycle callback below forwards to the SDK under the same flag, after calling
        // super.
        if (bUseUnisdk) CInterface.onCreate(savedInstanceState);
    }

    private void record() {
        LogUtil.i("efun", "record efun");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results go only to the utility instance, when one exists; super is not called here.
        if (ZLUtility.currentZLUtility != null) ZLUtility.currentZLUtility.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (bUseUnisdk) CInterface.onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (bUseUnisdk) CInterface.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (bUseUnisdk) CInterface.onResume();

        if (bUseImmersiveMode) {
            ImmersiveModeUtil.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (bUseUnisdk) CInterface.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (bUseUnisdk) CInterface.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (bUseUnisdk) CInterface.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("HeadImg","requestCode = "+requestCode+"; resultCode = "+resultCode);
        // resultCode 0 is cancel: the head image steps are skipped, but the result still goes to
        // super and the SDK below.
        if (resultCode == NONE) {
            Log.i("HeadImg","resultCode = 0 ");
        }else
        {
            // Crop finished: the cropped image is read back from the URI the manager stored and
            // handed to SaveBitmap.
            if(requestCode == PHOTORESOULT){
                Log.i("HeadImg","裁剪结果保存 ");
                try {
                    Uri uri =ImgManage.uritempFile;
                    InputStream in = getContentResolver().openInputStream(uri);
                    Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    ImgManage.SaveBitmap(bitmap);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Camera finished: the photo is expected in imgCapture.jpg on external storage and
            // goes to cropping at HeadImgSize.
            if(requestCode == PHOTOHRAPH){
                Log.i("HeadImg","拍照完成");
                //从文件中创建uri
                File tempFile = new File(Environment.getExternalStorageDirectory(), "imgCapture.jpg");

                //将照片传到裁剪板块中
                ImgManage.startPhotoZoom(Uri.fromFile(tempFile),HeadImgSize);
            }
            // Results with null data skip the album step; every result is forwarded to super and
            // the SDK below.
            if (data == null ) {
                Log.i("HeadImg","data == null");
            }else{
                if (requestCode == PHOTOZOOM ){
                    Log.i("HeadImg","读取相册完成");
                    ImgManage.startPhotoZoom(data.getData(),HeadImgSize);
                }
            }
        }
        // Runs for every result, including cancelled ones.
        super.onActivityResult(requestCode, resultCode, data);
        if (bUseUnisdk) CInterface.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (bUseUnisdk) CInterface.onNewIntent(intent);
    }

    /**
     * Once called, key, touch and motion input reaches the player instead of being dropped.
     */
    public void InitFinish()
    {
        Log.i(TAG,"ZL Finish()");
        bEnableInput = true;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Log.i(TAG,"ZL dispatchKeyEvent()");
        // Returning true marks the event as handled, so input is dropped while disabled; the
        // overrides below use the same pattern.
        if(!bEnableInput)
            return  true;
        else
            return  super.dispatchKeyEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if(!bEnableInput)
            return  true;
        else
            return  super.onKeyUp(keyCode, event);
    }

    /**
     * context must be an Activity because of the cast. OK dismisses the dialog and finishes that
     * activity; Cancel has no listener and only closes the dialog.
     */
    public static void showExitDialog(Context context,String strTitle, String strMessage, String strOK, String strCancel)
    {
        Log.i(TAG,"ZL showExitDialog()");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(strTitle);
        builder.setMessage(strMessage);
        final Activity activity = (Activity) context;
        builder.setPositiveButton(strOK,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        activity.finish();
                    }
                });
        builder.setNegativeButton(strCancel, null);

        builder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.i(TAG, "ZL onKeydown");
        if(!bEnableInput) {
            return true;
        }
        else
        {
            Log.d(TAG,"bEnableInput == true!");

            Log.i(TAG,"super.onKeyDown end");

            // The SDK gets the back key first and the exit dialog appears only when it returns
            // false; in both cases super.onKeyDown still runs below.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                Log.i(TAG, "KEYCODE_BACK here");
                if (!SDKBase.getInstance(this).onKeyDown(keyCode, event,
                        onKeydownCallback)) {

                    Log.i(TAG,"SDKBase onKeydown");
                    showExitDialog(this,this.getString(R.string.exitDialogTitle), this.getString(R.string.exitDialogMessage), this.getString(R.string.exitDialogConfim), this.getString(R.string.exitDialogCancel));
                }
            }
            Log.i(TAG,"return super.onKeyDown");
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!bEnableInput)
            return true;
        else
            return super.onTouchEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (!bEnableInput)
            return true;
        else
            return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(!bEnableInput)
            return  true;
        else
            return  super.dispatchTouchEvent(ev);
    }

    /**
     * Finishes the activity once the SDK has done its own back-key handling.
     */
    SDKInterface.CompleteCallBack onKeydownCallback = new SDKInterface.CompleteCallBack() {
        @Override
        public void onComplete() {
            finish();
        }
    };

    /**
     * Needs mActivity from onCreate. The SDK handles a back key first, and on completion the whole
     * game process is ended rather than only this activity.
     */
    public static void exitfunc() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SDKInterface.CompleteCallBack onKeydownCallback = new SDKInterface.CompleteCallBack() {
                    @Override
                    public void onComplete() {
                        AppUtil.exitGameProcess(mActivity);
                    }
                };

                Log.i(TAG,"goto ZLPlayerActivity exitfunc!");
                CInterface.SDKonKeyDown(KeyEvent.KEYCODE_BACK,null,onKeydownCallback);
            }
        });
    }

    /**
     * TakePhotoGraph passes 0 and TakePhotoZoom passes 1 to TakePhoto, which forwards the value to
     * ImgManage; ImgManage must already exist.
     */
    public static void TakePhotoGraph() {
        TakePhoto(0);
    }

    public static void TakePhotoZoom() {
        TakePhoto(1);
    }

    public static void TakePhoto(int choose) {

        Log.i(TAG,"TakePhoto choose : "+choose);

        ImgManage.TakePhoto(choose);
    }



    public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
        private Context con_;
        /**
         * Captured at construction, before this handler is installed as the default, so chaining
         * to it cannot loop back here.
         */
        private final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();

        public UncaughtExceptionHandler(Context con) {
            con_ = con;
        }

        @Override
        public void uncaughtException(Thread t, Throwable e) {
            e.printStackTrace();
            System.out.println("Exception caught by ZLPlayerActivity");
            if (previous != null) previous.uncaughtException(t, e);
        }
    }



}
