package com.melvilia.tool.emulator;

/**
 * 模拟器检测结果回调, 在检测线程上调用
 */
public interface EmulatorCheckListener {
    /**
     * @param isEmulator   是否模拟器
     * @param javaOrNative 检测方式
     */
    void onCallback(boolean isEmulator, String javaOrNative);
}
