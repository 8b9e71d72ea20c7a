/*
 * Abstract view holder for TicketThread items, built with a null argument, plus a static helper
 * that rewrites ASCII digits.
 */
package unnamed;

import org.valrito.noorreader.support.model.TicketThread;

public abstract class TicketThreadList extends BaseViewHolder<TicketThread> {
    protected TicketThreadList(){
        super(null);
    }

    /**
     * Each char from '0' to '9' is replaced by the char at the same offset from '۰', e.g. '7'
     * becomes '۷'; other chars are kept, and null yields an empty string.
     */
    public static String scrambleDigits(String s)    {
        if(s != null){
            char[] chars = s.toCharArray();
            for (int i = 0; i < chars.length; i++) {
                if(chars[i] <= '9' && chars[i] >= '0'){
                    // shift ASCII digits to Extended Arabic-Indic (Persian) digits
                    chars[i] = (char) (chars[i] + ('۰' - '0'));
                }
            }
            return new String(chars);
        }else{
            return "";
        }
    }
}
