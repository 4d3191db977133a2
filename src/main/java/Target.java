import javax.microedition.lcdui.Graphics;

/**
 * A target in one of the five lanes. Layer 0 stands near and is hit by shot base 1, layer 1
 * stands far and is hit by shot base 0. Type 0 is plain, 1 the "don't hit" target, and 2..5
 * grant a bonus for the next rounds.
 */
public class Target {

    /**
     * Rounds a bonus target grants.
     */
    private static final int BONUS_ROUNDS = 3;

    public int type, lane, layer;

    public boolean hit;

    private Animator sprite;

    /**
     * variant becomes the layer, and the type doubles as the animation number.
     */
    public Target(int type, int lane, int variant, SpriteSheet sheet) {
        this.type = type;
        this.lane = lane;
        layer = variant;
        sprite = new Animator(sheet);
        sprite.setAnimation(type);
        // Lanes lie 71 pixels apart from x 35, so lane 4 sits at x 319.
        sprite.setX(71 * lane + 35);
        // The near layer is drawn lower, at y 330.
        sprite.setY(layer == 0 ? 330 : 250);
    }

    public void update(int ms) {
        sprite.update(ms);
    }

    public void paint(Graphics g) {
        // A hit target still updates but is no longer drawn.
        if (!hit) {
            sprite.paint(g);
        }
    }

    /**
     * Bonus types as GameScreen2 bans them while each runs: 2 bonus A, 3 D, 4 B and 5 C.
     */
    public void onHit() {
        hit = true;
        switch (type) {
            case 2:
                // Sets rather than adds, so hitting the same bonus again restarts it at 3 rounds.
                GameScreen2.pendingBonusA = BONUS_ROUNDS;
                break;
            case 3:
                GameScreen2.pendingBonusD = BONUS_ROUNDS;
                break;
            case 4:
                GameScreen2.pendingBonusB = BONUS_ROUNDS;
                break;
            case 5:
                GameScreen2.pendingBonusC = BONUS_ROUNDS;
                break;
            default:
                break;
        }
    }
}
