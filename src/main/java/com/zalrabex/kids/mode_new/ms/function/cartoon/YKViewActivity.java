package com.zalrabex.kids.mode_new.ms.function.cartoon;

/**
 * Shows a streamed cartoon (extra "data", source id 2). No streaming player SDK is available, so
 * the item plays through the web page at its download URL, with the same bar as WEBViewActivity.
 */
public class YKViewActivity extends WEBViewActivity {
}
