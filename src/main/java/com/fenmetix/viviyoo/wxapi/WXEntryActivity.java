package com.fenmetix.viviyoo.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * @类描述：点击微信分享或登录后的回调处理
 */
public class WXEntryActivity extends WXCallbackActivity {
}
