/*
 * Hosts a cocos2d-x game and links it to Android and library services. Native code sends JSON
 * commands to callOut, which picks a branch on the integer "functionName" and usually answers
 * through nativeCallIn with a reply code and a string. onCreate must run first: it sets the static
 * f_instance that callOut and the telephony helpers use, creates the purchase helper, starts
 * OneSignal and Facebook, and registers for push ids that action 1 later returns. Lifecycle
 * callbacks pass activity results to Facebook and the purchase helper, hold or drop the screen
 * wake lock, and shut the purchase helper down on destroy.
 */
package com.sydania.online;

import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginBehavior;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.iap.InAppHelper;
import com.onesignal.OneSignal;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class funnyActivity extends Cocos2dxActivity {

	private static final int REQUEST_PHONE_STATE = 1;
	/**
	 * Serves as the log tag and also as the wake lock's name.
	 */
	private static final String TAG = "52 Fun";

	/**
	 * Created in onCreate; onActivityResult forwards every result to it so the Facebook login
	 * started by action 202 can finish.
	 */
	public static CallbackManager callbackManager = null;

	/**
	 * Assigned in onCreate; static code reaches the activity only through this field.
	 */
	public static funnyActivity f_instance;
	
	public OneSignal oneSignal;

	private ComponentName mAdminName;
	private DevicePolicyManager mDPM;
	/**
	 * Null until setScreenLock(true) builds it; setScreenLock(false) sets it back to null, and the
	 * pause/resume handlers then leave the screen alone.
	 */
	private PowerManager.WakeLock mWakeLock;

	private static InAppHelper inAppHelper = null;

	private IInAppBillingService mService;

	private ServiceConnection mServiceConn;

	private String deviceId;
	
	/**
	 * Both push ids stay null until the OneSignal handler in onCreate fires, so an early action 1
	 * passes null to the native side.
	 */
	private String onesignal_pid;
	private String onesignal_tkid;

	static {
		// Loads the native library when the class loads, so nativeCallIn is bound before any
		// instance exists.
		System.loadLibrary("cocos2dcpp");
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		f_instance = this;
		setScreenLock(true);

		inAppHelper = new InAppHelper(f_instance);
		inAppHelper.onCreate();

		OneSignal.startInit(this).setAutoPromptLocation(true).init();
		FacebookSdk.sdkInitialize(getApplicationContext());
		callbackManager = CallbackManager.Factory.create();
		
		 // The handler runs later and may be called again; each call overwrites both stored ids.
		 OneSignal.idsAvailable(new OneSignal.IdsAvailableHandler() {
             @Override
             public void idsAvailable(String userId, String registrationId) {
                 Log.v(TAG, "************* ONESIGNAL  ***********: " + registrationId);
                 Log.v(TAG, "************* ONESIGNAL  ***********: " + userId);

                 onesignal_pid = userId;
                 onesignal_tkid = registrationId;               
             }
         });
		 
	}

	/**
	 * With true, builds the wake lock once and acquires it; the lock is not reference counted, so
	 * one release ends any number of true calls. With false, releases only if held and drops the
	 * lock, so the next true call builds a new one.
	 */
	protected void setScreenLock(boolean on) {
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.FULL_WAKE_LOCK
					| PowerManager.ON_AFTER_RELEASE, TAG);
			mWakeLock.setReferenceCounted(false);

		}

		if (on) {
			mWakeLock.acquire();

		} else {
			if (mWakeLock.isHeld()) {
				mWakeLock.release();
			}
			mWakeLock = null;
		}
	}

	/**
	 * Sends request 8 to the native side and returns an empty string; any answer comes back
	 * through native code, not this return value.
	 */
	public String getUserName() {
		nativeCallIn(8, "");
		return "";
	}

	/**
	 * Implemented in the cocos2dcpp library; nType tells the native side what kind of value
	 * szValue carries.
	 */
	public native void nativeCallIn(int nType, String szValue);

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Requests RGB 5-6-5 colour with no alpha, a 16-bit depth buffer and an 8-bit stencil
		// buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}

	/**
	 * Expects {"functionName": int, "params": array}. A missing or mistyped key throws
	 * JSONException, which is printed, and nothing is sent back. Codes without a branch do
	 * nothing. Work runs on the calling thread; only action 0 posts to the UI thread.
	 */
	public static void callOut(String strValue) {

		try {
			JSONObject jsonData = new JSONObject(strValue);
			int actionType = jsonData.getInt("functionName");

			JSONArray jsonParamArr = jsonData.getJSONArray("params");

			Log.v(TAG, "************* zooooooooooooo  ***********: "
					+ actionType);
			if (actionType == 0) {
				f_instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
					
					}
				});
			} else if (actionType == 1) {

				// Action 1 sends three replies in order: code 1 with the device id, then 202 and
				// 203 with the OneSignal user and registration ids.
				f_instance.nativeCallIn(1, getDeviceId_2());
				f_instance.nativeCallIn(202, f_instance.onesignal_pid);
				f_instance.nativeCallIn(203, f_instance.onesignal_tkid);
			} else if (actionType == 2) {

				f_instance.nativeCallIn(2, getTypeSmsProvider());
			} else if (actionType == 3) {
				String appid = jsonParamArr.getString(0);
				FacebookSdk.setApplicationId(appid);
				AppEventsLogger.activateApp(f_instance);
				Log.v("fbappid", appid);

			} else if (actionType == 4) {

				// Every param is added as a SKU before the helper is asked for the item list.
				for (int i = 0; i < jsonParamArr.length(); i++) {
					String sku = jsonParamArr.getString(i);
					inAppHelper.SKU_ITEM.add(sku);
				}
				inAppHelper.getListItem();

			} else if (actionType == 5) {
				String url = jsonParamArr.getString(0);
				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				f_instance.startActivity(myIntent);
			} else if (actionType == 6) {

			} else if (actionType == 7) {

				// Stores the key on the helper, then tells the native side with reply code 4 that
				// it is set.
				inAppHelper.iap_key = jsonParamArr.getString(0);
				Log.v("cocos2d-x", "=============>" + inAppHelper.iap_key);

				f_instance.nativeCallIn(4, "");

			} else if (actionType == 8) {
				String idx = jsonParamArr.getString(0);
				// A non-numeric index raises NumberFormatException, which the JSONException
				// handler does not catch.
				int num = Integer.parseInt(idx);
				if (inAppHelper != null)
				inAppHelper.buyItem(num);

			} else if (actionType == 9) {

				// Reply code 5 carries "1" when a connection exists, otherwise "0".
				if (hasConnection(f_instance)) {
					f_instance.nativeCallIn(5, "1");
				} else {
					f_instance.nativeCallIn(5, "0");
				}

			} else if (actionType == 10) {

				if (getMemoryInfo(f_instance)) {
					f_instance.nativeCallIn(10, "1");
				} else {
					f_instance.nativeCallIn(10, "0");
				}

			} else if (actionType == 11) {

				String androidOS = Build.VERSION.RELEASE;
				System.out.println("ANDROID version : "
						+ androidOS);
				// Action 11 answers with reply code 15, not 11.
				f_instance.nativeCallIn(15, androidOS);

			} else if (actionType == 13) {

				f_instance.sendSms(jsonParamArr);

			} else if (actionType == 15) {
				 String iapkey = jsonParamArr.getString(0);
			} else if (actionType == 16) {

				// On success it sends two replies, 16 with the package name and 17 with the
				// version name. If the lookup fails, the exception is printed and no reply is
				// sent.
				PackageInfo pInfo;
				String packageName = f_instance.getPackageName();
				try {
					pInfo = f_instance.getPackageManager().getPackageInfo(
							packageName, 0);
					String version = pInfo.versionName;
					System.out.println("Package Name : " + packageName);
					System.out.println("Version : " + version);
					f_instance.nativeCallIn(16, packageName);
					f_instance.nativeCallIn(17, version);
				} catch (Exception e) {
					e.printStackTrace();
				}

			} else if (actionType == 105) {

				// Needs eight params at indexes 0 to 7. All are read before any tag is sent, so a
				// short array throws before OneSignal receives anything.
				String deviceid = jsonParamArr.getString(0);
                String version = jsonParamArr.getString(1);
                String publisher = jsonParamArr.getString(2);
                String username = jsonParamArr.getString(3);
                String uservip = jsonParamArr.getString(4);
                String userid = jsonParamArr.getString(5);
                String usergold = jsonParamArr.getString(6);
                String gameport = jsonParamArr.getString(7);
                OneSignal.sendTag("deviceid", deviceid);
                OneSignal.sendTag("version", version);
                OneSignal.sendTag("publisher", publisher);
                OneSignal.sendTag("username", username);
                OneSignal.sendTag("uservip", uservip);
                OneSignal.sendTag("userid", userid);
                OneSignal.sendTag("usergold", usergold);
                OneSignal.sendTag("gameport", gameport);

			} else if (actionType == 108) {

				 String state = jsonParamArr.getString(0);
				 // Only the exact string "1" turns the lock on; any other value releases it.
				 if(state.equals("1")){
				 f_instance.setScreenLock(true);
				 }else{
				 f_instance.setScreenLock(false);
				 }

			} else if (actionType == 109) {

			} else if (actionType == 201) {
				f_instance.nativeCallIn(201, getCountryByCarrier());
			} 
			
			else if (actionType == 202) {

				// Registers a fresh callback on each call, then starts a read-permission login
				// that falls back when the native app is absent. Success returns the token with
				// reply code 0; cancel and error are only logged.
				LoginManager.getInstance().registerCallback(callbackManager,
						new FacebookCallback<LoginResult>() {
							@Override
							public void onSuccess(LoginResult loginResult) {

								String accessToken = AccessToken.getCurrentAccessToken().getToken();
								Log.d(TAG, "Login FB success!");
								f_instance.nativeCallIn(0, accessToken);

							}

							@Override
							public void onCancel() {
								Log.d(TAG, "Login FB cancel!");
							}

							@Override
							public void onError(FacebookException exception) {
								Log.d(TAG, "Login FB error!");
								Log.e(TAG, "exception", exception);
							}
						});

				LoginManager.getInstance().setLoginBehavior(LoginBehavior.NATIVE_WITH_FALLBACK);
				LoginManager.getInstance().logInWithReadPermissions(f_instance,Arrays.asList("public_profile", "email", "user_friends"));
			} else if (actionType == 203) {

				// Logs out without sending any reply to the native side.
				LoginManager.getInstance().logOut();

			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// KIEM TRA INTERNET
	public static boolean hasConnection(final Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		boolean connected = false;

		NetworkInfo network = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (network != null && network.isConnected()) {
			connected = true;
		} else {

			network = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if (network != null && network.isConnected()) {
				connected = true;
			}

			else {

				network = cm.getActiveNetworkInfo();
				if (network != null && network.isConnected()) {
					connected = true;
				}
			}
		}
		return connected;

	}

	// KIEM TRA RAM
	public static boolean getMemoryInfo(Context context) {

		String load = "";
		boolean isRight = false;
		try {
			RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
			load = reader.readLine();
			Pattern p = Pattern.compile("(\\d+)");
			Matcher m = p.matcher(load);
			String value = "";
			while (m.find()) {
				value = m.group(1);
			}
			reader.close();

			// Integer division makes 716799 kB become 699, so that value returns false.
			long totRam = Long.parseLong(value) / 1024;
			System.out.println("Ram : " + totRam);

			if (totRam > 700) {
				isRight = true;
			}

			return isRight;
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return false;
	}



	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mWakeLock != null) {
			mWakeLock.release();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mWakeLock != null) {
			mWakeLock.acquire();
		}
	}

	@Override
	protected void onDestroy() {

		// Unbinds only when mService has been set.
		if (mService != null) {
			unbindService(mServiceConn);
		}
		if (inAppHelper != null) {
			inAppHelper.onDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Facebook's manager receives each result before the purchase helper does.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		if (inAppHelper != null) {
			inAppHelper.onActivityResult(requestCode, resultCode, data);
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

	}


	/**
	 * Param 0 is the message body and param 1 the address. It opens the messaging app with both
	 * filled in and does not send the message itself. A launch failure is printed.
	 */
	public void sendSms(JSONArray jsonParamArr) {

		try {
			String address = jsonParamArr.getString(1);
			String content = jsonParamArr.getString(0);
			try {
				Intent smsIntent = new Intent(Intent.ACTION_VIEW);
				smsIntent.setType("vnd.android-dir/mms-sms");
				smsIntent.putExtra("address", address);
				smsIntent.putExtra("sms_body", content);
				startActivity(smsIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}


	/**
	 * Reads the telephony device id only to log it, then overwrites deviceId with ANDROID_ID.
	 * ANDROID_ID is the value returned and stored.
	 */
	public static String getDeviceId_2() {
		TelephonyManager tManager = (TelephonyManager) f_instance.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		Log.v(TAG, "************* EMEI ID ***********" + tManager.getDeviceId());
		f_instance.deviceId = tManager.getDeviceId();

		String android_id = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);

		Log.v(TAG, "************* ANDROID ID ***********" + android_id);
		f_instance.deviceId = android_id;

		return f_instance.deviceId;
	}

	/**
	 * Matches the MCC+MNC operator string against three fixed values to give "1", "3" or "2". Any
	 * other operator, including an empty string, gives "0".
	 */
	private static String getTypeSmsProvider() {
		String providerType = "0";
		TelephonyManager tMgr = (TelephonyManager) f_instance.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String network = tMgr.getNetworkOperator();
		if (network.equalsIgnoreCase("45204")) {
			providerType = "1";
		} else if (network.equalsIgnoreCase("45201")) {
			providerType = "3";
		} else if (network.equalsIgnoreCase("45202")) {
			providerType = "2";
		} else {
			providerType = "0";
		}
		return providerType;

	}

	private static String getCountryByCarrier() {
		TelephonyManager tMgr = (TelephonyManager) f_instance.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Returns the ISO country code of the registered network, which is empty when there is no
		// network.
		String countryCode = tMgr.getNetworkCountryIso();
		return countryCode;
	}

	/**
	 * Passes the service number to the native side under reply code 9.
	 */
	public void sendServicePacket(String serviceNumber) {
		f_instance.nativeCallIn(9, serviceNumber);
	}


}
