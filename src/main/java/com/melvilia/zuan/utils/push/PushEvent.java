/*
 * EventBus payload carrying a push registration token and the channel code it came from.
 */
package com.melvilia.zuan.utils.push;

public class PushEvent {
    public String token;
    /**
     * 推送类型，见PushConstants
     * 0=信鸽推送
     * 1=小米推送
     * 2=魅族推送
     * 3=华为推送
     */
    public int type;

    public PushEvent(String token, int type) {
        this.token = token;
        this.type = type;
    }
}
