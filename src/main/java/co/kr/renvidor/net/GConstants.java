/*
 * Key names under which JSONDecoder stores the parts of a response in a GBean and GFailedExecute
 * stores its error text. It also holds the three type codes that tell JSONDecoder how to read the
 * entity field.
 */
package co.kr.renvidor.net;

public class GConstants {

	public static final String RESPONSE_DATA = "responseData";

	public static final String RETURN_CODE = "returnCode";

	public static final String RETURN_MESSAGE = "returnMessage";

	public static final String RESULT_ENTITY = "entity";

	public static final String COOKIES = "cookies";

	public static final String TOTAL_COUNT = "totalCount";

	public static final String ERROR_MESSAGE = "errorMessage";

	public static final int TYPE_OBJECT = 1;

	public static final int TYPE_ARRAY = 2;

	public static final int TYPE_STRING = 3;
}
