// Stand-in for Tencent's QQ SDK, which no registry here serves: the callback a QQ request answers.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();

    void onWarning(int code);
}
