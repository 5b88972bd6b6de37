package com.zalmeren.fClass.ui.pay;

/**
 * A recorded (self-learning) lecture that must be bought first: the same screen as
 * {@link PayLiveLectureActivity}, with the self-learning room's extras.
 */
public class PaySelfLearningActivity extends PayLiveLectureActivity {
    /** Self-learning lectures are in state 1. */
    @Override
    protected int getLectureState() {
        return 1;
    }
}
