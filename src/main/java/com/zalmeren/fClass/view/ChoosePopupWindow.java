package com.zalmeren.fClass.view;

/**
 * A two-choice popup; only its listener is used here.
 */
public class ChoosePopupWindow {
    public interface ChoosePopupWindowListener {
        void OnFirstClicked();

        void OnSecondClicked();

        void OnDismiss();
    }
}
