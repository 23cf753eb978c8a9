/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.tormelin.tts;

public class TtsHelper {
}
