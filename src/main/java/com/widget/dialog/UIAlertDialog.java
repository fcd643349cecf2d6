/*
 * Shows one of several alert sections that share ui_alert_dialog, with animated show and hide. The
 * type given to the constructor picks, in onCreate, which section's views are bound and wired to
 * listeners; changeAlertType then makes that section visible. Each public setter works on views
 * bound only for its own type, and only after onCreate, which runs when the dialog is first shown.
 * Setters therefore belong after show and must match the type. Buttons report integer codes
 * through OnAlertEventListener. dismiss plays an out animation and only then closes the window,
 * after which the dismiss listener reports Config.DIALOG_DISMISS.
 */
package com.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnerex.ralvivex.R;
import com.ralvivex.interfaces.OnAlertEventListener;
import com.ralvivex.utils.Config;
import com.ralvivex.utils.MessageId;
import com.ralvivex.utils.StringUtil;
import com.ralvivex.utils.UIUtil;
import com.widget.version.NumberProgressBar;

public class UIAlertDialog extends Dialog{
	
    /**
     * One of the POPConfig codes. It is fixed at construction and read by onCreate and
     * changeAlertType.
     */
    private int mAlertType;
    
	private TextView permissionTishi,permissionMsg,cancel_load,scan_pop_desc1,scan_pop_desc2,
	update_version,update_desc,suer_update,no_update,dialg_title,dialog_content,dialog_sure,
	dialog_cancel,voiceMsg,voiceTitle,voiceIKonw;
	
	private LinearLayout userPermissionLayout,load_ll,scan_pop_ll,update_version_ll,
	dialogContentLL,popVoiceLL,refundDepositLL;
	
	private Button permissionOK,permissionNo;	
	
    private LinearLayout cancelLoadLL,titleLL,pop_dialog_bo;
    
    private NumberProgressBar numberbar1;
    
    private ImageView popDialogLine;
	
	private Context context;
	
	/**
	 * Button handlers and the dismiss listener call this directly, so it must be set before any
	 * button is pressed or the dialog closes.
	 */
	private OnAlertEventListener onAlertEventListener;

    private AnimationSet mModalInAnim;
    
    private AnimationSet mModalOutAnim;
    
    /**
     * The window's content view; both animations run on it, and the out animation hides it.
     */
    private View mDialogView;

    public UIAlertDialog(Context context) {
        // Without an explicit type the dialog uses the normal title, content and two-button
        // section.
        this( context, POPConfig.NORMAL_TYPE);
    }

