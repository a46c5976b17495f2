/*
 * Holds one signed-in account's identity, token and profile fields, and converts it to and from a
 * JSONObject keyed by the string constants below. The JSON form covers only openId, expiresIn,
 * accessToken, nickName, photo_url1 and the account type, which travels as its int code through
 * AccountType.toInt and toAccountType. isSameAccount treats two models as one account when their
 * openId values match.
 */
package com.cx.base.cloud.login;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A model of the user sign up account.
 */
public class AccountModel implements Serializable{
    /**
     * Changing this makes objects serialized before the change fail to deserialize with
     * InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * Keys shared by fromAccountJson and toAccountJson; they must match the names used in the
     * stored or received JSON.
     */
    public static final String OPEN_ID = "openId";
    public static final String ACCESS_TOKEN = "accessToken";
    public static final String EXPIRES_IN = "expiresIn";
    public static final String NICK_NAME = "nickName";
    public static final String PHOTO_URL1 = "photo_url1";
    public static final String PHOTO_URL2 = "photo_url2";
    public static final String ACCOUNT_TYPE = "accountType";
    public static final String PHOTO_PWD = "photo_pwd";
    //account id .
    private String openId;
    
    //user pwd.
    private String photoPwd;
    
    //The token of the login credentials
    private String accessToken;
    
    /**
     * The time of the token expiration.
     */
    private String expiresIn;
    
    /**
     * The user nickname.
     */
    private String nickName;
    
    /**
     * The user photo url.
     */
    private String photo_url1;
    
    /**
     * The user photo url.
     */
    private String photo_url2;
    
    /**
     * The user sign up type.
     * @see AccountType
     */
    private AccountType accountType;   
    
    
    public AccountModel() {
    }
    
    /**
     * Leaves photoPwd and accountType null; toAccountJson later writes that null type as 0.
     */
    public AccountModel(String openId, String accessToken, String expiresIn,
            String nickName, String photo_url1, String photo_url2) {
        this.openId = openId;
        this.accessToken = accessToken;
        this.expiresIn = expiresIn;
        this.nickName = nickName;
        this.photo_url1 = photo_url1;
        this.photo_url2 = photo_url2;
    }

    public String getPhotoPwd() {
        return photoPwd;
    }

    public void setPhotoPwd(String photoPwd) {
        this.photoPwd = photoPwd;
    }
    
    public String getOpenId() {
        return openId;
    }
    public void setOpenId(String openId) {
        this.openId = openId;
    }
    public String getAccessToken() {
        return accessToken;
    }
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
    public String getExpiresIn() {
        return expiresIn;
    }
    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }
    public String getNickName() {
        return nickName;
    }
    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
    public String getPhoto_url1() {
        return photo_url1;
    }
    public void setPhoto_url1(String photo_url1) {
        this.photo_url1 = photo_url1;
    }
    public String getPhoto_url2() {
        return photo_url2;
    }
    public void setPhoto_url2(String photo_url2) {
        this.photo_url2 = photo_url2;
    }
    public AccountType getAccountType() {
        return accountType;
    }
    public void setAccountType(AccountType accountType) {
        this.accountType = accountType;
    }

    /**
     * Each string field defaults to "" when its key is missing. photo_url2 and photoPwd are never
     * read here and stay null.
     */
    public static AccountModel fromAccountJson(JSONObject josn) {
        AccountModel account = new AccountModel();
        try {
            account.setOpenId(josn.optString(OPEN_ID, ""));
            account.setExpiresIn(josn.optString(EXPIRES_IN, ""));
            account.setAccessToken(josn.optString(ACCESS_TOKEN, ""));
            account.setNickName(josn.optString(NICK_NAME, ""));
            account.setPhoto_url1(josn.optString(PHOTO_URL1, ""));
            // getInt throws if accountType is absent or not numeric; the exception is printed and
            // swallowed, so the fields set above survive and accountType stays null. An unknown
            // code such as 5 also gives null. This call is last because it is the only one here
            // that throws.
            account.setAccountType(AccountModel.AccountType.toAccountType(josn.getInt(ACCOUNT_TYPE)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return account;
    }
    
    /**
     * Compares only openId, so models with different tokens or names still match. This model's
     * openId must not be null; a null openId on the argument just yields false.
     */
    public boolean isSameAccount(AccountModel account) {
        return openId.equals(account.getOpenId());
    }
    
    /**
     * org.json's put drops a key whose value is null, so a null field is left out and reads back
     * as "" through fromAccountJson. A null accountType is written as 0, which reads back as
     * QQ_ACCOUNT.
     */
    public JSONObject toAccountJson() {
        JSONObject josn = new JSONObject();
        try {
            josn.put(OPEN_ID, openId);
            josn.put(EXPIRES_IN, expiresIn);
            josn.put(ACCESS_TOKEN, accessToken);
            josn.put(NICK_NAME, nickName);
            josn.put(PHOTO_URL1, photo_url1);
            josn.put(ACCOUNT_TYPE, accountType == null ? 0 : accountType.toInt());
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return josn;
    }
    
    @Override
    public String toString() {
        return "AccountModel{" +
                "openId='" + openId + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", expiresIn='" + expiresIn + '\'' +
                ", nickName='" + nickName + '\'' +
                ", photo_url1='" + photo_url1 + '\'' +
                ", photo_url2='" + photo_url2 + '\'' +
                ", accountType=" + accountType +
                '}';
    }
    
    /**
     * The user sign up type constant.
     */
    public enum AccountType {
        /**
         * These codes are what toAccountJson stores and toAccountType decodes, so each must stay
         * paired with its constant or saved JSON maps to the other type.
         */
        QQ_ACCOUNT(0), WX_ACCOUNT(1);
        /**
         * Sign up type constant value.
         */
        private int mType = 0;
        
        AccountType(int type) {
            mType = type;
        }
        
        @Override
        public String toString() {
            switch (mType) {
            case 0: return QQ_ACCOUNT.name();
            case 1: return WX_ACCOUNT.name();
            default: break;
            }
            
            return String.valueOf(mType);
        }
        
        /**
         * Get the sign up type int value.
         * @return int value .
         */
        public int toInt() {
            return mType;
        }
        
        /**
         * Inverse of toInt: 0 gives QQ_ACCOUNT, 1 gives WX_ACCOUNT, and any other code, e.g. 2 or
         * -1, gives null.
         */
        public static AccountType toAccountType(int type) {
            switch (type) {
            case 0: return QQ_ACCOUNT;
            case 1: return WX_ACCOUNT;
            default: break;
            }
            return null;
        }
    }
}
