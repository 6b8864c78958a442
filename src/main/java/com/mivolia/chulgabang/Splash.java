/*
 * Launch screen that shows a randomly chosen sliding image while it checks the server version and
 * then either registers a new user or re-authenticates the stored one, saving the API key and user
 * JSON to shared preferences. After a one-second delay it shows a consent panel or, once consent
 * is stored, asks for runtime permissions. The animation, the API chain and the permission grant
 * each finish through callbacks that set shared flags and call start(), which leaves for Main or
 * Agreement only when all required conditions hold. Network and server errors set finishFlag so
 * the back key can close the screen.
 */
package com.mivolia.chulgabang;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.mivolia.chulgabang.agreement.Agreement;
import com.mivolia.chulgabang.base.BaseActivity;
import com.mivolia.chulgabang.commons.Constants;
import com.mivolia.chulgabang.commons.ObjectUtils;
import com.mivolia.chulgabang.dialog.SimpleAlertDialog;
import com.mivolia.chulgabang.dialog.custom.DialogDismisser;
import com.mivolia.chulgabang.entity.appinfo.MarketType;
import com.mivolia.chulgabang.entity.appinfo.Version;
import com.mivolia.chulgabang.entity.request.security.AuthenticationRequest;
import com.mivolia.chulgabang.entity.request.user.UserNewerRequest;
import com.mivolia.chulgabang.entity.response.ApiResult;
import com.mivolia.chulgabang.entity.user.JoinType;
import com.mivolia.chulgabang.entity.user.User;
import com.mivolia.chulgabang.entity.user.UserPushToken;
import com.mivolia.chulgabang.entity.value.ClientType;
import com.mivolia.chulgabang.entity.value.Device;
import com.mivolia.chulgabang.log.Logger;
import com.mivolia.chulgabang.main.Main;
import com.mivolia.chulgabang.network.service.AppinfoService;
import com.mivolia.chulgabang.network.service.AuthService;
import com.mivolia.chulgabang.network.service.PushService;
import com.mivolia.chulgabang.network.service.UserService;

import java.util.ArrayList;
import java.util.Random;

