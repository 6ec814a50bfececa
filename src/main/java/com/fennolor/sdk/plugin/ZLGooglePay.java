/*
 * Runs a Google Play purchase through GoogleBillingV3Pay, then has the SDK server verify every
 * returned purchase before reporting back to billing. pay() rejects an extraInfo value it has seen
 * before, then checks Play services. On success it posts each Purchase to the
 * check_google_receipt_with_openid endpoint, and each reply calls onOrderCheckEnd. setUpOrderCheck
 * and onOrderCheckEnd share a countdown and an error flag on the singleton. When the count reaches
 * zero, the stored ServerValidateCallback gets onComplete, or onError if any check failed.
 * paySuccessInfo remembers checked bill ids, and the remaining helpers map error codes to log
 * lines or resource strings.
 */
package com.fennolor.sdk.plugin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.fennolor.googlebillingv3.GoogleBillingV3Pay;
import com.fennolor.googlebillingv3.GoogleBillingV3PayCallback;
import com.fennolor.googlebillingv3.ServerValidateCallback;
import com.fennolor.googlebillingv3.util.Purchase;
import com.fennolor.sdk.constant.HttpConstant;
import com.fennolor.sdk.http.HttpUtil;
import com.fennolor.sdk.http.ZLCompleteCallback;
import com.fennolor.sdk.util.StringUtil;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ZLGooglePay {
	private ServerValidateCallback mBillingPayCallback;
	/**
	 * Created lazily by getInstance with double-checked locking, so every caller shares one set of
	 * counters and maps.
	 */
	private static ZLGooglePay mInstance = null;
	/**
	 * Countdown and error flag for one batch of purchases; each onPaySuccess resets both through
	 * setUpOrderCheck.
	 */
	private int mRestCheckCount = 0;
	private boolean mbCheckErrorHappened = false;
	private static final String TAG_HEAD = "ZLGooglePay ";
	/**
	 * Maps extraInfo to "productid|^|publickey". Nothing in this class removes entries, so each
	 * extraInfo value can start at most one purchase per process.
	 */
	private ConcurrentHashMap<String, String> payInfo = new ConcurrentHashMap<>();
	private ConcurrentHashMap<String, String> paySuccessInfo = new ConcurrentHashMap<>();


	public static ZLGooglePay getInstance() {
		if (mInstance == null) {
			synchronized (ZLGooglePay.class) {
				if (mInstance == null) {
					mInstance = new ZLGooglePay();
				}
			}
		}
		return mInstance;
	}

	// 谷歌支付
	public void pay(Activity activity, String productid, String publickey, String extraInfo ){

		// The guard is keyed on extraInfo, not productid. A repeat is logged and toasted, and no
		// purchase starts.
		if (payInfo.containsKey(extraInfo)) {
			Log.e(TAG_HEAD, "pay params error! productid is allready existed! productid: " + productid + "extralInfo: " + productid
					+ "|^|" + publickey + " --- old extralInfo: " + payInfo.get(extraInfo) + " please try again\uff01");
			Toast.makeText(activity, "pay params error! productid is allready existed! ", Toast.LENGTH_SHORT).show();
			return;
		}

		// The key is stored before the Play services check, so a call that fails that check still
		// blocks a retry with the same extraInfo.
		payInfo.put(extraInfo, productid + "|^|" + publickey);

		if (!checkGooglePayEnv(activity)){
			return;
		}

		Log.e(TAG_HEAD, "\uff01");

		GoogleBillingV3Pay.getInstance().pay(activity, productid, publickey, extraInfo, new GoogleBillingV3PayCallback() {
			@Override
			public void onPaySuccess(final List<Purchase> purchaseList, ServerValidateCallback billingPayCallback) {
				Log.e(TAG_HEAD, "\u8c37\u6b4c\u652f\u4ed8\u6210\u529f\uff01 \u6536\u5230onPaySuccess \u56de\u8abf\uff01");
				try {

					// 显示loading
					FennoLorSDK.showDailogLoading(activity, FennoLorSDK.getResourceMsg("info_get_pay_orderinfo"));

					mBillingPayCallback = billingPayCallback;

					// Example: two purchases set the count to 2; each reply lowers it by one, and
					// the final callback fires on the second. An empty list sends no request and
					// invokes neither callback.
					setUpOrderCheck(purchaseList.size());
					Log.e(TAG_HEAD, "\u8c37\u6b4c\u652f\u4ed8\u6210\u529f\uff01 purchaseList\u9577\u5ea6" + purchaseList.size());

					for (final Purchase purchase : purchaseList) {

						// The developer payload is used as the bill id. It keys both the duplicate
						// check and the record in paySuccessInfo.
						final String bill_id = purchase.getDeveloperPayload();
						final String signed_data = purchase.getOriginalJson();
						final String signature = purchase.getSignature();
						// A bill id already checked is not sent again; an error dialog shows its
						// data and the loop moves on.
						if (paySuccessInfo.containsKey(bill_id)) {
							Log.e(TAG_HEAD, "pay bill_id is allready success! bill_id: "
									+ bill_id + " please talk to gm\uff01");
							FennoLorSDK.showDailogError(activity, "pay error! bill_id is allready used! bill_id:"
									+ bill_id + " signed_data:" + signed_data + " signature:" + signature, null);
							continue;
						}

						final Hashtable<String, String> paramTable = StringUtil.ofTable(
								"appid", HttpConstant.getZlAppId(),
								"openid", FennoLorSDK.getUserId(),
								"sig", FennoLorSDK.getLocalSignature(),
								"token", FennoLorSDK.getAccessToken(),
								"bill_id", bill_id ,
								"device_uuid", FennoLorSDK.getDeviceId(),
								"signed_data", signed_data,
								"signature", signature);


						// 日志中不输出token
						Hashtable<String, String> logTable = new Hashtable<>(paramTable);
						// The token is removed from a copy, so the request table sent below still
						// carries it.
						logTable.remove("token");
						Log.e(TAG_HEAD, "\u8c37\u6b4c\u652f\u4ed8\u6210\u529f\uff01 paramTable\u5167\u5bb9\uff1a" + logTable.toString());

						// 验单回调
						final CheckGoogleReceiptResponse httpResponse = new CheckGoogleReceiptResponse(activity, new ZLCompleteCallback() {
							@Override
							public void onComplete(boolean isOK) {
								// The bill id is recorded whatever isOK is, so a failed check also
								// blocks a later resend of the same bill id.
								onOrderCheckEnd(isOK);
								// 记录已经成功的订单
								paySuccessInfo.put(bill_id, "signed_data=" + signed_data + ",signature=" + signature);
							}
						});

						// 发起请求
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Each request is posted through the activity's UI thread. Replies
								// arrive in any order, and the shared countdown only counts them.
								HttpUtil.httpPostAsync(HttpConstant.getZlSvrUrl() +  "/api/check_google_receipt_with_openid", paramTable, httpResponse);
								Log.e(TAG_HEAD, "\u767c\u8d77\u9a57\u55ae\u6d41\u7a0b\uff01" );
							}
						});

					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG_HEAD, "\u8c37\u6b4c\u652f\u4ed8\u56de\u8abf\u4fe1\u606f\u89e3\u6790\u932f\u8aa4\uff01");
				}
			}

		});

	}

	/**
	 * 谷歌支付环境检查
	 *
	 */
	public boolean checkGooglePayEnv(Activity activity){
		try{
			// Any result other than SUCCESS shows Google's error dialog with request code 1001,
			// and the method returns false.
			final int errorcode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);


			if(errorcode == ConnectionResult.SUCCESS){
				return true;
			}else {
				final Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, errorcode, 1001);
				if (dialog != null) {
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialogInterface) {
						}
					});

					dialog.show();

					// With no resolution intent, the positive button is rewired only to dismiss
					// the dialog. The cast assumes an AlertDialog, and a failure lands in the
					// catch, which also returns false.
					PendingIntent pi = GoogleApiAvailability.getInstance().getErrorResolutionPendingIntent(activity, errorcode, 1001);
					if (pi == null) {
						Button button = ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE);
						if (button != null) {
							button.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									dialog.dismiss();
								}
							});
						}
					}
				}
			}
		}catch (Exception e){
			e.printStackTrace();
			Log.e(TAG_HEAD,"checkGooglePayEnv error!");
		}

		return false;

	}


	/**
	 * 订单验证结束的回调
	 */

	public void onOrderCheckEnd(boolean isOK) {
		String info = "GooglePay onOrderCheckEnd:" + isOK;
		Log.e(TAG_HEAD,info);

		if (isOK == false) {
			// One failed check marks the whole batch as failed, even if later checks succeed.
			mbCheckErrorHappened = true;
		}
		
		mRestCheckCount--;

		// The final result is only delivered when a ServerValidateCallback has been stored by
		// onPaySuccess. Extra calls past zero drive the count negative and deliver nothing.
		if (mRestCheckCount == 0 && mBillingPayCallback !=null) {

			if(!mbCheckErrorHappened) {
				mBillingPayCallback.onComplete();
			} else {
				// 出错时直接关闭loading
				mBillingPayCallback.onError();
				FennoLorSDK.closeDailog();

			}
		}
		
	}

	
	/**
	 * 设置待验证的订单数
	 * 参数:
	 * checknum 订单数
	 */
	public void setUpOrderCheck(int checknum) {
		mRestCheckCount = checknum;
		mbCheckErrorHappened = false;
	}

	/**
	 * 谷歌支付错误码检查
	 */
	public boolean checkGooglePayErrorCode(String errorcode){
		// Only "10123" returns false. Every other listed code just logs, and unknown codes return
		// true silently. A null errorcode throws NullPointerException from equals.
		boolean res = true;
		if(errorcode.equals("0")){
			// 成功
			
		} else if(errorcode.equals("10122")){
			Log.e(TAG_HEAD,"checkGooglePayErrorCode error:googlePlay signature error");
			
		}else if(errorcode.equals("10123")){
			Log.e(TAG_HEAD,"checkGooglePayErrorCode error:googlePlay server no reply error");
			res = false;
			
		}else if(errorcode.equals("10124")){
			Log.e(TAG_HEAD,"checkGooglePayErrorCode error:googlePlay payload invalid error");
			
		}else if(errorcode.equals("10125")){
			Log.e(TAG_HEAD,"checkGooglePayErrorCode error:googlePlay procedure error");
			
		}else if(errorcode.equals("10126")){
			Log.e(TAG_HEAD,"checkGooglePayErrorCode error:googlePlay failed already exist error");
			
		}else if(errorcode.equals("10139")){
			Log.e(TAG_HEAD,"checkGooglePayErrorCode error:googlePlay packageName error");
			
		}else if(errorcode.equals("10140")){
			Log.e(TAG_HEAD,"checkGooglePayErrorCode error:googlePlay parse data error");
			
		}else if(errorcode.equals("10141")){
			Log.e(TAG_HEAD,"checkGooglePayErrorCode error:googlePlay product already consume error");
			
		}
		
		return res;
		
	}
	
	public String getErrorHelpTips(int errorcode){
		Log.e(TAG_HEAD,"getErrorHelpTips error:" + errorcode);
		String res = null;
		
		// Codes without a case, including 0, return null, so callers must handle a missing tip.
		switch(errorcode){
		case 2://SERVICE_UNAVAILABLE
			res = FennoLorSDK.getResourceString("googlepay_service_unavailable");
			break;
		case 3://BILLING_UNAVAILABLE
			res = FennoLorSDK.getResourceString("googlepay_billing_unavailable");
			break;
		case 4://ITEM_UNAVAILABLE
			res = FennoLorSDK.getResourceString("googlepay_item_unavailable");
			break;
		case 5://DEVELOPER_ERROR
			res = FennoLorSDK.getResourceString("googlepay_developer_error");
			break;
		case 7://ITEM_ALREADY_OWNED
			res = FennoLorSDK.getResourceString("googlepay_already_owned");
			break;
		case 8://ITEM_NOT_OWNED
			res = FennoLorSDK.getResourceString("googlepay_not_owned");
			break;
		}
		
		return res;
		
	}
}
