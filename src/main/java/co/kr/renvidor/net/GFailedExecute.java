/*
 * Base response handler that dismisses the progress dialog and turns a request exception into a
 * user-facing message. Subclasses implement failedExecute, which receives the bean with that
 * message stored under ERROR_MESSAGE.
 */
package co.kr.renvidor.net;

import android.app.Dialog;
import android.util.Log;

import co.kr.renvidor.util.ProgressDialogUtil;

import java.net.ConnectException;
import java.net.SocketException;
import java.net.UnknownHostException;

import ra.genius.net.GBean;
import ra.genius.net.http.handler.IHttpHandler;

public abstract  class GFailedExecute implements IHttpHandler {
	
	private Dialog	mDialog;
	
	public GFailedExecute(Dialog dialog){
		mDialog = dialog;
	}
	
	public abstract void failedExecute (GBean parameter);

	/**
	 * Calls failedExecute only when the bean carries an exception, and then returns null instead
	 * of the bean. A bean with no exception is returned unchanged. The message starts as the
	 * default text. Connect and unknown-host errors, and socket errors whose message contains
	 * "unreachable", get the alternate text instead.
	 */
	public GBean  handle(GBean parameter){
		ProgressDialogUtil.dismiss(mDialog);
		
		Exception e = parameter.getException();
        if (e != null) {
        	Log.d("exception", "통신 에러");
        	Log.d("exception", "bean.getException().getMessage() : "+e.getMessage());
        	String msg = "네트워크가 불안정합니다.";
        	if(e instanceof ConnectException || e instanceof UnknownHostException){
        		msg = "네트워크가 활성화 되지 않았습니다.\n3G/4G 혹은 Wifi를 켜주시기 바랍니다.";
        	}else if(e instanceof SocketException){
        		if(e.getMessage() == null || e.getMessage().contains("unreachable") == false){
        			Log.d("exception", "1 : "+e.getMessage());
        			 msg = "네트워크가 불안정합니다.";
        		}else{
        			msg = "네트워크가 활성화 되지 않았습니다.\n3G/4G 혹은 Wifi를 켜주시기 바랍니다.";
        		}
        	}else{
        		Log.d("exception", "2 : "+e.toString());
        	}
        	parameter.put(GConstants.ERROR_MESSAGE, msg);
        	failedExecute(parameter);
        	parameter = null;
        }
        
        return parameter;
	}
}
