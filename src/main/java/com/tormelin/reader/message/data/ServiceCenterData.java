/*
 * Builds the action text that names the talk action, with empty parentheses for no arguments.
 */
package com.tormelin.reader.message.data;

import com.tormelin.commonlib.action.NdActionNames;

/**
 * The customer service centre, reached through the assistant's chat.
 */
public class ServiceCenterData {

    public static String getNdAction() {
        return "ndaction:" + NdActionNames.ACTION_TALK_TO_XIAOAN + "()";
    }
}
