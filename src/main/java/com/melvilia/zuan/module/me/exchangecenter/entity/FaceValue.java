/*
 * Plain holder pairing a face value label, kept as text, with the integer points amount it costs.
 */
package com.melvilia.zuan.module.me.exchangecenter.entity;

public class FaceValue {

    /**
     * 面值
     */
    private String faceValue;

    /**
     * 积分
     */

    private int discountValue;

    public String getFaceValue() {
        return faceValue;
    }

    public void setFaceValue(String faceValue) {
        this.faceValue = faceValue;
    }

    public int getDiscountValue() {
        return discountValue;
    }

    public void setDiscountValue(int discountValue) {
        this.discountValue = discountValue;
    }
}
