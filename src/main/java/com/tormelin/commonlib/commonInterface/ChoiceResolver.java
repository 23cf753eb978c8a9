/*
 * Single-method callback that maps an action code and a Chooser to an int result.
 */
package com.tormelin.commonlib.commonInterface;

public interface ChoiceResolver {
    int resolve(int action, Chooser result);
}
