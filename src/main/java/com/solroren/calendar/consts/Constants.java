package com.solroren.calendar.consts;

public class Constants {

    /**
     * Because Java does not support natively mod operation correctly
     * for negative numbers, we had to write our own mod operator.
     *
     * @param a   first operand for the mod operator
     * @param mod second operand for the mod operator
     * @return a computed value of the mod
     */
    public static int mod(int a, int mod) {
        int t = a % mod;

        // Java's % keeps the sign of a, so a negative remainder is shifted up: mod(-1, 7) gives
        // -1, then 6.
        if (t < 0)
            t += mod;
        return t;
    }

}
