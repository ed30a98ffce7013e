/*
 * Pairs a category string with a list of integers named adnum.
 */
package com.melvilia.zuan.module.taskhall.entity;

import java.util.List;

public class TencentAdInfo {
    public String categorys;
    public List<Integer> adnum;
}
