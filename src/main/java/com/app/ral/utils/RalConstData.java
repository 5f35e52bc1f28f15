/*
 * Holds fixed colours and icon resources for the bottom tabs. The two icon arrays are read by the
 * same tab position, so they must keep equal length and the same order.
 */
package com.app.ral.utils;

import com.app.ral.R;

public class RalConstData {
    //底部菜单选中/未选中的文字颜色和图标，顺序：首页、房间、我的
    public static final int MENU_ON_COLOR = 0xFF1E88E5;
    public static final int MENU_OFF_COLOR = 0xFF757575;
    public static final int[] MENU_ON_ICONS = {R.drawable.menu_home_on, R.drawable.menu_room_on, R.drawable.menu_me_on};
    public static final int[] MENU_OFF_ICONS = {R.drawable.menu_home_off, R.drawable.menu_room_off, R.drawable.menu_me_off};
}
