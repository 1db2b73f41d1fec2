package co.kr.renvidor;

import android.app.Activity;
import android.webkit.WebViewClient;

/**
 * 메인 웹뷰의 WebViewClient. WebViewActivity 가 페이지 처리를 덧붙여 쓴다.
 */
public class BoBaeWebViewClient extends WebViewClient {

    protected Activity mActivity;

    public BoBaeWebViewClient(Activity activity) {
        mActivity = activity;
    }
}
