package be.syvora.sc.apps.eid.be;

import be.syvora.sc.engine.BelpicCard;
import be.syvora.util.TextUtils;

/**
 * Class containing an application main() member function reading out the ATR (Answer to Reset) from
 * the citizen eID card.
 * <p>
 * Steps performed by this application are:<br>
 * - Initialize the BelpicCard object (i.e., get access to smart card).<br>
 * - fetch ATR from smart card.<br>
 * - Print result on standard output.
 * 
 */
public class ScReadATR {

    public ScReadATR() {
        // Nothing to initialize.
    }

    public static void main(String[] args) {
        if (args.length != 0) {
            System.out.println("Usage: ScReadATR");
            System.exit(-1);
        }

        try {
            BelpicCard scd = new BelpicCard("");
            // The ATR is only printed as hex; nothing is written to disk. Any failure prints a
            // stack trace and main returns normally.
            byte[] atr = scd.fetchATR();
            System.out.println("atr = <" + TextUtils.hexDump(atr) + ">");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
