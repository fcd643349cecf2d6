/*
 * Runs a camera barcode scanner whose decoded text is checked and then sent to a server to unlock
 * a lock or look up a bicycle number. Each resume builds a fresh CameraManager and waits for the
 * preview surface; initCamera then opens the driver, creates the CaptureActivityHandler and places
 * the overlay icon and note around the framing rectangle. handleDecode(Result) accepts only a
 * ten-digit code whose last two digits match the sum of the first eight, and scanType picks which
 * of two GET requests gets those eight digits. The light sensor listener and the torch button both
 * drive the shared bLightIsOpened flag. Pause releases the handler, camera and sensor, and the
 * error dialog's confirm runs pause and resume again to restart scanning.
 */
package com.zxing;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.BaseActivity;
import com.telnerex.App;
import com.telnerex.ralvivex.RalvivexH5Activity;
import com.telnerex.ralvivex.RalvivexURL;
import com.telnerex.ralvivex.R;
import com.ralvivex.GsonUtil;
import com.ralvivex.interfaces.OnAlertEventListener;
import com.ralvivex.utils.AbLogUtil;
import com.ralvivex.utils.Config;
import com.ralvivex.utils.IIntent;
import com.ralvivex.utils.MessageId;
import com.ralvivex.utils.StringUtil;
import com.ralvivex.utils.UIUtil;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.Result;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.widget.UIToast;
import com.widget.dialog.POPConfig;
import com.widget.dialog.UIAlertDialog;
import com.zxing.camera.CameraManager;
import com.zxing.utilities.AmbientLightManager;
import com.zxing.utilities.BeepManager;
import com.zxing.utilities.CaptureActivityHandler;
import com.zxing.utilities.InactivityTimer;
import com.zxing.view.ViewfinderView;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * This activity opens the camera and does the actual scanning on a background
 * thread. It draws a viewfinder to help the user place the barcode correctly.
 */
