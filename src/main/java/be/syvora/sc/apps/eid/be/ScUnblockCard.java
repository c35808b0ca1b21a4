package be.syvora.sc.apps.eid.be;

import be.syvora.sc.engine.BelpicCard;

/**
 * Class containing an application main() member function unblocking the card (after the PIN code got
 * blocked by incorrect PIN code presentation attempts).
 * <p>
 * Steps performed by this application are:<br>
 * - Initialize BelpicCard object (i.e., get access to the card).<br>
 * - perform card reactivation.
 * 
 */
public class ScUnblockCard {

    public ScUnblockCard() {
        // Nothing to do here.
    }

    public static void main(String[] args) {
        if (args.length != 2) {
            System.out.println("Usage: ScUnblockCard <citizenpuk1> <governmentpuk2>");
            System.exit(-1);
        }
        // Order matters: the first argument is passed as the first PUK and the second as the
        // second, as the usage text states. Nothing is printed on success.
        String puk1 = args[0];
        String puk2 = args[1];

        try {
            BelpicCard scd = new BelpicCard("");
            scd.reActivateCard(puk1, puk2);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
