/*
 * Plain holder for the four storage settings parsed from the reply.
 */
package com.melvilia.zuan.module.taskhall.uploadsource.alibaba.utils;

public class BeanConfig {
    public String accessKey;
    public String screctKey;
    public String endpoint;
    public String bucketName;
}
