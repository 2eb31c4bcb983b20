/*
 * Mutable Serializable holder for an account: user and login IDs, the login password string, a
 * type code, int flags for partner status, disclaimer agreement and order-acceptance settings for
 * coach and partner, creation and update times, and a deletion flag. Each accessor reads or writes
 * a single field, so related flags such as the user's own accept-order setting and the admin
 * order-off setting are not reconciled here. Strings start empty and numbers at zero.
 */
package com.fenlaren.mastergolf.data.DB;

import java.io.Serializable;

/**
 * ユーザー
 */
public class User implements Serializable
{
    public User()
    {
    }
    /**
     * ユーザーＩＤ
     * */
    private String _userId = "";

    public String getUserId(){ return this._userId;}
    public void setUserId(String value){this._userId = value;}
    /**
     * ログインＩＤ
     * */
    private String _loginId = "";

    public String getLoginId(){ return this._loginId;}
    public void setLoginId(String value){this._loginId = value;}
    /**
     * ログインパスワード
     * */
    private String _loginPwd = "";

    public String getLoginPwd(){ return this._loginPwd;}
    public void setLoginPwd(String value){this._loginPwd = value;}
    /**
     * ユーザータイプ
     * */
    private int _userType = 0;

    public int getUserType(){ return this._userType;}
    public void setUserType(int value){this._userType = value;}
    /**
     * パートナーフラグ
     * */
    private int _isPartner = 0;

    /**
     * Partner status is an int rather than a boolean, so any int value set is kept.
     */
    public int getIsPartner(){ return this._isPartner;}
    public void setIsPartner(int value){this._isPartner = value;}
    /**
     * 免責事項ダイアログの同意した フラグ
     * */
    private int _agreeDisclaimerFlg = 0;

    public int getAgreeDisclaimerFlg(){ return this._agreeDisclaimerFlg;}
    public void setAgreeDisclaimerFlg(int value){this._agreeDisclaimerFlg = value;}
    /**
     * コーチが自動受注するボタンの現状
     * */
    private int _coachAcceptOrderFlg = 0;

    /**
     * The accept-order flag and the admin order-off flag are stored separately; combining them
     * into one decision is left to callers.
     */
    public int getCoachAcceptOrderFlg(){ return this._coachAcceptOrderFlg;}
    public void setCoachAcceptOrderFlg(int value){this._coachAcceptOrderFlg = value;}
    /**
     * コーチ　管理者の「受注不可設定」
     * */
    private int _coachAdminOrderOffFlg = 0;

    public int getCoachAdminOrderOffFlg(){ return this._coachAdminOrderOffFlg;}
    public void setCoachAdminOrderOffFlg(int value){this._coachAdminOrderOffFlg = value;}
    /**
     * パートナーが自動受注するボタンの現状
     * */
    private int _parnterAcceptOrderFlg = 0;

    public int getParnterAcceptOrderFlg(){ return this._parnterAcceptOrderFlg;}
    public void setParnterAcceptOrderFlg(int value){this._parnterAcceptOrderFlg = value;}
    /**
     * パートナー　管理者の「受注不可設定」
     * */
    private int _parnterAdminOrderOffFlg = 0;

    public int getParnterAdminOrderOffFlg(){ return this._parnterAdminOrderOffFlg;}
    public void setParnterAdminOrderOffFlg(int value){this._parnterAdminOrderOffFlg = value;}
    /**
     * 作成日時
     * */
    private long _createTime = 0;

    /**
     * Creation and update times are independent longs that both start at 0; neither setter touches
     * the other.
     */
    public long getCreateTime(){ return this._createTime;}
    public void setCreateTime(long value){this._createTime = value;}
    /**
     * 更新日時
     */
    private long _updateTime =0;

    public long getUpdateTime(){ return this._updateTime;}
    public void setUpdateTime(long value){this._updateTime= value;}

    /**
     * 削除フラグ
     */
    private int _delFlg =0;

    /**
     * Setting the delete flag changes nothing else in the object, so all other fields stay
     * readable afterwards.
     */
    public int getDelFlg(){ return this._delFlg;}
    public void setDelFlg(int value){this._delFlg= value;}
}
