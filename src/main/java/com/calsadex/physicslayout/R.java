package com.calsadex.physicslayout;

public final class R {
    public static final class attr {
        public static final int physics = 2130772180;
        public static final int gravityX = 2130772181;
        public static final int gravityY = 2130772182;
        public static final int bounds = 2130772183;
    }
    public static final class id {
        public static final int physics_layout_body_bottom = 2131689478;
        public static final int physics_layout_body_left = 2131689479;
        public static final int physics_layout_body_right = 2131689480;
        public static final int physics_layout_body_tag = 2131689481;
        public static final int physics_layout_bound_top = 2131689482;
        public static final int physics_layout_config_tag = 2131689483;
    }
    public static final class styleable {
        public static final int[] Physics = { 2130772180, 2130772181, 2130772182, 2130772183 };
        public static final int Physics_bounds = 3;
        public static final int Physics_gravityX = 1;
        public static final int Physics_gravityY = 2;
        public static final int Physics_physics = 0;
    }
}
