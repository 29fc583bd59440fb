/*
 * Static drawing and loading helpers: drawClip copies a rectangle of an image to a screen
 * position, plain, mirrored or rotated, and drawFrame, drawFrameFlipped and drawDigits all go
 * through it. Also holds a shared random source and the intro and credits strings set by the
 * static initializer.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameUtils {

    public static String introText;

    public static String creditsText;

    private static Random random = new Random();

    /**
     * Masking the sign bit makes the value non-negative, so the result is 0 to bound-1; a bound of
     * zero throws ArithmeticException.
     */
    public static int nextRandom(int bound) {
        return (random.nextInt() & 0x7fffffff) % bound;
    }

    static {
        //游戏介绍背景

        //说明

        introText = "本作品是一款休闲类的动作小游戏，玩家要扮演一位神秘的大侠在竹林的上空飞舞穿梭，不停的挥舞手中的宝剑来斩断从空中下落的水果，用来练习高深的剑术，游戏分为不同的等级难度供您挑战。看看谁才是真正的大侠\n"
                + "操作说明：在游戏中，使用左右键或4、6键控制主角移动，确定键或5键攻击，数字2键或上方向键使用轻功飞行。左软键打开系统菜单，右软键返回上级菜单或取消操作。\n";


        //关于

        creditsText = "游戏名称\n"
                + "水果大侠\n"
                + "公司名称：示例游戏工作室\n"
                + "公司网址:\nwww.studio.example\n客服电话:\n000-00000000\n00000000000\n00000000001\n"
                + "客服E-mail：\nservice@studio.example\n版本号：1.0.0";

    }

    /**
     * clipRect holds source x, y, width and height in that order.
     */
    static void drawFrame(Graphics graphics, short[] clipRect, int x, int y, int transform, Image image) {
        int srcX = clipRect[0];
        int srcY = clipRect[1];
        int w = clipRect[2];
        int h = clipRect[3];
        drawClip(graphics, srcX, srcY, w, h, x, y, transform, image);
    }

    static void drawFrameFlipped(Graphics graphics, short[] clipRect, int x, int y, int transform, Image image) {
        // 将绘制方式映射为水平翻转后的方式
        byte[] transformMap = {1, 0, 3, 2};
        int srcX = clipRect[0];
        int srcY = clipRect[1];
        int w = clipRect[2];
        int h = clipRect[3];
        // Swaps 0 with 1 and 2 with 3, so plain becomes mirrored and vertical flip becomes 180°
        // rotation; a transform outside 0..3 throws here, outside drawClip's catch.
        int mappedTransform = transformMap[transform];
        drawClip(graphics, srcX, srcY, w, h, x, y, mappedTransform, image);
    }

    public static void drawClip(Graphics graphics, int x1, int y1, int width, int height, int x2, int y2, int transform, Image image) {
        try {
            // The clip stays on the destination rectangle after the call, so later drawing must
            // reset it.
            graphics.setClip(x2, y2, width, height);
            switch (transform) {
                case 0:
                    // Draws the whole image shifted so the source region lands on the destination,
                    // and the clip hides the rest.
                    graphics.drawImage(image, x2 - x1, y2 - y1, Graphics.TOP | Graphics.LEFT);
                    break;
                case 1:
                    graphics.clipRect(x2, y2, width, height);
                    // Transform values are the MIDP Sprite constants: 2 is mirror, 1 is
                    // mirror-rot180, 3 is rot180.
                    graphics.drawRegion(image, x1, y1, width, height, 2, x2, y2, Graphics.TOP | Graphics.LEFT);
                    break;
                case 2:
                    graphics.clipRect(x2, y2, width, height);
                    graphics.drawRegion(image, x1, y1, width, height, 1, x2, y2, Graphics.TOP | Graphics.LEFT);
                    break;
                case 3:
                    graphics.clipRect(x2, y2, width, height);
                    graphics.drawRegion(image, x1, y1, width, height, 3, x2, y2, Graphics.TOP | Graphics.LEFT);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Drawing exceptions are printed and swallowed, so a null image draws nothing.
            System.out.println("drawclip error  = " + e);
        }
    }


    final static void drawDigits(Graphics graphics, String numberString, int w, int h, int x, int y, Image textImage, boolean flag) {
        int length = numberString.length();
        byte[] digits = new byte[length];
        for (int i = 0; i < length; i++) {
            // A non-digit character throws NumberFormatException, which is not caught.
            digits[i] = (byte) Integer.parseInt(numberString.substring(i, i + 1));
        }
        for (int i = 0; i <= length - 1; i++) {
            // Centres the run on x, digits w+1 apart: "42" with w 8 and x 100 is 18 wide, so
            // digits land at 91 and 100; the source x is the digit times w.
            int destX = i * (w + 1) + x - (length * (w + 1) >> 1);
            drawClip(graphics, digits[i] * w, 0, w, h, destX, y, 0, textImage);
        }
    }

    public static Image loadImage(String path) {
        Image image = null;
        try {
            // A missing or unreadable resource yields null rather than an exception.
            image = Image.createImage(path);
        } catch (Exception e) {
            System.out.println("createImage error = " + e + path);
            image = null;
        }
        return image;
    }
}
