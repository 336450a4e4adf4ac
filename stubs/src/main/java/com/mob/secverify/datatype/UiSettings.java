// Stand-in for the one-tap login service's page styling. The sign-in page is never shown here, so the
// Builder only lets the app's setter chain compile and run: every setter returns the Builder unchanged.
package com.mob.secverify.datatype;

import android.widget.ImageView;

public class UiSettings {

    public static class Builder {

        public Builder setAgreementUncheckHintType(int value) {
            return this;
        }

        public Builder setNavCloseImgId(int value) {
            return this;
        }

        public Builder setNavCloseImgWidth(int value) {
            return this;
        }

        public Builder setNavCloseImgHeight(int value) {
            return this;
        }

        public Builder setNavCloseImgScaleType(ImageView.ScaleType value) {
            return this;
        }

        public Builder setNavTransparent(boolean value) {
            return this;
        }

        public Builder setNavHidden(boolean value) {
            return this;
        }

        public Builder setNavCloseImgHidden(boolean value) {
            return this;
        }

        public Builder setLogoHidden(boolean value) {
            return this;
        }

        public Builder setLogoWidth(int value) {
            return this;
        }

        public Builder setLogoHeight(int value) {
            return this;
        }

        public Builder setLogoOffsetY(int value) {
            return this;
        }

        public Builder setNumberColorId(int value) {
            return this;
        }

        public Builder setNumberBold(boolean value) {
            return this;
        }

        public Builder setNumberSizeId(int value) {
            return this;
        }

        public Builder setNumberOffsetY(int value) {
            return this;
        }

        public Builder setSloganOffsetY(int value) {
            return this;
        }

        public Builder setLoginBtnImgId(int value) {
            return this;
        }

        public Builder setLoginBtnTextId(String value) {
            return this;
        }

        public Builder setLoginBtnTextBold(boolean value) {
            return this;
        }

        public Builder setLoginBtnWidth(int value) {
            return this;
        }

        public Builder setLoginBtnHeight(int value) {
            return this;
        }

        public Builder setLoginBtnOffsetY(int value) {
            return this;
        }

        public Builder setSwitchAccText(String value) {
            return this;
        }

        public Builder setSwitchAccColorId(int value) {
            return this;
        }

        public Builder setSwitchAccTextSize(int value) {
            return this;
        }

        public Builder setSwitchAccTextBold(boolean value) {
            return this;
        }

        public Builder setSwitchAccHidden(boolean value) {
            return this;
        }

        public Builder setSwitchAccOffsetY(int value) {
            return this;
        }

        public Builder setCheckboxHidden(boolean value) {
            return this;
        }

        public Builder setCheckboxImgId(int value) {
            return this;
        }

        public Builder setCheckboxScaleX(float value) {
            return this;
        }

        public Builder setCheckboxScaleY(float value) {
            return this;
        }

        public Builder setCheckboxDefaultState(boolean value) {
            return this;
        }

        public Builder setAgreementHidden(boolean value) {
            return this;
        }

        public Builder setCusAgreementNameId1(String value) {
            return this;
        }

        public Builder setCusAgreementUrl1(String value) {
            return this;
        }

        public Builder setCusAgreementColor1(int value) {
            return this;
        }

        public Builder setCusAgreementNameId2(String value) {
            return this;
        }

        public Builder setCusAgreementUrl2(String value) {
            return this;
        }

        public Builder setCusAgreementColor2(int value) {
            return this;
        }

        public Builder setAgreementOffsetBottomY(int value) {
            return this;
        }

        public Builder setImmersiveTheme(boolean value) {
            return this;
        }

        public Builder setImmersiveStatusTextColorBlack(boolean value) {
            return this;
        }

        public Builder setBottomTranslateAnim(boolean value) {
            return this;
        }

        public Builder setAgreementUncheckHintText(String value) {
            return this;
        }

        public Builder setAgreementTextStart(String value) {
            return this;
        }

        public Builder setAgreementCmccText(String value) {
            return this;
        }

        public Builder setAgreementCuccText(String value) {
            return this;
        }

        public Builder setAgreementCtccText(String value) {
            return this;
        }

        public Builder setAgreementColorId(int value) {
            return this;
        }

        public Builder setAgreementOffsetX(int value) {
            return this;
        }

        public Builder setAgreementOffsetRightX(int value) {
            return this;
        }

        public Builder setAgreementPageCloseImg(int value) {
            return this;
        }

        public Builder setAgreementPageCloseImgWidth(int value) {
            return this;
        }

        public Builder setAgreementPageCloseImgHeight(int value) {
            return this;
        }

        public Builder setAgreementPageCloseImgScaleType(ImageView.ScaleType value) {
            return this;
        }

        /**
         * The settings built here carry none of the values set above, while the real Builder hands
         * them on to style the sign-in page.
         */
        public UiSettings build() {
            return new UiSettings();
        }
    }
}
