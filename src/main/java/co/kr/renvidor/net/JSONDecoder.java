/*
 * Decodes a response body into a GBean holding the parsed object, returnCode, returnMessage and an
 * entity, which is read according to the type code passed to the constructor.
 */
package co.kr.renvidor.net;

import org.apache.commons.httpclient.Cookie;
import org.json.JSONObject;

import ra.genius.net.GBean;
import ra.genius.net.GLog;
import ra.genius.net.http.codec.IHttpDecoder;

public class JSONDecoder implements IHttpDecoder {

	private int	mJsonType = GConstants.TYPE_OBJECT;

	public JSONDecoder(int format) {
		mJsonType = format;
	}

	/**
	 * returnCode becomes -99999 and returnMessage an empty string when they are missing.
	 * TYPE_ARRAY also stores totalCount, which is -9999 when missing, and an unknown type code
	 * stores no entity. Cookies are stored only after a successful parse. Any exception, such as a
	 * body that is not a JSON object, is put on the bean rather than thrown.
	 */
	public GBean decode(String jsonData, Cookie[] cookies) {
		GLog.d(jsonData);
		GBean bean = new GBean();
		try {

			JSONObject object = new JSONObject(jsonData);
			bean.put(GConstants.RESPONSE_DATA, object);
			bean.put(GConstants.RETURN_CODE,
					JSONUtil.getInteger(object, GConstants.RETURN_CODE, -99999));
			GLog.d(GConstants.RETURN_CODE + " : " + JSONUtil.getInteger(object, GConstants.RETURN_CODE, -99999));
			bean.put(GConstants.RETURN_MESSAGE,
					JSONUtil.getString(object, GConstants.RETURN_MESSAGE, ""));
			GLog.d(GConstants.RETURN_MESSAGE + " : " + JSONUtil.getString(object, GConstants.RETURN_MESSAGE, ""));
			switch (mJsonType) {
			case GConstants.TYPE_ARRAY:
				bean.put(GConstants.RESULT_ENTITY,
						JSONUtil.getArray(object, GConstants.RESULT_ENTITY));
				
				bean.put(GConstants.TOTAL_COUNT,
						JSONUtil.getInteger(object, GConstants.TOTAL_COUNT,-9999));
				break;
			case GConstants.TYPE_STRING:
				bean.put(GConstants.RESULT_ENTITY,
						JSONUtil.getString(object, GConstants.RESULT_ENTITY, ""));
				break;
			case GConstants.TYPE_OBJECT:
				bean.put(GConstants.RESULT_ENTITY,
						JSONUtil.getObject(object, GConstants.RESULT_ENTITY));
				break;
			}
			GLog.e(object.toString());
			bean.put(GConstants.COOKIES, cookies);
		}
		catch (Exception e) {
			bean.putException(e);
		}
		return bean;
	}

}
