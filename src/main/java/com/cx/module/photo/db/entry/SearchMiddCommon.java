/*
 * Carries the search-side record of one image: the inherited image fields plus date, holiday,
 * shooting and source-path tags. revert builds an entry from an ImagesModel, and convert turns it
 * back, this time including the thumbnail path. The static tables describe image source folders.
 * Each PATH_* index picks the same position in specialPaths, which holds folder fragments, and in
 * specialPathNames, which holds display titles. getTagTitle and getTagIndex convert between an
 * index and its title.
 */
package com.cx.module.photo.db.entry;

import com.cx.module.data.model.ImagesModel;
import com.cx.tools.loglocal.CXLog;

import java.util.ArrayList;

/**
 * 主要是保存一些搜索的临时信息
 */
public class SearchMiddCommon extends BaseMidd {

    public int id;

    /**
     * 图片所属图片夹
     */
    public String folder;

    /**
     * 经历的历史天
     */
    public int dayTag;
    /**
     * 经历的周天
     */
    public int weekTag;
    /**
     * 经历的周末天数
     */
    public int weekendTag;
    /**
     * 经历的历史月
     */
    public int monthTag;
    /**
     * 经历的历史年
     */
    public int yearTag;
    /**
     * 经历的特殊节日
     */
    public String jieRiTag;
    /**
     * 经历的特殊节气
     */
    public String jieQiTag;
    /**
     * 拍摄分类
     */
    public int paiTag;
    /**
     * 图片来源路径分类
     */
    public int spathTag;

    public int lunarTag;

    public int month;

    public int day;
    
    /**
     * These two fields hide BaseMidd's fields of the same names. The constructors below fill both
     * copies, and convert reads these ones.
     */
    public String fileMD5;
    
    public String thumbnailPath;

    private static final long serialVersionUID = 1L;

    public SearchMiddCommon(int dayTag, int weekTag, int weekendTag,
            int monthTag, int yearTag, String jieRiTag, String jieQiTag,
            int paiTag, long imgId, String path, long imgDate) {
        this.dayTag = dayTag;
        this.weekTag = weekTag;
        this.weekendTag = weekendTag;
        this.monthTag = monthTag;
        this.yearTag = yearTag;
        this.jieRiTag = jieRiTag;
        this.jieQiTag = jieQiTag;
        this.paiTag = paiTag;
        this.imgId = imgId;
        this.path = path;
        this.imgDate = imgDate;

        this.fileMD5 = fileMD5;
    }

    /**
     * Hands fileMD5 to BaseMidd and also stores it in this class's own field, because convert
     * reads the subclass field.
     */
    public SearchMiddCommon(long imgId, String path, long imgDate, String fileMD5) {
        super(imgId, path, imgDate, fileMD5);
        this.fileMD5 = fileMD5;
    }
    
    public SearchMiddCommon(long imgId, String path, long imgDate, String fileMD5,String thumbnailPath) {
        super(imgId, path, imgDate, fileMD5);
        this.fileMD5 = fileMD5;
        this.thumbnailPath = thumbnailPath;
    }

    /**
     * model must not be null, since the first log line already reads it. is_private is copied into
     * collectionTag so that convert can write it back.
     */
    public static SearchMiddCommon revert(ImagesModel model) {
        CXLog.d("SearchMiddCommon", ",model.thumbnailPath = " + model.thumbnailPath);
        SearchMiddCommon tmp = new SearchMiddCommon(model._id,
                model.getImgPath(), model.getAdd_date(), model.getFileMd5(),model.thumbnailPath);
        CXLog.d("SearchMiddCommon", ",model.thumbnailPath = " + model.thumbnailPath);
        tmp.collectionTag = model.is_private;
        return tmp;
    }

    /**
     * Differs from BaseMidd.convert by also copying thumbnailPath, and reads this class's fileMD5
     * and thumbnailPath.
     */
    @Override
    public ImagesModel convert() {
        ImagesModel model = new ImagesModel();
        model._id = imgId;
        model.setPath(path);
        model.data_added = imgDate;
        model.is_private = collectionTag;
        model.setFileMd5(fileMD5);
        model.thumbnailPath = thumbnailPath;
        return model;
    }

