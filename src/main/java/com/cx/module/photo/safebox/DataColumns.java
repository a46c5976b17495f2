package com.cx.module.photo.safebox;

import android.provider.BaseColumns;

/**
 * 保险箱数据表的公共列（_id、_count）
 */
public abstract class DataColumns implements BaseColumns {
}
