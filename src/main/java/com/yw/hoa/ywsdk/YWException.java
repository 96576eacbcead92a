/*
 * Declares an empty type with no members, which AuthCallback's onError receives.
 */
package com.yw.hoa.ywsdk;

public class YWException {
}