    public UIAlertDialog(Context context, int alertType) {
        super(context, R.style.alert_dialog);
        // Back presses and outside taps cancel the dialog. Dialog.cancel goes through dismiss, so
        // these also play the out animation.
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        this.context = context;
        mAlertType = alertType;
        // The casts require both anim resources to load as animation sets.
        mModalInAnim = (AnimationSet)  OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_in);
        mModalOutAnim = (AnimationSet)  OptAnimationLoader.loadAnimation(getContext(), R.anim.modal_out);
        mModalOutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // The end of the out animation is where the dialog really closes.
            public void onAnimationEnd(Animation animation) {
            	// 隐藏窗口
                mDialogView.setVisibility(View.GONE);
                // super.dismiss is posted so it runs after this animation callback returns, not
                // inside it.
                mDialogView.post(new Runnable() {
                    @Override
                    public void run() {
                        // Calling the parent's dismiss skips the override, which would only start
                        // the out animation again.
                        UIAlertDialog.super.dismiss();
                    }
                });
            }
        });
        // Runs on every real close, so a button press first sends its own code and, once the
        // animation ends, Config.DIALOG_DISMISS.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				onAlertEventListener.clickEvent(Config.DIALOG_DISMISS);
			}
		});
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.ui_alert_dialog);
		 mDialogView = getWindow().getDecorView()
	                .findViewById(android.R.id.content);
		 
		 // Only the matching section's views are bound. An unknown type binds none, and
		 // changeAlertType then reveals nothing.
		 switch(mAlertType){
		 case POPConfig.NORMAL_TYPE:
			 normalPop();
			  break;
		 case POPConfig.PERMISSION:
			 permission();
			  break;
		 case POPConfig.LOADVERSUIB:
			 loadVersion();
			  break;
		 case POPConfig.VERSION:
			 upDate();
			  break;
		 case POPConfig.SCAN_POP:
			 scanPop();
			  break;
		 case POPConfig.VOICE_CODE:
			 voiceCode();
			 break;
			 case POPConfig.REFUND_DESPOSIT:
				 refundDesposit();
				 break;
		}
	     
	     // Must follow the switch, because it reveals the section the switch just bound.
	     changeAlertType(mAlertType, true);
	}

	/**
	 * 退押金
	 */
	private void refundDesposit(){
		refundDepositLL = (LinearLayout) findViewById(R.id.refundDepositLL);
		// Minimum width is three fifths of the screen, so a 1080-pixel-wide screen gives 648
		// pixels.
		refundDepositLL.setMinimumWidth(UIUtil.getScreenWidth(context) * 3 / 5);
		findViewById(R.id.refundCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cancel reports 0 before closing.
				onAlertEventListener.clickEvent(0);
				dismiss();
			}
		});
		// The sure button sends no code of its own, so the listener gets only DIALOG_DISMISS.
		findViewById(R.id.refundSure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
	}
	
	/**
	 * 语音仲裁码
	 */
	private void voiceCode() {
		voiceMsg = (TextView) findViewById(R.id.voiceDesc);
		voiceTitle = (TextView) findViewById(R.id.voiceTitle);
		popVoiceLL = (LinearLayout) findViewById(R.id.popVoiceLL);
		popVoiceLL.setMinimumWidth(UIUtil.getScreenWidth(context) * 3 / 5);
		voiceIKonw = (TextView) findViewById(R.id.voiceIKonw);
		voiceIKonw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The single button reports MessageId.NORMAL_POP_MESSAGE.
				onAlertEventListener.clickEvent(MessageId.NORMAL_POP_MESSAGE);
				dismiss();
			}
		});
	}

	/**
	 * The voice setters need the VOICE_CODE type and a shown dialog; until then their fields are
	 * null.
	 */
	public void setVoiceIKonw(String str){
		voiceIKonw.setText(str);
	}
	public void hidVoiceTitle(){
		voiceTitle.setVisibility(View.GONE);
	}

	public void setVoiceTitle(String str){
		voiceTitle.setText(str);
	}
	
	public void setVoiceMsg(String mes){
		voiceMsg.setText(mes);
	}
	
	/**
	 * 扫码弹窗 
	 */
	private void scanPop(){
		scan_pop_desc1 = (TextView) findViewById(R.id.scan_pop_desc1);
		scan_pop_desc2 = (TextView) findViewById(R.id.scan_pop_desc2);
		scan_pop_ll = (LinearLayout) findViewById(R.id.scan_pop_ll);
		// OK only closes, so the listener gets DIALOG_DISMISS alone.
		findViewById(R.id.scan_pop_ok).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
	}
	
	/**
	 * Valid only for SCAN_POP after onCreate has run.
	 */
	public void setScanPopDesc1(String text) {
		scan_pop_desc1.setText(text);
	}
	
	public void setScanPopDesc2(String text) {
		scan_pop_desc2.setText(text);
	}
	
	/**
	 * 加载进度弹窗
	 */
	private void loadVersion() {
		numberbar1 = (NumberProgressBar) findViewById(R.id.numberbar1);
		cancel_load = (TextView) findViewById(R.id.cancel_load);
		load_ll = (LinearLayout) findViewById(R.id.load_ll);
		cancelLoadLL = (LinearLayout) findViewById(R.id.cancelLoadLL);
		// Three quarters of the screen width, so a 1080-pixel-wide screen gives 810 pixels.
		load_ll.setMinimumWidth(UIUtil.getScreenWidth(context) * 3 / 4);
		cancel_load.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Cancelling the load reports 0.
				onAlertEventListener.clickEvent(0);
				dismiss();
			}
		});		
	}
	
	/**
	 *版本更新弹窗 
	 */
	private void upDate() {
		update_version_ll = (LinearLayout) findViewById(R.id.update_version_ll);
		update_version_ll.setMinimumWidth(UIUtil.getScreenWidth(context) * 3 / 4);
		suer_update = (TextView) findViewById(R.id.suer_update);
		no_update =  (TextView) findViewById(R.id.no_update);
		update_desc = (TextView) findViewById(R.id.update_desc);
		update_version = (TextView) findViewById(R.id.update_version_code);
		// Update reports 1 and the other button reports 2, each before the dismissal code.
		suer_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onAlertEventListener.clickEvent(1);
				dismiss();
			}
		});
		no_update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onAlertEventListener.clickEvent(2);
				dismiss();
			}
		});
	}
	
	/**
	 * Hides the decline button of the VERSION section, leaving update as the only choice.
	 */
	public void hidCancel(){
		no_update.setVisibility(View.GONE);
	}
	
	public void setUpdateVersion(String version){
		// The only setter that checks its field: an empty version or an unbound view leaves the
		// text unchanged.
		if (!StringUtil.isEmptyOrNull(version)&&update_version != null){
			update_version.setText(version);
		}
	}
	public void setUpdateDesc(String desc){
		update_desc.setText(desc);
	}

	/**
	 * Hides the cancel row of the LOADVERSUIB section.
	 */
	public void hidLoadCancel(){
		cancelLoadLL.setVisibility(View.GONE);
	}
	
	/**
	 * Callers drive the progress bar through this; it stays null until onCreate binds it for
	 * LOADVERSUIB.
	 */
	public NumberProgressBar getNumberbar1(){
		return numberbar1;
	}
	
	private void normalPop() {
		popDialogLine = (ImageView) findViewById(R.id.popDialogLine);
		titleLL = (LinearLayout) findViewById(R.id.titleLL);
		dialogContentLL = (LinearLayout) findViewById(R.id.dialogContentLL);
		dialg_title = (TextView) findViewById(R.id.dialog_title);
		pop_dialog_bo = (LinearLayout) findViewById(R.id.pop_dialog_bo);
		dialog_sure = (TextView) findViewById(R.id.dialog_sure);
		dialog_cancel = (TextView) findViewById(R.id.dialog_cancel);
		dialog_content = (TextView) findViewById(R.id.dialog_content);
		
		// The content row stays hidden until setDialogContent supplies text.
		dialogContentLL.setVisibility(View.GONE);
		
        dialog_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// dismiss only starts the out animation, so code 1 still reaches the listener
				// before DIALOG_DISMISS.
				dismiss();
				onAlertEventListener.clickEvent(1);
			}
		});
        
        dialog_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
				// Cancel reports 0, also ahead of DIALOG_DISMISS.
				onAlertEventListener.clickEvent(0);
			}
		});
	}
	
	public void setDialogTitle(String str){
		dialg_title.setText(str);
	}
	public void hidDialogTitle(){
		titleLL.setVisibility(View.GONE);
	}
	
	public void setDialogContent(String str){
		dialogContentLL.setVisibility(View.VISIBLE);
		dialog_content.setText(str);
	}
	
	public void hidDialogCancel(){
		dialog_cancel.setVisibility(View.GONE);
	}
	public void setDialogCancel(String str){
		dialog_cancel.setText(str);
	}
	
	public void setDialogSure(String str){
		dialog_sure.setText(str);
	}
	public void hidDialogSUre(){
		// The divider line is hidden along with the sure button.
		popDialogLine.setVisibility(View.GONE);
		dialog_sure.setVisibility(View.GONE);
	}

    /**
     * Reveals the section bound in onCreate; it switches on mAlertType.
     */
    private void changeAlertType(int alertType, boolean fromCreate) {
        // mDialogView is set at the start of onCreate, so the reveal happens only once onCreate
        // has run.
        if (mDialogView != null) {
                switch(mAlertType){
                case POPConfig.NORMAL_TYPE:
                	pop_dialog_bo.setVisibility(View.VISIBLE);
                      break;
                case POPConfig.PERMISSION:
                	userPermissionLayout.setVisibility(View.VISIBLE);
                	  break;
                case POPConfig.LOADVERSUIB:
                	load_ll.setVisibility(View.VISIBLE);
                	  break;
                case POPConfig.VERSION:
                	update_version_ll.setVisibility(View.VISIBLE);
                	  break;
                case POPConfig.SCAN_POP:
                	scan_pop_ll.setVisibility(View.VISIBLE);
                	  break;
                case POPConfig.VOICE_CODE:
                	popVoiceLL.setVisibility(View.VISIBLE);
                	break;
                	case POPConfig.REFUND_DESPOSIT:
                		refundDepositLL.setVisibility(View.VISIBLE);
                		break;
                }
        }
    }
	
	private void permission(){
		permissionTishi = (TextView) findViewById(R.id.permissionTishi);
		userPermissionLayout = (LinearLayout) findViewById(R.id.userPermissionLayout);
		permissionMsg = (TextView) findViewById(R.id.permissionMsg);
		permissionOK = (Button) findViewById(R.id.permissionOK);
		permissionNo = (Button) findViewById(R.id.permissionNo);
		permissionOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Allow reports 1. The other button only closes, so the listener gets
				// DIALOG_DISMISS alone.
				onAlertEventListener.clickEvent(1);
				dismiss();
			}
		});
		permissionNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismiss();
			}
		});
	}
	
	public void setPermissionMsg(String msg){
		permissionMsg.setText(msg);
	}
	
    /**
     * Returns the POPConfig code given at construction.
     */
    public int getAlerType() {
        return mAlertType;
    }
	
    /**
     * mDialogView is set in onCreate, which runs before the first onStart. It is shown again here,
     * since the out animation hid it and onCreate does not rerun when a dismissed dialog is reshown.
     */
    @Override
    protected void onStart() {
        mDialogView.setVisibility(View.VISIBLE);
        // 执行动画
        mDialogView.startAnimation(mModalInAnim);
    }

    /**
     * Starts the out animation instead of closing; the window closes in the animation listener set
     * up in the constructor.
     */
    @Override
    public void dismiss() {
        // 执行关闭动画
        mDialogView.startAnimation(mModalOutAnim);
    }
	
	/**
	 * Replaces any earlier listener; one listener receives every code the dialog sends.
	 */
	public void setOnAlertEventListener(OnAlertEventListener contentclick){
		onAlertEventListener = contentclick;
	}
}
