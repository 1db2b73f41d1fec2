/*
 * Wraps the HTTP client to add a cancellable progress dialog and to log each request. Besides
 * passing parameters on to GHttpClient, it builds mUrl, a readable copy of the URL and query
 * string that is used only for logging. setUri must be called before addParameter and excute,
 * because setUri resets that copy.
 */
package co.kr.renvidor.net;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import co.kr.renvidor.util.ProgressDialogUtil;

import java.io.File;

import ra.genius.net.GLog;
import ra.genius.net.http.GHttpClient;

public class GPClient extends GHttpClient implements DialogInterface.OnCancelListener {

	private Context	  mContext;

	private String	  mTag		 = "";

	private Dialog	  mDialog;

	/**
	 * URL used only for logging. Each parameter that is logged appends key=value& to it.
	 */
	private String	  mUrl		 = "";

	public GPClient(Context context) {
		mContext = context;
	}

	public void setTag(String tag) {
		mTag = tag;
		GLog.e("GPClient -> set    : " + mTag);
	}

	@Override
	public GHttpClient setUri(String uri) {
		// Starts the logged URL over, which drops any parameters logged before this call.
		mUrl = uri + "?";
		return super.setUri(uri);
	}

	public void addProgress() {
		this.addProgress(this);
	}

	/**
	 * Passes the current dialog to ProgressDialogUtil.show and keeps whatever it returns. A null
	 * listener leaves cancelling unhandled. The no-argument form passes this client, so cancelling
	 * shows a toast and cancels the request.
	 */
	public void addProgress(DialogInterface.OnCancelListener listener) {
		mDialog = ProgressDialogUtil.show(mContext, mDialog, -1);
		if (listener != null)
			mDialog.setOnCancelListener(listener);
	}

	public Dialog getProgress() {
		return mDialog;
	}

	public void removeProgress() {
		ProgressDialogUtil.dismiss(mDialog);
	}

	public void onCancel(DialogInterface dialog) {
		Toast.makeText(mContext, "사용자에 의해 취소 되었습니다.", Toast.LENGTH_LONG).show();
		super.cancel();
	}

	/**
	 * Only Integer, String, Double, Long, Float and File values are written to the logged URL. A
	 * File is logged as one of two fixed texts, chosen by isFile, and never as its path. Every
	 * value, of any type, is still passed on to GHttpClient.
	 */
	@Override
	public GHttpClient addParameter(String key, Object value) {
		if (value instanceof Integer) {
			mUrl += key + "=" + value + "&";
			GLog.d("GPClient " + key + "=" + value + "   <-파라미터 추가 Integer");
		}
		else if (value instanceof String) {
			mUrl += key + "=" + value + "&";
			GLog.d("GPClient " + key + "=" + value + "   <-파라미터 추가 String");
		}
		else if (value instanceof Double) {
			mUrl += key + "=" + value + "&";
			GLog.d("GPClient " + key + "=" + value + "   <-파라미터 추가 Double");
		}
		else if (value instanceof Long) {
			mUrl += key + "=" + value + "&";
			GLog.d("GPClient " + key + "=" + value + "   <-파라미터 추가 Long");
		}
		else if (value instanceof Float) {
			mUrl += key + "=" + value + "&";
			GLog.d("GPClient " + key + "=" + value + "   <-파라미터 추가 Float");
		}
		else if (value instanceof File) {
			boolean flag = ((File) value).isFile();
			if (flag) {
				mUrl += key + "=" + "파일추가입니다." + "&";
				GLog.d("GPClient " + key + "=" + "파일추가입니다." + "   <-파라미터 추가 File");
			}
			else {
				mUrl += key + "=" + "파일없습니다." + "&";
				GLog.d("GPClient " + key + "=" + "파일없습니다." + "   <-파라미터 추가 File");
			}
		}

		return super.addParameter(key, value);
	}

	@Override
	public void excute() {
		GLog.e("GPClient -> excute 시작 : " + mTag);
		GLog.e("GPClient ============================================================================================================================");
		// Drops the last character, which is the trailing & or, when no parameter was logged, the
		// ?. For example, setUri("/list") followed by addParameter("a", 1) logs /list?a=1. Without
		// an earlier setUri the copy is empty and substring throws.
		GLog.e("GPClient -> " + mUrl.substring(0, mUrl.length() - 1));
		GLog.e("GPClient ============================================================================================================================");
		super.excute();
		GLog.e("GPClient -> excute 완료 : " + mTag);
	}
}
