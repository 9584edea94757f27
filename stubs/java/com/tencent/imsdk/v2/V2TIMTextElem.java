// Stand-in for the IM cloud SDK's text element (its service can't be reached here): holds the text it is given.
package com.tencent.imsdk.v2;

public class V2TIMTextElem {
    private final String text;

    V2TIMTextElem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