import org.apache.commons.lang3.StringUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Splash extends BaseActivity {

	/**
	 * Slide animation for the splash image; its end callback is one of the triggers for start().
	 */
	private Animation animation;
    
    private Device device;
    
    private AppinfoService appinfoService;
    private AuthService authService;
    private UserService userService;
    private PushService pushService;
    
    /**
     * Set only by error paths; until then the back key is ignored.
     */
    private boolean finishFlag = false;
    /**
     * animStart records that the animation began, so start() knows it must wait for animFinish.
     */
    private boolean animStart = false;
    private boolean animFinish = false;
    /**
     * Set just before the auth or new-user result is handled, so start() called from there can
     * pass.
     */
    private boolean apiFinish = false;
    /**
     * Set only when every requested permission is granted.
     */
    private boolean isAllowPermission = false;

	/**
	 * Deep-link parameter read from the launch URI and forwarded to the next screen.
	 */
	private String eventSeq = null;

	private Handler authHandler;
	private Runnable authRunnable;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
		app.writeFirebaseScreen(this, "스플래시뷰", null);

        // Services must exist before init(), which immediately fires the version and token calls
        // through them.
        appinfoService = app.getRetrofit().create(AppinfoService.class);
        authService    = app.getRetrofit().create(AuthService.class);
        userService    = app.getRetrofit().create(UserService.class);
        pushService    = app.getRetrofit().create(PushService.class);
        
        init();

		authRunnable = new Runnable() {
			@Override
			public void run() {
				checkAuthPermit();
			}
		};

		authHandler = new Handler();
		// The consent check runs one second after creation, on the main thread.
		authHandler.postDelayed(authRunnable, 1000);
	}

	private void checkAuthPermit() {
		// AUTH_PERMIT is stored when the consent button is pressed, so later launches skip the
		// panel and go straight to the permission request.
		boolean isAuthPermit = sharedPreferences.getBoolean("AUTH_PERMIT", false);
		Logger.log(Log.DEBUG, "onCreate() isAuthPermit : " + isAuthPermit);

		if (isAuthPermit) {
			findViewById(R.id.iv_logo).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_auth).setVisibility(View.GONE);
			showPermission();
		} else {
			findViewById(R.id.iv_logo).setVisibility(View.GONE);
			findViewById(R.id.ll_auth).setVisibility(View.VISIBLE);
		}
	}

	private void showPermission() {
		// Requests location, storage and phone permissions; on denial the listener calls this
		// method again, so the flow cannot reach start() without a grant.
		new TedPermission(this)
				.setPermissionListener(permissionlistener)
				.setRationaleMessage(getString(R.string.access_message1))
				.setDeniedMessage(getString(R.string.access_message2))
				.setPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.READ_EXTERNAL_STORAGE,
						android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CALL_PHONE)
				.check();
	}

	@Override
    public void init() {
		// Present when launched through a link; only its eventSeq query parameter is used.
		Uri uri = getIntent().getData();
		if (uri != null ) {
			Logger.log(Log.DEBUG, "init() eventSeq : "+uri.getQueryParameter("eventSeq"));
			eventSeq = uri.getQueryParameter("eventSeq");

		}

		// Token may not be available yet; when null or empty no save-token call is made.
		String refreshedToken = FirebaseInstanceId.getInstance().getToken();
		Logger.log(Log.DEBUG, "init() refreshedToken : " + (ObjectUtils.isEmpty(refreshedToken) ? "empty" : "present"));

		device = new Device(context);
		
		// nextInt(3) yields 0, 1 or 2, each picking one of the three splash images.
		int splashImage, rand = new Random().nextInt(3);
		
		if(rand == 0) {
			splashImage = R.drawable.splash1;
		} else if(rand == 1) {
			splashImage = R.drawable.splash2;
		} else {
			splashImage = R.drawable.splash3;
		}
		
		// Returning true consumes every touch, so the user cannot scroll the image area.
		findViewById(R.id.scrollView).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return true;
			}
		});

		findViewById(R.id.bt_permit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Persisting consent lets checkAuthPermit skip the panel on later launches.
				editor.putBoolean("AUTH_PERMIT", true);
				editor.apply();

				findViewById(R.id.iv_logo).setVisibility(View.VISIBLE);
				findViewById(R.id.ll_auth).setVisibility(View.GONE);
				showPermission();
			}
		});
		
		final ImageView imageView = (ImageView)findViewById(R.id.imageView);
		imageView.setImageResource(splashImage);
		
		// The view is 10% wider than the screen and shifted left by that extra width, e.g. 1080
		// gives a 1188-pixel view with a -108 left margin, leaving room for the slide.
		int deviceWidth = device.getWidth();
		int imageViewWidth = (int)(deviceWidth * 1.1);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(imageViewWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.setMargins(deviceWidth - imageViewWidth, 0, 0, 0);
		
		imageView.setLayoutParams(params);
		
		animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.splash_slide);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation arg0) {
				animStart = true;
			}
			
			@Override
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation arg0) {
				animFinish = true;
				start();
			}
		});
		// Posting defers the animation start until after onCreate returns and the new layout
		// params are in place.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				imageView.startAnimation(animation);
			}
		});
		
		// Starts the version and login chain in parallel with the animation.
		callVersion();
		
        if(!ObjectUtils.isEmpty(refreshedToken)) {
        	callSaveToken(refreshedToken);
        }
        
    }
    
    @Override
    public void onBackPressed() {
    	Logger.log(Log.DEBUG, "onBackPressed() finishFlag = " + finishFlag);
    	// Back does nothing while the splash is working normally; only after an error has set
    	// finishFlag does it close the screen.
    	if(finishFlag) {
			app.writeFirebaseScreen(this, "스플래시나가기", null);

			finish();
    	}
    }
    
    private void start() {
    	// Proceeds when the API chain and permission are done and the animation has ended, or when
    	// it never started. Example: permission granted last while the animation is still running
    	// does nothing; the later onAnimationEnd call then leaves.
    	if((apiFinish && animFinish && isAllowPermission) || (apiFinish && !animStart && isAllowPermission)){
    		Intent intent = new Intent(context, 
    				   				   sharedPreferences.getBoolean("USER_AGREEMENT", false) ? Main.class : Agreement.class);
			if (eventSeq != null) {
				intent.putExtra("eventSeq", eventSeq);
			}
    		startActivity(intent);
    		finish();
    	}
    }
    
    private void callSaveToken(String token) {
    	UserPushToken userPushToken = new UserPushToken(ClientType.ANDROID, token);
    	Call<ApiResult<UserPushToken>> resultCall = pushService.saveToken(userPushToken);
    	// The response is ignored; a failure only allows the back key to exit.
    	resultCall.enqueue(new Callback<ApiResult<UserPushToken>>() {
			@Override
			public void onResponse(Call<ApiResult<UserPushToken>> call, Response<ApiResult<UserPushToken>> response) {
				
			}
			
			@Override
			public void onFailure(Call<ApiResult<UserPushToken>> call, Throwable t) {
				finishFlag = true;
			}
		});	
    }
    
    // 버전체크 API 콜
    private void callVersion() {
    	Call<ApiResult<Version>> resultCall = appinfoService.lastestByAndroid(Constants.MARKET_TYPE);
    	resultCall.enqueue(new Callback<ApiResult<Version>>() {
			@Override
			public void onResponse(Call<ApiResult<Version>> call, Response<ApiResult<Version>> response) {
				// Only a successful HTTP status continues; the body is read without a null check.
				if(response.isSuccessful()) {
					resultVersion(response.body().getResponse());
				} else {
					// Error status shows an alert and lets back exit, since the login chain stops
					// here.
					finishFlag = true;
					SimpleAlertDialog.singleClick(Splash.this, getString(R.string.app_server_error_message));
				}
				
			}
			
			@Override
			public void onFailure(Call<ApiResult<Version>> call, Throwable t) {
				finishFlag = true;
				SimpleAlertDialog.singleClick(Splash.this, getString(R.string.app_connect_error_message));
			}
		});
    }
    
    // 버전체크 API 콜 결과
    private void resultVersion(final Version version) {
    	// Login only continues when a version object is returned.
    	if (version != null) {
    		// The device version must have at least three dot-separated parts. Each part counts a
    		// thousand times the next, so parts are compared one by one. For example, server 4/5/1
    		// gives 4005001 and device "4.5.0" gives 4005000, so the update dialog appears.
    		String[] deviceVer = StringUtils.split(device.getVer(), ".");
    		int newVersion = version.getMajor() * 1000000 + version.getUpdate() * 1000 + version.getMinor();
    		int myVersion = Integer.parseInt(deviceVer[0]) * 1000000 + Integer.parseInt(deviceVer[1]) * 1000 + Integer.parseInt(deviceVer[2]);
    		Logger.log(Log.DEBUG, "newVersion : " + newVersion + "\n" + "myVersion : " + myVersion);
    		
    		// Equal versions count as current and continue to login.
    		if(newVersion > myVersion) {
    			// Positive button opens the store for the market named by the server; negative
    			// closes the app.
    			SimpleAlertDialog.doubleClick(this, getString(R.string.alert_update_message), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DialogDismisser.dismiss(dialog);
						landingUpdateMarket(version.getFrom());
					}
				}, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						DialogDismisser.dismiss(dialog);
						finish();
					}
				});
    		} else {
    			// An empty USER_INFO means no stored user, so a new one is created; otherwise the
    			// stored user is logged in again.
    			String userInfoSharedString = sharedPreferences.getString("USER_INFO", "");
    			boolean isEmptyUser = ObjectUtils.isEmpty(userInfoSharedString);
    			
    			if(isEmptyUser) {
    				callUserNewer();
    			} else {
    				callAuth();
    			}
    		}
    	}
	}
    
    // 오류 또는 장터다운로드로 유도
    private void landingUpdateMarket(MarketType from) {
    	try {
    		// GOOGLE_PLAY opens the market page for this application id and T_STORE opens a fixed
    		// store link; any other value opens nothing, and the screen still finishes.
    		if(from == MarketType.GOOGLE_PLAY) {
    			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + BuildConfig.APPLICATION_ID)));
    		} else if(from == MarketType.T_STORE) {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("onestore://common/product/0000257791?view_type=3")));
			}
    		finish();
    	} catch(ActivityNotFoundException anfe) {
    		SimpleAlertDialog.singleClick(Splash.this, getString(R.string.alert_empty_market_message), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
    	} catch(Exception e) {
    		SimpleAlertDialog.singleClick(Splash.this, getString(R.string.alert_fail_connect_market), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
    	}
    }
    
    // 인증(자동로그인) API 콜
    private void callAuth() {
    	// Principal and credentials depend on the join type: NONE sends the user seq, EMAIL the
    	// address plus the stored password, FACEBOOK the stored Facebook seq, GOOGLE the Google id
    	// address; any other type sends empty strings.
    	JoinType joinType = getStoredUser().getJoinType();
    	String principal  = "";
    	String credentials = "";
    	
    	if(joinType == JoinType.NONE) {
    		principal = String.valueOf(getStoredUser().getSeq());
    	} else if(joinType == JoinType.EMAIL) {
    		principal = getStoredUser().getEmail().getAddress();
    		credentials = sharedPreferences.getString("USER_PASSWORD", "");
    	} else if(joinType == JoinType.FACEBOOK) {
    		principal = sharedPreferences.getString("USER_FACEBOOK_SEQ", "");
    	} else if(joinType == JoinType.GOOGLE) {
			principal = getStoredUser().getGoogleId().getAddress();
		}
    	
    	AuthenticationRequest authenticationRequest = new AuthenticationRequest();
		authenticationRequest.setJoinType(joinType);
		authenticationRequest.setPrincipal(principal);
		authenticationRequest.setCredentials(credentials);
		authenticationRequest.setDevice(device);		
		// Sends the device's ANDROID_ID as the uuid and reads the push token fresh, so it may be
		// null.
		authenticationRequest.setUuid(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
		authenticationRequest.setUserPushToken(new UserPushToken(ClientType.ANDROID, FirebaseInstanceId.getInstance().getToken()));
		
    	 
    	Call<ApiResult<User>> resultCall = authService.authentication(authenticationRequest);
    	resultCall.enqueue(new Callback<ApiResult<User>>() {
			@Override
			public void onResponse(Call<ApiResult<User>> call, Response<ApiResult<User>> response) {
				if(response.isSuccessful()) {
					// apiFinish is set before resultAuth so that its start() call can pass the API
					// check.
					apiFinish = true;
					resultAuth(response.body().getResponse());
				} else {
					finishFlag = true;
					SimpleAlertDialog.singleClick(Splash.this, getString(R.string.app_server_error_message));
				}
			}
			
			@Override
			public void onFailure(Call<ApiResult<User>> call, Throwable t) {
				finishFlag = true;
				SimpleAlertDialog.singleClick(Splash.this, getString(R.string.app_connect_error_message));	
			}
		});
    }
    
    // 인증(자동로그인) API 콜 결과
    private void resultAuth(User user) {
    	// A null user ends the flow here; otherwise the new API key and user JSON overwrite the
    	// stored ones before start() is tried.
    	if(user != null) {    		
    		editor.putString("API_KEY", user.getApiToken());
    		editor.putString("USER_INFO", new Gson().toJson(user));
    		editor.apply();
    		start();
    	}
    }
    
    private void callUserNewer() {

    	UserNewerRequest userNewerRequest = new UserNewerRequest();
    	userNewerRequest.setDevice(device);
		// The push token is attached only when present and non-empty.
		if(FirebaseInstanceId.getInstance().getToken() != null && ! FirebaseInstanceId.getInstance().getToken().isEmpty()) {
			userNewerRequest.setUserPushToken(new UserPushToken(ClientType.ANDROID, FirebaseInstanceId.getInstance().getToken()));
		}
     
    	Call<ApiResult<User>> resultCall = userService.newerWithDeviceToken(userNewerRequest);
    	resultCall.enqueue(new Callback<ApiResult<User>>() {
			@Override
			public void onResponse(Call<ApiResult<User>> call, Response<ApiResult<User>> response) {
				if(response.isSuccessful()) {
					// As in callAuth, apiFinish must be set before the result calls start().
					apiFinish = true;
					resultUserNewer(response.body().getResponse());
				} else {
					finishFlag = true;
					SimpleAlertDialog.singleClick(Splash.this, getString(R.string.app_server_error_message));
				}
			}
			
			@Override
			public void onFailure(Call<ApiResult<User>> call, Throwable t) {
				finishFlag = true;
				SimpleAlertDialog.singleClick(Splash.this, getString(R.string.app_connect_error_message));
			}
		});
    }
    
    // 애플 실행이후, 처음으로 회원 가입(자동생성)
    private void resultUserNewer(User user) {
    	// Saving USER_INFO means the next launch takes the callAuth path instead of creating
    	// another user.
    	if(user != null) {    		
    		editor.putString("API_KEY", user.getApiToken());
    		editor.putString("USER_INFO", new Gson().toJson(user));
    		editor.apply();
    		
    		start();
    	}
    	
	}


	/**
	 * Grant sets isAllowPermission and tries start(); denial asks again.
	 */
	PermissionListener permissionlistener = new PermissionListener() {
		@Override
		public void onPermissionGranted() {
			isAllowPermission = true;
			start();
		}

		@Override
		public void onPermissionDenied(ArrayList<String> deniedPermissions) {
			showPermission();
		}
	};
}
