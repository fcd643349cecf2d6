/*
 * Collects a fault report for a bicycle (its id, an optional photo and a remark) and posts it to
 * the server. The id comes from the launching intent or, after the scanner screen is opened, from
 * the stored bicycleSeq preference. A photo taken or picked through the base class callbacks is
 * previewed locally and uploaded at once, and the server's URL for it is kept in photoUrl.
 * checkBtn restyles the submit button after each change of remark, photo or id, but the button is
 * never disabled, so onClick repeats the validation. The swipe layout serves only as a busy
 * indicator: both requests switch it on, and taps are ignored while it spins.
 */
package com.telnerex.ralvivex.vehiclefault;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.base.TakeBasePhotoActivity;
import com.bumptech.glide.Glide;
import com.telnerex.App;
import com.telnerex.ralvivex.RalvivexURL;
import com.telnerex.ralvivex.R;
import com.ralvivex.GsonUtil;
import com.ralvivex.interfaces.OnAlertEventListener;
import com.ralvivex.model.ResultData;
import com.ralvivex.utils.AbLogUtil;
import com.ralvivex.utils.Config;
import com.ralvivex.utils.CustomHelper;
import com.ralvivex.utils.IIntent;
import com.ralvivex.utils.StringUtil;
import com.ralvivex.utils.Tools;
import com.ralvivex.utils.UIUtil;
import com.ralvivex.widget.UIRoundAngleButton;
import com.ralvivex.widget.UIRoundAngleImageView;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.widget.UISheetDialog;
import com.widget.UIToast;
import com.widget.dialog.POPConfig;
import com.widget.dialog.UIAlertDialog;
import com.zxing.RalvivexMipcaActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UnlockFailedActivity extends TakeBasePhotoActivity {

	private Context context;
	/**
	 * Prefix for the log line written when the settings screen cannot be opened.
	 */
	private String TAG = UnlockFailedActivity.class.getName();
	private TextView bicycleIdTv;
	/**
	 * Shows the chosen fault photo as a preview and opens the photo source sheet when tapped.
	 */
	private UIRoundAngleImageView faultPhotoUrl;
	private EditText vehicleFaultMomo;
	private UIRoundAngleButton subVehicleFault;
	private SwipeRefreshLayout swipeRefreshLayout;
	private UISheetDialog uiSheetDialog;
	private UIAlertDialog uiPermissionDialog;
	private String orderSeq = "";
	/**
	 * Replaced in takeCancel from the bicycleSeq preference; submission is refused while it is
	 * empty.
	 */
	private String bicycleId = "";
	private boolean takeBircleId = false;// 控制拍摄标记，true拍摄车牌，false 拍摄照片
	/**
	 * Server URL of the uploaded fault photo, not a local path; stays empty until an upload
	 * succeeds and is sent as faultPhotoUrl even when empty.
	 */
	private String photoUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unlock_failed);
		// getExtras() is dereferenced directly, so the activity must be started with an extras
		// bundle.
		orderSeq = getIntent().getExtras().getString("orderSeq");
		bicycleId = getIntent().getExtras().getString("bicycleId");
		context = this;
		initBar();
		initAttr();

		if (!StringUtil.isEmptyOrNull(bicycleId)) {
			bicycleIdTv.setText(bicycleId);
		} else {
			bicycleIdTv.setText(getString(R.string.scanBicycle));
		}
	}

	private void initBar() {
		setupNavigationBar(R.id.navigation_top_bar);
		addBackBtn(null);
		setTitle(getString(R.string.canNotLock));
	}

	private void initAttr() {
		bicycleIdTv = (TextView) findViewById(R.id.bicycleId);
		// Tapping the id opens the scanner, tapping the photo opens the source sheet, and onClick
		// tells them apart by view id.
		bicycleIdTv.setOnClickListener(this);
		faultPhotoUrl = (UIRoundAngleImageView) findViewById(R.id.faultPhotoUrl);
		faultPhotoUrl.setOnClickListener(this);
		vehicleFaultMomo = (EditText) findViewById(R.id.vehicleFaultMomo);
		UIUtil.setHint(vehicleFaultMomo, getString(R.string.ralviVexHint));
		vehicleFaultMomo.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit of the remark restyles the submit button.
				checkBtn();
			}
		});
		subVehicleFault = (UIRoundAngleButton) findViewById(R.id.subVehicleFault);
		subVehicleFault.setOnClickListener(this);
		// The button starts styled as unusable because nothing has been entered yet.
		subBtnUnUseAble(true);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
		setupSwipeRefreshLayout(swipeRefreshLayout);
		// Pull-to-refresh is turned off; the spinner is driven only by the upload and submit
		// callbacks, and onClick reads it as a busy flag.
		swipeRefreshLayout.setEnabled(false);
		swipeRefreshLayout.setRefreshing(false);
	}

	@Override
	public void onClick(View arg0) {
		super.onClick(arg0);
		// While a request is running every tap is ignored, which keeps a second upload or submit
		// from starting.
		if (!swipeRefreshLayout.isRefreshing()) {
			switch (arg0.getId()) {
			case R.id.faultPhotoUrl:
				takeBircleId = false;
				showTakePhoto();
				break;
			case R.id.bicycleId:
				// Marks that the next takeCancel should reload the bicycle id instead of reporting
				// a cancelled photo.
				takeBircleId = true;
				Intent intent = IIntent.getInstance();
				intent.setClass(context, RalvivexMipcaActivity.class);
				intent.putExtra("scanType", Config.SCAN_RESULT);
				startActivityForResult(intent, 1008);
				break;
			case R.id.subVehicleFault:
				// isCheck is true only when bgUpFlag is set and both photo URL and remark are
				// empty. Example: flag on, photoUrl "" and remark "" gives true, so the photo
				// toast shows and the method returns; with remark "abc" it is false and only the
				// id check remains. With the flag off only the id is checked.
				boolean isCheck = false;
				if (App.getInstance().getPreUtils().bgUpFlag.getValue()) {
					if (!StringUtil.isEmptyOrNull(photoUrl) || !StringUtil.isEmptyOrNull(vehicleFaultMomo.getText().toString().trim())) {
						isCheck = false;
					} else {
						isCheck = true;
					}
				} else {
					isCheck = false;
				}

				if (isCheck) {
					if (StringUtil.isEmptyOrNull(photoUrl)) {
						UIToast.showToast(context, getString(R.string.ralviVexFaultHint), Config.TOAST_MESSAGE);
						return;
					}
					if (StringUtil.isEmptyOrNull(vehicleFaultMomo.getText().toString().trim())) {
						UIToast.showToast(context, getString(R.string.emptyRalvivexHint), Config.TOAST_MESSAGE);
						return;
					}
				}
				if (StringUtil.isEmptyOrNull(bicycleId)) {
					UIToast.showToast(context, getString(R.string.scanBikeId), Config.TOAST_MESSAGE);
					return;
				}
				addUnlockFaultInfo();
				break;
			}
		}
	}

	private void showTakePhoto() {
		// The sheet cannot be cancelled by the back key or an outside touch, so the user must pick
		// an item.
		uiSheetDialog = new UISheetDialog(context).builder();
		uiSheetDialog.hidTitle().setCancelable(false).setCanceledOnTouchOutside(false).addSheetItem(getResources().getString(R.string.photoCamera), UISheetDialog.SheetItemColor.GrayRGB6, new UISheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				chooseItem(which);
			}
		}).addSheetItem(getResources().getString(R.string.photoLocation), UISheetDialog.SheetItemColor.GrayRGB6, new UISheetDialog.OnSheetItemClickListener() {
			@Override
			public void onClick(int which) {
				chooseItem(which);
			}
		}).show();
		// Dropping the reference on dismiss lets a fresh sheet be built on the next tap.
		uiSheetDialog.setOnAlertEventListener(new OnAlertEventListener() {
			@Override
			public void clickEvent(int type) {
				switch (type) {
				case Config.UI_SHEET_DIALOG_DIMISS:
					uiSheetDialog = null;
					break;
				}
			}
		});
	}

	private void chooseItem(int which) {
		// Case 1 checks for a camera before taking a photo and falls back to the permission
		// dialog; case 2 goes straight to picking an existing image.
		switch (which) {
		case 1:
			if (Tools.checkCameraDevice(context)) {
				CustomHelper.getInstance().onClick(getTakePhoto(), false);
			} else {
				permissionDialog();
			}
			break;
		case 2:
			CustomHelper.getInstance().onClickFromSelect(getTakePhoto(), false);
			break;
		}
	}

	// 权限提示框
	private void permissionDialog() {
		uiPermissionDialog = new UIAlertDialog(context, POPConfig.PERMISSION);
		uiPermissionDialog.show();
		uiPermissionDialog.setCanceledOnTouchOutside(false);
		// Consuming the back key, together with no outside-touch cancel, leaves the dialog's own
		// buttons as the only way out.
		uiPermissionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface arg0, int arg1, KeyEvent event) {
				switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK:
					return true;
				}
				return false;
			}
		});
		uiPermissionDialog.setPermissionMsg(getResources().getString(R.string.noCameraPermission));
		uiPermissionDialog.setOnAlertEventListener(new OnAlertEventListener() {
			@Override
			public void clickEvent(int type) {
				// Only OK (1) opens settings. A failure to open them is only logged, and the screen
				// stays as it is.
				if (type != 1) return;
				try {
					startActivity(getAppDetailSettingIntent(context));
				} catch (Exception e) {
					AbLogUtil.d(TAG + " toSetting error : " + e.getMessage());
				}
			}
		});
	}

	@Override
	public void takeCancel() {
		super.takeCancel();
		// After the scanner was opened the id is re-read from the bicycleSeq preference rather
		// than from result data; an empty value brings back the scan prompt, and the button is
		// restyled either way.
		if (takeBircleId) {
			bicycleId = App.getInstance().getPreUtils().bicycleSeq.getValue();
			bicycleIdTv.setText(StringUtil.isEmptyOrNull(bicycleId) ? getString(R.string.scanBicycle) : bicycleId);
			checkBtn();
		} else {
			UIToast.showToast(context, getResources().getString(R.string.cancel), Config.TOAST_MESSAGE);
		}
	}

	@Override
	public void takeSuccess(TResult result) {
		super.takeSuccess(result);
		// Only photo mode uses the result; a null result or null image is ignored.
		if (!takeBircleId) {
			TImage image = null;
			if (result != null) {
				image = result.getImage();
			}
			if (faultPhotoUrl != null && image != null) {
				// The preview is loaded from the local compressed file before uploading, so it
				// stays visible even if the upload fails and photoUrl keeps its previous value.
				Glide.with(this).load(new File(image.getCompressPath())).into(faultPhotoUrl);
				upImg(image.getCompressPath());
			}
		}
	}

	@Override
	public void takeFail(TResult result, String msg) {
		super.takeFail(result, msg);
		UIToast.showToast(context, getResources().getString(R.string.failure)+":"+msg, Config.TOAST_MESSAGE);
	}
	
	/**
	 * 提交按钮不可用
	 */
	private void subBtnUnUseAble(boolean unUseAble) {
		// Only colours change; the view stays clickable, which is why onClick validates again.
		if (unUseAble) {
			subVehicleFault.setBackgroundColor(getResources().getColor(R.color.unUseableBtnColor));
			subVehicleFault.setTextColor(getResources().getColor(R.color.textRGB_6));
		} else {
			subVehicleFault.setBackgroundResource(R.drawable.yellow_btn_selector);
			subVehicleFault.setTextColor(getResources().getColor(R.color.textRGB_3));
		}
	}

	/**
	 * 根据输入状态设置提交按钮是否可用
	 */
	private void checkBtn() {
		String remark = vehicleFaultMomo.getText().toString().trim();
		// With bgUpFlag on, a photo or a remark suffices; with it off, both are required here,
		// before the id check below has the last word.
		if (App.getInstance().getPreUtils().bgUpFlag.getValue()) {

			if (StringUtil.isEmptyOrNull(photoUrl) && StringUtil.isEmptyOrNull(remark)) {
				subBtnUnUseAble(true);
			} else {
				subBtnUnUseAble(false);
			}
		} else {
			if (!StringUtil.isEmptyOrNull(photoUrl) && !StringUtil.isEmptyOrNull(remark)) {
				subBtnUnUseAble(false);
			} else {
				subBtnUnUseAble(true);
			}
		}

		// This check runs last: without a bicycle id the button is unusable. Without bgUpFlag the
		// id alone makes it usable, as the submit then checks nothing else.
		if (StringUtil.isEmptyOrNull(bicycleId)) {
			subBtnUnUseAble(true);
		} else if (!App.getInstance().getPreUtils().bgUpFlag.getValue()) {
			subBtnUnUseAble(false);
		}
	}

	/**
	 * 上传图片
	 * 
	 * @param imgPath
	 *            图片路径
	 */
	private void upImg(String imgPath) {
		File file = new File(imgPath);
		// A missing file only shows a toast; no request is sent and photoUrl is unchanged.
		if (!file.exists()) {
			UIToast.showToast(this, getResources().getString(R.string.emptyFile), Config.TOAST_MESSAGE);
		} else {
			OkGo.<String>post(RalvivexURL.uploadImage).params("file", file).tag(this).execute(new StringCallback() {

				@Override
				public void onSuccess(Response<String> response) {
					// A non-successful response is ignored; an ok result stores the returned data
					// as photoUrl and restyles the button, and any other result shows the server
					// message.
					if (response.isSuccessful()) {
						ResultData bean = GsonUtil.getGson().fromJson(response.body(), ResultData.class);
						if (bean.isOk()) {
							ResultData result = GsonUtil.getGson().fromJson(response.body(), ResultData.class);
							if (result.isOk()) {
								photoUrl = result.data;
								checkBtn();
							}
						} else {
							UIToast.showToast(context, bean.message, Config.TOAST_MESSAGE);
						}
					}
				}

				@Override
				public void onStart(Request<String, ? extends Request> request) {
					super.onStart(request);
					// onStart and onFinish bracket the request with the spinner that onClick
					// treats as busy.
					swipeRefreshLayout.setRefreshing(true);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					swipeRefreshLayout.setRefreshing(false);
				}
			});
		}

	}

	/**
	 * 提交开锁故障信息
	 */
	private void addUnlockFaultInfo() {
		Map<String, Object> params = new HashMap<String, Object>();
		// Photo URL and remark are always sent, empty or not; bicycleId and orderSeq are added
		// only when non-empty.
		params.put("faultPhotoUrl", photoUrl);
		params.put("longitude", App.getInstance().getPreUtils().lng.getValue());// 经度
		params.put("latitude", App.getInstance().getPreUtils().lat.getValue());// 纬度
		params.put("remark", vehicleFaultMomo.getText().toString().trim());
		if (!StringUtil.isEmptyOrNull(bicycleId)) {
			params.put("bicycleId", bicycleId);
		}
		if (!StringUtil.isEmptyOrNull(orderSeq)) {
			params.put("orderSeq", orderSeq);
		}
		String url = RalvivexURL.addUnlockFaultInfo;
		// The stored session key, when present, travels as a query parameter rather than in the
		// JSON body.
		if(!StringUtil.isEmptyOrNull(App.getInstance().getPreUtils().sessionKey.getValue())){
			url = RalvivexURL.addUnlockFaultInfo+"?sessionKey="+App.getInstance().getPreUtils().sessionKey.getValue();
		}
		OkGo.<String>post(url).upJson(GsonUtil.getGson().toJson(params)).tag(this).execute(new StringCallback() {

			@Override
			public void onSuccess(Response<String> response) {
				if (response.isSuccessful()) {
					ResultData bean = GsonUtil.getGson().fromJson(response.body(), ResultData.class);
					if (bean.isOk()) {
						// Clearing bicycleSeq keeps a later takeCancel from restoring this bike's
						// id.
						App.getInstance().getPreUtils().bicycleSeq.setValue("");
						UIToast.showToast(context, null, Config.TOAST_SUBMNIT);
						// The screen closes 2000 ms later, so the submit toast is seen first.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								finish();
							}
						}, 2000L);
					} else {
						// A reLogin result sends the user to the login screen; any other failure
						// shows the server message.
						if (bean.reLogin()) {
							toLoginAct(context);
						} else {
							UIToast.showToast(context, bean.message, Config.TOAST_MESSAGE);
						}
					}
				}
			}

			@Override
			public void onStart(Request<String, ? extends Request> request) {
				super.onStart(request);
				swipeRefreshLayout.setRefreshing(true);
			}

			@Override
			public void onFinish() {
				super.onFinish();
				swipeRefreshLayout.setRefreshing(false);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels every request tagged with this activity so their callbacks stop touching
		// destroyed views.
		OkGo.getInstance().cancelTag(this);
	}
}
