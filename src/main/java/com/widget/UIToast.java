/*
 * Shows a short custom toast from ui_toast_view. TOAST_MESSAGE shows a centred text message; any
 * other type shows a success image placed a third of the way down the screen.
 */
package com.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvivex.utils.Config;
import com.telnerex.ralvivex.R;

public class UIToast {
	/**
	 * 不同自定义Toast
	 * @param context
	 * @param msg 提示信息
	 * @param imgType 图片类型
     */
	@SuppressWarnings("deprecation")
	public static void showToast(Context context,String msg, int imgType) {
		// A fresh view and Toast are built on each call, so nothing is shared between toasts.
		View toastRoot = LayoutInflater.from(context).inflate(R.layout.ui_toast_view,
				null);
		TextView message = (TextView) toastRoot.findViewById(R.id.message);
		ImageView image = (ImageView) toastRoot.findViewById(R.id.image);
		Toast toastStart = new Toast(context);
		WindowManager wm = (WindowManager)  context.getSystemService(Context.WINDOW_SERVICE);//获取windows管理器
		// Screen height sets the top offset below: a 1920-pixel screen puts an image toast 640
		// pixels from the top.
		int height = wm.getDefaultDisplay().getHeight();
		//不同的Toast条件
		if (imgType == Config.TOAST_MESSAGE){
			message.setVisibility(View.VISIBLE);
			image.setVisibility(View.GONE);
			message.setText(msg);
			toastStart.setGravity(Gravity.CENTER, 0, 0);
		}else{
			message.setVisibility(View.GONE);
			image.setVisibility(View.VISIBLE);
			toastStart.setGravity(Gravity.TOP, 0, height/3);
			if (imgType == Config.TOAST_CHANGE){
				image.setImageResource(R.mipmap.ic_change_success);
			}else if (imgType == Config.TOAST_SUBMNIT){
				image.setImageResource(R.mipmap.ic_submit_success);
			}else if (imgType == Config.TOAST_PAY){
				image.setImageResource(R.mipmap.ic_pay_succcess);
			}else if (imgType == Config.TOAST_RESET_SUCCESS){
				image.setImageResource(R.mipmap.ic_reset_success);
			}else if (imgType == Config.TOAST_RETURN_SUCCESS){
				image.setImageResource(R.mipmap.ic_return_success);
			}
		}
		toastStart.setDuration(Toast.LENGTH_SHORT);
		toastStart.setView(toastRoot);
		toastStart.show();
	}
}
