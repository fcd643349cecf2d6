/*
 * Lets the user report a vehicle fault. It loads a list of fault items into a grid, where the user
 * picks items, attaches one photo and types a remark, and then posts everything as JSON with the
 * bike id, an optional order number and the stored location. The bike id comes from preferences,
 * is replaced by a "bicycleId" intent extra when one is present, and can be rescanned on a scanner
 * screen started for result. The photo is taken or picked through the inherited photo helper and
 * uploaded at once, and the URL that comes back is kept for the final submit. The three network
 * calls share the swipe layout's spinner as a busy flag that onClick checks, and all are tagged
 * with this activity so onDestroy cancels any that are still running.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.TakeBasePhotoActivity;
import com.bumptech.glide.Glide;
import com.telnerex.App;
import com.telnerex.ralvivex.RalvivexURL;
import com.telnerex.ralvivex.R;
import com.telnerex.ralvivex.vehiclefault.adapter.VehicleAdapter;
import com.ralvivex.GsonUtil;
import com.ralvivex.interfaces.OnAlertEventListener;
import com.ralvivex.interfaces.OnItemClickListener;
import com.ralvivex.model.ResultData;
import com.ralvivex.model.ResultList;
import com.ralvivex.utils.AbLogUtil;
import com.ralvivex.utils.Config;
import com.ralvivex.utils.CustomHelper;
import com.ralvivex.utils.IIntent;
import com.ralvivex.utils.StringUtil;
import com.ralvivex.utils.Tools;
import com.ralvivex.utils.UIUtil;
import com.ralvivex.widget.UIGridView;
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

public class VehicleFaultActivity extends TakeBasePhotoActivity {
    private Context context;
    /**
     * Used as the prefix of the log line written when the settings screen cannot be opened.
     */
    private String TAG = VehicleFaultActivity.class.getName();
    /**
     * An empty value means no bike is known. Submitting is refused and checkBtn greys the button
     * while it stays empty.
     */
    private String bicycleId = "";
    /**
     * Sent to the server only when it is non-empty. It is filled only from the "orderSeq" intent
     * extra.
     */
    private String orderSeq = "";

    /**
     * Set to true before the scanner is started and to false before the photo sheet is shown. The
     * take callbacks read it to tell the two flows apart.
     */
    private boolean takeBircleId = false;

    private TextView bicycleIdTv;
    private TextView noBickId;
    private LinearLayout hasBikeLL;

    private UIRoundAngleImageView faultPhotoUrl;
    private EditText vehicleFaultMomo;
    private UIGridView uiGridView;
    private VehicleAdapter adapter;

    private UIRoundAngleButton subVehicleFault;
    private SwipeRefreshLayout swipeRefreshLayout;
    private UISheetDialog uiSheetDialog;
    private UIAlertDialog uiPermissionDialog;

    /**
     * Nothing in this class sets it to true, so onClick and checkBtn always take their false
     * branches.
     */
    private boolean isFullCheck=false; //车的部件是否完整
    /**
     * Server URL of the uploaded fault photo. It stays empty until an upload succeeds and is sent
     * as "faultPhotoUrl".
     */
    private String photoUrl="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_fault);

        context=this;
        // The stored bike number is the default, and the extra read below overrides it.
        bicycleId= App.getInstance().getPreUtils().bicycleSeq.getValue();
        // getExtras() is null when the activity is started without extras, so it is tested before
        // containsKey.
        if(getIntent().getExtras()!=null&&getIntent().getExtras().containsKey("bicycleId")){
            bicycleId=getIntent().getExtras().getString("bicycleId");
        }
        if(getIntent().getExtras()!=null&&getIntent().getExtras().containsKey("orderSeq")){
            orderSeq=getIntent().getExtras().getString("orderSeq");
        }
        initBar();
        initAttr();
        // Only one of the two views is shown: the id row when a bike is known, otherwise the
        // tappable "no bike" prompt that starts a scan.
        if(!StringUtil.isEmptyOrNull(bicycleId)){
            bicycleIdTv.setText(bicycleId);
            hasBikeLL.setVisibility(View.VISIBLE);
            noBickId.setVisibility(View.GONE);
        }else{
            noBickId.setVisibility(View.VISIBLE);
            hasBikeLL.setVisibility(View.GONE);
        }

        // The grid starts empty and is filled by this request.
        getFaultList();
    }

    private void initBar(){
        setupNavigationBar(R.id.navigation_top_bar);
        addBackBtn(null);
        setTitle(getString(R.string.ralviVexError));
    }

    private void initAttr(){
        noBickId= (TextView) findViewById(R.id.noBickId);
        noBickId.setOnClickListener(this);

        hasBikeLL=(LinearLayout) findViewById(R.id.hasBikeLL);
        bicycleIdTv= (TextView) findViewById(R.id.bicycleId);
        bicycleIdTv.setOnClickListener(this);

        faultPhotoUrl= (UIRoundAngleImageView) findViewById(R.id.faultPhotoUrl);
        faultPhotoUrl.setOnClickListener(this);

        vehicleFaultMomo= (EditText) findViewById(R.id.vehicleFaultMomo);
        UIUtil.setHint(vehicleFaultMomo,getString(R.string.ralviVexHint));
        vehicleFaultMomo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkBtn();
            }
        });
        uiGridView= (UIGridView) findViewById(R.id.itemGridView);
        adapter=new VehicleAdapter(context);
        uiGridView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                checkBtn();
            }
        });

        subVehicleFault= (UIRoundAngleButton) findViewById(R.id.subVehicleFault);
        subVehicleFault.setOnClickListener(this);
        // The button starts in the grey look. subBtnUnUseAble changes only its colours, so taps
        // still reach onClick, which runs its own checks.
        subBtnUnUseAble(true);

        swipeRefreshLayout= (SwipeRefreshLayout) findViewById(R.id.swipeLayout);
        setupSwipeRefreshLayout(swipeRefreshLayout);
        // The pull gesture is off, so the spinner is driven by the request callbacks in onStart
        // and onFinish.
        swipeRefreshLayout.setEnabled(false);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the fault list 500 ms after a refresh event.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getFaultList();
                    }
                },500);
            }
        });
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // While any request shows the spinner, taps are ignored. This stops a second submit, scan
        // or photo from starting during an upload or post.
        if(swipeRefreshLayout.isRefreshing()){
            return;
        }
        switch (view.getId()){
            case R.id.noBickId:
            case R.id.bicycleId://扫描共享车的编号
                takeBircleId=true;
                // The scanner runs with request code 1008 and scanType Config.SCAN_RESULT.
                Intent intent= IIntent.getInstance();
                intent.setClass(context, RalvivexMipcaActivity.class);
                intent.putExtra("scanType",Config.SCAN_RESULT);
                startActivityForResult(intent, 1008);
                break;
            case R.id.faultPhotoUrl: //拍摄故障照片
                takeBircleId=false;
                showTakePhoto();
                break;
            case R.id.subVehicleFault:
                //检查必选项
                boolean isCheck=false;

                // With isFullCheck false, isCheck is true only when no item is chosen, no photo is
                // uploaded and the remark is blank. In that case the first inner test matches, so
                // the user sees the empty-fault-list message. If even one of the three is filled,
                // control moves straight to the bike id test.
                if(!isFullCheck)
                    isCheck=(adapter.getChoiceData()==null||adapter.getChoiceData().size()==0)
                        &&StringUtil.isEmptyOrNull(photoUrl)
                        &&StringUtil.isEmptyOrNull(vehicleFaultMomo.getText().toString().trim());

                if(isCheck){
                    if(adapter.getChoiceData()==null||adapter.getChoiceData().size()==0){
                        UIToast.showToast(context,getString(R.string.emptyFaultList),Config.TOAST_MESSAGE);
                        return;
                    }
                    if(StringUtil.isEmptyOrNull(photoUrl)){
                        UIToast.showToast(context,getString(R.string.ralviVexFaultHint),Config.TOAST_MESSAGE);
                        return;
                    }
                    if(StringUtil.isEmptyOrNull(vehicleFaultMomo.getText().toString().trim())){
                        UIToast.showToast(context,getString(R.string.emptyRalvivexHint),Config.TOAST_MESSAGE);
                        return;
                    }
                }
                // A bike id is required in every case, even when the other fields are filled.
                if(StringUtil.isEmptyOrNull(bicycleId)){
                    UIToast.showToast(context,getString(R.string.scanBikeId),Config.TOAST_MESSAGE);
                    return;
                }
                addFaultInfo();
                break;
            default:
                break;
        }
    }

    private void showTakePhoto(){
        // A new sheet is built on each tap. It cannot be cancelled by back or by an outside touch,
        // so the user must pick an item.
        uiSheetDialog= new UISheetDialog(context).builder();
        uiSheetDialog.hidTitle().setCancelable(false).setCanceledOnTouchOutside(false)
                .addSheetItem(getResources().getString(R.string.photoCamera), UISheetDialog.SheetItemColor.GrayRGB6,new UISheetDialog.OnSheetItemClickListener() {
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

        // On dismissal the reference is cleared.
        uiSheetDialog.setOnAlertEventListener(new OnAlertEventListener() {
            @Override
            public void clickEvent(int event) {
                switch (event){
                    case Config.UI_SHEET_DIALOG_DIMISS:
                        uiSheetDialog=null;
                        break;
                }
            }
        });
    }

    /**
     * which 1 opens the camera and which 2 opens the album. Any other value does nothing.
     */
    private void chooseItem(int which){
        switch (which){
            case 1:
                // When the camera device check fails, the permission dialog is shown and the
                // camera is not opened.
                if(!Tools.checkCameraDevice(context)){
                    permissionDialog();
                    return;
                }
                CustomHelper.getInstance().onClick(getTakePhoto(),false);
                break;
            case 2:
                CustomHelper.getInstance().onClickFromSelect(getTakePhoto(),false);
                break;
        }
    }

    private void permissionDialog(){
        uiPermissionDialog=new UIAlertDialog(context,POPConfig.PERMISSION);
        uiPermissionDialog.show();
        uiPermissionDialog.setCanceledOnTouchOutside(false);
        // The back key is consumed so this dialog cannot be closed with back. Outside touches are
        // disabled above.
        uiPermissionDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
                    return true;
                }else{
                    return false;
                }
            }
        });
        uiPermissionDialog.setPermissionMsg(getResources().getString(R.string.noCameraPermission));
        uiPermissionDialog.setOnAlertEventListener(new OnAlertEventListener() {
            @Override
            public void clickEvent(int event) {
                // Only OK (1) opens the settings screen. Opening it may throw. The error is logged
                // and the dialog stays as it is.
                if(event!=1)return;
                try {
                    startActivity(getAppDetailSettingIntent(context));
                }catch (Exception e){
                    AbLogUtil.d(TAG+" toSetting error : "+e.getMessage());
                }
            }
        });
    }

    /**
     * In scan mode the bike id is read again from preferences. If that value is empty, bicycleId
     * becomes empty but the views still show the previous id. checkBtn then greys the button.
     */
    @Override
    public void takeCancel() {
        super.takeCancel();
        if(takeBircleId){
            bicycleId=App.getInstance().getPreUtils().bicycleSeq.getValue();
            if(!StringUtil.isEmptyOrNull(bicycleId)){
                bicycleIdTv.setText(bicycleId);
                hasBikeLL.setVisibility(View.VISIBLE);
                noBickId.setVisibility(View.GONE);
            }
            checkBtn();
            return;
        }
        // Reached only in photo mode. It reports the cancellation.
        UIToast.showToast(context,getResources().getString(R.string.cancel),Config.TOAST_MESSAGE);
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        // Results that arrive while in scan mode are ignored, so a scan never replaces the photo.
        if(takeBircleId)return;
        TImage image=null;
        if(result!=null){
            image=result.getImage();
        }
        // The local compressed file is shown at once as a preview. photoUrl changes only after the
        // upload below succeeds, so a failed upload leaves the preview shown while the URL stays
        // unchanged.
        if(faultPhotoUrl!=null&&image!=null){
            Glide.with(this).load(new File(image.getCompressPath())).into(faultPhotoUrl);
            upImg(image.getCompressPath());
        }
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
        // The library's failure message is appended after the localized "failure" text and a
        // colon.
        UIToast.showToast(context,getResources().getString(R.string.failure)+":"+msg,Config.TOAST_MESSAGE);
    }

    private void subBtnUnUseAble(boolean unUseAble){
        if(unUseAble){
            // A colour is used for the grey state and the selector drawable for the active state.
            // Clickability is never changed.
            subVehicleFault.setBackgroundColor(getResources().getColor(R.color.unUseableBtnColor));
            subVehicleFault.setTextColor(getResources().getColor(R.color.textRGB_6));
        }else{
            subVehicleFault.setBackgroundResource(R.drawable.yellow_btn_selector);
            subVehicleFault.setTextColor(getResources().getColor(R.color.textRGB_3));
        }
    }

    //根据填写情况切换提交按钮状态，最后以是否有车辆编号为准
    private void checkBtn(){
        // Called after each remark edit, grid item click, finished upload and cancelled scan.
        String remark=vehicleFaultMomo.getText().toString().trim();
        if(!isFullCheck){
           if(StringUtil.isEmptyOrNull(photoUrl)&&StringUtil.isEmptyOrNull(remark)
                    &&adapter.getChoiceData()==null&&adapter.getChoiceData().size()<=0){
               subBtnUnUseAble(true);
           }else{
               subBtnUnUseAble(false);
           }
        }else{
            //车的的部件完全
            if(!StringUtil.isEmptyOrNull(photoUrl)&&!StringUtil.isEmptyOrNull(remark)
                    &&adapter.getChoiceData()!=null&&adapter.getChoiceData().size()>0){
                subBtnUnUseAble(false);
            }else{
                subBtnUnUseAble(true);
            }
        }
        // The final call settles the look. For example, with a photo and remark filled but no bike
        // id, the button still ends grey, and with only a bike id it ends active.
        if(StringUtil.isEmptyOrNull(bicycleId)){
            subBtnUnUseAble(true);
        }else{
            subBtnUnUseAble(false);
        }
    }

    private void upImg(String imgPath){
        File file=new File(imgPath);
        // A missing file stops the upload with a toast, and photoUrl keeps its old value.
        if(!file.exists()){
            UIToast.showToast(VehicleFaultActivity.this,getResources().getString(R.string.emptyFile),Config.TOAST_MESSAGE);
            return;
        }
        // The image is posted as the multipart field "file". The spinner runs from onStart to
        // onFinish.
        OkGo.<String>post(RalvivexURL.uploadImage)
                .params("file", file)
                .tag(this)
                .execute(new StringCallback() {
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

                    @Override
                    public void onSuccess(Response<String> response) {
                        // Responses that are not successful produce no message here. Only onStart
                        // and onFinish run visibly.
                        if(response.isSuccessful()) {
                            ResultData bean= GsonUtil.getGson().fromJson(response.body(),ResultData.class);
                            if(bean.isOk()){
                                ResultData result=GsonUtil.getGson().fromJson(response.body(),ResultData.class);
                                if(result.isOk()){
                                    // The upload's "data" field is the photo URL that addFaultInfo
                                    // sends later.
                                    photoUrl=result.data;
                                    checkBtn();
                                }
                            }else {
                                // The server's own message is shown when it rejects the upload.
                                UIToast.showToast(context,bean.message,
                                        Config.TOAST_MESSAGE);
                            }
                        }
                    }
                });
    }
    /**
     * Requests the fault items and hands the list in "data" to the adapter. The item clicks then
     * call checkBtn.
     */
    private void getFaultList(){
        OkGo.<String>get(RalvivexURL.vehicleFaultList)
                .tag(this)
                .execute(new StringCallback() {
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

                    @Override
                    public void onSuccess(Response<String> response) {
                        if(response.isSuccessful()) {
                            ResultList bean= GsonUtil.getGson().fromJson(response.body(),ResultList.class);
                            if(bean.isOk()){
                                // The adapter receives the server list as it is.
                                adapter.add(bean.data);
                            }else {
                                // On a rejected response the grid keeps its current contents and
                                // the message is shown.
                                UIToast.showToast(context,bean.message,
                                        Config.TOAST_MESSAGE);
                            }
                        }
                    }
                });
    }

    private void addFaultInfo(){
        // Builds the JSON body. "vehicleFailureList" is whatever the adapter reports as chosen,
        // serialised by Gson. An empty photo URL or remark is sent as an empty string.
        Map<String,Object> params=new HashMap<>();
        params.put("faultPhotoUrl",photoUrl);
        // The coordinates come from the values stored in preferences, not from a fresh location
        // fix.
        params.put("longitude",App.getInstance().getPreUtils().lng.getValue());
        params.put("latitude",App.getInstance().getPreUtils().lat.getValue());
        params.put("remark",vehicleFaultMomo.getText().toString().trim());
        params.put("vehicleFailureList",adapter.getChoiceData());

        // onClick has already refused an empty bike id. This test still keeps the key out of the
        // body when the id is empty.
        if(!StringUtil.isEmptyOrNull(bicycleId)){
            params.put("bicycleId",bicycleId);
        }
        if(!StringUtil.isEmptyOrNull(orderSeq)){
            params.put("orderSeq",orderSeq);
        }

        String url=RalvivexURL.addFaultInfo;
        // When a session key is stored, it is added as a query parameter. Otherwise the bare URL
        // is posted.
        if(!StringUtil.isEmptyOrNull(App.getInstance().getPreUtils().sessionKey.getValue())){
            url=RalvivexURL.addFaultInfo+"?sessionKey="+App.getInstance().getPreUtils().sessionKey.getValue();
        }
        OkGo.<String>post(url)
                .upJson(GsonUtil.getGson().toJson(params))
                .tag(this)
                .execute(new StringCallback() {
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

                    @Override
                    public void onSuccess(Response<String> response) {
                        if(response.isSuccessful()) {
                            ResultData bean= GsonUtil.getGson().fromJson(response.body(),ResultData.class);
                            if(bean.isOk()){
                                // Clears the stored bike number so the next report does not open
                                // with this bike preloaded.
                                App.getInstance().getPreUtils().bicycleSeq.setValue("");
                                UIToast.showToast(context,null,
                                        Config.TOAST_SUBMNIT);
                                // Waits 2000 ms before closing so the submit toast can be seen.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        finish();
                                    }
                                },2000L);
                            }else {
                                // When the server asks for a new login, the login screen is opened
                                // instead of showing the message.
                                if(bean.reLogin()){
                                    toLoginAct(context);
                                }else{
                                    UIToast.showToast(context,bean.message,
                                            Config.TOAST_MESSAGE);
                                }
                            }
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels every request tagged with this activity, so no callback runs against the views
        // after they are destroyed.
        OkGo.getInstance().cancelTag(this);
    }
}
