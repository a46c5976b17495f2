package com.jalmevel.magicbox.util;

import com.cx.base.utils.CXToastUtil;

/**
 * The app's short toasts: showToast, from CXToastUtil.
 */
public class ToastUtils extends CXToastUtil {
}
