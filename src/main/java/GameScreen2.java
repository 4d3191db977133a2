/*
 * Runs one batting round loop on a 360x640 canvas as a state machine held in the static state
 * field: the aim sweeps across five 71-pixel lanes, a timing cursor runs, a press grades the
 * swing, a shot animation flies, and targets it reaches are scored. The owning GameScreen calls
 * handleInput, tick and paint each frame. handleInput turns key presses into setState calls, tick
 * advances the animators and per-state logic for the current state, and paint draws the layers in
 * an order that also depends on that state. Each finished round adds shotHit, targetHit and their
 * coins into score and the static coinTotal through scoreShot, then applyBonusTimers counts the
 * four bonus timers down and folds in pending grants. loadStep must build the sprites (steps 10/20
 * first, then 30 to 80) before tick or paint run, because both dereference them without null
 * checks.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class GameScreen2 implements GameConstants {

	/**
	 * Session score; scoreShot adds each round's shot and target points and clamps it at 0, and
	 * the session-end paths copy it into GameScreen.bestScores[mode] when it beats the stored
	 * best.
	 */
	int score = 0;
	/**
	 * Static coins earned this session; loadStep zeroes it on steps 10/20, and at session end it
	 * is added to GameScreen.coins.
	 */
	public static int coinTotal = 0;

	/**
	 * Points for the current shot's base animation, set by pickHitPower; the HIT label counts up
	 * toward this value as the shot animation plays.
	 */
	int shotPower = 0;
	/**
	 * Raised while the cursor shows its second-to-last frame in state 1; setState clears it on
	 * every transition, and paint draws MISSED or WICKET while it is set.
	 */
	boolean showOutText = false;

	/**
	 * Frames counted after a shot or outcome animation ends: the value 0 triggers scoreShot once,
	 * the round ends when it passes 25, and while it is nonzero paint shows the score lines.
	 */
	public int pauseTicks = 0;
	/**
	 * Type and layer of the target a single shot hit; they choose the outcome sound in
	 * updateTargetHitState and the wicket animation in setState(3).
	 */
	public int lastTargetType = 0;
	public int lastTargetLayer = 0;

	/**
	 * Per-round results written by scoreShot and zeroed by resetRound; superShot marks base
	 * animation 0.
	 */
	int shotHit = 0;
	int shotCoin = 0;
	boolean superShot = false;
	
	int targetHit = 0;
	int targetCoin = 0;

	/**
	 * Mode 0 plays toward progressGoal and shows MISSED; any other mode plays toward wicketLimit
	 * and shows WICKET. It also indexes bestScores and picks the scoreboard animation.
	 */
	public static int mode = 0;
	/**
	 * Indexes the SHOT_POINTS and SHOT_COINS rows and selects the level's aim, cursor and
	 * super-shot resources; levels 3 and 4 also use the alternate shot table and target variant 1.
	 */
	public static int level;
	
	/**
	 * Rounds played this session; it also drives the target-spawning ladder in spawnTargets.
	 */
	private int progress = 0;
	/**
	 * Mode 0 ends at progressGoal rounds; the other mode ends when wicketsTaken reaches
	 * wicketLimit.
	 */
	private int progressGoal = 30;
	private int wicketLimit = 5;
	/**
	 * Diamond balls needed to continue; it doubles after each continue.
	 */
	private int continueCost = 1;
	/**
	 * Added to progressGoal or wicketLimit respectively when the player pays to continue.
	 */
	private int goalStep = 6;
	private int wicketStep = 1;
	/**
	 * Counted only outside mode 0, and only when a swing window ends without a shot.
	 */
	private int wicketsTaken = 0;

	/**
	 * Lane of the first target spawned last time; the reroll loops keep the next first target off
	 * this lane, and it is reset to -1 while progress is 1 or lower.
	 */
	int lastRandomLane = -1;
	private int lastHitLane = -1;

	/**
	 * Rounds left for four bonuses: A switches to the alternate shot table and target variant, B
	 * fires the triple shot and triples shot points and coins, C halves the timing speed, and D
	 * doubles coins.
	 */
	private int bonusTimerA = 0; 
	private int bonusTimerB = 0;
	private int bonusTimerC = 0;
	/**
	 * Static, unlike the other three timers.
	 */
	public static int bonusTimerD = 0;

	/**
	 * Static bonus grants that applyBonusTimers adds to the matching timers at the next round end
	 * before zeroing them; loadStep also zeroes them.
	 */
	public static int pendingBonusA = 0;
	public static int pendingBonusB = 0;
	public static int pendingBonusC = 0;
	public static int pendingBonusD = 0;

	boolean paused = false;

	/**
	 * Live Target objects for the current round; setState(0) empties it and spawnTargets refills
	 * it while it is empty.
	 */
	Vector targets;
	SpriteSheet targetSheet;

	/**
	 * Assigned by setState, by the constructor, and directly by paintNoBallsDialog, whose direct
	 * write skips the icon restart and sound that setState(4) performs.
	 */
	public static int state = 0;
	/*
	 * 0: rotating angle
	 * 1: swing timing
	 * 2: hit ball
	 * 3: target hit
	 * 4: continue dialog
	 * 5: super shot animation
	 * 6: not enough balls notice
	 */

	public GameScreen game;



//---------------------------------------------------------------------------
	Animator ballSprite;
	/**
	 * These scene animators and ballSprite share the one sheet built in loadGameSprites;
	 * resetRound moves each back to x=180.
	 */
	Animator fielderSprite;
	Animator batterSprite;
	Animator runnerSprite;
	Animator bowlerSprite;
	Animator wicketSprite;
	Animator leftFielder;
	Animator rightFielder;
	
	/**
	 * Single-shot animator; its animation index is base plus aimLane*4.
	 */
	Animator shotSprite;
	/**
	 * The three triple-shot animators used while bonusTimerB is running, one for each lane in
	 * shotLanes.
	 */
	Animator[] shotSprites;
	SpriteSheet shotSheet;

	/**
	 * Animation 1 plays after any swing and drives the judgement text and cue; a swing is accepted
	 * only while the animation is 0 or 2.
	 */
	Animator aimSprite;
	SpriteSheet aimSheet;
	/**
	 * Drawn only while aimSprite plays animation 1, and copies that animation's frame index.
	 */
	Animator cueSprite;
	SpriteSheet cueSheet;

	Animator batSprite;
	SpriteSheet batSheet;

	Animator pauseButton;
	Animator menuButton;
	Animator centerPlate;
	Animator bottomBanner;
	Animator continueLabel;

	Animator dialogPanel;
	Animator dialogIcon;
	Animator popupA;
	Animator popupB;
	Animator scoreBoard;
	Animator bottomPanel;

	SpriteSheet dialogSheet;

	Animator hintSprite;
	SpriteSheet hintSheet;

	Animator superShotPanel;
	SpriteSheet superShotPanelSheet;

	Animator outcomeSprite;
	SpriteSheet outcomeSheet;

	Animator superShotSprite;
	SpriteSheet superShotSheet;

	/**
	 * Timing cursor; setState(1) picks its animation from level and pitch, and its update
	 * returning false in state 1 closes the swing window.
	 */
	Animator cursorSprite;
	SpriteSheet cursorSheet;

