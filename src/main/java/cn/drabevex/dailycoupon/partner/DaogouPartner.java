/*
 * Holds one partner's commission figures, fan count, identifiers and an encrypted commission rate
 * as a Serializable bean with plain getters and setters. Only getCommissionRate does any work: it
 * decrypts enRate through EasyJinUtils and parses the result as a float. The info fragment reads
 * the four commission amounts from an instance delivered by the partner info request.
 */
package cn.drabevex.dailycoupon.partner;

import android.text.TextUtils;

import cn.drabevex.easyandroid.easyjni.EasyJinUtils;

import java.io.Serializable;

public class DaogouPartner implements Serializable {
    /**
     * The serial version is fixed, so serialized instances stay readable as long as the field set
     * stays compatible.
     */
    private static final long serialVersionUID = 1L;

    private String pid;
    private double todayPreCommission;
    private double curMonthPreCommission;
    private double lastMonthPreCommission;
    private double lastMonthPreSettlement;

    private int fansQty;

    private String userId;
    private String special_id;
    private String relation_id;
    private String relation_pid;

    /**
     * This value is kept in encrypted form; read it through getCommissionRate to get the number.
     */
    private String enRate;
    private String qqGrooupNumber;

    /**
     * Returns 0 when enRate is null, empty or exactly "." (matches requires the whole string to be
     * a single dot). Otherwise it decrypts the value and parses the text, so a decrypted value
     * that is not a number makes Float.parseFloat throw NumberFormatException.
     */
    public float getCommissionRate() {
        if(TextUtils.isEmpty(enRate) || enRate.matches("\\.")){
            return 0.0f;
        }
        String rate = EasyJinUtils.aesDecrypt(enRate);
        return Float.parseFloat(rate);
    }

    public double getCurMonthPreCommission() {
        return curMonthPreCommission;
    }

    public String getEnRate() {
        return enRate;
    }

    public int getFansQty() {
        return fansQty;
    }

    public double getLastMonthPreCommission() {
        return lastMonthPreCommission;
    }

    public double getLastMonthPreSettlement() {
        return lastMonthPreSettlement;
    }

    public String getPid() {
        return pid;
    }

    public String getQqGrooupNumber() {
        return qqGrooupNumber;
    }

    public String getRelation_id() {
        return relation_id;
    }

    public String getRelation_pid() {
        return relation_pid;
    }

    public String getSpecial_id() {
        return special_id;
    }

    public double getTodayPreCommission() {
        return todayPreCommission;
    }

    public String getUserId() {
        return userId;
    }

    public void setCurMonthPreCommission(double curMonthPreCommission) {
        this.curMonthPreCommission = curMonthPreCommission;
    }

    public void setEnRate(String enRate) {
        this.enRate = enRate;
    }

    public void setFansQty(int fansQty) {
        this.fansQty = fansQty;
    }

    public void setLastMonthPreCommission(double lastMonthPreCommission) {
        this.lastMonthPreCommission = lastMonthPreCommission;
    }

    public void setLastMonthPreSettlement(double lastMonthPreSettlement) {
        this.lastMonthPreSettlement = lastMonthPreSettlement;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public void setQqGrooupNumber(String qqGrooupNumber) {
        this.qqGrooupNumber = qqGrooupNumber;
    }

    public void setRelation_id(String relation_id) {
        this.relation_id = relation_id;
    }

    public void setRelation_pid(String relation_pid) {
        this.relation_pid = relation_pid;
    }

    public void setSpecial_id(String special_id) {
        this.special_id = special_id;
    }

    public void setTodayPreCommission(double todayPreCommission) {
        this.todayPreCommission = todayPreCommission;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
