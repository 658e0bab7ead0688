// Stand-in of the UC game SDK: the key/value parameters of its calls.
package cn.gundam.sdk.shell.param;

import java.util.HashMap;

public class SDKParams extends HashMap<String, Object> {
}
