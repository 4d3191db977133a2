/**
 * A ball of a swing cursor frame: the timing zone 0..6 it covers, 3 being perfect.
 */
public class Ball {

    /**
     * Frames list these zones after their six geometry numbers in a .frm line.
     */
    public int zone;
}
