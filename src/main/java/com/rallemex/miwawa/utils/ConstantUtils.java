/*
 * Declares an empty class with no fields or methods.
 */
package com.rallemex.miwawa.utils;

public class ConstantUtils {

}