//----------------------------------------------------------------------------

	// animation
	public int rotationTarget = 0;
	/**
	 * Set to -1 on entering state 0.
	 */
	public int prevRotation = -1;
	public int tiltLane = 0;
	public int tiltTarget = -1;
	public boolean panning = false;
	public int tiltDir = -1;
	public int panCounter = 0;

	// target position
	int targetX;
	/**
	 * Base corners of the trajectory triangle, both at targetY; farLeftY and farRightY are its
	 * apex height.
	 */
	int leftEdge;
	int rightEdge;
	int targetY;
	int farLeftY;
	int farRightY;
	int trailTick;
	int midX;
	int targetWidth;

	/**
	 * Far corners of the trajectory triangle after setAim shifts them horizontally to aimX.
	 */
	int tri2X;
	int tri3X;
	int tri2Y;
	int tri3Y;
	int aimX;

	// location state
	public int rotateLane = 2;
	/**
	 * Lane derived from the ball x and aimX in updateLane; handleRotation steps it between 0 and
	 * 4.
	 */
	public int currentLane = 1;
	/**
	 * Static lane index aimX/71, read by the shot, hit-label and wicket-animation code.
	 */
	public static int aimLane = 0;

	// hit point
	int hitX;
	/**
	 * Recomputed every tick by computeHitPoint and zeroed by resetRound.
	 */
	int hitY;


	// text drawing
	int hitTextX = 165;
	/**
	 * HUD positions for bonus countdown numbers: kind 1 (popupA) uses the hit slot and any other
	 * kind uses the coin slot, both inside paintHud's 40-pixel shift.
	 */
	int hitTextY = 4;
	int coinTextX = 211;
	int coinTextY = 4;


	/**
	 * Whether each of the two popup slots is showing.
	 */
	boolean popupAOn = false;
	boolean popupBOn = false;
	/**
	 * Slot owned by each bonus: 0 none, 1 popupA, 2 popupB.
	 */
	private int bonusKindA = 0;
	private int bonusKindB = 0;
	private int bonusKindC = 0;
	private int bonusKindD = 0;
	
	/**
	 * Set back to 100 on continue or session end.
	 */
	public int bonusTimer = 100;
	/**
	 * Frames the not-enough-balls notice has shown; it returns to state 4 after 31 frames.
	 */
	int dialogTicks = 0;

	/**
	 * paintJudgeText maps judgement -1..4 to indexes 0..5 and -2 to index 6.
	 */
	String[] judgeLabels = new String[] {
			"Too Early",
			"Early",
			"Just Early",
			"Perfect",
			"Just Late",
			"Late",
			"Too Late"
	};

	/**
	 * Holds the last load exception message followed by the loading step.
	 */
	public static String errorText = "";

	/**
	 * Elapsed time of the last tick, passed to every Animator update.
	 */
	int frameTime;

	/**
	 * Pending one-lane aim move: handleRotation sets one of these flags, and handleRotationDone
	 * applies the move and clears both.
	 */
	boolean rotatingLeft = false;
	boolean rotatingRight = false;

	/**
	 * Resets to 0 on every even frame in state 0, so the aim moves at most once per two ticks.
	 */
	int frameCounter = 0;

	/**
	 * Each flag lets one super-shot sound play once per sequence; setState(5) clears them.
	 */
	private boolean checkpointA = false;
	private boolean checkpointB = false;
	private boolean checkpointC = false;

	/**
	 * Result of the last shot animator update; false means the shot has ended. In the triple shot
	 * only the third sprite's result is kept.
	 */
	boolean shotActive = false;
	/**
	 * Set once the ball passes its peak; paint then draws the shot in a different layer.
	 */
	boolean shotDone = false;
	/**
	 * Previous frame y-offset of the shot, used to detect the peak.
	 */
	int lastOffsetY = 1000;
	int lastTarget = -1;
	/**
	 * Base shot animation from the SHOT_ANIMATIONS tables plus aimLane*4; shotIndex % 4 recovers
	 * the base, which picks the points, coins and hit layer, and base 0 is the super shot.
	 */
	int shotIndex = 0;
	/**
	 * Lanes of the three triple-shot sprites; the initial {0,2,4} is replaced by setShotLanes
	 * before each triple shot.
	 */
	public int[] shotLanes;

	/**
	 * Set by spawnTargets once it has run for the round; updateTargets advances targets only while
	 * this is set.
	 */
	public boolean targetsSpawned;

	/**
	 * Random cursor animation within the level's range; pitch 3 also shows a hint above the bat.
	 */
	int pitchIndex;
	/**
	 * Swing grade from -2 to 4; values of 0 or more produce a shot, and negative values are
	 * misses.
	 */
	public int judgement;

	/**
	 * handleRotation keeps this between -1 and 5, and resetRound sets it back to 2.
	 */
	int rotationSteps;

	public int[] lastRolls;

	/**
	 * -1 sweeps the aim toward lane 0 and +1 sweeps it toward lane 4.
	 */
	public int rotationDir;
	/**
	 * Base width of the trajectory triangle passed to setTargetGeometry.
	 */
	int aimWidth;


	public GameScreen2(GameScreen game) {
		lastRolls = new int[] {-1, -1, -1, -1, -1, -1};

		shotLanes = new int[3];
		shotLanes[1] = 2;
		shotLanes[2] = 4;

		rotationDir = -1;
		rotationSteps = 2;
		targetsSpawned = false;
		pitchIndex = 0;
		judgement = 0;
		aimWidth = 75;

		this.game = game;
		// Assigned directly because setState(0) would call resetRound and
		// targets.removeAllElements, and neither the sprites nor the target list exist until
		// loadStep runs.
		GameScreen2.state = 0;
	}


	// PAINT	
	public void paint(Graphics g) {
		// Fills the whole canvas with solid blue before any layer is drawn.
		g.setColor(20, 117, 255);
		g.fillRect(0, 0, 360, 640);

		paintBackLayer(g);
		paintAim(g);
		paintTrajectory(g);

		paintTargetsBelow(g);
		
		// After the peak, shots with a nonzero base draw beneath the batter here; base 0 draws
		// even earlier, in paintBackLayer. Before the peak the shot draws after the batter.
		if (GameScreen2.state == 2 && shotDone && ((shotIndex) % 4) != 0) paintShot(g);
		paintBatter(g);

		if (GameScreen2.state == 2) {		
			if (!shotDone) paintShot(g);

			// The climbing HIT label is drawn for every state-2 frame, whether or not the shot has
			// passed its peak.
			if (bonusTimerB > 0) paintHitTexts(g);
			else 				 paintHitText(g);
		}


		paintJudgement(g);

		// The super-shot overlay fills the whole canvas, so it hides every layer drawn before it,
		// including this ball.
		if (state == 5) {
			ballSprite.paint(g);
			paintSuperShot(g);
		}

		// The outcome screen also fills the whole canvas over everything drawn before it.
		if (state == 3) paintOutcome(g);

		if (pauseTicks > 0) {
			paintScoreLines(g);
		}

		// Page 22 is the page the session-end paths switch to, so the HUD stops drawing once the
		// session has ended.
		if (GameScreen.pageId != 22) {
			paintHud(g);
		}

		if (state == 4 && GameScreen.pageId != 22) {
			paintContinueDialog(g);
		}

		if (state == 6) {
			paintNoBallsDialog(g);
		}
		// Drawn last so the MISSED or WICKET text sits above every other layer.
		if (showOutText) paintMissedOrWicket(g);
	}

	// PAINT: CANVAS OBJECTS
	public void setTargetGeometry(int x, int y, int height, int width) {
		// The triangle base is width wide, centred on x. Both apex coordinates come from y -
		// height, which is 590 - 282 = 308 in the load call.
		trailTick = 0;
		targetX = x;
		// With x=180 and width 75, integer halving gives leftEdge 143 and rightEdge 217, so midX
		// comes back to 180.
		leftEdge = x - width / 2; 
		rightEdge = x + width / 2;
		midX = (leftEdge + rightEdge) / 2;
		targetY = y;
		farLeftY = y - height;
		farRightY = y - height;
		targetWidth = width;
	}

	/**
	 * Empty sink for debug text; its calls do nothing, but their string concatenations still run.
	 */
	public void log(String msg) {

	}

	public void setAim(int x) {
		panning = false;
		log("flag_panning:" + panning);
		panCounter = 0;

		aimX = x;

		// Only the far edge moves to aimX while the base stays at targetX, so the triangle leans
		// toward the lane. With aimX=177 and width 75, tri2X=140 and tri3X=214. targetWidth and
		// the far y values must already be set by setTargetGeometry.
		tri2X = (aimX - targetWidth / 2);
		tri3X = (aimX + targetWidth / 2);
		
		tri2Y = farLeftY;
		tri3Y = farRightY;

		log("new_tri_x2:" + tri2X);
		log("new_tri_y2:" + tri2Y);
		log("new_tri_x3:" + tri3X);
		log("new_tri_y3:" + tri3Y);

		// Needs ballSprite, so setAim can only run after loadGameSprites.
		updateLane();
	}

	public int updateLane() {
		// With the ball at x=180 the expression is |2 - aimX| / 71; at the lane centre 106 this
		// gives 104/71 = 1, and at 319 it gives 317/71 = 4.
		currentLane = Math.abs(ballSprite.getX() - 178 - aimX) / 71;
		// Lane centres are 71*lane+35, so dividing by 71 returns the lane; for example 177/71 = 2.
		aimLane = aimX / 71;
		log("currTargetTrajectory:" + currentLane  + " targetTrajectoryAngle:" + aimLane);
		return currentLane;
	}

	public void computeHitPoint() {
		final int SPLIT = 95;
		
		int y0 = cursorSprite.getY();
		int x0 = cursorSprite.getX();
		// y0 cancels out, so y is minus the cursor's frame-0 height.
		int y = cursorSprite.getY() - cursorSprite.getHeight(0) - y0;
		int x = x0 - SPLIT;

		// Fallback values when x is 0: hitX takes the cursor y and hitY takes the cursor x.
		hitX = y0;
		hitY = x0;
		
		if (x != 0) {
			// Evaluated with integer arithmetic; the guard above keeps x from being 0 here. hitY
			// then divides by y, the negated height.
			int hy = y0 - SPLIT * y / x;
			hitX = cursorSprite.getY() + cursorSheet.getFrame(cursorSprite.getFrameId()).getOffsetY(0);
			hitY = (hitX - hy) * x / y;
		}
	}

	public void paintTrajectory(Graphics g) {
		g.setColor(0, 151, 118);

		// The triangle runs from the base point (targetX, targetY) to the two shifted far corners;
		// 50 is passed through to drawTrajectory unchanged.
		game.drawTrajectory(g, targetX, targetY, tri2X, tri2Y, tri3X, tri3Y, 50);

		// Leaves white as the current colour for the layers drawn next.
		g.setColor(0xFFFFFF);
	}

	public void paintBackLayer(Graphics g) {
		fielderSprite.paint(g);
		ballSprite.paint(g);

		// Base-0 shots past their peak draw here, under the layer-1 targets and the figures, while
		// paint draws other bases later.
		if (state == 2 && shotDone && ((shotIndex) % 4) == 0) {
			paintShot(g);
		}
		
		// Layer-1 targets sit between the ball and the scene figures; layer-0 targets draw later,
		// in paintTargetsBelow.
		paintTargetsAbove(g);
		
		batterSprite.paint(g);
		fielderSprite.paint(g);
		runnerSprite.paint(g);
		leftFielder.paint(g);
		bowlerSprite.paint(g);
		rightFielder.paint(g);
		wicketSprite.paint(g);
	}


	// PAINT: BUTTONS & UI
	public void paintHud(Graphics g) {
		// Every HUD coordinate below is relative to a 40-pixel downward shift that is undone at
		// the end.
		GameScreen.selectFont(1);
		g.translate(0, 40);

		scoreBoard.paint(g);

		// The bottom panel is hidden while the continue dialog or the no-balls notice shows.
		if (state != 4 && state != 6) bottomPanel.paint(g);

		if (popupAOn) popupA.paint(g);
		if (popupBOn) popupB.paint(g);




		//--

		if (bonusTimerA > 0) {
			// Each running bonus shows its remaining rounds beside the popup slot it owns: kind 1
			// at the hit slot, and otherwise the coin slot.
			if (bonusKindA == 1) {
				GameScreen.drawText(g, "" + bonusTimerA, hitTextX, hitTextY, 17);
			}
			else {
				GameScreen.drawText(g, "" + bonusTimerA, coinTextX, coinTextY, 17);
			}
		}

		
		if (bonusTimerB > 0) {
			if (bonusKindB == 1) {
				GameScreen.drawText(g, "" + bonusTimerB, hitTextX, hitTextY, 17);
			}
			else {
				GameScreen.drawText(g, "" + bonusTimerB, coinTextX, coinTextY, 17);
			}
		}

		if (bonusTimerC > 0) {
			if (bonusKindC == 1) {
				GameScreen.drawText(g, "" + bonusTimerC, hitTextX, hitTextY, 17);
			}
			else {
				GameScreen.drawText(g, "" + bonusTimerC, coinTextX, coinTextY, 17);
			}
		}
		
		if (bonusTimerD > 0) {
			if (bonusKindD == 1) {
				GameScreen.drawText(g, "" + bonusTimerD, hitTextX, hitTextY, 17);
			}
			else {
				GameScreen.drawText(g, "" + bonusTimerD, coinTextX, coinTextY, 17);
			}
		}
		//--
		
		if (mode == 0) {
			// Rounds or wickets remaining; for example, a goal of 30 with progress 12 shows 18.
			GameScreen.drawText(g, "" + (progressGoal - progress), 15, 30, 17);
		}
		else {
			GameScreen.drawText(g, "" + (wicketLimit - wicketsTaken), 15, 30, 17);
		}
		GameScreen.drawText(g, "" + score, 35, 7, 17);

		GameScreen.drawText(g, "" + coinTotal, 320, 7, 17);

		// Undoes the shift so later layers use unshifted coordinates.
		g.translate(0, -40);
	}

	/**
	 * Bonus types match the target types that spawnTargets bans: 2 for A, 3 for D, 4 for B and 5
	 * for C. Each bonus takes popupA if it is free and otherwise popupB, and its kind records the
	 * slot taken. A third concurrent bonus reuses popupB and replaces its animation.
	 */
	public void startBonus(int type) {
		switch (type) {
		case 2: 
				if (!popupAOn) {
					popupAOn = true;
					bonusKindA = 1;
					popupA.setAnimation(9);
				}
				else {
					popupBOn = true;
					bonusKindA = 2;
					popupB.setAnimation(10);
				}
			break;
		case 3: 
				if (!popupAOn) {
					popupAOn = true;
					bonusKindD = 1;
					popupA.setAnimation(5);
				}
				else {
					popupBOn = true;
					bonusKindD = 2;
					popupB.setAnimation(6);
				}
			break;
		case 4: 
				if (!popupAOn) {
					popupAOn = true;
					bonusKindB = 1;
					popupA.setAnimation(7);
				}
				else {
					popupBOn = true;
					bonusKindB = 2;
					popupB.setAnimation(8);
				}
			break;
		case 5: 
				if (!popupAOn) {
					popupAOn = true;
					bonusKindC = 1;
					popupA.setAnimation(11);
				}
				else {
					popupBOn = true;
					bonusKindC = 2;
					popupB.setAnimation(12);
				}
			break;
		}
	}

	/**
	 * Frees the slot recorded in the bonus's kind; a kind of 0 or 2 both clear popupB.
	 */
	public void stopBonus(int type) {
		switch (type) {
		case 2: 
			if (bonusKindA == 1) {
				popupAOn = false;
				bonusKindA = 0;
			}
			else {
				popupBOn = false;
				bonusKindA = 0;
			}
			break;
		case 3: 
			if (bonusKindD == 1) {
				popupAOn = false;
				bonusKindD = 0;
			}
			else {
				popupBOn = false;
				bonusKindD = 0;
			}
			break;
		case 4: 
			if (bonusKindB == 1) {
				popupAOn = false;
				bonusKindB = 0;
			}
			else {
				popupBOn = false;
				bonusKindB = 0;
			}
			break;
		case 5: 
			if (bonusKindC == 1) {
				popupAOn = false;
				bonusKindC = 0;
			}
			else {
				popupBOn = false;
				bonusKindC = 0;
			}
			break;
		}
	}

	public void paintContinueDialog(Graphics g) {
		GameScreen.selectFont(2);
		continueLabel.setX(160);
		continueLabel.setY(305);

		dialogPanel.paint(g);
		dialogIcon.paint(g);

		// Centres the icon plus " x cost" text on x=180: with an icon 30 wide and text 24 wide the
		// width is 54, the icon starts at 153 and the text at 183.
		int width = GameScreen.font.stringWidth(" x " + continueCost) + continueLabel.getWidth(0);
		
		continueLabel.setX(180 - width / 2);
		GameScreen.drawText(g, "Continue Playing?", 180, 275, 17);
		
		continueLabel.paint(g);
		GameScreen.drawText(g, " x " + continueCost, 180 - width / 2 + continueLabel.getWidth(0), 305, 20);

		centerPlate.paint(g);

		GameScreen.selectFont(1);
		GameScreen.drawText(g, "" + GameScreen.diamondBalls, 327, 27, 20);

		// The update returns false when the icon animation ends; the session then closes exactly
		// as on key 29: best score saved, coins banked, state persisted, results handed to game,
		// and page 22 set up.
		if (!dialogIcon.update(frameTime)) {
			bonusTimer = 100;
		
			if (score > GameScreen.bestScores[mode]) {
				GameScreen.bestScores[mode] = score;
			}
			GameScreen.coins += coinTotal;
			game.persistState((byte) 1);

			game.scoreValue = score;
			game.coinsEarned = coinTotal;
			game.bestValue = GameScreen.bestScores[mode];

			GameScreen.pageId = 22;
			game.setupPage();
		}

		// Resets the clip to a region larger than the canvas before the buttons are drawn.
		g.setClip(0, 0, 1000, 1000);
		
		pauseButton.paint(g);
		menuButton.paint(g);
	}

	public void paintNoBallsDialog(Graphics g) {
		dialogPanel.paint(g);
		GameScreen.drawText(g, "You don't have enough", 180, 295, 17);
		GameScreen.drawText(g, " Diamond Balls.", 180, 315, 17);
		
		// This counter advances in paint rather than tick, so the notice lasts 31 painted frames
		// before returning to state 4.
		dialogTicks++;
		if (dialogTicks > 30) {
			dialogTicks = 0;
			GameScreen2.state = 4;
		}
	}
	
	public void paintBatter(Graphics g) {
		batSprite.paint(g);
		
		if (state == 1) {
			cursorSprite.paint(g);

			// Pitch 3 places a hint centred on the bat frame, 10 pixels above its top, and
			// advances the hint animation from paint.
			if (pitchIndex == 3) {
				int yhint = batSprite.getY() + batSheet.getFrame(batSprite.getFrameId()).getOffsetY(0) - 10;
				int xhint = batSprite.getX() + batSheet.getFrame(batSprite.getFrameId()).getWidth(0) / 2 + batSheet.getFrame(batSprite.getFrameId()).getOffsetX(0);

				hintSprite.setX(xhint);
				hintSprite.setY(yhint);
				
				hintSprite.paint(g);
				hintSprite.update(frameTime);
			}
		}
	}

	public void paintSuperShot(Graphics g) {
		g.setColor(20, 117, 255);
		g.fillRect(0, 0, 360, 640);

		superShotPanel.paint(g);
		superShotSprite.paint(g);
	}

	/**
	 * A dark strip from y=440 down forms the floor under the outcome picture.
	 */
	public void paintOutcome(Graphics g) {
		g.setColor(20, 117, 255);
		g.fillRect(0, 0, 360, 640);

		g.setColor(62, 59, 59);
		g.fillRect(0, 440, 360, 640);

		outcomeSprite.paint(g);
	}

	public void paintAim(Graphics g) {
		if (aimSprite.getAnimation() == 1) {
			int index = aimSprite.getFrame();
			// Animation 0 is set before setFrame so the copied aim frame index is applied to the
			// cue's animation 0.
			cueSprite.setAnimation(0);
			cueSprite.setFrame(index);
			cueSprite.paint(g);
		}
	}
	public void paintJudgement(Graphics g) {
		// Judgement text shows only while the post-swing aim animation 1 plays.
		aimSprite.paint(g);
		
		if (aimSprite.getAnimation() == 1) {
			paintJudgeText(g);
		}
	}

	// TARGETS
	public void paintTargetsBelow(Graphics g) {
		// Layer-0 targets draw over the trajectory, while layer-1 targets were drawn earlier,
		// behind the scene figures.
		for (int i = 0; i < targets.size(); i++) {
			Target t = (Target)targets.elementAt(i);
			
			if (t.layer == 0) t.paint(g);
		}
	}

	public void paintTargetsAbove(Graphics g) {
		for (int i = 0; i < targets.size(); i++) {
			Target t = (Target)targets.elementAt(i);
			
			if (t.layer == 1) t.paint(g);
		}
	}

	public void paintShot(Graphics g) {
		// Draws the three triple-shot sprites while bonus B runs, otherwise the single shot, each
		// with its HIT label.
		if (bonusTimerB > 0) {
			for (int i = 0; i < shotSprites.length; i++) {
				shotSprites[i].paint(g);
			}
			paintHitTexts(g);
		}	
		else {
			shotSprite.paint(g);
			paintHitText(g);
		}
	}

	public void paintJudgeText(Graphics g) {
		GameScreen.selectFont(2);
		
		// Judgement values outside -2..4 draw nothing.
		switch (judgement) {
		case -2: 
			GameScreen.drawText(g, judgeLabels[6], 180, 615, 17);
			break;
		case -1: 
			GameScreen.drawText(g, judgeLabels[0], 180, 615, 17);
			break;
		case 0: 
			GameScreen.drawText(g, judgeLabels[1], 180, 615, 17);
			break;
		case 1: 
			GameScreen.drawText(g, judgeLabels[2], 180, 615, 17);
			break;
		case 2: 
			GameScreen.drawText(g, judgeLabels[3], 180, 615, 17);
			break;
		case 3: 
			GameScreen.drawText(g, judgeLabels[4], 180, 615, 17);
			break;
		case 4: 
			GameScreen.drawText(g, judgeLabels[5], 180, 615, 17);
			break;
		}
	}

	public void paintMissedOrWicket(Graphics g) {
		GameScreen.selectFont(2);
		// Mode 0 plays to a round goal, so a miss reads MISSED; the other mode reads WICKET.
		if (mode == 0) {
			GameScreen.drawText(g, "MISSED", 180, 305, 17);
		}
		else {
			GameScreen.drawText(g, "WICKET", 180, 305, 17);
		}
	}

	// -------------------------------------------------------------------------------
	public void pickHitPower() {
		// Selects SHOT_POINTS[level][shotIndex % 4], so prepareShot must already have set
		// shotIndex.
		switch (shotIndex % 4) {
		case 0: shotPower = SHOT_POINTS[level][0];
				break;
		case 1: shotPower = SHOT_POINTS[level][1];
				break;
		case 2: shotPower = SHOT_POINTS[level][2];
				break;
		case 3: shotPower = SHOT_POINTS[level][3];
				break;
		}
	}
	public void paintHitTexts(Graphics g) {
		GameScreen.selectFont(1);
		for (int i = 0; i < shotSprites.length; i++) {
			// The label counts up with the animation: with 11 frames max is 10, frame 4 shows
			// shotPower*5/10, and from frame 9 on the full value shows.
			int num = shotSprites[i].getFrame() + 1;
			int max = shotSprites[i].getFrameCount() - 1;
			if (num >= max) num = max;
			
			int showPower = shotPower * num / max;

			// The label is anchored at the bottom-right of the current frame, or at the mirrored
			// left side for lanes right of centre.
			int y = shotSprites[i].getY() + shotSheet.getFrame(shotSprites[i].getFrameId()).getHeight(0) + shotSheet.getFrame(shotSprites[i].getFrameId()).getOffsetY(0);
			int x = shotSprites[i].getX() + shotSheet.getFrame(shotSprites[i].getFrameId()).getWidth(0) + shotSheet.getFrame(shotSprites[i].getFrameId()).getOffsetX(0);

			if (shotLanes[i] > 2) {
				x = shotSprites[i].getX() - shotSheet.getFrame(shotSprites[i].getFrameId()).getWidth(0) - shotSheet.getFrame(shotSprites[i].getFrameId()).getOffsetX(0);
			}

			// The edge lanes pull the label 25 pixels back toward the centre.
			if (shotLanes[i] == 0) x += 25;
			if (shotLanes[i] == 4) x -= 25;
			
			// The triple-shot label disappears on the last two frames, whereas the single shot
			// hides it only on the last frame.
			if ((shotSprites[i].getFrame() + 2) < (shotSprites[i].getFrameCount())) {
				GameScreen.drawText(g, "HIT " + showPower, x, y, 17);
			}
		}
	}

	public void paintHitText(Graphics g) {
		GameScreen.selectFont(1);

		int num = shotSprite.getFrame() + 1;
		int max = shotSprite.getFrameCount() - 1;
		if (num >= max) num = max;
		
		int showPower = shotPower * num / max;

		int y = shotSprite.getY() + shotSheet.getFrame(shotSprite.getFrameId()).getHeight(0) + shotSheet.getFrame(shotSprite.getFrameId()).getOffsetY(0);
		int x = shotSprite.getX() + shotSheet.getFrame(shotSprite.getFrameId()).getWidth(0) + shotSheet.getFrame(shotSprite.getFrameId()).getOffsetX(0);

		if (aimLane > 2) {
			x = shotSprite.getX() - shotSheet.getFrame(shotSprite.getFrameId()).getWidth(0) - shotSheet.getFrame(shotSprite.getFrameId()).getOffsetX(0);
		}

		if (aimLane == 0) x += 25;
		else if (aimLane == 4) x -= 25;
			
		if ((shotSprite.getFrame() + 1) < (shotSprite.getFrameCount())) {
			GameScreen.drawText(g, "HIT " + showPower, x, y, 17);
		}
	}
	
	// -------------------------------------------------------------------------------------
	public void scoreShot() {
		switch (shotIndex % 4) {
		// Each case sets superShot for base 0 only, takes the level's points and coins for the
		// base, and doubles the coins while bonus D runs.
		case 0: superShot = true;
				shotHit = SHOT_POINTS[level][0];
				shotCoin = SHOT_COINS[level][0];
				if (bonusTimerD > 0) {
					shotCoin = SHOT_COINS[level][0] * 2; 
				}
				break;
		case 1: superShot = false;
				shotHit = SHOT_POINTS[level][1];
				shotCoin = SHOT_COINS[level][1];
				if (bonusTimerD > 0) {
					shotCoin = SHOT_COINS[level][1] * 2; 
				}
				break;
		case 2: superShot = false;
				shotHit = SHOT_POINTS[level][2];
				shotCoin = SHOT_COINS[level][2];
				if (bonusTimerD > 0) {
					shotCoin = SHOT_COINS[level][2] * 2; 
				}
				break;
		case 3: superShot = false;
				shotHit = SHOT_POINTS[level][3];
				shotCoin = SHOT_COINS[level][3];
				if (bonusTimerD > 0) {
					shotCoin = SHOT_COINS[level][3] * 2; 
				}
				break;
		}
		
		// Bonus B then triples both values: points 10 and coins 2 with D and B active become 30
		// points and 12 coins.
		if (bonusTimerB > 0) {
			shotHit = shotHit * 3;
			shotCoin = shotCoin * 3;
		}

		// Each target flagged as hit adds the per-base table values, with type 1 using the special
		// tables; bonus B does not multiply these.
		for (int i = 0; i < targets.size(); i++) {
			Target t = (Target)targets.elementAt(i);
			if (t.hit) {
				if (t.type == 1) {
					targetHit += SPECIAL_TARGET_POINTS[shotIndex % 4];
					targetCoin += SPECIAL_TARGET_COINS[shotIndex % 4];
				}
				else {
					targetHit += TARGET_POINTS[shotIndex % 4];
					targetCoin += TARGET_COINS[shotIndex % 4];
				}
			}
		}
		
		// Doubles the accumulated target coins while bonus D runs.
		if (bonusTimerD > 0) {
			targetCoin += targetCoin;
		}
		
		score += shotHit + targetHit;
		coinTotal += shotCoin + targetCoin;
		
		// The total score never stays below 0 after a round.
		if (score < 0) score = 0;
	}
	
	public void paintScoreLines(Graphics g) {
		GameScreen.selectFont(2);

		int y = 295;
		// State 3 moves the lines up to y=95, above the outcome picture.
		if (state == 3) y = 95;

		// With target points there are three lines starting 10 pixels higher (285, 305, 325);
		// otherwise two lines at 295 and 315.
		if (targetHit != 0) {
			y -= 10;
			if (superShot) {
				if (shotHit != 0) GameScreen.drawText(g, "Super Shot +" + shotHit, 180, y, 17);
				else 			  GameScreen.drawText(g, "Super Shot " + shotHit, 180, y, 17);
			}
			else {
				if (shotHit != 0) GameScreen.drawText(g, "Hit +" + shotHit, 180, y, 17);
				else 			  GameScreen.drawText(g, "Hit " + shotHit, 180, y, 17);
			}
				
			if (targetHit > 0)  GameScreen.drawText(g, "Target +" + targetHit, 180, y + 20, 17);
			else 			  GameScreen.drawText(g, "Target " + targetHit, 180, y + 20, 17);
			
			// A plus sign is prefixed only for nonzero totals, so a zero value prints without one.
			if ((shotCoin + targetCoin) != 0) GameScreen.drawText(g, "Coin +" + (shotCoin + targetCoin), 180, y + 40, 17);
			else 			  			      GameScreen.drawText(g, "Coin " + (shotCoin + targetCoin), 180, y + 40, 17);
		}
		else {
			if (superShot) {
				if (shotHit > 0) GameScreen.drawText(g, "Super Shot +" + shotHit, 180, y, 17);
				else 			 GameScreen.drawText(g, "Super Shot " + shotHit, 180, y, 17);

			}
			else {
				if (shotHit > 0)	GameScreen.drawText(g, "Hit +" + shotHit, 180, y, 17);
				else 				GameScreen.drawText(g, "Hit " + shotHit, 180, y, 17);
			}
			
			if ((shotCoin + targetCoin) > 0) GameScreen.drawText(g, "Coin +" + (shotCoin + targetCoin), 180, y + 20, 17);
			else 			 			     GameScreen.drawText(g, "Coin " + (shotCoin + targetCoin), 180, y + 20, 17);
		}
	}
	
	// -------------------------------------------------------------------------------
	// LOADING STEPS
	void loadStep() {
		// Called with loadingProgress in steps of 10, one resource group per step. Only steps 10 and
		// 20 fall through to the session reset below. Every other step returns early.
		try {
			switch (GameScreen.loadingProgress) {
				case 10: game.initEndScene();
					break;
				case 20:
					break;
				case 30: loadShotSprites();
					ResourceLoader.finishLoad();
					return;
				case 40: loadAimSprites();
					ResourceLoader.finishLoad();
					loadCueSprites();
					ResourceLoader.finishLoad();
					return;
				case 50: loadTargetSheet();
					ResourceLoader.finishLoad();
					return;
				case 60: loadSuperShotSprites();
					ResourceLoader.finishLoad();
					loadOutcomeSprites();
					ResourceLoader.finishLoad();
					return;
				case 70: loadDialogSprites();
					ResourceLoader.finishLoad();
					return;
				case 80: game.loadPauseSheet();
					ResourceLoader.finishLoad();
					return;
				case 90:
					return;
				default:
					return;
			}

			// steps 10 and 20 reset the session and load the scene sprites
			bonusTimerD = 0;

			pendingBonusA = 0;
			pendingBonusB = 0;
			pendingBonusC = 0;
			pendingBonusD = 0;

			// coinTotal is static, so without this reset a new session would start with the
			// previous session's coins.
			coinTotal = 0;

			// Both steps 10 and 20 reach this block, so the list and the game sprites are built
			// twice per full load.
			targets = new Vector(0, 0);
			loadGameSprites();
			ResourceLoader.finishLoad();
		}
		catch (Exception ex) { 
			// The exception is recorded and printed but not rethrown.
			errorText = ex.getMessage() + "  " + GameScreen.loadingProgress; 
			ex.printStackTrace();
		}
	}

	public void loadGameSprites() {
		Frame[] f;
		SpriteSheet s;
		// Every loader here follows the same order: load the frames and sheet, call finishLoad,
		// then attach the frames with setFrames.
		f = ResourceLoader.loadFrames(10241);
		s = ResourceLoader.loadSheet(10240);

		ResourceLoader.finishLoad();

		s.setFrames(f);
		ballSprite = new Animator();
		ballSprite.setSheet(s);
		ballSprite.setAnimation(0);
		// All eight figures start on the centre line x=180, at y=406 or 460, the positions
		// resetRound restores.
		ballSprite.setX(180);
		ballSprite.setY(406);
		
		batterSprite = new Animator();
		batterSprite.setSheet(s);
		batterSprite.setAnimation(1);
		batterSprite.setX(180);
		batterSprite.setY(406);

		fielderSprite = new Animator();
		fielderSprite.setSheet(s);
		fielderSprite.setAnimation(2);
		fielderSprite.setX(180);
		fielderSprite.setY(460);
		
		runnerSprite = new Animator(); 
		runnerSprite.setSheet(s);
		runnerSprite.setAnimation(3);
		runnerSprite.setX(180);
		runnerSprite.setY(460);

		bowlerSprite = new Animator();
		bowlerSprite.setSheet(s);
		bowlerSprite.setAnimation(4);
		bowlerSprite.setX(180);
		bowlerSprite.setY(406);

		wicketSprite = new Animator();
		wicketSprite.setSheet(s);
		wicketSprite.setAnimation(5);
		wicketSprite.setX(180);
		wicketSprite.setY(406);

		leftFielder = new Animator();
		leftFielder.setSheet(s);
		leftFielder.setAnimation(6);
		leftFielder.setX(180);
		leftFielder.setY(460);

		rightFielder = new Animator();
		rightFielder.setSheet(s);
		rightFielder.setAnimation(7);
		rightFielder.setX(180);
		rightFielder.setY(460);
	}

	public void loadDialogSprites() {
		Frame[] f;
		
		f = ResourceLoader.loadFrames(17411);
		dialogSheet = ResourceLoader.loadSheet(17409);
		ResourceLoader.finishLoad();

		dialogSheet.setFrames(f);
		dialogPanel = new Animator();
		dialogPanel.setSheet(dialogSheet);
		dialogPanel.setAnimation(0);
		dialogPanel.setX(180);
		dialogPanel.setY(510);

		dialogIcon = new Animator();
		dialogIcon.setSheet(dialogSheet);
		dialogIcon.setAnimation(4);
		dialogIcon.setX(180);
		dialogIcon.setY(506);

		scoreBoard = new Animator();
		scoreBoard.setSheet(dialogSheet);
		scoreBoard.setX(180);
		scoreBoard.setY(385);

		// The scoreboard animation depends on mode, so mode must be set before step 70 runs.
		if (mode == 0) scoreBoard.setAnimation(1);
		else scoreBoard.setAnimation(2);

		// Both popups start on animation 0 and receive their real animation in startBonus.
		popupA = new Animator();
		popupA.setSheet(dialogSheet);
		popupA.setAnimation(0);
		popupA.setX(180);
		popupA.setY(385);

		popupB = new Animator();
		popupB.setSheet(dialogSheet);
		popupB.setAnimation(0);
		popupB.setX(180);
		popupB.setY(385);
		
		bottomBanner = new Animator();
		bottomBanner.setSheet(dialogSheet);
		bottomBanner.setAnimation(13);
		bottomBanner.setX(180);
		bottomBanner.setY(640);

		continueLabel = new Animator();
		continueLabel.setSheet(dialogSheet);
		continueLabel.setAnimation(14);
		continueLabel.setX(160);
		continueLabel.setY(305);

		bottomPanel = new Animator();
		bottomPanel.setSheet(dialogSheet);
		bottomPanel.setAnimation(15);
		bottomPanel.setX(180);
		bottomPanel.setY(640);

		pauseButton = new Animator();
		pauseButton.setSheet(dialogSheet);
		pauseButton.setAnimation(16);
		pauseButton.setX(0);
		pauseButton.setY(255);

		// The menu button mirrors the pause button: if the pause button's left edge lands at x=10
		// and the menu button is 40 wide, the menu button is placed at 360-10-40 = 310.
		int buty = pauseButton.getY() + dialogSheet.getFrame(pauseButton.getFrameId()).getOffsetY(0);
		int butx = pauseButton.getX() + dialogSheet.getFrame(pauseButton.getFrameId()).getOffsetX(0);

		menuButton = new Animator();
		menuButton.setSheet(dialogSheet);
		menuButton.setAnimation(17);
		menuButton.setX(360 - butx - menuButton.getWidth(0));
		menuButton.setY(buty);
		
		centerPlate = new Animator();
		centerPlate.setSheet(dialogSheet);
		centerPlate.setAnimation(18);
		centerPlate.setX(240);
		centerPlate.setY(320);

		f = ResourceLoader.loadFrames(17410);
		hintSheet = ResourceLoader.loadSheet(17408);
		ResourceLoader.finishLoad();

		hintSheet.setFrames(f);
		hintSprite = new Animator();
		hintSprite.setSheet(hintSheet);
		hintSprite.setAnimation(0);
		hintSprite.setX(4);
		hintSprite.setY(480);

	}
	
	public void loadCueSprites() {
		Frame[] f;
		
		f = ResourceLoader.loadFrames(9217);
		batSheet = ResourceLoader.loadSheet(9216);
		ResourceLoader.finishLoad();

		batSheet.setFrames(f);
		batSprite = new Animator();
		batSprite.setSheet(batSheet);
		batSprite.setAnimation(1);
		// Bat and cursor start at x=155, the value resetRound restores.
		batSprite.setX(155);
		batSprite.setY(560);
	
		f = ResourceLoader.loadFrames(11267);
		cursorSheet = ResourceLoader.loadSheet(11265);
		ResourceLoader.finishLoad();

		cursorSheet.setFrames(f);
		cursorSprite = new Animator();
		cursorSprite.setSheet(cursorSheet);
		cursorSprite.setAnimation(1);
		cursorSprite.setX(155);
		cursorSprite.setY(640);

		
	}

	public void loadSuperShotSprites() {
		Frame[] f;
		
		f = ResourceLoader.loadFrames(13313);
		superShotPanelSheet = ResourceLoader.loadSheet(13312);
		ResourceLoader.finishLoad();

		superShotPanelSheet.setFrames(f);
		superShotPanel = new Animator();
		superShotPanel.setSheet(superShotPanelSheet);
		superShotPanel.setAnimation(0);
		superShotPanel.setX(0);
		superShotPanel.setY(142);

		f = null;
		// A level outside 0..4 leaves superShotSheet null and fails at setFrames. The same holds for
		// aimSheet in loadAimSprites.
		switch (level) {
			case 0: f = ResourceLoader.loadFrames(16387); superShotSheet = ResourceLoader.loadSheet(16385); break;
			case 1: f = ResourceLoader.loadFrames(19459); superShotSheet = ResourceLoader.loadSheet(19457); break;
			case 2: f = ResourceLoader.loadFrames(20483); superShotSheet = ResourceLoader.loadSheet(20481); break;
			case 3: f = ResourceLoader.loadFrames(21506); superShotSheet = ResourceLoader.loadSheet(21504); break;
			case 4: f = ResourceLoader.loadFrames(22531); superShotSheet = ResourceLoader.loadSheet(22529); break;
		}
		ResourceLoader.finishLoad();
		
		// The super-shot sheet is chosen by level, so level must be set before step 60 runs.
		superShotSheet.setFrames(f);
		superShotSprite = new Animator();
		superShotSprite.setSheet(superShotSheet);
		superShotSprite.setAnimation(0);
		superShotSprite.setX(60);
		superShotSprite.setY(200);
	}

	public void loadOutcomeSprites() {
		Frame[] f;
		
		f = ResourceLoader.loadFrames(14337);
		outcomeSheet = ResourceLoader.loadSheet(14336);
		ResourceLoader.finishLoad();

		outcomeSheet.setFrames(f);
		outcomeSprite = new Animator();
		outcomeSprite.setSheet(outcomeSheet);
		outcomeSprite.setAnimation(0);
		outcomeSprite.setX(180);
		outcomeSprite.setY(440);
	}

	public void loadAimSprites() {
		Frame[] f = null;
		switch (level) {
			case 0: f = ResourceLoader.loadFrames(16386); aimSheet = ResourceLoader.loadSheet(16384); break;
			case 1: f = ResourceLoader.loadFrames(19458); aimSheet = ResourceLoader.loadSheet(19456); break;
			case 2: f = ResourceLoader.loadFrames(20482); aimSheet = ResourceLoader.loadSheet(20480); break;
			case 3: f = ResourceLoader.loadFrames(21507); aimSheet = ResourceLoader.loadSheet(21505); break;
			case 4: f = ResourceLoader.loadFrames(22530); aimSheet = ResourceLoader.loadSheet(22528); break;
		}
		ResourceLoader.finishLoad();
		
		// The aim sheet is chosen by level, so level must be set before step 40 runs.
		aimSheet.setFrames(f);
		aimSprite = new Animator();
		aimSprite.setSheet(aimSheet);
		aimSprite.setAnimation(0);
		aimSprite.setX(145);
		aimSprite.setY(590);

		
		f = ResourceLoader.loadFrames(11266);
		cueSheet = ResourceLoader.loadSheet(11264);
		ResourceLoader.finishLoad();
		
		cueSheet.setFrames(f);
		cueSprite = new Animator();
		cueSprite.setSheet(cueSheet);
		cueSprite.setAnimation(0);
		cueSprite.setX(145);
		cueSprite.setY(590);

		// Base at (180,590) with an apex 282 pixels higher; setAim reads ballSprite, so this step
		// needs the game sprites from steps 10/20.
		setTargetGeometry(180, 590, 282, aimWidth);
		setAim(0);
		// Centres the aim on rotateLane: lane 2 gives 71*2+35 = 177.
		setAim(71 * rotateLane + (71 / 2));
	}

	public void loadTargetSheet() {
		Frame[] f = ResourceLoader.loadFrames(12289);
		targetSheet = ResourceLoader.loadSheet(12288);
		ResourceLoader.finishLoad();

		targetSheet.setFrames(f);
	}

	public void loadShotSprites() {
		Frame[] f = ResourceLoader.loadFrames(23553);
		shotSheet = ResourceLoader.loadSheet(23552);
		ResourceLoader.finishLoad();

		shotSheet.setFrames(f);
		shotSprite = new Animator();
		shotSprite.setSheet(shotSheet);
		shotSprite.setAnimation(0);
		shotSprite.setX(180);
		shotSprite.setY(100);

		// These animations and transforms are only starting values; prepareShot sets each sprite's
		// animation and transform before every triple shot.
		shotSprites = new Animator[3];
		for (int i = 0; i < shotSprites.length; i++) {
			shotSprites[i] = new Animator();
			shotSprites[i].setSheet(shotSheet);
			shotSprites[i].setAnimation(0);
			shotSprites[i].setX(180);
			shotSprites[i].setY(100);
		}
		shotSprites[0].setAnimation(0);
		shotSprites[1].setAnimation(2);
		shotSprites[2].setAnimation(4);
		// Transform 2 is the same value prepareShot gives to lanes right of centre.
		shotSprites[2].setTransform(2);
	}

	void releaseResources() {
		// Drops all sprite and sheet references; tick and paint would fail on null until loadStep
		// rebuilds them.
		if (targets != null) targets.removeAllElements();
		targets = null;
		targetSheet = null;

		hintSprite = null;
		hintSheet = null;

		pauseButton = null;
		menuButton = null;
		centerPlate = null;
		bottomPanel = null;
		bottomBanner = null;
		continueLabel = null;

		dialogPanel = null;
		dialogIcon = null;
		popupA = null;
		popupB = null;
		scoreBoard = null;
		dialogSheet = null;

		superShotPanel = null;
		superShotPanelSheet = null;

		outcomeSprite = null;
		outcomeSheet = null;
	
		superShotSprite = null;
		superShotSheet = null;

		cursorSprite = null;
		cursorSheet = null;

		ballSprite = null;
		fielderSprite = null;
		batterSprite = null;
		runnerSprite = null;
		bowlerSprite = null;
		wicketSprite = null;

		leftFielder = null;
		rightFielder = null;


		shotSprite = null;
		shotSheet = null;
		shotSprites = null;

		aimSprite = null;
		aimSheet = null;
		cueSprite = null;
		cueSheet = null;

		batSprite = null;
		batSheet = null;

		superShotPanel = null;
		superShotPanelSheet = null;
		
		outcomeSprite = null;
		outcomeSheet = null;
		
		superShotSprite = null;
		superShotSheet = null;

		// Requests garbage collection once the references are dropped, then lets game release its
		// pause sheet.
		System.gc();
		game.releasePauseSheet();
	}


	// LOGIC
	public void tick(int time) {
		frameTime = time;

		// handleRotation runs on every state-0 tick, but its move is applied only on even frames
		// by handleRotationDone.
		if (state == 0) {
			handleRotation();
		}

		frameCounter++;
		if (frameCounter % 2 == 0) {
			if (state == 0) {
				handleRotationDone();
				frameCounter = 0;
			}
		}

		// Fielders, batter, cursor and aim advance in every state.
		updateFielders();
		updateBatterState();
		updateAim();

		// The state is re-read before each check, so a hit that switches updateShotState to state
		// 3 also runs updateTargetHitState in the same tick.
		if (state == 2) updateShotState();
		
		if (state == 5) updateSuperShotState();
		if (state == 3) updateTargetHitState();
	
		// Spawning acts only in state 0 with an empty list; updateTargets advances targets once
		// they are spawned.
		spawnTargets();
		updateTargets();
		
		computeHitPoint();
	}

	// ROTATION: moves the aim to the lane picked by handleRotation
	public void handleRotationDone() {
		// left & right
		if (rotatingLeft) {
				// Both directions set the aim to the centre of rotateLane; rotateLane 1 gives
				// setAim(106), which also updates currentLane.
				int laneX = (71 * rotateLane + (71 / 2));
				setAim(laneX);
		}
		else if (rotatingRight) {
				int laneX = (71 * rotateLane + (71 / 2));
				setAim(laneX);
		}

		rotatingLeft = false;
		rotatingRight = false;
	}

	// advances the two side fielder animations
	public void updateFielders() {
		leftFielder.update(frameTime);
		rightFielder.update(frameTime);
	}

	//BATTER: bat and cursor
	public void updateBatterState() {
		// Bonus C halves the elapsed time, so the bat and cursor run at half speed.
		int tempTime = frameTime;
		if (bonusTimerC > 0) tempTime = frameTime / 2;

		batSprite.update(tempTime);

		boolean cursorDone = cursorSprite.update(tempTime);
		// Fires on every tick the cursor rests on its second-to-last frame in state 1.
		if (GameScreen2.state == 1 && cursorSprite.getFrame() == cursorSprite.getFrameCount() - 2) {
			GameScreen.stopSound();
			GameScreen.playSound(GameScreen.sound3);
			showOutText = true;
		}
		
		// The cursor ending in state 1 means the window closed without an accepted shot, so the
		// round ends as a miss.
		if (GameScreen2.state == 1 && !cursorDone) {
			aimSprite.setAnimation(0);

			if (GameScreen2.state == 1) {
				setState(0);
				
				applyBonusTimers();
				
				// Both modes count the round; only the non-zero mode also counts a wicket.
				if (mode == 0) progress++;
				else {
					progress++;
					wicketsTaken++;
				}

				// Runs after setState(0), so reaching the limit replaces the new round with the
				// continue dialog.
				checkTargetLimit();
			}

		}
	}

	public void updateSuperShotState() {
		superShotPanel.update(frameTime);
		boolean show = superShotSprite.update(frameTime);

		// Each checkpoint plays its sound once, at frames 0, 3 and 6.
		if ((superShotSprite.getFrame() == 0) && !checkpointA) {
			checkpointA = true;
			GameScreen.stopSound();
			GameScreen.playSound(GameScreen.sound2);
		}

		if ((superShotSprite.getFrame() == 3) && !checkpointB) {
			checkpointB = true;
			GameScreen.stopSound();
			GameScreen.playSound(GameScreen.sound2);
		}

		if ((superShotSprite.getFrame() == 6) && !checkpointC) {
			checkpointC = true;

			GameScreen.stopSound();
			GameScreen.playSound(GameScreen.sound2);
		}

		// When the sequence ends, the actual shot flight (state 2) starts with its own sound.
		if (!show) {
			setState(2);
			GameScreen.stopSound();
			GameScreen.playSound(GameScreen.sound5);
		}
	}

	public void updateTargetHitState() {
		boolean show = outcomeSprite.update(frameTime);
		// The sound restarts on each tick that frame 2 shows, and the target type picks the clip.
		if (outcomeSprite.getFrame() == 2) {
			if (lastTargetType == 1) {
				GameScreen.stopSound();
				GameScreen.playSound(GameScreen.sound6);
			}
			else if (lastTargetType == 2) {
				GameScreen.stopSound();
				GameScreen.playSound(GameScreen.sound11);
			}
			else if (lastTargetType == 3) {
				GameScreen.stopSound();
				GameScreen.playSound(GameScreen.sound8);
			}
			else if (lastTargetType == 4) {
				GameScreen.stopSound();
				GameScreen.playSound(GameScreen.sound9);
			}
			else {
				GameScreen.stopSound();
				GameScreen.playSound(GameScreen.sound4);
			}
		}
		
		if (!show) {
			// Scores once on the first tick after the animation ends, then waits 26 ticks before
			// starting the next round.
			if (pauseTicks == 0) {
				scoreShot();
			}
			pauseTicks++;

			if (pauseTicks > 25) {
				pauseTicks = 0;
							
				aimSprite.setAnimation(0);
				setState(0);

				applyBonusTimers();

				// A hit counts a round but never a wicket, and the limit is checked only in mode
				// 0.
				progress++;
			
				if (mode == 0) checkTargetLimit();
			}
		}
	}

	public void checkTargetLimit() {
		// Uses >= so reaching the limit exactly ends play: with a goal of 30, the 30th round opens
		// the continue dialog.
		if (mode == 0) {
			if (progress >= progressGoal) {	
				setState(4);
			}
		}
		else {
			if (wicketsTaken >= wicketLimit) {
				setState(4);
			}
		}
	}

	public void updateAim() {
		// The aim animation is frozen during the super-shot sequence.
		if (state != 5) {
			aimSprite.update(frameTime);
		}
	}

	public void updateShotState() {
		if (bonusTimerB > 0) {
			for (int i = 0; i < shotSprites.length; i++) {
				// All three sprites advance, but shotActive keeps only the third one's result.
				shotActive = shotSprites[i].update(frameTime);
			}

			// The shot counts as done once its frame y-offset starts rising again after frame 5,
			// meaning the ball passed its peak. paint() then changes the draw order for the shot.
			// lastOffsetY is reset to 1000 before each shot so the first frame never counts as
			// rising.
			if (!shotDone) {
				int offsetY = shotSheet.getFrame(shotSprites[0].getFrameId()).getOffsetY(0);
				if (offsetY > lastOffsetY && shotSprites[0].getFrame() > 5) shotDone = true;
				else lastOffsetY = offsetY;
			}
	
			// Each sprite's animation is its base plus lane*4, so % 4 recovers the base that
			// scoreShot uses. Base 1 reaches layer-0 targets and base 0 reaches layer-1 targets,
			// and a table value of -1 means that target type cannot be hit.
			for (int i = 0; i < shotLanes.length; i++) {
				for (int j = 0; j < targets.size(); j++) {
					Target t = (Target)targets.elementAt(j);
					if ((shotLanes[i] == t.lane) && !t.hit) {
						// Triple-shot hits only flag targets and do not change the state; they are
						// scored when the shot ends.
						if (shotSprites[i].getAnimation() % 4 == 1) {
							if (t.layer == 0) {
								if (TARGET_HIT_FRAMES[shotLanes[i]][t.type][0] != -1) {
									if (shotSprites[i].getFrame() == TARGET_HIT_FRAMES[shotLanes[i]][t.type][0]) {	
										t.onHit();
									}
								}
							}
						}
						else if (shotSprites[i].getAnimation() % 4 == 0) {
								if (t.layer == 1) {
									if (TARGET_HIT_FRAMES[shotLanes[i]][t.type][1] != -1) {
										if (shotSprites[i].getFrame() == TARGET_HIT_FRAMES[shotLanes[i]][t.type][1]) {
											t.onHit();
										}
									}
								}
						}
					}
				}
			}

			// Same round-end sequence as updateTargetHitState, with sound 12 added for base 0.
			if (!shotActive) {
				if (pauseTicks == 0) {
					scoreShot();

					if (shotSprites[0].getAnimation() % 4 == 0) {
						GameScreen.stopSound();
						GameScreen.playSound(GameScreen.sound12);
					}
				}
				pauseTicks++;

				if (pauseTicks > 25) {
					pauseTicks = 0;
								
					aimSprite.setAnimation(0);
					setState(0);

					applyBonusTimers();

					progress++;
				
					if (mode == 0) checkTargetLimit();
				}
			}
		}
		else {
			// Single-shot flight: a hit switches to state 3 mid-flight; otherwise the shot ends
			// here and is scored.
			shotActive = shotSprite.update(frameTime);

			if (!shotDone) {
				int offsetY = shotSheet.getFrame(shotSprite.getFrameId()).getOffsetY(0);
				if (offsetY > lastOffsetY && shotSprite.getFrame() > 5) shotDone = true;
				else lastOffsetY = offsetY;
			}
	
			for (int i = 0; i < targets.size(); i++) {
				Target t = (Target)targets.elementAt(i);
				if ((aimLane == t.lane) && !t.hit) {
					// Only bases 1 and 0 can hit a target; bases 2 and 3 pass over every target.
					if (shotIndex % 4 == 1) {
						if (t.layer == 0) {
							if (TARGET_HIT_FRAMES[aimLane][t.type][0] != -1) {
								// The single shot compares against the hit frame minus one, while
								// the triple shot uses the exact frame. Hitting a target switches
								// to state 3, so updateShotState stops running and scoring moves
								// to updateTargetHitState.
								if (shotSprite.getFrame() == TARGET_HIT_FRAMES[aimLane][t.type][0] - 1) {
									lastTargetType = t.type;
									lastTargetLayer = t.layer;
									t.onHit();
									setState(3);
								}
							}
						}
					}
					else if (shotIndex % 4 == 0) {
							if (t.layer == 1) {
								if (TARGET_HIT_FRAMES[aimLane][t.type][1] != -1) {
									if (shotSprite.getFrame() == TARGET_HIT_FRAMES[aimLane][t.type][1] - 1) {
										lastTargetType = t.type;
										lastTargetLayer = t.layer;
										t.onHit();
										setState(3);
									}
								}
							}
					}
				}
			}

			// Reached only when no hit switched the state, so the round ends without target
			// points.
			if (!shotActive) {
				if (pauseTicks == 0) {
					scoreShot();

					if (shotIndex % 4 == 0) {
						GameScreen.stopSound();
						GameScreen.playSound(GameScreen.sound12);
					}
				}
				pauseTicks++;

				if (pauseTicks > 25) {
					pauseTicks = 0;
								
					aimSprite.setAnimation(0);
					setState(0);

					applyBonusTimers();

					progress++;
				
					if (mode == 0) checkTargetLimit();
				}
			}
		}
	}

	public void prepareShot() {
		int offset = GameScreen.randomRange(0, 4);
		
		// Called only with judgement 0..4, which indexes the table; levels 3 and 4 or bonus A use
		// the alternate table.
		if (level == 3 || level == 4 || bonusTimerA > 0) {
			shotIndex = ALT_SHOT_ANIMATIONS[judgement];
		}
		else {
			shotIndex = SHOT_ANIMATIONS[judgement]; 
		}
		

		if (bonusTimerB > 0) {
			setShotLanes();
			// For example, base 1 in lane 3 gives animation 13.
			shotSprites[0].setAnimation(shotIndex + shotLanes[0] * 4);
			shotSprites[1].setAnimation(shotIndex + shotLanes[1] * 4);
			shotSprites[2].setAnimation(shotIndex + shotLanes[2] * 4);

			// Lanes right of centre use transform 2 and the others 0.
			for (int i = 0; i < shotSprites.length; i++) {
				if (shotLanes[i] > 2) {
					shotSprites[i].setTransform(2);
				}
				else {
					shotSprites[i].setTransform(0);
				}
			}
			// shotIndex is raised the same way in both paths so that % 4 still returns the base.
			shotIndex += aimLane * 4;
			return;
		}

		// Base 1 with aimLane 3 gives shotIndex 13, which selects animation 13 and is mirrored
		// because the lane is right of centre.
		shotIndex += aimLane * 4;

		if (aimLane > 2) {
			shotSprite.setTransform(2);
		}
		else {
			shotSprite.setTransform(0);
		}
		shotSprite.setAnimation(shotIndex);
	}

	public void setShotLanes() {
		// Chooses three adjacent lanes around the aim, clamped to 0..4: aim lanes 0 and 1 both
		// give 0,1,2, and lanes 3 and 4 both give 2,3,4.
		switch (aimLane) {
		case 0: shotLanes[0] = 0; shotLanes[1] = 1; shotLanes[2] = 2; break;
		case 1: shotLanes[0] = 0; shotLanes[1] = 1; shotLanes[2] = 2; break;
		case 2: shotLanes[0] = 1; shotLanes[1] = 2; shotLanes[2] = 3; break;
		case 3: shotLanes[0] = 2; shotLanes[1] = 3; shotLanes[2] = 4; break;
		case 4: shotLanes[0] = 2; shotLanes[1] = 3; shotLanes[2] = 4; break;
		}
	}

	public void spawnTargets() {
		if (state == 0) {
			int banB = -1;
			int banA = -1;
			int banD = -1;
			int banC = -1;

			boolean spawnBonusC = true;
			
			// Each ban holds the target type of a bonus; random picks reroll any banned type, but
			// the progress steps that force a fixed type bypass it.
			if (level == 3 || level == 4) {
				banA = 2;
			}
			
			if (bonusTimerA > 0) {
				banA = 2;
			}

			if (bonusTimerB > 0) {
				banB = 4;			
			}
			
			if (bonusTimerC > 0) {
				banC = 5;			
			}
			
			if (bonusTimerD > 0) {
				banD = 3;			
			}

			// with two or more bonuses running, all bonus target types are excluded
			if (level != 3 && level != 4) {
				if (((banA != -1) && (banB != -1)) || ((banA != -1) && (banC != -1)) || ((banA != -1) && (banD != -1)) ||
								((banB != -1) && (banC != -1)) || ((banB != -1) && (banD != -1)) || ((banC != -1) && (banD != -1))) {
					spawnBonusC = false;
					banA = 2;
					banB = 4;
					banC = 5;
					banD = 3;
				}
			}
			else {
				// On levels 3 and 4 banA is already set, so A is left out of this pair test and
				// only two of B, C and D trigger it.
				if (((banB != -1) && (banC != -1)) || ((banB != -1) && (banD != -1)) || 
								((banC != -1) && (banD != -1))) {
					spawnBonusC = false;
					banA = 2;
					banB = 4;
					banC = 5;
					banD = 3;
				}
			}

			// With progress 0 or 1 nothing is added, so this block reruns on each state-0 tick and
			// keeps resetting lastRandomLane.
			if (targets.size() == 0) {
				int targetVariant = 0;
				// Variant 1 applies on levels 3 and 4 or while bonus A runs.
				if (level == 3 || level == 4 || bonusTimerA > 0) {
					targetVariant = 1;
				}
				
				// Decides whether a second target appears from progress 6 on; progress 5 always
				// adds two targets.
				int num = GameScreen.randomRange(1, 2);

				// Difficulty ladder by progress: 2 gives type 0, 3 type 1, 4 and 5 early types, 6
				// an early type, 7 type 2 plus a mid type, 8 mid types, 9 type 3 plus a late type,
				// 10 late types, 11 type 4 plus an advanced type, 12 advanced types, 13 type 5
				// plus a final type, and 14 on final types.
				if (progress > 1) {
					if (progress <= 2) {
						// Rerolls until the lane differs from last round's first lane.
						int i = lastRandomLane;
						while (i == lastRandomLane) i = GameScreen.randomRange(0, 4);
						lastRandomLane = i;
						int index = 0;

						targets.addElement(new Target(index, i, targetVariant, targetSheet));
					}
					else if (progress <= 3) {
						int i = lastRandomLane;
						while (i == lastRandomLane) i = GameScreen.randomRange(0, 4);
						lastRandomLane = i;
						int index = 1;

						targets.addElement(new Target(index, i, targetVariant, targetSheet));
					}
					else if (progress <= 4) {
						int i = lastRandomLane;
						while (i == lastRandomLane) i = GameScreen.randomRange(0, 4);
						lastRandomLane = i;
						int index = EARLY_TARGET_TYPES[GameScreen.randomRange(0, EARLY_TARGET_TYPES.length - 1)];

						targets.addElement(new Target(index, i, targetVariant, targetSheet));
					}
					else if (progress <= 5) {
						int i = lastRandomLane;

						while (i == lastRandomLane) i = GameScreen.randomRange(0, 4);
						lastRandomLane = i;
						// The second target's lane starts equal to the first target's and is
						// rerolled until it differs.
						int n = lastRandomLane;
						int index = EARLY_TARGET_TYPES[GameScreen.randomRange(0, EARLY_TARGET_TYPES.length - 1)];

						targets.addElement(new Target(index, i, targetVariant, targetSheet));

						while (n == lastRandomLane) n = GameScreen.randomRange(0, 4);
						int n2 = EARLY_TARGET_TYPES[GameScreen.randomRange(0, EARLY_TARGET_TYPES.length - 1)];

						targets.addElement(new Target(n2, n, targetVariant, targetSheet));
					}
					else if (progress <= 6) {
						int i = lastRandomLane;

						while (i == lastRandomLane) i = GameScreen.randomRange(0, 4);
						lastRandomLane = i;
						int index = EARLY_TARGET_TYPES[GameScreen.randomRange(0, EARLY_TARGET_TYPES.length - 1)];

						targets.addElement(new Target(index, i, targetVariant, targetSheet));

						if (num == 2) {
							int n = lastRandomLane;
							while (n == lastRandomLane) n = GameScreen.randomRange(0, 4);
							int n2 = EARLY_TARGET_TYPES[GameScreen.randomRange(0, EARLY_TARGET_TYPES.length - 1)];

							targets.addElement(new Target(n2, n, targetVariant, targetSheet));
						}
					}
					else if (progress <= 7) {
						int i = lastRandomLane;

						while (i == lastRandomLane) i = GameScreen.randomRange(0, 4);
						lastRandomLane = i;
						int index = 2;

						// Type 2 is banned on levels 3 and 4, so type 0 takes its place.
						if (level == 3 || level == 4) index = 0;
						
						targets.addElement(new Target(index, i, targetVariant, targetSheet));

						if (num == 2) {
							int n = lastRandomLane;
							while (n == lastRandomLane) n = GameScreen.randomRange(0, 4);
							int n2 = -1;
							while (n2 == -1) {
								n2 = MID_TARGET_TYPES[GameScreen.randomRange(0, MID_TARGET_TYPES.length - 1)];
								
								// Rerolls until the type is not a banned bonus type. If every
								// entry in the table were banned this would never end. The
								// all-banned case in the combined-bonus block sets spawnBonusC false
								// and bans 2,3,4,5, so each table drawn from here must keep at
								// least one other type.
								if ((n2 == banB) || (n2 == banA) || (n2 == banD) || (n2 == banC)) n2 = -1;
							}
							targets.addElement(new Target(n2, n, targetVariant, targetSheet));
						}
					}
					else if (progress <= 8) {
						int i = lastRandomLane;

						while (i == lastRandomLane) i = GameScreen.randomRange(0, 4);
						lastRandomLane = i;
						int index = -1;
						while (index == -1) {
							index = MID_TARGET_TYPES[GameScreen.randomRange(0, MID_TARGET_TYPES.length - 1)];
							if ((index == banB) || (index == banA) || (index == banD) || (index == banC)) index = -1;							
						}
						targets.addElement(new Target(index, i, targetVariant, targetSheet));

						if (num == 2) {
							int n = lastRandomLane;
							while (n == lastRandomLane) n = GameScreen.randomRange(0, 4);

							int n2 = -1;
							while (n2 == -1) {
								n2 = MID_TARGET_TYPES[GameScreen.randomRange(0, MID_TARGET_TYPES.length - 1)];
								
								if ((n2 == banB) || (n2 == banA) || (n2 == banD) || (n2 == banC)) n2 = -1;
							}
							targets.addElement(new Target(n2, n, targetVariant, targetSheet));
						}
					}
					else if (progress <= 9) {
						int i = lastRandomLane;

						while (i == lastRandomLane) i = GameScreen.randomRange(0, 4);
						lastRandomLane = i;
						int index = 3;

						targets.addElement(new Target(index, i, targetVariant, targetSheet));

						if (num == 2) {
							int n = lastRandomLane;
							while (n  == i) n = GameScreen.randomRange(0, 4);
							int n2 = -1;
							while (n2 == -1) {
								n2 = LATE_TARGET_TYPES[GameScreen.randomRange(0, LATE_TARGET_TYPES.length - 1)];
								
								if ((n2 == banB) || (n2 == banA) || (n2 == banD) || (n2 == banC)) n2 = -1;
							}

							targets.addElement(new Target(n2, n, targetVariant, targetSheet));
						}
					}
					else if (progress <= 10) {
						int i = lastRandomLane;

						while (i == lastRandomLane) i = GameScreen.randomRange(0, 4);
						lastRandomLane = i;
						int index = -1;
						while (index == -1) {
							index = LATE_TARGET_TYPES[GameScreen.randomRange(0, LATE_TARGET_TYPES.length - 1)];
							if ((index == banB) || (index == banA) || (index == banD) || (index == banC)) index = -1;							
						}

						targets.addElement(new Target(index, i, targetVariant, targetSheet));

						if (num == 2) {
							int n = lastRandomLane;
							while (n  == i) n = GameScreen.randomRange(0, 4);
							int n2 = -1;
							while (n2 == -1) {
								n2 = LATE_TARGET_TYPES[GameScreen.randomRange(0, LATE_TARGET_TYPES.length - 1)];
								
								if ((n2 == banB) || (n2 == banA) || (n2 == banD) || (n2 == banC)) n2 = -1;
							}

							targets.addElement(new Target(n2, n, targetVariant, targetSheet));
						}
					}
					else if (progress <= 11) {
						int i = lastRandomLane;

						while (i == lastRandomLane) i = GameScreen.randomRange(0, 4);
						lastRandomLane = i;
						int index = 4;
						
						// The fixed type 4 is replaced by a late type only when banA and banD are
						// both set; banB alone does not stop it.
						if ((banA != -1) && (banD != -1)) {
							while ((index == -1) || (index == banB) || (index == banA) || (index == banD) || (index == banC)) {
								index = LATE_TARGET_TYPES[GameScreen.randomRange(0, LATE_TARGET_TYPES.length - 1)];
							}
						}

						targets.addElement(new Target(index, i, targetVariant, targetSheet));

						if (num == 2) {
							int n = lastRandomLane;

							while (n == i) n = GameScreen.randomRange(0, 4);

							int n2 = -1;
							while (n2 == -1) {
								n2 = ADVANCED_TARGET_TYPES[GameScreen.randomRange(0, ADVANCED_TARGET_TYPES.length - 1)];
								
								if ((n2 == banB) || (n2 == banA) || (n2 == banD) || (n2 == banC)) n2 = -1;
							}

							targets.addElement(new Target(n2, n, targetVariant, targetSheet));
						}
					}
					else if (progress <= 12) {
						int i = lastRandomLane;

						while (i == lastRandomLane) i = GameScreen.randomRange(0, 4);
						lastRandomLane = i;

						int index = -1;
						while (index == -1) {
							index = ADVANCED_TARGET_TYPES[GameScreen.randomRange(0, ADVANCED_TARGET_TYPES.length - 1)];
							if ((index == banB) || (index == banA) || (index == banD) || (index == banC)) index = -1;							
						}
						targets.addElement(new Target(index, i, targetVariant, targetSheet));

						if (num == 2) {
							// While B runs, a first target of bonus type 2, 3 or 5 bans all bonus
							// types for the second target, so at most one bonus target appears.
							if ((banB > -1) && ((index == 2) || (index == 3) || (index == 5))) {
								banA = 2;
								banD = 3;
								banC = 5;
							}
							
							int n = lastRandomLane;
							while (n == i) n = GameScreen.randomRange(0, 4);

							int n2 = -1;
							while (n2 == -1) {
								n2 = ADVANCED_TARGET_TYPES[GameScreen.randomRange(0, ADVANCED_TARGET_TYPES.length - 1)];
								
								if ((n2 == banB) || (n2 == banA) || (n2 == banD) || (n2 == banC)) n2 = -1;
							}

							targets.addElement(new Target(n2, n, targetVariant, targetSheet));
						}
					}
					else if (progress <= 13) {
						int i = lastRandomLane;

						while (i == lastRandomLane) i = GameScreen.randomRange(0, 4);
						lastRandomLane = i;
						int index = 5;
						
						// Type 5 is forced at this progress step unless the combined-bonus rule
						// cleared spawnBonusC.
						if (!spawnBonusC) {
							index = -1;
							while (index == -1) {
								index = ADVANCED_TARGET_TYPES[GameScreen.randomRange(0, ADVANCED_TARGET_TYPES.length - 1)];
								if ((index == banB) || (index == banA) || (index == banD) || (index == banC)) index = -1;							
							}
						}
						
						targets.addElement(new Target(index, i, targetVariant, targetSheet));

						if (num == 2) {
							if ((banB > -1) && ((index == 2) || (index == 3) || (index == 5))) {
								banA = 2;
								banD = 3;
								banC = 5;
							}
							int n = lastRandomLane;
							while (n == i) n = GameScreen.randomRange(0, 4);

							int n2 = -1;

							while (n2 == -1) {
								n2 = FINAL_TARGET_TYPES[GameScreen.randomRange(0, FINAL_TARGET_TYPES.length - 1)];
								
								if ((n2 == banB) || (n2 == banA) || (n2 == banD) || (n2 == banC)) n2 = -1;
							}

							targets.addElement(new Target(n2, n, targetVariant, targetSheet));
						}
					}
					else if (progress <= 14) {
						int i = lastRandomLane;

						while (i == lastRandomLane) i = GameScreen.randomRange(0, 4);
						lastRandomLane = i;
						int index = -1;
						while (index == -1) {
							index = FINAL_TARGET_TYPES[GameScreen.randomRange(0, FINAL_TARGET_TYPES.length - 1)];
							if ((index == banB) || (index == banA) || (index == banD) || (index == banC)) index = -1;							
						}
						targets.addElement(new Target(index, i, targetVariant, targetSheet));

						if (num == 2) {
							if ((banB > -1) && ((index == 2) || (index == 3) || (index == 5))) {
								banA = 2;
								banD = 3;
								banC = 5;
							}
							int n = lastRandomLane;
							while (n == i) n = GameScreen.randomRange(0, 4);

							int n2 = -1;

							while (n2 == -1) {
								n2 = FINAL_TARGET_TYPES[GameScreen.randomRange(0, FINAL_TARGET_TYPES.length - 1)];
								
								if ((n2 == banB) || (n2 == banA) || (n2 == banD) || (n2 == banC)) n2 = -1;
							}

							targets.addElement(new Target(n2, n, targetVariant, targetSheet));
						}
					}
					else {
						int i = lastRandomLane;

						while (i == lastRandomLane) i = GameScreen.randomRange(0, 4);
						lastRandomLane = i;
						int index = -1;
						while (index == -1) {
							index = FINAL_TARGET_TYPES[GameScreen.randomRange(0, FINAL_TARGET_TYPES.length - 1)];
							if ((index == banB) || (index == banA) || (index == banD) || (index == banC)) index = -1;							
						}

						targets.addElement(new Target(index, i, targetVariant, targetSheet));

						if (num == 2) {
							if ((banB > -1) && ((index == 2) || (index == 3) || (index == 5))) {
								banA = 2;
								banD = 3;
								banC = 5;
							}
							int n = lastRandomLane;
							while (n == i) n = GameScreen.randomRange(0, 4);

							int n2 = -1;
							while (n2 == -1) {
								n2 = FINAL_TARGET_TYPES[GameScreen.randomRange(0, FINAL_TARGET_TYPES.length - 1)];
								
								if ((n2 == banB) || (n2 == banA) || (n2 == banD) || (n2 == banC)) n2 = -1;
							}

							targets.addElement(new Target(n2, n, targetVariant, targetSheet));
						}
					}
				}
				else {
					// Cleared so the first spawned target may use any lane.
					lastRandomLane = -1;
				}

				// Set even when nothing was spawned.
				targetsSpawned = true;
			}
		}
	}

	public void updateTargets() {
		if (targetsSpawned) {
			for (int i = 0; i < targets.size(); i++) {
				Target t = (Target)targets.elementAt(i);
				t.update(frameTime);
			}
		}
	}
	
	public void setState(int state) {
		// Cleared on every transition, so MISSED or WICKET shows only within the state that raised
		// it.
		showOutText = false;
		switch (state) {
		case 0: 
				// Requires the sprites; clearing the list lets spawnTargets fill it for the new
				// round.
				resetRound();

				targets.removeAllElements();
				targetsSpawned = false;	
				prevRotation = -1;
				break;
		case 1: 
				int offset = 0;
				// The cursor animation is the level offset plus the pitch: level 2 with pitch 4
				// gives 15+4 = 19.
				pitchIndex = GameScreen.randomRange(0, 5);

				switch (level) {
				case 0: offset = 1; break;
				case 1: offset = 8; break;
				case 2: offset = 15; break;
				case 3: offset = 22; break;
				case 4: offset = 29; break;
				}

				// The pitch that shows the hint is replaced while progress is 2 or lower.
				if (progress <= 2 && (pitchIndex == 3)) pitchIndex = 0;
				
				batSprite.setAnimation(0);
				cursorSprite.setAnimation(offset + pitchIndex);

				break;
		case 3: 
				outcomeSprite.setAnimation(0);
				// The wicket animation is type*3 plus a column (0 for lanes left of centre, 1 for
				// centre, 2 for right), with layer 1 adding 18: type 2, layer 1, lane 4 gives 26.
				int animIndex = lastTargetType * 3;

				if (lastTargetLayer == 0) {
					if (aimLane == 2) wicketSprite.setAnimation(1 + animIndex);
					else if (aimLane < 2) wicketSprite.setAnimation(0 + animIndex);
					else wicketSprite.setAnimation(2 + animIndex);
				}
				else {
					if (aimLane == 2) wicketSprite.setAnimation(19 + animIndex);
					else if (aimLane < 2) wicketSprite.setAnimation(18 + animIndex);
					else 				  wicketSprite.setAnimation(20 + animIndex);
				}
				break;
		// Restarts the icon animation whose end closes the session in paintContinueDialog.
		case 4: dialogIcon.setAnimation(4);

				GameScreen.stopSound();
				GameScreen.playSound(GameScreen.sound10);

				break;
		case 5: superShotPanel.setAnimation(0);
				superShotSprite.setAnimation(0);

				// Lets each super-shot sound play again in the new sequence.
				checkpointA = false;
				checkpointB = false;
				checkpointC = false;

				break;
		}

		// The static state changes only after the per-state setup above has run.
		GameScreen2.state = state;
	}

	// grades the swing from the timing zones under the cursor
	public void rollJudgement() {
		// Reads the cursor's current timing zones into fresh Ball objects.
		Ball[] grid = new Ball[cursorSprite.getBallCount()];

		for (int i = 0; i < grid.length; i++) {
			grid[i] = new Ball();
		}

		cursorSprite.getBalls(grid);
		// With no zones the result stays -1 and the swing is a miss.
		judgement = -1;
		// One shared roll demotes weak grades: roll < 4 turns early or late into a miss, and roll
		// <= 0 does the same for just early or just late; perfect is never demoted.
		int roll = GameScreen.randomRange(0, 10);

		// Each zone overwrites the previous result, so the last zone decides; for example zone 1
		// with roll 2 gives -1.
		for (int i = 0; i < grid.length; i++) {
			switch (grid[i].zone) {
			case 0: judgement = -1; break; // too early
			case 1: judgement = 0; 
					if (roll < 4) judgement = -1; break; //early
			case 2: judgement = 1;
					if (roll <= 0) judgement = -1; break; //just early
			case 3: judgement = 2; break; //perfect
			case 4: judgement = 3; 
					if (roll <= 0) judgement = -2; break; //just late
			case 5: judgement = 4; 
					if (roll < 4) judgement = -2; break; //late
			case 6: judgement = -2; break; // too late
			}
		}
	}

	public void handleInput() {
		// beginInput and endInput bracket every key query in this method.
		game.beginInput();

		switch (GameScreen2.state) {
			case 0:  
				// Key 21 or fire starts the swing-timing state.
				if (game.isKeyPressed((byte) 21) || game.isFirePressed()) {

					setState(1);
				}
				break;
			// The swing window accepts one press, because any press sets aim animation 1, which
			// this check rejects.
			case 1: if ((game.isKeyPressed((byte) 21) || game.isFirePressed()) && 
							((aimSprite.getAnimation() == 0) || (aimSprite.getAnimation() == 2))) {
						rollJudgement();

						// A negative grade shows only the judgement text; the round then ends as a
						// miss when the cursor finishes in updateBatterState.
						if (judgement >= 0) {
							prepareShot();
							pickHitPower();
							aimSprite.setAnimation(1);
							lastOffsetY = 1000;
							lastTarget = -1;
							shotDone = false;
							
							// Base animation 0 plays the full-screen super-shot sequence first.
							// updateSuperShotState moves on to state 2 when it ends. During the
							// triple shot this sequence is skipped.
							if ((shotIndex % 4 == 0) && (bonusTimerB <= 0)) {
								setState(5);
							}
							else {
								setState(2);
								GameScreen.stopSound();
								GameScreen.playSound(GameScreen.sound2);
							}
						}
						else {
							// A miss still switches to animation 1 so the judgement text shows.
							aimSprite.setAnimation(1);
						}
					}
					
					break;
			case 4: 
					if (game.isSelectPressed()) {
						// The price of continuing is paid in GameScreen.diamondBalls, not from this
						// session's score. The price doubles after each purchase: 1, 2, 4, and so
						// on.
						if (GameScreen.diamondBalls < continueCost) {
							setState(6);
						}
						else {
							// Extends the limit and starts the next round: a goal of 30 becomes
							// 36, or the wicket limit rises by 1.
							if (mode == 0) {
								progressGoal += goalStep;
								setState(0);
							}
							else {
								wicketLimit += wicketStep;
								setState(0);
							}

							// The balls are paid after the round resets; for example a cost of 2
							// takes 2 balls and the next continue costs 4.
							GameScreen.diamondBalls -= continueCost;
							continueCost = continueCost * 2;

							bonusTimer = 100;
						}
					}
					else if (game.isKeyPressed((byte) 29)) {
						// Key 29 ends the session: the best score is saved, coins are banked and
						// persisted, results are handed to game, and page 22 is set up.
						bonusTimer = 100;

						if (score > GameScreen.bestScores[mode]) {
							GameScreen.bestScores[mode] = score;
						}

						GameScreen.coins += coinTotal;
						game.persistState((byte) 1);

						game.scoreValue = score;
						game.coinsEarned = coinTotal;
						game.bestValue = GameScreen.bestScores[mode];

						GameScreen.pageId = 22;
						game.setupPage();
					}
					break;
		}

		game.endInput();
	}

	/**
	 * Runs once per round end. Active timers count down one round and clear their popup on
	 * reaching 0. Pending grants are then added and shown. A grant landing on a running timer
	 * extends it and keeps the popup slot it already holds.
	 */
	public void applyBonusTimers() {
		// Counting down happens before grants are added, so a grant is not reduced in the round it
		// arrives.
		if (bonusTimerA > 0) {
			bonusTimerA--;
			if (bonusTimerA == 0) {
				stopBonus(2);
			}
		}

		if (bonusTimerB > 0) {
			bonusTimerB--;
			if (bonusTimerB == 0) {
				stopBonus(4);
			}
		}
		
		if (bonusTimerC > 0) {
			bonusTimerC--;
			if (bonusTimerC == 0) {
				stopBonus(5);
			}
		}
		
		if (bonusTimerD > 0) {
			bonusTimerD--;
			if (bonusTimerD == 0) {
				stopBonus(3);
			}
		}

		// A timer at 1 with a grant of 2 first drops to 0 and frees its slot through stopBonus,
		// then becomes 2 and takes a popup slot again because its kind is now 0.
		if (pendingBonusA > 0) {
			bonusTimerA += pendingBonusA;
			if (bonusKindA == 0) startBonus(2);
		}

		if (pendingBonusB > 0) {
			bonusTimerB += pendingBonusB;
			if (bonusKindB == 0) startBonus(4);
		}

		if (pendingBonusC > 0) {
			bonusTimerC += pendingBonusC;
			if (bonusKindC == 0) startBonus(5);
		}

		if (pendingBonusD > 0) {
			bonusTimerD += pendingBonusD;
			if (bonusKindD == 0) startBonus(3);
		}
		// All four grants are consumed whether or not they were positive.
		pendingBonusA = 0;
		pendingBonusB = 0;
		pendingBonusC = 0;
		pendingBonusD = 0;
	}

	// sweeps the aim lane back and forth between lanes 0 and 4
	public void handleRotation() {
		// A move is chosen only when none is pending, and handleRotationDone applies it.
		if (rotationDir < 0) {
			if ((!rotatingLeft && !rotatingRight) && (currentLane != 0)) {
				// These clamps keep rotationSteps between -1 and 5.
				if (rotationSteps > 4) rotationSteps = 4;

				if (rotationSteps >= 0) {
					rotationSteps--;
				}

				// From lane 2 moving left the aim goes to 1, then 0, and then the direction
				// reverses.
				rotateLane = currentLane - 1;
								
				rotatingLeft = true;
				rotatingRight = false;

				log("Left Rotation fired");
				return;
			}
			else if ((!rotatingLeft && !rotatingRight) && (currentLane == 0)) {
				// The reversal tick moves nothing; the next tick starts stepping the other way.
				rotationDir = rotationDir * -1;
				return;
			}
			else {
				return;
			}
		}
		else if (rotationDir > 0){
			if ((!rotatingLeft && !rotatingRight) && (currentLane != 4)) {
				if (rotationSteps < 0) rotationSteps = 0;

				if (rotationSteps <= 4) {
					rotationSteps++;
				}
				
				rotateLane = currentLane + 1;
				
				rotatingLeft = false;
				rotatingRight = true;

				log("Right Rotation fired");
				return;
			}
			else if ((!rotatingLeft && !rotatingRight) && (currentLane == 4)) {
				rotationDir = rotationDir * -1;
			}
		}
	}

	public void resetRound() {
		// Clears only per-round values: score, progress, bonuses and coinTotal carry across
		// rounds.
		shotHit = 0;
		shotCoin = 0;
		superShot = false;
		targetHit = 0;
		targetCoin = 0;

		hitX = 0;
		hitY = 0;

		lastHitLane = -1;

		shotActive = false;
		shotDone = false;
		lastOffsetY = 1000;
		lastTarget = -1;
		shotIndex = 0;

		targetsSpawned = false;
		judgement = 0;

		rotationSteps = 2;
		rotationDir = -1;

		// Moves every figure back to the x it was loaded at: 180 for the scene figures and 155 for
		// the bat and cursor.
		ballSprite.setX(180);
		fielderSprite.setX(180);
		batterSprite.setX(180);
		runnerSprite.setX(180);
		bowlerSprite.setX(180);
		wicketSprite.setX(180);
		leftFielder.setX(180);
		rightFielder.setX(180);
		
		batSprite.setX(155);

		cursorSprite.setX(155);
	}
	
}
