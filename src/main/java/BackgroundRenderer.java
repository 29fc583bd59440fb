/*
 * Paints the level backdrop: a fill colour chosen by level, a base image tied to the camera, then
 * per-level layers whose vertical positions wrap as GameCanvas.cameraY changes. Constructing an
 * instance clears the shared static images, so loadImages must run after the constructor and
 * before paint. scrollA and scrollB count the wrap steps of the repeating layers, and each paint
 * changes a counter by at most one.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BackgroundRenderer {
    private static Image[] bgImages = new Image[6];
    private static Image bgImage;
    /**
     * Added to the middle layer's position in levels 0 and 2, so that layer starts 500 pixels
     * higher than the camera alone would put it.
     */
    static int baseY = -500;
    private int scrollA;
    private int scrollB;

    /**
     * Level number to base image suffix: levels 0 and 3 share back0, 1 and 4 share back1, 2 and 5
     * share back2.
     */
    private static int[] layerIndexMap = {0, 1, 2, 0, 1, 2};

    public BackgroundRenderer(GameCanvas gameCanvas) {
        reset();
    }

    private void reset() {
        for (int i = 0; i < bgImages.length; i++) {
            if (bgImages != null) {
                bgImages[i] = null;
            }
        }
        scrollA = 0;

    }

    public final void paint(Graphics graphics) {
        if (GameCanvas.level == 0 || GameCanvas.level == 2) {
            graphics.setColor(0);
        } else if (GameCanvas.level == 1) {
            graphics.setColor(0xF80000);
        } else if (GameCanvas.level == 3) {
            graphics.setColor(0x58F8);
        } else if (GameCanvas.level == 4) {
            graphics.setColor(0xFF0000);
        } else if (GameCanvas.level == 5) {
            graphics.setColor(40);
        }
        graphics.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // Bottom edge sits at screenHeight - cameraY, so as cameraY grows more negative the image
        // slides down.
        graphics.drawImage(bgImage, 0, (0 - GameCanvas.cameraY) + GameCanvas.screenHeight, Graphics.BOTTOM | Graphics.LEFT);
        //最前景  
        if (GameCanvas.level == 0 || GameCanvas.level == 2) {
            if (GameCanvas.cameraY < -500) {
                //背景地图上移
                graphics.drawImage(bgImages[0], GameCanvas.screenWidth - bgImages[0].getWidth() - 20, -GameCanvas.cameraY / 100, Graphics.BOTTOM | Graphics.LEFT);

                //中间层                               
                int scrollY;
                // Wraps in 320-pixel steps: cameraY -1200 with scrollA 0 gives 700; on a 320-high
                // screen scrollA becomes 1, the next paint draws at 380 and moves it to 2, and the
                // one after draws at 60.
                if ((scrollY = (-GameCanvas.cameraY - 320 * scrollA) + baseY) > GameCanvas.screenHeight) {
                    scrollA++;
                } else if (scrollY < 0) {
                    scrollA--;
                }
                // x is 10 for even scrollA and 130 for odd.
                graphics.drawImage(bgImages[1], 10 + (scrollA % 2) * 120, scrollY, Graphics.TOP | Graphics.LEFT);
                return;
            }
            return;
        } else if (GameCanvas.level == 1) {

            // The two copies sit one bgImage height apart (yC above yB), and each wrap moves a
            // copy by twice that height.
            int yC = (((-GameCanvas.cameraY + GameCanvas.screenHeight) - bgImage.getHeight() * 3) - (bgImage.getHeight() << 1) * scrollB);
            int yB = ((-GameCanvas.cameraY + GameCanvas.screenHeight) - (bgImage.getHeight() << 1) - (bgImage.getHeight() << 1) * scrollA);

            // Counters change only once cameraY is below -300; before that the copies move with
            // the camera alone.
            if (GameCanvas.cameraY < -300) {
                if (yB >= GameCanvas.screenHeight) {
                    scrollA++;
                } else if (yB < -GameCanvas.screenHeight) {
                    scrollA--;
                }

                if (yC >= GameCanvas.screenHeight) {
                    scrollB++;
                } else if (yC < -GameCanvas.screenHeight) {
                    scrollB--;
                }
            }
            graphics.drawImage(bgImages[5], 0, yB, Graphics.TOP | Graphics.LEFT);
            // The second copy is mirrored (transform 1) against the right screen edge.
            GameUtils.drawClip(graphics, 0, 0, bgImages[5].getWidth(), bgImages[5].getHeight(), GameCanvas.screenWidth - bgImages[5].getWidth(), yC, 1, bgImages[5]);
            return;
        } else if (GameCanvas.level == 3) {

            int yC = (((-GameCanvas.cameraY + GameCanvas.screenHeight) - bgImage.getHeight() * 3) - (bgImage.getHeight() << 1) * scrollB);
            int yB = ((-GameCanvas.cameraY + GameCanvas.screenHeight) - (bgImage.getHeight() << 1) - (bgImage.getHeight() << 1) * scrollA);

            if (GameCanvas.cameraY < -300) {
                if (yB >= GameCanvas.screenHeight) {
                    scrollA++;
                } else if (yB < -250) {
                    scrollA--;
                }

                if (yC >= GameCanvas.screenHeight) {
                    scrollB++;
                } else if (yC < -250) {
                    scrollB--;
                }
            }

            for (int i = 0; i < 2; i++) {
                // drawClip leaves the clip narrowed, so it is reset to the full screen before each
                // pair.
                graphics.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
                int y;
                if (i == 0) {
                    y = yB;
                } else {
                    y = yC;
                }
                graphics.drawImage(bgImages[1], 0, y, Graphics.TOP | Graphics.LEFT);
                // The bgImages[0] strip sits directly above bgImages[1], flipped vertically
                // (transform 2).
                GameUtils.drawClip(graphics, 0, 0, bgImages[0].getWidth(), bgImages[0].getHeight(), 0, y - bgImages[0].getHeight(), 2, bgImages[0]);
            }
            return;
        } else if (GameCanvas.level == 4) {

            int yC = (((-GameCanvas.cameraY + GameCanvas.screenHeight) - bgImage.getHeight() * 3) - (bgImage.getHeight() << 1) * scrollB);
            int yB = ((-GameCanvas.cameraY + GameCanvas.screenHeight) - (bgImage.getHeight() << 1) - (bgImage.getHeight() << 1) * scrollA);


            if (GameCanvas.cameraY < -300) {
                if (yB >= GameCanvas.screenHeight) {
                    scrollA++;
                } else if (yB < -GameCanvas.screenHeight) {
                    scrollA--;
                }
                if (yC >= GameCanvas.screenHeight) {
                    scrollB++;
                } else if (yC < -GameCanvas.screenHeight) {
                    scrollB--;
                }
            }

            for (int i = 0; i < 4; i++) {
                graphics.drawImage(bgImages[5], -20 + i * 40, 0, Graphics.TOP | Graphics.LEFT);
            }
            return;
        }
    }


    /**
     * A level outside 0..5 throws from layerIndexMap; a failed load leaves null, as
     * GameUtils.loadImage returns null on error.
     */
    public static void loadImages() {
        // 背景图片
        bgImage = GameUtils.loadImage("/map/back" + layerIndexMap[GameCanvas.level] + ".png");

        if (GameCanvas.level == 0 || GameCanvas.level == 2 || GameCanvas.level == 3 || GameCanvas.level == 5) {
            bgImages[0] = GameUtils.loadImage("/map/0.png");
            bgImages[1] = GameUtils.loadImage("/map/1.png");
            return;
        }

        if (GameCanvas.level == 1 || GameCanvas.level == 4) {
            bgImages[5] = GameUtils.loadImage("/map/5.png");
        }
    }
}
