/*
 * Shared base for animated characters: holds per-role animation tables, moves by velocity with
 * either edge bouncing or clamping, and keeps the speed sign in step with a facing direction.
 * initFrames fills the tables and loadRoleImages fills the static image array used by all roles;
 * both must run before those are read.
 */
import javax.microedition.lcdui.Image;

public abstract class Role extends Sprite {
    short[][][] animSequences;
    short[][][] offsets;
    short[][][] frameRects;
    static Image[] roleImages;


    public Role(GameCanvas gameCanvas) {
        super(gameCanvas);
        new EffectAnimation(game);
    }

    public final void move() {
        x += vx;
        y += vy;
        // Mode 1 reverses direction within 20 pixels of either side with no clamp or floor; any
        // other mode pins x to 20..screenWidth-20 and caps y at 290.
        if (bounceMode == 1) {
            if (x <= 20) {
                setDirection(1, true);
            } else if (x >= GameCanvas.screenWidth - 20) {
                setDirection(0, true);
            }
        } else {
            if (x <= 20) {
                x = 20;
            }
            if (x >= GameCanvas.screenWidth - 20) {
                x = GameCanvas.screenWidth - 20;
            }
            //下方Y限制
            if (y >= 290) {
                y = 290;
            }
        }
    }

    public final void setSpeed(int speed, int speedY) {
        // Direction 0 forces speed negative and 1 forces it positive, keeping the magnitude. Any
        // other direction leaves vx as it was.
        if (direction == 0) {
            vx = -Math.abs(speed);
        } else if (direction == 1) {
            vx = Math.abs(speed);
        }
        this.vy = speedY;
    }

    public final void setDirection(int dir, boolean restart) {
        direction = dir;
        lastDirection = direction;
        // Reapplies the current horizontal speed magnitude with the sign of the new direction.
        setSpeed(vx, vy);
    }

    /**
     * Adds speed, then 2*speed and so on until the running sums pass frames, then negates: speed
     * 2, frames 10 gives distance 2, 4, 6 with t at 2, 6, 12, so -6. With positive frames the loop
     * ends only for positive speed.
     */
    protected static int calcDistance(int speed, int frames) {
        int distance = 0;
        for (int t = 0; t < frames; t += distance) {
            distance += speed;
        }
        return -distance;
    }

    /**
     * Maps positive to 0, negative to 1 and zero to -1.
     */
    public static int sign(int value) {
        if (value > 0) {
            return 0;
        }
        if (value < 0) {
            return 1;
        }
        return -1;
    }

    /**
     * Reads and clears the flag together, so each set flag is reported once.
     */
    public final boolean consumeFlag() {
        boolean result = this.flag;
        this.flag = false;
        return result;
    }

    public final void initFrames() {
        animSequences = new short[][][]{
            {{0}, {0, 1}, {2}, {3, 4, 5}, {6}, {6}, {7}},
            {{0, 1, 2}, {3}},
            {{0}, {1}},
            {{0}, {1}, {2}}
        };
        // Every row's length is a multiple of four, with values taken in groups of four.
        offsets = new short[][][]{
            {
                {0, 10, -16, -55, 0, 1, -11, -17, 0, 11, 8, -21},
                {0, 10, -16, -54, 0, 1, -11, -17, 0, 11, 8, -20},
                {0, 8, -18, -32, 0, 5, -31, -54},
                {0, 8, -21, -34, 0, 3, -42, -55},
                {0, 8, -18, -33, 0, 4, -17, -54, 0, 6, 4, -71, 0, 7, -27, -74},
                {0, 8, -16, -31, 0, 5, -30, -53},
                {0, -2, -16, -58, 0, -9, 6, -25},
                {3, 12, -16, -51}
            },
            {
                {1, 1, -16, -34},
                {1, 2, -16, -34},
                {1, 3, -16, -34},
                {1, 4, -16, -34}
            },
            {
                {3, 1, -19, -40},
                {3, 2, -19, -40}
            },
            {
                {4, 1, -20, -43},
                {4, 2, -20, -43},
                {4, 3, -20, -43}
            }
        };
        // Each row is srcX, srcY, width, height, the layout drawFrame reads.
        frameRects = new short[][][]{
            {
                {120, 39, 19, 17},
                {89, 53, 30, 59},
                {0, 0, 56, 54},
                {56, 0, 57, 53},
                {0, 54, 48, 63},
                {113, 22, 26, 17},
                {82, 112, 23, 5},
                {119, 56, 11, 7},
                {113, 0, 22, 22},
                {49, 53, 39, 44},
                {48, 97, 34, 20},
                {0, 0, 32, 51}
            },
            {
                {0, 0, 33, 34},
                {33, 0, 33, 34},
                {66, 0, 33, 34},
                {99, 0, 33, 34}
            },
            {
                {0, 0, 38, 40},
                {38, 0, 38, 40}
            },
            {
                {0, 0, 40, 43},
                {40, 0, 40, 43},
                {80, 0, 40, 43}
            }
        };
    }

    /**
     * Loads /role/A0.png to A4.png; a failed load leaves null in that slot.
     */
    public static void loadRoleImages() {
        roleImages = new Image[5];

        for (int i = 0; i < roleImages.length; i++) {
            roleImages[i] = GameUtils.loadImage("/role/A" + i + ".png");
        }
    }
}
