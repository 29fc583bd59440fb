/*
 * Plays one-shot sprite effects by compositing pieces cut from shared effect images. start sets
 * the type, anchor and facing and picks the type's frame sequence. Each paint call draws the
 * current frame and then advances it. When the sequence ends, the effect goes idle (state -1) and,
 * unless GameCanvas.introStep is 11, bumps introStep and may launch the next effect of the chain
 * into a free slot of GameCanvas.effects. loadImages must run first, or paint only prints errors.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class EffectAnimation extends Sprite {

	/**
	 * Images indexed by the first short of each part, loaded from /effect/e0.png to e4.png.
	 */
	private static Image[] effectImages = new Image[5];

	private short[] frameSequence; // frame sequence array

	/**
	 * Per type, {x, y, width, height} rectangles inside the effect image. Parts refer to them by
	 * 1-based index, and type 5 has its own list even though it draws from image 1.
	 */
	private static short[][][] sourceRects = { { { 0, 0, 89, 90 },
			{ 89, 0, 89, 90 }, { 178, 0, 89, 90 } }, { { 0, 0, 33, 35 },
			{ 33, 0, 31, 35 }, { 64, 0, 32, 35 }, { 96, 0, 33, 35 },
			{ 129, 0, 34, 35 }, { 163, 0, 39, 35 }, { 202, 0, 37, 35 },
			{ 239, 0, 35, 35 }, { 274, 0, 34, 35 } },
			{ { 0, 0, 58, 57 }, { 58, 0, 61, 57 }, { 119, 0, 65, 57 },
					{ 184, 0, 51, 57 }, { 235, 0, 65, 57 },
					{ 300, 0, 5, 145 }, { 0, 57, 108, 58 },
					{ 108, 57, 90, 50 }, { 198, 57, 58, 50 },
					{ 256, 57, 44, 49 }, { 120, 107, 69, 43 },
					{ 189, 107, 54, 43 }, { 243, 107, 61, 38 },
					{ 0, 115, 62, 36 }, { 62, 115, 58, 33 }, { 258, 145, 47, 50 },
					{ 104, 150, 97, 37 }, { 201, 150, 57, 48 },
					{ 0, 151, 104, 65 }, { 104, 187, 96, 24 },
					{ 0, 216, 72, 39 } },
			{ { 0, 66, 27, 42 }, { 27, 0, 97, 108 }, { 124, 0, 100, 108 },
					{ 224, 0, 100, 108 }, { 324, 0, 99, 108 },
					{ 423, 0, 99, 108 } },
			{ { 0, 56, 17, 48 }, { 17, 0, 87, 104 }, { 104, 0, 116, 104 },
					{ 220, 0, 118, 104 }, { 338, 0, 118, 104 },
					{ 456, 0, 117, 104 }, { 573, 0, 117, 104 } },
			{ { 163, 0, 39, 35 }, { 308, 0, 34, 35 } } };// effect source rect

	/**
	 * Per type and frame, groups of four shorts: image index, 1-based rect index, x offset, y
	 * offset from the anchor. For example {2,17,-45,-94, 2,20,-46,-57, 2,15,-46,-33} holds three
	 * pieces.
	 */
	private static short[][][] frameParts = {
			{ { 0, 1, -64, -73 }, { 0, 2, -46, -55 }, { 0, 3, -46, -55 } },
			{ { 1, 1, -16, -35 }, { 1, 2, -15, -39 }, { 1, 3, -16, -41 },
					{ 1, 4, -16, -44 }, { 1, 5, -17, -40 }, { 1, 6, -19, -33 },
					{ 1, 7, -18, -35 }, { 1, 8, -17, -35 }, { 1, 9, -17, -35 } },
			{ { 2, 11, -35, -79, 2, 14, -37, -36 },
					{ 2, 8, -43, -88, 2, 21, -42, -39 },
					{ 2, 17, -45, -94, 2, 20, -46, -57, 2, 15, -46, -33 },
					{ 2, 19, -51, -102, 2, 13, -51, -38 },
					{ 2, 7, -53, -101, 2, 12, -56, -43 },
					{ 2, 2, -60, -107, 2, 1, 0, -107, 2, 9, -58, -50 },
					{ 2, 3, -8, -105, 2, 4, -59, -105, 2, 16, -61, -50 },
					{ 2, 5, -62, -107, 2, 18, 3, -106, 2, 10, -61, -50 } },
			{ { 3, 1, 23, -108 }, { 3, 2, -47, -108 }, { 3, 3, -50, -108 },
					{ 3, 4, -50, -108 }, { 3, 5, -49, -108 },
					{ 3, 6, -49, -108 } },
			{ { 4, 1, -59, -48 }, { 4, 2, -59, -104 }, { 4, 3, -59, -104 },
					{ 4, 4, -59, -104 }, { 4, 5, -59, -104 },
					{ 4, 6, -59, -104 }, { 4, 7, -59, -104 } },
			{ { 1, 1, -19, -33 }, { 1, 2, -17, -35 } } };// frame parts

	/**
	 * Per type, one sequence per state, and every type has only state 0. Type 1 repeats each frame
	 * twice and loops its nine frames twice, so it lasts 36 paint calls.
	 */
	private static short[][][] sequences = { { { 0, 1, 2 } }, { { 0, 0, 1, 1,
			2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 0, 0, 1, 1, 2, 2, 3, 3,
			4, 4, 5, 5, 6, 6, 7, 7, 8, 8 } }, { { 0, 1, 2, 3, 4, 5, 6, 7 } },
			{ { 0, 1, 2, 3, 4, 4, 5, 5 } }, { { 0, 1, 2, 3, 4, 5, 6, 6 } },
			{ { 0, 0, 0, 0, 1, 1 } } };// sequences

	public EffectAnimation(GameCanvas game) {
		super(game);
		// -1 marks the slot free, so isActive is false until start is called.
		state = -1;
	}

	public final void start(int startType, int startX, int startY) {
		type = startType;
		x = startX;
		y = startY;
		direction = 1;
		// Type 2 faces left (direction 0, drawn flipped) when the hero's direction is 1.
		if (type == 2
				&& game.hero.direction == 1)
			direction = 0;
		state = 0;
		setSequence(state);
	}

	// restarts the frame counter and selects the sequence for the current type
	private void setSequence(int sequence) {
		frame = 0;
		state = sequence;
		if (state != -1)
			frameSequence = sequences[type][state];
	}

	public final void paint(Graphics g) {
		switch (type) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			try {
				if (frame >= 0) {
					// paint frame's combine
					int index = frameSequence[frame];
					short[] parts = frameParts[type][index];
					// parts.length >> 2 is the piece count, for example 12 shorts give 3 pieces.
					for (int i = 0; i < parts.length >> 2; i++) {
						// get source rect
						short[] srcRect = sourceRects[type][Math
								.abs(parts[(i << 2) + 1]) - 1];
						// transform flip
						int trans = 0;
						// A negative image index with a negative rect index gives 3, only the
						// image gives 2, only the rect gives 1. In the tables shown both are
						// positive, so trans stays 0.
						if (parts[i << 2] < 0 && parts[(i << 2) + 1] < 0)
							trans = 3;
						else if (parts[i << 2] < 0 && parts[(i << 2) + 1] > 0)
							trans = 2;
						else if (parts[i << 2] > 0 && parts[(i << 2) + 1] < 0)
							trans = 1;
						int ind = Math.abs(parts[i << 2]);
						Image img;
						if ((img = effectImages[ind]) != null) {
							switch (direction) {
							// LEFT
							case 0:
								// Facing left mirrors the offset about the anchor. Part
								// {0,1,-64,-73} at x=100 with cameraX 0 spans 36..125 facing right
								// but 75..164 here (100+64-89), its mirror image.
								GameUtils.drawFrameFlipped(g, srcRect, x
										- GameCanvas.cameraX
										- parts[(i << 2) + 2] - srcRect[2], y
										- GameCanvas.cameraY
										+ parts[(i << 2) + 3], trans, img);
								break;
							// RIGHT
							case 1:
								GameUtils.drawFrame(g, srcRect, x
										- GameCanvas.cameraX
										+ parts[(i << 2) + 2], y
										- GameCanvas.cameraY
										+ parts[(i << 2) + 3], trans, img);
								break;
							}
						} else{
							System.out.println("PIC NOT EXIST ERROR = "+parts[i << 2]);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Advances even when drawing threw, so a bad frame cannot stall the effect.
			frame++;
			if (frame >= frameSequence.length) {
				frame = 0;
				state = -1;
				// Any finished effect advances the intro. Steps 1 to 4 start types 3, 4, 5 and 2
				// in turn, and later steps only count up to 11.
				if(GameCanvas.introStep != 11){
					GameCanvas.introStep++;
					if(GameCanvas.introStep == 1){
						int ef;
						// With no free slot the chained effect is skipped, yet introStep has
						// already moved on.
						if((ef = GameCanvas.findFreeSlot(GameCanvas.effects)) != -1){
							GameCanvas.effects[ef].start(3,
									(GameCanvas.screenWidth) >> 1,
									(GameCanvas.screenHeight - 50) >> 1);
						}
					}else if(GameCanvas.introStep == 2){
						int ef;
						if((ef = GameCanvas.findFreeSlot(GameCanvas.effects)) != -1){
							GameCanvas.effects[ef].start(4,
									(GameCanvas.screenWidth + 50) >> 1,
									(GameCanvas.screenHeight + 200) >> 1);
						}
					}else if(GameCanvas.introStep == 3){
						int ef;
						if((ef = GameCanvas.findFreeSlot(GameCanvas.effects)) != -1){
							GameCanvas.effects[ef].start(5,
									(GameCanvas.screenWidth) >> 1,
									(GameCanvas.screenHeight) >> 1);
						}
					}else if(GameCanvas.introStep == 4){
						int ef;
						if((ef = GameCanvas.findFreeSlot(GameCanvas.effects)) != -1){
							GameCanvas.effects[ef].start(2,
									(GameCanvas.screenWidth) >> 1,
									(GameCanvas.screenHeight) >> 1);
						}
					}	
				}
			}
			break;
		}
	}

	final boolean isActive() {
		return state != -1;
	}

	public static void loadImages() {
		for (int i = 0; i < effectImages.length; i++) {
			// Only empty slots are loaded, so repeated calls reuse images.
			if (effectImages[i] == null) {
				effectImages[i] = GameUtils.loadImage("/effect/e" + i + ".png");
			}
		}
	}

	public static void releaseImages() {
		for (int i = 0; i < effectImages.length; i++) {
			// Image 2 survives release, so type 2 effects can still draw, while the rest print the
			// missing-image message.
			if (i != 2) {
				if (effectImages[i] != null) {
					effectImages[i] = null;
				}
			}
		}
	}
}
