/*
 * Every caller gets the xUtils DbManager for one static DaoConfig: news.db at version 1.
 */
package com.jalmevel.news.utils;

import org.xutils.DbManager;
import org.xutils.x;

/**
 * 新闻数据库（分类、新闻、应用），由 xUtils 管理；x.Ext.init 之后使用
 */
public class XDbOpenHelper {

    private static final DbManager.DaoConfig daoConfig = new DbManager.DaoConfig()
            .setDbName("news.db")
            .setDbVersion(1);

    public static DbManager getDb() {
        return x.getDb(daoConfig);
    }
}
