/*
 * A stand-in for PictureSelector's FunctionOptions (the library is not served): what the picker
 * picks. type 1 = images, 2 = videos; at most maxSelectNum items. Crop modes are not offered.
 */
package com.luck.picture.lib.model;

public class FunctionOptions {
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;

    int type = TYPE_IMAGE;
    int maxSelectNum = 9;

    public static class Builder {
        private final FunctionOptions options = new FunctionOptions();

        public Builder setType(int type) {
            options.type = type;
            return this;
        }

        public Builder setCropMode(int cropMode) {
            return this;
        }

        public Builder setMaxSelectNum(int maxSelectNum) {
            options.maxSelectNum = maxSelectNum;
            return this;
        }

        public FunctionOptions create() {
            return options;
        }
    }
}
