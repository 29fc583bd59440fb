/**
 * 碰撞检测，处理敌人与玩家的碰撞。
 */
public final class CollisionHandler 
{

	/**
	 * Game whose static enemy and effect arrays, score, bonus and energy this handler reads and
	 * changes when a hit is found.
	 */
	private GameCanvas game;

	/**
	 * 是否已发生碰撞
	 */
	static boolean hit;

	static long contactFrames = 0;

	/**
	 * Set to true by checkCollisions whenever an overlap is handled; nothing in this class sets it
	 * back to false.
	 */
	static boolean collided;

	/**
	 * 本次检测中击中的次数
	 */
	static int frameHits = 0;

	static boolean bonusReady;

	/**
	 * Constructor for CollisionHandler.
	 */
	public CollisionHandler(GameCanvas gc)
	{
		game = gc;
	}

	/**
	 * Only a Player2 is tested, and only on the frames where it can strike; each overlapping enemy
	 * is handled in array order. A RuntimeException is printed and swallowed, so changes already
	 * made to earlier enemies in the same pass stay in place.
	 */
	final void checkCollisions(Role role) 
	{
		//Player与enemy发生碰撞的检测，而不是enemy与enemy
		try {
			if(role instanceof Player2) {//检测对象
				Player2 player = (Player2) role;//获得检测对象

				// Counts hits within this pass only; onHit adds one per scoring hit, so callers
				// read it after the call returns.
				frameHits = 0;
				int[] playerRect;
				boolean collision = true;
				int[] enemyRect = null;
				// Goes on only for action 4, or for action 3 at counter 0 and frame 1; for
				// example, action 3 at frame 2 returns at once, so a strike is tested on a single
				// frame.
				if((player.action != 3 || player.counter != 0 || player.frame != 1) && player.action != 4) {
					return;
				} else {
					//检测人物坐标
					// Same box as Enemy.getBounds: centred on x, extending up from y.
					playerRect = new int[] {player.x - (player.width >> 1), player.y - player.height, 
							player.width, player.height};//获取人物位置
					for(int i = 0; i < GameCanvas.enemies.length; i++) {//遍历每个敌人
						// Enemies in action 1 or 4 are already shrinking or being removed, so they
						// cannot be hit again.
						if(GameCanvas.enemies[i].action == 1 || GameCanvas.enemies[i].action == 4) {//若敌人正在缩小或已经被消灭
							collision = false;//不会与敌人发生碰撞
						} else {
							enemyRect = GameCanvas.enemies[i].getBounds(); //获取敌人位置
							// Both boxes are {left, top, width, height}, and the edges are
							// inclusive, so touching boxes count: a player spanning x 10..30
							// overlaps an enemy whose left edge is 30.
							collision = true;
							//player片段有覆盖enemy片段的一部分
							collision = playerRect != null && enemyRect != null 
								&& playerRect[0] <= (enemyRect[0] + enemyRect[2]) && (playerRect[0] + playerRect[2]) >= enemyRect[0] 
								&& playerRect[1] <= (enemyRect[1] + enemyRect[3]) && (playerRect[1] + playerRect[3]) >= enemyRect[1];
						}
						if (!collision) {
				            continue;//若敌人未发生碰撞，遍历下一个对象，继续检测
				        }
						// These flags and the bonus timer are set for any overlap, even one that
						// only changes the enemy's state without scoring.
						collided = true;
						hit = true;
						GameCanvas.bonusTimer = 10;
						// Type 1 takes two hits: the first switches it to action 2 (subState 1)
						// and counts a kill, and the second scores through onHit.
						if(GameCanvas.enemies[i].type == 1) {
							if(GameCanvas.enemies[i].subState == 1) {
								onHit(player, i);
							} else {
								GameCanvas.enemies[i].changeAction(2);
								Enemy.killCount++;
								System.out.println("kill:" + Enemy.killCount);
							}
						} else if(GameCanvas.enemies[i].type == 2) {
							// Type 2 takes three hits: subState 0 goes to action 2 (subState 1),
							// subState 1 goes to action 3 (subState 2) and counts a kill, and
							// subState 2 scores through onHit.
							if(GameCanvas.enemies[i].subState == 2) {
				                onHit(player, i);
				            } else {
				                if(GameCanvas.enemies[i].subState == 0) {
				                	GameCanvas.enemies[i].changeAction(2);
				                } else if(GameCanvas.enemies[i].subState == 1) {
				                	GameCanvas.enemies[i].changeAction(3);
				                	Enemy.killCount++;
				                	System.out.println("kill:" + Enemy.killCount);
				                }
				            }
						} else {
							// Every other type scores on the first hit and also counts a kill.
							onHit(player, i);
							Enemy.killCount++;
							System.out.println("kill:" + Enemy.killCount);
						}
					}
				}
			}
		} catch(RuntimeException runtimeexception) {
			runtimeexception.printStackTrace();
		}
	}

