/*
 * Right-aligns a TextView's text when the device's default language is Arabic ("ar"). For every
 * other language it leaves the gravity as it is.
 */
package com.zalrabex.kids.mode_new.ms.util;

import android.view.Gravity;
import android.widget.TextView;

import java.util.Locale;

public class LanguageUtil {

        public static void setAfraicLeft(TextView tv){
            if(Locale.getDefault().getLanguage().equals("ar")){
                tv.setGravity(Gravity.RIGHT);
            }
        }
}
