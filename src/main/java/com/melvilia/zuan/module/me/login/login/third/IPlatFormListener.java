/*
 * Callbacks for third-party login: failure, user cancel, or success with a ThirdUser.
 */
package com.melvilia.zuan.module.me.login.login.third;

public interface IPlatFormListener {
    void onError();
    void onCancleLogin();
    void onSucessLogin(ThirdUser thirdUser);
}
