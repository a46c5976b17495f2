/*
 * Serializable model of one gesture-sharing message. It records a device asking for a user's
 * gesture, the authorization result, the validity window, and the identities of both the applying
 * device and the target device. The public constants give the allowed codes for read state,
 * handling result, validity and login type, plus two string keys. Getters for string fields
 * replace null with an empty string and keep it. Numeric fields default to zero, which matches the
 * unread, unhandled and invalid codes.
 */
package com.cx.module.photo.safebox.bean;

import java.io.Serializable;

public class GestureMsgBean implements Serializable {
    /**
     * String keys for the user token and the gesture message.
     */
    public static final String KEY_MSG_USER_TOKEN = "key_msg_user_token";
    public static final String KEY_MSG_GESTURE_MSG = "key_msg_gesture_msg";

    /**
     * Codes stored in isRead.
     */
    public static final int MSG_STATUS_UNREAD = 0;
    public static final int MSG_STATUS_READ = 1;
    public static final int MSG_STATUS_DEL = 2;

    /**
     * Codes stored in result.
     */
    public static final int MSG_DEAL_NO = 0; //未处理
    public static final int MSG_DEAL_AUTH = 1; //已授权
    public static final int MSG_DEAL_REJECT = 2; //已拒绝

    /**
     * Codes stored in isValid.
     */
    public static final int MSG_VALID_FALSE = 0;//信息无效（用户登录态异常或者信息已删除）
    public static final int MSG_VALID_TRUE = 1;//信息有效

    /**
     * Codes stored in loginType.
     */
    public static final int LOGIN_TYPE_WECHAT = 1;//微信号登录
    public static final int LOGIN_TYPE_QQ = 2;//QQ号登录

    /**
     * 用户登录凭证
     */
    private String userId;
    /**
     * 手势互传消息id
     */
    private long msgId;
    /**
     * 消息是否已读 0:未读；1:已读 2:已删除
     */
    private int isRead;
    /**
     * 申请手势的设备标识
     */
    private String applyDid;
    /**
     * 手势申请设备品牌
     */
    private String applyBrand;
    /**
     * 手势申请设备型号
     */
    private String applyModel;
    /**
     * 授权结果 0:未处理；1:已授权；2:已拒绝
     */
    private int result;
    /**
     * 消息是否有效 0:无效（用户登录态异常或者信息已删除）；1：有效
     */
    private int isValid;
    /**
     * 授权开始时间
     */
    private long applyTime;
    /**
     * 授权结束时间
     */
    private long endTime;
    /**
     * 当前时间
     */
    private long currentTime;
    /**
     * 登录类型
     */
    private int loginType;
    /**
     * 头像
     */
    private String headUrl;
    /**
     * 昵称
     */
    private String nickname;
    /**
     * 本机标识
     */
    private String targetDid;
    /**
     * 硬件品牌
     */
    private String targetBrand;
    /**
     * 硬件型号
     */
    private String targetModel;

    /**
     * Lazy default: the first read of a null userId writes an empty string into the field, so
     * later reads see the same empty value even without a setter call.
     */
    public String getUserId() {
        if (userId == null) {
            userId = "";
        }
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    /**
     * Compare against the MSG_STATUS constants; a fresh instance reads 0, which is
     * MSG_STATUS_UNREAD.
     */
    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public String getApplyDid() {
        if (applyDid == null) {
            applyDid = "";
        }
        return applyDid;
    }

    public void setApplyDid(String applyDid) {
        this.applyDid = applyDid;
    }

    public String getApplyBrand() {
        if (applyBrand == null) {
            applyBrand = "";
        }
        return applyBrand;
    }

    public void setApplyBrand(String applyBrand) {
        this.applyBrand = applyBrand;
    }

    public String getApplyModel() {
        if (applyModel == null) {
            applyModel = "";
        }
        return applyModel;
    }

    public void setApplyModel(String applyModel) {
        this.applyModel = applyModel;
    }

    /**
     * A fresh instance reads 0, which is MSG_VALID_FALSE, until a valid code is set.
     */
    public int getIsValid() {
        return isValid;
    }

    public void setIsValid(int isValid) {
        this.isValid = isValid;
    }

    /**
     * applyTime, endTime and currentTime are plain longs kept as given; no unit or range check is
     * done here.
     */
    public long getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(long applyTime) {
        this.applyTime = applyTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    /**
     * A fresh instance reads 0, which is MSG_DEAL_NO, so an unset result looks unhandled.
     */
    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /**
     * A fresh instance reads 0, which matches neither LOGIN_TYPE_WECHAT nor LOGIN_TYPE_QQ.
     */
    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getNickname() {
        if (nickname == null) {
            nickname = "";
        }
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getHeadUrl() {
        if (headUrl == null) {
            headUrl = "";
        }
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    /**
     * The target fields describe this device, the side asked to authorize, while the apply fields
     * describe the requesting device.
     */
    public String getTargetDid() {
        if (targetDid == null) {
            targetDid = "";
        }
        return targetDid;
    }

    public void setTargetDid(String targetDid) {
        this.targetDid = targetDid;
    }

    public String getTargetBrand() {
        if (targetBrand == null) {
            targetBrand = "";
        }
        return targetBrand;
    }

    public void setTargetBrand(String targetBrand) {
        this.targetBrand = targetBrand;
    }

    public String getTargetModel() {
        if (targetModel == null) {
            targetModel = "";
        }
        return targetModel;
    }

    public void setTargetModel(String targetModel) {
        this.targetModel = targetModel;
    }
}
