package com.melvilia.tool.json;

/**
 * 接口统一返回 {status, message, data} 的 data 部分, 由Gson解析
 */
public class DataResult<T> {

    private T data;

    public T getData() {
        return data;
    }
}
