/*
 * Concrete activity that uses ResponseActivityBase's behavior unchanged.
 */
package com.zalrabex.kids.mode_new.ms.core;

public class ResponseActivity extends ResponseActivityBase {

}