	/**
	 * Scores one hit, then either shrinks the enemy and bounces the player, or applies a
	 * type-specific effect. A streak above 1 grows the bonus by 10 (120 becomes 130); otherwise
	 * the bonus resets to 100. The bonus is then added to both score and levelPoints.
	 */
	private void onHit(Player2 player, int enemyIndex)
	{
		if(player.streak > 1) {
			GameCanvas.bonus += 10L;
		} else {
			GameCanvas.bonus = 100L;
		}
		GameCanvas.score += GameCanvas.bonus;
		GameCanvas.levelPoints += GameCanvas.bonus;
		// Energy rises by one while it is at most 50, so 50 becomes 51.
		if ( GameCanvas.energy <= 50 ) {
			GameCanvas.energy++;
		}
        // Types below 3 start shrinking through onMiss. The effect, the cooldown and the sound
        // happen only when a free effect slot exists, but the bounce (step 2) always happens.
        if(GameCanvas.enemies[enemyIndex].type < 3) {
            GameCanvas.enemies[enemyIndex].onMiss();//开始缩小
            int i2 = GameCanvas.findFreeSlot(GameCanvas.effects);
            if(i2 != -1) {
                player.cooldown = 20;
                game.playSound(1, 1);
                GameCanvas.effects[i2].start(2, GameCanvas.enemies[enemyIndex].x, GameCanvas.enemies[enemyIndex].y + 10);
            }
            player.step = 2;
            player.setSpeed(0, Role.calcDistance(player.step, 110));
        } else {
            // Type 7 sends the player into action 6 (downward speed 10) and sets pending, so the
            // next setAction(2) skips its bounce and clears pending.
            if(GameCanvas.enemies[enemyIndex].type == 7)
            {
                player.setAction(6);// 向下
                player.pending = 10;
            } else
            {
            	// Type 8 adds 1000 to the bonus and scores again, so with a bonus of 100 the score
            	// rises by 100 and then by 1100.
            	if (GameCanvas.enemies[enemyIndex].type == 8) {
					GameCanvas.bonus += 1000L;
					GameCanvas.score += GameCanvas.bonus;
					GameCanvas.levelPoints += GameCanvas.bonus;
				} else if (GameCanvas.enemies[enemyIndex].type == 9) {
					// Type 9 restores 10 energy, capped at 50, and does its own bounce, sound,
					// removal and count; it then returns, so none of these run twice.
					if (GameCanvas.energy <= 40) {
						GameCanvas.energy += 10;
					} else {
						GameCanvas.energy = 50;
					}
					player.step = 2;
					player.setSpeed(0, Role.calcDistance(player.step, 110));
					game.playSound(1, 1);
					GameCanvas.enemies[enemyIndex].changeAction(4);
					frameHits++;
					return;
				}
            	player.step = 2;
            	player.setSpeed(0, Role.calcDistance(player.step, 110));
            }
            game.playSound(1, 1);
            // Action 4 plays once, and Enemy.update then moves the enemy into action 1, which
            // frees the slot.
            GameCanvas.enemies[enemyIndex].changeAction(4);
        }
        frameHits++;
    }


}
