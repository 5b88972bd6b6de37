// Stand-in for Tencent IM (com.tencent.TIM*): a text element.
package com.tencent;

public class TIMTextElem extends TIMElem {
    private String text;

    public void setText(String text) {
        this.text = text;
    }
}
