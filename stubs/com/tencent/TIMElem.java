// Stand-in for Tencent IM (com.tencent.TIM*), which isn't served: a message element.
package com.tencent;

public abstract class TIMElem {
}