    /**
     * Index values shared by specialPaths and specialPathNames, so both tables must stay in this
     * order.
     */
    public static final int PATH_CAMERA = 0; // 相机
    public static final int PATH_SCREEN = 1; // 截屏
    public static final int PATH_WEIXIN = 2; // 微信
    public static final int PATH_QQ = 3; // QQ
    public static final int PATH_WEIBO = 4; // 微博
    public static final int PATH_SELF = 5; // 自拍
    public static final int PATH_BLUETOOTH = 6; // 蓝牙
    public static final int PATH_HUAN_JI = 7; // 换机
    public static final int PATH_DOWNLOAD = 8; // 下载
    public static final int PATH_F2F = 9; // 面对面分享
    
    /**
     * Each array lists the folder fragments for one source; its position in specialPaths equals
     * its PATH_* constant.
     */
    public static final String cameraPaths[] = { "/dcim/",
            "/camera/", "/相册/", "/相机/","/我的照片/","/我的图片/" };
    public static final String screenShotPaths[] = { "/screenshots/",
            "/screencapture/", "截图", "截屏" };
    public static final String weixinPaths[] = { "/weixin/", "/微信/" };
    public static final String qqPaths[] = { "/qq_images/",
            "/qqfile_recv/" };
    public static final String weiboPaths[] = { "/weibo/" };
    public static final String selfPaths[] = { "/自拍/", "/frontcamera/",
            "/selfportrait/" };
    
    public static final String bluetoothPaths[] = { "/bluetooth/" };
    public static final String huanjiPaths[] = { "/huanji/" };
    public static final String downloadPaths[] = { "/PhotoBank/download/" };
    public static final String f2fPaths[] = { "/huanji/f2f_photo/" };

    /**
     * Display titles in PATH_* order, so index 2 gives 微信.
     */
    public static final String specialPathNames[] = { "相机", "截图", "微信", "QQ",
            "微博", "自拍", "蓝牙", "换机","下载","面对面分享" };

    /**
     * Bit flags of value 1, 2, 4 and 8, so one paiTag can combine several of them; for example,
     * PAI_SHU | PAI_SELF gives 10.
     */
    public static final int PAI_HENG = 1; // 横
    public static final int PAI_SHU = 1 << 1; // 竖
    public static final int PAI_MULT = 1 << 2; // 正方形 1: 1
    public static final int PAI_SELF = 1 << 3; // 自拍

    /**
     * Filled once by the static block below in PATH_* order, so specialPaths.get(PATH_QQ) returns
     * qqPaths.
     */
    public static ArrayList<String[]> specialPaths = new ArrayList<String[]>();

    static {
        specialPaths.add(cameraPaths);
        specialPaths.add(screenShotPaths);
        specialPaths.add(weixinPaths);
        specialPaths.add(qqPaths);
        specialPaths.add(weiboPaths);
        specialPaths.add(selfPaths);
        specialPaths.add(bluetoothPaths);
        specialPaths.add(huanjiPaths);
        specialPaths.add(downloadPaths);
        specialPaths.add(f2fPaths);
    }

    /**
     * A negative tag, such as the -1 from getTagIndex, maps to 其他. Any other value indexes
     * specialPathNames directly, so tag must be below its length of 10.
     */
    public static String getTagTitle(int tag) {
        if (tag < 0)
            return "其他";
        return specialPathNames[tag];
    }

    /**
     * Does a linear, exact match against the titles and returns -1 when none matches.
     * getTagIndex("微信") gives 2, and getTagTitle(2) gives 微信 back. tag must not be null.
     */
    public static int getTagIndex(String tag) {
        for (int i = 0, c = specialPathNames.length; i < c; i++) {
            if (tag.equals(specialPathNames[i]))
                return i;
        }
        return -1;
    }

}
