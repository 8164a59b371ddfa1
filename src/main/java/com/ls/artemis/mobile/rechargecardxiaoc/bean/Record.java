/*
 * Serializable holder for one gas order with all properties as text; screens pass lists of it
 * between each other as a Serializable Intent extra, so it must stay Serializable.
 */
package com.ls.artemis.mobile.rechargecardxiaoc.bean;

import java.io.Serializable;

/**
 * A gas order as the server sends it; the property names are the server's JSON keys.
 */
public class Record implements Serializable {

    /**
     * Payment as text, e.g. "50".
     */
    private String payment;
    /**
     * Gas amount as text, e.g. "10.5"; the home screen sums these, so 10.5 and 2 show as 12.50.
     */
    private String amount;
    private String alipaySerial;
    private String institutionNo;
    /**
     * Text of the form yyyy-MM-dd HH:mm:ss; the records screen groups orders by its day part and
     * shows HH:mm.
     */
    private String time;
    /**
     * Card number shown on the home screen's rows.
     */
    private String cardNo;
    /**
     * Order number shown on the records screen's rows.
     */
    private String tradeNo;
    private String alipayDate;

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getAlipaySerial() {
        return alipaySerial;
    }

    public void setAlipaySerial(String alipaySerial) {
        this.alipaySerial = alipaySerial;
    }

    public String getInstitutionNo() {
        return institutionNo;
    }

    public void setInstitutionNo(String institutionNo) {
        this.institutionNo = institutionNo;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public String getAlipayDate() {
        return alipayDate;
    }

    public void setAlipayDate(String alipayDate) {
        this.alipayDate = alipayDate;
    }
}
