package com.evratec.materialanimatedswitch;

public final class R {

    public static final class attr {
        public static final int ball_press_color=2130772201;
        public static final int ball_release_color=2130772200;
        public static final int base_press_color=2130772199;
        public static final int base_release_color=2130772198;
        public static final int icon_press=2130772197;
        public static final int icon_release=2130772196;
        public static final int isChecked=2130772202;
    }
    public static final class dimen {
        public static final int ball_radius=2131165262;
        public static final int ball_start_position=2131165263;
        public static final int enterAnimationStartValue=2131165266;
        public static final int enterYAnimationStart=2131165267;
        public static final int exitAnimationExitValue=2131165268;
        public static final int exitXAnimationStart=2131165269;
        public static final int exitYAnimatorFinish=2131165270;
        public static final int icon_size=2131165278;
        public static final int margin=2131165279;
    }
    public static final class drawable {
        public static final int tack_save_button_32_blue = 2130837601;
        public static final int tack_save_button_32_white = 2130837602;
    }
    
    
    public static final class integer {
        public static final int alpha_animation_duration=2131492866;
        public static final int animation_curvature_compensation=2131492867;
        public static final int animation_duration=2131492868;
        public static final int exitAnimator=2131492870;
    }
    public static final class string {
        public static final int app_name=2131099685;
    }
    public static final class styleable {
        public static final int materialAnimatedSwitch_ball_press_color=5;
        public static final int materialAnimatedSwitch_ball_release_color=4;
        public static final int materialAnimatedSwitch_base_press_color=3;
        public static final int materialAnimatedSwitch_base_release_color=2;
        public static final int materialAnimatedSwitch_icon_press=1;
        public static final int materialAnimatedSwitch_icon_release=0;
        public static final int materialAnimatedSwitch_isChecked=6;
        public static final int[] materialAnimatedSwitch = {R.attr.icon_release, R.attr.icon_press, R.attr.base_release_color, R.attr.base_press_color, R.attr.ball_release_color, R.attr.ball_press_color, R.attr.isChecked};
    }
}
