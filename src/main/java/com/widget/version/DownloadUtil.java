/*
 * Downloads an update package described by an UpData bean, shows its progress in a dialog, and
 * opens the system installer once the file is complete. showLoadDialog builds the dialog and calls
 * downloadApk, which starts an OkDownload task whose listener hands progress to mHandler; the
 * handler moves the bar and, on the end message, calls installApk. installApk opens the installer
 * only when the archive's package name matches and its signature set equals the running app's. The
 * fields percent, saveFileName, task and updateDialog are shared across these steps, so
 * showLoadDialog must run before any download callback touches the dialog.
 */
package com.widget.version;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;

import com.telnerex.App;
import com.telnerex.ralvivex.R;
import com.ralvivex.interfaces.OnAlertEventListener;
import com.ralvivex.model.UpData;
import com.ralvivex.utils.MessageId;
import com.ralvivex.utils.StringUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.widget.dialog.POPConfig;
import com.widget.dialog.UIAlertDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class DownloadUtil {
	private Context context;
	/**
	 * Whole-number progress from 0 to 100, written in onProgress and read by the handler instead
	 * of msg.arg1.
	 */
	private int percent = 0;
	/**
	 * saveFileName stays empty until downloadApk runs, and installApk looks for the file under
	 * this name.
	 */
	private String savePath = "", saveFileName = "";
	/**
	 * Cleared when a package check fails; nothing shown sets it back to true.
	 */
	private boolean installAllowed = true;
	private UIAlertDialog updateDialog;
	private NumberProgressBar numberProgressBar;
	private DownloadTask task;
	private UpData bean;
	public DownloadUtil(Context context, UpData bean){
		this.context = context;
		this.bean = bean;
	}
	public void showLoadDialog() {
		// With a null or empty forceUpgrade nothing happens: no dialog and no download. Any other
		// value shows the dialog, and only "1" hides cancel.
		if(!StringUtil.isEmptyOrNull(bean.forceUpgrade)){
			updateDialog = new UIAlertDialog(context, POPConfig.LOADVERSUIB);
			updateDialog.show();
			numberProgressBar = updateDialog.getNumberbar1();
			updateDialog.setCanceledOnTouchOutside(false);
			if (bean.forceUpgrade.equals("1")) { // 强制更新时隐藏取消按钮
				updateDialog.hidLoadCancel();
			}
			updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface arg0, int arg1, KeyEvent event) {
					// Consumes the back key so it cannot close the dialog; other keys pass
					// through.
					if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
						return true;
					}else{
					    return false;
					}
				}
			});
			updateDialog.setOnAlertEventListener(new OnAlertEventListener() {
				@Override
				public void clickEvent(int type) {
					// The event type is ignored, so any click closes the dialog and stops the task
					// if it has started.
					updateDialog.dismiss();
					if(task != null){
						task.save();
						// A cancelled download stops here instead of installing later.
						task.remove();
					}
				}
			});
			downloadApk();
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MessageId.LOADVERSION_LOADING:
				numberProgressBar.setProgress(percent);
				break;
			case MessageId.LOADVERSION_LOADING_END:
				updateDialog.dismiss();
				// If installApk throws, for example when the archive cannot be parsed and
				// getPackageArchiveInfo yields null, the type-0 failure popup is shown.
				try {
					installApk();
				} catch (Exception e) {
					showPop(context, 0, "");
				}
				break;
			}
		}
	};
	private void downloadApk(){
		savePath = App.getInstance().getFilePath();
		// A millisecond timestamp prefix keeps each download from reusing an earlier file's name.
		saveFileName = System.currentTimeMillis() + "_ralvivex.apk";
		GetRequest<File> request = OkGo.get(bean.appFileUrl);
		task = OkDownload.request(bean.appFileUrl,request)
				.folder(savePath)
				.fileName(saveFileName)
				.save()
				.register(new DesListener("DesListener")
				);
		task.start();
	}

	public void installApk() {
		File apkfile = new File(App.getInstance().getFilePath(), saveFileName);
		if (apkfile.exists()) {
			//判断要安装的apk包名是否合法
			PackageManager pm = context.getPackageManager();
			// GET_SIGNATURES fills packageInfo.signatures, which hasSameSignatures compares.
			PackageInfo packageInfo = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(),PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
			ApplicationInfo appInfo = packageInfo.applicationInfo;
			if(!appInfo.packageName.equals("com.telnerex.ralvivex") || !hasSameSignatures(pm, packageInfo)){
				installAllowed = false;
				showPop(context, 1, "");
			}else{
				if(installAllowed){
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// From Android N a file Uri may not be passed to another app, so a
					// FileProvider content Uri with a read grant is used.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						Uri apkUri = FileProvider.getUriForFile(context,  "com.telnerex.ralvivex.fileprovider", apkfile);
						i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						i.setDataAndType(apkUri, "application/vnd.android.package-archive");
					} else {
						i.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
					}
					context.startActivity(i);
				}
			}
		}
	}

	/**
	 * Compares the signatures as sets, so order and duplicates do not matter: {A,B} equals {B,A},
	 * but {A} does not equal {A,B}. Missing or empty arrays, or a failed lookup of the installed
	 * package, give false.
	 */
	private boolean hasSameSignatures(PackageManager pm, PackageInfo archiveInfo) {
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] archiveSigs = archiveInfo.signatures;
			Signature[] installedSigs = installed.signatures;
			if (archiveSigs == null || archiveSigs.length == 0 || installedSigs == null || installedSigs.length == 0) {
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archiveSigs)).equals(new HashSet<Signature>(Arrays.asList(installedSigs)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private class DesListener extends DownloadListener {
		DesListener(String tag) {
			super(tag);
		}
		@Override
		public void onStart(Progress progress) {
		}

		@Override
		public void onProgress(Progress progress) {
			// For example 512 of 2048 bytes gives 0.25 * 100 = 25.
			percent = (int) (((float) progress.currentSize / progress.totalSize) * 100.0f);
			Message msg = mHandler.obtainMessage();
			msg.what = MessageId.LOADVERSION_LOADING;
			msg.arg1 = percent;
			// Nothing is sent until both sizes are positive; completion is detected here, when
			// currentSize reaches totalSize, rather than in onFinish.
			if(progress.currentSize > 0 && progress.totalSize > 0){
				if(progress.currentSize < progress.totalSize){
					mHandler.sendMessage(msg);
				}else{
					mHandler.sendEmptyMessage(MessageId.LOADVERSION_LOADING_END);
					task.remove();
				}
			}
		}

		@Override
		public void onFinish(File file, Progress progress) {
		}

		@Override
		public void onRemove(Progress progress) {
		}

		@Override
		public void onError(Progress progress) {
			Throwable throwable = progress.exception;
			if (throwable != null) 
				throwable.printStackTrace();
			// Back is blocked and a forced update has no cancel, so the failure closes the dialog.
			updateDialog.dismiss();
			showPop(context, 0, "");
		}
	}
	/**
	 * Type 0 shows the load-failed text; any other type formats the load-error text with name. A
	 * click on the popup calls App.getInstance().clear().
	 */
	public void showPop(Context context, int type, String name){
		UIAlertDialog dialog = new UIAlertDialog(context, POPConfig.SCAN_POP);
		dialog.show();
		if(type == 0){
			dialog.setScanPopDesc1(context.getResources().getString(R.string.loadFailed));
		}else{
			String str = String.format(context.getResources().getString(R.string.loadError), name);
			dialog.setScanPopDesc1(str);
		}
		dialog.setScanPopDesc2("");
		dialog.setOnAlertEventListener(new OnAlertEventListener() {
			@Override
			public void clickEvent(int type) {
				App.getInstance().clear();
			}
		});
	}

}
