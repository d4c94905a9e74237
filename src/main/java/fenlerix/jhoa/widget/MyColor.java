/*
 * Defines colours as packed ARGB ints, with separate NORMAL and NIGHT values so the same element
 * can be drawn in a day or a night scheme. The high byte is alpha, so constants starting with 0xff
 * are fully opaque.
 */
package fenlerix.jhoa.widget;

/**
 * An alpha below 0xff makes a colour translucent. NIGHT_atmy_ctno uses 0x88 (136 of 255, about 53%
 * opaque) over the same RGB as NORMAL_atmy_ctno, and NIGHT_TOGGLE_BUTTON uses 0x33 (51 of 255,
 * 20%).
 */
public class MyColor {
	
    /**
     * 黑色
     * 
     */
	public static final int NIGHT = 0xff222222;

    /**
     * 半透明蓝色
     * 
     */
	public static final int NIGHT_TOGGLE_BUTTON = 0x3394aad6;

    /**
     * 黑色
     * 
     */
	public static final int NIGHT_atmy_bg = 0xff222222;

    /**
     * 黑色
     */
	public static final int NORMAL_atmy_title = 0xff000000;


    /**
     * 灰色
     * 
     */
	public static final int NIGHT_atmy_title = 0xffa0a0a0;

    /**
     * 橙色
     */
	public static final int NORMAL_atmy_time = 0xffff8c00;

    /**
     * 橙色
     * 
     */
	public static final int NIGHT_atmy_time = 0xffd0770b;

    /**
     * 深灰色
     */
	public static final int NORMAL_atmy_ctno = 0xff5d5d5d;

    /**
     * 半透明灰色
     * 
     */
	public static final int NIGHT_atmy_ctno = 0x885d5d5d;

    /**
     * 灰色
     */
	public static final int NORMAL_atmy_content = 0xff696969;

    /**
     * 浅灰色
     * 
     */
	public static final int NIGHT_atmy_content = 0xffa0a0a0;
	
	
    /**
     * 灰色
     */
	public static final int NORMAL_atmy_content_switch = 0xff696969;

    /**
     * 浅灰色
     * 
     */
	public static final int NIGHT_atmy_content_switch = 0xffb7b7b7;

    /**
     * 白色
     */
	public static final int NORMAL = 0xffffffff;



    /**
     * 灰色字体
     */
	public static final int NOMAL_CONTENT = 0xff696969;

    /**
     * 橙色字体
     */
	public static final int NORMAL_TIME = 0xffff8c00;

    /**
     * 深青色字体
     */
	public static final int NOMAL_USER_NAME = 0xff33727f;

    /**
     * 深青色字体
     */
	public static final int NIGHT_USER_NAME = 0xff33727f;

}
