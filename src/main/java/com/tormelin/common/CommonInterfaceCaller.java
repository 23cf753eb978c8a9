/*
 * Sends params and curTheme in a Chooser through CommonInterfaceManager. It returns chooser.value
 * only when the call returns 0 and has replaced the boxed theme with a String; otherwise it
 * returns "".
 */
package com.tormelin.common;

import com.tormelin.commonlib.commonInterface.Chooser;
import com.tormelin.commonlib.commonInterface.CommonInterfaceManager;

import java.util.Map;

public class CommonInterfaceCaller {
    public static String callInterface(int curTheme, Map params) {
        Chooser chooser = new Chooser();
        chooser.params = params;
        chooser.value = curTheme;
        return CommonInterfaceManager.INSTANCE.CommonInterfaceID(1,
                10002, chooser) == 0 && chooser.value instanceof String
                ? (String) chooser.value
                : "";
    }
}
