/*
 * Collects a feedback text and an optional photo, then posts them to the server. Typing recolours
 * the submit button, and tapping the photo opens a sheet that leads to the camera or the gallery
 * through the inherited photo picker. takeSuccess previews the compressed image, uploads it and
 * keeps the returned URL in photoUrl. Submitting sends the trimmed text and that URL as JSON, with
 * the session key in the query, then closes the screen two seconds after success. Both requests
 * are tagged with the activity so onDestroy can cancel them, and the disabled swipe layout only
 * serves as a busy spinner while either one runs.
 */
package com.telnerex.ralvivex.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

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
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.base.Request;
import com.widget.UISheetDialog;
import com.widget.UIToast;
import com.widget.dialog.POPConfig;
import com.widget.dialog.UIAlertDialog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 意见反馈界面
 */
public class SuggestionInfoActivity extends TakeBasePhotoActivity{
    private Context context;
    /**
     * Only used as the prefix of the log line written when the app-settings screen cannot be
     * opened.
     */
    private String TAG = SettingActivity.class.getName();
    /**
     * 底部弹出框
     */
    private UISheetDialog uiSheetDialog;
    private UIAlertDialog uiPermissionDialog;
    /*feed back*/
    private EditText etFeed;
    private UIRoundAngleButton subFeedBack;
    private UIRoundAngleImageView uiFeedPhoto;
    /**
     * URL from the last successful upload; it stays "" until then and is submitted as-is, so
     * feedback without a photo sends an empty photoUrl.
     */
    private String photoUrl="";
    private SwipeRefreshLayout swipeRefreshLayout;
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_suggestioninfo);
        context = this;
        initBar();
        initAttr();
    }

    /**
     * 初始化标题
     */
    private void initBar(){
        setupNavigationBar(R.id.navigation_top_bar);
        addBackBtn(null);
        setTitle(getString(R.string.feedback));
    }
    /**
     * 初始化属性
     */
    private void initAttr(){
        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeLayout);
        setupSwipeRefreshLayout(swipeRefreshLayout);
        // Pulling is switched off, so only the requests' onStart and onFinish callbacks show or
        // hide the spinner.
        swipeRefreshLayout.setEnabled(false);
        etFeed = (EditText)findViewById(R.id.feedInput);

        UIUtil.setHint(etFeed,getString(R.string.hintFeedBack));

        subFeedBack = (UIRoundAngleButton)findViewById(R.id.subFeedBack);
        subFeedBack.setOnClickListener(this);
        // The field starts empty, so the button starts in the grey look.
        subBtnUnUseAble(true);
        uiFeedPhoto  = (UIRoundAngleImageView)findViewById(R.id.feedBackPhoto);
        uiFeedPhoto.setOnClickListener(this);

        etFeed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Tested untrimmed, so whitespace-only text gets the active colours even though
                // suggestionInfo trims it and rejects it as empty.
                String str = editable.toString();
                if(StringUtil.isEmptyOrNull(str)){
                    subBtnUnUseAble(true);
                }else{
                    subBtnUnUseAble(false);
                }
            }
        });

    }

    /**
     * Only swaps background and text colours; the click listener stays attached in both states, so
     * suggestionInfo repeats the emptiness check itself.
     */
    private void subBtnUnUseAble(boolean unUseAble){
        if(unUseAble){
            subFeedBack.setBackgroundColor(getResources().getColor(R.color.unUseableBtnColor));
            subFeedBack.setTextColor(getResources().getColor(R.color.textRGB_6));
        }else {
            subFeedBack.setBackgroundResource(R.drawable.yellow_btn_selector);
            subFeedBack.setTextColor(getResources().getColor(R.color.textRGB_3));
        }

    }
    /**
     * 点击事件
     */
    @Override
    public void onClick(View arg0) {
        super.onClick(arg0);
        switch (arg0.getId()) {
            case R.id.feedBackPhoto:
                showTakePhoto();
                break;
            case R.id.subFeedBack:
                suggestionInfo();
                break;
            default:
                break;
        }
    }

    /**
     * 显示照片
     */
    private void showTakePhoto(){
        // A new sheet is built on every tap of the photo view.
        uiSheetDialog = new UISheetDialog(context);
        uiSheetDialog.builder().hidTitle().setCancelable(false)
                .setCanceledOnTouchOutside(false)
                .addSheetItem(getResources().getString(R.string.photoCamera),
                        UISheetDialog.SheetItemColor.GrayRGB6,
                        new SheetItemClisk())
                .addSheetItem(getResources().getString(R.string.photoLocation),
                        UISheetDialog.SheetItemColor.GrayRGB6,
                        new SheetItemClisk())
                .show();

        // On the dismiss event the reference is dropped, and the next tap builds a fresh sheet.
        uiSheetDialog.setOnAlertEventListener(new OnAlertEventListener() {
            @Override
            public void clickEvent(int type) {
                switch (type) {
                    case Config.UI_SHEET_DIALOG_DIMISS:
                        uiSheetDialog = null;
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 具体操作
     *
     */
    class SheetItemClisk implements UISheetDialog.OnSheetItemClickListener{

        /**
         * Both sheet items share this listener, and the index passed in decides between the camera
         * and the gallery in chooseItem.
         */
        @Override
        public void onClick(int which) {
            chooseItem(which);
        }
    }

    /**
     * Only the camera branch checks the device first; the gallery branch always goes straight to
     * the picker.
     */
    private void chooseItem(int nPos){
        switch (nPos) {
            case Config.UI_ACTION_SHEET_1:
                if (!Tools.checkCameraDevice(context)){
                    permissionDialog();
                }else{
                    //上层控制
                    CustomHelper.getInstance().onClick(getTakePhoto(),false);
                }
                break;
            case Config.UI_ACTION_SHEET_2:
                CustomHelper.getInstance().onClickFromSelect(getTakePhoto(),false);
                break;
            default:
                break;
        }
    }

    /**
     * 权限提示框
     * */
    private void permissionDialog() {
        uiPermissionDialog = new UIAlertDialog(context,
                POPConfig.PERMISSION);
        uiPermissionDialog.show();
        uiPermissionDialog.setCanceledOnTouchOutside(false);
        // Back-key events are consumed, and outside touches are disabled just above, so neither
        // can close the permission dialog.
        uiPermissionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface arg0, int arg1, KeyEvent event) {
                if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
                    return true;
                }
                return false;
            }
        });

        uiPermissionDialog.setPermissionMsg(getResources().getString(R.string.noCameraPermission));
        uiPermissionDialog.setOnAlertEventListener(new OnAlertEventListener() {

            @Override
            public void clickEvent(int type) {
                // Only OK (1) opens the settings screen. Opening it may throw. The failure is only
                // logged, and the dialog reference is then kept.
                if (type != 1) return;
                try
                {
                    startActivity(getAppDetailSettingIntent(context));
                    uiPermissionDialog = null;
                }
                catch (Exception e)
                {
                    AbLogUtil.d(TAG + " toSetting error : " + e.getMessage());
                }
            }
        });
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
        UIToast.showToast(context, getResources().getString(R.string.cancel), Config.TOAST_MESSAGE);
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // A null result leaves image null, and the preview and upload below are skipped.
        TImage image = null;
        if (result != null)
              image = result.getImage();



        // Only the compressed path is used; an image without one is neither shown nor uploaded.
        if (image != null
            && !StringUtil.isEmptyOrNull(image.getCompressPath())
                && uiFeedPhoto != null) {
            // The preview appears before the upload finishes, so a failed upload leaves the
            // picture on screen while photoUrl keeps its earlier value.
            Glide.with(this).load(new File(image.getCompressPath())).into(uiFeedPhoto);
            upImg(image.getCompressPath());

        }
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
        UIToast.showToast(context, getResources().getString(R.string.failure)+":"+msg, Config.TOAST_MESSAGE);
    }

    /**
     * 图片上传
     */
    private void upImg(String imgPath) {
        File file = new File(imgPath);
        // A missing file only shows a toast; no request is sent and photoUrl is unchanged.
        if (!file.exists()) {
            UIToast.showToast(this, getResources().getString(R.string.emptyFile), Config.TOAST_MESSAGE);
        } else {
            OkGo.<String>post(RalvivexURL.uploadImage)//
                    .params("file", file)
                    .tag(this)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            if (response.isSuccessful()) {

                                ResultData bean = GsonUtil.getGson().fromJson(response.body(), ResultData.class);
                                // Needs both an ok status and non-null data; an ok reply with null
                                // data also lands in the toast branch below.
                                if (bean.isOk() && bean.data != null) {
                                    ResultData result = GsonUtil.getGson().fromJson(response.body(), ResultData.class);
                                    if (result.isOk()) {//请求网络成功
                                        photoUrl = result.data;
                                    }

                                } else {
                                    UIToast.showToast(context,
                                            bean.message,
                                            Config.TOAST_MESSAGE);
                                }

                            }
                        }


                        @Override
                        public void onStart(Request<String, ? extends Request> request) {
                            super.onStart(request);
                            // The spinner runs from request start to finish, whatever the outcome.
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
     * 用户意见反馈
     */
    private void suggestionInfo(){
        // Trimmed, so input of only spaces becomes "" and is rejected below.
        String content = etFeed.getText().toString().trim();

        if (StringUtil.isEmptyOrNull(content)) {//输入框不能为空
            UIToast.showToast(context,
                    getString(R.string.emptyFeedBack),
                    Config.TOAST_MESSAGE);
            return;
        }
        // Serialised by Gson into a JSON object such as content "hi" with photoUrl "", when no
        // photo was uploaded.
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        params.put("photoUrl", photoUrl);

        // The session key travels in the query string, while content and photoUrl go in the JSON
        // body.
        String url = RalvivexURL.suggestionInfo + "?sessionKey="+
                App.getInstance().getPreUtils().sessionKey.getValue();

        OkGo.<String>post(url)//
                .upJson(GsonUtil.getGson().toJson(params))
                .tag(this)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        if (response.isSuccessful()) {
                            ResultData bean = GsonUtil.getGson().fromJson(response.body(), ResultData.class);
                            if (bean.isOk()) {//请求网络成功
                                // The submit-type toast is shown with a null message.
                                UIToast.showToast(context,
                                        null,
                                        Config.TOAST_SUBMNIT);
                                // Closing is delayed 2000 ms, presumably so the toast is visible
                                // before the screen goes; this posts to a new Handler, not one
                                // cleared in onDestroy.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        finish();
                                    }
                                }, 2000);

                            }else {
                                // A reply that calls for a new login opens the login screen
                                // instead of showing the server message.
                                if(bean.reLogin()){
                                    toLoginAct(context);
                                }else {//请求网络失败
                                    UIToast.showToast(context,
                                            bean.message,
                                            Config.TOAST_MESSAGE);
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
        // Cancels both the photo upload and the submission if either is still running.
        OkGo.getInstance().cancelTag(this);
    }
}
