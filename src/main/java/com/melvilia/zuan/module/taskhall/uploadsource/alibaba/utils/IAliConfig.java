/*
 * Callback that receives either a parsed BeanConfig or an error text.
 */
package com.melvilia.zuan.module.taskhall.uploadsource.alibaba.utils;

public interface IAliConfig {
    void onSuccess(BeanConfig beanConfig);

    void onError(String msg);
}
