/*
 * Empty class with no fields or methods.
 */
package com.tormelin.reader.fragment.placeholder;

public class Placeholder {
}
