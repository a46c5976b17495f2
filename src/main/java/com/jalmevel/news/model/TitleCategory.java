/*
 * An xUtils table row; the empty constructor lets the library build instances when it reads rows.
 */
package com.jalmevel.news.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 新闻分类（标签页）：titleId 为服务器的分类 id，index 为排序值
 */
@Table(name = "title_category")
public class TitleCategory {

    /**
     * The primary key comes from the server and is not generated, so inserting an id that already
     * exists targets the same row.
     */
    @Column(name = "title_id", isId = true, autoGen = false)
    public int titleId;

    @Column(name = "title_name")
    public String titleName;

    @Column(name = "index")
    public int index;

    public TitleCategory() {
    }

    public TitleCategory(int titleId, String titleName, int index) {
        this.titleId = titleId;
        this.titleName = titleName;
        this.index = index;
    }
}