public final class RalvivexMipcaActivity extends BaseActivity implements
		SurfaceHolder.Callback {

	private static final String TAG = RalvivexMipcaActivity.class.getSimpleName();

	/**
	 * Replaced by a new instance on every resume, so anything that keeps it must read it again
	 * through getCameraManager.
	 */
	private CameraManager cameraManager;
	/**
	 * Null from resume until initCamera succeeds and again after pause, so callers of getHandler
	 * must allow for null.
	 */
	private CaptureActivityHandler handler;
	private InactivityTimer inactivityTimer;
	private BeepManager beepManager;
	private AmbientLightManager ambientLightManager;

	private ViewfinderView viewfinderView;// 用于自定义扫描界面
	private LinearLayout openLight;// 打开或关闭闪光灯控件
	/**
	 * Tracks whether the preview surface currently exists; it decides whether resume starts the
	 * camera itself or waits for surfaceCreated.
	 */
	private boolean hasSurface;
	private Collection<BarcodeFormat> decodeFormats;
	private Map<DecodeHintType, ?> decodeHints = null;
	private String characterSet;
	/**
	 * Top margin given to the scan-frame icon, computed in initCamera and passed to the input
	 * screen so it can use the same offset.
	 */
	private int offsetTop;
	private TextView blueToothNote;// 提示语
	private boolean bLightIsOpened = false;// 闪光灯是否被打开
	private boolean isClickCloseLight = false;// 判断手动开关了闪光灯(解决手动取消闪光灯后，光感随即又打开，但是状态图标没变)
	private ImageView openLightImg;// 打开或关闭闪光灯图片
	private ImageView inputBikenNum, codeSpaceIcon;// 下一步，扫码框
	private RelativeLayout parentRL;// 父容器布局
	private SwipeRefreshLayout swipeRefreshLayout;
	private LinearLayout inputParentCodeLL;// 输入柱码父容器
	private int scanType = Config.SCAN_NORMAL;
	private Context context;

	/**
	 * Always returns true.
	 */
	public boolean isShowResultOnly() {
		return true;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getHandler() {
		return handler;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_capture);
		context = this;
		initBar();
		initAttr();
		// Bundle.getInt returns 0 when the key is absent, so any extras without "scanType" replace
		// the SCAN_NORMAL default with 0.
		if (getIntent().getExtras() != null) {
			scanType = getIntent().getExtras().getInt("scanType");
		}
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		beepManager = new BeepManager(this);
		ambientLightManager = new AmbientLightManager(this);

		// With readAgain false, the XML defaults are written only if they have never been applied
		// before, so user settings are kept.
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

		// Locks the screen to whichever orientation it was created in, so rotating the device does
		// not recreate the scanner.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		App.getInstance().addActivity(this);
		App.getInstance().addMipActivity(this);
	}

	private void initBar() {
		setupNavigationBar(R.id.navigation_top_bar);
		addBackBtn(null);
		setTitle(getString(R.string.scanLock));
		// 需要加载右边的view
		TextView rightView = (TextView) LayoutInflater.from(this).inflate(
				R.layout.navigation_bar_right, null, false);
		rightView.setText(getString(R.string.useHelp));
		getNavigationBar().setRightView(rightView);
		// Opens the scan help page in the H5 screen with the "borrowCar" extend value.
		rightView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = IIntent.getInstance();
				intent.setClass(context, RalvivexH5Activity.class);
				intent.putExtra("h5Type", Config.H5_SCAN_HELP);
				intent.putExtra("extend", "borrowCar");
				startActivity(intent);
			}
		});
	}

	private SensorManager sensorMamager;
	private Sensor sensor;
	/**
	 * Gives hysteresis: below 15 lux the torch turns on, above 200 it turns off, and in between
	 * the last state is kept and reapplied. For example 10 lux turns it on, 100 lux leaves it on,
	 * and 300 lux turns it off.
	 */
	private SensorEventListener listener = new SensorEventListener() {
		public void onSensorChanged(SensorEvent event) {
			// Once the user has switched the torch off by hand, sensor readings no longer change
			// it.
			if (!isClickCloseLight) {
				float accuracy = event.accuracy;
				float lux = event.values[0];
				if (lux < 15) {// 在黑暗处
					bLightIsOpened = true;
				} else if (lux > 200) {// 在明亮处
					bLightIsOpened = false;
				}
				openLightImg.setSelected(bLightIsOpened);
				cameraManager.setTorch(bLightIsOpened);
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	private void initAttr() {
		codeSpaceIcon = (ImageView) findViewById(R.id.codeSpaceIcon);
		blueToothNote = (TextView) findViewById(R.id.blueToothNote);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
		setupSwipeRefreshLayout(swipeRefreshLayout);
		swipeRefreshLayout.setEnabled(false);
		swipeRefreshLayout.setRefreshing(false);
		parentRL = (RelativeLayout) findViewById(R.id.parentRL);
		openLightImg = (ImageView) findViewById(R.id.openLightImg);
		inputBikenNum = (ImageView) findViewById(R.id.inputBikenNum);
		openLight = (LinearLayout) findViewById(R.id.openLight);
		inputParentCodeLL = (LinearLayout) findViewById(R.id.inputParentCodeLL);
		// The activity itself handles these clicks; see onClick.
		openLight.setOnClickListener(this);
		findViewById(R.id.inputCodeLL).setOnClickListener(this);
		inputBikenNum.setOnClickListener(this);
		openLightImg.setOnClickListener(this);
		// Indents the torch control from the left and the code input from the right by a fifth of
		// the screen width, for example 216 px each on a 1080 px wide screen.
		openLight.setPadding(UIUtil.getScreenWidth(context) / 5, 0, 0, 0);
		inputParentCodeLL.setPadding(0, 0, UIUtil.getScreenWidth(context) / 5,
				0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		dealWithResume();
	}

	private void sensorStart() {
		sensorMamager = (SensorManager) getSystemService(SENSOR_SERVICE);
		sensor = sensorMamager.getDefaultSensor(Sensor.TYPE_LIGHT);
		sensorMamager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_FASTEST);
	}

	@Override
	protected void onPause() {
		super.onPause();
		dealWithPause();
	}

	private void dealWithResume() {
		// CameraManager must be initialized here, not in onCreate(). This is
		// necessary because we don't
		// want to open the camera driver and measure the screen size if we're
		// going to show the help on
		// first launch. That led to bugs where the scanning rectangle was the
		// wrong size and partially
		// off screen.
		cameraManager = new CameraManager(getApplication());

		// The viewfinder must get the new CameraManager on every resume because the old one is
		// dropped.
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		viewfinderView.setCameraManager(cameraManager);

		// Cleared so initCamera builds a new handler around the new CameraManager.
		handler = null;

		resetStatusView();

		beepManager.updatePrefs();
		ambientLightManager.start(cameraManager);

		inactivityTimer.onResume();

		Intent intent = getIntent();

		// No format list is set, so the handler gets null formats and hints, and only the
		// character set can come from the intent.
		decodeFormats = null;
		characterSet = null;

		if (intent != null) {

			characterSet = intent.getStringExtra("CHARACTER_SET");

		}

		// Camera.
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
		}
		// This runs on every resume; pause, onDestroy and the torch and input clicks unregister it.
		sensorStart();
	}

	private void dealWithPause() {
		// The handler is stopped before the camera driver it was built around is closed.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		if (inactivityTimer != null) {
			inactivityTimer.onPause();
		}
		if (ambientLightManager != null) {
			ambientLightManager.stop();
		}
		if (beepManager != null) {
			beepManager.close();
		}
		if (cameraManager != null) {
			cameraManager.stopPreview();
			cameraManager.closeDriver();
		}
		if (sensorMamager != null) {
			sensorMamager.unregisterListener(listener);
		}
		// Without a surface the callback added in resume is still installed; removing it keeps the
		// next resume from adding a second copy.
		if (!hasSurface) {
			SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			surfaceHolder.removeCallback(this);
		}
	}

	@Override
	protected void onDestroy() {
		if (inactivityTimer != null) {
			inactivityTimer.shutdown();
		}
		if (sensorMamager != null) {
			sensorMamager.unregisterListener(listener);
		}
		if (cameraManager != null) {
			cameraManager.closeDriver();
		}
		// Cancels both server requests, since each is tagged with this activity.
		OkGo.getInstance().cancelTag(this);
		super.onDestroy();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A null holder is only logged; initCamera returns early on null, so no camera is opened.
		if (holder == null) {
			Log.e(TAG,
					"*** WARNING *** surfaceCreated() gave us a null surface!");
		}
		// Only the first creation while no surface is known starts the camera, which keeps
		// initCamera from running twice for one surface.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The next resume then waits for surfaceCreated instead of opening the camera at once.
		hasSurface = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	/**
	 * A valid barcode has been found, so give an indication of success.
	 *
	 * @param rawResult
	 *            The contents of the barcode.
	 * @param scaleFactor
	 *            amount by which thumbnail was scaled
	 * @param barcode
	 *            A greyscale bitmap of the camera data which was decoded.
	 */
	public void handleDecode(Result rawResult, Bitmap barcode, float scaleFactor) {
		// Resets the inactivity timer; the beep is given only when a bitmap is present.
		inactivityTimer.onActivity();

		boolean fromLiveScan = barcode != null;

		if (fromLiveScan) {
			beepManager.playBeepSoundAndVibrate();
		}

	}

	/**
	 * Checks that the scanned code is a 10-digit number whose last two digits
	 * equal the sum of the first eight, then runs the unlock check with the
	 * first eight digits.
	 *
	 * @param rawResult
	 *            The contents of the barcode.
	 */
	public void handleDecode(Result rawResult) {
		inactivityTimer.onActivity();
		beepManager.playBeepSoundAndVibrate();
		boolean bResult = false;
		// Checksum rule: the last two digits, read as one number, must equal the sum of the first
		// eight. For "1234500015" the sum is 1+2+3+4+5+0+0+0 = 15 and the tail is 15, so it
		// passes; for "1000000001" the sum is 1 and the tail must be "01".
		String locReq = rawResult.getText().toString();
		if (StringUtil.isEmptyOrNull(locReq) || !StringUtil.isNumeric(locReq)
				|| locReq.length() != 10) {
			bResult = false;
		} else {
			int sum = 0;
			char[] ch = locReq.toCharArray();
			for (int i = 0; i < 8; i++) {
				int digit = Integer.parseInt(String.valueOf(ch[i]));
				sum += digit;
			}
			int index9 = Integer.parseInt(String.valueOf(ch[8]));
			int index10 = Integer.parseInt(String.valueOf(ch[9]));
			// A sum below 10 must appear with a leading zero, so "1000000010" fails even though
			// its digits would otherwise match.
			if (sum < 10) {
				if (index9 == 0 && index10 == sum) {
					bResult = true;
				} else {
					bResult = false;
				}
			} else {
				if (sum == index9 * 10 + index10) {
					bResult = true;
				} else {
					bResult = false;
				}
			}
		}
		if (bResult) {
			// Only the first eight digits, the lock number, are sent on; the two check digits are
			// dropped.
			scanUnlockCheck(rawResult.getText().substring(0, 8));
		} else {
			errorDialog(getString(R.string.scanError));
		}
	}

	/**
	 * Initializes the camera and starts the handler to begin previewing.
	 *
	 * @param surfaceHolder
	 *            The surface object which the camera will draw preview frames
	 *            into.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		// Returns with nothing changed on a null holder, and also when the driver is already open,
		// which catches a late second surface callback.
		if (surfaceHolder == null) {
			return;
		}
		if (cameraManager.isOpen()) {
			Log.w(TAG,
					"initCamera() while already open -- late SurfaceView callback?");
			return;
		}
		try {
			try {
				cameraManager.startPreview();
			} catch (Exception e) {
				AbLogUtil.d("do nothing");
			}
			// Creates the handler only after the driver is open, and only if pause or resume has
			// cleared the old one.
			cameraManager.openDriver(surfaceHolder);
			// Creating the handler starts the preview, which can also throw a
			// RuntimeException.
			if (handler == null) {
				handler = new CaptureActivityHandler(this, decodeFormats,
						decodeHints, characterSet, cameraManager);
			}
			
		} catch (Exception ioe) {
			Log.w(TAG, ioe);
		}
		int offsetBottom ;
		// With a framing rectangle, the icon sits 10 dp plus its own height above the rectangle's
		// top. For example top 400, 10 dp = 30 px and icon height 90 gives offsetTop 280.
		// offsetBottom is the rectangle's bottom less 30 dp.
		if (cameraManager.getFramingRect() != null) {
			offsetTop = cameraManager.getFramingRect().top
					- UIUtil.dp2px(context, 10)
					- UIUtil.getImageWidthHeight(context,
							R.mipmap.ic_code_space)[1];
			offsetBottom = cameraManager
					.getFramingRect().bottom
					- UIUtil.dp2px(context, 30);
		} else {
			offsetTop = UIUtil.getScreenHeight(context) / 5
					- UIUtil.getImageWidthHeight(context,
							R.mipmap.ic_code_space)[1];
			offsetBottom = UIUtil
					.getScreenHeight(context)
					/ 5 + UIUtil.getScreenWidth(context) / 2;
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) codeSpaceIcon
				.getLayoutParams();
		params.setMargins(0, offsetTop, 0, 0);
		codeSpaceIcon.setLayoutParams(params);
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) blueToothNote
				.getLayoutParams();
		// The note's top margin is screen height minus offsetBottom, for example 1920 - 910 = 1010
		// px when the rectangle's bottom is 1000 and 30 dp is 90 px.
		params1.setMargins(0, UIUtil.getScreenHeight(context) - offsetBottom,
				0, 0);
		blueToothNote.setLayoutParams(params1);
	}

	/**
	 * Restarts the preview after the given delay.
	 *
	 * @param delayMS
	 */
	public void restartPreviewAfterDelay(long delayMS) {
		// The restart message is sent only while a handler exists; the viewfinder is shown either
		// way.
		if (handler != null) {
			handler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
		}
		resetStatusView();
	}

	private void resetStatusView() {
		viewfinderView.setVisibility(View.VISIBLE);
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// A non-primary finger lifting restarts the preview at once, and returning false leaves
		// the event unconsumed.
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_POINTER_UP:
			restartPreviewAfterDelay(0);
			break;

		default:
			break;
		}
		return false;
	}

	@Override
	public void onClick(View arg0) {
		super.onClick(arg0);
		switch (arg0.getId()) {
		case R.id.openLight:
		case R.id.openLightImg:
			// The torch toggles only while parentRL is not visible.
			if (parentRL.getVisibility() == View.VISIBLE) {

			} else {
				// A manual toggle stops the light sensor until the next resume registers it again.
				if (sensorMamager != null) {
					sensorMamager.unregisterListener(listener);
				}
				// Switching off by hand sets isClickCloseLight, so the sensor cannot turn the
				// torch back on. Switching on clears it.
				if (bLightIsOpened) {
					bLightIsOpened = false;
					isClickCloseLight = true;
				} else {
					bLightIsOpened = true;
					isClickCloseLight = false;
				}
				openLightImg.setSelected(bLightIsOpened);
				cameraManager.setTorch(bLightIsOpened);
			}
			break;
		case R.id.inputCodeLL:
		case R.id.inputBikenNum:
			// Before the manual input screen opens, the sensor is stopped and the torch is turned
			// off, so the light is not left on behind that screen.
			if (sensorMamager != null) {
				sensorMamager.unregisterListener(listener);
			}
			bLightIsOpened = false;
			openLightImg.setSelected(bLightIsOpened);
			cameraManager.setTorch(bLightIsOpened);
			Intent intent = IIntent.getInstance();
			intent.setClass(context,RalvivexInputActivity.class);
			intent.putExtra("scanType",scanType);
			intent.putExtra("offsetTop", offsetTop);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 扫码解锁校验
	 *
	 * @param termSeq
	 */
	private void scanUnlockCheck(final String termSeq) {
		// In SCAN_RESULT mode the lock number is only used to look up a bicycle number; any other
		// mode asks the server about unlocking with the stored session key.
		if (scanType
				== Config.SCAN_RESULT) {
			getBicycleSeq(termSeq);
		} else {
			Map<String, String> params = new HashMap<>();
			params.put("lockSeq", termSeq);
			params.put("sessionKey",
					App.getInstance().getPreUtils().sessionKey.getValue());
			OkGo.<String>get(RalvivexURL.scanUnlockCheck)
					.params(params)
					.tag(this)
					.execute(
							new StringCallback() {
								@Override
								public void onFinish() {
									super.onFinish();
									swipeRefreshLayout.setRefreshing(false);
								}

								@Override
								public void onStart(Request<String, ? extends Request> request) {
									super.onStart(request);
									swipeRefreshLayout.setRefreshing(true);
								}

								@Override
								public void onSuccess(Response<String> response) {
									// A response that is not successful is ignored, so the user
									// stays on the scanner with no message.
									if (response.isSuccessful()) {
										final com.ralvivex.model.Result data = GsonUtil
												.getGson()
												.fromJson(
														response.body(),
														com.ralvivex.model.Result.class);
										if (data.isOk()) {
											// Reapplies the torch if it was on, so it stays lit
											// during the 2000 ms wait before the unlock screen
											// opens.
											if (bLightIsOpened) {
												openLightImg
														.setSelected(bLightIsOpened);
												cameraManager
														.setTorch(bLightIsOpened);
											}
											if (data.data != null) {
												// After 2 seconds, stores the lock number in
												// preferences, opens UnlockActivity with scanType
												// and the reply data as JSON, and closes the
												// scanner.
												new Handler()
														.postDelayed(
																new Runnable() {
																	@Override
																	public void run() {
																		Intent intent = IIntent
																				.getInstance();
																		intent.setClass(
																				context,
																				UnlockActivity.class);
																		intent.putExtra(
																				"scanType",
																				scanType);
																		App.getInstance()
																				.getPreUtils().lockSeq.setValue(termSeq);
																		intent.putExtra(
																				"json",
																				GsonUtil
																						.getGson()
																						.toJson(data.data));
																		RalvivexMipcaActivity.this
																				.startActivity(intent);
																		RalvivexMipcaActivity.this
																				.finish();
																	}
																},
																2000);
											} else {
												UIToast.showToast(
														context,
														getString(R.string.scanError),
														Config.TOAST_MESSAGE);
												RalvivexMipcaActivity.this
														.finish();
											}
										} else {
											// A reply that is not OK shows the server's message,
											// and confirming it restarts the camera.
											errorDialog(data.message);
										}
									}
								}
							});
		}
	}

	/**
	 * 获取自行车编号
	 * @param termSeq
	 */
	private void getBicycleSeq(final String termSeq){
		Map<String, String> params = new HashMap<>();
		params.put("bicycleLockSeq", termSeq);
		// Only the lock number is sent here; unlike scanUnlockCheck, no session key is added.
		OkGo.<String>get(RalvivexURL.getBicycleSeq)
				.params(params)
				.tag(this)
				.execute(new StringCallback() {
					@Override
					public void onFinish() {
						super.onFinish();
						swipeRefreshLayout.setRefreshing(false);
					}

					@Override
					public void onStart(Request<String, ? extends Request> request) {
						super.onStart(request);
						swipeRefreshLayout.setRefreshing(true);
					}

					@Override
					public void onSuccess(Response<String> response) {
						if (response.isSuccessful()){
							final com.ralvivex.model.Result data = GsonUtil
									.getGson()
									.fromJson(
											response.body(),
											com.ralvivex.model.Result.class);
							if (data.isOk()){
								// Stores the bicycle number in preferences and closes, so the
								// caller reads the result from there. A reply with no data is a failed
								// scan, as in scanUnlockCheck: a toast, and the screen closes.
								if (data.data != null) {
									App.getInstance().getPreUtils().bicycleSeq.setValue(data.data.bicycleSeq);
								} else {
									UIToast.showToast(context, getString(R.string.scanError), Config.TOAST_MESSAGE);
								}
								RalvivexMipcaActivity.this.finish();
							}else {
								errorDialog(data.message);
							}
						}
					}
				});
	}

	private void errorDialog(String message) {
		UIAlertDialog dialog = new UIAlertDialog(context,
				POPConfig.VOICE_CODE);
		dialog.show();
		dialog.hidVoiceTitle();
		// The dialog cannot be dismissed by tapping outside, so the confirm listener below is the
		// way back to scanning.
		dialog.setCanceledOnTouchOutside(false);
		// An empty or null server message falls back to the noLockReq text.
		if (!StringUtil.isEmptyOrNull(message)) {
			dialog.setVoiceMsg(message);
		} else {
			dialog.setVoiceMsg(getString(R.string.noLockReq));
		}
		dialog.setVoiceIKonw(getString(R.string.sure));
		dialog.setOnAlertEventListener(new OnAlertEventListener() {

			@Override
			public void clickEvent(int type) {
				// Confirming with type 1016 releases the camera as a pause does, then runs the
				// resume steps again, which build a new CameraManager so scanning can restart.
				if (type == MessageId.NORMAL_POP_MESSAGE) {
					dealWithPause();
					dealWithResume();
				}
			}
		});
	}
}
